/*
 * Supplies the text and icons for a two-column tree of packages, package trackers and tasks.
 * getColumnText puts names in column 0 and status text in column 1. For a finished task, column 1
 * shows "DONE [date]" using the date from the task's tag. getColumnImage gives icons only to tasks
 * in column 0, choosing the icon from the task's status string. Registered label listeners are
 * kept in a set.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class PackagesStatusTrackerLabelProvider extends AbstractTaskTrackerProvider implements ITableLabelProvider {

	// Status icons
	private static final Image statusOkIcon = PlatformPlugin
			.getImageDescriptor("icons/status/status_ok.gif").createImage();
	private static final Image statusFailIcon = PlatformPlugin
			.getImageDescriptor("icons/status/status_fail.gif").createImage();
	private static final Image statusOnGoingIcon = PlatformPlugin
			.getImageDescriptor("icons/status/status_ongoing1.gif").createImage();
	private static final Image statusPauseIcon = PlatformPlugin
			.getImageDescriptor("icons/status/status_pause.gif").createImage();

	/**
	 * Being a HashSet, it keeps a listener added twice as a single entry, so one remove call takes
	 * it out.
	 */
	private Set<ILabelProviderListener> listeners = new HashSet<>();

	public Set<ILabelProviderListener> getListeners() {
		return listeners;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
		getListeners().add(listener);
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		getListeners().remove(listener);
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false tells the viewer that no property change needs a label update.
		return false;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {

		// Packages are excluded first, so an element that passes both checks gets no icon.
		if (!isPackage(element) && isTask(element)) {
			ITask task = (ITask) element;
			switch (columnIndex) {
			case 0: {
				String status = task.getStatus();

				// The literal is compared against the status, so a null status causes no error and
				// falls through to the tag date check.
				if ("Done".equals(status) || "Already done".equals(status)) return statusOkIcon;
				if ("Executing...".equals(status)) return statusOnGoingIcon;
				if ("Failed".equals(status)) return statusFailIcon;
				// A task with any other status, such as null or "Waiting...", still gets the ok
				// icon when its tag date is not "To recalculate"; with that date it gets no icon.
				String date = task.getTag().getDate();
				if (!date.equals("To recalculate")) return statusOkIcon;
			}
				break;
			}
		}

		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (isPackage(element)) {
			IPlatformPackage pkg = (IPlatformPackage) element;
			switch (columnIndex) {
			case 0:
				return pkg.getName();
			}
		}

		else if (isPackageTracker(element)) {
			IPackageTracker tracker = (IPackageTracker) element;
			switch (columnIndex) {
			case 0:
				return tracker.getSource().getName();
			case 1:
				return tracker.getStatus();
			}
		}

		else if (isTask(element)) {
			ITask task = (ITask) element;
			switch (columnIndex) {
			case 0:
				return task.getName();
			case 1: {
				String status = task.getStatus();
				// A status of "Failed" is returned as it is; a status of "Done" with tag date D
				// becomes "DONE [D]"; a null or empty status with date "To recalculate" gives
				// null.
				if (status != null && !status.isEmpty() && !status.equals("Done") && !status.equals("Already done"))
					return status;
				String date = task.getTag().getDate();
				if (!date.equals("To recalculate")) return "DONE [" + date + "]";
			}
				break;
			}
		}

		// A null result leaves the cell empty for columns and element kinds not handled above.
		return null;
	}

}
