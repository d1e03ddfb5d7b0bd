/*
 * Handles F5 and Delete in the package tree. F5 updates the tree. Delete, when at least one
 * package is selected, asks for confirmation, then removes every selected package from the
 * platform, saves only the platform and removes the selected tree items. A refresh follows any
 * Delete with a selection, whether confirmed or not. Other keys and key releases do nothing.
 */
package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Tree;

public class KeyListener2 extends AbstractTreeEditorKeyListener2 {
	private static final String CONFIRM_DIALOG_TITLE = "Delete package definition";
	private static final String CONFIRM_DIALOG_MESSAGE = "Confirm you want to delete the packages";
	
	public KeyListener2(PlatformProject parentPlatform, Tree tree) {
		super(parentPlatform, tree);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.F5) {
			super.updateTree();
		} else if (e.keyCode == SWT.DEL && getListSelection().length > 0) {
			boolean confirm = MessageDialog.openConfirm(getShell(), CONFIRM_DIALOG_TITLE, CONFIRM_DIALOG_MESSAGE);
			if (confirm) {
				// getListSelection is read again after the dialog, so removal uses the selection
				// at that moment.
				for (IPlatformPackage pkg : getListSelection()) {
					PlatformManager.getDefault().removePackage(platform, pkg);
				}
				// Saved once after all removals, and before the tree items are removed.
				saveOnlyPlatform(platform);
				removeSelectedTreeItem();
			}
			try {
				refresh(new NullProgressMonitor());
			} catch (CoreException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
	}

}
