/*
 * Base for tasks that run nothing: execute returns ITask.EXECUTION_DONE at once without using the
 * monitor, and getParams returns null, so no parameters are rendered.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractLabelTask extends AbstractTask {

	public AbstractLabelTask() {
		super();
	}

	public AbstractLabelTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
	}

	@Override
	public int execute(IProgressMonitor monitor) {
		return ITask.EXECUTION_DONE;
	}

	@Override
	protected String getParams() {
		return null;
	}

}
