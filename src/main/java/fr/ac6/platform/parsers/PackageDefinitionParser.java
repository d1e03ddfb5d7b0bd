/*
 * Reads a package definition XML file into a RawPlatformPackage and writes a package back out as
 * XML, both through the DOM. parse finds the package element and copies its attribute and the text
 * of its child elements into the raw package, then collects every setting and dependency element.
 * write builds a new document with the same element and attribute names and serializes it with
 * indentation, replacing the file. Both directions use the name constants, so renaming one changes
 * the reader and the writer together.
 */
package fr.ac6.platform.parsers;

import fr.ac6.platform.core.RawPlatformPackage;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads and writes the definition of one package, kept in its metadata folder of the platform
 * project: identity, type, source, architecture, settings and dependencies.
 */
public class PackageDefinitionParser {

	public static final String PACKAGE_DEFINITION_FILE              = "ac6_package_definition.xml";

	public static final String PACKAGE_ELEMENT                      = "package";
	/**
	 * The package type, the source type and the dependency type attributes all share the name
	 * "type", but each is read only from its own element.
	 */
	public static final String PACKAGE_TYPE_ATTR                    = "type";
	public static final String PACKAGE_NAME_ELEMENT                 = "name";
	public static final String PACKAGE_VERSION_ELEMENT              = "version";
	public static final String PACKAGE_REVISION_ELEMENT             = "revision";
	public static final String PACKAGE_DESC_ELEMENT                 = "description";
	public static final String PACKAGE_CATEGORY_ELEMENT             = "category";
	public static final String PACKAGE_SOURCE_ELEMENT               = "source";
	public static final String PACKAGE_SOURCE_TYPE_ATTR             = "type";
	public static final String PACKAGE_ARCH_ELEMENT                 = "arch";
	public static final String PACKAGE_NATIVE_ELEMENT               = "native";
	public static final String PACKAGE_USE_PLATFORM_SETTING_ELEMENT = "use_platform_setting";
	public static final String PACKAGE_SETTINGS_ELEMENT             = "settings";
	public static final String PACKAGE_SETTING_ELEMENT              = "setting";
	/**
	 * The setting name is an attribute, so getText(ePackage, "name") never finds it; that lookup
	 * only reaches an element named name.
	 */
	public static final String PACKAGE_SETTING_NAME_ATTR            = "name";
	public static final String PACKAGE_SETTING_TYPE_ATTR            = "type";
	public static final String PACKAGE_SETTING_OWNER_ATTR           = "owner";
	public static final String PACKAGE_DEPENDENCIES_ELEMENT         = "dependencies";
	public static final String PACKAGE_DEPENDENCY_ELEMENT           = "dependency";
	public static final String PACKAGE_DEPENDENCY_TYPE_ATTR         = "type";

	/**
	 * Returns null when the document has no package element; parse and IO failures are thrown to
	 * the caller.
	 */
	public static RawPlatformPackage parse(File definitionFile) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		// Malformed XML surfaces as SAXException and an unreadable file as IOException, both
		// passed on to the caller.
		Document doc = docBuilder.parse(definitionFile);
		doc.getDocumentElement().normalize();
		// getElementsByTagName searches the whole document, so package need not be the root;
		// item(0) on an empty list gives null, which is the null return below.
		Node nodePackage = doc.getElementsByTagName(PACKAGE_ELEMENT).item(0);
		if (nodePackage == null) {
			return null;
		}
		Element ePackage = (Element) nodePackage;
		RawPlatformPackage rawPkg = new RawPlatformPackage();
		// getAttribute yields an empty string, not null, when the attribute is absent.
		rawPkg.setTypeId(ePackage.getAttribute(PACKAGE_TYPE_ATTR));
		// Each field takes the first element of that name in document order at any depth under
		// package, or null when there is none.
		rawPkg.setName(getText(ePackage, PACKAGE_NAME_ELEMENT));
		rawPkg.setVersion(getText(ePackage, PACKAGE_VERSION_ELEMENT));
		rawPkg.setRevision(getText(ePackage, PACKAGE_REVISION_ELEMENT));
		rawPkg.setDescription(getText(ePackage, PACKAGE_DESC_ELEMENT));
		rawPkg.setCategory(getText(ePackage, PACKAGE_CATEGORY_ELEMENT));
		// Without a source element the source type and location are left as the new
		// RawPlatformPackage has them.
		Element eSource = (Element) ePackage.getElementsByTagName(PACKAGE_SOURCE_ELEMENT).item(0);
		if (eSource != null) {
			rawPkg.setSourceLocationType(eSource.getAttribute(PACKAGE_SOURCE_TYPE_ATTR));
			rawPkg.setSourceLocation(eSource.getTextContent());
		}
		// A missing arch element leaves the package's own default arch in place instead of setting
		// null.
		if (getText(ePackage, PACKAGE_ARCH_ELEMENT) != null) {
			rawPkg.setArch(getText(ePackage, PACKAGE_ARCH_ELEMENT));
		}
		// parseBoolean is false for null or any text but "true" in any case, so a missing native
		// element reads as false.
		rawPkg.setNative(Boolean.parseBoolean(getText(ePackage, PACKAGE_NATIVE_ELEMENT)));
		rawPkg.setUsePlatformSetting(Boolean.parseBoolean(getText(ePackage, PACKAGE_USE_PLATFORM_SETTING_ELEMENT)));

		// Settings are matched by tag at any depth, so they are read whether or not they sit
		// inside a settings element.
		NodeList listSettings = ePackage.getElementsByTagName(PACKAGE_SETTING_ELEMENT);
		for (int i = 0; i < listSettings.getLength(); i++) {
			Element eSetting = (Element) listSettings.item(i);
			String key = eSetting.getAttribute(PACKAGE_SETTING_NAME_ATTR);
			ISetting setting = new Setting(key, eSetting.getTextContent(), eSetting.getAttribute(PACKAGE_SETTING_TYPE_ATTR));
			setting.setOwner(eSetting.getAttribute(PACKAGE_SETTING_OWNER_ATTR));
			// Each setting is stored under its name attribute, which is an empty string when that
			// attribute is missing.
			rawPkg.getSettingStore().addSetting(key, setting);
		}

		NodeList listDeps = ePackage.getElementsByTagName(PACKAGE_DEPENDENCY_ELEMENT);
		for (int i = 0; i < listDeps.getLength(); i++) {
			Element eDep = (Element) listDeps.item(i);
			// The type comes from the attribute and the package id from the element's text, the
			// same split that write uses.
			rawPkg.getDependencies().add(new PackageDependency(eDep.getAttribute(PACKAGE_DEPENDENCY_TYPE_ATTR), eDep.getTextContent()));
		}
		return rawPkg;
	}

	/**
	 * The text of the first element with this name, or null when there is none.
	 */
	private static String getText(Element parent, String name) {
		Node node = parent.getElementsByTagName(name).item(0);
		return node != null ? node.getTextContent() : null;
	}

	/**
	 * Writes the whole definition anew, creating its folder when needed.
	 */
	public static void write(File definitionFile, IPlatformPackage pkg) throws ParserConfigurationException, TransformerException {
		// definitionFile must have a parent folder; mkdirs creates any missing levels.
		definitionFile.getParentFile().mkdirs();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element ePackage = doc.createElement(PACKAGE_ELEMENT);
		ePackage.setAttribute(PACKAGE_TYPE_ATTR, pkg.getTypeId());
		doc.appendChild(ePackage);
		appendText(doc, ePackage, PACKAGE_NAME_ELEMENT, pkg.getName());
		appendText(doc, ePackage, PACKAGE_VERSION_ELEMENT, pkg.getVersion());
		appendText(doc, ePackage, PACKAGE_REVISION_ELEMENT, pkg.getRevision());
		appendText(doc, ePackage, PACKAGE_DESC_ELEMENT, pkg.getDescription());
		appendText(doc, ePackage, PACKAGE_CATEGORY_ELEMENT, pkg.getCategory());
		// The source element is always written, even when the location is null, so that it can
		// carry the source type attribute.
		Element eSource = appendText(doc, ePackage, PACKAGE_SOURCE_ELEMENT, pkg.getSourceLocation());
		eSource.setAttribute(PACKAGE_SOURCE_TYPE_ATTR, pkg.getSourceLocationType());
		appendText(doc, ePackage, PACKAGE_ARCH_ELEMENT, pkg.getArch());
		// String.valueOf gives "true" or "false", which parse reads back through parseBoolean.
		appendText(doc, ePackage, PACKAGE_NATIVE_ELEMENT, String.valueOf(pkg.isNative()));
		appendText(doc, ePackage, PACKAGE_USE_PLATFORM_SETTING_ELEMENT, String.valueOf(pkg.usePlatformSetting()));

		// A null text makes an empty container element that the settings are nested under.
		Element eSettings = appendText(doc, ePackage, PACKAGE_SETTINGS_ELEMENT, null);
		for (ISetting setting : pkg.getSettingStore().getMapSettings().values()) {
			Element eSetting = appendText(doc, eSettings, PACKAGE_SETTING_ELEMENT, setting.getValue());
			// This name attribute is the key parse uses when it stores the setting again.
			eSetting.setAttribute(PACKAGE_SETTING_NAME_ATTR, setting.getName());
			eSetting.setAttribute(PACKAGE_SETTING_TYPE_ATTR, setting.getType());
			eSetting.setAttribute(PACKAGE_SETTING_OWNER_ATTR, setting.getOwner());
		}

		Element eDeps = appendText(doc, ePackage, PACKAGE_DEPENDENCIES_ELEMENT, null);
		for (IPackageDependency dep : pkg.getDependencies()) {
			Element eDep = appendText(doc, eDeps, PACKAGE_DEPENDENCY_ELEMENT, dep.getPackageId());
			eDep.setAttribute(PACKAGE_DEPENDENCY_TYPE_ATTR, dep.getType());
		}

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// The namespaced key sets the indent width of the Xalan-based JDK transformer; together
		// with INDENT yes, each nesting level is indented by two spaces.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		// A StreamResult on the File replaces any content the file had.
		transformer.transform(new DOMSource(doc), new StreamResult(definitionFile));
	}

	/**
	 * Appends an element holding the text, left empty when the text is null.
	 */
	private static Element appendText(Document doc, Element parent, String name, String text) {
		Element element = doc.createElement(name);
		// A null field becomes an empty element, and parse then reads it back as "" rather than
		// null: for example, a null description is written as <description/> and returns as an
		// empty string.
		if (text != null) {
			element.setTextContent(text);
		}
		parent.appendChild(element);
		return element;
	}
}
