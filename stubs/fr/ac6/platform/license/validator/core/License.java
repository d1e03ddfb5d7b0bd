/*
 * Stand-in for the licence validator's licence (see LicenseValidatorPlugin): every feature it
 * covers is expired.
 */
package fr.ac6.platform.license.validator.core;

public class License {

	public boolean isFeatureLicenseExpired(String featureId) {
		return true;
	}
}
