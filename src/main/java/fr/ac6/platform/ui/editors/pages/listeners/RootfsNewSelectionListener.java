package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.NewRootfsDialog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

/**
 * Opens the new-rootfs dialog and, when it yields a package, adds it to the tree and saves it;
 * saveKernel stores it under the rootfs metadata, by its type.
 */
public class RootfsNewSelectionListener extends AbstractTreeEditorSelectionListener2 {

    public RootfsNewSelectionListener(PlatformProject parentPlatform, Tree tree) {
        super(parentPlatform, tree);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        NewRootfsDialog dialog = new NewRootfsDialog(getShell());
        dialog.open();

        IPlatformPackage pkg = dialog.getNewPackage();
        if (pkg != null) {
            addTreeItem(pkg);
            PlatformManager.saveKernel(platform, pkg);
        }

        try {
            refresh(new NullProgressMonitor());
        } catch (CoreException e1) {
            e1.printStackTrace();
        }
    }
}
