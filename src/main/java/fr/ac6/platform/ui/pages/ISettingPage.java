package fr.ac6.platform.ui.pages;

import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.Map;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.swt.widgets.Composite;

/**
 * Top interface for all page in the context of platform. For packages, you have the choice of how
 * settings are applied (default, replace, append, prepend).
 */
public interface ISettingPage extends IPreferencePage {

	/** Possible values for setting type */
	public static final String SETTING_TYPE_DEFAULT = "default";
	/**
	 * These strings are also the combo entries AbstractSettingPage offers, in this order, and the
	 * values performOk stores as a setting's type.
	 */
	public static final String SETTING_TYPE_REPLACE = "replace";
	public static final String SETTING_TYPE_APPEND = "append";
	public static final String SETTING_TYPE_PREPEND = "prepend";

	/**
	 * Create the control for this dialog.
	 *
	 * @param parent  the composite used as a parent.
	 */
	public void createControl(Composite parent);

	/** Dispose of the page resources */
	public void dispose();

	/**
	 * Set the current page to the package filled in the method (useful only for project Settings)
	 *
	 * @param pkg
	 */
	public void setPackage(IPlatformPackage pkg);

	/** Initialize the values displayed in the page */
	public void initialize();

	/** Used to enable or disable child elements of an entire page in package menu */
	public void setEnabled(boolean enabled);

	/**
	 * Return true if the page is accessible in project, or false if page is for configuration of the
	 * base project (platform manifest)
	 */
	public boolean isPackagePage();

	/**
	 * Set the map of settings containing every setting value displayed in the platform manifest.
	 *
	 * @param mapSettings new map of settings
	 */
	public void setMapSettings(Map<String, ISetting> mapSettings);

	/**
	 * @return the Map of settings current used
	 */
	public Map<String, ISetting> getMapSettings();

	/**
	 * Redeclared public so callers holding an ISettingPage can copy it. AbstractSettingPage
	 * returns a shallow copy.
	 */
	public Object clone();
}
