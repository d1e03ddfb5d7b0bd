/*
 * Drives the package property dialog through its real widgets, each test on a fresh platform
 * "props" holding a package "hello". All widget work goes through UI.call or UI.run; open builds
 * the page manager once per test, opens the dialog without blocking and shows one page, and
 * tearDown closes the last dialog opened. A modal dialog is answered by calling answer before
 * pressing the button that opens it: the queued task runs inside the modal loop, fills the shell
 * whose data is that dialog, presses OK and disposes the shell. Results are checked on the package
 * that reload gets by id, not on the object the dialog edited.
 */
package fr.ac6.platform.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.ac6.platform.PlatformFixture;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.BuildStepsScheduler;
import fr.ac6.platform.core.buildsteps.tasks.AbstractTask;
import fr.ac6.platform.core.buildsteps.tasks.IShellTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.buildsteps.tasks.SplitTask;
import fr.ac6.platform.core.buildsteps.tasks.TaskFactory;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.harness.OsgiRunner;
import fr.ac6.platform.harness.UI;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyManager;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.BuildStepsPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.DependenciesPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.EnvironmentVarsPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.GeneralPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.PatchesPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.ResourcesPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.SettingsPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.SplitPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps.ITaskDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps.NewTaskDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps.SelectTaskDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps.TaskListControl;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies.NewDependencyDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies.EditDependencyDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.envvars.EditVarDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.envvars.NewVarDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.split.NewSubPackageDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps.EditTaskDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The property dialog of a package, driven through its widgets on the UI thread; what OK
 * saves is read back from a fresh load of the platform.
 */
@RunWith(OsgiRunner.class)
public class PackagePropertyDialogTest {

	private PlatformProject platform;
	private IPlatformPackage pkg;
	/**
	 * Kept across calls to open, so a test can reopen the dialog or install its own pages before
	 * opening; a test sets it back to null to make open build a new manager.
	 */
	private PackagePropertyManager manager;
	/**
	 * The last dialog opened; tearDown closes only this one, so a test that opens twice closes the
	 * first itself.
	 */
	private PackagePropertyDialog dialog;

	@Before
	public void setUp() throws Exception {
		platform = PlatformFixture.createPlatform("props");
		pkg = PlatformFixture.addPackage(platform, "hello");
	}

	@After
	public void tearDown() throws Exception {
		if (dialog != null) {
			UI.run(() -> dialog.close());
		}
	}

	/** Opens the dialog without blocking and shows a page. */
	private Composite open(String pageId) throws Exception {
		return UI.call(() -> {
			// A manager a test has already set up is reused, so pages it put into the nodes stay
			// in place.
			if (manager == null) {
				manager = new PackagePropertyManager(platform, pkg);
				manager.initializePropertiesNodes();
			}
			dialog = new PackagePropertyDialog(null, manager);
			// Without this, open would run its own event loop inside syncExec and UI.call would
			// not return until the dialog closed.
			dialog.setBlockOnOpen(false);
			dialog.open();
			IPreferenceNode node = node(pageId);
			// Selecting the node in the tree is what shows the page, and JFace creates a page's
			// controls only when it is first shown, so getControl is read after this.
			dialog.getTreeViewer().setSelection(new StructuredSelection(node));
			return (Composite) node.getPage().getControl();
		});
	}

	/**
	 * Only the top-level nodes are searched; a nested page would fail here.
	 */
	private IPreferenceNode node(String pageId) {
		for (IPreferenceNode node : manager.getRootSubNodes()) {
			if (node.getId().equals(pageId)) {
				return node;
			}
		}
		throw new AssertionError("no page " + pageId);
	}

	private void pressOk() throws Exception {
		// The OK button is found by the id the dialog stores as the button's data.
		UI.run(() -> press(button(dialog.getShell(), IDialogConstants.OK_ID)));
	}

	private IPlatformPackage reload() {
		// The platform this returns is not used; the package is then looked up by id through the
		// same manager.
		PlatformManager.getDefault().getPlatform(platform.getIProject());
		return PlatformManager.getDefault().getPackageFromId(pkg.getId());
	}

	/** The editable text fields, in creation order. */
	private static List<Text> texts(Composite control) {
		List<Text> texts = PlatformFixture.all(control, Text.class);
		// Read-only fields are dropped so that index 0 is the first field a user can type into;
		// indexes shift if a page adds or removes an editable field.
		texts.removeIf(text -> (text.getStyle() & SWT.READ_ONLY) != 0);
		return texts;
	}

	/** The button showing a text, or the button of a dialog's button bar with an id. */
	private static Button button(Composite control, Object textOrId) {
		for (Button button : PlatformFixture.all(control, Button.class)) {
			// The first match wins, whether on its label or, for button bar buttons, on the
			// Integer id kept as its data.
			if (textOrId.equals(button.getText()) || textOrId.equals(button.getData())) {
				return button;
			}
		}
		throw new AssertionError("no button " + textOrId);
	}

	private static void press(Button button) {
		// Setting the selection fires no event, so a click on a check box or radio is done as
		// toggle then Selection event; a toggle never clears the other radios of the group, which
		// tests do by hand.
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Answers the modal dialog of a class that the next action opens: fills it, then OK. */
	private static void answer(Class<?> type, Consumer<Shell> fill) {
		// Queued, not run now: it runs once the button pressed next has opened the modal dialog
		// and its loop dispatches events; if no such shell is open it does nothing.
		UI.getDisplay().asyncExec(() -> {
			for (Shell shell : UI.getDisplay().getShells()) {
				if (type.isInstance(shell.getData())) {
					try {
						fill.accept(shell);
						press(button(shell, IDialogConstants.OK_ID));
					} finally {
						// If OK is refused, for example by validation, the shell is disposed
						// anyway so the blocked open returns and the test does not hang.
						if (!shell.isDisposed()) {
							shell.dispose();
						}
					}
				}
			}
		});
	}

	/**
	 * Matches the first column only; also used just to assert that a row is still there.
	 */
	private static TableItem row(Table table, String text) {
		for (TableItem item : table.getItems()) {
			if (text.equals(item.getText())) {
				return item;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static ITask task(BuildStepsGraph graph, String name) {
		for (ITask task : graph.getListTasks()) {
			if (name.equals(task.getName())) {
				return task;
			}
		}
		throw new AssertionError("no task " + name);
	}

	@Test
	public void generalPageSavesTheSourceAndNativeFlag() throws Exception {
		Composite page = open(GeneralPage.PAGE_ID);
		UI.run(() -> {
			List<String> labels = new ArrayList<>();
			for (TreeItem item : dialog.getTreeViewer().getTree().getItems()) {
				labels.add(item.getText());
			}
			// The tree lists the pages in this order; a change to the manager's nodes changes this
			// list.
			assertEquals(Arrays.asList("General", "Settings", "Dependencies", "Environment variables", "Build Steps",
					"Split", "Resources", "Patches"), labels);
			texts(page).get(0).setText("http://example.org/hello-1.0.tar.gz");
			// The second button of the page, by position; the test expects the package to read as
			// not native afterwards.
			press(PlatformFixture.all(page, Button.class).get(1));
		});
		pressOk();

		IPlatformPackage read = reload();
		assertEquals("http://example.org/hello-1.0.tar.gz", read.getSourceLocation());
		assertEquals(IPlatformPackage.LOCATION_REMOTE_ARCHIVE, read.getSourceLocationType());
		assertFalse(read.isNative());
	}

	@Test
	public void cancelSavesNothing() throws Exception {
		// Read before opening; after Cancel both the edited object and a fresh load must still
		// hold it, so pages may not write into the package before OK.
		String location = pkg.getSourceLocation();
		Composite page = open(GeneralPage.PAGE_ID);
		UI.run(() -> {
			texts(page).get(0).setText("/elsewhere");
			press(button(dialog.getShell(), IDialogConstants.CANCEL_ID));
		});
		assertEquals(location, pkg.getSourceLocation());
		assertEquals(location, reload().getSourceLocation());
	}

	@Test
	public void settingsPageSavesThePlatformSettingsChoice() throws Exception {
		Composite page = open(SettingsPage.PAGE_ID);
		// The constant serves as the button's label.
		UI.run(() -> press(button(page, SettingsPage.USE_PLATFORM_CONFIG)));
		pressOk();
		assertTrue(reload().usePlatformSetting());
	}

	@Test
	public void dependenciesPageSavesAnAddedThenEditedDependency() throws Exception {
		IPlatformPackage world = PlatformFixture.addPackage(platform, "world");
		Composite page = open(DependenciesPage.PAGE_ID);
		UI.run(() -> {
			// Row 0 of the new dependency dialog must be world, the package the test then expects.
			answer(NewDependencyDialog.class, shell -> PlatformFixture.all(shell, Table.class).get(0).setSelection(0));
			press(button(page, "Add"));
			Table table = PlatformFixture.all(page, Table.class).get(0);
			table.setSelection(0);
			// A type the edit dialog does not list is kept when none is chosen
			((IPackageDependency) table.getItem(0).getData()).setType("conflict");
			answer(EditDependencyDialog.class, shell -> { });
			press(button(page, "Edit"));
			assertEquals(DependenciesPage.CONFLICT_DEPENDENCY_LABEL, table.getItem(0).getText(2));
			// The combo shows Runtime while the saved type is runtime.
			answer(EditDependencyDialog.class, shell -> PlatformFixture.all(shell, Combo.class).get(0).setText("Runtime"));
			press(button(page, "Edit"));
		});
		pressOk();

		IPackageDependency dep = reload().getDependencies().iterator().next();
		assertEquals(world.getId(), dep.getPackageId());
		assertEquals("runtime", dep.getType());
	}

	@Test
	public void environmentPageSavesAnAddedVariable() throws Exception {
		Composite page = open(EnvironmentVarsPage.PAGE_ID);
		// Filled by the answer run from the double-click, and checked once UI.run has returned.
		List<String> shown = new ArrayList<>();
		UI.run(() -> {
			answer(NewVarDialog.class, shell -> {
				texts(shell).get(0).setText("FOO");
				texts(shell).get(1).setText("bar");
			});
			press(button(page, "Add"));
			// A system variable row is shown but can be neither deleted nor turned into a setting;
			// Edit leaves it alone and a double-click only shows it
			press(button(page, EnvironmentVarsPage.CHECK_DISPLAY_SYSTEM_VAR_NAME));
			Table table = PlatformFixture.all(page, Table.class).get(0);
			table.setSelection(table.indexOf(row(table, "PATH")));
			press(button(page, "Delete"));
			// No answer is queued for Edit, so Edit must open no dialog on a system variable or
			// the test would block here.
			press(button(page, "Edit"));
			answer(EditVarDialog.class, shell -> {
				shown.add(PlatformFixture.all(shell, Text.class).get(0).getText());
				shown.add("editable: " + texts(shell).size());
			});
			table.notifyListeners(SWT.MouseDoubleClick, new Event());
			// The row is still there after Delete.
			row(table, "PATH");
		});
		assertEquals(List.of("PATH", "editable: 0"), shown);
		pressOk();

		IPlatformPackage read = reload();
		assertEquals("bar", read.getSettingStore().getMapUserSettings().get("FOO").getValue());
		// Showing system variables must not save any of them as a setting.
		assertFalse(read.getSettingStore().getMapSettings().containsKey("PATH"));
	}

	@Test
	public void buildStepsPageSavesAnAddedThenEditedTask() throws Exception {
		IPlatformPackage world = PlatformFixture.addPackage(platform, "world");
		// Added before opening so the new task dialog lists world in its last table.
		pkg.getDependencies().add(new PackageDependency(IPackageDependency.BUILD_TIME_DEPENDENCY, world.getId()));
		Composite page = open(BuildStepsPage.PAGE_ID);
		NewTaskDialog[] added = new NewTaskDialog[1];
		List<String> required = new ArrayList<>();
		UI.run(() -> {
			answer(NewTaskDialog.class, shell -> {
				added[0] = (NewTaskDialog) shell.getData();
				// the world dependency is set to its Compile task, then back to the default
				List<Table> tables = PlatformFixture.all(shell, Table.class);
				// The dependency table is the last table of the dialog.
				Table dependencies = tables.get(tables.size() - 1);
				dependencies.setSelection(row(dependencies, "world"));
				// Queued from inside the new task dialog, for the select dialog that Edit opens
				// from it.
				answer(SelectTaskDialog.class, select -> {
					Table tasks = PlatformFixture.all(select, Table.class).get(0);
					tasks.setSelection(row(tasks, "Compile"));
				});
				press(button(shell, "Edit"));
				// Column 1 holds the required task: Compile after Edit, the default label after
				// Set default.
				required.add(dependencies.getItem(0).getText(1));
				press(button(shell, "Set default"));
				required.add(dependencies.getItem(0).getText(1));
				// Unselected by hand so that only the internal task radio ends up selected.
				button(shell, "Use user script:").setSelection(false);
				press(button(shell, "Use internal task:"));
				PlatformFixture.all(shell, Combo.class).get(0).setText("Echo");
				TaskListControl before = PlatformFixture.all(shell, TaskListControl.class).get(0);
				// Checking Compile in the list of steps before the new task becomes an edge from
				// the new task to Compile in the saved graph.
				row(PlatformFixture.all(before, Table.class).get(0), "Compile").setChecked(true);
			});
			press(button(page, "Add"));
			PlatformFixture.select(page, "Echo");
			answer(EditTaskDialog.class, shell -> texts(shell).get(0).setText("Say hello"));
			press(button(page, "Edit"));
			PlatformFixture.select(page, "Say hello");
		});
		// Execute Alone runs the new task only, on the page's graph
		Map<String, String> statuses = new TreeMap<>();
		Map.Entry<BuildStepsScheduler, Boolean> alone = PlatformFixture.build(() -> press(button(page, "Execute Alone")));
		for (ITask task : alone.getKey().getListTasks()) {
			statuses.put(task.getName(), task.getStatus());
		}
		// Only the new task was in the run, and it ended Done.
		assertEquals(Map.of("Say hello", "Done"), statuses);
		assertEquals(Boolean.TRUE, alone.getValue());
		// Execute runs it again, after the steps it follows in the page's graph
		for (ITask task : PlatformFixture.build(() -> press(button(page, "Execute"))).getKey().getListTasks()) {
			statuses.put(task.getName(), task.getStatus());
		}
		assertEquals("Done", statuses.get("Say hello"));
		assertEquals("Done", statuses.get("Compile"));
		pressOk();

		BuildStepsGraph graph = reload().getBuildStepsGraph();
		assertTrue(graph.getChildrenOf(task(graph, "Say hello")).contains(task(graph, "Compile")));
		assertEquals(List.of("Compile", ITaskDialog.TASKS_DEFAULT_DEPENDENCY_LABEL), required);
		// The world dependency set back to default is kept as one null entry, and gives no
		// dependency edge.
		assertEquals(Arrays.asList((ITask) null), added[0].getDependenciesTasks());
		assertTrue(graph.getDependencyEdgesFrom(task(graph, "Say hello")).isEmpty());
	}

	@Test
	public void aScriptTaskCanBeCopiedIntoANewTask() throws Exception {
		IShellTask script = TaskFactory.createNewShellTask("mine", pkg);
		script.setScriptName("mine.sh");
		// Added to the graph before opening so the task copy combo can offer it.
		pkg.getBuildStepsGraph().addTask(script);
		Composite page = open(BuildStepsPage.PAGE_ID);
		List<String> refused = new ArrayList<>();
		ITask copy = UI.call(() -> {
			NewTaskDialog[] opened = new NewTaskDialog[1];
			answer(NewTaskDialog.class, shell -> {
				opened[0] = (NewTaskDialog) shell.getData();
				texts(shell).get(0).setText("mine again");
				// OK keeps the dialog open while no script, internal task or task to copy is chosen
				texts(shell).get(2).setText("typed.sh");
				press(button(shell, IDialogConstants.OK_ID));
				// Each refused OK leaves the dialog open with an error message, recorded for the
				// assertion after the call.
				refused.add(opened[0].getErrorMessage());
				button(shell, "Use user script:").setSelection(false);
				press(button(shell, "Use internal task:"));
				press(button(shell, IDialogConstants.OK_ID));
				refused.add(opened[0].getErrorMessage());
				button(shell, "Use internal task:").setSelection(false);
				press(button(shell, "Copy existing task:"));
				press(button(shell, IDialogConstants.OK_ID));
				refused.add(opened[0].getErrorMessage());
				// Picks the first task to copy; the answer then presses OK, which is accepted.
				PlatformFixture.all(shell, Combo.class).get(1).select(0);
			});
			press(button(page, "Add"));
			// Read after the modal dialog closed, still on the UI thread.
			return opened[0].getNewTask();
		});
		assertEquals(List.of("Choose a script with Browse or New", "Choose an internal task", "Choose an existing task to copy"),
				refused);
		assertEquals("mine.sh", ((IShellTask) copy).getScriptName());
	}

	@Test
	public void splitPageSavesASubpackageAndShowsItsPatternAgain() throws Exception {
		Composite page = open(SplitPage.PAGE_ID);
		UI.run(() -> {
			answer(NewSubPackageDialog.class, shell -> {
				texts(shell).get(0).setText("hello-c++");
				texts(shell).get(1).setText("/usr/lib/c++");
			});
			press(button(page, "Add"));
		});
		pressOk();

		// The reloaded package replaces the field, so the dialog reopened below loads what was
		// saved.
		pkg = reload();
		// As the split step's script gets them
		AbstractTask split = (AbstractTask) pkg.getBuildStepsGraph().getTaskFromClass(SplitTask.class);
		// The task is given the platform before its environment is read, as the build does before
		// the script runs.
		split.setPlatform(PlatformManager.getDefault().getPlatform());
		assertEquals("hello-c++", split.getPackageEnvp().get("splitted_packages"));
		// The pattern key is derived from the subpackage name: hello-c++ gives hello_cPP, so the
		// key is pattern_hello_cPP.
		assertEquals("/usr/lib/c++", split.getPackageEnvp().get("pattern_hello_cPP"));
		// Both values are internal settings, and the list also asserts the map's key order.
		assertEquals(Arrays.asList("pattern_hello_cPP", "splitted_packages"),
				new ArrayList<>(pkg.getSettingStore().getMapInternalSettings().keySet()));
		assertTrue(pkg.getSettingStore().getMapUserSettings().isEmpty());
		// Forces open to build a new manager from the reloaded package, so the table shows the
		// loaded pattern.
		manager = null;
		Composite reopened = open(SplitPage.PAGE_ID);
		assertEquals("/usr/lib/c++", UI.call(() -> PlatformFixture.all(reopened, Table.class).get(0).getItem(0).getText(1)));
	}

	@Test
	public void resourcesAndPatchesPagesCopyAFileIntoThePlatform() throws Exception {
		File file = File.createTempFile("fix", ".patch");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "--- a\n+++ b\n");
		// The pages as the dialog shows them, with the native file selector answered
		PackagePropertyPage[] pages = { new ResourcesPage() {
			@Override
			public String openFileDialog(Shell shell, String name, String prevFilePath) {
				return file.getPath();
			}
		}, new PatchesPage() {
			@Override
			public String openFileDialog(Shell shell, String name, String prevFilePath) {
				return file.getPath();
			}
		} };
		for (PackagePropertyPage page : pages) {
			String pageId = page instanceof ResourcesPage ? ResourcesPage.PAGE_ID : PatchesPage.PAGE_ID;
			UI.run(() -> {
				// A new manager per page; open then reuses it rather than making its own.
				manager = new PackagePropertyManager(platform, pkg);
				manager.initializePropertiesNodes();
				page.setPackage(pkg);
				page.setPlatform(platform);
				((PreferenceNode) node(pageId)).setPage(page);
			});
			Composite control = open(pageId);
			UI.run(() -> {
				press(button(control, "Add File"));
				row(PlatformFixture.all(control, Table.class).get(0), file.getName());
			});
			// Each page is saved by its own OK; the second save must keep the file the first one
			// added.
			pressOk();
		}

		IPlatformPackage read = reload();
		assertEquals(file.getName(), read.getResources(platform)[0].getName());
		assertEquals(file.getName(), read.getPatches(platform)[0].getName());
	}

	@Test
	public void anEmptyLocationOrAClashingVariableNameIsRefused() throws Exception {
		// Added directly to the package, so the new variable dialog must find FOO already taken.
		pkg.getSettingStore().addNewSetting("FOO", "FOO", "bar");
		Composite general = open(GeneralPage.PAGE_ID);
		UI.run(() -> {
			texts(general).get(0).setText("");
			// An empty source location disables OK at once.
			assertFalse(button(dialog.getShell(), IDialogConstants.OK_ID).isEnabled());
			// Closed here because open replaces the dialog field and tearDown closes only the last
			// one.
			dialog.close();
		});
		Composite env = open(EnvironmentVarsPage.PAGE_ID);
		String message = UI.call(() -> {
			String[] shown = new String[1];
			answer(NewVarDialog.class, shell -> {
				texts(shell).get(0).setText("FOO");
				// Read in the answer before its OK, while the dialog still shows the clash
				// message.
				shown[0] = ((NewVarDialog) shell.getData()).getMessage();
			});
			press(button(env, "Add"));
			return shown[0];
		});
		assertEquals("This variable already exists", message);
	}
}
