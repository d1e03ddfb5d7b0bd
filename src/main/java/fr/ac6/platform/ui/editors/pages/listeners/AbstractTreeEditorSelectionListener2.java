/*
 * Selection-listener base over the three-column tree variant. Default selection events, such as
 * double-click or Enter, are ignored, so subclasses act only in widgetSelected.
 */
package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformProject;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Tree;

public abstract class AbstractTreeEditorSelectionListener2 extends AbstractTreeEditorListener2 implements SelectionListener {

	public AbstractTreeEditorSelectionListener2(PlatformProject p, Tree t) {
		super(p, t);
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		return;
	}
	
	@Override
	public abstract void widgetSelected(SelectionEvent e);

}
