/*
 * Defines a grid-style workbench preference page bound to the plugin's preference store; it adds
 * no field editors and init does nothing, so the page only shows its description.
 */
package fr.ac6.platform.ui.preferences;

import fr.ac6.platform.PlatformPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MainPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public static final String PAGE_DESCRIPTION = "General Settings";

	public MainPreferencesPage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(PlatformPlugin.getDefault().getPreferenceStore());
		setDescription(PAGE_DESCRIPTION);
	}

	@Override
	protected void createFieldEditors() {
	}

	@Override
	public void init(IWorkbench workbench) {
	}
}
