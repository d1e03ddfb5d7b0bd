/*
 * Drives the task tracker view through two builds of one package. The first is a fetch run through
 * the build steps manager. The second is a forced rerun from the view's context menu, after the
 * package's source is pointed at a missing folder. Rows are read as name and status text from the
 * view's tree. The After method closes the views and editors so that no view keeps following later
 * builds.
 */
package fr.ac6.platform.ui.views;

import static org.junit.Assert.assertEquals;

import fr.ac6.platform.PlatformFixture;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.tasks.IFetchTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.harness.UI;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.progress.ProgressManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(fr.ac6.platform.harness.OsgiRunner.class)
public class TaskTrackerTest {

	@After
	public void close() throws Exception {
		TrackerViews.close();
	}

	/**
	 * The view follows a build of a package with its statuses, and its Force Execute runs
	 * a task again (here failing, as its source is gone).
	 */
	@Test
	public void followsBuildAndForcesTask() throws Exception {
		UI.startWorkbench();
		UI.call(ProgressManager::getInstance);
		PlatformProject platform = PlatformFixture.createPlatform("tracked"); //$NON-NLS-1$
		IPlatformPackage pkg = PlatformFixture.addPackage(platform, "follow"); //$NON-NLS-1$
		ITask fetch = pkg.getBuildStepsGraph().getTaskFromClass(IFetchTask.class);
		TaskTracker view = UI.call(() -> (TaskTracker) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(TaskTracker.VIEW_ID));

		TrackerViews.build(() -> BuildStepsManager.getDefault().executeTask(fetch, pkg, platform, null, false));
		Tree tree = UI.call(() -> TrackerViews.tree(view));
		assertEquals("follow Done", UI.call(() -> TrackerViews.row(tree.getItem(0)))); //$NON-NLS-1$
		assertEquals("Fetch Done", UI.call(() -> TrackerViews.row(TrackerViews.expand(tree.getItem(0))[0]))); //$NON-NLS-1$

		// With the source now a local folder that does not exist, the forced fetch fails, and the
		// package row shows that failure too.
		pkg.setSourceLocationType("local_folder"); //$NON-NLS-1$
		pkg.setSourceLocation("/nonexistent"); //$NON-NLS-1$
		TrackerViews.build(() -> {
			// The fetch task is the first child of the package row, and expanding the row is what
			// creates its child items.
			tree.setSelection(TrackerViews.expand(tree.getItem(0))[0]);
			TrackerViews.menu(tree, "Force Execute"); //$NON-NLS-1$
		});
		assertEquals("follow Failed", UI.call(() -> TrackerViews.row(tree.getItem(0)))); //$NON-NLS-1$
		assertEquals("Fetch Failed", UI.call(() -> TrackerViews.row(tree.getItem(0).getItem(0)))); //$NON-NLS-1$
	}
}
