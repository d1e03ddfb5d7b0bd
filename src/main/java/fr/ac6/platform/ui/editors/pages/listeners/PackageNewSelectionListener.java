package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.NewPackageDialog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Creates a package from the new-package dialog; unlike the copy listener, it needs no current
 * selection.
 */
public class PackageNewSelectionListener extends AbstractTreeEditorSelectionListener {

    /**
     * Create the listener which is linked to a tree and a platform to add a treeitem child
     * @param parentPlatform the parent platform
     * @param tree the tree where to refresh data
     */
    public PackageNewSelectionListener(PlatformProject parentPlatform, Tree tree) {
        super(parentPlatform, tree);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        NewPackageDialog dialog = new NewPackageDialog(getShell());
        dialog.open();

        IPlatformPackage pkg = dialog.getNewPackage();
        // With no package from the dialog, only the refresh below runs.
        if (pkg != null) {
            PlatformManager.getDefault().addPackage(getPlatform(), pkg);

            TreeItem treeItem = addTreeItem(pkg);
            // A null tree item skips selecting and revealing it; saving still follows.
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
