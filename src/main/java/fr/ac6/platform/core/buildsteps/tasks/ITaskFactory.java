package fr.ac6.platform.core.buildsteps.tasks;

/**
 * Marks the factories of tasks; {@link TaskFactory} gives its tasks through static methods.
 */
public interface ITaskFactory {
}
