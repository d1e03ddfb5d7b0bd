package fr.ac6.platform.core.buildsteps.tasks.tags;

import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.parsers.buildsteps.TaskTagParser;
import fr.ac6.utils.MiscUtils;
import fr.ac6.utils.SHA1Utils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Records the SHA-1 and date of a task's last run. The SHA-1 covers the task's arguments, its
 * dependency values and the poison string.
 */
public class TaskTag {
		
	// Separator of the package id and the task id in a label
	private static final String LABEL_SEPARATOR = "_";
	// Separator of each label/value line
	private static final String NEWLINE = "\n";
	// Separator of the label and the value in a line
	private static final String VALUE_SEPARATOR = "=";
	
	public static final String DATE_TO_RECALC = "To recalculate"; 
	
	//Data extracts from tag file
	private String sha1tag;
	private String date;

	/**
	 * Instantiates a new task tag
	 */
	public TaskTag(){
		// The SHA-1 stays null, so the first isOutdated call reports true.
		setDate(DATE_TO_RECALC);
	}
	
	public TaskTag(String sha1tag, String date){
		this.setSha1(sha1tag);
		this.setDate(date);
	}
	/**
	 * Instantiates a new task tag
	 */
	public TaskTag(String sha1tag){
		this(sha1tag, DATE_TO_RECALC);		
	}

	/**
	 * Sets the sha1 tag
	 *
	 * @param sha1tag : tag provided
	 */
	public void setSha1(String sha1tag){
		this.sha1tag = sha1tag;
	}
	
	/**
	 * get the sha1 tag
	 *
	 * @return sha1 tag
	 */
	public String getSha1(){
		return sha1tag;
	}
	
	/**
	 * get the date of tag
	 * 
	 * @return date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * Sets the date tag
	 *
	 * @param date : date provided
	 */
	public void setDate(String date) {
		this.date = date;
	}
	
	/**
	 * Detection of a change in the input arguments of the task compared to a reference
	 * @param pkgId the id of the package
	 * @param taskId the id of task
	 * @param args the string of all arguments
	 * @param poison the string of tasks which poison will destroy all children
	 * @param mapDependencyTasks the dependency tasks and their values
	 * 
	 * @return {@code true} is outdated, otherwise {@code false}
	 */
	public boolean isOutdated(String pkgId, String taskId, String args, String poison, Map<ITask, String> mapDependencyTasks){
		// A tag that was never computed always counts as outdated.
		if(this.getSha1() == null){
			return true;
		}

		// Any change in arguments, poison or a dependency value changes the hash and marks the
		// task outdated.
		if(!this.getSha1().equals(getCurrentTag(pkgId, taskId,args, poison, mapDependencyTasks))){
			return true;
		}
		
		return false;
	}
	
	/**
	 * update the tag's date and generate new sha1 tag
	 * 
	 * @param pkgId the id of the package
	 * @param taskId the id of task
	 * @param args the string of all arguments
	 * @param poison the poison string
	 * @param mapDependencyTasks the dependency tasks and their values
	 */
	public void updateTag(String pkgId, String taskId, String args, String poison, Map<ITask, String> mapDependencyTasks){
		// Date and SHA-1 change together, so the date matches the hash just computed.
		setDate(MiscUtils.getCurrentDate("HH:mm:ss yyyy-MM-dd"));
		setSha1(TaskTag.getCurrentTag(pkgId, taskId, args, poison, mapDependencyTasks));
	}
	
	public void saveTag(String pkgId, String taskId) throws IOException{
		TaskTagParser.write(pkgId, taskId, this);
	}
	
	public void saveTag(IProject project, String taskId) throws IOException, CoreException{
		TaskTagParser.write(project, taskId, this);
	}
	
	/**
	 * Save the tag of the task under the given resource
	 * @param resource The resource (project, file or folder) that contains the tag
	 * @param taskId The name of the tag to be saved
	 * @throws IOException
	 * @throws CoreException
	 */
	public void saveTag(IResource resource, String taskId) throws IOException, CoreException{
		TaskTagParser.write(resource, taskId, this);
	}

	/**
	 * Save the tag of the task under the given directory
	 * The difference between this and saveTag(IResource, String) is to save to a file instead of a resource
	 * @param srcDir The directory that contains the tag
	 * @param taskId The name of the tag to be saved
	 * @throws IOException
	 * @throws CoreException
	 */
	public void saveTag(File srcDir, String taskId) throws IOException, CoreException {
		TaskTagParser.write(srcDir, taskId, this);
	}
	// All methods relative to the handling of tags calculations from the task
	//---------------------------------------------------------------------------------------------
	
	/**
	 * calculates and returns the new tag sha1 tag
	 * 
	 * @param pkgId
	 * @param taskId
	 * @param args
	 * @param poison
	 * @param mapDependencyTasks
	 * @return tag
	 */
	public static String getCurrentTag(String pkgId, String taskId, String args, String poison, Map<ITask, String> mapDependencyTasks){
		String entry = getPassphrase(pkgId,taskId,args, mapDependencyTasks);
		
		// The poison is appended after the last newline. A null poison is hashed as the text
		// "null".
		return SHA1Utils.hashHex(entry + poison);
	}
		
	/**
	 * Computation of the entry built from the task and its dependencies
	 * @param pkgId
	 * @param taskId
	 * @param inputs
	 * @param mapDependencyTasks
	 * @return the string to be hashed
	 */
	private static String getPassphrase(String pkgId, String taskId, String inputs, Map<ITask, String> mapDependencyTasks){
		StringBuilder entry = new StringBuilder();
		
		// The first line describes the task itself: pkgId "p", taskId "t" and args "a" give
		// "p_t=a\n".
		entry.append(pkgId + LABEL_SEPARATOR + taskId + VALUE_SEPARATOR);
		entry.append(inputs);
		entry.append(NEWLINE);
		
		// Dependencies follow, one line each, in the map's iteration order, so equal inputs give
		// equal hashes only if that order is stable. Every dependency task needs a package.
		for(ITask task : mapDependencyTasks.keySet()){
			entry.append(task.getPackage().getId() + LABEL_SEPARATOR + task.getId() + VALUE_SEPARATOR + mapDependencyTasks.get(task));
			entry.append(NEWLINE);
		}
		
		return entry.toString();
	}
	
	/**
	 * Only the date is reset. The SHA-1 is kept, so isOutdated gives the same answer as before.
	 */
	public void reset(){
		setDate(DATE_TO_RECALC);
	}
}
