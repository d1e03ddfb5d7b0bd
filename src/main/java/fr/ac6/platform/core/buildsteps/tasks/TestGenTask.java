/*
 * Internal task whose execution only prints a fixed message to standard output and reports
 * ITask.EXECUTION_DONE.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.core.runtime.IProgressMonitor;

public class TestGenTask extends AbstractInternalTask {

	public final static String SUPER_ID = "fr.ac6.task.testGenTask";
	public TestGenTask() {
		super();
	}
	
	public TestGenTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
	}
	

	@Override
	public int execute(IProgressMonitor progress) {
		System.out.println("Test generic task");

		return ITask.EXECUTION_DONE;
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}

}
