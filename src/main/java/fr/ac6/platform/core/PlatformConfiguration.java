package fr.ac6.platform.core;

import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformConfiguration;

/**
 * Settings of a platform for one language or architecture id; it starts with an empty store.
 */
public class PlatformConfiguration implements IPlatformConfiguration {

	private String packageLangId;
	private SettingStore settingStore;

	public PlatformConfiguration(String packageLangId) {
		this.packageLangId = packageLangId;
		this.settingStore = new SettingStore();
	}

	@Override
	public String getPackageLangId() {
		return packageLangId;
	}

	@Override
	public SettingStore getSettingStore() {
		return settingStore;
	}

	@Override
	public void setSettingStore(SettingStore settingStore) {
		this.settingStore = settingStore;
	}
}
