package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyManager;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the property pages of a package in a tree, in the order of the manager's nodes. OK applies
 * every page shown and saves the package; Cancel applies none.
 */
public class PackagePropertyDialog extends PreferenceDialog {

	private PackagePropertyManager fManager;

	public PackagePropertyDialog(Shell parentShell, PackagePropertyManager manager) {
		super(parentShell, manager);
		this.fManager = manager;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Properties for " + fManager.getPackage().getName()); //$NON-NLS-1$
	}

	/**
	 * Called by OK once every page has applied its values.
	 */
	@Override
	protected void handleSave() {
		PlatformManager.saveEntry(fManager.getPlatform(), fManager.getPackage());
	}
}
