package fr.ac6.platform.core.buildsteps.tasks;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * Label step of the platform itself (build the platform, build all its packages, kernels or root
 * file systems). Its class id is the id of the task extension it is created from, and the steps
 * it waits for are set when it is executed.
 */
public class PlatformLabelTask extends AbstractLabelTask implements IExecutableExtension {

	private String classId;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		classId = config.getAttribute("id"); //$NON-NLS-1$
	}

	@Override
	public String getClassId() {
		return classId;
	}
}
