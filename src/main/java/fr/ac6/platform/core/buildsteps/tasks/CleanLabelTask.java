package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

/**
 * Label step for cleaning. The no-arg constructor leaves the id and package null.
 */
public class CleanLabelTask extends AbstractLabelTask {

	/**
	 * The super task identifier
	 */
	public static final String SUPER_ID = "fr.ac6.platform.label.task.cleanTask"; //$NON-NLS-1$

    public static final String TASK_NAME = "Clean";

    public static final String TASK_DESCRIPTION = "Clean the package";

	/**
	 * Constructor
	 */
	public CleanLabelTask() {
        setName(CleanLabelTask.TASK_NAME);
        setDescription(CleanLabelTask.TASK_DESCRIPTION);
	}

	/**
	 * Constructor
	 *
	 * @param pkg The task package
	 */
	public CleanLabelTask(IPlatformPackage pkg) {
        super(CleanLabelTask.TASK_NAME, pkg);

        setDescription(CleanLabelTask.TASK_DESCRIPTION);
	}

	/**
	 * Constructor
	 *
	 * @param name The task name
	 * @param pkg The task package
	 */
	public CleanLabelTask(String name, IPlatformPackage pkg) {
		super(name, pkg);

        setDescription(CleanLabelTask.TASK_DESCRIPTION);
	}

	/*
	 * Superoverride
	 */

	@Override
	public String getClassId() {
		return SUPER_ID;
	}

	@Override
	public boolean isOutdated(DirectedAcyclicGraph<ITask, DefaultEdge> graph) {
		// Always outdated, so clean runs on every request whatever the recorded history says.
		return true;
	}
}
