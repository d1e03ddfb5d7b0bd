package fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps;

import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.tasks.ITask;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * A titled list of every task of a graph, each with a check box; the checked tasks are the
 * chosen ones.
 */
public class TaskListControl extends Composite {

	private Table tasksTable;

	public TaskListControl(Composite parent, String label, BuildStepsGraph buildStepsGraph) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(GridData.FILL_BOTH));

		Label title = new Label(this, SWT.NONE);
		title.setText(label);

		tasksTable = new Table(this, SWT.BORDER | SWT.CHECK | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 100;
		tasksTable.setLayoutData(gd);
		for (ITask task : buildStepsGraph.getOrderedListTasks()) {
			TableItem item = new TableItem(tasksTable, SWT.NONE);
			item.setText(task.getName());
			item.setData(task);
		}
	}

	/**
	 * Checks exactly the given tasks.
	 */
	public void setTasks(Collection<ITask> tasks) {
		for (TableItem item : tasksTable.getItems()) {
			item.setChecked(tasks.contains(item.getData()));
		}
	}

	/**
	 * @return the checked tasks, in list order
	 */
	public ArrayList<ITask> getTasks() {
		ArrayList<ITask> tasks = new ArrayList<ITask>();
		for (TableItem item : tasksTable.getItems()) {
			if (item.getChecked()) {
				tasks.add((ITask) item.getData());
			}
		}
		return tasks;
	}
}
