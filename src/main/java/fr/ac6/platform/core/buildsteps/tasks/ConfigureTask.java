package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Class used to define the configure step
 *
 */
public class ConfigureTask extends AbstractShellTask implements IConfigureTask  {

	/**
	 * The super task identifier
	 */
	public static final String SUPER_ID = "fr.ac6.platform.default.task.configureTask"; //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public ConfigureTask() {
		setName("Configure");
		setDescription("Configure the project");
		setScriptName("configure.sh");
	}

	/**
	 * Constructor
	 *
	 * @param pkg The task package
	 */
	public ConfigureTask(IPlatformPackage pkg) {
		super("Configure", pkg);
		setDescription("Configure the project");
		setScriptName("configure.sh");
	}

	/**
	 * Constructor
	 *
	 * @param name The task name
	 * @param pkg The task package
	 */
	public ConfigureTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		setDescription("Configure the project");
		setScriptName("configure.sh");
	}

	/*
	 * Superoverride
	 */

	@Override
	public String getClassId() {
		return SUPER_ID;
	}

	@Override
	public int execute(IProgressMonitor monitor) {
		// Adds nothing to the shell execution. It is kept as an override point.
		return super.execute(monitor);
	}


	@Override
	protected String getParams() {
		// These params feed the tag comparison, so any change in them makes the step outdated.
		return super.getParams();
	}
}
