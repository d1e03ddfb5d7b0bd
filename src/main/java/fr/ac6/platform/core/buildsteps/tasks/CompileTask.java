package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

/**
 * A {@link ITask} that compiles the package sources.
 */
public class CompileTask extends AbstractShellTask {

	/**
	 * Class id for plugin entry points, returned by getClassId.
	 */
	public final static String SUPER_ID = "fr.ac6.platform.default.task.compileTask";

	/**
	 * {@link CompileTask}'s constructor
	 */
	public CompileTask() {
		super();
		setName("Compile");
		setDescription("Compile the project sources");
		setScriptName("compile.sh");
	}

	/**
	 * {@link CompileTask}'s constructor
	 * @param name Task's name
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public CompileTask(String name, IPlatformPackage pkg) {
		super(name, pkg);

		setDescription("Compile the project sources");
		setScriptName("compile.sh");
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}
}
