/*
 * Collects a name and a value for a new variable and checks, as the user types, whether the name
 * is already a key of the caller's variable map. Each edit of the name field rechecks it and
 * switches the title-area message between an error and the normal prompt. OK stores both trimmed
 * strings, which getValue then returns as one entry.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.envvars;

import fr.ac6.platform.core.settings.ISetting;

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

public class NewVarDialog extends TitleAreaDialog {

	private static final String VAR_NAME_LABEL = "Name:";

	private static final String VAR_VALUE_LABEL = "Value:";

	// UI
	private Text nameText;
	private Text valueText;

	// Data
	private Map<String, ISetting> fUserVarsMap;

	// Results
	private String nameValue;
	/**
	 * Both stay null until OK, so calling getValue after Cancel yields a null name and a null
	 * value.
	 */
	private String valueValue;

	public NewVarDialog(Shell parentShell, Map<String, ISetting> userVarsMap) {
		super(parentShell);
		fUserVarsMap = userVarsMap;
	}

	@Override
	public void create() {
		super.create();
		getShell().setText("New variable");
		setTitle("Define a new local variable");
		setMessage("Enter the variable name and value", IMessageProvider.INFORMATION);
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

		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Fires on every change to the text, so the message always reflects the current
				// name.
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
		// Trimmed the same way as in updateNameMessage, e.g. " PATH " is both checked and stored
		// as "PATH".
		nameValue = nameText.getText().trim();
		valueValue = valueText.getText().trim();

		super.okPressed();
	}

	private void updateNameMessage() {
		// Trimmed as in okPressed, so a name made only of spaces counts as empty and shows the
		// normal prompt.
		String nameValue = nameText.getText().trim();
		if (!nameValue.isEmpty()) {
			// A name found in the map switches the message to an error; editing the name to a free
			// one restores the prompt.
			if (fUserVarsMap.containsKey(nameValue)) {
				setMessage("This variable already exists", IMessageProvider.ERROR);
			}
			else {
				setMessage("Enter the variable name and value", IMessageProvider.INFORMATION);
			}
		} else {
			setMessage("Enter the variable name and value", IMessageProvider.INFORMATION);
		}
	}

	public Map.Entry<String, String> getValue() {
		return new AbstractMap.SimpleEntry<String, String>(nameValue, valueValue);
	}
}
