package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.utils.ResourcesUtils;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Java-based task copying the package resources into the package project.
 */
public class ResourcesTask extends AbstractInternalTask implements IResourcesTask {
	
	public final static String SUPER_ID = "fr.ac6.platform.default.task.resourcesTask";

	/**
	 * {@link ResourcesTask}'s constructor
	 */
	public ResourcesTask() {
		super();
		
		setName("Copy Resources");
		setDescription("Copy the resources into the project directory");
	}
	
	/**
	 * {@link ResourcesTask}'s constructor
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public ResourcesTask(IPlatformPackage pkg) {
		super("Copy Resources", pkg);
		
		setDescription("Copy the resources into the project directory");
	}
	
	/**
	 * {@link ResourcesTask}'s constructor
	 * @param name Task's name
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public ResourcesTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		
		setDescription("Copy the resources into the project directory");
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int execute(IProgressMonitor monitor) {

		// The project is closed during the copy and reopened only if it was open; a CoreException
		// skips the reopen and fails the task.
		boolean toClose = false;

		try {
			while(!getPackage().getIProject().exists());
			if(getPackage().getIProject().isOpen()) {
				toClose = true;
			}
			if(toClose) {
				getPackage().getIProject().close(monitor);
			}
			
			for(File file : getPackage().getResources(getPlatform())) {
				// Resources are copied one by one in getResources order.
				ResourcesUtils.copyResourceToProject(getPackage(), file, monitor);
			}
			
			if(toClose) {
				getPackage().getIProject().open(monitor);
			}
			
		} catch (CoreException e) {
			e.printStackTrace();
			return ITask.EXECUTION_FAIL;
		}
		
		return ITask.EXECUTION_DONE;
	}
}
