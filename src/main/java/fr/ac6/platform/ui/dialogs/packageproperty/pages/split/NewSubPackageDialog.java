/*
 * Shows a title-area dialog that asks for a new subpackage name and its pattern. The name field
 * starts with the parent package name plus a hyphen. Each edit checks the trimmed name against the
 * supplied existing names and switches the header message between information and error. Pressing
 * OK stores both trimmed texts, and getValue then returns them as a name-to-pattern entry.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.split;

import java.util.AbstractMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewSubPackageDialog extends TitleAreaDialog {

	private static final String VAR_NAME_LABEL = "Name:";
	private static final String VAR_VALUE_LABEL = "Pattern:";


	private Text nameText;


	private Text valueText;


	/**
	 * Names of existing subpackages used for the duplicate check; may be null, which alreadyExists
	 * treats as no existing names.
	 */
	private String [] subPackages;


	/**
	 * Set only in okPressed, so this and valueValue stay null if the dialog is cancelled or
	 * getValue is called before OK.
	 */
	private String nameValue;

	private String valueValue;

	private String subPkgPrefix;

	public NewSubPackageDialog(Shell parentShell, String packageName, String [] subPackages) {
		super(parentShell);
		// For a package named "foo" the name field opens with "foo-".
		subPkgPrefix = packageName + "-";
		this.subPackages = subPackages;
	}

	@Override
	public void create() {
		super.create();

		getShell().setText("New subpackage");

		setTitle("Define a new subpackage");
		setMessage("Enter the subpackage name and its pattern", IMessageProvider.INFORMATION);

		setHelpAvailable(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		Composite composite = new Composite(dialogArea, SWT.NONE);
		// Three columns: each label takes one and each text field spans the other two.
		GridLayout layout = new GridLayout(3, /* equalWidth */false);
		composite.setLayout(layout);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		composite.setLayoutData(gd);

		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(VAR_NAME_LABEL);

		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		nameText.setText(subPkgPrefix);
		nameText.setFocus();
		// Putting the caret at the end of the prefix makes typing append to "foo-" instead of
		// replacing it.
		nameText.setSelection(nameText.getText().length());

		// Registered after the prefix is set, so the initial setText does not trigger a name
		// check.
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateNameMessage();
			}
		});

		Label valueLabel = new Label(composite, SWT.NONE);
		valueLabel.setText(VAR_VALUE_LABEL);

		valueText = new Text(composite, SWT.BORDER);
		valueText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));



		return dialogArea;
	}

	@Override
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}

	@Override
	protected void okPressed() {
		// Texts are read before super.okPressed, because that call closes the dialog and disposes
		// the widgets.
		nameValue = nameText.getText().trim();
		valueValue = valueText.getText().trim();
		super.okPressed();
	}

	private void updateNameMessage() {
		String nameValue = nameText.getText().trim();
		// The comparison uses the trimmed text with exact, case-sensitive equality, so " foo-a "
		// is a duplicate of "foo-a" but "Foo-a" is not. An empty name never shows the error.
		if (!nameValue.isEmpty() && alreadyExists(nameValue)) {
			setMessage("This subpackage already exists", IMessageProvider.ERROR);
		} else {
			setMessage("Enter the subpackage name and value", IMessageProvider.INFORMATION);
		}
	}

	public Map.Entry<String, String> getValue() {
		return new AbstractMap.SimpleEntry<String, String>(nameValue, valueValue);
	}

	/**
	 * Linear scan of subPackages that returns true on the first equal entry.
	 */
	private boolean alreadyExists(String subname) {
		if (subPackages != null) {
			for (String subpkg : subPackages) {
				if (subpkg.equals(subname))
					return true;
			}
		}
		return false;
	}
}
