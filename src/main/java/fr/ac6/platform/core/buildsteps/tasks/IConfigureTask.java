package fr.ac6.platform.core.buildsteps.tasks;

/**
 * Marks the configure step of a package, so that it can be found in a build steps graph whatever its
 * implementation.
 */
public interface IConfigureTask extends ITask {
}
