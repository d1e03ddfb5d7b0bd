/*
 * Packages get their identity either from an explicit name, version and revision or from a
 * RawPlatformPackage. They start with a default source and arch, an empty setting store, an empty
 * sorted dependency set and an empty build steps graph. Subclasses fill the graph through
 * generateTaskSequence. setDependencies and removeDependency then link this graph's configure step
 * to the build label step of other packages found through PlatformManager. getDynamicSettingStore
 * turns the current values, the project location and the owning platform into internal settings
 * for the build steps. Equality, hash and ordering all use the id alone.
 */
package fr.ac6.platform.core.packages;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.IPlatformConstants;
import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.RawPlatformPackage;
import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.tasks.BuildLabelTask;
import fr.ac6.platform.core.buildsteps.tasks.IConfigureTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.buildsteps.tasks.TaskFactory;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.core.settings.arch.IArchSetting;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.engine.PlatformTasksExtensionEngine;
import fr.ac6.platform.utils.SplitUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Base of every package: its identity, source, settings, dependencies and build steps graph. The
 * id is made of the name, the version and the revision, and names the package's workspace
 * project.
 */
public abstract class AbstractPlatformPackage implements IPlatformPackage {

	/**
	 * Names of the dynamic settings a package gives its build steps.
	 */
	public static final String PKG_ID_VAR = "PKG_ID"; //$NON-NLS-1$
	public static final String PKG_NAME_VAR = "PKG_NAME"; //$NON-NLS-1$
	public static final String PKG_VERSION_VAR = "PKG_VERSION"; //$NON-NLS-1$
	public static final String PKG_REVISION_VAR = "PKG_REVISION"; //$NON-NLS-1$
	public static final String PKG_SRC_TYPE_VAR = "PKG_SRC_TYPE"; //$NON-NLS-1$
	public static final String PKG_SRC_LOC_VAR = "PKG_SRC_LOC"; //$NON-NLS-1$
	public static final String SRC_DIR_VAR = "SRC_DIR"; //$NON-NLS-1$
	public static final String PKG_INSTALL_DIR_VAR = "PKG_INSTALL_DIR"; //$NON-NLS-1$
	public static final String PKG_SYSROOT_VAR = "PKG_SYSROOT"; //$NON-NLS-1$
	public static final String PKG_RESOURCES_LOC_VAR = "PKG_RESOURCES_LOC"; //$NON-NLS-1$

	/**
	 * Folder of the package project where the install step puts its files.
	 */
	public static final String INSTALL_FOLDER = "_install"; //$NON-NLS-1$

	/**
	 * Both folders sit under resources/packages/<id> of the platform project, as built by
	 * getPlatformFolder.
	 */
	private static final String RESOURCES_FOLDER = "resources"; //$NON-NLS-1$
	private static final String PATCHES_FOLDER = "patches"; //$NON-NLS-1$

	/**
	 * Built from name, version and revision only at construction. setName, setVersion and
	 * setRevision leave it unchanged, and only setId replaces it.
	 */
	private String id;
	private String name;
	private String version;
	private String revision;
	private String description;
	private String category;
	private String typeId;
	private String sourceLocationType;
	private String sourceLocation;
	private String arch;
	private boolean nativ;
	private boolean usePlatformSetting;
	private SettingStore settingStore;
	private Set<IPackageDependency> dependencies;
	private BuildStepsGraph buildStepsGraph;
	/**
	 * Null until setIProject is called. While null, getIProject looks the project up by id on each
	 * call.
	 */
	private IProject iProject;
	/**
	 * Null until setPatches is called. While null, getPatches lists the patches folder instead.
	 */
	private ArrayList<File> patches;

	/**
	 * A package with no version and no revision.
	 */
	public AbstractPlatformPackage(String name) {
		this(name, ID_VERSION_NONE, ID_REV_NONE);
	}

	public AbstractPlatformPackage(String name, String version, String rev) {
		this.name = name;
		this.version = version;
		this.revision = rev;
		// Goes through createId, so a null or empty version or revision still gives a full id with
		// the none markers.
		this.id = createId(name, version, rev);
		this.description = ""; //$NON-NLS-1$
		this.sourceLocationType = LOCATION_LOCAL_FOLDER;
		this.sourceLocation = ""; //$NON-NLS-1$
		this.arch = ARCH_TARGET;
		this.settingStore = new SettingStore();
		this.dependencies = new TreeSet<IPackageDependency>();
		this.buildStepsGraph = new BuildStepsGraph();
	}

	/**
	 * Takes every value the package definition holds, except the dependencies, which are set
	 * once all the packages of the platform are known.
	 */
	public AbstractPlatformPackage(RawPlatformPackage rawPkg) {
		this(rawPkg.getName(), rawPkg.getVersion(), rawPkg.getRevision());
		setDescription(rawPkg.getDescription());
		setCategory(rawPkg.getCategory());
		setTypeId(rawPkg.getTypeId());
		setSourceLocationType(rawPkg.getSourceLocationType());
		setSourceLocation(rawPkg.getSourceLocation());
		setArch(rawPkg.getArch());
		setNative(rawPkg.isNative());
		setUsePlatformSetting(rawPkg.usePlatformSetting());
		// The raw package's store object itself is kept, not a copy, so later changes show through
		// both.
		setSettingStore(rawPkg.getSettingStore());
	}

	/**
	 * An empty version or revision is written as "none", for example "foo", "1.0" and "" give
	 * "foo_1.0-none".
	 */
	public static String createId(String name, String version, String rev) {
		return name + ID_VERSION_SEPARATOR + (version == null || version.isEmpty() ? ID_VERSION_NONE : version)
				+ ID_REV_SEPARATOR + (rev == null || rev.isEmpty() ? ID_REV_NONE : rev);
	}

	/**
	 * Adds to the graph one task for each class id, each task requiring the one before it, and the
	 * tasks its extension says it requires.
	 */
	protected void generateTaskSequence(String[] classIds) {
		// Stays null when loading the task extensions fails. The loop then only chains the tasks
		// in array order, with no extra requirements.
		Map<String, ITask> declaredTasks = null;
		try {
			declaredTasks = PlatformTasksExtensionEngine.loadExtensions();
		} catch (BuildException e) {
			e.printStackTrace();
		}
		ITask previous = null;
		for (String classId : classIds) {
			ITask task = addNewTask(classId);
			if (previous != null) {
				// The new task requires the previous one: for classIds {A, B}, B gets an edge to
				// A.
				getBuildStepsGraph().addTaskBefore(task, previous);
			}
			ITask declared = declaredTasks != null ? declaredTasks.get(classId) : null;
			if (declared != null && declared.getRequirements() != null) {
				for (String requiredId : declared.getRequirements()) {
					// A task already in the graph with the required super id is reused, so a
					// requirement shared by several tasks is added only once; otherwise a new task
					// is created for it. For {A, B} where B's extension requires C, the graph ends
					// with A, B and C, and B requires both A and C.
					ITask required = getBuildStepsGraph().getTaskFromSuperId(requiredId);
					getBuildStepsGraph().addTaskBefore(task, required != null ? required : addNewTask(requiredId));
				}
			}
			previous = task;
		}
	}

	private ITask addNewTask(String classId) {
		ITask task = TaskFactory.createNewInternalTask(null, this, classId);
		getBuildStepsGraph().addTask(task);
		return task;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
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
	public String getRevision() {
		return revision;
	}

	@Override
	public void setRevision(String revision) {
		this.revision = revision;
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
	public String getCategory() {
		return category;
	}

	@Override
	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public String getTypeId() {
		return typeId;
	}

	@Override
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	@Override
	public IPlatformPackageType getType() {
		// Looked up by type id through PlatformCore on each call, so it follows a later setTypeId.
		return PlatformCore.getDefault().getPlatformPackageType(typeId);
	}

	@Override
	public String getSourceLocationType() {
		return sourceLocationType;
	}

	@Override
	public void setSourceLocationType(String sourceLocationType) {
		this.sourceLocationType = sourceLocationType;
	}

	@Override
	public String getSourceLocation() {
		return sourceLocation;
	}

	@Override
	public void setSourceLocation(String sourceLocation) {
		this.sourceLocation = sourceLocation;
	}

	/**
	 * The workspace project named after the package id, unless another one was set.
	 */
	@Override
	public IProject getIProject() {
		if (iProject == null) {
			// The handle is returned whether or not the project exists yet; isInWorkspace tells
			// which.
			return PlatformPlugin.getWorkspace().getRoot().getProject(getId());
		}
		return iProject;
	}

	@Override
	public void setIProject(IProject iProject) {
		this.iProject = iProject;
	}

	@Override
	public boolean isInWorkspace() {
		return getIProject().exists();
	}

	@Override
	public String getArch() {
		return arch;
	}

	@Override
	public void setArch(String arch) {
		this.arch = arch;
	}

	@Override
	public String getArchSettingId() {
		// Chosen from the native flag alone, whatever arch holds.
		return isNative() ? IArchSetting.ARCH_NATIVE_SETTINGS : IArchSetting.ARCH_TARGET_SETTINGS;
	}

	@Override
	public void setNative(boolean nativ) {
		this.nativ = nativ;
	}

	@Override
	public boolean isNative() {
		return nativ;
	}

	/**
	 * Built on each call from the package's current values and the platform the manager loaded it
	 * with: identity, source, source folder, install folder and sysroot.
	 */
	@Override
	public SettingStore getDynamicSettingStore() {
		SettingStore store = new SettingStore();
		addInternalSetting(store, PKG_ID_VAR, getId());
		addInternalSetting(store, PKG_NAME_VAR, getName());
		addInternalSetting(store, PKG_VERSION_VAR, getVersion());
		addInternalSetting(store, PKG_REVISION_VAR, getRevision());
		addInternalSetting(store, PKG_SRC_TYPE_VAR, getSourceLocationType());
		addInternalSetting(store, PKG_SRC_LOC_VAR, getSourceLocation());
		// A native package reports ARCH_NATIVE here even when its arch field holds something else.
		addInternalSetting(store, IArchSetting.PACKAGE_ARCH, isNative() ? ARCH_NATIVE : getArch());
		// When the project does not exist yet, the path is where it would be created: the
		// workspace root location plus the project name. For id foo_1.0-none that gives
		// <workspace>/foo_1.0-none, and an install dir of <workspace>/foo_1.0-none/_install.
		IPath srcDir = getIProject().exists() ? getIProject().getLocation()
				: PlatformPlugin.getWorkspace().getRoot().getLocation().append(getIProject().getName());
		addInternalSetting(store, SRC_DIR_VAR, srcDir.toOSString());
		addInternalSetting(store, PKG_INSTALL_DIR_VAR, srcDir.append(INSTALL_FOLDER).toOSString());
		// When no platform owns this package, the sysroot and resources settings are left out of
		// the store.
		PlatformProject platform = PlatformManager.getDefault().getPlatform(this);
		if (platform != null) {
			// Native packages get the platform's native sysroot folder, and others the target one.
			addInternalSetting(store, PKG_SYSROOT_VAR, (isNative() ? platform.getNativeSysrootIFolder()
					: platform.getTargetSysrootIFolder()).getLocation().toOSString());
			addInternalSetting(store, PKG_RESOURCES_LOC_VAR, getResourcesFolder(platform).getAbsolutePath());
		}
		return store;
	}

	private static void addInternalSetting(SettingStore store, String name, String value) {
		// A null value becomes the empty setting value. The two-argument Setting constructor gives
		// the replace type, and the owner is then switched from user to internal.
		ISetting setting = new Setting(name, value == null ? ISetting.SETTING_EMPTY_VALUE : value);
		setting.setOwner(ISetting.SETTING_OWNER_INTERNAL);
		store.addSetting(name, setting);
	}

	@Override
	public SettingStore getSettingStore() {
		return settingStore;
	}

	@Override
	public void setSettingStore(SettingStore settingStore) {
		this.settingStore = settingStore;
	}

	@Override
	public boolean usePlatformSetting() {
		return usePlatformSetting;
	}

	@Override
	public void setUsePlatformSetting(boolean usePlatformSetting) {
		this.usePlatformSetting = usePlatformSetting;
	}

	/**
	 * resources/packages/&lt;id&gt;/resources in the platform project.
	 */
	@Override
	public File getResourcesFolder(PlatformProject platform) {
		// A null platform gives null, which listFiles turns into an empty array for getResources.
		if (platform == null) {
			return null;
		}
		return new File(getPlatformFolder(platform), RESOURCES_FOLDER);
	}

	@Override
	public File[] getResources(PlatformProject platform) {
		return listFiles(getResourcesFolder(platform));
	}

	/**
	 * resources/packages/&lt;id&gt;/patches in the platform project.
	 */
	@Override
	public File getPatchesFolder(PlatformProject platform) {
		if (platform == null) {
			return null;
		}
		return new File(getPlatformFolder(platform), PATCHES_FOLDER);
	}

	@Override
	public File[] getPatches(PlatformProject platform) {
		// An explicitly set list wins over the folder. It is returned in its own order, unsorted,
		// as a new array on each call.
		if (patches != null) {
			return patches.toArray(new File[patches.size()]);
		}
		return listFiles(getPatchesFolder(platform));
	}

	@Override
	public void setPatches(ArrayList<File> files) {
		this.patches = files;
	}

	private File getPlatformFolder(PlatformProject platform) {
		return platform.getIProject().getFolder(IPlatformConstants.RESOURCES_FOLDER).getFolder(IPlatformConstants.PACKAGES_FOLDER)
				.getFolder(getId()).getLocation().toFile();
	}

	/**
	 * The files directly inside the folder, in name order; none when it does not exist.
	 */
	private static File[] listFiles(File folder) {
		// File.listFiles gives null when the path is not a directory or cannot be read, and both
		// cases become an empty array.
		File[] files = folder != null ? folder.listFiles() : null;
		if (files == null) {
			return new File[0];
		}
		// Sorting makes the order independent of the order the file system lists entries in.
		Arrays.sort(files);
		return files;
	}

	@Override
	public Set<IPlatformPackage> getRequiredPackagesList() {
		return PlatformManager.getDefault().getListDependants(PlatformManager.getDefault().getPlatform(this), this);
	}

	@Override
	public Set<IPackageDependency> getDependencies() {
		return dependencies;
	}

	/**
	 * Each build-time or run-time dependency makes the configure step of this package require the
	 * build step of the package it names, so building this package builds that one first.
	 */
	@Override
	public void setDependencies(Set<IPackageDependency> dependencies) {
		this.dependencies = dependencies;
		// Without a configure step in the graph, the dependencies are stored but no edge is added.
		ITask configureTask = getBuildStepsGraph().getTaskFromClass(IConfigureTask.class);
		if (configureTask != null) {
			for (String pkgId : PackageDependency.getDependencies(dependencies)) {
				// Packages the manager does not know, or whose graph has no BuildLabelTask, are
				// skipped.
				ITask buildTask = getBuildTask(pkgId);
				if (buildTask != null) {
					getBuildStepsGraph().addDependencyEdge(configureTask, buildTask);
				}
			}
		}
	}

	@Override
	public void removeDependency(IPackageDependency dependency) {
		dependencies.remove(dependency);
		ITask configureTask = getBuildStepsGraph().getTaskFromClass(IConfigureTask.class);
		ITask buildTask = getBuildTask(dependency.getPackageId());
		// Edges are removed whenever both steps are found, whether or not the set held the
		// dependency.
		if (configureTask != null && buildTask != null) {
			getBuildStepsGraph().removeDependencyEdgesOf(configureTask, buildTask);
		}
	}

	private static ITask getBuildTask(String pkgId) {
		// Resolved by id among the packages the manager knows.
		IPlatformPackage pkg = PlatformManager.getDefault().getPackageFromId(pkgId);
		if (pkg == null) {
			return null;
		}
		return pkg.getBuildStepsGraph().getTaskFromClass(BuildLabelTask.class);
	}

	@Override
	public String getSubPackageFullName(String subPackageName) {
		return SplitUtils.getSplittedPackageName(getName(), subPackageName);
	}

	@Override
	public String getInternalInstallLoc() {
		return INSTALL_FOLDER;
	}

	/**
	 * Packages of this plug-in are not split into target and native overriding packages, so there
	 * is no default dependency to apply.
	 */
	@Override
	public void applyDefaultDependency() {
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
	public boolean equals(Object o) {
		// Any IPlatformPackage with the same id is equal, whatever its class. hashCode and
		// compareTo use the same id, so the three agree.
		if (o instanceof IPlatformPackage) {
			return getId().equals(((IPlatformPackage) o).getId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public int compareTo(IPlatformPackage o) {
		return getId().compareTo(o.getId());
	}
}
