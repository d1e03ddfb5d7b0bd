/*
 * Supplies a settings page with nothing to configure: its setting area holds a single label and
 * creates no setting type combos, so the inherited loops over those combos find none.
 */
package fr.ac6.platform.ui.pages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Page for packages without a programming language. It only displays an empty configuration
 * page.
 *
 */
public class NoLangPage extends AbstractSettingPage {

	public NoLangPage() {
		super();
	}

	/**
	 * Always valid, and leaving or cancelling is always allowed, because the page has no input
	 * that could be wrong.
	 */
	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void dispose() {}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public boolean okToLeave() {
		return true;
	}

	@Override
	public boolean performCancel() {
		return true;
	}

	@Override
	public void performHelp() {}

	@Override
	public void createSettingArea(Composite parent) {
		createLabel(parent, SWT.NONE, "No configuration", "", new GridData());
	}
}
