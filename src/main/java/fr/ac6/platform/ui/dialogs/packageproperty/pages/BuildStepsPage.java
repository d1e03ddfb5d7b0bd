/*
 * Shows a package's build-step graph as an editable tree in a property page and lets the user add,
 * edit, delete, invalidate and run tasks. initializeContents takes a clone of the package's graph
 * into fBuildStepsGraph, and every button and the double-click listener work on that copy. After
 * each change, updateTree rebuilds the tree from the copy. performOk hands the copy back to the
 * package, and performDefaults drops it and clones again. createContents must run before
 * initializeContents, because the tree and checkbox fields are read there.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages;

import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps.EditTaskDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps.NewTaskDialog;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class BuildStepsPage extends PackagePropertyPage {
	public static final String PAGE_ID = "fr.ac6.platform.ui.dialogs.packageproperty.pages.BuildStepsPage";
	public static final String PAGE_TITLE = "Build Steps";
	public static final String PAGE_DESCRIPTION = "Ordered step to build this package";
	public static final String TABLE_COLUMN_NAME = "Task name";
	public static final String TABLE_COLUMN_DATE = "Last date";

	
	/**
	 * Root tasks are its top-level items, and children sit under them; each item's data holds its
	 * ITask so the selection can be mapped back to tasks.
	 */
	private Tree tasksTree;
	/**
	 * Working copy edited by this page; it stays null until initializeContents runs, which is why
	 * performOk checks it.
	 */
	private BuildStepsGraph fBuildStepsGraph;
	/**
	 * Its state decides whether every tree level is expanded or collapsed after each rebuild of
	 * the tree.
	 */
	private Button displayCheckbox;


	@Override
	public Control createContents(Composite parent) {
		/*
		 * Main content
		 */
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		GridLayout compositeLayout = new GridLayout();
		// The tree area fills the first column and the buttons column sits in the second, at the
		// right.
		compositeLayout.numColumns = 2;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);
		composite.layout(true, true);

		createTasksTableArea(composite);
		createButtonsArea(composite);

		return composite;
	}

	/*
	 * Create the tasks tree and its display checkbox
	 */
	private void createTasksTableArea(Composite parent) {
		// Container
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());

		// Tree
		tasksTree = new Tree(composite, SWT.BORDER);
		tasksTree.setHeaderVisible(true);
		tasksTree.setLinesVisible(true);
		tasksTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tasksTree.addMouseListener(new TaskTreeMouseListener());
		
		
		TreeColumn nameColumn = new TreeColumn(tasksTree, SWT.LEFT, 0);
		nameColumn.setText ("Task name");
		nameColumn.setWidth(250);
		
		TreeColumn dateColumn = new TreeColumn(tasksTree, SWT.LEFT, 1);
		dateColumn.setText ("Last date");
		dateColumn.setWidth(150);

		createDisplayCheckbox(composite);
	}
	
	
	private void createDisplayCheckbox(Composite parent) {
		displayCheckbox = new Button(parent, SWT.CHECK);
		displayCheckbox.setText("Display all");
		displayCheckbox.setSelection(true);
		// Toggling the box expands or collapses every item at every depth at once, through the
		// recursive setExpanded.
		displayCheckbox.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				for (TreeItem item : tasksTree.getItems()) {
					setExpanded(item, displayCheckbox.getSelection());
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	
	/**
	 * Goes depth-first, so a three-level tree is opened or closed all the way down in one call.
	 */
	private void setExpanded(TreeItem parentItem, boolean expand) {
		parentItem.setExpanded(expand);
		
		for (TreeItem item : parentItem.getItems()) {
			setExpanded(item, expand);
		}
	}

	private void createButtonsArea(Composite parent) {
		// Create buttons
		Composite composite = new Composite(parent, SWT.NONE);
		// The column does not grab extra width, so the tree area in the first column takes up the
		// rest of the width.
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true));
		composite.setLayout(new GridLayout());
		

		createAddNewTaskButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createEditTaskButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));

		createDeleteTaskButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createInvalidateTaskButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		
		createExecuteTaskButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createExecuteAloneTaskButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
	}
	
	
	
	@Override
	public void initializeContents() {

		// Get build steps graph from package
		fBuildStepsGraph = getPackage().getBuildStepsGraph().clone();
		
		// Fill the tree
		for (ITask task : fBuildStepsGraph.getRoots()) {

			// Only root tasks get the package set here; child tasks are added by createTableItem
			// without this call.
			task.setPackage(getPackage());
			
			TreeItem item = new TreeItem (tasksTree, SWT.NONE);
			item.setText(0, task.getName());
			item.setText(1, task.getTag().getDate());
			item.setData(task);
			createTableItem(task, item);
		}

		// New items start collapsed, so the checkbox's current state is applied after the tree has
		// been filled.
		for (TreeItem item : tasksTree.getItems()) {
			setExpanded(item, displayCheckbox.getSelection());
		}
	}
	
	/**
	 * Recursively adds one child item per task that getChildrenOf returns, so a task listed as the
	 * child of two tasks gets an item under each of them.
	 */
	private void createTableItem(ITask cTask, TreeItem cItem) {

		for (ITask task : fBuildStepsGraph.getChildrenOf(cTask)) {
			
			TreeItem item = new TreeItem (cItem, SWT.NONE);
			item.setText(0, task.getName());
			item.setText(1, task.getTag().getDate());
			item.setData(task);
			createTableItem(task, item);
		}
	}
	
	private ITask getFirstSelectedTask() {
		
		// With nothing selected this returns null, and callers must check for it.
		if (tasksTree.getSelectionCount() > 0 ) {
			
			TreeItem firstSelectedItem = tasksTree.getSelection()[0];

			return (ITask)firstSelectedItem.getData();
		}
		
		return null;
	}
	
	private ITask[] getSelectedTasks() {
		
		// Returns null, not an empty array, when nothing is selected, so callers check for null
		// before looping.
		if (tasksTree.getSelectionCount() > 0 ) {
			ArrayList<ITask> listTask = new ArrayList<ITask>();
			
			for (TreeItem selectedItem : tasksTree.getSelection()) {
				ITask task = (ITask)selectedItem.getData();
				listTask.add(task);
			}
			
			return listTask.toArray(new ITask[0]);
		}
		
		return null;
	}

	@Override
	public boolean performOk() {
		
		 // SafeRunnable catches any exception thrown while the graph is stored, so the method
		 // still returns true and the dialog can close.
		 SafeRunnable.run(new SafeRunnable() {
	            public void run() {
	            	if (fBuildStepsGraph != null) {
	            		getPackage().setBuildStepsGraph(fBuildStepsGraph);
	            	}
	            }
	        });
		return true;
	}

	@Override
	protected void performDefaults() {
		
		// Clearing first is required, because initializeContents only appends items; it also
		// replaces the working copy with a fresh clone, which drops all unapplied edits.
		tasksTree.removeAll();
		initializeContents();
	}

	@Override
	public String getTitle() {
		return PAGE_TITLE;
	}

	@Override
	public String getDescription() {
		return PAGE_DESCRIPTION;
	}
	
	private void createAddNewTaskButton(Composite parent, GridData griddata) {
		final Button addBtn = createButton(parent, "Add", "Add a new task", griddata);
	
		addBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Call dialog for new task
				NewTaskDialog dialog = new NewTaskDialog(getShell(), getPackage(), getPlatform(), fBuildStepsGraph);
				
				dialog.open();
				
				// Only apply changes if the dialog was confirmed
				if (dialog.getReturnCode() == MessageDialog.OK) {
				
					ITask newTask = dialog.getNewTask();
					
					if (newTask != null) {
						// The task joins the graph before any edge is added, so the ordering calls
						// below can refer to it.
						fBuildStepsGraph.addTask(newTask);
						
						ArrayList<ITask> beforeTasks = dialog.getBeforeTasks();
						ArrayList<ITask> afterTasks = dialog.getAfterTasks();
						ArrayList<ITask> depTasks = dialog.getDependenciesTasks();
						
						
						if (beforeTasks != null) {
							for (ITask beforeTask : beforeTasks) {
								// If an ordered insert before beforeTask fails, the code falls
								// back to a plain dependency edge from the new task to beforeTask,
								// so the link from the dialog is still recorded.
								int res = fBuildStepsGraph.addTaskBefore(newTask, beforeTask);
								
								if (res == BuildStepsGraph.GRAPH_ACTION_FAILED ) {
									fBuildStepsGraph.addDependencyEdge(newTask.getId(), beforeTask.getId());

								}
							}
						}
						
						if (afterTasks != null) {
							for (ITask afterTask : afterTasks) {
								// The fallback edge for an after-task runs the other way, from
								// afterTask to the new task.
								int res = fBuildStepsGraph.addTaskAfter(newTask, afterTask);

								if (res == BuildStepsGraph.GRAPH_ACTION_FAILED ) {
									fBuildStepsGraph.addDependencyEdge(afterTask.getId(), newTask.getId());

								}
							}
						}
						
						if (depTasks != null) {
							for (ITask depTask : depTasks) {
								
								// Null entries in the dependency list are skipped, and each
								// remaining one gets an edge from the new task to it.
								if (depTask != null) {
									System.out.println("depTask : " + depTask.getId());
									fBuildStepsGraph.addDependencyEdge(newTask.getId(), depTask.getId());
								}
							}
						}
						
						// The tree is rebuilt only after all edges are in place, so it shows the
						// final shape of the graph.
						updateTree();
					}
					
				} 
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
	}

	private void createEditTaskButton(Composite parent, GridData griddata) {
		final Button editBtn = createButton(parent, "Edit", "Edit selected task", griddata);
		
		editBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Edit acts only on the first selected item, even when several are selected.
				ITask selectedTask =  getFirstSelectedTask();
				
				if (selectedTask != null ) {
					// Call dialog to edit the selected task
					EditTaskDialog dialog = new EditTaskDialog(getShell(), getPackage(), getPlatform(), fBuildStepsGraph, selectedTask);
					
					dialog.open();
					
					// Only apply changes if the dialog was confirmed
					if (dialog.getReturnCode() == MessageDialog.OK) {
					
						ITask task = selectedTask;
						
						// Remove task to disconnect it from the graph
						fBuildStepsGraph.removeTask(selectedTask);
						
						// Add task again in the graph
						fBuildStepsGraph.addTask(task);
						
						ArrayList<ITask> beforeTasks = dialog.getBeforeTasks();
						ArrayList<ITask> afterTasks = dialog.getAfterTasks();
						ArrayList<ITask> depTasks = dialog.getDependenciesTasks();

						
						// This branch follows the same before, after and dependency rules as the
						// Add handler, applied to the edited task.
						if (beforeTasks != null) {
							for (ITask beforeTask : beforeTasks) {
								int res = fBuildStepsGraph.addTaskBefore(task, beforeTask);
								
								if (res == BuildStepsGraph.GRAPH_ACTION_FAILED ) {
									fBuildStepsGraph.addDependencyEdge(task.getId(), beforeTask.getId());

								}
							}
						}
						
						if (afterTasks != null) {
							for (ITask afterTask : afterTasks) {
								int res = fBuildStepsGraph.addTaskAfter(task, afterTask);

								if (res == BuildStepsGraph.GRAPH_ACTION_FAILED ) {
									fBuildStepsGraph.addDependencyEdge(afterTask.getId(), task.getId());
								}
							}
						}
						
						if (depTasks != null) {
							for (ITask depTask : depTasks) {
								
								if (depTask != null) {
									System.out.println("depTask : " + depTask.getId());
									fBuildStepsGraph.addDependencyEdge(task.getId(), depTask.getId());
								}
							}
						}
						
						updateTree();
					}
				} 
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
	}
	
	
	private void createDeleteTaskButton(Composite parent, GridData griddata) {
		final Button delBtn = createButton(parent, "Delete", "Delete selected task", griddata);
		
		delBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Each call to getSelectedTasks builds a new array from the current selection; the
				// tree is not changed until updateTree, so both calls see the same items.
				if (getSelectedTasks() != null ) {
					
					for (ITask taskToDelete : getSelectedTasks()) {
						fBuildStepsGraph.removeTask(taskToDelete);
					}				
				}
				
				// Runs even when nothing was selected, and then just redraws the same graph.
				updateTree();
				
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
	}
	
	private void createInvalidateTaskButton(Composite parent, GridData griddata) {
		final Button invalidBtn = createButton(parent, "Invalidate", "Invalidate selected task", griddata);
		
		invalidBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				if (getSelectedTasks() != null ) {
					
					for (ITask taskToInvalidate : getSelectedTasks()) {
						// The BuildStepsManager singleton invalidates each selected task against
						// this page's working copy, not against the package's stored graph.
						BuildStepsManager.getDefault().invalidateTask(taskToInvalidate, fBuildStepsGraph, getPackage(), getPlatform());
					}
				}
				
				// Redraws the tree so any change to the tasks shown in the date column becomes
				// visible.
				updateTree();
				
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
	}
	
	private void createExecuteTaskButton(Composite parent, GridData griddata) {
		final Button execBtn = createButton(parent, "Execute", "", griddata);
		
		execBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Takes the first selected task, or null when nothing is selected, and passes it
				// on without a check.
				ITask taskToExecute =  getFirstSelectedTask();
			
				// The final argument is true here and for Execute Alone; both receive the page's graph.
				BuildStepsManager.getDefault().executeTask(taskToExecute, fBuildStepsGraph, getPackage(), getPlatform(), true);
				
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
	}
	
	private void createExecuteAloneTaskButton(Composite parent, GridData griddata) {
		final Button execBtn = createButton(parent, "Execute Alone", "", griddata);
		
		execBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Unlike Execute, this call takes no package argument.
				ITask taskToExecute =  getFirstSelectedTask();
			
				BuildStepsManager.getDefault().executeTaskAlone(taskToExecute, fBuildStepsGraph, getPlatform(), true);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
	}
	
	
	/**
	 * Removing all items disposes them, so the selection is lost after each rebuild; the expansion
	 * state is then taken from the checkbox again instead of being kept.
	 */
	public void updateTree() {
		tasksTree.removeAll();
		for (ITask task : fBuildStepsGraph.getRoots()) {
			
			TreeItem item = new TreeItem (tasksTree, SWT.NONE);
			item.setText(0, task.getName());
			item.setText(1, task.getTag().getDate());
			item.setData(task);
			createTableItem(task, item);
		}
		
		for (TreeItem item : tasksTree.getItems()) {
			setExpanded(item, displayCheckbox.getSelection());
		}
	}
	
	
	/**
	 * A double-click opens the same edit flow as the Edit button; mouseDown and mouseUp do
	 * nothing.
	 */
	private class TaskTreeMouseListener implements MouseListener {

		@Override
		public void mouseDoubleClick(MouseEvent e) {
			// The click itself has already selected the item under the pointer, so the first
			// selected task is the one that was clicked.
			ITask selectedTask =  getFirstSelectedTask();
			
			if (selectedTask != null ) {
				// Call dialog to edit the selected task
				EditTaskDialog dialog = new EditTaskDialog(getShell(), getPackage(), getPlatform(), fBuildStepsGraph, selectedTask);
				
				dialog.open();
				
				// Only apply changes if the dialog was confirmed
				if (dialog.getReturnCode() == MessageDialog.OK) {
				
					ITask task = selectedTask;
					
					// Remove task to disconnect it from the graph
					fBuildStepsGraph.removeTask(selectedTask);
					
					// Add task again in the graph
					fBuildStepsGraph.addTask(task);
					
					ArrayList<ITask> beforeTasks = dialog.getBeforeTasks();
					ArrayList<ITask> afterTasks = dialog.getAfterTasks();
					ArrayList<ITask> depTasks = dialog.getDependenciesTasks();

					
					// Failed before- and after-inserts fall back to dependency edges in the same
					// directions as in the Add and Edit handlers.
					if (beforeTasks != null) {
						for (ITask beforeTask : beforeTasks) {
							int res = fBuildStepsGraph.addTaskBefore(task, beforeTask);
							
							if (res == BuildStepsGraph.GRAPH_ACTION_FAILED ) {
								fBuildStepsGraph.addDependencyEdge(task.getId(), beforeTask.getId());

							}
						}
					}
					
					if (afterTasks != null) {
						for (ITask afterTask : afterTasks) {
							int res = fBuildStepsGraph.addTaskAfter(task, afterTask);

							if (res == BuildStepsGraph.GRAPH_ACTION_FAILED ) {
								fBuildStepsGraph.addDependencyEdge(afterTask.getId(), task.getId());
							}
						}
					}
					
					if (depTasks != null) {
						for (ITask depTask : depTasks) {
							
							if (depTask != null) {
								System.out.println("depTask : " + depTask.getId());
								fBuildStepsGraph.addDependencyEdge(task.getId(), depTask.getId());
							}
						}
					}
					
					// Rebuilds the tree only when the dialog was confirmed; a cancelled edit
					// leaves both the graph and the tree unchanged.
					updateTree();
				}
			} 
		}

		@Override
		public void mouseDown(MouseEvent e) {		
		}

		@Override
		public void mouseUp(MouseEvent e) {		
		}
		
	}

}
