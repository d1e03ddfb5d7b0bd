package fr.ac6.platform.definitions;

import fr.ac6.platform.core.settings.ISetting;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

/**
 * <code>IPlatformProject</code> is the internal interface for any platform
 * (it extends <code>IPlatformBuildable</code>) which includes packages (see <code>IPlatformPackage</code>)
 * and might be compiled.
 * <p>
 * In this plugin, there are two levels: platform and packages root level.
 * The platform is always the root and at least one package.
 * The platform can have multiple root packages which itself can have
 * any depth of under packages, but the packages must not make a loop.
 * </p>
 * 
 * @see IPlatformPackage
 */
public interface IPlatformProject extends IPlatformBuildable {

	/**
	 * Placeholder used in platform string variables.
	 */
	public static final String PLATFORM_PROJECT_NAME_VAR = "PLATFORM_NAME";

	/**
	 * Placeholder used in platform string variables.
	 */
	public static final String PLATFORM_WORKSPACE_LOC_VAR = "WORKSPACE_LOC";

	/**
	 * Placeholder used in platform string variables.
	 */
	public static final String PLATFORM_PROJECT_LOC_VAR = "PLATFORM_LOC";

	/**
	 * Placeholder used in platform string variables.
	 */
	public static final String PLATFORM_DOWNLOAD_LOC_VAR = "DOWNLOAD_LOC";

	/**
	 * Placeholder used in platform string variables.
	 */
	public static final String PLATFORM_RESOURCES_LOC_VAR = "PLATFORM_RESOURCES_LOC";

	/**
	 * Placeholder used in platform string variables.
	 */
	public static final String PLATFORM_SYSROOT_VAR = "SYSROOT_LOC";

	/**
	 * Placeholder used in platform string variables.
	 */
	public static final String PLATFORM_TARGET_SYSROOT_VAR = "TARGET_SYSROOT_LOC";

	/**
	 * Placeholder used in platform string variables.
	 */
	public static final String PLATFORM_NATIVE_SYSROOT_VAR = "NATIVE_SYSROOT_LOC";

	/**
	 * Placeholder used in platform string variables.
	 */
	public static final String PLATFORM_ROOTFS_VAR = "ROOTFS_LOC";

	/**
	 * Placeholder used in platform string variables.
	 */
	public static final String CORE_COUNT_VAR = "CORE_COUNT";

	/**
	 * Placeholder used in platform string variables.
	 */
	public static final String PLATFORM_TARGET_TRIPLET = "CROSS_PREFIX";

	/**
	 * Placeholder used in platform string variables.
	 */
	public static final String SCRIPT_LIB_DIR_VAR = "script_lib_dir";

	/**
	 * @return the id
	 */
	@Override
	public String getId();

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
	 * @return a set containing packages id.
	 */
	public Set<String> getListPackages();

	/**
	 * @param listPackages the packages id set to set.
	 */
	public void setListPackages(Set<String> listPackages);
	
	/**
	 * @return the listConfigurations
	 */
	public ArrayList<IPlatformConfiguration> getListConfigurations();

	/**
	 * @param listConfigurations the listConfigurations to set
	 */
	public void setListConfigurations(ArrayList<IPlatformConfiguration> listConfigurations);

	/**
	 * @return the environment variables
	 */
	public Map<String, ISetting> getEnvVars();

	/**
	 * @param envVars the environment variables to set
	 */
	public void setEnvVars(Map<String, ISetting> envVars);
	
	/**
	 * @return the downloadLocation
	 */
	public String getDownloadLocation();

	/**
	 * @param downloadLocation the downloadLocation to set
	 */
	public void setDownloadLocation(String downloadLocation);
	
	/**
	 * @return the platform target triplet
	 */
	public String getTargetTriplet();

	/**
	 * @param targetTriplet the target triplet to set
	 */
	public void setTargetTriplet(String targetTriplet);
	
	/**
	 * @return the map of internal environment variables
	 */
	public SortedMap<String, ISetting> getInternalEnvVars();

	/**
	 * @return The common global scripts IFolder.
	 */
	public IFolder getGlobalScriptsIFolder();

	/**
	 * @return the meta folder of provided platform package
	 */
	public IFolder getMetadataIFolder(IPlatformPackage pkg);

	/**
	 * @return the build steps folder of provided platform package
	 */
	public IFolder getBuildStepsIFolder(IPlatformPackage pkg);

	/**
	 * @return the local build steps scripts folder of provided platform package
	 */
	public IFolder getBuildStepsScriptsIFolder(IPlatformPackage pkg);
	
	/**
	 * @return the local build step script file located into the provided package local script folder
	 */
	public IFile getLocalScript(String scriptName, IPlatformPackage pkg);

	/**
	 * @return the sysroots folder of the platform
	 */
	public IFolder getSysrootsIFolder();

	/**
	 * @return the target sysroot folder of the platform
	 */
	public IFolder getTargetSysrootIFolder();

	/**
	 * @return the native sysroot folder of the platform
	 */
	public IFolder getNativeSysrootIFolder();
}
