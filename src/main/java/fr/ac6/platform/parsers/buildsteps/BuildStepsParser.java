/*
 * Reads and writes a package's build-steps manifest, an XML file that lists tasks, their
 * properties and the edges between them. parseBuildSteps turns the file into a BuildStepsGraph: it
 * first builds every task, through the task extension engine for internal ones or as a ShellTask
 * for external ones, and then links the tasks by their edge elements. write serializes a
 * buildable's graph back into the existing file, keeping its root element but replacing all its
 * children, and calls create when the file is absent. Both writers build elements through
 * createTask and createEdge, which use the same element and attribute names the parser reads, so a
 * written graph can be parsed again. removeAll is a standalone DOM helper that prunes nodes by
 * type and name.
 */
package fr.ac6.platform.parsers.buildsteps;

import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.tasks.IShellTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.buildsteps.tasks.ShellTask;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformBuildable;
import fr.ac6.platform.engine.PlatformTasksExtensionEngine;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jgrapht.graph.DefaultEdge;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BuildStepsParser {
	/**
	 * The manifest is always looked up at pkgDir/buildsteps/ac6_package_buildsteps.xml, built from
	 * this name and BUILDSTEPS_DIR.
	 */
	public final static String BUILDSTEPS_MANIFEST_FILE = "ac6_package_buildsteps.xml";
	public final static String SCRIPTS_DIR = "scripts";
	public final static String BUILDSTEPS_DIR = "buildsteps";
	
	/**
	 * The element and attribute names below are shared by the parser and both writers, so renaming
	 * one changes the file format in both directions.
	 */
	public final static String BUILDSTEPS_ELEMENT = "buildsteps";
	
	public final static String TASK_ELEMENT = "task";
	public final static String TASK_ID_ATTR = "id";
	public final static String TASK_TYPE_ATTR = "type";
	public final static String TASK_FAKEROOT_ATTR = "fakeroot";
		
	public final static String TASK_NAME_ELEMENT = "name";
	public final static String TASK_DESCRIPTION_ELEMENT = "description";
	public final static String TASK_CLASS_ELEMENT = "class";
	public final static String TASK_SCRIPT_ELEMENT = "script";
	
	public final static String TASK_PROPERTIES_ELEMENT = "properties";
	public final static String TASK_PROPERTY_ELEMENT = "property";
	public final static String TASK_PROPERTY_NAME_ATTR = "name";
	public final static String TASK_PROPERTY_TYPE_ATTR = "type";
	
	/**
	 * Values of the task type attribute: internal tasks are built by the extension engine from
	 * their class element, and external tasks become ShellTask instances.
	 */
	public final static String TYPE_INTERNAL = "internal";
	public final static String TYPE_EXTERNAL = "external";
	
	public final static String EDGE_ELEMENT = "edge";
	public final static String EDGE_SOURCE_ATTR = "source";
	public final static String EDGE_TARGET_ATTR = "target";
	
	
	/**
	 * Returns null when the manifest file is missing or has no buildsteps element, so callers must
	 * tell "no manifest" apart from an empty graph.
	 */
	public static BuildStepsGraph parseBuildSteps(File pkgDir) throws ParserConfigurationException, SAXException, IOException{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		// Open the buildsteps file
		File xmlFile = new File(pkgDir, BUILDSTEPS_DIR + File.separatorChar + BUILDSTEPS_MANIFEST_FILE);
		if (xmlFile != null && xmlFile.exists()) {
			Document document = builder.parse(xmlFile);
			document.getDocumentElement().normalize();
			// Only the first buildsteps element is used, wherever it sits in the document.
			Node nodeBuildTasks = document.getElementsByTagName(BUILDSTEPS_ELEMENT).item(0);
			if (nodeBuildTasks != null && nodeBuildTasks.getNodeType() == Node.ELEMENT_NODE) {
				Element eBuildTasks = (Element) nodeBuildTasks;
				BuildStepsGraph buildGraph = new BuildStepsGraph();
	    		
				
				// Load the tasks
	    		NodeList nodeTasks = eBuildTasks.getElementsByTagName(TASK_ELEMENT);
	    		for (int i = 0; i < nodeTasks.getLength(); i++) {
		    		Node nodeTask = nodeTasks.item(i);
		    		if (nodeTask != null && nodeTask.getNodeType() == Node.ELEMENT_NODE) {
		    			Element eTask = (Element) nodeTask;

		    			String id = eTask.getAttribute(TASK_ID_ATTR);
		    			String type = eTask.getAttribute(TASK_TYPE_ATTR);
		    			String fakeroot = eTask.getAttribute(TASK_FAKEROOT_ATTR);
		    			// The name element is required: if it is missing, item(0) returns null and
		    			// getTextContent throws a NullPointerException that aborts the whole
		    			// parse.
		    			String name = eTask.getElementsByTagName(TASK_NAME_ELEMENT).item(0).getTextContent();
		    			String description = null;
		    			if (eTask.getElementsByTagName(TASK_DESCRIPTION_ELEMENT).getLength() > 0){
		    				description = eTask.getElementsByTagName(TASK_DESCRIPTION_ELEMENT).item(0).getTextContent();
		    			}
		    			
		    			ITask task = null;
		    			
		    			// Instantiate (with factory) and add the internal tasks
		    			if (type.equals(TYPE_INTERNAL)) {
		    				String parentClassId = eTask.getElementsByTagName(TASK_CLASS_ELEMENT).item(0).getTextContent();
		    				// The factory may return null, for example for an unknown class id;
		    				// the task is then dropped, and edges that name it have no task to
		    				// link to.
		    				task = PlatformTasksExtensionEngine.createTask(parentClassId, id, name);
		    				if (task != null) {
		    					
		    					// Add a script name if it is a shell task
			    				if (task instanceof IShellTask) {
			    					// For internal shell tasks, the fakeroot attribute is applied
			    					// only when a script element is present.
			    					if (eTask.getElementsByTagName(TASK_SCRIPT_ELEMENT).getLength() > 0) {
				    					String scriptName = eTask.getElementsByTagName(TASK_SCRIPT_ELEMENT).item(0).getTextContent();
				    					if (scriptName != null && !scriptName.isEmpty()){
					    					((IShellTask) task).setScriptName(scriptName);
				    					}
				    					
				    					// Set the fakeroot attribute
				    					if (fakeroot != null) {
				    						// Any value other than exactly "true" or "false",
				    						// including an absent attribute, leaves the task's
				    						// existing fakeroot setting as it is.
				    						if (fakeroot.equals("false")) {
				    							((IShellTask) task).setFakeroot(false);
				    						} else if (fakeroot.equals("true")) {
				    							((IShellTask) task).setFakeroot(true);
				    						}
				    					}
			    					}
			    				}
		    				}
		    				
		    			// Instantiate and add the external tasks 
		    			} else if (type.equals(TYPE_EXTERNAL)) {
		    				// External tasks must have a script element, or item(0) is null and
		    				// the parse fails with a NullPointerException.
		    				String scriptName = eTask.getElementsByTagName(TASK_SCRIPT_ELEMENT).item(0).getTextContent();
		    				task = new ShellTask(id, name);
		    				
		    				if (description != null) {
		    					// The description is applied only to external tasks; internal
		    					// tasks get none from the XML here.
		    					task.setDescription(description);
		    				}
		    				
	    					if (scriptName != null) {
		    					((IShellTask) task).setScriptName(scriptName);
	    					}
	    					
	    					// Set the fakeroot attribute
	    					if (fakeroot != null) {
	    						if (fakeroot.equals("false")) {
	    							((IShellTask) task).setFakeroot(false);
	    						} else if (fakeroot.equals("true")) {
	    							((IShellTask) task).setFakeroot(true);
	    						}
	    					}
		    			} 
		    			
		    			// Add the properties to the build task
		    			if (task != null) {
		    				// Parse the properties of a task
				    		NodeList nodeProperties = eTask.getElementsByTagName(TASK_PROPERTIES_ELEMENT);
				    		if (nodeProperties != null && nodeProperties.getLength() > 0) {
			    				// Create its setting store and associate it to the task
			    				SettingStore store = new SettingStore();
			    				// Only the first properties element is read; property elements are
			    				// then gathered from anywhere beneath it.
			    				Element eProps = (Element) nodeProperties.item(0);
			    				NodeList listNodeProperties = eProps.getElementsByTagName(TASK_PROPERTY_ELEMENT);
			    				for (int j = 0; j < listNodeProperties.getLength(); j++) {
			    					Node nodeProp = listNodeProperties.item(j);
			    					if (nodeProp != null && nodeProp.getNodeType() == Node.ELEMENT_NODE) {
			    						Element eProp = (Element) nodeProp;
			    						String key = eProp.getAttribute(TASK_PROPERTY_NAME_ATTR);
			    						ISetting setting = new Setting(key);
			    						setting.setType(eProp.getAttribute(TASK_PROPERTY_TYPE_ATTR));
			    						// The setting value is the element's full text content, so
			    						// <property name="opt" type="string">-O2</property> gives
			    						// a setting named opt of type string with value "-O2".
			    						setting.setValue(eProp.getTextContent());
			    						store.addSetting(key, setting);
			    					}
			    				}
			    				task.setSettingStore(store);
				    		}
		    				// A task is added whether or not it had properties; without them
		    				// setSettingStore is never called.
		    				buildGraph.addTask(task);
		    			}	
		    		}
	    		}
	    		
	    		
	    		// Parse the edges
	    		NodeList nodeEdges = eBuildTasks.getElementsByTagName(EDGE_ELEMENT);
	    		for (int i = 0; i < nodeEdges.getLength(); i++) {
	    			Node nodeEdge = nodeEdges.item(i);
	    			if (nodeEdge != null && nodeEdge.getNodeType() == Node.ELEMENT_NODE) {
	    				Element eEdge = (Element) nodeEdge;
	    				String srcId = eEdge.getAttribute(EDGE_SOURCE_ATTR);
	    				String targetId = eEdge.getAttribute(EDGE_TARGET_ATTR);
	    				
	    				// Check the result, if not added add as a dependency edge
	    				int res = buildGraph.addEdge(srcId, targetId);
	    				// When addEdge reports failure, the pair is kept as a dependency edge
	    				// instead. The writers emit both kinds as plain edge elements, so on the
	    				// next parse they go through this same fallback.
	    				if (res == BuildStepsGraph.GRAPH_ACTION_FAILED) {
	    					buildGraph.addDependencyEdge(srcId, targetId);
	    				}
	    			}
	    		}
				
	    		return buildGraph;
			}	
		}
		
		return null;
	}
		
	
	/**
	 * Does nothing when the buildable has no graph. An existing file is rewritten in place, which
	 * keeps its prolog and root element; otherwise create builds a new one.
	 */
	public static void write(File pkgDir, IPlatformBuildable buildable) throws ParserConfigurationException, SAXException, IOException, TransformerException{
		BuildStepsGraph buildStepsGraph = buildable.getBuildStepsGraph();
		if (buildStepsGraph != null) {
			// Parse the build steps manifest file
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    DocumentBuilder builder = domFactory.newDocumentBuilder();
		    
		    File xmlFile = new File(pkgDir, BUILDSTEPS_DIR + File.separatorChar + BUILDSTEPS_MANIFEST_FILE);
			if (xmlFile != null && xmlFile.exists()) {
				Document document = builder.parse(xmlFile);
				document.getDocumentElement().normalize();
				Node nodeBuildSteps = document.getElementsByTagName(BUILDSTEPS_ELEMENT).item(0);
				// If the root has no buildsteps element, nothing is replaced, but the document is
				// still serialized back to the file below.
				if (nodeBuildSteps != null && nodeBuildSteps.getNodeType() == Node.ELEMENT_NODE) {
					Element eBuildSteps = ((Element) nodeBuildSteps);
					
					//Delete all the children from the nodeBuildSteps node
					while (nodeBuildSteps.hasChildNodes()) {
						nodeBuildSteps.removeChild(nodeBuildSteps.getFirstChild());
				    }
					
					// Write (add) the tasks to the buildsteps node
					for (ITask task : buildStepsGraph.getOrderedListTasks()) {
						Element eTask = createTask(document, task);
						if (eTask != null) {
							eBuildSteps.appendChild(eTask);
						}
					}
					
					// Write the edges to the buildsteps node
					for (DefaultEdge edge : buildStepsGraph.getListEdges()) {
						String sourceId = buildStepsGraph.getGraph().getEdgeSource(edge).getId();
						String targetId = buildStepsGraph.getGraph().getEdgeTarget(edge).getId();
						
						Element eEdge = createEdge(document, sourceId, targetId);
						if (eEdge != null) {
							eBuildSteps.appendChild(eEdge);
						}
					} 
					
					// Write the edges dependency to the buildsteps node
					for (Entry<String, String> edge : buildStepsGraph.getListDependencyEdges()) {
						String sourceId = edge.getKey();
						String targetId = edge.getValue();
						
						Element eEdge = createEdge(document, sourceId, targetId);
						if (eEdge != null) {
							eBuildSteps.appendChild(eEdge);
						}
					} 
				}
				
				// Write the content into xml file
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer;
				transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				// indent-amount is a property of the Apache-based transformer built into the JDK;
				// other transformers may ignore it and use their own indent.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				DOMSource source = new DOMSource(document);
				StreamResult result = new StreamResult(xmlFile);
				// The whole file is overwritten from the in-memory document, so a failure during
				// transform can leave it partly written.
				transformer.transform(source, result);
			} else {
				// Create a new buildsteps manifest file
				create(pkgDir, buildable);
			}
		}
	}
	
	
	
	/**
	 * The graph must be non-null here, because its lists are read without a check; write only
	 * calls this after its own null check.
	 */
	public static void create(File pkgDir, IPlatformBuildable buildable) throws ParserConfigurationException, TransformerException{
		BuildStepsGraph buildStepsGraph = buildable.getBuildStepsGraph();
		File buildStepsDir = new File(pkgDir, BUILDSTEPS_DIR);
		if (!buildStepsDir.exists()) {
			// The result of mkdirs is not checked; if the directory cannot be made, the error
			// shows up when the transformer opens the output file.
			buildStepsDir.mkdirs();
		}
		
		// This factory only creates an empty document and parses nothing, so it is not given the
		// entity and DTD features the readers set.
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
	    DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
	    Document newDoc = domBuilder.newDocument();
	    Element eBuildSteps = newDoc.createElement(BUILDSTEPS_ELEMENT);
	    
	    for (ITask task : buildStepsGraph.getListTasks()) {
			Element eTask = createTask(newDoc, task);
			if (eTask != null) {
				eBuildSteps.appendChild(eTask);
			}
		}
	    
	    
	    for (DefaultEdge edge : buildStepsGraph.getListEdges()) {
			String sourceId = buildStepsGraph.getGraph().getEdgeSource(edge).getId();
			String targetId = buildStepsGraph.getGraph().getEdgeTarget(edge).getId();
			
			Element eEdge = createEdge(newDoc, sourceId, targetId);
			if (eEdge != null) {
				eBuildSteps.appendChild(eEdge);
			}
		} 
	    
	    // Write the edges dependency to the buildsteps node
		for (Entry<String, String> edge : buildStepsGraph.getListDependencyEdges()) {
			String sourceId = edge.getKey();
			String targetId = edge.getValue();
			
			Element eEdge = createEdge(newDoc, sourceId, targetId);
			if (eEdge != null) {
				eBuildSteps.appendChild(eEdge);
			}
		} 
	    
		// The root is attached only after all its children are built; a DOM Document accepts a
		// single document element.
		newDoc.appendChild(eBuildSteps);

		// Write the content into xml file
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer aTransformer = tFactory.newTransformer();
		aTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
		aTransformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			    
	    Source src = new DOMSource(newDoc);
	    Result dest = new StreamResult(new File(buildStepsDir, BUILDSTEPS_MANIFEST_FILE));
	    aTransformer.transform(src, dest);
	}
	
	/**
	 * Produces, for example, <task id="t1" type="external"
	 * fakeroot="false"><name>Build</name><description/><script>build.sh</script></task> for a
	 * ShellTask without settings.
	 */
	private static Element createTask(Document doc, ITask task) {
		Element eTask = doc.createElement(TASK_ELEMENT);
		String taskId = task.getId();
		String taskType = TYPE_INTERNAL;
		// Only ShellTask instances, including subclasses, are written as external; every other
		// ITask, including other IShellTask implementations, is written as internal with a class
		// element.
		if (task instanceof ShellTask) {
			taskType = TYPE_EXTERNAL;
		}
		eTask.setAttribute(TASK_ID_ATTR, taskId);
		eTask.setAttribute(TASK_TYPE_ATTR, taskType);
		
		// Add attributes to the task 
		
		// Add name
		Element eName = doc.createElement(TASK_NAME_ELEMENT);
		if (task.getName() != null) {
			eName.setTextContent(task.getName());
		}
		eTask.appendChild(eName);

		// Add description
		Element eDescription = doc.createElement(TASK_DESCRIPTION_ELEMENT);
		if (task.getDescription() != null) {
			eDescription.setTextContent(task.getDescription());
		}
		eTask.appendChild(eDescription);
		
		if (taskType.equals(TYPE_INTERNAL)) {
			Element eParent = doc.createElement(TASK_CLASS_ELEMENT);
			// The class id written here is what the parser passes back to the extension engine's
			// createTask to rebuild the internal task.
			eParent.setTextContent(task.getClassId());
			eTask.appendChild(eParent);
			if (task instanceof IShellTask) {						
				if (((IShellTask) task).getName() != null) {
					// Append the fakeroot attribute 
					eTask.setAttribute(TASK_FAKEROOT_ATTR, (((IShellTask) task).isFakeroot() ? "true" : "false"));
					
					// Append the script file
					Element eScript = doc.createElement(TASK_SCRIPT_ELEMENT);
					eScript.setTextContent(((IShellTask) task).getScriptName());
					eTask.appendChild(eScript);
				}
				
			}
		}else if (taskType.equals(TYPE_EXTERNAL)) {
			// Append the fakeroot attribute 
			eTask.setAttribute(TASK_FAKEROOT_ATTR, (((IShellTask) task).isFakeroot() ? "true" : "false"));
			
			// Append the script file
			Element eScript = doc.createElement(TASK_SCRIPT_ELEMENT);
			if (((IShellTask) task).getName() != null) {
				eScript.setTextContent(((IShellTask) task).getScriptName());
			}
			eTask.appendChild(eScript);
		} 
		
		// Add the task setting store
		Map<String, ISetting> mapSettings = task.getSettingStore().getMapSettings();
		// A properties element is written only when there is at least one setting, which matches
		// the parser, which builds a store only when such an element exists.
		if (mapSettings != null && mapSettings.size() > 0) {
			Node nodeProperties = doc.createElement(TASK_PROPERTIES_ELEMENT);
			eTask.appendChild(nodeProperties);
			
			for (String key : mapSettings.keySet()) {
				Element eProp = doc.createElement(TASK_PROPERTY_ELEMENT);
				ISetting setting = mapSettings.get(key);
				// The name attribute comes from the setting's own name, not the map key; on reload
				// that name becomes both the key and the setting name.
				eProp.setAttribute(TASK_PROPERTY_NAME_ATTR, setting.getName());
				eProp.setAttribute(TASK_PROPERTY_TYPE_ATTR, setting.getType());
				eProp.setTextContent(setting.getValue());
				nodeProperties.appendChild(eProp);
			}
			return eTask;
		} else {
			return eTask;
		}
	}
	
	/**
	 * Always returns a new element, so the callers' null checks never skip an edge.
	 */
	private static Element createEdge(Document doc, String sourceId, String targetId) {
		Element eEdge = doc.createElement(EDGE_ELEMENT);
		eEdge.setAttribute(EDGE_SOURCE_ATTR, sourceId);
		eEdge.setAttribute(EDGE_TARGET_ATTR, targetId);
		return eEdge;
	}
	
	
	/**
	 * Removes every node of the given type whose name matches, or of any name when name is null.
	 * For example, removeAll(doc, Node.COMMENT_NODE, null) strips all comments. A matching node is
	 * removed with its whole subtree and is not searched further.
	 */
	public static void removeAll(Node node, short nodeType, String name) {
	    if (node != null) {
			if (node.getNodeType() == nodeType && (name == null || node.getNodeName().equals(name))) {
				// A matching node must have a parent: if it is the node passed in and has none,
				// getParentNode returns null and this throws a NullPointerException.
				node.getParentNode().removeChild(node);
			} else {
				// Visit the children
				NodeList list = node.getChildNodes();
				// The list is live, so it is walked from the end: removing a child leaves the
				// indices of those still to visit unchanged
				for (int i = list.getLength() - 1; i >= 0; i--) {
					removeAll(list.item(i), nodeType, name);
				}
			}
		}
	} 
}
