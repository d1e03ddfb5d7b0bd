/*
 * Gives tree content and label providers shared type tests for the kinds of elements shown in the
 * tracker views; each is a plain instanceof check, so each returns false for null.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsScheduler;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;

public abstract class AbstractTaskTrackerProvider {

	protected boolean isPlatform(Object element) {
		return element instanceof PlatformProject;
	}

	protected boolean isScheduler(Object element) {
		return element instanceof BuildStepsScheduler;
	}

	protected boolean isPackage(Object element) {
		return element instanceof IPlatformPackage;
	}

	protected boolean isPackageTracker(Object element) {
		return element instanceof IPackageTracker;
	}

	protected boolean isTask(Object element) {
		return element instanceof ITask;
	}
}
