package fr.ac6.platform.ui.dialogs.packageproperty;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.preference.PreferenceNode;

/**
 * A property page declared by an extension. The page is created from the extension's class only
 * when the dialog first shows it, and is given the package and platform of this node.
 */
public class PackagePropertyNode extends PreferenceNode {

	/**
	 * The extension attribute naming the page class.
	 */
	private static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

	private IConfigurationElement element;
	private IPlatformPackage fPackage;
	private PlatformProject fPlatform;

	public PackagePropertyNode(String id, String label, IConfigurationElement element) {
		super(id, label, null, null);
		this.element = element;
	}

	public void setPackage(IPlatformPackage pkg) {
		this.fPackage = pkg;
	}

	public void setPlatform(PlatformProject platform) {
		this.fPlatform = platform;
	}

	/**
	 * Leaves the node without a page when the class cannot be created.
	 */
	@Override
	public void createPage() {
		try {
			PackagePropertyPage page = (PackagePropertyPage) element.createExecutableExtension(CLASS_ATTRIBUTE);
			page.setPackage(fPackage);
			page.setPlatform(fPlatform);
			page.setTitle(getLabelText());
			setPage(page);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
}
