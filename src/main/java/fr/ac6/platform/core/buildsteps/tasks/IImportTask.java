package fr.ac6.platform.core.buildsteps.tasks;

/**
 * A Task importing the package source into an Eclipse project.
 */
public interface IImportTask extends ITask {

	/**
	 * ImportTask takes its default name and description from these constants.
	 */
	public final static String TASK_NAME = "Import";

	public final static String TASK_DESCRIPTION = "Import the package source into Eclipse project";
}
