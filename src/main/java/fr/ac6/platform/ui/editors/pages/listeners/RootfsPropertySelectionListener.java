package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformProject;

import org.eclipse.swt.widgets.Tree;

/**
 * Opens the package property dialog for the selected rootfs; saveKernel stores it under the rootfs
 * metadata, by its type.
 */
public class RootfsPropertySelectionListener extends KernelPropertySelectionListener {

    public RootfsPropertySelectionListener(PlatformProject parentPlatform, Tree tree) {
        super(parentPlatform, tree);
    }
}
