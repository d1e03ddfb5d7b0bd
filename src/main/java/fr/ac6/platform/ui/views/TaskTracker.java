/*
 * A workbench view that shows build-step progress as a tree, with package trackers at the top and
 * their tasks below. TaskTrackerContentProvider fills the tree from the BuildStepsScheduler set as
 * the viewer's input, and TaskTrackerLabelProvider draws it. The view registers with
 * BuildStepsManager when it is constructed and unregisters in dispose. Between those points, the
 * callbacks hasStarted, hasChanged, hasFinished and hasFailed set the input and refresh the tree,
 * and they do nothing to the tree until createPartControl has built it. A context menu runs the
 * selected task, and its force variant first invalidates the task.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.BuildStepsScheduler;
import fr.ac6.platform.core.buildsteps.IBuildStepsListener;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;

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
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.ViewPart;

public class TaskTracker extends ViewPart implements IBuildStepsListener {

    /**
     * Part id
     */
    public static final String VIEW_ID = "fr.ac6.platform.ui.views.taskTracker";

    // Performance stats identifiers
    private static final String PERF_CREATE_PART_CONTROL = "fr.ac6.platform.ui.views/perf/tasktracker/createPartControl"; //$NON-NLS-1$

    // Control widgets
    private Button expandBtn;
    private Button collapseBtn;
    private Button checkTrack;
    private TreeViewer treeViewer;

    // Variables
    private BuildStepsScheduler fScheduler;
    /**
     * The check box toggles this flag, and only hasChanged reads it.
     */
    private boolean trackingTask = true;

    // Constructor
    public TaskTracker() {
        // Registration happens before any control exists, so callbacks can arrive while treeViewer
        // is still null; each callback checks for that.
        BuildStepsManager.getDefault()
                .addListener(this);
    }

    /**
     * Creates the part content
     * 
     * @param parent The part parent widget
     */
    @Override
    public void createPartControl(Composite parent) {
        // Initialize performance measurement
        PerformanceStats stats = PerformanceStats.getStats(PERF_CREATE_PART_CONTROL, this);
        // startRun and endRun bracket the widget creation, so the stats measure only this method.
        stats.startRun();

        // Context
        Composite composite = new Composite(parent, SWT.NONE);
        // The grid has two columns: the two buttons share the first row, while the check box and
        // the tree each span both columns.
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        expandBtn = new Button(composite, SWT.PUSH);
        expandBtn.setText("Expand All");
        expandBtn.setBackground(parent.getBackground());
        expandBtn.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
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
        collapseBtn.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
        collapseBtn.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                treeViewer.collapseAll();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        checkTrack = new Button(composite, SWT.CHECK);
        checkTrack.setText("Track running tasks");
        checkTrack.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        // The initial check state copies the field, so the box and hasChanged agree from the
        // start.
        checkTrack.setSelection(trackingTask);
        checkTrack.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // This local variable hides the field but refers to the same widget, which it
                // takes from the event.
                Button checkTrack = (Button) e.widget;
                trackingTask = checkTrack.getSelection();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // Create the tree
        treeViewer = new TreeViewer(composite);
        treeViewer.getTree()
                .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        treeViewer.getTree()
                .setHeaderVisible(true);
        // No input is set here, so the tree stays empty until a callback passes it the scheduler.
        treeViewer.setContentProvider(new TaskTrackerContentProvider());
        treeViewer.setLabelProvider(new TaskTrackerLabelProvider());

        // Column 0 holds names and icons and column 1 holds status text, matching the column
        // indexes that the label provider handles.
        TreeColumn nameTreeColumn = new TreeColumn(treeViewer.getTree(), SWT.NONE, 0);
        nameTreeColumn.setText("Task");
        nameTreeColumn.setWidth(150);

        TreeColumn stateTreeColumn = new TreeColumn(treeViewer.getTree(), SWT.NONE, 1);
        stateTreeColumn.setText("Status");
        stateTreeColumn.setWidth(100);

        treeViewer.expandAll();

        createMenu(treeViewer);

        // Stop performance measurements
        stats.endRun();

    }

    // --------------------------------------------------------------------------------------------------------
    // ---------------------------------------- Menu
    // ---------------------------------------------------------------

    public void createMenu(TreeViewer viewer) {
        // Create the menu
        Menu menu = new Menu(viewer.getControl());
        // The menu is attached to the whole tree control, and its actions work only on the current
        // selection.
        createMenuItems(menu);

        // Set the menu
        viewer.getControl()
                .setMenu(menu);
    }

    public void createMenuItems(final Menu menu) {
        addMenuItem(menu, "Execute", new ExecuteListener(), SWT.PUSH);
        // Passing true makes the listener invalidate the task before running it.
        addMenuItem(menu, "Force Execute", new ExecuteListener(true), SWT.PUSH);
    }

    public MenuItem addMenuItem(Menu parentMenu, String label, SelectionListener listener, int style) {
        MenuItem mItem = new MenuItem(parentMenu, style);
        mItem.setText(label);
        // A null listener is allowed, and it produces an item with no action.
        if (listener != null) {
            mItem.addSelectionListener(listener);
        }

        return mItem;
    }

    // --------------------------------------------------------------------------------------------------------
    // ---------------------------------------- Listeners
    // ---------------------------------

    private class ExecuteListener implements SelectionListener {

        /**
         * Set once by the constructor: false for "Execute", true for "Force Execute".
         */
        private boolean force = false;

        public ExecuteListener() {
            force = false;
        }

        public ExecuteListener(boolean force) {
            this.force = force;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // Only the first selected element is used; if it is a package or a tracker, nothing
            // happens.
            ITreeSelection selection = (ITreeSelection) treeViewer.getSelection();
            Object element = selection.getFirstElement();
            if (isTask(element)) {
                ITask task = (ITask) element;
                IPlatformPackage pkg = task.getPackage();
                PlatformProject platform = task.getPlatform();
                // Tasks with no package are skipped, because invalidating a task needs the
                // package's build-steps graph.
                if (pkg != null) {
                    // Invalidation comes before executeTask, so the run that follows sees the task
                    // as no longer done; the tree's shell is passed to the manager.
                    if (force) BuildStepsManager.getDefault()
                            .invalidateTask(task, pkg.getBuildStepsGraph(), pkg, platform);
                    BuildStepsManager.getDefault()
                            .executeTask(task, pkg, platform, treeViewer.getControl()
                                    .getShell(),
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

    // --------------------------------------------------------------------------------------------------------
    // ---------------------------------------- Callbacks
    // ---------------------------

    @Override
    public void hasStarted(BuildStepsScheduler scheduler) {
        // Brings the view to the front on every start, even when its tree has not been created,
        // once the workbench has given the view its site.
        if (getViewSite() != null) {
            getViewSite().getPage()
                    .bringToTop(this);
        }
        // The scheduler is kept only once the tree exists, and the later callbacks reuse it.
        if (treeViewer != null) {
            fScheduler = scheduler;
            treeViewer.setInput(fScheduler);
        }
    }

    @Override
    public void hasChanged() {
        if (treeViewer != null) {
            // The same scheduler is set again to rebuild the tree, but only when an input is
            // already present; a null input stays null.
            if (treeViewer.getInput() != null) treeViewer.setInput(fScheduler);

            if (trackingTask) {
                // Only top-level items are examined, and the cast treats their data as package
                // trackers. "Done", "Already done" and "Waiting..." collapse an item;
                // "Executing..." and "Failed" expand it. Any other status leaves the item as it
                // was.
                for (TreeItem item : treeViewer.getTree()
                        .getItems()) {
                    IPackageTracker tracker = (IPackageTracker) item.getData();
                    String status = tracker.getStatus();
                    if (status.equals("Done") || status.equals("Already done")) {
                        // mark as not expanded
                        item.setExpanded(false);
                    }

                    if (status.equals("Executing...")) {
                        // mark as expanded to track current task
                        item.setExpanded(true);
                    }

                    if (status.equals("Failed")) {
                        // mark failed as expanded
                        item.setExpanded(true);
                    }

                    if (status.equals("Waiting...")) {
                        // mark as not expanded
                        item.setExpanded(false);
                    }
                }
            }
            // Passing true updates the labels of existing elements as well as the structure.
            treeViewer.refresh(true);
        }
    }

    @Override
    public void hasFinished() {
        if (treeViewer != null) {
            // Unlike hasChanged, this sets the input when it is missing, using whatever scheduler
            // hasStarted stored, which may be null.
            if (treeViewer.getInput() == null) treeViewer.setInput(fScheduler);
            treeViewer.refresh(true);
        }
    }

    @Override
    public void hasFailed() {
        if (treeViewer != null) {
            if (treeViewer.getInput() == null) treeViewer.setInput(fScheduler);

            // Failed trackers are expanded whether or not tracking is on.
            for (TreeItem item : treeViewer.getTree()
                    .getItems()) {
                IPackageTracker tracker = (IPackageTracker) item.getData();
                String status = tracker.getStatus();
                if (status.equals("Failed")) {
                    // mark failed as expanded
                    item.setExpanded(true);
                }
            }

            treeViewer.refresh(true);
        }
    }

    @Override
    public void setFocus() {
    }

    @Override
    public void dispose() {
        // Unregistering before super.dispose stops the manager from calling back into a disposed
        // view.
        BuildStepsManager.getDefault()
                .removeListener(this);
        super.dispose();
    }

}
