package fr.ac6.platform.ui.pages;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.AbstractSWTPage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Top class for all page in the context of platform. For packages, you have the choice of how
 * settings are applied (default, replace, append, prepend).
 *
 */
public abstract class AbstractSettingPage extends AbstractSWTPage implements ISettingPage, Cloneable {

	/**
	 * Order matches the ISettingPage SETTING_TYPE_* constants; index 0, "default", is what new
	 * combos preselect.
	 */
	private String[] settingTypeDefaultChoices = {"default", "replace", "append", "prepend"};
	protected Composite parentComposite;
	protected IPlatformPackage fPackage;
	/**
	 * Stored by reference from setMapSettings, so settings that getSetting creates also appear in
	 * the caller's map.
	 */
	protected Map<String, ISetting> mapSettings;
	protected Map<String, Combo> mapSettingTypeCombo;

	public AbstractSettingPage() {
		super();
		mapSettingTypeCombo = new HashMap<>();
		fPackage = null;
	}

	public void setMapSettings(Map<String, ISetting> mapSettings) {
		this.mapSettings = mapSettings;
	}

	public Map<String, ISetting> getMapSettings() {
		return mapSettings;
	}

	/**
	 * Once a map is set this never returns null, because a missing name gets a new Setting stored
	 * under that name. Before that, it returns null.
	 */
	public ISetting getSetting(String settingName) {
		if (mapSettings != null) {
			ISetting setting = mapSettings.get(settingName);
			if (setting == null) {
				setting = new Setting(settingName);
				mapSettings.put(settingName, setting);
			}
			return setting;
		}
		return null;
	}

	public IPlatformPackage getPackage() {
		return fPackage;
	}

	public void setPackage(IPlatformPackage pkg) {
		this.fPackage = pkg;
	}

	public Map<String, Combo> getMapSettingType() {
		return mapSettingTypeCombo;
	}

	public void setMapSettingType(Map<String, Combo> mapSettingType) {
		this.mapSettingTypeCombo = mapSettingType;
	}

	@Override
	public boolean isPackagePage() {
		if (getPackage() != null) {
			return true;
		}
		return false;
	}

	@Override
	public void createControl(Composite parent) {
		// getControl, setEnabled and setVisible all act on this composite, so they need
		// createControl to have run first.
		parentComposite = new Composite(parent, SWT.NONE);
		parentComposite.setFont(parent.getFont());
		parentComposite.setBackground(parent.getBackground());
		parentComposite.setLayout(new GridLayout());
		parentComposite.setLayoutData(
				new GridData(SWT.FILL, SWT.TOP, true, true));
		createSettingArea(parentComposite);
	}

	/** Create the combo for choosing type which can be applied on a setting */
	protected Combo createSettingTypeCombo(Composite parent, String varName, String[] choices) {
		// On non-package pages no combo is made or registered, and callers get null.
		if (isPackagePage()) {
			Combo settingTypeCombo =
					createCombo(
							parent,
							SWT.READ_ONLY,
							"Setting type",
							new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
			for (String choice : choices) {
				settingTypeCombo.add(choice);
			}
			// With the default choices this preselects "default". An empty choices array leaves
			// nothing selected.
			settingTypeCombo.select(0);
			// Keyed by varName so performOk can copy the text into the setting of the same name. A
			// second combo for the same name replaces the first.
			mapSettingTypeCombo.put(varName, settingTypeCombo);
			return settingTypeCombo;
		}
		return null;
	}

	/**
	 * Create the default combo for choosing type which can be applied on a setting
	 */
	protected Combo createSettingTypeCombo(Composite parent, String varName) {
		return createSettingTypeCombo(parent, varName, settingTypeDefaultChoices);
	}

	@Override
	public String openFileDialog(Shell shell, String name, String prevFilePath) {
		FileDialog dialog = new FileDialog(shell);
		if (name != null) dialog.setText(name);
		else dialog.setText("Select a file...");

		// Filter path precedence is workspace root, then the package project if it exists, then the
		// folder of an existing previous path. Each later one overrides the earlier.
		String filterPath = PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString();
		dialog.setFilterPath(filterPath);
		if (getPackage() != null && getPackage().getIProject() != null && getPackage()
				.getIProject().exists()) {
			filterPath = getPackage().getIProject().getLocation().toOSString();
			dialog.setFilterPath(filterPath);
		}

		// Select folder of previous file path
		if (prevFilePath != null && !prevFilePath.isEmpty()) {
			File path = new File(prevFilePath);
			if (path.exists()) dialog.setFilterPath(path.getAbsoluteFile().getParent());
		}

		// Returns null when the user cancels.
		return dialog.open();
	}

	@Override
	public String openDirectoryDialog(Shell shell, String name, String prevFilePath) {
		DirectoryDialog dialog = new DirectoryDialog(shell);
		if (name != null) dialog.setText(name);
		else dialog.setText("Select a directory...");

		// Same precedence as openFileDialog: workspace root, project, previous path.
		String filterPath = PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString();
		dialog.setFilterPath(filterPath);
		if (getPackage() != null && getPackage().getIProject() != null && getPackage()
				.getIProject().exists()) {
			filterPath = getPackage().getIProject().getLocation().toOSString();
			dialog.setFilterPath(filterPath);
		}

		// Select folder of previous file path
		if (prevFilePath != null && !prevFilePath.isEmpty()) {
			File path = new File(prevFilePath);
			if (path.exists()) dialog.setFilterPath(path.getAbsolutePath());
		}

		return dialog.open();
	}

	/** Not called: createControl builds the page itself. */
	@Override
	protected Control createContents(Composite parent) {
		return parentComposite;
	}

	/**
	 * Create the specific setting areas for the page this function must be override in every page to
	 * share the setting area the content of the setting area is free and depend on which type of
	 * content you want to display
	 *
	 * @param parent The composite parent
	 */
	public abstract void createSettingArea(Composite parent);

	/**
	 * Initializes the setting type combos from the map of settings
	 */
	@Override
	public void initialize() {

		if (isPackagePage()) {
			// Only names that have a combo are updated, and only if the map holds a setting for
			// them.
			for (String key : mapSettingTypeCombo.keySet()) {
				if (mapSettings.get(key) != null)
					mapSettingTypeCombo.get(key).setText(mapSettings.get(key).getType());
			}
		} else {
			// Always overwritten
		}
	}

	/** Used to enable or disable child elements of an entire page in package menu */
	@Override
	public void setEnabled(boolean enabled) {
		for (Control control : parentComposite.getChildren()) {
			control.setEnabled(enabled);
		}
		// Combos are also handled in their own loop, which covers any that are not direct children
		// of parentComposite.
		for (String key : mapSettingTypeCombo.keySet()) {
			mapSettingTypeCombo.get(key).setEnabled(enabled);
		}
	}

	/** Save the infos entered inside the page called when leaving the page validation OK button */
	@Override
	public boolean performOk() {
		if (isPackagePage()) {
			// Expects mapSettings to hold an entry for every registered combo name.
			for (String key : mapSettingTypeCombo.keySet()) {
				mapSettings.get(key).setType(mapSettingTypeCombo.get(key).getText());
			}
		} else {
			// Always overwritten
		}
		// Never vetoes leaving the page at this level.
		return true;
	}

	/** Intentionally empty */
	@Override
	public void setContainer(IPreferencePageContainer container) {}

	@Override
	public void setImageDescriptor(ImageDescriptor image) {}

	public void setTitle(String title) {}

	public void setDescription(String desc) {}

	public Image getImage() {
		return null;
	}

	public String getMessage() {
		return null;
	}

	public String getTitle() {
		return null;
	}

	@Override
	public void setSize(Point point) {}

	@Override
	public Point computeSize() {
		return null;
	}

	@Override
	public Control getControl() {
		return parentComposite;
	}

	@Override
	public void setVisible(boolean visible) {
		parentComposite.setVisible(visible);
	}

	/**
	 * The copy is shallow, so it shares the settings map, combo map, package and composite with
	 * this page.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
}
