/*
 * Imports the selected package as an Eclipse project in a background job, with progress shown in a
 * dialog. When no package is selected, widgetSelected does nothing. Otherwise the job's run first
 * sets the platform on the package type's factory, then calls importAsIProject with the job's
 * monitor.
 */
package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.internal.progress.ProgressManager;

public class ImportSelectionListener extends AbstractTreeEditorSelectionListener {

	public ImportSelectionListener(PlatformProject parentPlatform, Tree tree) {
		super(parentPlatform, tree);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Final so the anonymous Job can capture it.
		final IPlatformPackage pkg = this.getSelection();
		if (pkg == null) {
			return;
		}
		Job job = new Job("Importing...") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				pkg.getType().getFactory().setPlatform(getPlatform());
				pkg.getType().getFactory().importAsIProject(pkg, monitor);
				// The status is OK whenever run returns normally; the import call's result is not
				// inspected.
				return Status.OK_STATUS;
			}
		};
		
		// The dialog is attached to the job before it is scheduled.
		ProgressManager.getInstance().showInDialog(PlatformPlugin.getActiveWorkbenchShell(), job);
		job.schedule();		
	}
}
