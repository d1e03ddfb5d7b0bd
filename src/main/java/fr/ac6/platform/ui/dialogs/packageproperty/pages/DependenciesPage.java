/*
 * Shows a package's dependencies in a three-column table (name, version, usage) and lets the user
 * add, edit and delete them. Changes reach the package only when performOk runs.
 * initializeContents reads the package's dependency set into fListDependencies and adds one row
 * per dependency, storing the IPackageDependency object as that row's data. The add, edit and
 * delete handlers change only the rows and those objects. performOk rebuilds the dependency set
 * from the rows' data and compares it with fListDependencies. createContents must run before
 * initializeContents or updateTable, since both write into dependenciesTable.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies.EditDependencyDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies.NewDependencyDialog;
import fr.ac6.utils.swt.SortTableItemListener;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DependenciesPage extends PackagePropertyPage {

	/** The ID of the page */
	public static final String PAGE_ID = "fr.ac6.platform.ui.dialogs.packageproperty.pages.DependenciesPage";
	/**
	 * The title of the page
	 */
	public static final String PAGE_TITLE = "Dependencies";
	/**
	 * The description of the page
	 */
	public static final String PAGE_DESCRIPTION = "List of required packages";

	/** The label of the name column of table */
	public static final String TREE_COLUMN_NAME = "Name";
	/** The label of the version column of table */
	public static final String TREE_COLUMN_VERSION = "Version";
	/** The label of the usage column of table */
	public static final String TREE_COLUMN_USAGE = "Usage";

	/** The string constant for build-time dependencies. */
	public static final String BUILDTIME_DEPENDENCY_LABEL = "Build-time";
	/** The string constant for runtime dependencies. */
	public static final String RUNTIME_DEPENDENCY_LABEL = "Runtime";
	/** The string constant for runtime recommends. */
	public static final String RUNTIME_RECOMMENDS_DEPENDENCY_LABEL = "Runtime Recommends";
	/** The string constant for runtime suggestions. */
	public static final String RUNTIME_SUGGEST_DEPENDENCY_LABEL = "Runtime Suggest";

	/** The string constant for conflicts. */
	public static final String CONFLICT_DEPENDENCY_LABEL = "Conflict";
	/** The string constant for alias. */
	public static final String ALIAS_DEPENDENCY_LABEL = "Alias";

	/** The dependencies table */
	private Table dependenciesTable;

	/**
	 * The dependency set read from the package by the last initializeContents. performOk compares
	 * the rows against it to find deleted dependencies, so it must be loaded before performOk
	 * runs.
	 */
	private Set<IPackageDependency> fListDependencies;

	@Override
	public Control createContents(Composite parent) {

		// A two-column grid: the table area fills the left cell and takes the extra space, and the
		// button column sits in the right cell.
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setFont(parent.getFont());
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 2;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);
		composite.layout(true, true);

		createPackagesTableArea(composite);
		createButtonsArea(composite);

		return composite;
	}

	/**
	 * Create the package table area
	 * 
	 * @param parent
	 */
	private void createPackagesTableArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		// FULL_SELECTION lets a click anywhere in a row select it. Without SWT.MULTI the table
		// keeps at most one selected row, which is what getSelection expects.
		dependenciesTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		dependenciesTable.setHeaderVisible(true);
		dependenciesTable.setLinesVisible(true);
		dependenciesTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		dependenciesTable.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Double-click acts like the Edit button. It opens the editor on the dependency
				// object stored in the row, then re-reads only its type into the usage column
				// (index 2), leaving the name and version cells as they were.
				TableItem selectedItem = getSelection();
				if (selectedItem != null) {
					IPackageDependency dep = (IPackageDependency) (selectedItem.getData());
					EditDependencyDialog dialog = new EditDependencyDialog(getShell(), dep);
					dialog.open();
					selectedItem.setText(2, getTypeLabel(dep.getType()));
				}
			}

		});

		TableColumn nameColumn = new TableColumn(dependenciesTable, SWT.LEFT, 0);
		nameColumn.setText(TREE_COLUMN_NAME);
		nameColumn.setWidth(100);
		nameColumn.addSelectionListener(new SortTableItemListener());

		TableColumn versColumn = new TableColumn(dependenciesTable, SWT.LEFT, 1);
		versColumn.setText(TREE_COLUMN_VERSION);
		versColumn.setWidth(50);
		versColumn.addSelectionListener(new SortTableItemListener());

		TableColumn usageColumn = new TableColumn(dependenciesTable, SWT.LEFT, 2);
		usageColumn.setText(TREE_COLUMN_USAGE);
		usageColumn.setWidth(50);
		usageColumn.addSelectionListener(new SortTableItemListener());
	}

	/**
	 * Create button area
	 * 
	 * @param parent
	 */
	private void createButtonsArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true));
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		createAddDepButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createEditDepButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createDeleteDepButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
	}

	/**
	 * Create Button "Add" dependency
	 * 
	 * @param parent
	 * @param gridData
	 */
	private void createAddDepButton(Composite parent, GridData gridData) {

		Button addDepBtn = createButton(parent, "Add", "Add dependency to this project", gridData);

		addDepBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only a non-null dependency returned by the dialog adds a row; a null result
				// leaves the table unchanged.
				NewDependencyDialog dialog = new NewDependencyDialog(getShell(), getPackage(), getPlatform());
				IPackageDependency dep = dialog.openDialog();
				if (dep != null) {
					TableItem item = new TableItem(dependenciesTable, SWT.NONE);
					// The new row's name and version come from the package the dependency points
					// at, looked up by id without the platform argument that initializeContents
					// uses.
					IPlatformPackage pkg = PlatformManager.getDefault().getPackageFromId(dep.getPackageId());
					item.setText(0, pkg.getName());
					item.setText(1, pkg.getVersion());
					item.setText(2, getTypeLabel(dep.getType()));
					// performOk reads each row's data back, so every row must carry its
					// IPackageDependency.
					item.setData(dep);

				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * Create Button "Edit" dependency
	 * 
	 * @param parent
	 * @param gridData
	 */
	private void createEditDepButton(Composite parent, GridData gridData) {
		Button editDepBtn = createButton(parent, "Edit", "Edit the dependency", gridData);

		editDepBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same path as the double-click handler: the usage cell is refreshed from the
				// dependency's type once the dialog has closed, whatever the dialog returned.
				TableItem selectedItem = getSelection();
				if (selectedItem != null) {
					IPackageDependency dep = (IPackageDependency) (selectedItem.getData());
					EditDependencyDialog dialog = new EditDependencyDialog(getShell(), dep);
					dialog.open();
					selectedItem.setText(2, getTypeLabel(dep.getType()));
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * Create Button "Delete Dependency"
	 * 
	 * @param parent
	 * @param gridData
	 */
	private void createDeleteDepButton(Composite parent, GridData gridData) {
		Button delDepBtn = createButton(parent, "Delete", "Delete dependency to this project", gridData);

		delDepBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the selected rows are removed here. The package keeps the dependency until
				// performOk finds it missing from the rows and calls removeDependency.
				int[] idx = dependenciesTable.getSelectionIndices();
				if (idx.length > 0) {
					dependenciesTable.remove(idx);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * Fills the table with the dependencies of the package.
	 */
	@Override
	public void initializeContents() {
		// Keeps the package's set as the baseline for performOk, then adds a row only for
		// dependencies whose package resolves on the current platform; a dependency with no
		// matching package gets no row.
		fListDependencies = getPackage().getDependencies();

		for (IPackageDependency dep : fListDependencies) {
			IPlatformPackage pkg = PlatformManager.getDefault().getPlatformPackageFromId(getPlatform(),
					dep.getPackageId());
			if (pkg != null) {
				TableItem item = new TableItem(dependenciesTable, SWT.NONE);
				item.setText(0, pkg.getName());
				item.setText(1, pkg.getVersion());
				item.setText(2, getTypeLabel(dep.getType()));
				item.setData(dep);
			}
		}
	}

	/**
	 * Maps a stored dependency type key to its display label; for example, "runtimeSuggests" gives
	 * "Runtime Suggest". A null or unrecognised type gives an empty string, which leaves the usage
	 * cell blank.
	 */
	private String getTypeLabel(String type) {
		if (type != null) {
			if (type.equals("buildtime")) {
				return BUILDTIME_DEPENDENCY_LABEL;
			} else if (type.equals("runtime")) {
				return RUNTIME_DEPENDENCY_LABEL;
			} else if (type.equals("runtimeSuggests")) {
				return RUNTIME_SUGGEST_DEPENDENCY_LABEL;
			} else if (type.equals("runtimeRecommends")) {
				return RUNTIME_RECOMMENDS_DEPENDENCY_LABEL;
			} else if (type.equals("conflict")) {
				return CONFLICT_DEPENDENCY_LABEL;
			} else if (type.equals("alias")) {
				return ALIAS_DEPENDENCY_LABEL;
			}
		}
		return "";
	}

	/**
	 * Returns the first selected row, or null when nothing is selected. Callers check for null
	 * before casting the row data.
	 */
	private TableItem getSelection() {
		if (dependenciesTable.getSelectionCount() > 0)
			return dependenciesTable.getSelection()[0];
		return null;
	}

	@Override
	public String getTitle() {
		return PAGE_TITLE;
	}

	@Override
	public String getDescription() {
		return PAGE_DESCRIPTION;
	}

	@Override
	public boolean performOk() {
		// Trace: if the package had {A, B} and the rows now hold {A, C}, newListDep is {A, C} and
		// depToRemove is {B}. removeDependency(B) runs, then setDependencies receives {A, C}.
		// newListDep is a TreeSet, so dependencies that compare equal under the dependency type's
		// ordering collapse into one.
		Set<IPackageDependency> newListDep = new TreeSet<IPackageDependency>();
		Set<IPackageDependency> depToRemove = new HashSet<IPackageDependency>();
		for (TableItem item : dependenciesTable.getItems()) {
			IPackageDependency dep = (IPackageDependency) item.getData();
			newListDep.add(dep);
		}

		for (IPackageDependency dep : fListDependencies) {
			if (!newListDep.contains(dep)) {
				depToRemove.add(dep);
			}
		}

		for (IPackageDependency dep : depToRemove) {
			getPackage().removeDependency(dep);
		}

		getPackage().setDependencies(newListDep);

		// Always reports success, so the dialog may close after this page.
		return true;
	}

	@Override
	protected void performDefaults() {
		// no perform defaults for this page.
	}

	/**
	 * Clears every row and reloads from the package, which also replaces fListDependencies. Rows
	 * added or deleted since the last load are discarded.
	 */
	public void updateTable() {
		dependenciesTable.removeAll();
		initializeContents();
	}
}
