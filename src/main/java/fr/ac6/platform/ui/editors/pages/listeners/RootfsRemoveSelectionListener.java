package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformProject;

import org.eclipse.swt.widgets.Tree;

/**
 * Removes the selected rootfs the way the kernel listener removes a kernel.
 */
public class RootfsRemoveSelectionListener extends KernelRemoveSelectionListener {

    public RootfsRemoveSelectionListener(PlatformProject parentPlatform, Tree tree) {
        super(parentPlatform, tree);
    }
}
