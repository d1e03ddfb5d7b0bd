package fr.ac6.platform.core.buildsteps;

import java.util.Set;

/**
 * Source of build steps events: it keeps the listeners and tells them when the execution starts,
 * changes, completes or fails.
 */
public abstract class AbstractBuildStepsProvider {

	protected Set<IBuildStepsListener> listeners;

	public void addListener(IBuildStepsListener listener) {
		listeners.add(listener);
	}

	public abstract void notifyStarted();

	public abstract void notifyChanged();

	public abstract void notifyComplete();

	public abstract void notifyFailed();
}
