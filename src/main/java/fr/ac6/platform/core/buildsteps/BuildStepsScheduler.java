/*
 * Runs a dependency graph of build tasks in a background Eclipse job, taking each task once every
 * task it depends on has finished or been found up to date. A map holds each task's count of
 * unfinished dependencies. Ready tasks are marked -1 and then run or skipped, after which the
 * counts of the tasks waiting on them go down. One package tracker per task source shows the
 * combined status of that source's tasks. Listeners hear of start, changes, completion and
 * failure, and afterwards the touched workspace projects are refreshed.
 */
package fr.ac6.platform.core.buildsteps;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformBuildable;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.views.IPackageTracker;
import fr.ac6.platform.ui.views.PackageTracker;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.progress.ProgressManager;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

public class BuildStepsScheduler extends AbstractBuildStepsProvider {
	/**
	 * Value stored for a task once it has been taken for execution or skipping; hasTasksToExec
	 * treats the schedule as finished when every entry holds it.
	 */
	private static int SCHEDULE_EXECUTION_DONE = -1;
	/**
	 * A task whose count of unfinished dependencies has dropped to this value is ready to be taken
	 * on the next scan.
	 */
	private static int NO_REMAINED_DEP = 0;

	/**
	 * Maps each task to its remaining dependency count, or to -1 once taken; the job thread
	 * updates values under mutex.
	 */
	private Map<ITask, Integer> mapTasks;
	/**
	 * An edge from A to B means A waits on B, since removeTask walks B's incoming edges to reach
	 * the tasks that depend on it.
	 */
	private DirectedAcyclicGraph<ITask, DefaultEdge> graph;
	private PlatformProject platform;
	/**
	 * Built once in the constructor from the tasks then in mapTasks, with one tracker per distinct
	 * source.
	 */
	private Set<IPackageTracker> setPackageTrackers;

	/**
	 * tasksNumber is the total and the monitor's work; tasksCount counts tasks taken so far and is
	 * shown as "[n/total]"; tasksDoneCount counts tasks actually executed, and zero means every
	 * task was up to date.
	 */
	private int tasksNumber;
	private int tasksCount;
	private int tasksDoneCount;
	private int tasksAlreadyDoneCount;

	/**
	 * Guards the updates of mapTasks values made while scheduling, releasing and halting.
	 */
	final Object mutex = new Object();

	public BuildStepsScheduler(PlatformProject platform, Map<ITask, Integer> mapTasks,
			DirectedAcyclicGraph<ITask, DefaultEdge> graph) {
		this.platform = platform;
		this.mapTasks = mapTasks;
		this.graph = graph;
		this.listeners = new HashSet<IBuildStepsListener>();
		// Must follow the mapTasks assignment, because the trackers are derived from the sources
		// of its tasks.
		this.setPackageTrackers = initPackageTrackers();
	}

	public Map<ITask, Integer> getMapTasks() {
		return mapTasks;
	}

	/**
	 * Replacing the map does not rebuild the package trackers made from the previous one.
	 */
	public void setMapTasks(Map<ITask, Integer> mapTasks) {
		this.mapTasks = mapTasks;
	}

	public DirectedAcyclicGraph<ITask, DefaultEdge> getGraph() {
		return graph;
	}

	public void setGraph(DirectedAcyclicGraph<ITask, DefaultEdge> graph) {
		this.graph = graph;
	}

	/**
	 * Run the tasks this scheduler contains
	 * 
	 * @param force forces the build even if its tasks appear to be up-to-date
	 * @return 0
	 */
	public int run(boolean force) {
		// Each run clears task statuses, so getPackageStatus reports "Waiting..." for a source
		// until one of its tasks is reached.
		for (ITask task : mapTasks.keySet()) {
			task.setPlatform(platform);
			task.setStatus("");
		}
		this.tasksNumber = mapTasks.size();
		this.tasksCount = 0;
		this.tasksDoneCount = 0;
		this.tasksAlreadyDoneCount = 0;

		// Listeners are told synchronously on the calling thread, before the job is even
		// scheduled.
		this.notifyStarted();

		Job job = new Job(PlatformUIMessages.BuildSteps_job_title) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// One unit of work per task; every task taken, whether run or skipped, consumes
				// one child.
				SubMonitor subMonitor = SubMonitor.convert(monitor, tasksNumber);

				// Each pass scans the whole map and takes every task whose count is zero; a task
				// freed during the pass is taken in the same pass if iterated later, otherwise on
				// the next one.
				while (hasTasksToExec(mapTasks)) {
					for (ITask task : mapTasks.keySet()) {
						if (mapTasks.get(task) == NO_REMAINED_DEP) {
							task.loadHistory();
							// Marking -1 before running keeps the task from being taken again on a
							// later pass.
							synchronized (mutex) {	
								mapTasks.put(task, SCHEDULE_EXECUTION_DONE);
								tasksCount++;
							}
							// Without force, a task that reports it is not outdated is skipped but
							// still releases the tasks waiting on it.
							if (!force && !task.isOutdated(graph)) {
								task.setStatus("Already done");
								removeDoneTask(task, subMonitor.newChild(1, SubMonitor.SUPPRESS_BEGINTASK));
								tasksAlreadyDoneCount++;
							} else {
								System.out.println(task.getId() + " to be executed");
								IStatus status = executeTask(task, subMonitor.newChild(1, SubMonitor.SUPPRESS_BEGINTASK));
								// A failed task has already set the whole map to -1 through
								// haltSchedule, so the job ends as cancelled and the listener
								// reports failure.
								if (!status.isOK()) {
									return Status.CANCEL_STATUS;
								}
								tasksDoneCount++;
							}
							// Recomputes the source's tracker status from all its tasks, for
							// example "Done" once none is pending.
							updatePackageTracker(task.getSource());
						}
					}
					if (subMonitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
				}
				subMonitor.done();
				
				// Projects of sources that had work done are refreshed so the workspace sees
				// changed files; kernel packages are skipped, and a closed project is opened only
				// for the refresh and then closed again.
				try {
					for(IPackageTracker tracker : getListPackageTrackers()) {
						if(!tracker.getStatus().equals("Already done")) {
							// The platform itself is a tracker source when its own tasks run.
							if(!(tracker.getSource() instanceof IPlatformPackage && PlatformManager.isKernelPackage((IPlatformPackage) tracker.getSource()))) {
								boolean isClosed = false;
								if(!tracker.getSource().getIProject().isOpen()) {
									isClosed = true;
								}
								if(isClosed) {
									tracker.getSource().getIProject().open(monitor);
								}

								tracker.getSource().getIProject().refreshLocal(IProject.DEPTH_INFINITE, monitor);
							
								if(isClosed) {
									tracker.getSource().getIProject().close(monitor);
								}
							}
						}	
					}
					platform.getIProject().refreshLocal(IProject.DEPTH_INFINITE, monitor);
				} catch (CoreException e) {
					e.printStackTrace();
				}
				
				return Status.OK_STATUS;
			}
		};

		ProgressManager.getInstance().showInDialog(PlatformPlugin.getActiveWorkbenchShell(), job);
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// Both a failed task and a user cancel end here with a non-OK result.
				if (event.getResult().isOK()) {
					System.out.println("> The execution of the task tree is FINISHED");
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							// Zero executed tasks means everything was already up to date, so the
							// user is told no work was needed; otherwise the finished message
							// appears only if no task is left untaken.
							if (tasksDoneCount == 0) {
								MessageDialog.openInformation(PlatformPlugin.getActiveWorkbenchShell(),
										PlatformUIMessages.BuildSteps_info_message_name,
										PlatformUIMessages.BuildSteps_info_tasks_done);
							} else if (!hasTasksToExec(mapTasks)) {
								MessageDialog.openInformation(PlatformPlugin.getActiveWorkbenchShell(),
										PlatformUIMessages.BuildSteps_info_message_name,
										PlatformUIMessages.BuildSteps_info_execution_finished);
							}
						}
					});
					notifyComplete();
				} else {
					System.err.println("> The execution of the task tree has been CANCELLED");
					notifyFailed();
				}
			}
		});
		job.schedule();
		return 0;
	}

	/**
	 * Same scheduling as run, but dialogs use the given shell, or a new Shell when null, and a
	 * tracker's project is refreshed only if it exists.
	 */
	public int runIntoShell(boolean force, Shell shell) {
		if (shell == null) {
			shell = new Shell();
		}
		final Shell dialogShell = shell;

		for (ITask task : mapTasks.keySet()) {
			task.setPlatform(platform);
			task.setStatus("");
		}
		this.tasksNumber = mapTasks.size();
		this.tasksCount = 0;
		this.tasksDoneCount = 0;
		this.tasksAlreadyDoneCount = 0;

		this.notifyStarted();

		Job job = new Job(PlatformUIMessages.BuildSteps_job_title) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				SubMonitor subMonitor = SubMonitor.convert(monitor, tasksNumber);

				while (hasTasksToExec(mapTasks)) {
					for (ITask task : mapTasks.keySet()) {
						if (mapTasks.get(task) == NO_REMAINED_DEP) {
							task.loadHistory();
							synchronized (mutex) {	
								mapTasks.put(task, SCHEDULE_EXECUTION_DONE);
								tasksCount++;
							}
							if (!force && !task.isOutdated(graph)) {
								task.setStatus("Already done");
								removeDoneTask(task, subMonitor.newChild(1, SubMonitor.SUPPRESS_BEGINTASK));
								tasksAlreadyDoneCount++;
							} else {
								System.out.println(task.getId() + " to be executed");
								IStatus status = executeTask(task, subMonitor.newChild(1, SubMonitor.SUPPRESS_BEGINTASK));
								if (!status.isOK()) {
									return Status.CANCEL_STATUS;
								}
								tasksDoneCount++;
							}
							updatePackageTracker(task.getSource());
						}
					}
					if (subMonitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
				}
				subMonitor.done();
				
				try {				
					for(IPackageTracker tracker : getListPackageTrackers()) {
						if(!tracker.getStatus().equals("Already done")) {
							if(!(tracker.getSource() instanceof IPlatformPackage && PlatformManager.isKernelPackage((IPlatformPackage) tracker.getSource()))) {
								// Sources whose project is absent from the workspace are neither
								// opened nor refreshed.
								if (tracker.getSource().getIProject().exists()) {
									boolean isClosed = false;
									if(!tracker.getSource().getIProject().isOpen()) {
										isClosed = true;
									}
									if(isClosed) {
										tracker.getSource().getIProject().open(monitor);
									}

									tracker.getSource().getIProject().refreshLocal(IProject.DEPTH_INFINITE, monitor);
								
									if(isClosed) {
										tracker.getSource().getIProject().close(monitor);
									}
								}
							}
						}	
					}
					platform.getIProject().refreshLocal(IProject.DEPTH_INFINITE, monitor);
				} catch (CoreException e) {
					e.printStackTrace();
				}
				
				return Status.OK_STATUS;
			}
		};

		ProgressManager.getInstance().showInDialog(dialogShell, job);
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("> The execution of the task tree is FINISHED");
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							if (tasksDoneCount == 0) {
								MessageDialog.openInformation(dialogShell,
										PlatformUIMessages.BuildSteps_info_message_name,
										PlatformUIMessages.BuildSteps_info_tasks_done);
							} else if (!hasTasksToExec(mapTasks)) {
								MessageDialog.openInformation(dialogShell,
										PlatformUIMessages.BuildSteps_info_message_name,
										PlatformUIMessages.BuildSteps_info_execution_finished);
							}
						}
					});
					notifyComplete();
				} else {
					System.err.println("> The execution of the task tree has been CANCELLED");
					notifyFailed();
				}
			}
		});
		job.schedule();
		return 0;
	}
	
	/**
	 * Checks if tasks remain to be executed
	 */
	private boolean hasTasksToExec(Map<ITask, Integer> pMapTasks) {
		// Each value is a count of at least zero or -1, so the sum reaches -size only when every
		// task is -1. Example: three tasks at -1, -1, 0 sum to -2 > -3, so work remains; at -1,
		// -1, -1 the sum is -3 and scheduling ends. An empty map sums to 0, which is not > 0, so
		// it returns false.
		int sum = 0;
		for (ITask task : pMapTasks.keySet()) {
			sum += pMapTasks.get(task);
		}
		if (sum > -(pMapTasks.size())) {
			return true;
		}
		return false;
	}

	/**
	 * Execute a task from the task tree
	 * 
	 * @param task    Task to execute
	 * @param monitor Progress monitor
	 * @return Status
	 */
	private IStatus executeTask(final ITask task, IProgressMonitor monitor) {
		// Marks the task and its tracker as executing and runs it; ITask.EXECUTION_DONE releases
		// its dependents and saves history, while any other result stops the whole schedule,
		// invalidates the task and shows an error.
		System.out.println("... Executing ... " + task.getId() + " [" + task.getName() + "] " + tasksCount + "/"
				+ tasksNumber);
		task.setStatus("Executing...");
		updatePackageTracker(task.getSource(), "Executing...");
		monitor.setTaskName("[" + tasksCount + "/" + tasksNumber + "] " + "Executing " + task.getSource().getName()
				+ " task: " + task.getName());

		int res = task.execute(monitor);
		if (res == ITask.EXECUTION_DONE) {
			removeFinishedTask(task);
			task.setStatus("Done");
			return Status.OK_STATUS;
		} else {
			// Setting every entry to -1 makes hasTasksToExec false, so no further task is taken.
			haltSchedule();
			task.invalidate();
			task.setStatus("Failed");
			updatePackageTracker(task.getSource(), "Failed");
			// The job runs off the UI thread, so the dialog is opened through syncExec, which
			// blocks the job until the user closes it.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(PlatformPlugin.getActiveWorkbenchShell(),
							PlatformUIMessages.BuildSteps_error_message_name,
							"Task " + task.getName() + " for " + task.getSource().getName() + " has failed");
				}
			});
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Remove a done task from the task tree
	 * 
	 * @param task    Task to remove
	 * @param monitor Progress monitor
	 */
	private void removeDoneTask(final ITask task, IProgressMonitor monitor) {
		System.out.println("... Already done ... " + task.getId() + " [" + task.getName() + "] " + tasksCount + "/"
				+ tasksNumber);
		removeTask(task);
	}

	/**
	 * Remove a task from the task tree: decrement remaining dependencies of each
	 * depending tasks of the input task
	 * 
	 * @param task Task to remove
	 */
	private void removeTask(final ITask task) {
		synchronized (mutex) {
			if (mapTasks.containsKey(task)) {
				// An incoming edge comes from a task that depends on this one; its count drops by
				// one, for example from 1 to 0, which makes it ready on the next scan.
				for (DefaultEdge edge : graph.incomingEdgesOf(task)) {
					ITask depTask = graph.getEdgeSource(edge);
					if (mapTasks.containsKey(depTask)) {
						mapTasks.put(depTask, mapTasks.get(depTask) - 1);
					}
				}
			}
		}
	}

	/**
	 * Remove a finished task from the task tree and save its history
	 * 
	 * @param task Finished task to remove
	 */
	private void removeFinishedTask(final ITask task) {
		// The task is updated against the graph before its dependents are released, and its
		// history is saved last.
		task.update(graph);
		removeTask(task);
		task.saveHistory();
	}

	/**
	 * "Empties" the scheduler map, putting all dependencies of all tasks to -1
	 */
	private void haltSchedule() {
		synchronized (mutex) {
			for (ITask task : mapTasks.keySet()) {
				mapTasks.put(task, SCHEDULE_EXECUTION_DONE);
			}
		}
	}

	public Set<ITask> getListTasks() {
		return mapTasks.keySet();
	}

	public IPlatformBuildable[] getListSources() {
		// LinkedHashSet keeps one entry per source, in the map's iteration order.
		Set<IPlatformBuildable> setPackages = new LinkedHashSet<IPlatformBuildable>();
		for (ITask task : getListTasks()) {
			setPackages.add(task.getSource());
		}
		return setPackages.toArray(new IPlatformBuildable[setPackages.size()]);
	}

	public ITask[] getListTasks(IPlatformBuildable source) {
		Set<ITask> setTasks = new LinkedHashSet<ITask>();
		for (ITask task : getListTasks()) {
			if (task.getSource() != null && task.getSource().equals(source)) {
				setTasks.add(task);
			}
		}
		return setTasks.toArray(new ITask[setTasks.size()]);
	}

	public ITask[] getListTasks(IPackageTracker tracker) {
		Set<ITask> setTasks = new LinkedHashSet<ITask>();
		for (ITask task : getListTasks()) {
			if (tracker.getSource().equals(task.getSource())) {
				setTasks.add(task);
			}
		}
		return setTasks.toArray(new ITask[setTasks.size()]);
	}

	public String getPackageStatus(IPlatformBuildable source) {
		// Any "" status gives "Waiting..."; any status other than "Done" or "Already done", such
		// as "Executing..." or "Failed", is returned at once. Otherwise the result is "Done" if
		// any task ran and "Already done" if none did or the source has no tasks. Example:
		// [Already done, Done] gives "Done", while [Done, ""] gives "Waiting...".
		String status = "Already done";
		for (ITask task : getListTasks(source)) {
			String taskStatus = task.getStatus();
			if (taskStatus.equals("Done")) {
				status = taskStatus;
			} else if (taskStatus.equals("Already done")) {
				continue;
			} else if (taskStatus.equals("")) {
				return "Waiting...";
			} else {
				return taskStatus;
			}
		}
		return status;
	}

	private Set<IPackageTracker> initPackageTrackers() {
		Set<IPackageTracker> setPackageTrackers = new LinkedHashSet<IPackageTracker>();
		for (IPlatformBuildable src : getListSources()) {
			setPackageTrackers.add(new PackageTracker(src, "Waiting..."));
		}
		return setPackageTrackers;
	}

	public IPackageTracker[] getListPackageTrackers() {
		return setPackageTrackers.toArray(new IPackageTracker[setPackageTrackers.size()]);
	}

	private void updatePackageTracker(IPlatformBuildable source) {
		// Only the first tracker with an equal source is updated; initPackageTrackers gives each
		// source a single tracker.
		for (IPackageTracker tracker : getListPackageTrackers()) {
			if (tracker.getSource().equals(source)) {
				tracker.setStatus(getPackageStatus(source));
				notifyChanged();
				return;
			}
		}
	}

	private void updatePackageTracker(IPlatformBuildable source, String status) {
		for (IPackageTracker tracker : getListPackageTrackers()) {
			if (tracker.getSource().equals(source)) {
				tracker.setStatus(status);
				notifyChanged();
				return;
			}
		}
	}

	@Override
	public void notifyChanged() {
		// Called from the job thread, so listeners run later on the UI thread through asyncExec.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (IBuildStepsListener listener : listeners) {
					listener.hasChanged();
				}
			}
		});
	}

	@Override
	public void notifyComplete() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (IBuildStepsListener listener : listeners) {
					listener.hasFinished();
				}
			}
		});
	}

	@Override
	public void notifyFailed() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (IBuildStepsListener listener : listeners) {
					listener.hasFailed();
				}
			}
		});
	}

	@Override
	public void notifyStarted() {
		// Unlike the other notifications, this calls listeners directly on the caller's thread.
		for (IBuildStepsListener listener : listeners) {
			listener.hasStarted(this);
		}
	}
}
