/*
 * Builds a form editor page with two trees, one for the project's kernel packages and one for its
 * root filesystem packages, each with a right-click menu for create, delete, build, clean,
 * refresh, properties and running single build tasks. Each tree row stores its IPlatformPackage as
 * item data. The menus, the rootfs selection listener and the icon refresh all read that package
 * back from the first selected or listed row. The "Execute task" and "Force task" submenus are
 * rebuilt from the package's build steps graph each time a menu opens. The class also implements
 * IManagedForm with mostly empty methods, and as a build steps listener it refreshes row icons
 * when a build finishes or fails.
 */
package fr.ac6.platform.ui.editors.pages;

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
import fr.ac6.platform.ui.PlatformUIManager;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.editors.PlatformManifestEditor;
import fr.ac6.platform.ui.editors.pages.listeners.BuildSelectionListener2;
import fr.ac6.platform.ui.editors.pages.listeners.CleanSelectionListener2;
import fr.ac6.platform.ui.editors.pages.listeners.ExecuteTaskSelectionListener2;
import fr.ac6.platform.ui.editors.pages.listeners.KernelNewSelectionListener;
import fr.ac6.platform.ui.editors.pages.listeners.KernelPropertyMouseListener;
import fr.ac6.platform.ui.editors.pages.listeners.KernelPropertySelectionListener;
import fr.ac6.platform.ui.editors.pages.listeners.KernelRemoveSelectionListener;
import fr.ac6.platform.ui.editors.pages.listeners.KeyListener2;
import fr.ac6.platform.ui.editors.pages.listeners.RefreshSelectionListener2;
import fr.ac6.platform.ui.editors.pages.listeners.RootfsNewSelectionListener;
import fr.ac6.platform.ui.editors.pages.listeners.RootfsPropertyMouseListener;
import fr.ac6.platform.ui.editors.pages.listeners.RootfsPropertySelectionListener;
import fr.ac6.platform.ui.editors.pages.listeners.RootfsRemoveSelectionListener;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class KernelTableEditorPage 
	extends FormPage
	implements IPageChangedListener, IManagedForm, IBuildStepsListener {	
	
	/**
	 * Identifier the one-argument constructor passes to FormPage, so every page made that way
	 * shares this id.
	 */
	public static final String PAGE_ID = "fr.ac6.platform.ui.editors.page.kernelTableEditorPage"; 
	
	/**
	 * Taken from the owning PlatformManifestEditor in init and handed to every listener built in
	 * createFormContent, so init must run first or the listeners hold null.
	 */
	private PlatformProject fPlatform;
	/**
	 * Reused by both table views, so after content creation it refers to the rootfs section's
	 * composite.
	 */
	private Composite cparent;
		
	private FormToolkit toolkit;
	private ScrolledForm form;
	
	/**
	 * Made when the page object is constructed and released in dispose.
	 */
	private Image kernelIcon = PlatformPlugin.getImageDescriptor("icons/kernel_table_page_icon_16.gif").createImage();
	
	// Trees
	private Tree kernelTree;
	private Tree rootfsTree;
	/**
	 * Created hidden, so the rootfs selection listener and initialize fill in its text but it is
	 * not shown.
	 */
	private Text lastSelectedRootfsText;
	
	// Kernel Menu
	private Menu kernelMenu;
	/**
	 * Both submenus are emptied and refilled in menuShown; the force variant gets the same tasks
	 * with the force flag set.
	 */
	private Menu kernelExecSubMenu;
	private Menu kernelExecForceSubMenu;

	private MenuItem addKernelItem;
	private MenuItem delKernelItem;
	private MenuItem buildKernelItem;
	private MenuItem cleanKernelItem;
	private MenuItem execKernelItem;
	private MenuItem execForceKernelItem;
	private MenuItem refreshKernelItem;
	private MenuItem propertiesKernelItem;
	
	// Rootfs Menu
	private Menu rootfsMenu;
	private Menu rootfsExecSubMenu;
	private Menu rootfsExecForceSubMenu;

	private MenuItem addRootfsItem;
	private MenuItem delRootfsItem;
	private MenuItem buildRootfsItem;
	private MenuItem cleanRootfsItem;
	private MenuItem execRootfsItem;
	private MenuItem execForceRootfsItem;
	private MenuItem refreshRootfsItem;
	private MenuItem propertiesRootfsItem;
	
	/**
	 * Shown only while the page is disabled, through setEnabled.
	 */
	private Label licenseMsg;
	
	/**
	 * Java's default is false, so only the one-argument constructor, or a later setEnabled call,
	 * makes the trees start enabled.
	 */
	private boolean isEnabled;
	
	public KernelTableEditorPage(FormEditor editor) {
		this(editor, PAGE_ID, PlatformUIMessages.PlatformEditor_KernelTableEditorPage_title);
		// Set after delegation, because the three-argument constructor leaves the flag at its
		// default false.
		this.isEnabled = true;
	}
	
	public KernelTableEditorPage(FormEditor editor, boolean isEnabled) {
		// Only this constructor registers the page for build events; dispose removes it in every
		// case.
		this(editor);
		// Register as a Build steps listener
		BuildStepsManager.getDefault().addListener(this);
		this.isEnabled = isEnabled;
	}
	
	public KernelTableEditorPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}
	
	
	/**
	 * No editor is given here, so getEditor in init returns null and fPlatform stays unset.
	 */
	public KernelTableEditorPage(String id, String title) {
		super(id, title);
		
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		// Get fPlatform 
		PlatformManifestEditor editor = (PlatformManifestEditor)getEditor();
		if(editor != null)
			fPlatform = editor.getPlatform();
	}

		
	@Override
	protected void createFormContent(IManagedForm mform) {		
		
		// Caches the toolkit and form so getToolkit and getForm can return them.
		super.createFormContent(mform);
		toolkit = mform.getToolkit();
		form = mform.getForm();
		
		form.setImage(this.kernelIcon);
		form.setText(PlatformUIMessages.PlatformEditor_KernelTableEditorPage_title);
		// Two columns: the license label spans both, and the two sections fill one column each
		// below it.
		form.getBody().setLayout(new GridLayout(2,false));

		// The label is created first so it takes the top row of the grid.
		createLicenseLabel(form.getBody(), toolkit); 
		createKernelTableView(form, toolkit);
		createRootfsTableView(form, toolkit);
		// Must follow both table views, since it adds rows to kernelTree, rootfsTree and writes
		// lastSelectedRootfsText.
		initialize();
		// Reapplied after the trees exist so the license label's visibility matches the flag too.
		setEnabled(isEnabled);
	}
	
	public void createLicenseLabel(Composite parent, FormToolkit toolkit){
		licenseMsg = toolkit.createLabel(parent, PlatformUIMessages.PlatformLicense_error_message);
		// Spans both grid columns so it sits alone above the two sections.
		licenseMsg.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2,1));
		licenseMsg.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
		licenseMsg.setVisible(false);
	}

	private void createKernelTableView(Composite parent, FormToolkit toolkit) {	
		// The parent must be the page's ScrolledForm; the section is placed in its body, not in
		// the parent itself.
		Section section = toolkit.createSection(((ScrolledForm) parent).getBody(), Section.TWISTIE | Section.DESCRIPTION);
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));

		toolkit.createCompositeSeparator(section);

		cparent = toolkit.createComposite(section, SWT.WRAP);
		// Specify a layout for the composite and add widgets to it
		cparent.setLayout(new GridLayout(2, false));
		
		kernelTree = toolkit.createTree(cparent, SWT.FULL_SELECTION);
		kernelTree.setHeaderVisible(true);
		kernelTree.setEnabled(isEnabled);

		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, true, 2, 1);
		// Keeps the tree at least 250 pixels tall even when it has few rows.
		gd.minimumHeight = 250;
		kernelTree.setLayoutData(gd);
		
		// Column order matches addItemToTree: 0 name, 1 version, 2 source location.
		TreeColumn nameColumn = new TreeColumn(kernelTree,SWT.LEFT, 0);
			nameColumn.setText("Kernel");
			nameColumn.setWidth(200);
		TreeColumn versionColumn = new TreeColumn(kernelTree,SWT.LEFT, 1);
			versionColumn.setText("Version");
			versionColumn.setWidth(75);
		TreeColumn srcLocColumn = new TreeColumn(kernelTree,SWT.LEFT, 2);	
			srcLocColumn.setText("Source location");
			srcLocColumn.setWidth(150);

		createKernelTreeMenu(kernelTree);
		createKernelTreeMouseListener(kernelTree);

		// create tree key listener
		createTreeKeyListener(kernelTree);
		
		toolkit.paintBordersFor(cparent);
		section.setText("Kernel definitions");
		section.setDescription("Control and edit the supported kernels");
		section.setClient(cparent);
		section.setExpanded(true);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
	}
	
	/**
	 * The null and disposed checks let this be called before the form content exists or after it
	 * is disposed. The stored flag is applied when the page content is made. The license message is
	 * visible exactly when the page is disabled.
	 */
	public void setEnabled(boolean enabled){
		this.isEnabled = enabled;
		if(kernelTree != null && !kernelTree.isDisposed()){
			kernelTree.setEnabled(enabled);
		}
		if(rootfsTree != null && !rootfsTree.isDisposed()){
			rootfsTree.setEnabled(enabled);
		}
		if(licenseMsg != null && !licenseMsg.isDisposed()){
			licenseMsg.setVisible(!enabled);
		}
	}
	
	private void createKernelTreeMouseListener(final Tree parent) {
		parent.addMouseListener(new KernelPropertyMouseListener(fPlatform, parent));
	}
	
	private void createKernelTreeMenu(final Tree parent) {
		// Every item added below is reconfigured each time the menu opens, in menuShown.
		kernelMenu = new Menu(parent);

		// New kernel
		addKernelItem = addMenuItem(kernelMenu, "New Kernel", new KernelNewSelectionListener(fPlatform, parent), SWT.PUSH);
			
		// Remove kernel
		delKernelItem = addMenuItem(kernelMenu, "Delete Kernel\tDEL", new KernelRemoveSelectionListener(fPlatform, parent), SWT.PUSH);
		// The "\tDEL" in the label only displays the shortcut; the accelerator binds the key.
		delKernelItem.setAccelerator(SWT.DEL);
		
		// Separator
		new MenuItem(kernelMenu,SWT.SEPARATOR);
		
		// Build 
		buildKernelItem = addMenuItem(kernelMenu, "Build", new BuildSelectionListener2(fPlatform, parent), SWT.PUSH);
		
		// Clean
		cleanKernelItem = addMenuItem(kernelMenu, "Clean", new CleanSelectionListener2(fPlatform, parent), SWT.PUSH);
		
		// Exec Task
		execKernelItem = addMenuItem(kernelMenu, "Execute task", null, SWT.CASCADE);
		
		// Exec Task with force option
		execForceKernelItem = addMenuItem(kernelMenu, "Force task", null, SWT.CASCADE);
			
			// submenu
			kernelExecSubMenu = new Menu(kernelMenu);
			// Both submenus hang off kernelMenu and start empty; menuShown fills them.
			kernelExecForceSubMenu = new Menu(kernelMenu);

			execKernelItem.setMenu(kernelExecSubMenu);
			execForceKernelItem.setMenu(kernelExecForceSubMenu);
			
		// Separator
		new MenuItem(kernelMenu,SWT.SEPARATOR);
		
		// Refresh
		refreshKernelItem = addMenuItem(kernelMenu, "Refresh\tF5", new RefreshSelectionListener2(fPlatform, parent), SWT.PUSH);
		refreshKernelItem.setAccelerator(SWT.F5);
		
		// Separator
		new MenuItem(kernelMenu,SWT.SEPARATOR);

		// Properties
		propertiesKernelItem = addMenuItem(kernelMenu, "Properties", new KernelPropertySelectionListener(fPlatform, parent), SWT.PUSH);
		
		// Makes kernelMenu the tree's right-click menu.
		parent.setMenu(kernelMenu);

		// listen to menu shown event and fill sub menus build dynamically
		kernelMenu.addMenuListener(new MenuListener() {

			@Override
			public void menuHidden(MenuEvent e) {
				
			}

			@Override
			public void menuShown(MenuEvent e) {
				
				IPlatformPackage pkg = null;
				
				// Only the first selected row counts, even when several are selected.
				if(parent.getSelectionCount() > 0)
					pkg = (IPlatformPackage)parent.getSelection()[0].getData();
				
				if(pkg != null) {
					addKernelItem.setEnabled(true);
					delKernelItem.setEnabled(true);
					buildKernelItem.setEnabled(true);
					// Clean is offered only for a package that isInWorkspace reports as being in
					// the workspace.
					cleanKernelItem.setEnabled(pkg.isInWorkspace());
					execKernelItem.setEnabled(true);
					execForceKernelItem.setEnabled(true);
					propertiesKernelItem.setEnabled(true);
					
					// Old task entries are disposed first; without this each opening would append
					// another copy of every task.
					for(MenuItem item : kernelExecSubMenu.getItems()) {
						item.dispose();
					}
					for(MenuItem item : kernelExecForceSubMenu.getItems()) {
						item.dispose();
					}
					
					// A package with no graph gets empty task submenus, though the cascade items
					// stay enabled.
					BuildStepsGraph fBuildStepsGraph = pkg.getBuildStepsGraph();
					
					// subitems
					if(fBuildStepsGraph != null) {
						for(ITask task : fBuildStepsGraph.getListTasks()) {
							
							// Label tasks get no entry; each other task gets one entry in each
							// submenu, e.g. a graph with three tasks where one is a label yields
							// two entries per submenu.
							if(!(task instanceof AbstractLabelTask)) {
								addMenuItem(kernelExecSubMenu, task.getName(), 
										new ExecuteTaskSelectionListener2(fPlatform, parent, task), SWT.PUSH);
								// The trailing true marks the forced run of the same task.
								addMenuItem(kernelExecForceSubMenu, task.getName(), 
										new ExecuteTaskSelectionListener2(fPlatform, parent, task, true), SWT.PUSH);
							}
						}
					}
				} else {
					
					// With no selection only New stays usable; the submenus keep their old entries
					// but their cascade items are disabled.
					addKernelItem.setEnabled(true);
					delKernelItem.setEnabled(false);
					buildKernelItem.setEnabled(false);
					cleanKernelItem.setEnabled(false);
					execKernelItem.setEnabled(false);
					execForceKernelItem.setEnabled(false);
					propertiesKernelItem.setEnabled(false);
				}
				
					
			}
		});
		
	}
	
	private void createRootfsTableView(Composite parent, FormToolkit toolkit) {	
		Section section = toolkit.createSection(((ScrolledForm) parent).getBody(), Section.TWISTIE | Section.DESCRIPTION);
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));

		toolkit.createCompositeSeparator(section);

		// Overwrites the kernel section's composite reference held in the same field.
		cparent = toolkit.createComposite(section, SWT.WRAP);
		// Specify a layout for the composite and add widgets to it
		cparent.setLayout(new GridLayout(2, false));
		
		rootfsTree = toolkit.createTree(cparent, SWT.FULL_SELECTION);
		rootfsTree.setHeaderVisible(true);
		rootfsTree.setEnabled(isEnabled);

		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, true, 2, 1);
		gd.minimumHeight = 250;
		rootfsTree.setLayoutData(gd);
		
		TreeColumn nameColumn = new TreeColumn(rootfsTree,SWT.LEFT, 0);
			nameColumn.setText("Rootfs Name");
			nameColumn.setWidth(200);
		TreeColumn verColumn = new TreeColumn(rootfsTree,SWT.LEFT, 1);
			verColumn.setText("Version");
			verColumn.setWidth(75);
		TreeColumn srcLocColumn = new TreeColumn(rootfsTree,SWT.LEFT, 2);	
			srcLocColumn.setText("Source location");
			srcLocColumn.setWidth(150);

		createRootfsTableMenu(rootfsTree);
		createRootfsTreeMouseListener(rootfsTree);
		// Tracks the last picked rootfs; the kernel tree has no such listener.
		createRootfsSelectionListener(rootfsTree);

		// create tree key listener
		createTreeKeyListener(rootfsTree);
		
		// Added after the tree in the same two-column grid and spanning both columns, so it sits
		// below the tree.
		lastSelectedRootfsText = new Text(cparent, SWT.READ_ONLY);
		lastSelectedRootfsText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		lastSelectedRootfsText.setVisible(false);
		
		toolkit.paintBordersFor(cparent);
		section.setText("Root Filesystem definitions");
		section.setDescription("Control and edit the rootfs");
		section.setClient(cparent);
		section.setExpanded(true);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
	}
	
	private void createRootfsTreeMouseListener(final Tree parent) {
		parent.addMouseListener(new RootfsPropertyMouseListener(fPlatform, parent));
	}
	
	private void createRootfsSelectionListener(final Tree parent) {
		
		parent.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Clicks that leave nothing selected change neither the text nor the stored
				// choice.
				if(parent.getSelection().length > 0) {
				
					IPlatformPackage rootfsPkg = (IPlatformPackage)parent.getSelection()[0].getData();
					
					if(rootfsPkg != null) {	
						// Shows name and version separated by a space, e.g. name "core" and
						// version "1.0" give "core 1.0".
						lastSelectedRootfsText.setText(rootfsPkg.getName()+" "+rootfsPkg.getVersion());
						// Records the choice in the shared PlatformManager, which initialize reads
						// back when the page content is built again.
						PlatformManager.getDefault().setLastRootfsSelected(rootfsPkg);
					}
				}
					
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
	}
	
	private void createRootfsTableMenu(final Tree parent) {
		rootfsMenu = new Menu(parent);

		// New rootfs
		addRootfsItem = addMenuItem(rootfsMenu, "New Rootfs", new RootfsNewSelectionListener(fPlatform, parent), SWT.PUSH);
			
		// Remove rootfs
		delRootfsItem = addMenuItem(rootfsMenu, "Delete Rootfs\tDEL", new RootfsRemoveSelectionListener(fPlatform, parent), SWT.PUSH);
		delRootfsItem.setAccelerator(SWT.DEL);
		
		// Separator
		new MenuItem(rootfsMenu,SWT.SEPARATOR);
		
		// Build 
		buildRootfsItem = addMenuItem(rootfsMenu, "Build", new BuildSelectionListener2(fPlatform, parent), SWT.PUSH);
		
		// Clean
		cleanRootfsItem = addMenuItem(rootfsMenu, "Clean", new CleanSelectionListener2(fPlatform, parent), SWT.PUSH);
		
		// Exec Task
		execRootfsItem = addMenuItem(rootfsMenu, "Execute task", null, SWT.CASCADE);
		
		// Exec Task with force option
		execForceRootfsItem = addMenuItem(rootfsMenu, "Force task", null, SWT.CASCADE);
			
			// submenu
			rootfsExecSubMenu = new Menu(rootfsMenu);
			// Same layout as the kernel menu; menuShown below fills these submenus the same way.
			rootfsExecForceSubMenu = new Menu(rootfsMenu);

			execRootfsItem.setMenu(rootfsExecSubMenu);
			execForceRootfsItem.setMenu(rootfsExecForceSubMenu);
			
		// Separator
		new MenuItem(rootfsMenu,SWT.SEPARATOR);
		
		// Refresh
		refreshRootfsItem = addMenuItem(rootfsMenu, "Refresh\tF5", new RefreshSelectionListener2(fPlatform, parent), SWT.PUSH);
		refreshRootfsItem.setAccelerator(SWT.F5);
		
		// Separator
		new MenuItem(rootfsMenu,SWT.SEPARATOR);

		// Properties
		propertiesRootfsItem = addMenuItem(rootfsMenu, "Properties", new RootfsPropertySelectionListener(fPlatform, parent), SWT.PUSH);
		
		// Like the kernel menu, this is rebuilt on every opening by the listener below.
		parent.setMenu(rootfsMenu);

		// listen to menu shown event and fill sub menus build dynamically
		rootfsMenu.addMenuListener(new MenuListener() {

			@Override
			public void menuHidden(MenuEvent e) {
				
			}

			@Override
			public void menuShown(MenuEvent e) {
				
				IPlatformPackage pkg = null;
				
				// Only the first selected rootfs row drives the menu state and the task list.
				if(parent.getSelectionCount() > 0)
					pkg = (IPlatformPackage)parent.getSelection()[0].getData();
				
				if(pkg != null) {
					addRootfsItem.setEnabled(true);
					delRootfsItem.setEnabled(true);
					buildRootfsItem.setEnabled(true);
					// Clean is enabled only when the selected rootfs package reports being in the
					// workspace.
					cleanRootfsItem.setEnabled(pkg.isInWorkspace());
					execRootfsItem.setEnabled(true);
					execForceRootfsItem.setEnabled(true);
					propertiesRootfsItem.setEnabled(true);
					
					// Cleared before refilling so tasks are never listed twice.
					for(MenuItem item : rootfsExecSubMenu.getItems()) {
						item.dispose();
					}
					for(MenuItem item : rootfsExecForceSubMenu.getItems()) {
						item.dispose();
					}
					
					BuildStepsGraph fBuildStepsGraph = pkg.getBuildStepsGraph();
					
					// subitems
					if(fBuildStepsGraph != null) {
						// Same filter as the kernel menu: label tasks are skipped and the rest
						// appear once normal and once forced.
						for(ITask task : fBuildStepsGraph.getListTasks()) {
							
							if(!(task instanceof AbstractLabelTask)) {
								addMenuItem(rootfsExecSubMenu, task.getName(), 
										new ExecuteTaskSelectionListener2(fPlatform, parent, task), SWT.PUSH);
								addMenuItem(rootfsExecForceSubMenu, task.getName(), 
										new ExecuteTaskSelectionListener2(fPlatform, parent, task, true), SWT.PUSH);
							}
						}
					}
				} else {
					
					// Without a selection only "New Rootfs" is enabled; Refresh is never disabled
					// by either branch.
					addRootfsItem.setEnabled(true);
					delRootfsItem.setEnabled(false);
					buildRootfsItem.setEnabled(false);
					cleanRootfsItem.setEnabled(false);
					execRootfsItem.setEnabled(false);
					execForceRootfsItem.setEnabled(false);
					propertiesRootfsItem.setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * Attach the key listener to the given tree
	 * 
	 * @param parent
	 */
	private void createTreeKeyListener(final Tree parent) {
		// The same listener class serves both trees, bound to the tree it is attached to.
		parent.addKeyListener(new KeyListener2(fPlatform, parent));
	}
	

	/**
	 * These IManagedForm methods are empty or return fixed values; only getForm, getToolkit,
	 * initialize and refresh do work.
	 */
	@Override
	public void addPart(IFormPart part) {}

	@Override
	public void commit(boolean onSave) {}

	@Override
	public void dirtyStateChanged() {};

	@Override
	public void fireSelectionChanged(IFormPart part, ISelection selection) {}

	@Override
	public Object getContainer() { return null; }

	/**
	 * Null until createFormContent has run.
	 */
	@Override
	public ScrolledForm getForm() { return form; }

	@Override
	public Object getInput() { return null; }

	@Override
	public IMessageManager getMessageManager() { return null; }

	@Override
	public IFormPart[] getParts() { return null; }

	@Override
	public FormToolkit getToolkit() { return toolkit; }

	/**
	 * Called from createFormContent rather than by a form framework, and fills the trees once per
	 * content creation.
	 */
	@Override
	public void initialize() {
		
		
		// The project comes from the owning editor, while tasks get fPlatform, so both must be set
		// before this runs.
		for(IPlatformPackage pkg : PlatformManager.getListKernels(((PlatformManifestEditor)getEditor()).getProject())) {
			// Set package to all task
			for(ITask task : pkg.getBuildStepsGraph().getListTasks()) {
				// Binds each task to its package and platform so a task chosen from the menus
				// carries both.
				task.setPackage(pkg);
				task.setPlatform(fPlatform);
			}
			addItemToTree(kernelTree, pkg);
		}
		
		for(IPlatformPackage pkg : PlatformManager.getListRootfs(((PlatformManifestEditor)getEditor()).getProject())) {
			// Set package to all task
			for(ITask task : pkg.getBuildStepsGraph().getListTasks()) {
				task.setPackage(pkg);
				task.setPlatform(fPlatform);
			}
			// Rows are added in the order PlatformManager returns the packages.
			addItemToTree(rootfsTree, pkg);
		}
		
		// Restores the rootfs choice recorded by the selection listener, even though no tree row
		// is selected for it.
		IPlatformPackage rootfsPkg = PlatformManager.getDefault().getLastRootfsSelected();
			
		if(rootfsPkg != null)
			lastSelectedRootfsText.setText(rootfsPkg.getName()+" "+rootfsPkg.getVersion());
	}

	@Override
	public boolean isStale() { return false; }

	@Override
	public void reflow(boolean flow) {}

	/**
	 * Only row icons are updated; names, versions and source locations are left as first written.
	 */
	@Override
	public void refresh() {
		updateTreeItemsIcon(kernelTree);
		updateTreeItemsIcon(rootfsTree);
	}

	@Override
	public void removePart(IFormPart part) {}

	@Override
	public void setContainer(Object object) {}

	@Override
	public boolean setInput(Object object) { return false; }

	@Override
	public void staleStateChanged() {}
	
	@Override
	public void pageChanged(PageChangedEvent event) {
		
	}
	
	@Override
	public void dispose() {
		// Unregistering is harmless for pages that never registered with the two-argument
		// constructor.
		BuildStepsManager.getDefault().removeListener(this);
		// The icon was created by this page, so the page must release it here.
		kernelIcon.dispose();
		super.dispose();
	}
	
	protected void updateTreeItemsIcon(Tree tree) {
		
		// The check lets build events call this before the trees exist or after they are disposed.
		if(tree != null && !tree.isDisposed()) {
			// getItems returns only top-level rows, which are the only rows addItemToTree creates.
			for(TreeItem item : tree.getItems()) {
				IPlatformPackage pkg = (IPlatformPackage) item.getData();
				// The icon is recomputed from the package each time, so it follows the package's
				// current state.
				item.setImage(PlatformUIManager.getPackageIcon(pkg));
			}
		}
	}

	/**
	 * Convenient method to add the package item to the given tree
	 * 
	 * @param pkgTree
	 * @param pkg
	 */
	public void addItemToTree(Tree pkgTree, IPlatformPackage pkg) {
		// Rows are always appended at the end of the tree.
		TreeItem item = new TreeItem(pkgTree, SWT.NONE);
		item.setImage(PlatformUIManager.getPackageIcon(pkg));
		item.setText(0, pkg.getName());
		item.setText(1, pkg.getVersion());
		item.setText(2, pkg.getSourceLocation());
		// The stored package is what the menus, the selection listener and updateTreeItemsIcon
		// cast back to IPlatformPackage.
		item.setData(pkg);
	}
	
	/**
	 * Make the menu creation easier
	 * 
	 * @param parentMenu
	 * @param label
	 * @param listener
	 * @param style
	 */
	public static MenuItem addMenuItem(Menu parentMenu, String label, SelectionListener listener, int style) {
		// Cascade items are created with a null listener because their submenu, set afterwards,
		// does the work.
		MenuItem mItem = new MenuItem(parentMenu, style);
		mItem.setText(label);
		if(listener != null) {
			mItem.addSelectionListener(listener);
		}
		
		return mItem;
	}

	/**
	 * Start and change events are ignored; icons update only when a build ends.
	 */
	@Override
	public void hasStarted(BuildStepsScheduler scheduler) {}

	@Override
	public void hasChanged() {}

	@Override
	public void hasFinished() {
		// Refreshes row icons in both trees once a build finishes.
		refresh();
		
	}

	@Override
	public void hasFailed() {
		// A failed build refreshes row icons the same way a finished one does.
		refresh();
		
	}
}
