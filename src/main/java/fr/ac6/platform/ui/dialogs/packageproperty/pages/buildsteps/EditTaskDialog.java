package fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.Set;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * The new task dialog opened on an existing task: OK gives that task its new name and
 * description, and the getters return its ordering and dependencies as shown. The task keeps its
 * kind, so the task selection tab is disabled.
 */
public class EditTaskDialog extends NewTaskDialog {

	private static final String PAGE_TITLE = "Edit task";
	private static final String PAGE_DESCRIPTION = "Change the task information";

	private ITask fEditedTask;

	public EditTaskDialog(Shell parentShell, IPlatformPackage pkg, PlatformProject platform,
			BuildStepsGraph buildStepsGraph, ITask task) {
		super(parentShell, pkg, platform, buildStepsGraph);
		this.fEditedTask = task;
	}

	/**
	 * Shows the task as it is: the tasks it comes before and after in the graph, and the task it
	 * requires in each dependency package.
	 */
	@Override
	protected void init() {
		super.init();
		getShell().setText(PAGE_TITLE);
		setTitle(PAGE_TITLE);
		setMessage(PAGE_DESCRIPTION, IMessageProvider.INFORMATION);
		mainFolder.getItem(0).getControl().setEnabled(false);

		nameText.setText(fEditedTask.getName());
		if (fEditedTask.getDescription() != null) {
			descriptionText.setText(fEditedTask.getDescription());
		}
		tasksBeforeTab.setTasks(fBuildStepsGraph.getChildrenOf(fEditedTask));
		tasksAfterTab.setTasks(fBuildStepsGraph.getParentsOf(fEditedTask));
		Set<String> dependencyIds = fBuildStepsGraph.getDependencyTaskIdFrom(fEditedTask);
		for (TableItem item : dependencyTab.getItems()) {
			IPlatformPackage depPkg = (IPlatformPackage) dependencyTab.getData(item.getText(0));
			for (ITask task : depPkg.getBuildStepsGraph().getListTasks()) {
				if (dependencyIds.contains(task.getId())) {
					item.setText(1, task.getName());
					item.setData(task);
				}
			}
		}
	}

	@Override
	protected void okPressed() {
		fTask = fEditedTask;
		fTask.setName(nameText.getText());
		okTaskPressed();
	}
}
