package fr.ac6.platform.engine;

import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyNode;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPageAssociation;

import java.util.ArrayList;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This loads the package property pages and their associations with package types.
 */
public final class PlatformPackagePropertyPageExtensionEngine {

	/**
	 * Tag for page element.
	 */
	public static final String ELEMENT_PAGE = "page";

	/**
	 * Tag for page id.
	 */
	public static final String PAGE_ID = "id";

	/**
	 * Tag for page name.
	 */
	public static final String PAGE_NAME = "name";

	/**
	 * Tag for association element.
	 */
	public static final String ELEMENT_ASSOCIATION = "association";

	/**
	 * Tag for package type id.
	 */
	public static final String PACKAGE_TYPE_ID = "packageTypeId";

	private static final String PAGE_EXTENSION_POINT_ID = "fr.ac6.platform.ui.dialogs.PackagePropertyPage";

	private static final String ASSOCIATION_EXTENSION_POINT_ID = "fr.ac6.platform.ui.dialogs.PackagePropertyPageAssociation";

	/**
	 * Parses all extension points defined in fr.ac6.platform.ui.dialogs.PackagePropertyPage
	 * and return a node for each page, without creating the pages.
	 *
	 * @return the nodes, or null when the extension point is missing
	 * @throws BuildException exception if an error occurred while parsing extensions
	 */
	public synchronized static ArrayList<PackagePropertyNode> loadPropertyPageExtensions() throws BuildException {
		IExtensionPoint extensionPoint = getExtensionPoint(PAGE_EXTENSION_POINT_ID);
		if (extensionPoint == null) {
			return null;
		}
		ArrayList<PackagePropertyNode> listNodes = new ArrayList<PackagePropertyNode>();
		for (IExtension extension : extensionPoint.getExtensions()) {
			for (IConfigurationElement element : extension.getConfigurationElements()) {
				if (element.getName().equals(ELEMENT_PAGE)) {
					listNodes.add(new PackagePropertyNode(element.getAttribute(PAGE_ID), element.getAttribute(PAGE_NAME), element));
				}
			}
		}
		return listNodes;
	}

	/**
	 * Parses all extension points defined in fr.ac6.platform.ui.dialogs.PackagePropertyPageAssociation
	 * and return one association per page listed under a package type, in declaration order.
	 *
	 * @return the associations, or null when the extension point is missing
	 * @throws BuildException exception if an error occurred while parsing extensions
	 */
	public synchronized static ArrayList<PackagePropertyPageAssociation> loadPropertyPageAssociationExtensions() throws BuildException {
		IExtensionPoint extensionPoint = getExtensionPoint(ASSOCIATION_EXTENSION_POINT_ID);
		if (extensionPoint == null) {
			return null;
		}
		ArrayList<PackagePropertyPageAssociation> listAssocs = new ArrayList<PackagePropertyPageAssociation>();
		for (IExtension extension : extensionPoint.getExtensions()) {
			for (IConfigurationElement element : extension.getConfigurationElements()) {
				if (element.getName().equals(ELEMENT_ASSOCIATION)) {
					String packageTypeId = element.getAttribute(PACKAGE_TYPE_ID);
					for (IConfigurationElement page : element.getChildren(ELEMENT_PAGE)) {
						listAssocs.add(new PackagePropertyPageAssociation(packageTypeId, page.getAttribute(PAGE_ID)));
					}
				}
			}
		}
		return listAssocs;
	}

	private static IExtensionPoint getExtensionPoint(String id) {
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		return extensionRegistry.getExtensionPoint(id);
	}
}
