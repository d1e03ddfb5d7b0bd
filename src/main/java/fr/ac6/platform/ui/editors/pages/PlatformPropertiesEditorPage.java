/*
 * Shows a platform project's general settings and its build-step tasks in one form page of the
 * manifest editor, and writes edited settings back through PlatformManager. init takes the
 * platform from the editor and a clone of its build-steps graph. createFormContent then builds the
 * General, Build Steps and button sections and calls initialize to fill them, so init must run
 * first. The task tree is drawn from the clone, while Execute rewires and then restores dependency
 * edges on the platform's own graph around each run. Apart from commit and initialize, the
 * IManagedForm methods here have empty bodies or return null or false, and the page keeps its own
 * toolkit and form fields instead.
 */
package fr.ac6.platform.ui.editors.pages;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.AbstractSWTPage;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.editors.PlatformManifestEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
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
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class PlatformPropertiesEditorPage extends FormPage 
	implements IPageChangedListener, IManagedForm{
	
	/**
	 * Id passed to FormPage by the one-argument constructor, which pairs it with the localized
	 * properties title.
	 */
	public static final String PAGE_ID = "fr.ac6.platform.ui.editors.page.platformPropertiesEditorPage"; //$NON-NLS-1$

	/**
	 * Platform edited by this page: doSave copies the fields into it, and the Execute button
	 * changes its build-steps graph. Set only in init, and only when the editor is not null.
	 */
	private PlatformProject fPlatform;
	/**
	 * Clone of the platform's build-steps graph, taken in init. initialize and updateTree build
	 * the task tree from this clone, not from fPlatform's graph.
	 */
	private BuildStepsGraph fBuildStepsGraph;

	private FormToolkit toolkit;
	private ScrolledForm form;
	private Composite propComposite;
	private Composite buildStepsComposite;
	private Text nameText;
	private Text versionText;
	private Text descriptionText;
	private Text targetTripletText;
	private Text downloadLocationText;
	private Tree tasksTree;
	/**
	 * Created only by the one-argument constructor, and so also by the editor-and-flag one. The
	 * id-and-title constructors leave it null, and null is then what form.setImage and dispose
	 * receive.
	 */
	private Image packagesTreeIcon;
	
	/**
	 * Enabled state given to each text field when it is created. It is true after the one-argument
	 * constructor but keeps Java's default false with the id-and-title constructors, so those
	 * pages get disabled fields unless setEnabled(true) is called.
	 */
	private boolean isEnabled;
	
	/**
	 * Constructor
	 * 
	 * @param editor the editor
	 */
	public PlatformPropertiesEditorPage(FormEditor editor) {
		// Delegates to the three-argument constructor, then creates the icon image, which this
		// page owns and releases in dispose.
		this(editor, PAGE_ID, PlatformUIMessages.PlatformEditor_PropertiesEditorPage_title);
		this.packagesTreeIcon = PlatformPlugin.getImageDescriptor(
				"icons/package_tree_page_icon_16.gif").createImage(); //$NON-NLS-1$
		this.isEnabled = true;
	}

	public PlatformPropertiesEditorPage(FormEditor editor, boolean isEnabled) {
		// Chains to the one-argument constructor so the icon is still created, then replaces its
		// true flag with the given one.
		this(editor);
		this.isEnabled = isEnabled;
	}
	
	/**
	 * Constructor
	 * 
	 * @param editor the editor
	 * @param id the page id
	 * @param title the page title
	 */
	public PlatformPropertiesEditorPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	/**
	 * Constructor
	 * 
	 * @param id the page id
	 * @param title the page title
	 */
	public PlatformPropertiesEditorPage(String id, String title) {
		super(id, title);
	}
	
	/**
	 * Enable/Disable all the page's fields
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		// The widgets exist only after createFormContent; the flag is kept so fields created
		// later get it.
		this.isEnabled = enabled;
		if (nameText != null) {
			nameText.setEnabled(enabled);
		}
		if (versionText != null) {
			versionText.setEnabled(enabled);
		}
		if (descriptionText != null) {
			descriptionText.setEnabled(enabled);
		}
		if (targetTripletText != null) {
			targetTripletText.setEnabled(enabled);
		}
		if (downloadLocationText != null) {
			// The Browse button and the task tree are left as they are; Browse checks the download
			// field's enabled state itself.
			downloadLocationText.setEnabled(enabled);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.FormPage#createFormContent(org.eclipse.ui.forms.IManagedForm)
	 */
	@Override
	protected void createFormContent(IManagedForm mform) {
		super.createFormContent(mform);
		
		// Keep the toolkit and form, because the section builders below read these fields rather
		// than the managed form.
		this.toolkit = mform.getToolkit();
		this.form = mform.getForm();
		this.form.setImage(this.packagesTreeIcon);
		this.form.setText(PlatformUIMessages.PlatformEditor_PropertiesEditorPage_title);
		// One equal-width column stacks the sections in the order they are added below. initialize
		// comes last because it fills the widgets those builders create.
		this.form.getBody().setLayout(new GridLayout(1, true));
		
		// Properties page
		createPropertiesPage(this.form);
		// Build steps page
		createBuildStepsPage(this.form);
		// Save button
		createSaveButton(this.form);
		// Initialize the page contents
		initialize();
	}

	private void createBuildStepsPage(Composite parent){
		// The parent must be the ScrolledForm, or the cast fails; the section is added to the
		// form's body.
		ScrolledForm form = (ScrolledForm) parent;
		Section section = this.toolkit.createSection(form.getBody(), 
				         Section.DESCRIPTION | ExpandableComposite.TWISTIE);
		section.setActiveToggleColor(this.toolkit.getHyperlinkGroup()
				.getActiveForeground());
		section.setToggleColor(this.toolkit.getColors()
				.getColor(IFormColors.SEPARATOR));
		this.toolkit.createCompositeSeparator(section);
		
		Composite cparent = this.toolkit.createComposite(section,
				SWT.WRAP);
		GridLayout layout = new GridLayout(1, false);
		cparent.setLayout(layout);
		createBuildStepsArea(cparent);
		this.toolkit.paintBordersFor(cparent);
		section.setText("Build Steps"); //$NON-NLS-1$
		section.setDescription("Edit the global build steps"); //$NON-NLS-1$
		section.setClient(cparent);
		// The section starts expanded, and the twistie lets the user collapse it.
		section.setExpanded(true);
		section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	private void createPropertiesPage(Composite parent){
		ScrolledForm form = (ScrolledForm) parent;
		Section section = this.toolkit.createSection(form.getBody(), 
				         Section.DESCRIPTION | ExpandableComposite.TWISTIE);
		section.setActiveToggleColor(this.toolkit.getHyperlinkGroup()
				.getActiveForeground());
		section.setToggleColor(this.toolkit.getColors()
				.getColor(IFormColors.SEPARATOR));
		this.toolkit.createCompositeSeparator(section);
		
		Composite cparent = this.toolkit.createComposite(section,
				SWT.WRAP);
		GridLayout layout = new GridLayout(1, false);
		cparent.setLayout(layout);
		createPropertiesArea(cparent);
		this.toolkit.paintBordersFor(cparent);
		section.setText("General"); //$NON-NLS-1$
		section.setDescription("Edit the platform general settings"); //$NON-NLS-1$
		section.setClient(cparent);
		section.setExpanded(true);
		section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	private void createPropertiesArea(Composite parent){
		// properties tree area
		this.propComposite = new Composite(parent, SWT.NONE);
		this.propComposite.setFont(parent.getFont());
		this.propComposite.setBackground(parent.getBackground());
		// Three columns: each label takes the first and its field spans the other two. The
		// download row is the exception, with its field in one column and the Browse button in the
		// third, and the separator spans all three.
		this.propComposite.setLayout(new GridLayout(3, false));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.propComposite.setLayoutData(data);
		
		Label nameLabel = new Label(this.propComposite, SWT.NONE);
		nameLabel.setText("Name:"); //$NON-NLS-1$
		nameLabel.setBackground(this.propComposite.getBackground());
		this.nameText = new Text(this.propComposite, SWT.BORDER);
		this.nameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		this.nameText.setBackground(this.propComposite.getBackground());
		// Each field takes the page's current isEnabled flag at creation; later changes go through
		// setEnabled.
		this.nameText.setEnabled(isEnabled);
		
		Label versionLabel = new Label(this.propComposite, SWT.NONE);
		versionLabel.setText("Version:"); //$NON-NLS-1$
		versionLabel.setBackground(this.propComposite.getBackground());
		this.versionText = new Text(this.propComposite, SWT.BORDER);
		this.versionText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		this.versionText.setBackground(this.propComposite.getBackground());
		this.versionText.setEnabled(isEnabled);
		
		Label descriptionLabel = new Label(this.propComposite, SWT.NONE);
		descriptionLabel.setText("Description:"); //$NON-NLS-1$
		descriptionLabel.setBackground(this.propComposite.getBackground());
		this.descriptionText = new Text(this.propComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.RESIZE);
		GridData descGridData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		// The multi-line description gets a preferred height of 70 pixels instead of a single text
		// line.
		descGridData.heightHint = 70;
		this.descriptionText.setLayoutData(descGridData);
		this.descriptionText.setBackground(this.propComposite.getBackground());
		this.descriptionText.setEnabled(isEnabled);
		
		Label targetTripletLabel = new Label(this.propComposite, SWT.NONE);
		targetTripletLabel.setText("Target Machine triplet:\n(Cross-compiler prefix)"); //$NON-NLS-1$
		targetTripletLabel.setBackground(this.propComposite.getBackground());
		this.targetTripletText = new Text(this.propComposite, SWT.BORDER);
		this.targetTripletText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		this.targetTripletText.setBackground(this.propComposite.getBackground());
		this.targetTripletText.setEnabled(isEnabled);
		
		Label separator = new Label(this.propComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		separator.setBackground(this.propComposite.getBackground());
		
		Label downloadLabel = new Label(this.propComposite, SWT.NONE);
		downloadLabel.setText("Download directory:"); //$NON-NLS-1$
		downloadLabel.setBackground(this.propComposite.getBackground());
		this.downloadLocationText = new Text(this.propComposite, SWT.BORDER);
		this.downloadLocationText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		this.downloadLocationText.setBackground(this.propComposite.getBackground());
		this.downloadLocationText.setEnabled(isEnabled);
		
		Button downloadBtn = new Button(this.propComposite, SWT.PUSH);
		downloadBtn.setText("Browse"); //$NON-NLS-1$
		downloadBtn.setBackground(this.propComposite.getBackground());
		downloadBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The chosen folder goes into the field, so only a field enabled by the licence takes it.
				if (downloadLocationText.getEnabled()) {
					// DirectoryDialog.open returns null when the user cancels, which leaves the
					// field's text as it was.
					String dirPath = new DirectoryDialog(propComposite.getShell()).open();
					if (dirPath != null) {
						downloadLocationText.setText(dirPath);
					}
				}
			}
		});
	}
	
	private void createBuildStepsArea(Composite parent){
		// build steps area
		this.buildStepsComposite = new Composite(parent, SWT.NONE);
		this.buildStepsComposite.setFont(parent.getFont());
		this.buildStepsComposite.setBackground(parent.getBackground());
		// Two columns: the task tree on the left and a button column on the right.
		this.buildStepsComposite.setLayout(new GridLayout(2, false));
		this.buildStepsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite composite = new Composite(this.buildStepsComposite, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Preferred height of 200 pixels for the tree area, which also grabs extra space in both
		// directions.
		data.heightHint = 200;
		composite.setLayoutData(data);
		composite.setLayout(new GridLayout());
		
		this.tasksTree = new Tree(composite, SWT.BORDER);
		this.tasksTree.setHeaderVisible(true);
		this.tasksTree.setLinesVisible(true);
		this.tasksTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		//column Name
		TreeColumn nameColumn = new TreeColumn(this.tasksTree, SWT.LEFT, 0);
		nameColumn.setText("Name"); //$NON-NLS-1$
		nameColumn.setWidth(250);
		//column Date
		TreeColumn dateColumn = new TreeColumn(this.tasksTree, SWT.LEFT, 1);
		dateColumn.setText("Date"); //$NON-NLS-1$
		dateColumn.setWidth(150);
		
		Composite composite2 = new Composite(this.buildStepsComposite, SWT.NONE);
		data = new GridData(SWT.RIGHT, SWT.TOP, false, true);
		composite2.setLayoutData(data);
		composite2.setLayout(new GridLayout());
		// Only the Execute button is placed in the button column.
		createExecuteTaskButton(composite2, new GridData(SWT.FILL, SWT.TOP, true, true));
	}
	
	private void createSaveButton(Composite parent){
		ScrolledForm form = (ScrolledForm) parent;	
		Section section = this.toolkit.createSection(form.getBody(), 
		         ExpandableComposite.NO_TITLE);
		Composite buttonBar = this.toolkit.createComposite(section, SWT.NONE);
		GridLayout layout = new GridLayout();
		// numColumns starts at 0 and is raised by 2 below, one column per button, so both buttons
		// sit on one row.
		layout.numColumns = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.makeColumnsEqualWidth = false;
		buttonBar.setLayout(layout);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		buttonBar.setLayoutData(gd);
		layout.numColumns += 2;
		
		// Button labels come from JFace's resource bundle under the keys defaults and apply,
		// giving the localized standard texts.
		String[] labels = JFaceResources.getStrings(new String[] {
				"defaults", //$NON-NLS-1$
				"apply" }); //$NON-NLS-1$
	
		Button defaultsButton = this.toolkit.createButton(buttonBar,
				labels[0], SWT.PUSH);
		Dialog.applyDialogFont(defaultsButton);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		defaultsButton.setLayoutData(data);
		defaultsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// initialize shows the platform's values again and adds the tree's roots anew
				tasksTree.removeAll();
				initialize();
			}
		});
	
		Button applyButton = this.toolkit.createButton(buttonBar,
				labels[1], SWT.PUSH);
		Dialog.applyDialogFont(applyButton);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		applyButton.setLayoutData(data);
		applyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// commit(true) is this button's path to doSave.
				commit(true);
			}
		});
		
		section.setClient(buttonBar);
		section.setExpanded(true);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gd.horizontalSpan = 2;
		section.setLayoutData(gd);
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		
		// The cast requires the page to belong to a PlatformManifestEditor; any other editor type
		// throws ClassCastException.
		PlatformManifestEditor editor = (PlatformManifestEditor) getEditor();
		if(editor != null){
			this.fPlatform = editor.getPlatform();
			// If there is no editor, both fields stay null and initialize would then fail on
			// fPlatform.
			this.fBuildStepsGraph = this.fPlatform.getBuildStepsGraph().clone();
		}	
	}

	@Override
	public void addPart(IFormPart part) {}

	@Override
	public void commit(boolean onSave) {
		// Only a save commit writes anything; commit(false) leaves the platform untouched.
		if(onSave){
			doSave(new NullProgressMonitor());
		}
	}
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		// SafeRunnable catches exceptions thrown by run and reports them instead of letting them
		// escape doSave. The monitor argument is not used.
		SafeRunnable.run(new SafeRunnable() {
			
			@Override
			public void run() {
				// Save new changes
				String name = nameText.getText();
				// An empty name, version or download location is skipped, so clearing one of these
				// fields keeps the previous value. Description and triplet are written even when
				// empty, so clearing them does clear them.
				if(!name.isEmpty()){
					fPlatform.setName(name);
				}
				String version = versionText.getText();
				if(!version.isEmpty()){
					fPlatform.setVersion(version);
				}
				String desc = descriptionText.getText();
				fPlatform.setDescription(desc);
				String triplet = targetTripletText.getText();
				fPlatform.setTargetTriplet(triplet);
				String downloadLocation = downloadLocationText.getText();
				if(!downloadLocation.isEmpty()){
					fPlatform.setDownloadLocation(downloadLocation);
				}
				// Save platform
				PlatformManager.getDefault().saveOnlyPlatform(fPlatform);
			}
		});
	}

	@Override
	public void dirtyStateChanged() { }

	@Override
	public void fireSelectionChanged(IFormPart part, ISelection selection) { }

	@Override
	public Object getContainer() { 
		return null;
	}

	@Override
	public ScrolledForm getForm() {
		return null;
	}

	@Override
	public Object getInput() {
		return null;
	}

	@Override
	public IMessageManager getMessageManager() { 
		return null;
	}

	@Override
	public IFormPart[] getParts() {
		return null;
	}

	@Override
	public FormToolkit getToolkit() {
		return null;
	}

	@Override
	public void initialize() {
		// Reads fPlatform and fBuildStepsGraph, set in init, and the widgets made in
		// createFormContent, so it can run only after both.
		this.nameText.setText(this.fPlatform.getName());
		this.versionText.setText(this.fPlatform.getVersion());
		this.descriptionText.setText(this.fPlatform.getDescription());
		this.targetTripletText.setText(this.fPlatform.getTargetTriplet());
		this.downloadLocationText.setText(this.fPlatform.getDownloadLocation());
		
		// Root items are added without clearing the tree, so any caller that refills it must call
		// removeAll first, as the Defaults button does. Each root task is given fPlatform here;
		// child tasks are not.
		for(ITask task : fBuildStepsGraph.getRoots()){
			task.setPlatform(this.fPlatform);
			TreeItem item = new TreeItem(this.tasksTree, SWT.NONE);
			item.setText(0, task.getName());
			item.setText(1, task.getTag().getDate());
			// The task is stored on its item so getSelectedTasks can read it back from the
			// selection.
			item.setData(task);
			createTableItem(task, item);
		}
	}
	
	/**
	 * Adds one item per child of cTask under cItem and recurses depth-first, so a task listed as a
	 * child of two tasks gets an item under each of them.
	 */
	private void createTableItem(ITask cTask, TreeItem cItem){
		for(ITask task : fBuildStepsGraph.getChildrenOf(cTask)){
			TreeItem item = new TreeItem(cItem, SWT.NONE);
			item.setText(0, task.getName());
			item.setText(1, task.getTag().getDate());
			item.setData(task);
			createTableItem(task, item);
		}
	}
	
	@Override
	public boolean isStale() {
		return false;
	}

	@Override
	public void reflow(boolean flow) { }

	@Override
	public void refresh() {	}

	@Override
	public void removePart(IFormPart part) {}

	@Override
	public void setContainer(Object object) { }

	@Override
	public boolean setInput(Object object) {
		return false;
	}

	@Override
	public void staleStateChanged() { }

	@Override
	public void pageChanged(PageChangedEvent event) { }
	
	@Override
	public void dispose() {
		// The image came from createImage and SWT does not free it on its own, so the page
		// disposes it. It is null with the id-and-title constructors.
		if (packagesTreeIcon != null) {
			packagesTreeIcon.dispose();
		}
		super.dispose();
	}
	
	public void updateTree(){
		// Unlike initialize, this clears the tree itself and does not set the platform on the root
		// tasks.
		this.tasksTree.removeAll();
		for(ITask task : fBuildStepsGraph.getRoots()){
			TreeItem item = new TreeItem(this.tasksTree, SWT.NONE);
			item.setText(0, task.getName());
			item.setText(1, task.getTag().getDate());
			item.setData(task);
			createTableItem(task, item);
		}
	}
	
	/**
	 * Returns null, not an empty array, when nothing is selected, so callers test for null before
	 * looping. With two rows selected, it returns those two items' tasks in the order
	 * Tree.getSelection gives them.
	 */
	private ITask[] getSelectedTasks(){
		if(this.tasksTree.getSelectionCount() > 0 ){
			
			List<ITask> listTask = new ArrayList<ITask>();
			for (TreeItem item : this.tasksTree.getSelection()) {
				ITask task = (ITask) item.getData() ;
				listTask.add(task);
			}
			return listTask.toArray(new ITask[0]);
		}
		
		return null;
		
	}
	
	private void createAddNewTaskButton(Composite parent, GridData griddata){
		Button addBtn = createButton(parent, "Add", "Add a new task", griddata); //$NON-NLS-1$ //$NON-NLS-2$
		addBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	private void createEditTaskButton(Composite parent, GridData griddata){
		Button editBtn = createButton(parent, "Edit", "Edit selected task", griddata); //$NON-NLS-1$ //$NON-NLS-2$
		editBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	private void createDeleteTaskButton(Composite parent, GridData griddata){
		Button delBtn = createButton(parent, "Delete", "Delete selected task", griddata); //$NON-NLS-1$ //$NON-NLS-2$
		delBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	private void createExecuteTaskButton(Composite parent, GridData griddata){
		Button execBtn = createButton(parent, "Execute", "Execute selected task", griddata); //$NON-NLS-1$ //$NON-NLS-2$
		execBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(getSelectedTasks() != null){
					for (ITask taskToExec : getSelectedTasks()){
						// Edges are read from fPlatform's graph, not from the clone shown in the
						// tree, and they are captured before initTask replaces them.
						Set<Entry<String, String>> ownEdges = fPlatform.getBuildStepsGraph().getDependencyEdgesFrom(taskToExec);
						initTask(taskToExec, fPlatform);
						// parent is the enclosing method's argument, and its shell is passed to
						// the task run.
						BuildStepsManager.getDefault().executePlatformTask(taskToExec, fPlatform, parent.getShell(),false);
						// Each selected task gets its dependency edges rebuilt by initTask, runs,
						// and then gets back the outgoing edges it had before, so the edges added
						// for the run do not stay in the platform graph and its own edges do.
						// getSelectedTasks is read again here, so the loop uses the selection as
						// it is at this point.
						fPlatform.getBuildStepsGraph().removeAllDependencyEdgesFrom(taskToExec);
						fPlatform.getBuildStepsGraph().getListDependencyEdges().addAll(ownEdges);
					}
				}
			}
			
			private void initTask(ITask taskToExec,PlatformProject platform) {
				// Each recognized class id first clears the task's outgoing edges. It then adds
				// one edge from the task to the task found under the buildTask super id in each
				// package's graph, so a platform with packages A and B gets two edges, one per
				// package build task. Any other class id leaves the graph unchanged, and the task
				// runs with its existing edges.
				if (taskToExec.getClassId().equals("fr.ac6.platform.label.task.platform.platformBuildTask")){ //$NON-NLS-1$
					platform.getBuildStepsGraph().removeAllDependencyEdgesFrom(taskToExec);
					// This branch takes the package ids listed by the platform itself, while the
					// branches below ask PlatformManager for the packages, the rootfs or the
					// kernels of the platform.
					for (String pkgId :platform.getListPackages()) {
						IPlatformPackage pkgParent = PlatformManager.getDefault().getPlatformPackageFromId(platform,pkgId);
						BuildStepsGraph graphParent= pkgParent.getBuildStepsGraph();
						ITask parentBuild = graphParent.getTaskFromSuperId("fr.ac6.platform.label.task.buildTask"); //$NON-NLS-1$
						platform.getBuildStepsGraph().addDependencyEdge(taskToExec.getId(), parentBuild.getId());
					}
				} else if (taskToExec.getClassId().equals("fr.ac6.platform.label.task.platform.buildAllPackagesTask")){ //$NON-NLS-1$
					platform.getBuildStepsGraph().removeAllDependencyEdgesFrom(taskToExec);
					for (IPlatformPackage pkgParent : PlatformManager.getDefault().getListPackages(platform)) {
						BuildStepsGraph graphParent= pkgParent.getBuildStepsGraph();
						ITask parentBuild = graphParent.getTaskFromSuperId("fr.ac6.platform.label.task.buildTask"); //$NON-NLS-1$
						platform.getBuildStepsGraph().addDependencyEdge(taskToExec.getId(), parentBuild.getId());
					}
				} else if (taskToExec.getClassId().equals("fr.ac6.platform.label.task.platform.buildAllRootfsTask")){ //$NON-NLS-1$
					platform.getBuildStepsGraph().removeAllDependencyEdgesFrom(taskToExec);
					// Rootfs and kernel lists are looked up by the platform's IProject rather than
					// by the platform object.
					for (IPlatformPackage pkgParent : PlatformManager.getDefault().getListRootfs(platform.getIProject())) {
						BuildStepsGraph graphParent= pkgParent.getBuildStepsGraph();
						ITask parentBuild = graphParent.getTaskFromSuperId("fr.ac6.platform.label.task.buildTask"); //$NON-NLS-1$
						platform.getBuildStepsGraph().addDependencyEdge(taskToExec.getId(), parentBuild.getId());
					}
				} else if (taskToExec.getClassId().equals("fr.ac6.platform.label.task.platform.buildAllKernelsTask")){ //$NON-NLS-1$
					platform.getBuildStepsGraph().removeAllDependencyEdgesFrom(taskToExec);
					for (IPlatformPackage pkgParent : PlatformManager.getDefault().getListKernels(platform.getIProject())) {
						BuildStepsGraph graphParent= pkgParent.getBuildStepsGraph();
						ITask parentBuild = graphParent.getTaskFromSuperId("fr.ac6.platform.label.task.buildTask"); //$NON-NLS-1$
						platform.getBuildStepsGraph().addDependencyEdge(taskToExec.getId(), parentBuild.getId());
					}
				} 
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	private void createInvalidateTaskButton(Composite parent, GridData griddata){
		Button invalidBtn = createButton(parent, "Invalidate", "Invalidate selected task", griddata); //$NON-NLS-1$ //$NON-NLS-2$
		invalidBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	public Button createButton(Composite composite, String name, String tooltip, GridData griddata) {
		// Button creation is delegated to AbstractSWTPage with the given name, tooltip and layout
		// data.
		return AbstractSWTPage.createButton(composite, name, tooltip, griddata);
	}

}
