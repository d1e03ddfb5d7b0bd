package fr.ac6.platform.core.buildsteps.tasks;

/**
 * Marks the fetch step of a package, so that it can be found in a build steps graph whatever its
 * implementation.
 */
public interface IFetchTask extends ITask {
}
