/*
 * Lets the user pick another platform package as a new dependency of a given package and choose
 * its type. create() builds the combo and an empty two-column table, and init() then fills the
 * table with the platform's packages and the combo with the two type labels. OK, or a double-click
 * on the table, builds a PackageDependency from the selected row's package id and the identifier
 * behind the chosen label. openDialog() returns that dependency, or null when the dialog was
 * cancelled or closed with no row selected.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.utils.swt.SortTableItemListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.SelectionDialog;

public class NewDependencyDialog extends SelectionDialog implements IDependencyDialog {

	private static final String PAGE_TITLE = "Select the project to include as dependency";

	private PlatformProject fPlatform;
	private IPlatformPackage fPackage;

	// UI
	private Table packagesTable;
	private Combo typeDepCombo;

	/**
	 * Stays null unless OK is pressed while a row is selected; openDialog returns it as is.
	 */
	private IPackageDependency dependency;

	public NewDependencyDialog(Shell parentShell, IPlatformPackage pkg, PlatformProject platform) {
		super(parentShell);
		setTitle(PAGE_TITLE);
		setHelpAvailable(false);
		fPackage = pkg;
		fPlatform = platform;
	}

	/**
	 * Relies on open() blocking until the dialog closes, so okPressed has already run when the
	 * field is read.
	 */
	public IPackageDependency openDialog() {
		super.open();
		return dependency;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		Composite content = new Composite(dialogArea, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.minimumHeight = 300;
		content.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		content.setLayout(layout);

		Label label = new Label(content, SWT.NONE);
		label.setText(LABEL_DEPENDENCY_TYPE);

		typeDepCombo = new Combo(content, SWT.READ_ONLY);
		typeDepCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(content, SWT.NONE);
		label.setText(LABEL_PACKAGE_LIST);

		packagesTable = new Table(content, SWT.BORDER | SWT.V_SCROLL);
		packagesTable.setHeaderVisible(true);
		packagesTable.setLinesVisible(true);
		packagesTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		packagesTable.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click acts like OK on the current selection; if no row is selected, the
				// dialog closes with no dependency.
				okPressed();
			}
		});

		TableColumn colPkg = new TableColumn(packagesTable, SWT.LEFT, 0);
		colPkg.setText(TABLE_COLUMN_NAME);
		colPkg.setWidth(150);
		colPkg.addSelectionListener(new SortTableItemListener());
		
		TableColumn colVersion = new TableColumn(packagesTable, SWT.LEFT, 1);
		colVersion.setText(TABLE_COLUMN_VERSION);
		colVersion.setWidth(50);
		colVersion.addSelectionListener(new SortTableItemListener());

		return dialogArea;
	}

	@Override
	public void create() {
		super.create();
		init();
	}

	protected void init() {
		// Ids that do not resolve to a package are skipped, as are the edited package itself and
		// any package in its required list, so the table offers none of them.
		for (String pkgId : fPlatform.getListPackages()) {
			IPlatformPackage pkg = PlatformManager.getDefault().getPackageFromId(pkgId);
			if (pkg != null) {
				if (!pkg.equals(fPackage)) {
					if (!fPackage.getRequiredPackagesList().contains(pkg)) {
						TableItem item = new TableItem(packagesTable, SWT.NONE);
						item.setText(0, pkg.getName());
						item.setText(1, pkg.getVersion());

						// The row keeps the package object, so getSelection can return it without
						// a lookup by name.
						item.setData(pkg);
					}
				}
			}
		}

		typeDepCombo.add(COMBO_DEPENDENCY_TYPE_BUILDTIME);
		typeDepCombo.setData(COMBO_DEPENDENCY_TYPE_BUILDTIME, "buildtime");
		typeDepCombo.add(COMBO_DEPENDENCY_TYPE_RUNTIME);
		typeDepCombo.setData(COMBO_DEPENDENCY_TYPE_RUNTIME, "runtime");
		// Build-time was added first, so it is the default and okPressed always has a label to
		// map.
		typeDepCombo.select(0);
	}

	@Override
	protected void okPressed() {
		if (getSelection() != null) {
			dependency = new PackageDependency((String) typeDepCombo.getData(typeDepCombo.getText()), getSelection().getId());
		}
		super.okPressed();
	}

	private IPlatformPackage getSelection() {
		IPlatformPackage result = null;
		// Only the first selected row counts; the table is single-select because SWT.MULTI is not
		// set.
		if (packagesTable.getSelectionCount() > 0) {
			result = (IPlatformPackage)packagesTable.getSelection()[0].getData();
		}

		return result;
	}
	
	
}
