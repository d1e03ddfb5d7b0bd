/*
 * Shell task that runs shell.sh to open a new shell, using the default fakeroot file. It never
 * counts as up to date, so it runs on every request.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

public class DevelopmentShellTask extends AbstractShellTask {

    public static final String SUPER_ID = "fr.ac6.platform.default.task.develShellTask"; //$NON-NLS-1$

    public static final String TASK_NAME = "Development shell";

    public static final String TASK_DESCRIPTION = "Launch a new shell instance";

    public static final String TASK_SCRIPT = "shell.sh"; //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public DevelopmentShellTask() {
		setName(DevelopmentShellTask.TASK_NAME);
		setDescription(DevelopmentShellTask.TASK_DESCRIPTION);
		setScriptName(DevelopmentShellTask.TASK_SCRIPT);
	}

	/**
	 * Constructor
	 *
	 * @param pkg The task package
	 */
	public DevelopmentShellTask(IPlatformPackage pkg) {
		super(DevelopmentShellTask.TASK_NAME, pkg);

		setDescription(DevelopmentShellTask.TASK_DESCRIPTION);
		setScriptName(DevelopmentShellTask.TASK_SCRIPT);
	}

	/**
	 * Constructor
	 *
	 * @param name The task name
	 * @param pkg The task package
	 */
	public DevelopmentShellTask(String name, IPlatformPackage pkg) {
		super(name, pkg);

		setDescription(DevelopmentShellTask.TASK_DESCRIPTION);
		setScriptName(DevelopmentShellTask.TASK_SCRIPT);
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
		// Reset on every run, before the parent's execute reads it.
		this.setFakerootFile(getDefaultFakerootFile());
		
		return super.execute(monitor);
	}

	@Override
	public boolean isOutdated(DirectedAcyclicGraph<ITask, DefaultEdge> graph) {
		// Always outdated, so asking for a shell always opens one instead of skipping it as done.
		return true;
	}
}
