package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.ui.PlatformUIMessages;

import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that builds one root file system package: the kernel dialog with the rootfs package type
 * and its own window title and title.
 */
public class NewRootfsDialog extends NewKernelDialog {

	public NewRootfsDialog(Shell parentShell) {
		super(parentShell, PlatformManager.ROOTFS_TYPE_ID);
	}

	@Override
	public void create() {
		super.create();
		getShell().setText(
				PlatformUIMessages.PlatformEditor_NewRootfs_window);
		setTitle(PlatformUIMessages.PlatformEditor_NewRootfs_title);
	}
}
