/*
 * Builds the first selected package when its widget is selected. It takes the first BuildLabelTask
 * from the package's build steps graph and hands it to BuildStepsManager with the package and
 * platform. If the graph has no such task, it shows an error dialog instead.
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

public class BuildSelectionListener extends AbstractTreeEditorSelectionListener {

	private static final String ERROR_DIALOG_TITLE = "Build Error";
	private static final String ERROR_DIALOG_MESSAGE = "Cannot find build step";
	
	public BuildSelectionListener(PlatformProject platform, Tree tree) {
		super(platform, tree);
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		final IPlatformPackage pkg = getSelection();
		// No selected package row means there is nothing to build, so the event is ignored.
		if (pkg == null) { return; }
		
		ITask buildTask = findBuildTask(pkg.getBuildStepsGraph());
		if(buildTask != null) {
			BuildStepsManager.getDefault().executeTask(buildTask, pkg, platform);
		} else {
			MessageDialog.openError(getShell(), ERROR_DIALOG_TITLE, ERROR_DIALOG_MESSAGE);
		}
	}
	
	/**
	 * Returns the first BuildLabelTask in getListTasks order, or null when the graph has none,
	 * which triggers the error dialog.
	 */
	private ITask findBuildTask(BuildStepsGraph buildStepsGraph) {
		for(ITask task:buildStepsGraph.getListTasks()) {
			if(task instanceof BuildLabelTask) {
				return task;
			}
		}
		
		return null;
	}

}
