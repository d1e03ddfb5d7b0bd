/*
 * Stand-in for the licence validator's listener interface (see LicenseValidatorPlugin).
 */
package fr.ac6.platform.license.validator.core;

public interface ILicenseListener {

	void licenseChanged(License license);
}
