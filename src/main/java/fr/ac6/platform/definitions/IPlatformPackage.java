package fr.ac6.platform.definitions;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.packages.IPlatformPackageType;
import fr.ac6.platform.core.settings.SettingStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

/**
 * <code>IPlatformPackage</code> is the internal interface for any buildable package
 * (it extends <code>IPlatformBuildable</code>) which can be linked to an <code>IPlatformProject</code>.
 * A package can be itself a platform built with the builder.
 * 
 * @see IPlatformBuildable
 */
public interface IPlatformPackage extends IPlatformBuildable, Comparable<IPlatformPackage> {

	/**
	 * Separator for id and version. For example: ID"_"VERSION
	 */
	public static final String ID_VERSION_SEPARATOR = "_";

	/**
	 * Value to use when version component of the id is missing.
	 */
	public final static String ID_VERSION_NONE = "none";

	/**
	 * Separator for revision. For example: *_VERSION"-"REVISION
	 */
	public static final String ID_REV_SEPARATOR = "-";

	/**
	 * Value to use when revision component of the id is missing.
	 */
	public final static String ID_REV_NONE = "none";

	/**
	 * The archive package has a local folder source location.
	 */
	public final static String LOCATION_LOCAL_FOLDER = "local_folder";

	/**
	 * The archive package has a local archive source location.
	 */
	public final static String LOCATION_LOCAL_ARCHIVE = "local_archive";

	/**
	 * The archive package has a remote archive source location.
	 */
	public final static String LOCATION_REMOTE_ARCHIVE = "remote_archive";

	/**
	 * The git package has a remote Git repository source location.
	 */
	public final static String LOCATION_GIT = "git";

	/**
	 * The svn package has a remote SVN repository source location.
	 */
	public final static String LOCATION_SVN = "svn";

	/**
	 * Target value of the architecture (see {@link #getArch()}).
	 */
	public final static String ARCH_TARGET = "target";

	/**
	 * Native value of the architecture (see {@link #getArch()}).
	 */
	public final static String ARCH_NATIVE = "native";

	/**
	 * Value of the architecture covering all of them (see {@link #getArch()}).
	 */
	public final static String ARCH_ALL = "all";

	/**
	 * @return the id
	 */
	@Override
	public String getId();

	/**
	 * @param id the id to set
	 */
	public void setId(String id);

	/**
	 * @return the name
	 */
	@Override
	public String getName();

	/**
	 * @param name the name to set
	 */
	@Override
	public void setName(String name);

	/**
	 * @return the version
	 */
	@Override
	public String getVersion();

	/**
	 * @param version the version to set
	 */
	@Override
	public void setVersion(String version);

	/**
	 * @return the revision
	 */
	public String getRevision();

	/**
	 * @param revision the revision to set
	 */
	public void setRevision(String revision);

	/**
	 * @return the description
	 */
	@Override
	public String getDescription();

	/**
	 * @param description the description to set
	 */
	@Override
	public void setDescription(String description);

	/**
	 * @return the category
	 */
	public String getCategory();

	/**
	 * @param category the category to set
	 */
	public void setCategory(String category);

	/**
	 * @return the type
	 */
	public String getTypeId();

	/**
	 * @param type the typeId to set
	 */
	public void setTypeId(String type);
	
	/**
	 * @return package type giving a set of factories to managed package life cycle
	 */
	public IPlatformPackageType getType();

	/**
	 * @return the sourceLocationType
	 * @see #LOCATION_LOCAL_FOLDER
	 * @see #LOCATION_LOCAL_ARCHIVE
	 * @see #LOCATION_REMOTE_ARCHIVE
	 * @see #LOCATION_GIT
	 * @see #LOCATION_SVN
	 */
	public String getSourceLocationType();

	/**
	 * @param sourceLocationType the sourceLocationType to set
	 */
	public void setSourceLocationType(String sourceLocationType);

	/**
	 * @return the sourceLocation
	 */
	public String getSourceLocation();

	/**
	 * @param sourceLocation the sourceLocation to set
	 */
	public void setSourceLocation(String sourceLocation);
	
	/**
	 * @return if package has been retrieved inside user workspace
	 */
	public boolean isInWorkspace();

	/**
	 * @return the arch
	 */
	public String getArch();

	/**
	 * @param arch the arch to set
	 */
	public void setArch(String arch);

	/**
	 * @return architecture configuration attribute used to unify {@link #ARCH_TARGET} and {@link #ARCH_NATIVE} value.
	 */
	public String getArchSettingId();

	/**
	 * @param nativ the nativ to set
	 */
	public void setNative(boolean nativ);

	/**
	 * @return if this package is platform native.
	 */
	public boolean isNative();

	/**
	 * @return the dynamic setting store
	 */
	public SettingStore getDynamicSettingStore();

	/**
	 * @return the setting store of this package
	 */
	public SettingStore getSettingStore();
	
	/**
	 * Set the setting store of this package
	 */
	public void setSettingStore(SettingStore settingStore);

	/**
	 * @return the usePlatformSetting
	 */
	public boolean usePlatformSetting();

	/**
	 * @param usePlatformSetting the usePlatformSetting to set
	 */
	public void setUsePlatformSetting(boolean usePlatformSetting);

	/**
	 * <p>
	 * Returns the folder containing the resources to use with this package.
	 * When the package is referenced, the resources are copied along
	 * the referencing package build files.
	 * </p><p>
	 * A resource is any file which should be made it available for
	 * any other referencing package. There are 3 types of content available as resources:
	 * provided source archive or CDT project, build scripts, and resources files.
	 * All three are put together in this same folder.
	 * </p>
	 * 
	 * @param platform referencing platform or <code>null</code>
	 * @return the folder containing the resources or <code>null</code> if package is not installed
	 */
	public File getResourcesFolder(PlatformProject platform);

	/**
	 * Returns the files that make up the resources of this package. See
	 * getResourcesFolder(PlatformProject) for what counts as a resource and what null means for
	 * platform.
	 */
	public File[] getResources(PlatformProject platform);

	/**
	 * <p>
	 * Returns the folder containing the patches to use with this package.
	 * After the package resources are available, all the patches found in this folder
	 * are applied to the resources following the same location hierarchy as the resources
	 * (no the patches folder hierarchy).
	 * </p><p>
	 * If one the output directories (instruction start with "output") is directly inside the patch folder,
	 * the package output directories is set to this patch subfolder (Make and Install IBuildStep)
	 * </p><p>
	 * A patch is a content file with updated content. The file replace resource with same path.
	 * For example: files/imx7-sabre-pwn.dts replace resources/current/output/imx7-sabre-pwn.dts and
	 * subfolder is patches/current/output.
	 * </p>
	 * 
	 * @param platform referencing platform or <code>null</code>
	 * @return the folder containing the patches or <code>null</code> if it does not exists
	 */
	public File getPatchesFolder(PlatformProject platform);
	/**
	 * @see #getPatchesFolder(PlatformProject)
	 */
	public File[] getPatches(PlatformProject platform);
	/**
	 * @param files the patches to set.
	 */
	public void setPatches(ArrayList<File> files);

	/**
	 * <p>
	 * Return the list of packages which this one is required by. This is used in
	 * platform packages list before adding new a package to platform
	 * in order to detect requirement conflict (a package required by an already required one).
	 * 
	 * @return the list of packages which this one is required by.
	 */
	public Set<IPlatformPackage> getRequiredPackagesList();
	
	/**
	 * @return this package dependencies
	 */
	public Set<IPackageDependency> getDependencies();
	/**
	 * @param dependencies this package dependencies to set
	 */
	public void setDependencies(Set<IPackageDependency> dependencies);
	/**
	 * @param dependency a package dependency to remove from this package dependency list
	 */
	public void removeDependency(IPackageDependency dependency);
	
	/**
	 * Returns the name of a sub-package reference of this platform package.
	 * 
	 * @param subPackageName the internal subPackage name, for example host
	 * @return the string like files:gnu.gcc_5.4.0-arm-native_demo for example
	 */
	public String getSubPackageFullName(String subPackageName);

	/**
	 * Return the path where to install package content, for example:
	 * <ul>
	 * <li>target/rootfs/root</li>
	 * <li>native/imx7-boundary-build/install</li>
	 * <li>buildroot/output/staging</li>
	 * </ul>
	 * 
	 * @return the internal install location of this package
	 */
	public String getInternalInstallLoc();
	
	/**
	 * Apply by default a dependence between package inside the same platform package such as:
	 * 
	 * <pre>
	 * file:gnu.binutils_2.28.0-target_aasa
	 * file:gnu.binutils_2.28.0-native_as
	 * </pre>
	 * 
	 * Here target/native overridden package automatically depends
	 * of native/target overriding package.
	 */
	public void applyDefaultDependency();

	/**
	 * Compares packages using internal platform file structure, name and version.
	 * 
	 * @return <code>true</code> for equal packages and <code>false</code> for anything else.
	 */
	@Override
	public boolean equals(Object package_b);
}
