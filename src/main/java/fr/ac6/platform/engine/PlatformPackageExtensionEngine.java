package fr.ac6.platform.engine;

import fr.ac6.platform.core.packages.PlatformPackageType;
import fr.ac6.platform.definitions.IPlatformPackageFactory;

import java.util.ArrayList;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This loads any extended points.
 */
public final class PlatformPackageExtensionEngine {

	/**
	 * Tag for package element.
	 */
	public static final String ELEMENT_PACKAGE = "package";

	/**
	 * Tag for package.id attribute.
	 */
	public static final String PACKAGE_ID = "id";

	/**
	 * Tag for package.name attribute.
	 */
	public static final String PACKAGE_NAME = "name";

	/**
	 * Tag for package.lang attribute.
	 */
	public static final String PACKAGE_LANG = "lang";

	/**
	 * Tag for package class attribute.
	 */
	public static final String PACKAGE_CLASS = "class";

	/**
	 * Attribute naming the IPlatformPackageFactory implementation that is created for each package
	 * element.
	 */
	public static final String PACKAGE_FACTORY_CLASS = "factoryClass";

	private static final String EXTENSION_POINT_ID = "fr.ac6.platform.definitions.PlatformPackage";

	/**
	 * Parses all extension points defined in fr.ac6.platform.definitions.PlatformPackage 
	 * and return the list generated
	 *
	 * @return a <code>ArrayList<PlatformPackageType></code>
	 * @throws BuildException exception if an error occurred while parsing extensions
	 */
	public static ArrayList<PlatformPackageType> loadExtensions() throws BuildException {
		return loadExtensionsSynchronized();
	}

	/**
	 * synchronized version
	 *
	 * @throws BuildException exception if an error occurred while parsing
	 * extensions
	 */
	private synchronized static ArrayList<PlatformPackageType> loadExtensionsSynchronized() throws BuildException {
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(EXTENSION_POINT_ID);
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			ArrayList<PlatformPackageType> listPackageType = new ArrayList<PlatformPackageType>();
			if (extensions != null) {
				for (int i = 0; i < extensions.length; i++) {
					IExtension extension = extensions[i];
					IConfigurationElement[] elements = extension.getConfigurationElements();
					for (int k = 0; k < elements.length; k++) {
						IConfigurationElement element = elements[k];
						if (element.getName().equals(ELEMENT_PACKAGE)) {
							String id = element.getAttribute(PACKAGE_ID);
							String name = element.getAttribute(PACKAGE_NAME);
							String langId = element.getAttribute(PACKAGE_LANG);
							// The type is built before its factory so that it is still listed when
							// the factory cannot be created.
							PlatformPackageType packageType = new PlatformPackageType(id, name, langId);

							try {
								// If creation fails, only the stack trace is printed. An object
								// that is not an IPlatformPackageFactory is ignored. In both cases
								// the type is added with no factory.
								Object o = element.createExecutableExtension(PACKAGE_FACTORY_CLASS);
								if (o instanceof IPlatformPackageFactory)
									packageType.setFactory((IPlatformPackageFactory) o);
							} catch (CoreException e) {
								e.printStackTrace();
							}

							listPackageType.add(packageType);
						}
					}
				}
				return listPackageType;
			}
			return listPackageType;
		}
		// A null return tells callers the extension point is missing, which is different from an
		// empty list.
		return null;
	}
}
