package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A {@link ITask} that deals with the import of a package deployement in the workspace.
 * <p>
 * This is an Internal Job (java-based) thus it is performed by the plugin.
 */
public class ImportTask extends AbstractInternalTask implements IImportTask {

	public final static String SUPER_ID = "fr.ac6.platform.default.task.importTask";

	/**
	 * {@link ImportTask}'s constructor
	 */
	public ImportTask() {
		super();
		
		setName(TASK_NAME);
		setDescription(TASK_DESCRIPTION);
	}

	/**
	 * {@link ImportTask}'s constructor
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public ImportTask(IPlatformPackage pkg) {
		super(TASK_NAME, pkg);
		
		setDescription(TASK_DESCRIPTION);
	}

	/**
	 * {@link ImportTask}'s constructor
	 * @param name Module's name
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public ImportTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		
		setDescription(TASK_DESCRIPTION);
	}

	@Override
	public int execute(IProgressMonitor monitor) {
		// Import the package as an Eclipse project
		getPackage().getType().getFactory().setPlatform(getPlatform());
		// Success needs a returned project that also exists in the workspace; a null or missing
		// project gives EXECUTION_FAIL.
		IProject project = getPackage().getType().getFactory().importAsIProject(getPackage(), monitor);
		if(project != null && project.exists())
			return ITask.EXECUTION_DONE;
		else
			return ITask.EXECUTION_FAIL;
	}
	
	@Override
	public String getClassId() {
		return SUPER_ID;
	}
}
