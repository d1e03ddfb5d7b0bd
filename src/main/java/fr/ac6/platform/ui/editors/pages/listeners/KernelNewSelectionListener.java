/*
 * Adds a new kernel package to the platform from a dialog. widgetSelected opens the dialog built
 * by createDialog, which a subclass may override. If the dialog yields a package, it is added to
 * the tree and saved through PlatformManager.saveKernel. The editor is refreshed afterwards,
 * whether or not a package was created.
 */
package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.NewKernelDialog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

public class KernelNewSelectionListener extends AbstractTreeEditorSelectionListener2 {

    public KernelNewSelectionListener(PlatformProject parentPlatform, Tree tree) {
        super(parentPlatform, tree);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        NewKernelDialog dialog = createDialog();
        dialog.open();

        // The result is read only after open returns; null means nothing is added or saved.
        IPlatformPackage pkg = dialog.getNewPackage();
        if (pkg != null) {
            addTreeItem(pkg);
            PlatformManager.saveKernel(platform, pkg);
        }

        try {
            refresh(new NullProgressMonitor());
        } catch (CoreException e1) {
            // A failed refresh is only printed; the package added above stays in the tree and
            // stays saved.
            e1.printStackTrace();
        }
    }

    /**
     * The dialog that builds the new package.
     */
    protected NewKernelDialog createDialog() {
        return new NewKernelDialog(getShell());
    }
}
