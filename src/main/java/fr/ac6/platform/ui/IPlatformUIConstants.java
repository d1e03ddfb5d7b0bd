/*
 * Shared text and index constants for the platform package dialogs. They cover the location-type
 * combo labels and their positions, the form field labels, and the default version and revision
 * values.
 */
package fr.ac6.platform.ui;

public interface IPlatformUIConstants {
	
	public static final String COMBO_LOCATION_TYPE_LOCAL_FOLDER   = "Local Folder";
	public static final String COMBO_LOCATION_TYPE_LOCAL_ARCHIVE  = "Local Archive";
	public static final String COMBO_LOCATION_TYPE_REMOTE_ARCHIVE = "Remote Archive";
	public static final String COMBO_LOCATION_TYPE_GIT            = "Git";
	public static final String COMBO_LOCATION_TYPE_SVN            = "Subversion";
	
	/**
	 * Each index must equal the position at which the matching label is inserted into the
	 * location-type combo, because the dialog compares getSelectionIndex() against these values.
	 */
	public static final int    COMBO_INDEX_LOCATION_TYPE_LOCAL_FOLDER   = 0;
	public static final int    COMBO_INDEX_LOCATION_TYPE_LOCAL_ARCHIVE  = 1;
	public static final int    COMBO_INDEX_LOCATION_TYPE_REMOTE_ARCHIVE = 2;
	public static final int    COMBO_INDEX_LOCATION_TYPE_GIT            = 3;
	public static final int    COMBO_INDEX_LOCATION_TYPE_SVN            = 4;


	public static final String LABEL_NAME          = "Name:";
	public static final String LABEL_VERSION       = "Version:";
	public static final String LABEL_REVISION      = "Revision:";
	public static final String LABEL_LANG          = "Language:";
	public static final String LABEL_TYPE          = "Type:";
	public static final String LABEL_LOCATION_TYPE = "Location type:";
	public static final String LABEL_LOCATION_URI  = "Source URI:";

	/**
	 * These defaults prefill the version and revision boxes. Together with the name, they identify
	 * a package when checking for duplicates.
	 */
	public static final String DEFAULT_VERSION     = "0.1";
	public static final String DEFAULT_REVISION    = "r0";

	
}
