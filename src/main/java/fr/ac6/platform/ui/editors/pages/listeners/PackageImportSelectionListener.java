/*
 * Imports a package from an Eclipse project in two dialog steps. The user first picks a project;
 * if one is chosen, a second dialog builds a package from it. A resulting package is added to the
 * platform via PlatformManager, inserted and revealed in the tree, and saved with saveNewPackage.
 * Cancelling the project choice ends the handler with no refresh.
 */
package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.ImportEclipsePackageDialog;
import fr.ac6.platform.ui.dialogs.SelectProjectDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class PackageImportSelectionListener extends AbstractTreeEditorSelectionListener {

	/**
	 * Create the listener which is linked to a tree and a platform to add a treeitem child
	 * @param parentPlatform the parent platform
	 * @param tree the tree where to refresh data
	 */
	public PackageImportSelectionListener(PlatformProject parentPlatform, Tree tree) {
		super(parentPlatform, tree);
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		SelectProjectDialog dialogSelectProject = new SelectProjectDialog (getShell());
		IProject project = dialogSelectProject.openDialog();
		// A null project means no choice was made, and nothing else happens.
		if (project != null) {
			ImportEclipsePackageDialog dialog = new ImportEclipsePackageDialog(getShell(), project);
			dialog.open();
	
			IPlatformPackage pkg = dialog.getNewPackage();
			
			if (pkg != null) {
				PlatformManager.getDefault().addPackage(getPlatform(), pkg);
				
				// addTreeItem may return null; then the item is neither selected nor scrolled into
				// view, but the package is still saved.
				TreeItem treeItem = addTreeItem(pkg);
				if (treeItem != null) {
					treeItem.getParent().select(treeItem);
					treeItem.getParent().showItem(treeItem);
				}
				
				saveNewPackage(getPlatform(), pkg);
			}
			
			try {
				// The refresh runs once a project was chosen, even if the second dialog produced
				// no package.
				refresh(new NullProgressMonitor());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
	

}
