package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.tasks.tags.TaskTag;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformBuildable;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

/**
 * A Task represents an atom of compiling steps (ie. Fetch, Copy, Compile), linked to
 * a {@link IPlatformPackage}. They have details about their dependencies.
 */
public interface ITask extends Comparable<ITask> {
	/**** Status ****/
	/**
	 * {@link #getStatus() Status} indicating that a {@link ITask} is ready but not yet started. 
	 */
	public static final String STATUS_READY = "";
	/**
	 * {@link #getStatus() Status} indicating that a {@link ITask} is waiting to be executed. 
	 */
	public static final String STATUS_WAIT = "Waiting...";
	/**
	 * {@link #getStatus() Status} indicating that a {@link ITask} has already been done previously. 
	 */
	public static final String STATUS_ALREADY_DONE = "Already done";
	/**
	 * {@link #getStatus() Status} indicating that a {@link ITask} is ongoing. 
	 */
	public static final String STATUS_ONGOING = "Executing...";
	/**
	 * {@link #getStatus() Status} indicating that a {@link ITask} have completed.
	 */
	public static final String STATUS_OK = "Done";
	/**
	 * {@link #getStatus() Status} indicating that a {@link ITask} have failed.
	 */
	public static final String STATUS_FAIL = "Failed";

	/**** Execution return ****/
	/**
	 * Execution result: the task has been done without problem. 
	 */
	public static final int EXECUTION_DONE = 0;

	/**
	 * Execution result: the task has failed.
	 */
	public static final int EXECUTION_FAIL = -1;

	/**********************/

	/**
	 * Gets the internal and unmodifiable property corresponding to the original id of this {@link ITask}'s
	 * implementation.
	 * @return implementation's original id.
	 */
	public String getSuperId();

	/**
	 * Classifier property, used to save this module as a reference, i.e. a {@link ITask#getSuperId()}.
	 * @return this module classifier.
	 */
	public String getId();

	/**
	 * Sets a classifier for this module.
	 * @param id
	 */
	public void setId(String id);

	/**
	 * Gets the internal and unmodifiable property corresponding to the id of implementation for plugins'
	 * entry points.
	 * @return implementation's id.
	 * 
	 * @see ITask#getId()
	 */
	public String getClassId();

	/**
	 * Name of the task : documentation property.
	 * @return Name of the task.
	 */
	public String getName();

	/**
	 * Sets a name for the task : documentation property.
	 * @param name New task name.
	 */
	public void setName(String name);

	/**
	 * Description of the task : documentation property.
	 * @return Multi-purpose task description, for the user.
	 */
	public String getDescription();

	/**
	 * Sets the description of this {@link ITask}.
	 * @param description
	 */
	public void setDescription(String description);

	/**
	 * Key property.
	 * @return Internal unique id used during the {@link ITask} execution.
	 */
	public String getKey();

	/**
	 * Sets internal necessary unique {@link ITask}'s id used during the {@link ITask} execution.
	 * @param key The new key.
	 */
	public void setKey(String key);

	/**
	 * Context property.
	 * @return Execution context indication of the {@link ITask}.
	 */
	public String getStatus();

	/**
	 * Sets the {@link ITask}'s context.
	 * @param status
	 */
	public void setStatus(String status);

	/**
	 * Options storage.
	 * @return Storage of the {@link ITask}'s options.
	 */
	public SettingStore getSettingStore();

	/**
	 * Sets {@link ITask}'s SettingStore to save options.
	 * @param store
	 */
	public void setSettingStore(SettingStore store);

	/**
	 * Execution requirements of list keys. Represents the dependencies.
	 * @return List of keys of the {@link ITask}s linked with this {@link ITask}.
	 */
	public ArrayList<String> getRequirements();

	/**
	 * Sets the dependencies of a {@link ITask}.
	 * @param requirements
	 */
	public void setRequirements(ArrayList<String> requirements);

	/**
	 * Package linked with the {@link ITask}.
	 * @return {@link IPlatformPackage} linked
	 */
	public IPlatformPackage getPackage();

	/**
	 * Associates a package to the task
	 * @param pkg The {@link IPlatformPackage} associated to this task
	 */
	public void setPackage(IPlatformPackage pkg);

	/**
	 * Platform configured with this {@link ITask}.
	 * @return {@link PlatformProject} current configured.
	 */
	public PlatformProject getPlatform();

	/**
	 * Sets the platform used by this {@link ITask}.
	 * @param platform
	 */
	public void setPlatform(PlatformProject platform);
	
	/**
	 * Source of the {@link ITask}.
	 * @return System paths where the source <b>can</b> be found.
	 */
	public IPlatformBuildable getSource();

	/**
	 * Execute a {@link ITask}.
	 * @param monitor The {@link IProgressMonitor} who controls the progress of the execution
	 * @return {@link #EXECUTION_DONE} when the execution is successful,
	 * {@link #EXECUTION_FAIL} for an execution's failure.
	 */
	public int execute(IProgressMonitor monitor);

	/**
	 * Gets the poison passphrase, a secret associated to an instance of a task.
	 * @return The poison passphrase
	 */
	public String getPoison();

	/**
	 * Gets the folder under which the TaskTag should be stored.
	 * @return IResource a resource which must be a parent of the absolute storageFolder path
	 */
	public IResource getTagParentFolder();

	/**
	 * Sets the TaskTag to the task
	 * @param tag
	 */
	public void setTag(TaskTag tag);

	/**
	 * Retrieve the task tag, which stores all important information
	 * to know if an task is outdated (history, signature...).
	 * @see #isOutdated(DirectedAcyclicGraph)
	 * @return The task tag
	 */
	public TaskTag getTag();

	/**
	 * Determines if a task is outdated, i.e. if its state is not up to date, so that
	 * its execution cannot be skipped.
	 * @param graph graph useful to determine if the task is outdated
	 * @return True if the task is outdated and must be executed, false otherwise
	 */
	public boolean isOutdated(DirectedAcyclicGraph<ITask, DefaultEdge> graph);

	/**
	 * Update the task so it can be bypassed if in a valid state,
	 * else it is invalidated.
	 * @param graph The task graph used to determine if the target sources are outdated
	 */
	public void update(DirectedAcyclicGraph<ITask, DefaultEdge> graph);

	/**
	 * Write down __history__ property of the {@link ITask}.
	 * <p>
	 * Said history is intended to be retrieved with {@link ITask#loadHistory()}.
	 */
	public void saveHistory();

	/**
	 * Loads the __history__ which must have been saved with {@link ITask#saveHistory()}.
	 */
	public void loadHistory();

	/**
	 * Ask the task to get invalidated, which means that the task's tag
	 * is reseted and the poison is changed.
	 */
	public void invalidate();

	/**
	 * Compares the specified object with this task for equality.
	 * @param o the object to compare to.
	 * @return <code>true</code> if the specified object is equal to this task
	 **/
	@Override
	public boolean equals(Object o);

	/**
	 * Output String, for convenience purpose. Used when debugging.
	 * @return Basic {@link String} representation of this {@link ITask}.
	 */
	@Override
	public String toString();

}
