package fr.ac6.platform.ui.dialogs.packageproperty;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.PlatformUIManager;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.jface.preference.PreferenceManager;

/**
 * The property pages of one package, in the order of the associations of its type.
 */
public class PackagePropertyManager extends PreferenceManager {

	private PlatformProject fPlatform;
	private IPlatformPackage fPackage;

	public PackagePropertyManager(PlatformProject platform, IPlatformPackage pkg) {
		super();
		this.fPlatform = platform;
		this.fPackage = pkg;
	}

	/**
	 * Adds a node for each page associated with the package type. An associated page id that no
	 * page extension declares is skipped.
	 */
	public void initializePropertiesNodes() throws BuildException {
		for (PackagePropertyNode node : PlatformUIManager.getDefault().getOrderedListPropertyPageNodes(fPackage.getType())) {
			if (node != null) {
				node.setPackage(fPackage);
				node.setPlatform(fPlatform);
				addToRoot(node);
			}
		}
	}

	public PlatformProject getPlatform() {
		return fPlatform;
	}

	public IPlatformPackage getPackage() {
		return fPackage;
	}
}
