package fr.ac6.platform;

/**
 * Define constants used by this plugin
 */
public interface IPlatformPluginConstants {
	String	TEMPLATES_DIRECTORY_NAME			= "templates"; //$NON-NLS-1$
	String	RESOURCES_DIRECTORY_NAME			= "resources"; //$NON-NLS-1$
	String	BIN_DIRECTORY_NAME					= "bin"; //$NON-NLS-1$
	String	SCRIPT_DIRECTORY_NAME				= "scripts"; //$NON-NLS-1$

	/**
	 * Holds the same value as TEMPLATES_DIRECTORY_NAME but is a separate constant; editing one
	 * leaves the other unchanged.
	 */
	String	TEMPLATES_DIRECTORY					= "templates"; //$NON-NLS-1$
	String	MANIFEST_FILE_TEMPLATE				= "ac6_platform_manifest_template"; //$NON-NLS-1$
	String	TEMPLATES_PKGCONFIG					= "template-pkg-config"; //$NON-NLS-1$
	String	PKGCONFIG_SUFFIX					= "-pkg-config"; //$NON-NLS-1$
}
