package fr.ac6.platform.ui.views;

import fr.ac6.platform.PlatformFixture;
import fr.ac6.platform.harness.UI;

import java.lang.reflect.Field;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * What the tracker view tests share: running a build to its end as the user sees it (closing its
 * message dialogs), and reading and driving a view's tree.
 */
final class TrackerViews {

	private TrackerViews() {
	}

	/**
	 * Runs the start of a build on the UI thread and returns once it finished or failed.
	 */
	static void build(UI.Task start) throws Exception {
		if (PlatformFixture.build(start).getValue() == null) {
			throw new AssertionError("The build did not end"); //$NON-NLS-1$
		}
	}

	/**
	 * Closes the editors and the tracker views of the page, so that no view stays listening to the
	 * builds of the next tests.
	 */
	static void close() throws Exception {
		UI.run(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			page.closeAllEditors(false);
			for (String id : new String[] { TaskTracker.VIEW_ID, PackagesStatusTracker.VIEW_ID }) {
				IViewPart view = page.findView(id);
				if (view != null) {
					page.hideView(view);
				}
			}
		});
	}

	/**
	 * The tree of the view (its tree viewer is private).
	 */
	static Tree tree(IViewPart view) throws ReflectiveOperationException {
		Field field = view.getClass().getDeclaredField("treeViewer"); //$NON-NLS-1$
		field.setAccessible(true);
		return ((TreeViewer) field.get(view)).getTree();
	}

	/**
	 * Expands the item as a click on its arrow does, and returns its children.
	 */
	static TreeItem[] expand(TreeItem item) {
		Event event = new Event();
		event.item = item;
		item.getParent().notifyListeners(SWT.Expand, event);
		item.setExpanded(true);
		return item.getItems();
	}

	/**
	 * The name and status columns of the item.
	 */
	static String row(TreeItem item) {
		return item.getText(0) + " " + item.getText(1); //$NON-NLS-1$
	}

	/**
	 * Selects the item of the tree's context menu with that text.
	 */
	static void menu(Tree tree, String text) {
		for (MenuItem item : tree.getMenu().getItems()) {
			if (item.getText().equals(text)) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
	}
}
