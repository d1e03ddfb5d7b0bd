package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

/**
 * Executes one fixed task on the package that is selected when the event fires, optionally
 * invalidating that task first.
 */
public class ExecuteTaskSelectionListener2 extends AbstractTreeEditorSelectionListener2{
	
	private ITask taskToExec;
	private boolean force;
	
	/**
	 * Add to the Listener the task to execute and whether it must be invalidated before
	 * @param parentPlatform
	 * @param tree
	 * @param taskToExec
	 * @param force
	 */
	public ExecuteTaskSelectionListener2(PlatformProject parentPlatform,
			Tree tree, ITask taskToExec, boolean force) {
		super(parentPlatform, tree);
		this.taskToExec = taskToExec;
		this.force = force;
	}
	
	/**
	 * Add to the Listener the task to execute
	 * @param parentPlatform
	 * @param tree
	 * @param taskToExec
	 */
	public ExecuteTaskSelectionListener2(PlatformProject parentPlatform,
			Tree tree, ITask taskToExec) {
		super(parentPlatform, tree);
		this.taskToExec = taskToExec;
		this.force = false;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		IPlatformPackage pkg = getSelection();
		if (pkg != null) {
			// Invalidation comes before execution, so with force set the task runs only after it
			// has been invalidated in the package's graph.
			if (this.force) {
				BuildStepsManager.getDefault().invalidateTask(taskToExec, pkg.getBuildStepsGraph(), pkg, platform);
			}
			BuildStepsManager.getDefault().executeTask(taskToExec, pkg, platform, getShell(), false);
		}
		// The tree is refreshed whether or not anything was selected.
		updateTree();
	}
}
