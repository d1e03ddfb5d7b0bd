package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

/**
 * Menu twin of the F5 key on the three-column trees: relabels the tree, then refreshes the
 * platform project and the selected packages' projects.
 */
public class RefreshSelectionListener2 extends AbstractTreeEditorSelectionListener2 {

	public RefreshSelectionListener2(PlatformProject parentPlatform, Tree tree) {
		super(parentPlatform, tree);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		updateTree();

		try {
			refresh(new NullProgressMonitor());
		} catch (CoreException e1) {
			e1.printStackTrace();
		}
	}
}
