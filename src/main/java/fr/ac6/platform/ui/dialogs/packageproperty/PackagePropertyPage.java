package fr.ac6.platform.ui.dialogs.packageproperty;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.AbstractSWTPage;

import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * A page of the package property dialog, given its package and platform by its node. The dialog
 * saves the package once every page shown has applied its values in performOk.
 */
public abstract class PackagePropertyPage extends AbstractSWTPage {

	private IPlatformPackage fPackage;
	private PlatformProject fPlatform;

	public PackagePropertyPage() {
		super();
		// OK applies the pages and Cancel none, so there is no Apply nor Restore Defaults button.
		noDefaultAndApplyButton();
	}

	public IPlatformPackage getPackage() {
		return fPackage;
	}

	public void setPackage(IPlatformPackage pkg) {
		this.fPackage = pkg;
	}

	public PlatformProject getPlatform() {
		return fPlatform;
	}

	public void setPlatform(PlatformProject platform) {
		this.fPlatform = platform;
	}

	/**
	 * Creates the contents, then fills them from the package.
	 */
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		initializeContents();
	}

	/**
	 * Fills the widgets made by createContents with the values of the package.
	 */
	public abstract void initializeContents();

	/**
	 * A page may reload its contents here. The dialog does not call it on its page changes, since
	 * a page that reloads would drop the edits it holds until OK.
	 */
	public void pageChanged(PageChangedEvent event) {
	}
}
