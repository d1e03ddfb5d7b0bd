/*
 * Holds the UI strings shared by the dependency dialogs, which implement this interface so they
 * can use the constants unqualified.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies;

public interface IDependencyDialog {

	/**
	 * Combo labels; the dialogs attach the identifiers "buildtime" and "runtime" to them with
	 * setData and read those back on OK.
	 */
	public static final String COMBO_DEPENDENCY_TYPE_BUILDTIME = "Build-time";
	public static final String COMBO_DEPENDENCY_TYPE_RUNTIME = "Runtime";

	public static final String COMBO_DEPENDENCY_RECOMMENDS_TYPE_RUNTIME = "Runtime Recommends";
	public static final String COMBO_DEPENDENCY_SUGGEST_TYPE_RUNTIME = "Runtime Suggest";
	public static final String COMBO_DEPENDENCY_CONFLICT_TYPE_RUNTIME = "Conflict";
	public static final String COMBO_DEPENDENCY_ALIAS_TYPE_RUNTIME = "Alias";
	
	
	public static final String LABEL_DEPENDENCY_TYPE = "Dependency type:";
	public static final String LABEL_PACKAGE_LIST = "Package list:";

	public static final String TABLE_COLUMN_NAME = "Name";
	public static final String TABLE_COLUMN_VERSION = "Version";
	
}
