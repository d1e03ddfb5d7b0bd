package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformProject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Tree;

/**
 * F5 updates the tree and DEL removes the selection; other keys and key release are ignored.
 */
public class KeyListener extends AbstractTreeEditorKeyListener {

	/**
	 * Create the key listener which refresh the editor and can be used to delete a package reference selected
	 * @param parentPlatform the parent platform
	 * @param tree the tree where to refresh data
	 */
	public KeyListener(PlatformProject parentPlatform, Tree tree) {
		super(parentPlatform, tree);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.F5) {
			super.updateTree();
		} else if (e.keyCode == SWT.DEL) {
			removeSelection();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
	}

}
