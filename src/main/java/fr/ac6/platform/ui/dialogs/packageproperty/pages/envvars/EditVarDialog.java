/*
 * Shows an existing variable's name and value and lets the user change only the value. The
 * constructors store the old pair, and createContents fills both fields once the widgets exist.
 * When the dialog is editable, OK stores the trimmed value, and getValue pairs it with the
 * unchanged old name. In read-only mode OK behaves like Cancel and stores nothing.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.envvars;

import java.util.AbstractMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditVarDialog extends TitleAreaDialog {
	private static final String VAR_NAME_LABEL = "Name:";

	private static final String VAR_VALUE_LABEL = "Value:";

	// UI
	private Text nameText;
	private Text valueText;

	private String oldVar;
	private String oldVal;

	private Combo typeCombo;

	// Results
	private String valueValue;

	private boolean editable;

	public EditVarDialog(Shell parentShell, String oldVar, String oldVal) {
		super(parentShell);

		this.oldVar = oldVar;
		this.oldVal = oldVal;

		// The three-argument constructor defaults to editable; the four-argument one overrides
		// this after delegating.
		editable = true;
	}

	public EditVarDialog(Shell parentShell, String oldVar, String oldVal, boolean editable) {
		this(parentShell, oldVar, oldVal);
		this.editable = editable;
	}

	@Override
	public void create() {
		super.create();
		// Set after super.create() because the title area is built during that call.
		getShell().setText("Edit variable");
		setTitle("Edit a user variable");
		setMessage("Enter the variable value", IMessageProvider.INFORMATION);
		setHelpAvailable(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		Composite composite = new Composite(dialogArea, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		composite.setLayoutData(gd);

		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(VAR_NAME_LABEL);

		// The name field is always read-only and greyed, so the key of the returned entry is
		// always oldVar.
		nameText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		nameText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND));

		Label valueLabel = new Label(composite, SWT.NONE);
		valueLabel.setText(VAR_VALUE_LABEL);

		int valueTextStyle = SWT.BORDER;

		// Read-only mode both blocks typing and greys the field, to match the name field.
		if (!editable) {
			valueTextStyle |= SWT.READ_ONLY;
		}

		valueText = new Text(composite, valueTextStyle);
		valueText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

		if (!editable) {
			valueText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND));
		}

		return dialogArea;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control area = super.createContents(parent);

		// Done here, after super.createContents has built the dialog area, because the text fields
		// are created there.
		nameText.setText(oldVar);
		valueText.setText(oldVal);

		return area;
	}

	@Override
	protected void okPressed() {
		if (!editable) {
			// Returns the CANCEL code, so a caller that checks for OK treats a read-only view as
			// unchanged.
			super.cancelPressed();
			return;
		}

		// Surrounding whitespace is dropped, e.g. "  /opt/bin " becomes "/opt/bin".
		valueValue = valueText.getText().trim();
		super.okPressed();
	}

	public Map.Entry<String, String> getValue() {
		return new AbstractMap.SimpleEntry<String, String>(oldVar, valueValue);
	}

}
