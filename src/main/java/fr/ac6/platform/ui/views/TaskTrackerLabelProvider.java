/*
 * Supplies the labels for the TaskTracker tree. Column 0 shows names, plus status icons for
 * trackers and tasks; column 1 shows status text. For tasks, a third column index returns the
 * owning package's name. Registered label listeners are kept in a set.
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

public class TaskTrackerLabelProvider extends AbstractTaskTrackerProvider implements ITableLabelProvider {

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
	 * Being a HashSet, it holds a listener added twice only once.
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
		// Returning false means no property change makes the viewer update a label.
		return false;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// equals is called on the tracker's status, so the status must be non-null here.
		// "Waiting..." gets the pause icon, and unknown statuses get none.
		if (isPackageTracker(element)) {
			IPackageTracker tracker = (IPackageTracker) element;
			switch (columnIndex) {
			case 0:
				String status = tracker.getStatus();
				if (status.equals("Done") || status.equals("Already done")) return statusOkIcon;
				if (status.equals("Executing...")) return statusOnGoingIcon;
				if (status.equals("Failed")) return statusFailIcon;
				if (status.equals("Waiting...")) return statusPauseIcon;

				break;
			}
		}

		else if (isTask(element)) {
			// Tasks use the same mapping as trackers except for "Waiting...", which shows no icon;
			// a null status would fail on equals.
			ITask task = (ITask) element;
			switch (columnIndex) {
			case 0:
				String status = task.getStatus();
				if (status.equals("Done") || status.equals("Already done")) return statusOkIcon;
				if (status.equals("Executing...")) return statusOnGoingIcon;
				if (status.equals("Failed")) return statusFailIcon;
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
				// A tracker is named after its source.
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
			case 1:
				return task.getStatus();
			// Index 2 needs the task to have a package, because getName is called on it directly.
			case 2:
				return task.getPackage().getName();
			}
		}

		// Null leaves the cell empty for unhandled columns and element kinds.
		return null;
	}

}
