/*
 * Lets the user switch an existing package dependency between runtime and build-time. The combo is
 * filled while create() builds the dialog area, and then init() selects the entry that matches the
 * dependency's current type string. On OK, the identifier stored under the chosen label is written
 * back into the same dependency object the caller passed in. The caller therefore reads the result
 * from that object, not from the dialog.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies;

import fr.ac6.platform.core.dependencies.IPackageDependency;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class EditDependencyDialog extends SelectionDialog implements IDependencyDialog {

	private static final String PAGE_TITLE = "Change the dependency type";

	/**
	 * Owned by the caller; okPressed changes this object in place.
	 */
	private IPackageDependency dependency;

	// UI
	private Combo typeDepCombo;

	public EditDependencyDialog(Shell parentShell, IPackageDependency dependency) {
		super(parentShell);
		setTitle(PAGE_TITLE);
		setHelpAvailable(false);
		this.dependency = dependency;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		Composite content = new Composite(dialogArea, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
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
		// Each displayed label maps to the dependency type identifier
		typeDepCombo.add(COMBO_DEPENDENCY_TYPE_RUNTIME);
		// getData(label) later maps the displayed label back to its identifier, e.g. "Runtime"
		// gives "runtime".
		typeDepCombo.setData(COMBO_DEPENDENCY_TYPE_RUNTIME, "runtime");
		typeDepCombo.add(COMBO_DEPENDENCY_TYPE_BUILDTIME);
		typeDepCombo.setData(COMBO_DEPENDENCY_TYPE_BUILDTIME, "buildtime");

		return dialogArea;
	}

	@Override
	public void create() {
		super.create();
		// Must run after super.create(), because the combo exists only once createDialogArea has
		// run inside it.
		init();
	}

	protected void init() {
		if (dependency != null) {
			String type = dependency.getType();
			// A type other than these two leaves the combo unselected, so its selection index
			// stays -1 and OK keeps the old type.
			if (type.equals("buildtime")) {
				typeDepCombo.setText(COMBO_DEPENDENCY_TYPE_BUILDTIME);
			} else if (type.equals("runtime")) {
				typeDepCombo.setText(COMBO_DEPENDENCY_TYPE_RUNTIME);
			}
		}
	}

	@Override
	protected void okPressed() {
		// This changes the caller's dependency object in place. Cancel, or OK with no type chosen,
		// leaves it untouched.
		if (typeDepCombo.getSelectionIndex() != -1)
			dependency.setType((String) typeDepCombo.getData(typeDepCombo.getText()));
		super.okPressed();
	}
	
	
}
