package fr.ac6.platform.definitions;

import fr.ac6.platform.core.settings.SettingStore;

/**
 * The settings a platform gives all its packages for one language or one architecture, named by
 * that language or architecture id.
 */
public interface IPlatformConfiguration {

	/**
	 * @return the language or architecture id this configuration is for
	 */
	public String getPackageLangId();

	public SettingStore getSettingStore();

	public void setSettingStore(SettingStore settingStore);
}
