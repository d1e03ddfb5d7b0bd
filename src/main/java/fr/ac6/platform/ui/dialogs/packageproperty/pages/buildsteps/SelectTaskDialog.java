/*
 * Shows the tasks of one build steps graph in a table and returns the one the user accepts.
 * createDialogArea lists the tasks in the graph's ordered list, and each row carries its ITask as
 * data. okPressed, which runs on OK or on a double-click, keeps the task of the first selected row
 * before the dialog closes, and getValue returns it afterwards.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps;

import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.tasks.ITask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Lets the user pick one task of a graph.
 */
public class SelectTaskDialog extends SelectionDialog {

	private static final String PAGE_TITLE = "Select the required task";

	private BuildStepsGraph fBuildStepsGraph;
	private Table tasksTable;
	private ITask fTask;

	public SelectTaskDialog(Shell parentShell, BuildStepsGraph buildStepsGraph) {
		super(parentShell);
		setTitle(PAGE_TITLE);
		setHelpAvailable(false);
		fBuildStepsGraph = buildStepsGraph;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		// Without SWT.MULTI the table allows only one selected row.
		tasksTable = new Table(dialogArea, SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.minimumHeight = 200;
		tasksTable.setLayoutData(gd);
		for (ITask task : fBuildStepsGraph.getOrderedListTasks()) {
			TableItem item = new TableItem(tasksTable, SWT.NONE);
			item.setText(task.getName());
			// okPressed recovers the task from this data, not from the row text.
			item.setData(task);
		}
		// Double-clicking accepts the selection as OK does
		tasksTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click where no row is selected still closes the dialog with OK, and
				// getValue then gives null.
				okPressed();
			}
		});
		return dialogArea;
	}

	@Override
	protected void okPressed() {
		if (tasksTable.getSelectionCount() > 0) {
			// Only the first selected row is read; without a selection fTask stays as it was.
			fTask = (ITask) tasksTable.getSelection()[0].getData();
		}
		// The task is stored before super closes the dialog with the OK return code.
		super.okPressed();
	}

	/**
	 * @return the chosen task, or null if the dialog was cancelled or nothing was selected
	 */
	public ITask getValue() {
		return fTask;
	}
}
