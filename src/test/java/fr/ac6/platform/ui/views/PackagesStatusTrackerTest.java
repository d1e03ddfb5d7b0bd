package fr.ac6.platform.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.ac6.platform.PlatformFixture;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.harness.UI;
import fr.ac6.platform.parsers.PlatformDefinitionParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.progress.ProgressManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(fr.ac6.platform.harness.OsgiRunner.class)
public class PackagesStatusTrackerTest {

	@After
	public void close() throws Exception {
		TrackerViews.close();
	}

	/**
	 * Linked to the manifest editor that gets active, the view lists the platform's
	 * packages and their tasks, and Execute on a task runs it, which then shows as done with its
	 * date; it shows them again when the editor gets active after another platform's.
	 */
	@Test
	public void linkedToEditorExecutesTask() throws Exception {
		UI.startWorkbench();
		UI.call(ProgressManager::getInstance);
		PlatformProject platform = PlatformFixture.createPlatform("linked"); //$NON-NLS-1$
		PlatformFixture.addPackage(platform, "status"); //$NON-NLS-1$
		Tree tree = UI.call(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			PackagesStatusTracker view = (PackagesStatusTracker) page.showView(PackagesStatusTracker.VIEW_ID);
			IDE.openEditor(page, platform.getIProject().getFile(PlatformDefinitionParser.PLATFORM_MANIFEST_FILE));
			return TrackerViews.tree(view);
		});
		// Back from the editor of another platform, the view lists this platform's packages again
		PlatformProject other = PlatformFixture.createPlatform("other"); //$NON-NLS-1$
		PlatformFixture.addPackage(other, "elsewhere"); //$NON-NLS-1$
		UI.run(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IEditorPart first = page.getActiveEditor();
			IDE.openEditor(page, other.getIProject().getFile(PlatformDefinitionParser.PLATFORM_MANIFEST_FILE));
			assertEquals("elsewhere", tree.getItem(0).getText(0)); //$NON-NLS-1$
			page.activate(first);
		});
		TreeItem fetch = UI.call(() -> {
			assertEquals(1, tree.getItemCount());
			assertEquals("status", tree.getItem(0).getText(0)); //$NON-NLS-1$
			TreeItem[] tasks = TrackerViews.expand(tree.getItem(0));
			assertEquals("Fetch ", TrackerViews.row(tasks[0])); //$NON-NLS-1$
			return tasks[0];
		});

		TrackerViews.build(() -> {
			tree.setSelection(fetch);
			TrackerViews.menu(tree, "Execute"); //$NON-NLS-1$
		});
		String row = UI.call(() -> TrackerViews.row(fetch));
		assertTrue(row, row.startsWith("Fetch DONE [")); //$NON-NLS-1$
	}

	/**
	 * A view shown after the editor got active catches up with it.
	 */
	@Test
	public void shownAfterEditorFollowsIt() throws Exception {
		UI.startWorkbench();
		PlatformProject platform = PlatformFixture.createPlatform("late"); //$NON-NLS-1$
		PlatformFixture.addPackage(platform, "late"); //$NON-NLS-1$
		assertEquals("late", UI.call(() -> { //$NON-NLS-1$
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IDE.openEditor(page, platform.getIProject().getFile(PlatformDefinitionParser.PLATFORM_MANIFEST_FILE));
			return TrackerViews.tree(page.showView(PackagesStatusTracker.VIEW_ID)).getItem(0).getText(0);
		}));
	}

	/**
	 * A closed view no longer hears of the editors that get active.
	 */
	@Test
	public void closedViewLeavesEditorsAlone() throws Exception {
		UI.startWorkbench();
		PlatformProject platform = PlatformFixture.createPlatform("closed"); //$NON-NLS-1$
		List<IStatus> errors = new ArrayList<>();
		ILogListener listener = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR) {
				errors.add(status);
			}
		};
		Platform.addLogListener(listener);
		try {
			UI.run(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				page.hideView(page.showView(PackagesStatusTracker.VIEW_ID));
				IDE.openEditor(page, platform.getIProject().getFile(PlatformDefinitionParser.PLATFORM_MANIFEST_FILE));
			});
		} finally {
			Platform.removeLogListener(listener);
		}
		assertEquals(Collections.emptyList(), errors);
	}
}
