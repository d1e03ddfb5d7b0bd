/*
 * Stand-in for the licence validator plug-in, which is not available here. It always refuses: no
 * feature is licensed, and no key, setting or date changes that.
 */
package fr.ac6.platform.license.validator;

import fr.ac6.platform.license.validator.core.ILicenseListener;

public class LicenseValidatorPlugin {

	private static final LicenseValidatorPlugin DEFAULT = new LicenseValidatorPlugin();

	public static LicenseValidatorPlugin getDefault() {
		return DEFAULT;
	}

	/**
	 * The licence never changes, so listeners are never called.
	 */
	public void addLicenseListener(ILicenseListener listener) {
	}

	public boolean isLicenseValid(String featureId) {
		return false;
	}
}
