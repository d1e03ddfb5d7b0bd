package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformProject;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

/**
 * Removes the selected tree entries through removeSelection, with no confirmation dialog in this
 * listener.
 */
public class KernelRemoveSelectionListener extends AbstractTreeEditorSelectionListener2 {

    public KernelRemoveSelectionListener(PlatformProject parentPlatform, Tree tree) {
        super(parentPlatform, tree);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        //TODO What is about dependencies and projects in the workspace? Do we check them before removing?
        removeSelection();
    }
}
