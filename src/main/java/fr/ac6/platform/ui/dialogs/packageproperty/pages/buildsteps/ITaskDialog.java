/*
 * Label, tooltip and column texts shared by the task dialogs; NewTaskDialog implements this
 * interface to title its fields, checkbox, ordering lists and dependency table.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps;

public interface ITaskDialog {

	public static final String NAME_LABEL = "Name:";
	public static final String DESCRIPTION_LABEL = "Description:";
	public static final String ALWAYS_RUN_BUILD_LABEL = "Always run (even if done before)";
	public static final String SEQUENTIAL_BUILD_LABEL = "Disable parallele build";
	public static final String TASKS_BEFORE_LABEL = "Previous tasks";
	public static final String TASKS_AFTER_LABEL = "Following tasks";
	public static final String UNDER_FAKEROOT_LABEL = "Under fakeroot";
	public static final String UNDER_FAKEROOT_TOOLTIP = "This task will be executed under fakeroot";
	public static final String TABLE_COLUMN_NAME = "Name";
	public static final String TABLE_COLUMN_VALUE = "Value";
	/**
	 * Shown in a dependency row's task column when no task is chosen; that row's item data is then
	 * null.
	 */
	public static final String TASKS_DEFAULT_DEPENDENCY_LABEL = "Default";
}
