/*
 * Holds one platform as read from its manifest: its descriptive fields, its Eclipse project, its
 * build steps, the ids of its packages, its configurations and its user variables. Most folder
 * getters and getInternalEnvVars dereference the project, so setIProject must be called before
 * them. Variables pass through three steps: getInternalEnvVars builds the platform's own settings,
 * getPlatformEnvp merges them with the user variables, and evalValue expands references against
 * that merged map. Every metadata, sysroot and bin location is derived from the project folder and
 * the constants of IPlatformConstants.
 */
package fr.ac6.platform.core;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.core.settings.VariablesHelper;
import fr.ac6.platform.definitions.IPlatformConfiguration;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.definitions.IPlatformProject;
import fr.ac6.platform.parsers.buildsteps.BuildStepsParser;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

/**
 * A platform: the Eclipse project holding the platform manifest, with the packages it lists, its
 * configurations and variables. Its folders are named by {@link IPlatformConstants}.
 */
public class PlatformProject implements IPlatformProject {

	private String name;
	private String version;
	private String description;
	private String downloadLocation;
	private String targetTriplet;
	private IProject iProject;
	private BuildStepsGraph buildStepsGraph;
	/**
	 * A sorted set, so package ids come back in name order and adding an id that is already
	 * present leaves a single entry.
	 */
	private Set<String> listPackages = new TreeSet<String>();
	private ArrayList<IPlatformConfiguration> listConfigurations = new ArrayList<IPlatformConfiguration>();
	/**
	 * Keys compare without case, so "PATH" and "path" are one entry; a later put with other casing
	 * replaces the value but keeps the first key.
	 */
	private Map<String, ISetting> envVars = new TreeMap<String, ISetting>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * The name of the platform project.
	 */
	@Override
	public String getId() {
		// Falls back to the manifest name only while no project is attached.
		return iProject != null ? iProject.getName() : name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public IProject getIProject() {
		return iProject;
	}

	@Override
	public void setIProject(IProject iProject) {
		this.iProject = iProject;
	}

	@Override
	public BuildStepsGraph getBuildStepsGraph() {
		return buildStepsGraph;
	}

	@Override
	public void setBuildStepsGraph(BuildStepsGraph buildStepsGraph) {
		this.buildStepsGraph = buildStepsGraph;
	}

	@Override
	public Set<String> getListPackages() {
		return listPackages;
	}

	@Override
	public void setListPackages(Set<String> listPackages) {
		this.listPackages = listPackages;
	}

	@Override
	public ArrayList<IPlatformConfiguration> getListConfigurations() {
		return listConfigurations;
	}

	@Override
	public void setListConfigurations(ArrayList<IPlatformConfiguration> listConfigurations) {
		this.listConfigurations = listConfigurations;
	}

	/**
	 * The configuration of a language or architecture id. A platform whose manifest has none for
	 * this id gets an empty one, which is saved with the platform.
	 */
	public IPlatformConfiguration getConfiguration(String id) {
		// Linear search; the first configuration whose id equals the argument wins.
		for (IPlatformConfiguration config : listConfigurations) {
			if (config.getPackageLangId().equals(id)) {
				return config;
			}
		}
		IPlatformConfiguration config = new PlatformConfiguration(id);
		// Added to the list so that a second call with the same id returns this same instance
		// rather than another empty one.
		listConfigurations.add(config);
		return config;
	}

	@Override
	public Map<String, ISetting> getEnvVars() {
		return envVars;
	}

	@Override
	public void setEnvVars(Map<String, ISetting> envVars) {
		this.envVars = envVars;
	}

	@Override
	public String getDownloadLocation() {
		return downloadLocation;
	}

	@Override
	public void setDownloadLocation(String downloadLocation) {
		this.downloadLocation = downloadLocation;
	}

	/**
	 * The download location with its variables evaluated, created when missing.
	 */
	public File getDownloadDirectory() {
		// Evaluated against the merged variables, so the location may reference platform or user
		// variables; for example "$X/dl" with X set to "/w" gives "/w/dl".
		File downloadDir = new File(evalValue(getDownloadLocation()));
		downloadDir.mkdirs();
		return downloadDir;
	}

	@Override
	public String getTargetTriplet() {
		return targetTriplet;
	}

	@Override
	public void setTargetTriplet(String targetTriplet) {
		this.targetTriplet = targetTriplet;
	}

	/**
	 * The variables the platform gives every build step, under the names of the
	 * {@link IPlatformProject} placeholders.
	 */
	@Override
	public SortedMap<String, ISetting> getInternalEnvVars() {
		// Case-insensitive like envVars, so these names match user variables regardless of case.
		SortedMap<String, ISetting> vars = new TreeMap<String, ISetting>(String.CASE_INSENSITIVE_ORDER);
		addInternalVar(vars, PLATFORM_PROJECT_NAME_VAR, getName());
		addInternalVar(vars, PLATFORM_WORKSPACE_LOC_VAR, PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
		addInternalVar(vars, PLATFORM_PROJECT_LOC_VAR, getIProject().getLocation().toOSString());
		addInternalVar(vars, PLATFORM_RESOURCES_LOC_VAR, getIProject().getFolder(IPlatformConstants.RESOURCES_FOLDER).getLocation().toOSString());
		addInternalVar(vars, PLATFORM_SYSROOT_VAR, getSysrootsIFolder().getLocation().toOSString());
		addInternalVar(vars, PLATFORM_TARGET_SYSROOT_VAR, getTargetSysrootIFolder().getLocation().toOSString());
		addInternalVar(vars, PLATFORM_NATIVE_SYSROOT_VAR, getNativeSysrootIFolder().getLocation().toOSString());
		addInternalVar(vars, PLATFORM_ROOTFS_VAR, getIProject().getFolder(IPlatformConstants.ROOTFS_FOLDER).getLocation().toOSString());
		// Core count as reported by the running JVM.
		addInternalVar(vars, CORE_COUNT_VAR, String.valueOf(Runtime.getRuntime().availableProcessors()));
		addInternalVar(vars, PLATFORM_TARGET_TRIPLET, getTargetTriplet());
		try {
			// An empty name resolves to the bundle's scripts folder itself; if that lookup fails,
			// the error is logged and this variable is left out of the map.
			addInternalVar(vars, SCRIPT_LIB_DIR_VAR, PlatformPlugin.getScriptFile("").getAbsolutePath()); //$NON-NLS-1$
		} catch (URISyntaxException | IOException e) {
			PlatformPlugin.log(e);
		}
		// Left as written: its references are evaluated with the other variables.
		addInternalVar(vars, PLATFORM_DOWNLOAD_LOC_VAR, getDownloadLocation());
		return vars;
	}

	private static void addInternalVar(SortedMap<String, ISetting> vars, String name, String value) {
		// A null field becomes SETTING_EMPTY_VALUE, so each of these names is present even when,
		// for example, no target triplet is set.
		ISetting setting = new Setting(name, value == null ? ISetting.SETTING_EMPTY_VALUE : value);
		setting.setOwner(ISetting.SETTING_OWNER_INTERNAL);
		vars.put(name, setting);
	}

	/**
	 * Internal variables, overridden by the user variables of the same name.
	 */
	public Map<String, String> getPlatformEnvp() {
		// A plain HashMap with exact keys: a user variable differing only in case from an internal
		// name gives two separate entries rather than an override.
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, ISetting> entry : getInternalEnvVars().entrySet()) {
			map.put(entry.getKey(), entry.getValue().getValue());
		}
		// Runs after the internal loop, so a user value replaces an internal one with exactly the
		// same key.
		for (Map.Entry<String, ISetting> entry : getEnvVars().entrySet()) {
			map.put(entry.getKey(), entry.getValue().getValue());
		}
		return map;
	}

	/**
	 * Replaces the $VAR and ${VAR} references to the platform variables.
	 */
	public String evalValue(String input) {
		return VariablesHelper.evalValue(input, getPlatformEnvp());
	}

	@Override
	public IFolder getGlobalScriptsIFolder() {
		return getIProject().getFolder(IPlatformConstants.SCRIPTS_FOLDER);
	}

	/**
	 * metadata/packages/&lt;id&gt;, or metadata/kernels/&lt;id&gt; and metadata/rootfs/&lt;id&gt; for
	 * kernels and root file systems; metadata/platform without a package.
	 */
	@Override
	public IFolder getMetadataIFolder(IPlatformPackage pkg) {
		// A null package stands for the platform itself, whose build steps live in the platform
		// metadata folder.
		if (pkg == null) {
			return getIProject().getFolder(IPlatformConstants.PLATFORM_METADATA_LOCATION);
		}
		String location = IPlatformConstants.PACKAGES_METADATA_LOCATION;
		// Kernel and root file system type ids differ, so at most one branch applies; modules,
		// binaries and every other type stay under the packages location.
		if (PlatformManager.isKernelPackage(pkg)) {
			location = IPlatformConstants.KERNELS_METADATA_LOCATION;
		} else if (PlatformManager.isRootfsPackage(pkg)) {
			location = IPlatformConstants.ROOTFS_METADATA_LOCATION;
		}
		// The package id is the folder name; a kernel with id "k" maps to
		// KERNELS_METADATA_LOCATION/k.
		return getIProject().getFolder(location).getFolder(pkg.getId());
	}

	@Override
	public IFolder getBuildStepsIFolder(IPlatformPackage pkg) {
		// Derived from getMetadataIFolder, so a null package gives the platform's own build steps
		// folder.
		return getMetadataIFolder(pkg).getFolder(BuildStepsParser.BUILDSTEPS_DIR);
	}

	@Override
	public IFolder getBuildStepsScriptsIFolder(IPlatformPackage pkg) {
		return getMetadataIFolder(pkg).getFolder(BuildStepsParser.SCRIPTS_DIR);
	}

	@Override
	public IFile getLocalScript(String scriptName, IPlatformPackage pkg) {
		return getBuildStepsScriptsIFolder(pkg).getFile(scriptName);
	}

	@Override
	public IFolder getSysrootsIFolder() {
		return getIProject().getFolder(IPlatformConstants.SYSROOTS_FOLDER);
	}

	@Override
	public IFolder getTargetSysrootIFolder() {
		// Nested under the sysroots folder; PlatformManager.getPlatform creates this folder and
		// its two siblings when they are missing.
		return getSysrootsIFolder().getFolder(IPlatformConstants.SYSROOT_TARGET_FOLDER);
	}

	@Override
	public IFolder getNativeSysrootIFolder() {
		return getSysrootsIFolder().getFolder(IPlatformConstants.SYSROOT_NATIVE_FOLDER);
	}

	public IFolder getNativeBinIFolder() {
		// Destination where PlatformPlugin.addBinFromTemplate copies executable templates, then
		// refreshes the folder.
		return getNativeSysrootIFolder().getFolder(IPlatformConstants.BIN_FOLDER);
	}

	public IFolder getInstallIFolder() {
		return getIProject().getFolder(IPlatformConstants.INSTALL_FOLDER);
	}
}
