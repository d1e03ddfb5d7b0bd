/*
 * Builds the task tracker tree: the input scheduler's package trackers form the roots, and the
 * tasks of a package or tracker form their children, taken from the scheduler stored by
 * inputChanged.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.core.buildsteps.BuildStepsScheduler;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TaskTrackerContentProvider extends AbstractTaskTrackerProvider implements ITreeContentProvider {

    private BuildStepsScheduler scheduler = null;

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // The viewer calls this on each setInput, so the stored scheduler follows the latest
        // input; the cast requires a BuildStepsScheduler or null.
        scheduler = (BuildStepsScheduler) newInput;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        if (isScheduler(inputElement)) {
            return ((BuildStepsScheduler) inputElement).getListPackageTrackers();
        }
        // Any other input yields null instead of an empty array.
        return null;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (isPackage(parentElement)) {
            return scheduler.getListTasks((IPlatformPackage) parentElement);
        }

        else
            if (isPackageTracker(parentElement)) {
                return scheduler.getListTasks((IPackageTracker) parentElement);
            }

        return null;
    }

    @Override
    public Object getParent(Object element) {
        // No parent lookup is made, so the viewer cannot find a task's tracker from the task.
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // These three kinds always report children, even when the list turns out to be empty,
        // while tasks are leaves.
        if (isScheduler(element)) {
            return true;
        }

        else
            if (isPackage(element)) {
                return true;
            }

            else
                if (isPackageTracker(element)) {
                    return true;
                }

        return false;
    }

}
