/*
 * Package-private save helpers that forward to PlatformManager to save one package entry, the full
 * platform, or only the platform definition. saveNewPackage chains two calls, writing the package
 * definition before the platform definition.
 */
package fr.ac6.platform.ui.editors.pages.listeners;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;

public abstract class AbstractSaveEditor {
	
	void savePackage(PlatformProject p, IPlatformPackage entry) {
		PlatformManager.saveEntry(p, entry);
	}
	
	void saveFullPlatform(PlatformProject p) {
		PlatformManager.getDefault().saveFullPlatform(p);
	}
	
	void saveOnlyPlatform(PlatformProject p) {
		PlatformManager.getDefault().saveOnlyPlatform(p);
	}
	
	/**
	 * Save package definition file and update platform definition
	 */
	void saveNewPackage(PlatformProject p, IPlatformPackage entry) {
		PlatformManager.savePackage(p, entry);
		PlatformManager.getDefault().saveOnlyPlatform(p);
	}

}
