/*
 * Reads a platform manifest XML file into a PlatformProject and writes a project's state back into
 * the same file. Reading starts at the project-level parse, which finds the manifest and metadata
 * folder. It then calls the file-level parse, which fills the fields, packages, configurations
 * with their properties, and user variables from the first platform element, and finally loads
 * build steps separately. Writing reparses the existing file, edits that DOM in place and
 * serializes it back, so elements it does not manage are kept. Both project-level entry points act
 * only when the manifest already exists at the project root.
 */
package fr.ac6.platform.parsers;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.IPlatformConstants;
import fr.ac6.platform.core.PlatformConfiguration;
import fr.ac6.platform.core.PlatformFactory;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformConfiguration;
import fr.ac6.platform.definitions.IPlatformProject;
import fr.ac6.platform.parsers.buildsteps.BuildStepsParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Has only static members and keeps no state between calls.
 */
public class PlatformDefinitionParser {

	/**
	 * Manifest file name, resolved against the project root by both the project-level parse and
	 * write.
	 */
	public static final String PLATFORM_MANIFEST_FILE                 = "ac6_platform_manifest.xml";
	
	/**
	 * Tag and attribute names shared by reading and writing, so a manifest written here parses
	 * back with the same structure; changing one constant changes both directions.
	 */
	public static final String PLATFORM_ELEMENT                       = "platform";
	public static final String PLATFORM_NAME_ELEMENT                  = "name";
	public static final String PLATFORM_VERSION_ELEMENT               = "version";
	public static final String PLATFORM_DESC_ELEMENT                  = "description";
	public static final String PLATFORM_DOWNLOAD_LOC_ELEMENT          = "download_loc";
	public static final String PLATFORM_TARGET_TRIPLET_ELEMENT        = "target_triplet";
	public static final String PLATFORM_PACKAGES_ELEMENT              = "packages";
	public static final String PLATFORM_PACKAGE_ELEMENT               = "package";
	public static final String PLATFORM_FEATURES_ELEMENT              = "features";
	public static final String PLATFORM_FEATURE_ELEMENT               = "feature";
	public static final String PLATFORM_FEATURE_CONTAINS_ELEMENT      = "contains";
	public static final String PLATFORM_CONFIGS_ELEMENT               = "configs";
	public static final String PLATFORM_CONFIG_ELEMENT                = "config";
	/**
	 * Attribute on each config element whose value goes to the PlatformConfiguration constructor
	 * on read and comes from getPackageLangId on write.
	 */
	public static final String PLATFORM_CONFIG_LANDID_ATTR            = "langId";
	public static final String PLATFORM_CONFIG_PROPERTIES_ELEMENT     = "properties";
	public static final String PLATFORM_CONFIG_PROPERTY_ELEMENT       = "property";
	public static final String PLATFORM_CONFIG_PROPERTY_NAME_ATTR     = "name";
	public static final String PLATFORM_CONFIG_PROPERTY_TYPE_ATTR     = "type";
	public static final String PLATFORM_VARIABLES_ELEMENT             = "user_variables";
	public static final String PLATFORM_VARIABLE_ELEMENT              = "variable";
	public static final String PLATFORM_VARIABLE_NAME_ATTR            = "name";
	/**
	 * Parses xml file to get platform information
	 * @param project
	 */
	public static PlatformProject parse(IProject project) {
		
		// Both paths are resolved through the workspace project; the build step folder is computed
		// even when the manifest is missing, but it is only read after the manifest parses.
		File manifest = new File(project.getFile(PlatformDefinitionParser.PLATFORM_MANIFEST_FILE).getLocation().toOSString());
		File buildStepDir = new File(project.getFolder(IPlatformConstants.PLATFORM_METADATA_LOCATION).getLocation().toOSString());
		// A missing manifest returns null without any dialog, the same result as a manifest
		// without a platform element or a failed parse.
		if (manifest.exists()) {
			try {
				PlatformProject platform = parse(manifest);
				if (platform == null) {
					return null;
				}
				platform.setIProject(project);

				// Parses build steps
				BuildStepsGraph graph = BuildStepsParser.parseBuildSteps(buildStepDir);
				// A null graph from the metadata folder makes the platform get the factory's
				// default tasks instead of parsed build steps.
				if (graph != null) {
					platform.setBuildStepsGraph(graph);
				}
				else {
					PlatformFactory.addDefaultTasks(platform);
				}
				
				return platform;
				
			} catch (ParserConfigurationException e) {
				PlatformPlugin.errorDialog("Parsing platform definition error", "Cannot parse xml file", e);
				e.printStackTrace();
				return null;
			} catch (SAXException e) {
				PlatformPlugin.errorDialog("Parsing platform definition error", "Cannot open xml file", e);
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				PlatformPlugin.errorDialog("Parsing platform definition error", "Cannot open description file", e);
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns null when the document has no platform element; otherwise every part is optional and
	 * an absent element just leaves that property unset. Parse and I/O errors propagate to the
	 * caller.
	 */
	public static PlatformProject parse(File manifestFile) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Entity references stay as reference nodes rather than being replaced by their content.
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(manifestFile);
		// Merges adjacent text nodes and drops empty ones before any lookup.
		doc.getDocumentElement().normalize();
		// The first platform element anywhere in the document is used; item(0) returns null on an
		// empty list, which leads to the null return at the end.
		Node nodePlatform = doc.getElementsByTagName(PLATFORM_ELEMENT).item(0);
		if ((nodePlatform != null) &&  (nodePlatform.getNodeType() == Node.ELEMENT_NODE)) {
			Element ePlatform = (Element) nodePlatform;
			PlatformProject platform = new PlatformProject();
			// getElementsByTagName matches descendants at any depth, so each lookup takes the
			// first match in document order under platform, not only a direct child. Text is used
			// as is without trimming, e.g. "<name> demo </name>" yields " demo ".
			Node nodeName = ePlatform.getElementsByTagName(PLATFORM_NAME_ELEMENT).item(0);
			if (nodeName!= null) {
				platform.setName(((Element)nodeName).getTextContent());
			}
			Node nodeVersion = ePlatform.getElementsByTagName(PLATFORM_VERSION_ELEMENT).item(0);
			if (nodeVersion!= null) {
				platform.setVersion(((Element)nodeVersion).getTextContent());
			}
			Node nodeDesc = ePlatform.getElementsByTagName(PLATFORM_DESC_ELEMENT).item(0);
			if (nodeDesc!= null) {
				platform.setDescription(((Element)nodeDesc).getTextContent());
			}
			Node nodeDownLoc = ePlatform.getElementsByTagName(PLATFORM_DOWNLOAD_LOC_ELEMENT).item(0);
			if (nodeDownLoc!= null) {
				platform.setDownloadLocation(((Element)nodeDownLoc).getTextContent());
			}
			Node nodeTriplet = ePlatform.getElementsByTagName(PLATFORM_TARGET_TRIPLET_ELEMENT).item(0);
			if (nodeTriplet!= null) {
				platform.setTargetTriplet(((Element)nodeTriplet).getTextContent());
			}
			Node nodePkgs = ePlatform.getElementsByTagName(PLATFORM_PACKAGES_ELEMENT).item(0);
			Element ePackages = (Element)nodePkgs;
			// An absent packages element leaves the package set unset; a present but empty one
			// sets an empty set.
			NodeList nodeListPkgs = ePackages != null ? ePackages.getElementsByTagName(PLATFORM_PACKAGE_ELEMENT) : null;
			if (nodeListPkgs != null) {
				// TreeSet sorts and drops duplicates: package texts "b", "a", "b" become {"a",
				// "b"}, so a later write emits them once each in that order.
				Set<String> listPackages = new TreeSet<>(); 
				for ( int i = 0; i < nodeListPkgs.getLength(); i++ ) {
					Element ePkg =(Element)nodeListPkgs.item(i);
					listPackages.add(ePkg.getTextContent());
				}
				platform.setListPackages(listPackages);
			}
			Node nodeFeatures = ePlatform.getElementsByTagName(PLATFORM_FEATURES_ELEMENT).item(0);
			if (nodeFeatures != null) {
				Element eFeatures = (Element)nodeFeatures;
				NodeList nodeListFeatures = eFeatures.getElementsByTagName(PLATFORM_FEATURE_ELEMENT);
				if (nodeListFeatures != null) {
					ArrayList<Object> listFeatures = new ArrayList<>();
					for(int i=0;i<nodeListFeatures.getLength();i++){
						Element element = (Element)nodeListFeatures.item(i);
						// TODO retrieve features
					}
				}
			}

			// Each config element becomes one PlatformConfiguration in document order; a missing
			// langId attribute gives the empty string, which DOM getAttribute returns for absent
			// attributes.
			Node nodeCfgs = ePlatform.getElementsByTagName(PLATFORM_CONFIGS_ELEMENT).item(0);
			if (nodeCfgs != null) {
				Element eCfgs = (Element)nodeCfgs;
				NodeList nodeListCfgs = eCfgs.getElementsByTagName(PLATFORM_CONFIG_ELEMENT);
				if (nodeListCfgs != null) {
					ArrayList<IPlatformConfiguration> listCfgs = new ArrayList<>();
					for ( int i = 0; i < nodeListCfgs.getLength(); i++ ) {
						Element eCfg = (Element)nodeListCfgs.item(i);
						PlatformConfiguration config = new PlatformConfiguration(eCfg.getAttribute(PLATFORM_CONFIG_LANDID_ATTR));
						Node nodeProperties = eCfg.getElementsByTagName(PLATFORM_CONFIG_PROPERTIES_ELEMENT).item(0);
						// setSettingStore is only called when the config has a properties element.
						if (nodeProperties != null) {
							SettingStore store = new SettingStore();
							Element eProps = (Element)nodeProperties;
							NodeList listNodeProperties = eProps.getElementsByTagName(PLATFORM_CONFIG_PROPERTY_ELEMENT);
							// Each property is keyed by its name attribute, typed by its type
							// attribute and valued by its full text content.
							for ( int j = 0; j < listNodeProperties.getLength(); j++ ) {
	                             Node nodeProp = listNodeProperties.item(j);

	                             if (nodeProp != null && nodeProp.getNodeType() == Node.ELEMENT_NODE) {
	                                Element eProp = (Element) nodeProp;
	                                String key = eProp.getAttribute(PLATFORM_CONFIG_PROPERTY_NAME_ATTR);
	                                ISetting setting = new Setting(key);
	                                setting.setType(eProp.getAttribute(PLATFORM_CONFIG_PROPERTY_TYPE_ATTR));
	                                setting.setValue(eProp.getTextContent());
	                                store.addSetting(key, setting);
	                             }
							}
							config.setSettingStore(store);

						}
						listCfgs.add(config);
					}
					platform.setListConfigurations(listCfgs);
				}
				
			}
   
			// get environment vars 
			Node nodeVariables = ePlatform.getElementsByTagName(PLATFORM_VARIABLES_ELEMENT).item(0);
			if (nodeVariables != null) {
				Element eVars = (Element)nodeVariables;
				NodeList listNodeVariables = eVars.getElementsByTagName(PLATFORM_VARIABLE_ELEMENT);
				// Variable names compare case-insensitively: "PATH" then "Path" end as one entry
				// holding the second element's setting, while the map keeps the first spelling as
				// its key.
				SortedMap<String, ISetting> mapVars = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

				for ( int j = 0; j < listNodeVariables.getLength(); j++ ) {
		             Node nodeProp = listNodeVariables.item(j);

		             if (nodeProp != null && nodeProp.getNodeType() == Node.ELEMENT_NODE) {
		                Element eVar = (Element) nodeProp;
		                String key = eVar.getAttribute(PLATFORM_VARIABLE_NAME_ATTR);
		                ISetting setting = new Setting(key);
		                setting.setValue(eVar.getTextContent());
		          
		                mapVars.put(key, setting);
		             }
				}
				
				// Env vars are set only when a user_variables element exists; otherwise they stay
				// unset.
				platform.setEnvVars(mapVars);
			}
			return platform;
		}
		return null;

	}
	
	/**
	 * Writes the manifest first and the build steps second; an exception from the manifest write
	 * skips the build step write. When the manifest file is missing, nothing is written and no
	 * dialog is shown.
	 */
	public static void write(IPlatformProject platform) {
		
		File manifestFile = new File(platform.getIProject().getFile(PlatformDefinitionParser.PLATFORM_MANIFEST_FILE).getLocation().toOSString());
		File buildStepDir = new File(platform.getIProject().getFolder(IPlatformConstants.PLATFORM_METADATA_LOCATION).getLocation().toOSString());

		if (manifestFile.exists()) {
			
			try {
				PlatformDefinitionParser.write(manifestFile, platform);
				BuildStepsParser.write(buildStepDir, platform);

				
			} catch (ParserConfigurationException e) {
				PlatformPlugin.errorDialog("Writing platform definition error", "Cannot write xml file", e);
				e.printStackTrace();
			} catch (SAXException e) {
				PlatformPlugin.errorDialog("Writing platform definition error", "Cannot open xml file", e);
				e.printStackTrace();
			} catch (IOException e) {
				PlatformPlugin.errorDialog("Writing platform definition error", "Cannot open description file", e);
				e.printStackTrace();
			} catch (TransformerException e) {
				PlatformPlugin.errorDialog("Writing platform definition error", "Cannot write xml file", e);
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Reparses the current file and edits it in place, so elements this method never touches, such
	 * as features, survive the rewrite. A null file does nothing; a missing file fails in the
	 * parse.
	 */
	public static void write(File manifestFile, IPlatformProject platform) throws ParserConfigurationException, 
			SAXException, IOException, TransformerException {

		if (manifestFile != null) {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(manifestFile);
			doc.getDocumentElement().normalize();
			Node nodePlatform = doc.getElementsByTagName(PlatformDefinitionParser.PLATFORM_ELEMENT).item(0);
			if ((nodePlatform != null) &&  (nodePlatform.getNodeType() == Node.ELEMENT_NODE)) {
				Element ePlatform = (Element) nodePlatform;

				Node nodeName = ePlatform.getElementsByTagName(PlatformDefinitionParser.PLATFORM_NAME_ELEMENT).item(0);
				// A null value leaves the existing element text untouched, so a field can be
				// changed through this path but never cleared. A missing element is added.
				if (platform.getName() != null) {
					orNewElement(doc, ePlatform, nodeName, PLATFORM_NAME_ELEMENT).setTextContent(platform.getName());
				}
				Node nodeVersion = ePlatform.getElementsByTagName(PLATFORM_VERSION_ELEMENT).item(0);
				if (platform.getVersion() != null) {
					orNewElement(doc, ePlatform, nodeVersion, PLATFORM_VERSION_ELEMENT).setTextContent(platform.getVersion());
				}
				Node nodeDesc = ePlatform.getElementsByTagName(PLATFORM_DESC_ELEMENT).item(0);
				if (platform.getDescription() != null) {
					orNewElement(doc, ePlatform, nodeDesc, PLATFORM_DESC_ELEMENT).setTextContent(platform.getDescription());
				}
				Node nodeDown = ePlatform.getElementsByTagName(PLATFORM_DOWNLOAD_LOC_ELEMENT).item(0);
				if (platform.getDownloadLocation() != null) {
					orNewElement(doc, ePlatform, nodeDown, PLATFORM_DOWNLOAD_LOC_ELEMENT).setTextContent(platform.getDownloadLocation());
				}
				Node nodeTriplet = ePlatform.getElementsByTagName(PLATFORM_TARGET_TRIPLET_ELEMENT).item(0);
				if (platform.getTargetTriplet() != null) {
					orNewElement(doc, ePlatform, nodeTriplet, PLATFORM_TARGET_TRIPLET_ELEMENT).setTextContent(platform.getTargetTriplet());
				}
				// Packages and configs elements are created when missing and then fully rebuilt,
				// so after a successful write they exist, possibly empty; a later parse then sets
				// an empty package set instead of leaving it unset.
				Node nodePkgs = orNewElement(doc, ePlatform, ePlatform.getElementsByTagName(PLATFORM_PACKAGES_ELEMENT).item(0), PLATFORM_PACKAGES_ELEMENT);
				Node nodeConfigs = orNewElement(doc, ePlatform, ePlatform.getElementsByTagName(PLATFORM_CONFIGS_ELEMENT).item(0), PLATFORM_CONFIGS_ELEMENT);
				Node nodeVars = ePlatform.getElementsByTagName(PLATFORM_VARIABLES_ELEMENT).item(0);
				
				// Remove all packages
				NodeList listPkgs = nodePkgs.getChildNodes();
				for (int i = listPkgs.getLength() - 1; i >= 0; i--) {
					nodePkgs.removeChild(listPkgs.item(i));
				}
				for (String pkgid : platform.getListPackages()) {
					Element ePkg = doc.createElement(PlatformDefinitionParser.PLATFORM_PACKAGE_ELEMENT);
					ePkg.setTextContent(pkgid);
					nodePkgs.appendChild(ePkg);
				}
				// Remove all configurations
				NodeList listConfigs = nodeConfigs.getChildNodes();
				for (int i = listConfigs.getLength() - 1; i >= 0; i--) {
					nodeConfigs.removeChild(listConfigs.item(i));
				}

				for (IPlatformConfiguration config : platform.getListConfigurations()) {
					Element eConfig = doc.createElement(PlatformDefinitionParser.PLATFORM_CONFIG_ELEMENT);
					// The configuration's lang id goes back into the same attribute parse reads it
					// from.
					eConfig.setAttribute(PLATFORM_CONFIG_LANDID_ATTR,config.getPackageLangId());
					nodeConfigs.appendChild(eConfig);
					// A properties element is written for every configuration, even one with no
					// settings, so each config re-parses with a settings store attached.
					Node nodeProperties = doc.createElement(PlatformDefinitionParser.PLATFORM_CONFIG_PROPERTIES_ELEMENT);
					eConfig.appendChild(nodeProperties);
					
					// Property order in the file follows the iteration order of the map the store
					// returns.
					Map<String, ISetting> mapSettings = config.getSettingStore().getMapSettings();
					if (mapSettings.size() > 0) {
						for (String key : mapSettings.keySet()) {
							Element eProp = doc.createElement(PlatformDefinitionParser.PLATFORM_CONFIG_PROPERTY_ELEMENT);
							ISetting setting = mapSettings.get(key);
							// This name constant has the same value as the property name attribute
							// parse reads as the setting key.
							eProp.setAttribute(PLATFORM_VARIABLE_NAME_ATTR, setting.getName());
							eProp.setAttribute(PLATFORM_CONFIG_PROPERTY_TYPE_ATTR, setting.getType());
							eProp.setTextContent(setting.getValue());
							nodeProperties.appendChild(eProp);
						}
					}
				}
				// Existing user_variables content is cleared by repeatedly removing the first
				// child; when the element is missing, a new one is appended as the last child of
				// platform.
				if (nodeVars != null) {
					while (nodeVars.hasChildNodes()) {
						nodeVars.removeChild(nodeVars.getFirstChild());
					}
				}
				else {
					nodeVars = doc.createElement(PlatformDefinitionParser.PLATFORM_VARIABLES_ELEMENT);
					nodePlatform.appendChild(nodeVars);
				}
				
				// Each variable is written from its setting's name and value with no type
				// attribute, matching parse, which reads none for variables.
				Map<String, ISetting> mapVars = platform.getEnvVars();
				if (mapVars.size() > 0) {
					for (String key : mapVars.keySet()) {
						Element eVar = doc.createElement(PlatformDefinitionParser.PLATFORM_VARIABLE_ELEMENT);
						ISetting setting = mapVars.get(key);
						eVar.setAttribute(PLATFORM_VARIABLE_NAME_ATTR, setting.getName());
						eVar.setTextContent(setting.getValue());
						nodeVars.appendChild(eVar);
					}
				}

			}
			
			// When no platform element was found, the document is still serialized back to the
			// file, unchanged apart from normalization.
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			// Output is indented; the indent-amount property asks for two spaces from transformers
			// that honor that Apache key.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			DOMSource source = new DOMSource(doc);
			// The whole file is overwritten with the serialized document.
			StreamResult result = new StreamResult(manifestFile);
			transformer.transform(source, result);
			
		}
		
	}

	/**
	 * The node, or when the manifest lacks it a new element of that name appended to platform.
	 */
	private static Node orNewElement(Document doc, Element ePlatform, Node node, String name) {
		// appendChild returns the node it appended, so a missing element is created as the last
		// child of platform and returned in the same expression.
		return node != null ? node : ePlatform.appendChild(doc.createElement(name));
	}

}
