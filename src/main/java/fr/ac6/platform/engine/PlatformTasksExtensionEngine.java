package fr.ac6.platform.engine;

import fr.ac6.platform.core.buildsteps.tasks.ITask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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
public final class PlatformTasksExtensionEngine {

	/**
	 * Tag for task element.
	 */
	public static final String ELEMENT_TASK = "task";

	/**
	 * Tag for task id.
	 */
	public static final String TASK_ID = "id";

	/**
	 * Tag for task name.
	 */
	public static final String TASK_NAME = "name";

	/**
	 * Tag for task class.
	 */
	public static final String TASK_CLASS = "class";

	/**
	 * Tag for task element dependencies.
	 */
	public static final String ELEMENT_REQUERING = "requiring";

	/**
	 * Tag for required task id.
	 */
	public static final String REQUERING_ID = "id";

	/**
	 * Tag for task association element.
	 */
	public static final String ELEMENT_ASSOCIATION = "association";
	
	/**
	 * Tag for package id.
	 */
	public static final String PACKAGE_ID = "packageId";

	private static final String TASK_EXTENSION_POINT_ID = "fr.ac6.platform.core.buildsteps.Task";

	private static final String TASK_ASSOCIATION_EXTENSION_POINT_ID = "fr.ac6.platform.core.buildsteps.TaskAssociation";

	/**
	 * Creates a new task instance of the declared task whose id equals parentId. A non-null id or
	 * name replaces the declared one. Requirements are not set here. Returns null when no task
	 * matches, when the extension point is missing, or when creation fails. This method is not
	 * synchronized, unlike the loaders.
	 */
	public static ITask createTask(String parentId, String id, String name) {
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(TASK_EXTENSION_POINT_ID);
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			if (extensions != null) {
				for (int i = 0; i < extensions.length; i++) {
					IExtension extension = extensions[i];
					IConfigurationElement[] elements = extension.getConfigurationElements();
					for (int k = 0; k < elements.length; k++) {
						IConfigurationElement element = elements[k];
						if (element.getName().equals(ELEMENT_TASK)) {
							String taskId = element.getAttribute(TASK_ID);
							String taskName = element.getAttribute(TASK_NAME);
							// The first matching element that yields an ITask wins. If creating it
							// fails or gives another type, the search goes on to later elements
							// with the same id.
							if (taskId.equals(parentId)) {
								try {
									Object o = element.createExecutableExtension(TASK_CLASS);
									if (o instanceof ITask) {
										ITask task = (ITask) o;
										if (id != null) {
											task.setId(id);
										} else {
											task.setId(taskId);
										}

										if (name != null) {
											task.setName(name);
										} else {
											task.setName(taskName);
										}
										return task;
									}
								} catch (CoreException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				// Reached when no element with parentId produced a task.
				return null;
			}
		}
		return null;
	}

	/**
	 * Parses all extension points defined in fr.ac6.platform.core.buildsteps.Task 
	 * and return the list generated
	 *
	 * @return a <code>Map<String, ITask></code>
	 * @throws BuildException exception if an error occurred while parsing extensions
	 */
	public static Map<String, ITask> loadExtensions() throws BuildException {
		return loadExtensionsSynchronized();
	}

	/**
	 * Parses all extension points defined in fr.ac6.platform.core.buildsteps.Task 
	 * and return the list of task id generated
	 *
	 * @return a <code>Map<String, String></code>
	 * @throws BuildException exception if an error occurred while parsing extensions
	 */
	public static Map<String, String> loadTaskId() throws BuildException {
		return loadTaskIdSynchronized();
	}

	/**
	 * synchronized version
	 *
	 * @throws BuildException exception if an error occurred while parsing
	 * extensions
	 */
	private synchronized static Map<String, ITask> loadExtensionsSynchronized() throws BuildException {
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(TASK_EXTENSION_POINT_ID);
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			Map<String, ITask> taskMap = new HashMap<String, ITask>();
			if (extensions != null) {
				for (int i = 0; i < extensions.length; i++) {
					IExtension extension = extensions[i];
					IConfigurationElement[] elements = extension.getConfigurationElements();
					for (int k = 0; k < elements.length; k++) {
						// Reset for every element so that a task from an earlier element is never
						// reused.
						ITask fTask = null;
						IConfigurationElement element = elements[k];
						if (element.getName().equals(ELEMENT_TASK)) {
							String id = element.getAttribute(TASK_ID);
							String name = element.getAttribute(TASK_NAME);

							try {
								Object o = element.createExecutableExtension(TASK_CLASS);
								if (o instanceof ITask) {
									fTask = (ITask) o;
								}
								if (fTask != null) {
									// Only requiring children add entries; other children are
									// skipped.
									IConfigurationElement[] req_elements = element.getChildren();
									ArrayList<String> listRequirements = new ArrayList<>();

									for (int j = 0; j < req_elements.length; j++) {
										IConfigurationElement req_element = req_elements[j];
										if (req_element.getName().equals(ELEMENT_REQUERING))
											listRequirements.add(req_element.getAttribute(REQUERING_ID));
									}
									fTask.setId(id);
									fTask.setName(name);
									fTask.setRequirements(listRequirements);
									// Keyed by task id, so a later task declared with the same id
									// replaces the earlier one.
									taskMap.put(id, fTask);
								}
							} catch (CoreException e) {
								e.printStackTrace();
							}
						}
					}
				}
				return taskMap;
			}
			return taskMap;
		}
		return null;
	}

	/**
	 * synchronized version
	 *
	 * @throws BuildException exception if an error occurred while parsing
	 * extensions
	 */
	private synchronized static Map<String, String> loadTaskIdSynchronized() throws BuildException {
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(TASK_EXTENSION_POINT_ID);
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			Map<String, String> taskMap = new HashMap<String, String>();
			if (extensions != null) {
				for (int i = 0; i < extensions.length; i++) {
					IExtension extension = extensions[i];
					IConfigurationElement[] elements = extension.getConfigurationElements();
					for (int k = 0; k < elements.length; k++) {
						IConfigurationElement element = elements[k];
						if (element.getName().equals(ELEMENT_TASK)) {
							String id = element.getAttribute(TASK_ID);
							String name = element.getAttribute(TASK_NAME);
							// Keyed by task name and mapped to the id. If two tasks share a name,
							// the id of the last one read is kept.
							taskMap.put(name, id);
						}
					}
				}
				return taskMap;
			}
			return taskMap;
		}
		// A null return tells callers the extension point is missing, which is different from an
		// empty map.
		return null;
	}

	/**
	 * Parses all extension points defined in fr.ac6.platform.core.buildsteps.TaskAssociation 
	 * and return the list generated
	 *
	 * @return a <code>Map<String, Set<String>></code>
	 * @throws BuildException exception if an error occurred while parsing extensions
	 */
	public static Map<String, Set<String>> loadTaskAssociation() throws BuildException {
		return loadTaskAssociationSynchronized();
	}

	/**
	 * synchronized version
	 *
	 * @throws BuildException exception if an error occurred while parsing
	 * extensions
	 */
	private synchronized static Map<String, Set<String>> loadTaskAssociationSynchronized() throws BuildException {
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(TASK_ASSOCIATION_EXTENSION_POINT_ID);
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			Map<String, Set<String>> taskMap = new HashMap<String, Set<String>>();
			if (extensions != null) {
				for (int i = 0; i < extensions.length; i++) {
					IExtension extension = extensions[i];
					IConfigurationElement[] elements = extension.getConfigurationElements();
					for (int k = 0; k < elements.length; k++) {
						IConfigurationElement element = elements[k];
						if (element.getName().equals(ELEMENT_ASSOCIATION)) {
							String packageId = element.getAttribute(PACKAGE_ID);
							// Only task children are read. The set removes duplicate task ids
							// within one association.
							IConfigurationElement[] taskElements = element.getChildren(ELEMENT_TASK);
							Set<String> listTasks = new HashSet<String>();
							for (int l = 0; l < taskElements.length; l++) {
								String taskId = taskElements[l].getAttribute(TASK_ID);
								listTasks.add(taskId);
							}
							// Keyed by package id. A later association for the same package
							// replaces the earlier set instead of merging with it.
							taskMap.put(packageId, listTasks);
						}
					}
				}
				return taskMap;
			}
			return taskMap;
		}
		// A null return tells callers the extension point is missing, which is different from an
		// empty map.
		return null;
	}
}
