package fr.ac6.platform.ui.editors;

/**
 * Constants for the strings used through the platform editor.
 *
 */
public interface IPlatformEditorConstants {

	// Column names
	/**
	 * Id of the Packages TreeViewer's "package name" column
	 */
	public static final String TREE_COLUMN_PACKAGE_NAME = "Package Name";

	/**
	 * Id of the Packages TreeViewer's "version" column
	 */
	public static final String TREE_COLUMN_VERSION = "Version";

	/**
	 * Id of the Packages TreeViewer's "lang" column
	 */
	public static final String TREE_COLUMN_LANG = "Lang";

	/**
	 * Id of the Packages TreeViewer's "source type" column
	 */
	public static final String TREE_COLUMN_TYPE = "Type";

	/**
	 * Id of the Packages TreeViewer's "source location" column
	 */
	public static final String TREE_COLUMN_LOCATION = "Source location";

	/**
	 * Id of the "kernel" column
	 */
	public static final String TREE_COLUMN_KERNEL_NAME = "Kernel";

	/**
	 * Id of the "rootfs name" column
	 */
	public static final String TREE_COLUMN_ROOTFS_NAME = "Rootfs Name";
	
	// Menus
	/**
	 * Label of package's "add" menu
	 */
	public static final String MENU_ADD_PACKAGE = "Add Package";

	/**
	 * Label of package's "create new" menu
	 */
	public static final String MENU_NEW_PACKAGE = "New Package";

	/**
	 * Label of package's "copy" menu
	 */
	public static final String MENU_COPY_PACKAGE = "Copy from this package";

	/**
	 * Label of package's "import" menu
	 */
	public static final String MENU_IMPORT_PACKAGE = "Import Package";

	/**
	 * Label of package's "delete" menu
	 */
	public static final String MENU_DEL_PACKAGE = "Delete Package\tDEL";

	/**
	 * Label of dependencies "delete" menu
	 */
	public static final String MENU_DEL_DEPENDENCY = "Delete Dependency\tDEL";

	/**
	 * Label of package's "build" menu
	 */
	public static final String MENU_BUILD_PACKAGE = "Build";

	/**
	 * Label of package's "rebuild" menu
	 */
	public static final String MENU_REBUILD_PACKAGE = "Rebuild";

	/**
	 * Label of package's "clean" menu
	 */
	public static final String MENU_CLEAN_PACKAGE = "Clean";

	/**
	 * Label of package's task "execute" menu
	 */
	public static final String MENU_EXECUTE_TASK_PACKAGE = "Execute task";

	/**
	 * Label of package's task "execute force" menu
	 */
	public static final String MENU_EXECUTE_FORCE_TASK_PACKAGE = "Force task";

	/**
	 * Label of package's task "force then rebuild" menu
	 */
	public static final String MENU_FORCE_THEN_REBUILD_TASK_PACKAGE = "Force then rebuild";

	/**
	 * Label of package's "patch" menu
	 */
	public static final String MENU_PATCH_PACKAGE = "Apply Patch";

	/**
	 * Label of package's "refresh" menu
	 */
	public static final String MENU_REFRESH_PACKAGE = "Refresh\tF5";

	/**
	 * Label of package's "properties" menu
	 */
	public static final String MENU_PROP_PACKAGE = "Properties";
	
	/**
	 * Label of kernel's "create new" menu
	 */
	public static final String MENU_NEW_KERNEL = "New Kernel";
	
	/**
	 * Label of kernel's "delete" menu
	 */
	public static final String MENU_DEL_KERNEL = "Delete Kernel\tDEL";
	/**
	 * Label of Rootfs's "create new" menu
	 */
	public static final String MENU_NEW_ROOTFS = "New Rootfs";
	
	/**
	 * Label of Rootfs's "delete" menu
	 */
	public static final String MENU_DEL_ROOTFS = "Delete Rootfs\tDEL";
}
