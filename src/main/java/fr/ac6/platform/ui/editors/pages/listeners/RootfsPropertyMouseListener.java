package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformProject;

import org.eclipse.swt.widgets.Tree;

/**
 * Opens the package property dialog on a double-click on a rootfs; saveKernel stores it under the
 * rootfs metadata, by its type.
 */
public class RootfsPropertyMouseListener extends KernelPropertyMouseListener {

    public RootfsPropertyMouseListener(PlatformProject parentPlatform, Tree tree) {
        super(parentPlatform, tree);
    }
}
