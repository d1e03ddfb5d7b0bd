package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

/**
 * A {@link ITask} that deals with the installation of the package in the chosen system.
 */
public class InstallTask extends AbstractShellTask implements IInstallTask {
	
	/**
	 * Class id for plugin entry points, returned by getClassId.
	 */
	public final static String SUPER_ID = "fr.ac6.platform.default.task.installTask";

	/**
	 * {@link InstallTask}'s constructor
	 */
	public InstallTask() {
		super();
		setName("Install");
		setDescription("Install the packages");
		// Every constructor sets install.sh and the same description; only the no-arg one sets the
		// name, the others pass it to super.
		setScriptName("install.sh");
	}

	/**
	 * {@link InstallTask}'s constructor
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public InstallTask(IPlatformPackage pkg) {
		super("Install", pkg);
		
		setDescription("Install the packages");
		setScriptName("install.sh");
	}
	
	/**
	 * {@link InstallTask}'s constructor
	 * @param name Task's name
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public InstallTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		
		setDescription("Install the packages");
		setScriptName("install.sh");
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}
}
