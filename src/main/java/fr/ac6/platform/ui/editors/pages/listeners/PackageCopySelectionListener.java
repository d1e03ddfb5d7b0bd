package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.NewPackageDialog;

import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Requires a selection, then opens a new-package dialog; the resulting package is added to the
 * platform and the tree, then saved.
 */
public class PackageCopySelectionListener extends AbstractTreeEditorSelectionListener {

	/**
	 * Create the listener which is linked to a tree and a platform to add a treeitem child
	 * @param parentPlatform the parent platform
	 * @param tree the tree where to refresh data
	 */
	public PackageCopySelectionListener(PlatformProject parentPlatform, Tree tree) {
		super(parentPlatform, tree);
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (getSelection() != null) {
			IPlatformPackage srcPkg = getSelection();
			NewPackageDialog dialog = new NewPackageDialog(getShell());
			dialog.open();
			
			IPlatformPackage pkg = dialog.getNewPackage();
			if (pkg != null) {
				// The copy takes the dependencies and the settings of the selected package.
				pkg.setDependencies(new TreeSet<IPackageDependency>(srcPkg.getDependencies()));
				for (ISetting setting : srcPkg.getSettingStore().getMapSettings().values()) {
					pkg.getSettingStore().addNewSetting(setting.getName(), setting.getName(), setting.getValue(), setting.getType());
				}
				// The package joins the platform before its tree item is created and before it is
				// saved.
				PlatformManager.getDefault().addPackage(getPlatform(), pkg);
				
				TreeItem treeItem = addTreeItem(pkg);
				// addTreeItem may return null; the package is then still saved, only not selected
				// or scrolled to.
				if (treeItem != null) {
					treeItem.getParent().select(treeItem);
					treeItem.getParent().showItem(treeItem);
				}
				
				saveNewPackage(getPlatform(), pkg);
			}
			
			try {
				refresh(new NullProgressMonitor());
			} catch (CoreException e1) {
				e1.printStackTrace();
			}
		}
	}
	

}
