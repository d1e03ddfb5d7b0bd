package fr.ac6.platform.core;

import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.tasks.TaskFactory;

/**
 * Gives a platform the build steps it has when it has none of its own.
 */
public class PlatformFactory {

	/**
	 * The platform's own tasks, which build the platform, all its packages, all its kernels and all
	 * its root file systems.
	 */
	public static final String[] DEFAULT_PLATFORM_TASKS = {
			"fr.ac6.platform.label.task.platform.platformBuildTask", //$NON-NLS-1$
			"fr.ac6.platform.label.task.platform.buildAllPackagesTask", //$NON-NLS-1$
			"fr.ac6.platform.label.task.platform.buildAllKernelsTask", //$NON-NLS-1$
			"fr.ac6.platform.label.task.platform.buildAllRootfsTask" //$NON-NLS-1$
	};

	public static void addDefaultTasks(PlatformProject platform) {
		BuildStepsGraph graph = new BuildStepsGraph();
		for (String classId : DEFAULT_PLATFORM_TASKS) {
			graph.addTask(TaskFactory.createNewInternalTask(null, platform, classId));
		}
		platform.setBuildStepsGraph(graph);
	}
}
