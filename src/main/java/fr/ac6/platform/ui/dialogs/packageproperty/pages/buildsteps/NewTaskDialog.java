package fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.tasks.IShellTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.buildsteps.tasks.ShellTask;
import fr.ac6.platform.core.buildsteps.tasks.TaskFactory;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.engine.PlatformTasksExtensionEngine;
import fr.ac6.platform.utils.ResourcesUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Dialog that defines one new task for a package. The task comes from a user shell script, an
 * internal task or a copy of an existing task, and the dialog also collects ordering and
 * dependency choices. Results exist only after OK; until then every getter returns null.
 */
public class NewTaskDialog extends TitleAreaDialog implements ITaskDialog{

	/**
	 * Title of the page
	 */
	private static final String PAGE_TITLE = "New task";
	/**
	 * Description of the page
	 */
	private static final String PAGE_DESCRIPTION = "Complete the new task information";

	/**
	 * Reference on the object platform
	 */
	private PlatformProject fPlatform;
	
	/**
	 * Reference on the object package
	 */
	private IPlatformPackage fPackage;
	
	/**
	 * Reference on the BSG of the package
	 */
	protected BuildStepsGraph fBuildStepsGraph;
	
	/**
	 * Reference on the task created
	 */
	protected ITask fTask;
	
	/**
	 * Reference on all the tasks added in the field "before"
	 */
	private ArrayList<ITask> beforeTasks;
	
	/**
	 * Reference on all the tasks added in the field "after"
	 */
	private ArrayList<ITask> afterTasks;
	
	/**
	 * Reference on all the tasks added in the field "dependencies"
	 */
	private ArrayList<ITask> dependenciesTasks;
	
	/**
	 * Reference on the text field "name"
	 */
	protected Text nameText;
	
	/**
	 * Reference on the text field "description"
	 */
	protected Text descriptionText;
	
	/**
	 * Radio button used to choose a user script
	 */
	private Button useScriptRadio;
	
	/**
	 * Radio button used to choose an internal task
	 */
	private Button useInternalRadio;
	
	/**
	 * Radio button used to choose a copy of an existing task
	 */
	private Button useCopyRadio;

	/**
	 * Reference on the text field containing the script name
	 */
	private Text scriptText;
	
	/**
	 * Reference on the button "New"
	 */
	private Button newScriptButton;
	
	/**
	 * Reference on the button "Browse"
	 */
	private Button browseButton;
	
	/**
	 * Reference on the checkbox "Under fakeroot"
	 */
	private Button underFakerootCheck;
	
	/**
	 * Reference on the combo box of internal tasks
	 */
	private Combo internalTaskCombo;
	
	/**
	 * Reference on the combo box of existing tasks
	 */
	private Combo existingTaskCombo;
	
	/**
	 * Reference of the Tab Folder
	 */
	protected TabFolder mainFolder;
	
	/**
	 * Reference of the component TaskListControl of the tab Before
	 */
	protected TaskListControl tasksBeforeTab;
	
	/**
	 * Reference of the component TaskListControl of the tab After
	 */
	protected TaskListControl tasksAfterTab;
	
	/** 
	 * Reference of the table of the tab Dependency
	 */
	protected Table dependencyTab;
	
	/**
	 * Reference of the combo box for the package dependency
	 */
	private Combo beforePackageCombo;
	
	/**
	 * Reference of the combo box for the task dependency
	 */
	private Combo beforeTaskCombo;
	
	/**
	 * Creates the dialog.
	 * @param parentShell
	 * @param pkg
	 * @param platform
	 * @param buildStepsGraph
	 */
	public NewTaskDialog(Shell parentShell, IPlatformPackage pkg,
			PlatformProject platform, BuildStepsGraph buildStepsGraph) {
		super(parentShell);
		// Resizable so that the tab folder, and the tables inside it, can be enlarged.
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
		this.fPackage = pkg;
		this.fPlatform = platform;
		this.fBuildStepsGraph = buildStepsGraph;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		Composite content = new Composite(dialogArea, SWT.NONE);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns; the general group and the tab folder each span all three, so each takes a
		// full row.
		content.setLayout(new GridLayout(3, false));
		createGeneralArea(content);
		createTabFolderArea(content);
		return dialogArea;
	}

	/**
	 * create the content of the general area
	 * @param parent
	 */
	private void createGeneralArea(Composite parent) {
		Group generalGrp = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		generalGrp.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		generalGrp.setLayoutData(gd);
		
		Label nameLabel = new Label(generalGrp, SWT.NONE);
		nameLabel.setText(NAME_LABEL);
		nameText = new Text(generalGrp, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		Label descriptionLabel = new Label(generalGrp, SWT.NONE);
		descriptionLabel.setText(DESCRIPTION_LABEL);
		descriptionText = new Text(generalGrp, SWT.BORDER);
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
	}

	/**
	 * create tab folder
	 * @param parent
	 */
	private void createTabFolderArea(Composite parent) {
		mainFolder = new TabFolder(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		mainFolder.setLayoutData(gd);
		
		createTaskTypeTab(mainFolder);
		createTaskOrderingTab(mainFolder);
		createDependencyTab(mainFolder);
		
		// Lay out again up to the grandparent so the tab contents created above are sized before
		// the dialog first opens.
		mainFolder.layout();
		mainFolder.getParent().layout();
		mainFolder.getParent().getParent().layout();
	}
	
	/**
	 * create the task tab item
	 */
	private void createTaskTypeTab(TabFolder parentFolder) {
		TabItem tab = new TabItem(parentFolder, SWT.NONE);
		tab.setText("Select Task");
		
		// The group is a child of the folder, not of the tab item; SWT tab controls must be
		// children of the TabFolder, and setControl below attaches it.
		Group group = new Group(parentFolder, SWT.SHADOW_ETCHED_IN);
		// Four columns: radio, script text, New, Browse. The combo rows span the three columns
		// after their radio, and the fakeroot checkbox spans all four.
		GridLayout layout = new GridLayout(4, false);
		group.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessVerticalSpace  = true;
		group.setLayoutData(gd);
		
		useScriptRadio = new Button(group, SWT.RADIO);
		useScriptRadio.setText("Use user script:");
		useScriptRadio.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateTaskGroup();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		scriptText = new Text(group, SWT.BORDER);
		scriptText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		newScriptButton = new Button(group, SWT.PUSH);
		newScriptButton.setText("New");
		newScriptButton.addSelectionListener(new NewScriptSelectionListener());
		browseButton = new Button(group, SWT.PUSH);
		browseButton.setText("Browse");
		browseButton.addSelectionListener(new BrowseSelectionListener());
		
		underFakerootCheck = new Button(group, SWT.CHECK);
		underFakerootCheck.setText(UNDER_FAKEROOT_LABEL);
		underFakerootCheck.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
		
		useInternalRadio = new Button(group, SWT.RADIO);
		useInternalRadio.setText("Use internal task:");
		useInternalRadio.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateTaskGroup();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		internalTaskCombo = new Combo(group, SWT.BORDER);
		internalTaskCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		internalTaskCombo.addModifyListener(new ModifyListener() {
			
            @Override  
            public void modifyText(ModifyEvent event) {  
            	// Acts only in internal-task mode and only with a name entered. The combo data
            	// maps each display name to the task id stored by init().
            	if (internalTaskCombo.isEnabled() && !internalTaskCombo.getText().isEmpty()) {
            		String parentId = (String) internalTaskCombo.getData(internalTaskCombo.getText());
            		// A throwaway task is built just to read its default name and description.
            		// These overwrite whatever the user typed; a null value leaves its field
            		// unchanged.
            		ITask selectedParentTask = PlatformTasksExtensionEngine.createTask(parentId, null, null);
            		if (selectedParentTask != null) {
            			String name = selectedParentTask.getName();
        				String description = selectedParentTask.getDescription();
        				if (name != null) {
        					nameText.setText(name);
        				}
        				if (description != null) {
        					descriptionText.setText(description);
        				}
            		}
            	}
            }  
        }); 
		
		useCopyRadio = new Button(group, SWT.RADIO);
		useCopyRadio.setText("Copy existing task:");
		useCopyRadio.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateTaskGroup();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		existingTaskCombo = new Combo(group, SWT.BORDER);
		existingTaskCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		
		tab.setControl(group);
	}
	
	/**
	 * Method called when a selection is done on a radio button
	 */
	private void updateTaskGroup() {
		// Enables only the controls that belong to the selected mode, so okPressed reads only
		// fields the user could edit.
		if (useScriptRadio.getSelection()) {
			scriptText.setEnabled(true);
			browseButton.setEnabled(true);
			underFakerootCheck.setEnabled(true);
			internalTaskCombo.setEnabled(false);
			existingTaskCombo.setEnabled(false);
		} else if (useInternalRadio.getSelection()) {
			scriptText.setEnabled(false);
			browseButton.setEnabled(false);
			underFakerootCheck.setEnabled(false);
			internalTaskCombo.setEnabled(true);
			existingTaskCombo.setEnabled(false);
		} else if (useCopyRadio.getSelection()) {
			scriptText.setEnabled(false);
			browseButton.setEnabled(false);
			underFakerootCheck.setEnabled(false);
			internalTaskCombo.setEnabled(false);
			existingTaskCombo.setEnabled(true);
		}
	}
	
	/**
	 * create the task ordering tab item
	 */
	private void createTaskOrderingTab(TabFolder parentFolder) {
		TabItem tab = new TabItem(parentFolder, SWT.NONE);
		tab.setText("Ordering");
		
		Composite composite = new Composite(parentFolder, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gd);
		
		// Both ordering lists draw their candidate tasks from this package's own build-steps
		// graph.
		tasksBeforeTab = new TaskListControl(composite, TASKS_BEFORE_LABEL, fBuildStepsGraph);
		tasksAfterTab = new TaskListControl(composite, TASKS_AFTER_LABEL, fBuildStepsGraph);
		tab.setControl(composite);
	}
	
	/**
	 * create the task dependency tab item
	 */
	private void createDependencyTab(TabFolder parentFolder) {
		TabItem tab = new TabItem(parentFolder, SWT.NONE);
		tab.setText("Dependency");
		
		Composite composite = new Composite(parentFolder, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gd);
		
		dependencyTab = new Table(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		dependencyTab.setHeaderVisible(true);
		dependencyTab.setLinesVisible(true);
		dependencyTab.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		dependencyTab.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
				
			}
			@Override
			public void mouseDown(MouseEvent event) {
				
			}
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				// Double-click behaves the same as the Edit button.
				TableItem item = getDependencySelection();
				if (item == null) {
					return;
				}
				// Table data is keyed by package name, as filled in init(). If two dependencies
				// share a name, both rows resolve to the package stored last.
				IPlatformPackage depPkg = (IPlatformPackage)dependencyTab.getData(item.getText(0));
				SelectTaskDialog dialog = new SelectTaskDialog(getShell(), depPkg.getBuildStepsGraph());
				if (dialog.open() == Window.OK) {
					ITask task = dialog.getValue();
					if (task != null) {
						item.setText(1, task.getName());
						// The chosen task is kept as row data. Rows never edited keep null data,
						// which stands for the Default dependency.
						item.setData(task);
					}
				}
			}
		});
			
		TableColumn nameColumn = new TableColumn(dependencyTab, SWT.LEFT , 0);
		nameColumn.setText("Package");
		nameColumn.setWidth(100);
		TableColumn taskColumn = new TableColumn(dependencyTab, SWT.LEFT , 1);
		taskColumn.setText("Task required");
		taskColumn.setWidth(150);
		
		dependencyTab.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite btnContent = new Composite(composite, SWT.NONE);
		btnContent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnContent.setLayout(new GridLayout(2, true));
		Button defaultButton = new Button(btnContent, SWT.PUSH);
		defaultButton.setText("Set default");
		defaultButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		defaultButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				TableItem item = getDependencySelection();
				if (item == null) {
					return;
				}
				// Back to the Default dependency: its label and null data, as the row started
				item.setText(1, TASKS_DEFAULT_DEPENDENCY_LABEL);
				item.setData(null);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				
			}
		});
		Button editButton = new Button(btnContent, SWT.PUSH);
		editButton.setText("Edit");
		editButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		editButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				TableItem item = getDependencySelection();
				if (item == null) {
					return;
				}
				IPlatformPackage depPkg = (IPlatformPackage)dependencyTab.getData(item.getText(0));
				SelectTaskDialog dialog = new SelectTaskDialog(getShell(), depPkg.getBuildStepsGraph());
				if (dialog.open() == Window.OK) {
					ITask task = dialog.getValue();
					if (task != null) {
						item.setText(1, task.getName());
						item.setData(task);
					}
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				
			}
		});
		
		tab.setControl(composite);
	}
	
	/**
	 * Returns the first selected row, or null when nothing is selected.
	 */
	private TableItem getDependencySelection() {
		if (dependencyTab.getSelectionCount()<=0 && dependencyTab.getSelectionIndex()==-1) {
			return null;
		}
		return dependencyTab.getSelection()[0];
		
	}
	
	
	@Override
	public void create() {
		super.create();
		super.getShell().setText(PAGE_TITLE);
		setTitle(PAGE_TITLE);
		setMessage(PAGE_DESCRIPTION, IMessageProvider.INFORMATION);
		setHelpAvailable(false);
		// Must run after super.create(), because the widgets that init() fills exist only once the
		// dialog area has been built.
		init();
	}
	
	/**
	 * Fills the dependency table and the internal-task combo, then selects script mode as the
	 * starting state.
	 */
	protected void init() {
		// Adds all dependencies of the current package
		for (IPackageDependency dep: fPackage.getDependencies()) {
			IPlatformPackage pkg = PlatformManager.getDefault().getPackageFromId(dep.getPackageId());
			// Every row starts with the Default label and no data, meaning no specific task has
			// been chosen yet.
			TableItem item = new TableItem(dependencyTab, SWT.NONE);
			item.setText(0, pkg.getName());
			item.setText(1, TASKS_DEFAULT_DEPENDENCY_LABEL);
			dependencyTab.setData(pkg.getName(), pkg);
		}
		try {
			// mapTasks maps a display name to a task id. Only ids associated with this package's
			// type id are offered. On BuildException the combo stays empty and the dialog still
			// opens.
			Map<String, String> mapTasks = PlatformTasksExtensionEngine.loadTaskId();
			Map<String, Set<String>> taskAssoc = PlatformCore.getDefault().getMapPackageTasksAssociation();
			Set<String> availableTasks = taskAssoc.get(fPackage.getTypeId());
			for ( String key: mapTasks.keySet() ){
				if (availableTasks.contains(mapTasks.get(key))) {
					internalTaskCombo.add(key);
					internalTaskCombo.setData(key, mapTasks.get(key));	
				}
		    }
		} catch (BuildException e) {
			e.printStackTrace();
		}
		// Only user script tasks can be copied
		for (ITask task : fBuildStepsGraph.getListTasks()) {
			if (task instanceof ShellTask) {
				existingTaskCombo.add(task.getName());
				existingTaskCombo.setData(task.getName(), task);
			}
		}
		// Setting a radio selection in code fires no selection event, so updateTaskGroup does not
		// run. The enable states below reproduce its script-mode branch by hand.
		useScriptRadio.setSelection(true);
		
		internalTaskCombo.setEnabled(false);
		existingTaskCombo.setEnabled(false);
		super.getParentShell().layout();
	}

	@Override
	protected void okPressed() {
		if (useScriptRadio.getSelection()) {
			fTask = TaskFactory.createNewShellTask(nameText.getText(), fPackage);
			// The script text's data holds the File set by Browse or New. That file is copied into
			// the platform, and the task keeps only the copy's file name.
			File scriptFile = scriptText.getData() != null ? copyScript((File) scriptText.getData()) : null;
			if (scriptFile == null) {
				// No script was chosen with Browse or New, or its copy failed: the dialog stays open
				setErrorMessage("Choose a script with Browse or New");
				return;
			}
			((IShellTask)fTask).setScriptName(scriptFile.getName());
			if (underFakerootCheck.getSelection()) {
				((IShellTask)fTask).setFakeroot(true);
			}
		} else if (useInternalRadio.getSelection()) {
			if (internalTaskCombo.getData(internalTaskCombo.getText()) == null) {
				// No internal task was chosen: the dialog stays open
				setErrorMessage("Choose an internal task");
				return;
			}
			fTask = TaskFactory.createNewInternalTask(nameText.getText(), fPackage, (String) internalTaskCombo.getData(internalTaskCombo.getText()));
		} else if (useCopyRadio.getSelection()) {
			fTask = TaskFactory.copyShellTask(nameText.getText(), fPackage, (ITask) existingTaskCombo.getData(existingTaskCombo.getText()));
			if (fTask == null) {
				// No existing task was chosen: the dialog stays open
				setErrorMessage("Choose an existing task to copy");
				return;
			}
		}
		okTaskPressed();
	}

	/**
	 * Gives fTask the description, reads the ordering and dependency choices and closes.
	 */
	protected void okTaskPressed() {
		fTask.setDescription(descriptionText.getText());
		
		beforeTasks = tasksBeforeTab.getTasks();
		afterTasks = tasksAfterTab.getTasks();
		
		// One entry per dependency row, in table order, with null for rows left at Default.
		dependenciesTasks = getTabDependenciesTasks();
		
		super.okPressed();
	}

	private ArrayList<ITask> getTabDependenciesTasks() {
		ArrayList<ITask> depList = new ArrayList<ITask>(); 
		for (TableItem item: dependencyTab.getItems()) {
			depList.add((ITask) item.getData());
		}
		return depList;
	}

	/**
	 * Copy a script into the platform
	 * @param scriptFile the script to copy
	 * @return the copied file, or <code>null</code> if the copy failed
	 */
	private File copyScript(File scriptFile) {
		IFile file = null;
		try {
			// Either exception shows an error dialog and leaves file null, so the method returns
			// null.
			file = ResourcesUtils.copyScriptToPlatform(fPlatform, fPackage, scriptFile, new NullProgressMonitor());
		} catch (FileNotFoundException e) {
			MessageDialog.open(MessageDialog.ERROR, getShell(), "Error",
					"Cannot import the script file", SWT.NONE);
			e.printStackTrace();
		} catch (CoreException e) {
			MessageDialog.open(MessageDialog.ERROR, getShell(), "Error",
					"Cannot import the script file", SWT.NONE);
			e.printStackTrace();
		}
		
		// Converts the workspace resource back to a local file path.
		if (file!=null) 
			return new File(file.getLocation().toOSString());
		else
			return null;		
		
	}
	
	/**	
	 * @return the newly created task
	 */
	public ITask getNewTask() {
		return fTask;
	}
	
	/**
	 * @return a List of the tasks to be inserted before this task
	 */
	public ArrayList<ITask> getBeforeTasks() {
		return beforeTasks;
	}
	
	/**
	 * @return a List of the tasks to be inserted after this task
	 */
	public ArrayList<ITask> getAfterTasks() {
		return afterTasks;
	}
	
	/**
	 * @return a List of the tasks selected for this task dependencies
	 */
	public ArrayList<ITask> getDependenciesTasks() {
		return dependenciesTasks;
	}
	
	/**
	 * Listener called when the user chooses "Browse"
	 */
	public class BrowseSelectionListener implements SelectionListener {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
		@Override
		public void widgetSelected(SelectionEvent e) {
			String filePath = openFileDialog(NewTaskDialog.this.getShell(), null, null);
			// A null or empty path means the dialog was cancelled.
			if (filePath != null && !filePath.isEmpty()) {
				File scriptFile = new File(filePath);
				// Only existing files are accepted. The File is remembered as widget data, and the
				// copy is deferred until OK.
				if (scriptFile.exists()) {
					MessageDialog.openInformation(NewTaskDialog.this.getShell(), "Information",
							"The script will be copied into the platform when the task is created");
					scriptText.setText(scriptFile.getName());
					scriptText.setData(scriptFile);
				}
			}
		}
	}
	
	/**
	 * Builds a bash shebang line followed by a comment holding the name; "build.sh" gives
	 * "#!/bin/bash\n# build.sh". getBytes() uses the platform default charset.
	 */
	private static InputStream getScriptTemplate(String scriptName) {
		String template = new StringBuilder("#!/bin/bash\n# ").append(scriptName).toString();
		return new ByteArrayInputStream(template.getBytes());
	}
	
	/**
	 * Listener called when the user chooses "New"
	 */
	public class NewScriptSelectionListener implements SelectionListener {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Creates the script directly in the package's script folder, which is created first
			// if absent, even when the name turns out to be empty.
			String scriptName = scriptText.getText();
			final IFolder scriptDir = fPlatform.getBuildStepsScriptsIFolder(fPackage);
			try {
				if (!scriptDir.exists()) {
					scriptDir.create(true, true, new NullProgressMonitor());
				}
				final IFile newScript = scriptDir.getFile(scriptName);
				// An empty name aborts with a message, and an existing script is never
				// overwritten.
				if (scriptName == null || scriptName.isEmpty()) {
					MessageDialog.openInformation(getShell(), "Missing script name",
							"Please enter a script name");
					return;
				}
				if (newScript.exists()) {
					MessageDialog.openWarning(getShell(), "Warning",
							"This script already exists");
					return;
				}
				newScript.create(getScriptTemplate(scriptName), true, new NullProgressMonitor());
				// Stored as data in the same form Browse uses, so OK handles both paths the same
				// way.
				scriptText.setData(new File(newScript.getLocation().toOSString()));
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                // Opens the new script in the default text editor so the user can fill it in at
                // once.
                IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().findEditor("org.eclipse.ui.DefaultTextEditor");
                page.openEditor(new FileEditorInput(newScript), desc.getId());
			} catch (PartInitException e1) {
				MessageDialog.openError(NewTaskDialog.this.getShell(),
						"Error", "Cannot open script editor");
				e1.printStackTrace();
			} catch (CoreException e1) {
				MessageDialog.openError(NewTaskDialog.this.getShell(),
						"Error", "Cannot create the script file");
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens a File selector on the specified shell.
	 * @param shell The parent shell for this dialog
	 * @param name The title of the dialog, or <code>null</code> for a default title
	 * @param prevFilePath A previously selected path used as the initial filter path, if it exists
	 * @return the path of the selected file or <code>null</code> if the dialog was cancelled
	 */
	public String openFileDialog(Shell shell, String name, String prevFilePath) {
		FileDialog dialog = new FileDialog(shell);
		if (name != null) {
			dialog.setText(name);
		} else {
			dialog.setText("Select a file...");
		}
		// Starts at the workspace root unless prevFilePath names an existing location.
		dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
		if (prevFilePath != null && !prevFilePath.isEmpty()) {
			File path = new File(prevFilePath);
			if (path.exists()) {
				dialog.setFilterPath(path.getAbsolutePath());
			}
		}
		return dialog.open();
	}
	
	/**
	 * Listener called when the user chooses the combo "Package"
	 */
	public class PackageSelectionListener implements SelectionListener {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
		@Override
		public void widgetSelected(SelectionEvent e) {
			beforeTaskCombo.removeAll();
			if (beforePackageCombo.getText().isEmpty()) {
				for (ITask task: fBuildStepsGraph.getListTasks()) {
					beforeTaskCombo.add(task.getName());
					beforeTaskCombo.setData(task.getName(), task);
					}
				return;
			}
			
			IPlatformPackage pkg = (IPlatformPackage) beforePackageCombo.getData(beforePackageCombo.getText());
			if (pkg != null) {
				for (ITask task: pkg.getBuildStepsGraph().getListTasks()) {
					beforeTaskCombo.add(task.getName());
					beforeTaskCombo.setData(task.getName(), task);
					}
			} else {
				return;
			}
		}
		
		
	}
	
}
