package fr.ac6.platform.core;

import java.io.File;

/**
 * Where&What to find a core plugin
 */
public interface IPlatformConstants {

	/**
	 * Location of metadata folder in a platform project
	 */
	String METADATA_FOLDER = "metadata"; //$NON-NLS-1$

	/**
	 * The folder where the sysroots are located
	 */
	String SYSROOTS_FOLDER = "sysroots"; //$NON-NLS-1$
	/**
	 * The name of the feeds folder
	 */
	String FEEDS_FOLDER = "feeds"; //$NON-NLS-1$
	/**
	 * This folder hosts the resources
	 */
	String RESOURCES_FOLDER = "resources"; //$NON-NLS-1$
	/**
	 * The folder where the platform are stored inside the resources folder
	 * ($RESOURCES_FOLDER)/platform
	 */
	String PLATFORM_FOLDER = "platform"; //$NON-NLS-1$
	/**
	 * The folder where the SDKs are stored inside the resources folder
	 */
	String PACKAGES_FOLDER = "packages"; //$NON-NLS-1$
	/**
	 * The folder where the kernels are stored inside the resources folder
	 */
	String KERNELS_FOLDER = "kernels"; //$NON-NLS-1$
	/**
	 * The folder where the rootfs are stored inside the resources folder
	 */
	String ROOTFS_FOLDER = "rootfs"; //$NON-NLS-1$

	/**
	 * Location where to find SDK metadata in the given SDK archive
	 */
	String PACKAGES_METADATA_LOCATION = METADATA_FOLDER + File.separatorChar
			+ PACKAGES_FOLDER;
	/**
	 * Location where to find kernels metadata in the given kernels archive
	 */
	String KERNELS_METADATA_LOCATION = METADATA_FOLDER + File.separatorChar
			+ KERNELS_FOLDER;
	/**
	 * Location where to find rootfs metadata in the given rootfs archive
	 */
	String ROOTFS_METADATA_LOCATION = METADATA_FOLDER + File.separatorChar
			+ ROOTFS_FOLDER;
	/**
	 * Location where to find platform metadata in the given platform archive
	 */
	String PLATFORM_METADATA_LOCATION = METADATA_FOLDER + File.separatorChar
			+ PLATFORM_FOLDER;

	/**
	 * The name of the folder hosting scripts
	 */
	String SCRIPTS_FOLDER = "scripts"; //$NON-NLS-1$

	/**
	 * Standard linux tree structure folders
	 */
	String USR_FOLDER = "usr"; //$NON-NLS-1$
	/**
	 * These are bare folder names with no separator. The *_METADATA_LOCATION values above already
	 * embed File.separatorChar, giving for example metadata/packages on Unix and metadata\packages
	 * on Windows.
	 */
	String LOCAL_FOLDER = "local"; //$NON-NLS-1$
	String SBIN_FOLDER = "sbin"; //$NON-NLS-1$
	String BIN_FOLDER = "bin"; //$NON-NLS-1$
	String OPT_FOLDER = "opt"; //$NON-NLS-1$
	String INSTALL_FOLDER = "install"; //$NON-NLS-1$
	/**
	 * Each value is a single folder name, so callers must join it with the other names to form a
	 * path.
	 */
	String SYSROOT_NATIVE_FOLDER = "native"; //$NON-NLS-1$
	String SYSROOT_TARGET_FOLDER = "target"; //$NON-NLS-1$
	/**
	 * SYSROOT_FOLDER is "sysroot" and SYSROOTS_FOLDER is "sysroots". Swapping the two changes
	 * which folder is looked up.
	 */
	String SYSROOT_FOLDER = "sysroot"; //$NON-NLS-1$

	/**
	 * Location of manifest file
	 */
	String MANIFEST_FILE = "ac6_platform_manifest.xml"; //$NON-NLS-1$
}
