/*
 * Shows the packages of one platform project with their build tasks, lets the user run a selected
 * task from a context menu, and refreshes the tree on build-step events. The view registers with
 * BuildStepsManager in its constructor and removes itself in dispose, along with the part listener
 * added in createPartControl. Its input comes only from editorActivated, which hands the platform
 * of an activated PlatformManifestEditor to the tree.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.BuildStepsScheduler;
import fr.ac6.platform.core.buildsteps.IBuildStepsListener;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.editors.PlatformManifestEditor;

import org.eclipse.core.runtime.PerformanceStats;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.part.ViewPart;

public class PackagesStatusTracker extends ViewPart
		implements IBuildStepsListener, ILinkedWithEditorView {

	public static final String VIEW_ID = "fr.ac6.platform.ui.views.packagesStatusTracker";

	private static final String PERF_CREATE_PART_CONTROL =
			"fr.ac6.platform.ui.views/perf/tasktracker/createPartControl";

	private TreeViewer treeViewer;
	private Button expandBtn, collapseBtn;
	private IPartListener2 linkWithEditorPartListener = new LinkWithEditorPartListener(this);
	/**
	 * Last manifest editor whose platform was loaded, used to skip reloading when the same editor
	 * is activated again.
	 */
	private IEditorPart lastActiveEditor;

	/**
	 * Platform currently shown; null until a manifest editor is activated, and passed to the
	 * manager calls made from the context menu.
	 */
	private PlatformProject fPlatform;

	public PackagesStatusTracker() {
		// Registering here, before createPartControl builds any widget, means build events can
		// arrive while treeViewer is still null, which is why every callback checks it.
		BuildStepsManager.getDefault().addListener(this);
	}

	@Override
	public void createPartControl(Composite parent) {
		PerformanceStats stats =
				PerformanceStats.getStats(PERF_CREATE_PART_CONTROL, this);
		// Timing covers only widget construction up to endRun; adding the part listener afterwards
		// is not measured.
		stats.startRun();

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		expandBtn = new Button(composite, SWT.PUSH);
		expandBtn.setText("Expand All");
		expandBtn.setBackground(parent.getBackground());
		expandBtn.setLayoutData(
				new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		expandBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				treeViewer.expandAll();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		collapseBtn = new Button(composite, SWT.PUSH);
		collapseBtn.setText("Collapse All");
		collapseBtn.setBackground(parent.getBackground());
		collapseBtn.setLayoutData(
				new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		collapseBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				treeViewer.collapseAll();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		treeViewer = new TreeViewer(composite);
		treeViewer.getTree().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		treeViewer.getTree().setHeaderVisible(true);
		// The content provider turns the input into package and task rows; the Task and Status
		// column texts come from the label provider.
		treeViewer.setContentProvider(new PackagesStatusTrackerContentProvider());
		treeViewer.setLabelProvider(new PackagesStatusTrackerLabelProvider());

		TreeColumn nameTreeColumn =
				new TreeColumn(treeViewer.getTree(), SWT.NONE, 0);
		nameTreeColumn.setText("Task");
		nameTreeColumn.setWidth(150);

		TreeColumn stateTreeColumn =
				new TreeColumn(treeViewer.getTree(), SWT.NONE, 1);
		stateTreeColumn.setText("Status");
		stateTreeColumn.setWidth(100);

		treeViewer.expandAll();

		createMenu(treeViewer);

		stats.endRun();

		// Link with editor
		getSite().getPage().addPartListener(linkWithEditorPartListener);
	}

	public void createMenu(TreeViewer viewer) {
		Menu menu = new Menu(viewer.getControl());
		createMenuItems(menu);
		viewer.getControl().setMenu(menu);
	}

	public void createMenuItems(Menu menu) {
		// Both items share ExecuteListener; the force flag makes Force Execute invalidate the task
		// before running it.
		addMenuItem(menu, "Execute", new ExecuteListener(), SWT.PUSH);
		addMenuItem(menu, "Force Execute", new ExecuteListener(true), SWT.PUSH);
	}

	/**
	 * Add an item to the context menu.
	 *
	 * @param parentMenu
	 *        parent menu
	 * @param label
	 *        label description
	 * @param listener
	 *        selection listener
	 * @param style
	 *        {@link SWT} style, SWT.PUSH, SWT.CHECK, SWT.RADIO
	 * @return the new menu item
	 */
	public MenuItem addMenuItem(Menu parentMenu,
			String label,
			SelectionListener listener,
			int style) {
		MenuItem mItem = new MenuItem(parentMenu, style);
		mItem.setText(label);
		if (listener != null) {
			mItem.addSelectionListener(listener);
		}
		return mItem;
	}

	private class ExecuteListener implements SelectionListener {
		private boolean force = false;

		public ExecuteListener() {}

		public ExecuteListener(boolean force) {
			this.force = force;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Only the first selected element is used, and only if it is an ITask with a package;
			// selecting a package row or a task without a package does nothing.
			ITreeSelection selection = (ITreeSelection) treeViewer.getSelection();
			Object element = selection.getFirstElement();
			if (isTask(element)) {
				ITask task = (ITask) element;
				IPlatformPackage pkg = task.getPackage();
				if (pkg != null) {
					// invalidateTask runs first so that executeTask then sees the task in its
					// invalidated state; plain Execute skips this step.
					if (force) {
						BuildStepsManager.getDefault()
								.invalidateTask(task, pkg.getBuildStepsGraph(), pkg, fPlatform);
					}
					// Runs the task with the tree's shell and a final argument of false,
					// identically for both menu items.
					BuildStepsManager.getDefault()
							.executeTask(task,
									pkg,
									fPlatform,
									treeViewer.getControl().getShell(),
									false);
				}
			}
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		private boolean isTask(Object element) {
			return element instanceof ITask;
		}
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void hasStarted(BuildStepsScheduler scheduler) {
		// refresh(true) also updates labels of existing rows, so status changes show; the null
		// check covers events received before createPartControl.
		if (treeViewer != null) {
			treeViewer.refresh(true);
		}
	}

	@Override
	public void hasChanged() {
		if (treeViewer != null) {
			treeViewer.refresh(true);
		}
	}

	@Override
	public void hasFinished() {
		if (treeViewer != null) {
			treeViewer.refresh(true);
		}
	}

	@Override
	public void hasFailed() {
		if (treeViewer != null) {
			treeViewer.refresh(true);
		}
	}

	@Override
	public void dispose() {
		// Removing both listeners stops the manager and the page from calling back into a disposed
		// view.
		BuildStepsManager.getDefault().removeListener(this);
		getSite().getPage().removePartListener(linkWithEditorPartListener);
		super.dispose();
	}

	@Override
	public void editorActivated(IEditorPart activeEditor) {
		// Do nothing if we are not visible.
		if (getViewSite().getPage().isPartVisible(this) == false) {
			return;
		}
		if (activeEditor instanceof PlatformManifestEditor) {
			PlatformManifestEditor editor = (PlatformManifestEditor) activeEditor;
			if (editor != null) {
				// Reactivating the same editor returns early, avoiding a new setInput that would
				// rebuild the tree.
				if (activeEditor.equals(lastActiveEditor)) {
					return;
				}
				lastActiveEditor = activeEditor;
				fPlatform = editor.getPlatform();
				// Setting the input makes the content provider receive the platform in
				// inputChanged and list its packages through getElements.
				treeViewer.setInput(fPlatform);
			}
		}
	}
}
