package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.ui.dialogs.NewKernelDialog;
import fr.ac6.platform.ui.dialogs.NewRootfsDialog;

import org.eclipse.swt.widgets.Tree;

/**
 * Creates a rootfs the way the kernel listener creates a kernel, through the new-rootfs dialog;
 * saveKernel stores it under the rootfs metadata, by its type.
 */
public class RootfsNewSelectionListener extends KernelNewSelectionListener {

    public RootfsNewSelectionListener(PlatformProject parentPlatform, Tree tree) {
        super(parentPlatform, tree);
    }

    @Override
    protected NewKernelDialog createDialog() {
        return new NewRootfsDialog(getShell());
    }
}
