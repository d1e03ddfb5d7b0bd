package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

/**
 * Label step for building. The no-arg constructor leaves the id and package null.
 */
public class BuildLabelTask extends AbstractLabelTask  {

	/**
	 * The super task identifier
	 */
    public static final String SUPER_ID = "fr.ac6.platform.label.task.buildTask"; //$NON-NLS-1$

    public static final String TASK_NAME = "Build";

    public static final String TASK_DESCRIPTION = "Build the package source";

	/**
	 * Constructor
	 */
	public BuildLabelTask() {
		setName(BuildLabelTask.TASK_NAME);
		setDescription(BuildLabelTask.TASK_DESCRIPTION);
	}

	/**
	 * Constructor
	 *
	 * @param pkg The task package
	 */
	public BuildLabelTask(IPlatformPackage pkg) {
        // The id derives from "Build", for example "task.build." followed by the package id.
        super(BuildLabelTask.TASK_NAME, pkg);

        setDescription(BuildLabelTask.TASK_DESCRIPTION);
	}

	/**
	 * Constructor
	 *
	 * @param name The task name
	 * @param pkg The task package
	 */
	public BuildLabelTask(String name, IPlatformPackage pkg) {
		super(name, pkg);

        setDescription(BuildLabelTask.TASK_DESCRIPTION);
	}

	/*
	 * Superoverride
	 */

	@Override
	public String getClassId() {
		return SUPER_ID;
	}
}
