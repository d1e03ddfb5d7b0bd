package fr.ac6.platform.ui.editors.pages;

import static fr.ac6.platform.ui.editors.pages.KernelTableEditorPage.addMenuItem;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.BuildStepsScheduler;
import fr.ac6.platform.core.buildsteps.IBuildStepsListener;
import fr.ac6.platform.core.buildsteps.tasks.AbstractLabelTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.dialogs.PackagePropertyDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyManager;
import fr.ac6.platform.ui.editors.IPlatformEditorConstants;
import fr.ac6.platform.ui.editors.PlatformManifestEditor;
import fr.ac6.platform.ui.editors.pages.listeners.AbstractTreeEditorListener;
import fr.ac6.platform.ui.editors.pages.listeners.BuildSelectionListener;
import fr.ac6.platform.ui.editors.pages.listeners.CleanSelectionListener;
import fr.ac6.platform.ui.editors.pages.listeners.ExecuteTaskSelectionListener;
import fr.ac6.platform.ui.editors.pages.listeners.ForceThenRebuildTaskSelectionListener;
import fr.ac6.platform.ui.editors.pages.listeners.ImportSelectionListener;
import fr.ac6.platform.ui.editors.pages.listeners.KeyListener;
import fr.ac6.platform.ui.editors.pages.listeners.PackageCopySelectionListener;
import fr.ac6.platform.ui.editors.pages.listeners.PackageImportSelectionListener;
import fr.ac6.platform.ui.editors.pages.listeners.PackageNewSelectionListener;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * First tab of the platform editor: the platform's packages in a tree, each with its build-time
 * dependencies as children, and the context menu acting on them.
 */
public class PackagesTreeEditorPage 
	extends FormPage
	implements IPageChangedListener, IBuildStepsListener {
	
	public static final String PAGE_ID = "fr.ac6.platform.ui.editors.page.packagesTreeEditorPage"; //$NON-NLS-1$
	
	private PlatformProject fPlatform;
	
	private FormToolkit toolkit;
	private ScrolledForm form;
	
	private Image packagesTreeIcon = PlatformPlugin.getImageDescriptor("icons/package_tree_page_icon_16.gif").createImage(); //$NON-NLS-1$
	
	// Tree
	private Tree packageTree;
	private PackagesTreeActions treeActions;
	
	// Menu
	private Menu packageMenu;
	private Menu execSubMenu;
	private Menu execForceSubMenu;
	private Menu forceThenRebuildSubMenu;
	
	private MenuItem newPackageItem;
	private MenuItem copyPackageItem;
	private MenuItem addPackageItem;
	private MenuItem importPackageItem;
	private MenuItem delPackageItem;
	private MenuItem buildPackageItem;
	private MenuItem cleanPackageItem;
	private MenuItem execPackageItem;
	private MenuItem execForcePackageItem;
	private MenuItem forceThenRebuildPackageItem;
	private MenuItem refreshPackageItem;
	private MenuItem propertiesPackageItem;
	
	private Label licenseMsg;
	
	private boolean isEnabled;
	
	/**
	 * The page registers as a build steps listener so the package icons follow the builds.
	 */
	public PackagesTreeEditorPage(FormEditor editor, boolean isEnabled) {
		super(editor, PAGE_ID, PlatformUIMessages.PlatformEditor_PackagesTreeEditorPage_title);
		this.isEnabled = isEnabled;
		BuildStepsManager.getDefault().addListener(this);
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		PlatformManifestEditor editor = (PlatformManifestEditor)getEditor();
		if(editor != null)
			fPlatform = editor.getPlatform();
	}
	
	@Override
	protected void createFormContent(IManagedForm mform) {
		super.createFormContent(mform);
		toolkit = mform.getToolkit();
		form = mform.getForm();
		
		form.setImage(this.packagesTreeIcon);
		form.setText(PlatformUIMessages.PlatformEditor_PackagesTreeEditorPage_title);
		form.getBody().setLayout(new GridLayout(2,false));
		
		// The label sits above the section and spans both columns of the body grid.
		createLicenseLabel(form.getBody(), toolkit);
		createPackageTreeView(form, toolkit);
		initialize();
		setEnabled(isEnabled);
	}
	
	public void createLicenseLabel(Composite parent, FormToolkit toolkit){
		licenseMsg = toolkit.createLabel(parent, PlatformUIMessages.PlatformLicense_error_message);
		licenseMsg.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2,1));
		licenseMsg.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
		licenseMsg.setVisible(false);
	}
	
	private void createPackageTreeView(Composite parent, FormToolkit toolkit) {
		Section section = toolkit.createSection(((ScrolledForm) parent).getBody(), Section.TWISTIE | Section.DESCRIPTION);
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		
		toolkit.createCompositeSeparator(section);
		
		Composite cparent = toolkit.createComposite(section, SWT.WRAP);
		cparent.setLayout(new GridLayout(2, false));
		
		packageTree = toolkit.createTree(cparent, SWT.FULL_SELECTION);
		packageTree.setHeaderVisible(true);
		packageTree.setEnabled(isEnabled);
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.minimumHeight = 400;
		packageTree.setLayoutData(gd);
		
		// The column order is the one AbstractTreeEditorListener fills: name, version, language,
		// type and source.
		TreeColumn nameColumn = new TreeColumn(packageTree, SWT.LEFT, 0);
			nameColumn.setText(IPlatformEditorConstants.TREE_COLUMN_PACKAGE_NAME);
			nameColumn.setWidth(200);
		TreeColumn versionColumn = new TreeColumn(packageTree, SWT.LEFT, 1);
			versionColumn.setText(IPlatformEditorConstants.TREE_COLUMN_VERSION);
			versionColumn.setWidth(75);
		TreeColumn langColumn = new TreeColumn(packageTree, SWT.LEFT, 2);
			langColumn.setText(IPlatformEditorConstants.TREE_COLUMN_LANG);
			langColumn.setWidth(100);
		TreeColumn typeColumn = new TreeColumn(packageTree, SWT.LEFT, 3);
			typeColumn.setText(IPlatformEditorConstants.TREE_COLUMN_TYPE);
			typeColumn.setWidth(100);
		TreeColumn srcLocColumn = new TreeColumn(packageTree, SWT.LEFT, 4);
			srcLocColumn.setText(IPlatformEditorConstants.TREE_COLUMN_LOCATION);
			srcLocColumn.setWidth(250);
		
		treeActions = new PackagesTreeActions(fPlatform, packageTree);
		
		createPackageTreeMenu(packageTree);
		
		// Double-click opens the properties, F5 and DEL act as the menu entries
		packageTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				treeActions.openProperties();
			}
		});
		packageTree.addKeyListener(new KeyListener(fPlatform, packageTree));
		
		toolkit.paintBordersFor(cparent);
		section.setText("Package definitions"); //$NON-NLS-1$
		section.setDescription("Control and edit the packages of the platform"); //$NON-NLS-1$
		section.setClient(cparent);
		section.setExpanded(true);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
	}
	
	/**
	 * The null and disposed checks let this be called before the form content exists or after it
	 * is disposed. The license message is visible exactly when the page is disabled.
	 */
	public void setEnabled(boolean enabled){
		this.isEnabled = enabled;
		if(packageTree != null && !packageTree.isDisposed()){
			packageTree.setEnabled(enabled);
		}
		if(licenseMsg != null && !licenseMsg.isDisposed()){
			licenseMsg.setVisible(!enabled);
		}
	}
	
	private void createPackageTreeMenu(final Tree parent) {
		packageMenu = new Menu(parent);
		
		// New package
		newPackageItem = addMenuItem(packageMenu, IPlatformEditorConstants.MENU_NEW_PACKAGE, new PackageNewSelectionListener(fPlatform, parent), SWT.PUSH);
		
		// Copy of the selected package
		copyPackageItem = addMenuItem(packageMenu, IPlatformEditorConstants.MENU_COPY_PACKAGE, new PackageCopySelectionListener(fPlatform, parent), SWT.PUSH);
		
		// Add a workspace project as a package
		addPackageItem = addMenuItem(packageMenu, IPlatformEditorConstants.MENU_ADD_PACKAGE, new PackageImportSelectionListener(fPlatform, parent), SWT.PUSH);
		
		// Delete package or dependency, the label follows the selection
		delPackageItem = addMenuItem(packageMenu, IPlatformEditorConstants.MENU_DEL_PACKAGE, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				treeActions.delete();
			}
		}, SWT.PUSH);
		delPackageItem.setAccelerator(SWT.DEL);
		
		// Separator
		new MenuItem(packageMenu, SWT.SEPARATOR);
		
		// Import the package sources into the workspace
		importPackageItem = addMenuItem(packageMenu, IPlatformEditorConstants.MENU_IMPORT_PACKAGE, new ImportSelectionListener(fPlatform, parent), SWT.PUSH);
		
		// Build
		buildPackageItem = addMenuItem(packageMenu, IPlatformEditorConstants.MENU_BUILD_PACKAGE, new BuildSelectionListener(fPlatform, parent), SWT.PUSH);
		
		// Clean
		cleanPackageItem = addMenuItem(packageMenu, IPlatformEditorConstants.MENU_CLEAN_PACKAGE, new CleanSelectionListener(fPlatform, parent), SWT.PUSH);
		
		// Exec Task
		execPackageItem = addMenuItem(packageMenu, IPlatformEditorConstants.MENU_EXECUTE_TASK_PACKAGE, null, SWT.CASCADE);
		
		// Exec Task with force option
		execForcePackageItem = addMenuItem(packageMenu, IPlatformEditorConstants.MENU_EXECUTE_FORCE_TASK_PACKAGE, null, SWT.CASCADE);
		
		// Force a task then rebuild the package
		forceThenRebuildPackageItem = addMenuItem(packageMenu, IPlatformEditorConstants.MENU_FORCE_THEN_REBUILD_TASK_PACKAGE, null, SWT.CASCADE);
		
			// submenus
			execSubMenu = new Menu(packageMenu);
			execForceSubMenu = new Menu(packageMenu);
			forceThenRebuildSubMenu = new Menu(packageMenu);
			
			execPackageItem.setMenu(execSubMenu);
			execForcePackageItem.setMenu(execForceSubMenu);
			forceThenRebuildPackageItem.setMenu(forceThenRebuildSubMenu);
		
		// Separator
		new MenuItem(packageMenu, SWT.SEPARATOR);
		
		// Refresh
		refreshPackageItem = addMenuItem(packageMenu, IPlatformEditorConstants.MENU_REFRESH_PACKAGE, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				treeActions.refreshAll();
			}
		}, SWT.PUSH);
		refreshPackageItem.setAccelerator(SWT.F5);
		
		// Separator
		new MenuItem(packageMenu, SWT.SEPARATOR);
		
		// Properties
		propertiesPackageItem = addMenuItem(packageMenu, IPlatformEditorConstants.MENU_PROP_PACKAGE, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				treeActions.openProperties();
			}
		}, SWT.PUSH);
		
		parent.setMenu(packageMenu);
		
		// listen to menu shown event and fill sub menus build dynamically
		packageMenu.addMenuListener(new MenuListener() {
			
			@Override
			public void menuHidden(MenuEvent e) {
				
			}
			
			@Override
			public void menuShown(MenuEvent e) {
				
				IPlatformPackage pkg = null;
				
				// Only the first selected row drives the menu state; a child row is a dependency
				// of its parent row.
				if(parent.getSelectionCount() > 0)
					pkg = (IPlatformPackage)parent.getSelection()[0].getData();
				
				newPackageItem.setEnabled(true);
				addPackageItem.setEnabled(true);
				
				if(pkg != null) {
					boolean isDependency = parent.getSelection()[0].getParentItem() != null;
					
					copyPackageItem.setEnabled(true);
					delPackageItem.setText(isDependency ? IPlatformEditorConstants.MENU_DEL_DEPENDENCY : IPlatformEditorConstants.MENU_DEL_PACKAGE);
					delPackageItem.setEnabled(true);
					// Import is offered for packages not yet in the workspace, clean for those
					// that are.
					importPackageItem.setEnabled(!pkg.isInWorkspace());
					buildPackageItem.setEnabled(true);
					cleanPackageItem.setEnabled(pkg.isInWorkspace());
					execPackageItem.setEnabled(true);
					execForcePackageItem.setEnabled(true);
					forceThenRebuildPackageItem.setEnabled(true);
					propertiesPackageItem.setEnabled(true);
					
					// The task submenus are rebuilt each time the menu is shown.
					for(Menu subMenu : new Menu[] {execSubMenu, execForceSubMenu, forceThenRebuildSubMenu}) {
						for(MenuItem item : subMenu.getItems()) {
							item.dispose();
						}
					}
					
					BuildStepsGraph fBuildStepsGraph = pkg.getBuildStepsGraph();
					
					// subitems
					if(fBuildStepsGraph != null) {
						for(ITask task : fBuildStepsGraph.getListTasks()) {
							
							// Label tasks get no entry.
							if(!(task instanceof AbstractLabelTask)) {
								addMenuItem(execSubMenu, task.getName(), 
										new ExecuteTaskSelectionListener(fPlatform, parent, task), SWT.PUSH);
								addMenuItem(execForceSubMenu, task.getName(), 
										new ExecuteTaskSelectionListener(fPlatform, parent, task, true), SWT.PUSH);
								addMenuItem(forceThenRebuildSubMenu, task.getName(), 
										new ForceThenRebuildTaskSelectionListener(fPlatform, parent, task, true), SWT.PUSH);
							}
						}
					}
				} else {
					copyPackageItem.setEnabled(false);
					delPackageItem.setText(IPlatformEditorConstants.MENU_DEL_PACKAGE);
					delPackageItem.setEnabled(false);
					importPackageItem.setEnabled(false);
					buildPackageItem.setEnabled(false);
					cleanPackageItem.setEnabled(false);
					execPackageItem.setEnabled(false);
					execForcePackageItem.setEnabled(false);
					forceThenRebuildPackageItem.setEnabled(false);
					propertiesPackageItem.setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * Fills the tree with the packages of the platform and their build-time dependencies. Each
	 * task of each package is bound to that package and to fPlatform first.
	 */
	private void initialize() {
		for(IPlatformPackage pkg : PlatformManager.getDefault().getListPackages()) {
			for(ITask task : pkg.getBuildStepsGraph().getListTasks()) {
				task.setPackage(pkg);
				task.setPlatform(fPlatform);
			}
		}
		treeActions.fill();
	}
	
	/**
	 * Relabels the tree, icons included, from the packages' current state.
	 */
	public void refresh() {
		if(packageTree != null && !packageTree.isDisposed()) {
			treeActions.update();
		}
	}
	
	@Override
	public void pageChanged(PageChangedEvent event) {
		
	}
	
	@Override
	public void dispose() {
		BuildStepsManager.getDefault().removeListener(this);
		packagesTreeIcon.dispose();
		super.dispose();
	}
	
	@Override
	public void hasStarted(BuildStepsScheduler scheduler) {}
	
	@Override
	public void hasChanged() {}
	
	/**
	 * A build run that ends, whether it succeeds or fails, triggers an icon refresh.
	 */
	@Override
	public void hasFinished() {
		refresh();
	}
	
	@Override
	public void hasFailed() {
		refresh();
	}
	
	/**
	 * The page's own actions on the tree, made of the listeners' tree helpers: fill, relabel,
	 * delete with its confirmation, refresh and properties.
	 */
	private class PackagesTreeActions extends AbstractTreeEditorListener {
		
		public PackagesTreeActions(PlatformProject p, Tree t) {
			super(p, t);
		}
		
		void fill() {
			for(IPlatformPackage pkg : PlatformManager.getDefault().getListPackages()) {
				addTreeItem(pkg);
			}
			updateTree();
		}
		
		void update() {
			updateTree();
		}
		
		void delete() {
			removeSelection();
		}
		
		void refreshAll() {
			updateTree();
			try {
				refresh(new NullProgressMonitor());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Opens the package property dialog on the selected package and saves the package unless
		 * the dialog is cancelled.
		 */
		void openProperties() {
			IPlatformPackage pkg = getSelection();
			if (pkg != null) {
				PackagePropertyManager propertyManager = new PackagePropertyManager(getPlatform(), pkg);
				try {
					propertyManager.initializePropertiesNodes();
				} catch (BuildException e) {
					e.printStackTrace();
					return;
				}
				PackagePropertyDialog dialog = new PackagePropertyDialog(getShell(), propertyManager);
				dialog.open();
				if (dialog.getReturnCode() != Window.CANCEL) {
					updateTree();
					PlatformManager.savePackage(getPlatform(), pkg);
				}
				
				try {
					refresh(new NullProgressMonitor());
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
