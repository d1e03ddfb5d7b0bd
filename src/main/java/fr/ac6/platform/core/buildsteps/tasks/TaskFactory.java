/*
 * Static factory methods for tasks. Shell tasks are built directly as ShellTask, and internal
 * tasks come from PlatformTasksExtensionEngine, keyed by a parent task id. Each internal task gets
 * an id derived from its name and the owning package or platform id.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.definitions.IPlatformProject;
import fr.ac6.platform.engine.PlatformTasksExtensionEngine;

public class TaskFactory implements ITaskFactory {

	public static IShellTask createNewShellTask(String name, IPlatformPackage platformPackage) {
		
		IShellTask shellTask = new ShellTask(name, platformPackage);
		shellTask.setPackage(platformPackage);
		
		return shellTask;
	}
	
	public static ITask createNewInternalTask(String name, IPlatformPackage platformPackage, String parentTaskId) {
		
		String taskName = name;
		// With no name, a throwaway task is created from the parent id, with null id and name,
		// only to read its name so that an id can still be built.
		if (taskName == null) {
			taskName = PlatformTasksExtensionEngine.createTask(parentTaskId, null, null).getName();
		}
		String taskId = AbstractTask.createId(taskName, platformPackage);
		// The second engine call gets the id derived above together with the name argument exactly
		// as passed in.
		ITask newTask =  PlatformTasksExtensionEngine.createTask(parentTaskId, taskId, name);
		newTask.setPackage(platformPackage);
		
		return newTask;
	}

	public static ITask createNewInternalTask(String name, IPlatformProject platform, String parentTaskId) {
		
		String taskName = name;
		if (taskName == null) {
			taskName = PlatformTasksExtensionEngine.createTask(parentTaskId, null, null).getName();
		}
		String taskId = AbstractTask.createId(taskName, platform.getId());
		ITask newTask =  PlatformTasksExtensionEngine.createTask(parentTaskId, taskId, name);
		// The cast requires the platform to be a PlatformProject, otherwise it throws
		// ClassCastException.
		newTask.setPlatform((PlatformProject)platform);
		
		return newTask;
	}

	public static ITask copyShellTask(String name, IPlatformPackage platformPackage, ITask parentTask){
		
		ITask newTask = null;
		
		// Only ShellTask parents are copied; any other parent, including null, makes the method
		// return null.
		if(parentTask instanceof ShellTask){
			
			newTask = TaskFactory.createNewShellTask(name, platformPackage);
			newTask.setPackage(platformPackage);
			newTask.setDescription(parentTask.getDescription());
			
			((IShellTask) newTask).setScriptName(((IShellTask) parentTask).getScriptName());
		}
		
		return newTask;
	}

}
