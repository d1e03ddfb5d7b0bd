/*
 * Key-listener base for package trees that is built on the three-column listener variant. It
 * leaves both key callbacks to subclasses.
 */
package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformProject;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Tree;

public abstract class AbstractTreeEditorKeyListener2 extends AbstractTreeEditorListener2 implements KeyListener {

	public AbstractTreeEditorKeyListener2(PlatformProject p, Tree t) {
		super(p, t);
	}
	
	@Override
	public abstract void keyPressed(KeyEvent e);

	@Override
	public abstract void keyReleased(KeyEvent e);

}
