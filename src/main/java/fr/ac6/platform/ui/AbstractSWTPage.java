package fr.ac6.platform.ui;

import fr.ac6.platform.PlatformPlugin;

import java.io.File;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Preference page holding the widget helpers shared by the setting pages and the package property
 * pages. In every create helper a null text, tooltip or layout data leaves the widget's default.
 */
public abstract class AbstractSWTPage extends PreferencePage {

	public static Label createLabel(Composite parent, int style, String text, String tooltip, GridData griddata) {
		Label label = new Label(parent, style);
		if (text != null) {
			label.setText(text);
		}
		if (tooltip != null) {
			label.setToolTipText(tooltip);
		}
		if (griddata != null) {
			label.setLayoutData(griddata);
		}
		return label;
	}

	public static Text createText(Composite parent, int style, String text, String tooltip, GridData griddata) {
		Text textField = new Text(parent, style);
		if (text != null) {
			textField.setText(text);
		}
		if (tooltip != null) {
			textField.setToolTipText(tooltip);
		}
		if (griddata != null) {
			textField.setLayoutData(griddata);
		}
		return textField;
	}

	public static Combo createCombo(Composite parent, int style, String tooltip, GridData griddata) {
		Combo combo = new Combo(parent, style);
		if (tooltip != null) {
			combo.setToolTipText(tooltip);
		}
		if (griddata != null) {
			combo.setLayoutData(griddata);
		}
		return combo;
	}

	public static Button createButton(Composite composite, String name, String tooltip, GridData griddata) {
		Button btn = new Button(composite, SWT.PUSH);
		if (name != null) {
			btn.setText(name);
		}
		if (tooltip != null) {
			btn.setToolTipText(tooltip);
		}
		if (griddata != null) {
			btn.setLayoutData(griddata);
		}
		return btn;
	}

	public static Button createCheckbox(Composite parent, String text, String tooltip, GridData griddata) {
		Button check = new Button(parent, SWT.CHECK);
		if (text != null) {
			check.setText(text);
		}
		if (tooltip != null) {
			check.setToolTipText(tooltip);
		}
		if (griddata != null) {
			check.setLayoutData(griddata);
		}
		return check;
	}

	/**
	 * A horizontal line filling the width of a one-column parent.
	 */
	public static Label createSeparator(Composite parent) {
		return createLabel(parent, SWT.SEPARATOR | SWT.HORIZONTAL, null, null,
				new GridData(SWT.FILL, SWT.TOP, true, false));
	}

	/**
	 * Opens a file selector starting at the workspace root, or at prevFilePath when it exists.
	 *
	 * @return the selected path, or null if the dialog was cancelled
	 */
	public String openFileDialog(Shell shell, String name, String prevFilePath) {
		FileDialog dialog = new FileDialog(shell);
		dialog.setText(name != null ? name : "Select a file..."); //$NON-NLS-1$
		dialog.setFilterPath(getFilterPath(prevFilePath));
		return dialog.open();
	}

	/**
	 * Opens a directory selector starting at the workspace root, or at prevFilePath when it exists.
	 *
	 * @return the selected path, or null if the dialog was cancelled
	 */
	public String openDirectoryDialog(Shell shell, String name, String prevFilePath) {
		DirectoryDialog dialog = new DirectoryDialog(shell);
		dialog.setText(name != null ? name : "Select a directory..."); //$NON-NLS-1$
		dialog.setFilterPath(getFilterPath(prevFilePath));
		return dialog.open();
	}

	private static String getFilterPath(String prevFilePath) {
		if (prevFilePath != null && !prevFilePath.isEmpty()) {
			File path = new File(prevFilePath);
			if (path.exists()) {
				return path.getAbsolutePath();
			}
		}
		return PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString();
	}
}
