package fr.ac6.platform.engine;

import fr.ac6.platform.core.packages.PlatformLang;
import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.ui.pages.ISettingPage;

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
public final class PlatformLanguageExtensionEngine {

	/**
	 * Tag for lang element.
	 */
	public static final String ELEMENT_LANG = "lang";

	/**
	 * Tag for lang id.
	 */
	public static final String LANG_ID = "id";

	/**
	 * Tag for lang name.
	 */
	public static final String LANG_NAME = "name";

	/**
	 * Tag for lang page.
	 */
	public static final String LANG_PAGE = "page";

	/**
	 * Tag for lang class attribute.
	 */
	public static final String LANG_CLASS = "class";

	private static final String EXTENSION_POINT_ID = "fr.ac6.platform.definitions.PlatformLang";

	/**
	 * Parses all extension points defined in fr.ac6.platform.definitions.PlatformLang 
	 * and return the list generated
	 *
	 * @return a <code>ArrayList<IPlatformLang></code>
	 * @throws BuildException exception if an error occurred while parsing extensions
	 */
	public static ArrayList<IPlatformLang> loadExtensions() throws BuildException {
		return loadExtensionsSynchronized();
	}

	/**
	 * synchronized version
	 *
	 * @throws BuildException exception if an error occurred while parsing
	 * extensions
	 */
	private synchronized static ArrayList<IPlatformLang> loadExtensionsSynchronized() throws BuildException {
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(EXTENSION_POINT_ID);
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			ArrayList<IPlatformLang> listLang = new ArrayList<IPlatformLang>();
			if (extensions != null) {
				for (int i = 0; i < extensions.length; i++) {
					IExtension extension = extensions[i];
					IConfigurationElement[] elements = extension.getConfigurationElements();
					for (int k = 0; k < elements.length; k++) {
						IConfigurationElement element = elements[k];
						if (element.getName().equals(ELEMENT_LANG)) {
							String id = element.getAttribute(LANG_ID);
							String name = element.getAttribute(LANG_NAME);
							String pageClass = element.getAttribute(LANG_PAGE);
							String langClass = element.getAttribute(LANG_CLASS);

							try {
								PlatformLang lang = null;
								// A class given in the class attribute must be a PlatformLang. Any
								// other type throws a ClassCastException, which the CoreException
								// handler below does not catch.
								if (langClass != null) {
									Object o = element.createExecutableExtension(LANG_CLASS);
									lang = (PlatformLang) o;
									// The id and name from the extension attributes replace
									// whatever the created instance set.
									lang.setId(id);
									lang.setName(name);
								}
								if (lang == null)
									lang = new PlatformLang(id, name);
								lang.setPageClass(pageClass);
								// A new page instance is created for every language. If creation
								// fails, the whole language is skipped and only the stack trace is
								// printed. A page that is not an ISettingPage is ignored and
								// leaves the page unset.
								Object o = element.createExecutableExtension(LANG_PAGE);
								if (o instanceof ISettingPage)
									lang.setPage((ISettingPage) o);
								listLang.add(lang);
							} catch (CoreException e) {
								e.printStackTrace();
							}
						}
					}
				}
				return listLang;
			}
			return listLang;
		}
		// A null return tells callers the extension point is missing, which is different from an
		// empty list.
		return null;
	}
}
