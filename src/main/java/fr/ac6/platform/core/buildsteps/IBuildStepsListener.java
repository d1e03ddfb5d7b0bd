/*
 * Callbacks through which a build-step scheduler reports start, progress, completion and failure.
 */
package fr.ac6.platform.core.buildsteps;

public interface IBuildStepsListener {
	void hasStarted(BuildStepsScheduler scheduler);

	void hasChanged();

	void hasFinished();

	void hasFailed();
}
