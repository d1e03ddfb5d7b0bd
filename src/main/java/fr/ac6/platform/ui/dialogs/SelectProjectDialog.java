package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.PlatformPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Lists the projects of the workspace and lets the user pick one of them.
 */
public class SelectProjectDialog extends ElementListSelectionDialog {

	public SelectProjectDialog(Shell parentShell) {
		super(parentShell, new WorkbenchLabelProvider());
		setTitle("Select Project"); //$NON-NLS-1$
		setMessage("Select the workspace project to import as a package:"); //$NON-NLS-1$
		setMultipleSelection(false);
		setElements(PlatformPlugin.getWorkspace().getRoot().getProjects());
	}

	/**
	 * Opens the dialog and waits for the user's choice.
	 * 
	 * @return the chosen project, or null when the dialog is cancelled
	 */
	public IProject openDialog() {
		if (open() == Window.OK) {
			return (IProject) getFirstResult();
		}
		return null;
	}
}
