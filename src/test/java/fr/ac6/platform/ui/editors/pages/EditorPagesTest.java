/*
 * Tests Apply, Restore Defaults and Execute on tabs of the manifest editor. The apply helper
 * drives the first kind: it creates a platform, opens its manifest, enables the editor, runs a
 * PageAction on the page content on the UI thread, presses Apply, closes without saving, and then
 * fetches the platform again from the manager for the assertions. Controls are found by tooltip,
 * by the label placed before them, or by button text. The Execute test instead wraps the editor
 * actions in PlatformFixture.build, which waits for the build listener to hear the end, then
 * checks the scheduler's task list and the dependency saved on disk.
 */
package fr.ac6.platform.ui.editors.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.ac6.platform.PlatformFixture;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsScheduler;
import fr.ac6.platform.core.buildsteps.tasks.BuildLabelTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.buildsteps.tasks.TaskFactory;
import fr.ac6.platform.core.settings.arch.IArchSetting;
import fr.ac6.platform.harness.UI;
import fr.ac6.platform.parsers.PlatformDefinitionParser;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.envvars.NewVarDialog;
import fr.ac6.platform.ui.editors.PlatformManifestEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Apply on the Configurations, Properties and Variables tabs, behind the licence check (the
 * editor is enabled as a valid licence event would): the manifest is written and a fresh load
 * reads the values back.
 */
@RunWith(fr.ac6.platform.harness.OsgiRunner.class)
public class EditorPagesTest {

	/**
	 * Like UI.Task, but given the page content; it may throw, so a failed assertion or lookup
	 * inside it comes back out of UI.run and fails the test.
	 */
	private interface PageAction {
		void run(Composite content) throws Exception;
	}

	/** Opens the platform's manifest, fills the page of the given id, presses Apply and closes. */
	private static PlatformProject apply(String name, String pageId, PageAction fill) throws Exception {
		PlatformProject platform = PlatformFixture.createPlatform(name);
		UI.startWorkbench();
		UI.run(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			PlatformManifestEditor editor = (PlatformManifestEditor) IDE.openEditor(page,
					platform.getIProject().getFile(PlatformDefinitionParser.PLATFORM_MANIFEST_FILE));
			// Without this the page's fields stay disabled, as the licence test shows, and setText
			// would edit nothing that Apply reads.
			editor.setEnabled(true);
			editor.setActivePage(pageId);
			// The part control is cast to Composite so the fixture's recursive searches can walk
			// it.
			Composite content = (Composite) editor.findPage(pageId).getPartControl();
			fill.run(content);
			// The JFace "apply" key gives the localised Apply label the page's button shows; press
			// fires a Selection event directly, so the button needs no focus.
			PlatformFixture.press(content, JFaceResources.getString("apply")); //$NON-NLS-1$
			// Closing without saving leaves on disk only what Apply wrote.
			page.closeEditor(editor, false);
		});
		// The platform is fetched again from the manager by its project, and the callers'
		// assertions read their values from the object returned here.
		return PlatformManager.getDefault().getPlatform(platform.getIProject());
	}

	/** The shown text whose tooltip is the given setting name, at any depth under root. */
	private static Text settingText(Composite root, String setting) {
		// Depth-first in child order, returning the first match; hidden texts carrying the same
		// tooltip are skipped, and null is returned when none is found, so a missing setting fails
		// at its setText call.
		for (Control child : root.getChildren()) {
			if (child instanceof Text && setting.equals(child.getToolTipText()) && child.isVisible()) {
				return (Text) child;
			}
			if (child instanceof Composite) {
				Text found = settingText((Composite) child, setting);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void configurationsApplyIsReadBack() throws Exception {
		PlatformProject platform = apply("configpf", ConfigurationsEditorPage.PAGE_ID, content -> {
			settingText(content, IArchSetting.PACKAGE_COMPILER).setText("gcc_1.0-r0"); //$NON-NLS-1$
			settingText(content, IArchSetting.ARCH_OPTIONS).setText("-march=armv7-a"); //$NON-NLS-1$
			// Apply is pressed inside the action as well, so the Restore Defaults below has an
			// applied value to go back to; the helper presses Apply once more after the action.
			PlatformFixture.press(content, JFaceResources.getString("apply")); //$NON-NLS-1$
			// Restore Defaults drops an edit that was not applied
			settingText(content, IArchSetting.PACKAGE_COMPILER).setText("oops"); //$NON-NLS-1$
			// Restore Defaults goes back to the last applied state: "oops" is dropped and the
			// field shows the compiler value applied above.
			PlatformFixture.press(content, JFaceResources.getString("defaults")); //$NON-NLS-1$
			assertEquals("gcc_1.0-r0", settingText(content, IArchSetting.PACKAGE_COMPILER).getText()); //$NON-NLS-1$
		});
		// Both values are read from the ARCH_TARGET_SETTINGS configuration of the platform
		// returned by apply.
		assertEquals("gcc_1.0-r0", platform.getConfiguration(IArchSetting.ARCH_TARGET_SETTINGS).getSettingStore() //$NON-NLS-1$
				.getValue(IArchSetting.PACKAGE_COMPILER));
		assertEquals("-march=armv7-a", platform.getConfiguration(IArchSetting.ARCH_TARGET_SETTINGS).getSettingStore() //$NON-NLS-1$
				.getValue(IArchSetting.ARCH_OPTIONS));
	}

	@Test
	public void propertiesApplyIsReadBack() throws Exception {
		PlatformProject platform = apply("propertiespf", PlatformPropertiesEditorPage.PAGE_ID, content -> {
			((Text) PlatformFixture.field(content, "Name:")).setText("board"); //$NON-NLS-1$ //$NON-NLS-2$
			((Text) PlatformFixture.field(content, "Version:")).setText("2.0"); //$NON-NLS-1$ //$NON-NLS-2$
			((Text) PlatformFixture.field(content, "Download directory:")).setText("/tmp/dl"); //$NON-NLS-1$ //$NON-NLS-2$
			// As on the configurations page, this Apply gives Restore Defaults below an applied
			// name to go back to.
			PlatformFixture.press(content, JFaceResources.getString("apply")); //$NON-NLS-1$
			// Restore Defaults drops an edit that was not applied and shows each task once
			((Text) PlatformFixture.field(content, "Name:")).setText("zzz"); //$NON-NLS-1$ //$NON-NLS-2$
			PlatformFixture.press(content, JFaceResources.getString("defaults")); //$NON-NLS-1$
			assertEquals("board", ((Text) PlatformFixture.field(content, "Name:")).getText()); //$NON-NLS-1$ //$NON-NLS-2$
			// Four is the row count expected in the page's first tree for this platform without
			// packages; rows added again by Restore Defaults would raise it.
			assertEquals(4, PlatformFixture.all(content, Tree.class).get(0).getItemCount());
		});
		assertEquals("board", platform.getName()); //$NON-NLS-1$
		assertEquals("2.0", platform.getVersion()); //$NON-NLS-1$
		assertEquals("/tmp/dl", platform.getDownloadLocation()); //$NON-NLS-1$
	}

	@Test
	public void variablesApplyIsReadBack() throws Exception {
		PlatformProject platform = apply("variablespf", PlatformVariablesEditorPage.PAGE_ID, content -> {
			// The answer is queued before Add is pressed because Add opens the modal dialog and
			// press returns only once it closes; the answer then runs from the dialog's event
			// loop, retrying every 50 ms for up to 20 seconds.
			PlatformFixture.answer(NewVarDialog.class, shell -> {
				((Text) PlatformFixture.field(shell, "Name:")).setText("VENDOR"); //$NON-NLS-1$ //$NON-NLS-2$
				((Text) PlatformFixture.field(shell, "Value:")).setText("acme"); //$NON-NLS-1$ //$NON-NLS-2$
				// OK ends the dialog; the fixture closes the shell itself only if the answer left
				// it open.
				PlatformFixture.press(shell, IDialogConstants.OK_LABEL);
			});
			PlatformFixture.press(content, "Add"); //$NON-NLS-1$
		});
		// The variable added through the dialog is looked up by name in the reloaded platform's
		// variables.
		assertEquals("acme", platform.getEnvVars().get("VENDOR").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void variablesSystemRowsAreNotEdited() throws Exception {
		// Only ERROR statuses are kept, so warnings logged while the page is driven do not fail
		// the test.
		List<IStatus> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR) {
				logged.add(status);
			}
		};
		Platform.addLogListener(listener);
		PlatformProject platform = apply("systempf", PlatformVariablesEditorPage.PAGE_ID, content -> { //$NON-NLS-1$
			Button system = PlatformFixture.button(content, PlatformVariablesEditorPage.CHECK_DISPLAY_SYSTEM_VAR_NAME);
			system.setSelection(true);
			// setSelection sends no event, so Selection is fired by hand for the page to react and
			// list the system variables.
			system.notifyListeners(SWT.Selection, new Event());
			Table table = PlatformFixture.all(content, Table.class).get(0);
			for (TableItem item : table.getItems()) {
				// The row whose first column is PATH is selected; with several such rows the last
				// one stays selected.
				if (item.getText(0).equals("PATH")) { //$NON-NLS-1$
					table.setSelection(item);
				}
			}
			// Edit and Delete on a system row must change nothing in the platform and log no
			// error.
			PlatformFixture.press(content, "Edit"); //$NON-NLS-1$
			PlatformFixture.press(content, "Delete"); //$NON-NLS-1$
		});
		Platform.removeLogListener(listener);
		// No variable is saved, so editing the system row did not copy it into the platform.
		assertTrue(platform.getEnvVars().isEmpty());
		// Comparing the printed list with "[]" shows the logged statuses in the failure message.
		assertEquals("[]", logged.toString()); //$NON-NLS-1$
	}

	@Test
	public void propertiesExecuteBuildsAllThePackages() throws Exception {
		PlatformProject platform = PlatformFixture.createPlatform("executepf"); //$NON-NLS-1$
		// The package's build task, of class BuildLabelTask, taken from the package's own
		// build-steps graph.
		ITask build = PlatformFixture.addPackage(platform, "tool").getBuildStepsGraph().getTaskFromClass(BuildLabelTask.class); //$NON-NLS-1$
		// A task of the platform's own, which depends on the package's build
		ITask own = TaskFactory.createNewInternalTask("Build tool", platform, BuildLabelTask.SUPER_ID); //$NON-NLS-1$
		// The own task is added to the platform's graph with an edge to the package's build, then
		// the platform is saved so the editor loads both.
		platform.getBuildStepsGraph().addTask(own);
		platform.getBuildStepsGraph().addDependencyEdge(own, build);
		PlatformManager.getDefault().saveOnlyPlatform(platform);
		// A second platform with its own package; the set of built packages checked later must
		// still be only [tool], so Execute builds the platform of the active editor.
		PlatformProject other = PlatformFixture.createPlatform("otherexecutepf"); //$NON-NLS-1$
		PlatformFixture.addPackage(other, "othertool"); //$NON-NLS-1$
		UI.startWorkbench();
		// The page is fetched once on the UI thread and reused inside the build runnables.
		IWorkbenchPage page = UI.call(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		Map.Entry<BuildStepsScheduler, Boolean> run = PlatformFixture.build(() -> {
			PlatformManifestEditor editor = (PlatformManifestEditor) IDE.openEditor(page,
					platform.getIProject().getFile(PlatformDefinitionParser.PLATFORM_MANIFEST_FILE));
			// the other platform's editor opened afterwards loads it last
			IDE.openEditor(page, other.getIProject().getFile(PlatformDefinitionParser.PLATFORM_MANIFEST_FILE));
			// Opening the other editor made it active, so the first one is brought back before its
			// page is driven.
			page.activate(editor);
			editor.setEnabled(true);
			editor.setActivePage(PlatformPropertiesEditorPage.PAGE_ID);
			Composite content = (Composite) editor.findPage(PlatformPropertiesEditorPage.PAGE_ID).getPartControl();
			// Selecting this item in the properties tree and pressing Execute starts the build;
			// build returns once a listener hears it finished or failed.
			PlatformFixture.select(content, "Build all packages"); //$NON-NLS-1$
			PlatformFixture.press(content, "Execute"); //$NON-NLS-1$
		});

		// TRUE means the listeners were told the build finished, not that it failed or timed out.
		assertEquals(Boolean.TRUE, run.getValue());
		String status = null;
		Set<String> packages = new TreeSet<>();
		// Each scheduled task is checked: the status of the package's build task is kept, and the
		// name of any package a task belongs to is collected.
		for (ITask task : run.getKey().getListTasks()) {
			if (task.getId().equals(build.getId())) {
				status = task.getStatus();
			}
			if (task.getPackage() != null) {
				packages.add(task.getPackage().getName());
			}
		}
		assertEquals("Done", status); //$NON-NLS-1$
		assertEquals("[tool]", packages.toString()); //$NON-NLS-1$

		// Executing the platform's own task, then Apply, keeps its dependency
		PlatformFixture.build(() -> {
			// The first platform's editor is still active, since nothing activated another after
			// the first build.
			Composite content = (Composite) ((PlatformManifestEditor) page.getActiveEditor())
					.findPage(PlatformPropertiesEditorPage.PAGE_ID).getPartControl();
			PlatformFixture.select(content, "Build tool"); //$NON-NLS-1$
			PlatformFixture.press(content, "Execute"); //$NON-NLS-1$
			// Apply is pressed in the same UI runnable as Execute, so the manifest is written
			// after the build of the own task has been started.
			PlatformFixture.press(content, JFaceResources.getString("apply")); //$NON-NLS-1$
		});
		// All editors are closed without saving, so only what Apply wrote remains.
		UI.run(() -> page.closeAllEditors(false));
		// The reloaded graph must list exactly the package's build as the dependency of the own
		// task, so executing it and applying kept the edge.
		assertEquals("[" + build.getId() + "]", PlatformManager.getDefault().getPlatform(platform.getIProject()) //$NON-NLS-1$ //$NON-NLS-2$
				.getBuildStepsGraph().getDependencyTaskIdFrom(own).toString());
	}
}
