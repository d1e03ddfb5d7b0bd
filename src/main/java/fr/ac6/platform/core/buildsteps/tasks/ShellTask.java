package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

/**
 * A task running a script chosen by the user; it is saved as an external task with its script
 * name.
 */
public class ShellTask extends AbstractShellTask {

	public static final String SUPER_ID = "fr.ac6.platform.default.task.shellTask"; //$NON-NLS-1$

	/**
	 * Constructor
	 *
	 * @param id The task id
	 * @param name The task name
	 */
	public ShellTask(String id, String name) {
		super(id, name);
	}

	/**
	 * Constructor
	 *
	 * @param name The task name
	 * @param pkg The task package
	 */
	public ShellTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}
}
