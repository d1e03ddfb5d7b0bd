/*
 * Optionally invalidates a chosen task of the selected package, then runs that package's build
 * step rather than the chosen task itself. The task and the force flag are fixed at construction.
 * widgetSelected reads the selection and invalidates the task only when force is true. It then
 * finds the first BuildLabelTask in the package's build-steps graph and executes it with the
 * shell, or shows an error dialog when none exists. The tree is updated whether or not a package
 * was selected.
 */
package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.tasks.BuildLabelTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

public class ForceThenRebuildTaskSelectionListener extends AbstractTreeEditorSelectionListener{
	
	private static final String ERROR_DIALOG_TITLE = "Build Error";
	private static final String ERROR_DIALOG_MESSAGE = "Cannot find build step";
	
	/**
	 * Task passed to invalidateTask when force is set; this listener never executes it directly.
	 */
	private ITask taskToRebuild;
	private boolean force;
	
	/**
	 * Add to the Listener the task to rebuild and whether it must be invalidated before
	 * @param parentPlatform
	 * @param tree
	 * @param taskToExec
	 * @param force
	 */
	public ForceThenRebuildTaskSelectionListener(PlatformProject parentPlatform,
			Tree tree, ITask taskToExec, boolean force) {
		super(parentPlatform, tree);
		this.taskToRebuild = taskToExec;
		this.force = force;
	}
	
	/**
	 * Add to the Listener the task to rebuild
	 * @param parentPlatform
	 * @param tree
	 * @param taskToExec
	 */
	public ForceThenRebuildTaskSelectionListener(PlatformProject parentPlatform,
			Tree tree, ITask taskToExec) {
		super(parentPlatform, tree);
		this.taskToRebuild = taskToExec;
		// Without the flag, a click only runs the build step and invalidates nothing.
		this.force = false;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		IPlatformPackage pkg = getSelection();
		if (pkg != null) {
			if (this.force) {
				// Invalidation happens before the build lookup, so the build task is started only
				// after the invalidate call has returned.
				BuildStepsManager.getDefault().invalidateTask(taskToRebuild, pkg.getBuildStepsGraph(), pkg, platform);
			}
			ITask buildTask = findBuildTask(pkg.getBuildStepsGraph());
			if (buildTask != null) {
				BuildStepsManager.getDefault().executeTask(buildTask, pkg, platform, getShell());
			} else {
				MessageDialog.openError(getShell(), ERROR_DIALOG_TITLE, ERROR_DIALOG_MESSAGE);
			}
		}
		updateTree();
	}

	
	/**
	 * Returns the first BuildLabelTask in the graph's list order, or null when the graph has none.
	 */
	private ITask findBuildTask(BuildStepsGraph buildStepsGraph) {
		for(ITask task: buildStepsGraph.getListTasks()) {
			if(task instanceof BuildLabelTask)
				return task;
		}
		return null;
	}
	
}
