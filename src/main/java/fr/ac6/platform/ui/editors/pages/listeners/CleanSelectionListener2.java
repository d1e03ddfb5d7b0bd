/*
 * Runs the clean step of the package selected in the tree when the widget is selected.
 * widgetSelected reads the selection, scans that package's build-steps graph for a CleanLabelTask
 * through findCleanTask, and hands it to the shared BuildStepsManager with the package and
 * platform. If no such task exists, an error dialog is shown instead. The tree is updated on every
 * path.
 */
package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.tasks.CleanLabelTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

public class CleanSelectionListener2 extends AbstractTreeEditorSelectionListener2 {
	
	private static final String ERROR_DIALOG_TITLE = "Clean Error";
	private static final String ERROR_DIALOG_MESSAGE = "Cannot find clean step";

	public CleanSelectionListener2(PlatformProject parentPlatform,
			Tree tree) {
		super(parentPlatform, tree);
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		IPlatformPackage pkg = getSelection();
		// With no selected package there is nothing to clean, but the tree is still updated before
		// returning.
		if (pkg == null) { updateTree(); return; }
		
		BuildStepsGraph buildStepsGraph = pkg.getBuildStepsGraph();
		ITask cleanTask = findCleanTask(buildStepsGraph);
		if (cleanTask != null) {
			BuildStepsManager.getDefault().executeTask(cleanTask, pkg, platform);
		} else {
			MessageDialog.openError(getShell(), ERROR_DIALOG_TITLE, ERROR_DIALOG_MESSAGE);
		}
		// Runs after both the execute branch and the error-dialog branch.
		updateTree();
	}

	
	/**
	 * Returns the first CleanLabelTask in the graph's list order, or null when the list holds
	 * none; any later CleanLabelTask entries are ignored.
	 */
	private ITask findCleanTask(BuildStepsGraph buildStepsGraph) {
		for(ITask task: buildStepsGraph.getListTasks()) {
			if(task instanceof CleanLabelTask)
				return task;
		}
		return null;
	}
	
}
