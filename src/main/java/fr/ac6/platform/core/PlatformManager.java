package fr.ac6.platform.core;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.packages.AbstractPlatformPackage;
import fr.ac6.platform.core.packages.IPlatformPackageType;
import fr.ac6.platform.core.settings.arch.IArchSetting;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.label.LabelPlatformPackage;
import fr.ac6.platform.parsers.IParserConstant;
import fr.ac6.platform.parsers.PackageDefinitionParser;
import fr.ac6.platform.parsers.PlatformDefinitionParser;
import fr.ac6.platform.parsers.buildsteps.BuildStepsParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.xml.sax.SAXException;

/**
 * Loads platforms and their packages, kernels and root file systems from their projects, keeps
 * what it loaded for each platform project, and saves them back.
 */
public class PlatformManager {

	public static final String KERNEL_TYPE_ID = "fr.ac6.platform.c.kernel"; //$NON-NLS-1$
	public static final String MODULE_TYPE_ID = "fr.ac6.platform.c.module"; //$NON-NLS-1$
	public static final String ROOTFS_TYPE_ID = "fr.ac6.platform.rootfs"; //$NON-NLS-1$
	public static final String BINARY_TYPE_ID = "fr.ac6.platform.binary"; //$NON-NLS-1$

	private static PlatformManager manager = null;

	private PlatformProject platform;
	/** What was loaded for each platform project, the project loaded last at the end. */
	private final LinkedHashMap<IProject, LoadedPlatform> loaded = new LinkedHashMap<IProject, LoadedPlatform>();
	private IPlatformPackage lastRootfsSelected;

	/**
	 * A platform with the packages its manifest lists, its kernels and its root file systems.
	 */
	private static class LoadedPlatform {
		private PlatformProject platform;
		private ArrayList<IPlatformPackage> listPackages = new ArrayList<IPlatformPackage>();
		private ArrayList<IPlatformPackage> listKernels = new ArrayList<IPlatformPackage>();
		private ArrayList<IPlatformPackage> listRootfs = new ArrayList<IPlatformPackage>();

		private List<ArrayList<IPlatformPackage>> getAllLists() {
			return Arrays.asList(listPackages, listKernels, listRootfs);
		}
	}

	private PlatformManager() {
	}

	public static PlatformManager getDefault() {
		if (manager == null) {
			manager = new PlatformManager();
		}
		return manager;
	}

	/**
	 * Reads the platform of the project with the packages its manifest lists, its kernels and root
	 * file systems, and gives every task its package and the platform. Returns null when the
	 * project holds no readable manifest.
	 */
	public PlatformProject getPlatform(IProject project) {
		PlatformProject newPlatform = PlatformDefinitionParser.parse(project);
		if (newPlatform == null) {
			return null;
		}
		platform = newPlatform;
		// The sysroots hold the tags of the steps that populate them, so they must be known
		// to the workspace before the first build.
		for (IFolder folder : new IFolder[] { platform.getSysrootsIFolder(), platform.getTargetSysrootIFolder(), platform.getNativeSysrootIFolder() }) {
			try {
				if (!folder.exists()) {
					folder.create(true, true, null);
				}
			} catch (CoreException e) {
				PlatformPlugin.log(e);
			}
		}
		LoadedPlatform entry = new LoadedPlatform();
		entry.platform = platform;
		loaded.remove(project);
		loaded.put(project, entry);
		for (String pkgId : platform.getListPackages()) {
			IPlatformPackage pkg = loadPackage(project.getFolder(IPlatformConstants.PACKAGES_METADATA_LOCATION).getFolder(pkgId), platform);
			if (pkg != null) {
				entry.listPackages.add(pkg);
			}
		}
		getListKernels(project);
		getListRootfs(project);
		// Dependencies are linked again now that every package they name is known.
		for (ArrayList<IPlatformPackage> list : entry.getAllLists()) {
			for (IPlatformPackage pkg : list) {
				pkg.setDependencies(pkg.getDependencies());
			}
		}
		for (ITask task : platform.getBuildStepsGraph().getListTasks()) {
			task.setPlatform(platform);
		}
		return platform;
	}

	/**
	 * The platform last loaded.
	 */
	public PlatformProject getPlatform() {
		return platform;
	}

	/**
	 * The loaded platform whose packages, kernels or root file systems hold this very package,
	 * the one loaded last first; the platform last loaded when none does.
	 */
	public PlatformProject getPlatform(IPlatformPackage pkg) {
		for (LoadedPlatform entry : getLoadedPlatforms()) {
			for (ArrayList<IPlatformPackage> list : entry.getAllLists()) {
				for (IPlatformPackage other : list) {
					if (other == pkg) {
						return entry.platform;
					}
				}
			}
		}
		return platform;
	}

	/**
	 * The packages listed by the manifest of the platform last loaded.
	 */
	public ArrayList<IPlatformPackage> getListPackages() {
		return platform == null ? new ArrayList<IPlatformPackage>() : getListPackages(platform);
	}

	/**
	 * The packages listed by the manifest of the platform.
	 */
	public ArrayList<IPlatformPackage> getListPackages(PlatformProject platform) {
		return getLoadedPlatform(platform.getIProject()).listPackages;
	}

	/**
	 * Reads the kernels of the project again; they replace those known for its platform.
	 */
	public static ArrayList<IPlatformPackage> getListKernels(IProject project) {
		LoadedPlatform entry = getDefault().getLoadedPlatform(project);
		entry.listKernels = loadPackages(project.getFolder(IPlatformConstants.KERNELS_METADATA_LOCATION), entry.platform);
		return entry.listKernels;
	}

	/**
	 * Reads the root file systems of the project again; they replace those known for its
	 * platform.
	 */
	public static ArrayList<IPlatformPackage> getListRootfs(IProject project) {
		LoadedPlatform entry = getDefault().getLoadedPlatform(project);
		entry.listRootfs = loadPackages(project.getFolder(IPlatformConstants.ROOTFS_METADATA_LOCATION), entry.platform);
		return entry.listRootfs;
	}

	/**
	 * What was loaded for the project, empty when nothing was.
	 */
	private LoadedPlatform getLoadedPlatform(IProject project) {
		return loaded.computeIfAbsent(project, p -> new LoadedPlatform());
	}

	/**
	 * What was loaded for each platform project, the project loaded last first.
	 */
	private List<LoadedPlatform> getLoadedPlatforms() {
		List<LoadedPlatform> entries = new ArrayList<LoadedPlatform>(loaded.values());
		Collections.reverse(entries);
		return entries;
	}

	/**
	 * Every package defined in a sub-folder of the folder, in name order, with its dependencies.
	 */
	private static ArrayList<IPlatformPackage> loadPackages(IFolder folder, PlatformProject platform) {
		ArrayList<IPlatformPackage> list = new ArrayList<IPlatformPackage>();
		File[] dirs = folder.getLocation().toFile().listFiles(File::isDirectory);
		if (dirs != null) {
			for (File dir : new TreeSet<File>(Arrays.asList(dirs))) {
				IPlatformPackage pkg = getDefault().loadPackage(folder.getFolder(dir.getName()), platform);
				if (pkg != null) {
					list.add(pkg);
				}
			}
		}
		return list;
	}

	/**
	 * Reads the package defined in the metadata folder, made by the factory of its type, with its
	 * build steps and dependencies, its tasks given to the platform. Returns null when there is no
	 * definition or it can't be read.
	 */
	private IPlatformPackage loadPackage(IFolder metadataFolder, PlatformProject platform) {
		File metadataDir = metadataFolder.getLocation().toFile();
		File definitionFile = new File(metadataDir, PackageDefinitionParser.PACKAGE_DEFINITION_FILE);
		if (!definitionFile.exists()) {
			return null;
		}
		try {
			RawPlatformPackage rawPkg = PackageDefinitionParser.parse(definitionFile);
			IPlatformPackageType type = rawPkg == null ? null : PlatformCore.getDefault().getPlatformPackageType(rawPkg.getTypeId());
			if (type == null) {
				return null;
			}
			IPlatformPackage pkg = type.getFactory().convertIntoPlatformPackage(rawPkg);
			// The factory gives the defaults of its type; the definition's own values win.
			pkg.setTypeId(rawPkg.getTypeId());
			pkg.setSourceLocation(rawPkg.getSourceLocation());
			BuildStepsGraph graph = BuildStepsParser.parseBuildSteps(metadataDir);
			if (graph != null) {
				pkg.setBuildStepsGraph(graph);
			}
			for (ITask task : pkg.getBuildStepsGraph().getListTasks()) {
				task.setPackage(pkg);
				task.setPlatform(platform);
			}
			pkg.setDependencies(rawPkg.getDependencies());
			return pkg;
		} catch (ParserConfigurationException e) {
			PlatformPlugin.errorDialog(IParserConstant.PACKAGE_PARSE_ERROR_TITLE, IParserConstant.PACKAGE_PARSE_ERROR_PARSECFG_MSG, e);
		} catch (SAXException e) {
			PlatformPlugin.errorDialog(IParserConstant.PACKAGE_PARSE_ERROR_TITLE, IParserConstant.PACKAGE_PARSE_ERROR_SAX_MSG, e);
		} catch (IOException e) {
			PlatformPlugin.errorDialog(IParserConstant.PACKAGE_PARSE_ERROR_TITLE, IParserConstant.PACKAGE_PARSE_ERROR_IO_MSG, e);
		}
		return null;
	}

	/**
	 * The package, kernel or root file system with this id of any platform loaded, the one loaded
	 * last first, or null.
	 */
	public IPlatformPackage getPackageFromId(String pkgId) {
		for (LoadedPlatform entry : getLoadedPlatforms()) {
			IPlatformPackage pkg = getPackageFromId(entry, pkgId);
			if (pkg != null) {
				return pkg;
			}
		}
		return null;
	}

	/**
	 * The package, kernel or root file system with this id of the platform, or null.
	 */
	public IPlatformPackage getPlatformPackageFromId(PlatformProject platform, String pkgId) {
		return getPackageFromId(getLoadedPlatform(platform.getIProject()), pkgId);
	}

	private static IPlatformPackage getPackageFromId(LoadedPlatform entry, String pkgId) {
		for (ArrayList<IPlatformPackage> list : entry.getAllLists()) {
			for (IPlatformPackage pkg : list) {
				if (pkg.getId().equals(pkgId)) {
					return pkg;
				}
			}
		}
		return null;
	}

	public boolean packageAlreadyExists(String name, String version, String revision) {
		return getPackageFromId(AbstractPlatformPackage.createId(name, version, revision)) != null;
	}

	/**
	 * Adds the package to the platform's manifest list and to the platform's known packages; its
	 * tasks get the package and the platform.
	 */
	public void addPackage(PlatformProject platform, IPlatformPackage pkg) {
		platform.getListPackages().add(pkg.getId());
		getLoadedPlatform(platform.getIProject()).listPackages.add(pkg);
		for (ITask task : pkg.getBuildStepsGraph().getListTasks()) {
			task.setPackage(pkg);
			task.setPlatform(platform);
		}
	}

	/**
	 * Removes the package, kernel or root file system from the platform and deletes its
	 * definition.
	 */
	public void removePackage(PlatformProject platform, IPlatformPackage pkg) {
		IFolder metadataFolder = platform.getMetadataIFolder(pkg);
		platform.getListPackages().remove(pkg.getId());
		for (ArrayList<IPlatformPackage> list : getLoadedPlatform(platform.getIProject()).getAllLists()) {
			list.remove(pkg);
		}
		try {
			metadataFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
			if (metadataFolder.exists()) {
				metadataFolder.delete(true, null);
			}
		} catch (CoreException e) {
			PlatformPlugin.log(e);
		}
	}

	/**
	 * The known packages of the platform with a dependency on the package.
	 */
	public Set<IPlatformPackage> getListDependants(PlatformProject platform, IPlatformPackage pkg) {
		Set<IPlatformPackage> dependants = new TreeSet<IPlatformPackage>();
		for (ArrayList<IPlatformPackage> list : getLoadedPlatform(platform.getIProject()).getAllLists()) {
			for (IPlatformPackage other : list) {
				for (IPackageDependency dep : other.getDependencies()) {
					if (dep.getPackageId().equals(pkg.getId())) {
						dependants.add(other);
					}
				}
			}
		}
		return dependants;
	}

	/**
	 * The location of the compiler in the native sysroot, relative to it, for a package that is
	 * not native: the sysroot itself when the platform's target configuration names a known
	 * compiler package, null otherwise.
	 */
	public String getTargetCompilerLoc(PlatformProject platform, IPlatformPackage pkg) {
		if (pkg == null || pkg.isNative()) {
			return null;
		}
		String setting = isKernelPackage(pkg) || isModulePackage(pkg) ? IArchSetting.KERNEL_COMPILER : IArchSetting.PACKAGE_COMPILER;
		String compilerPkgId = platform.getConfiguration(IArchSetting.ARCH_TARGET_SETTINGS).getSettingStore().getValue(setting);
		return getPackageFromId(compilerPkgId) != null ? "" : null; //$NON-NLS-1$
	}

	public IPlatformPackage getLastRootfsSelected() {
		return lastRootfsSelected;
	}

	public void setLastRootfsSelected(IPlatformPackage rootfs) {
		this.lastRootfsSelected = rootfs;
	}

	/**
	 * Writes the manifest and the platform's own build steps.
	 */
	public void saveOnlyPlatform(PlatformProject platform) {
		PlatformDefinitionParser.write(platform);
		refresh(platform);
	}

	/**
	 * Writes the manifest, the platform's build steps and every package known for it.
	 */
	public void saveFullPlatform(PlatformProject platform) {
		PlatformDefinitionParser.write(platform);
		for (ArrayList<IPlatformPackage> list : getLoadedPlatform(platform.getIProject()).getAllLists()) {
			for (IPlatformPackage pkg : list) {
				saveEntry(platform, pkg);
			}
		}
		refresh(platform);
	}

	/**
	 * Writes the definition and the build steps of a package, kernel or root file system into its
	 * metadata folder.
	 */
	public static void saveEntry(PlatformProject platform, IPlatformPackage pkg) {
		File metadataDir = platform.getMetadataIFolder(pkg).getLocation().toFile();
		try {
			PackageDefinitionParser.write(new File(metadataDir, PackageDefinitionParser.PACKAGE_DEFINITION_FILE), pkg);
			BuildStepsParser.write(metadataDir, pkg);
		} catch (ParserConfigurationException e) {
			PlatformPlugin.errorDialog(IParserConstant.PACKAGE_WRITE_ERROR_TITLE, IParserConstant.PACKAGE_WRITE_ERROR_PARSECFG_MSG, e);
		} catch (SAXException e) {
			PlatformPlugin.errorDialog(IParserConstant.PACKAGE_WRITE_ERROR_TITLE, IParserConstant.PACKAGE_WRITE_ERROR_SAX_MSG, e);
		} catch (IOException e) {
			PlatformPlugin.errorDialog(IParserConstant.PACKAGE_WRITE_ERROR_TITLE, IParserConstant.PACKAGE_WRITE_ERROR_IO_MSG, e);
		} catch (TransformerException e) {
			PlatformPlugin.errorDialog(IParserConstant.PACKAGE_WRITE_ERROR_TITLE, IParserConstant.PACKAGE_WRITE_ERROR_PARSECFG_MSG, e);
		}
		refresh(platform);
	}

	public static void savePackage(PlatformProject platform, IPlatformPackage pkg) {
		saveEntry(platform, pkg);
	}

	/**
	 * Writes the kernel or root file system, and adds a new one to those known for the platform.
	 */
	public static void saveKernel(PlatformProject platform, IPlatformPackage pkg) {
		LoadedPlatform entry = getDefault().getLoadedPlatform(platform.getIProject());
		ArrayList<IPlatformPackage> list = isRootfsPackage(pkg) ? entry.listRootfs : entry.listKernels;
		if (!list.contains(pkg)) {
			list.add(pkg);
		}
		saveEntry(platform, pkg);
	}

	private static void refresh(PlatformProject platform) {
		try {
			platform.getIProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			PlatformPlugin.log(e);
		}
	}

	/**
	 * A package whose source location is the empty one of label packages.
	 */
	public static boolean isNoSrcPackage(IPlatformPackage pkg) {
		return LabelPlatformPackage.EMPTY_SOURCE_LOC.equals(pkg.getSourceLocation());
	}

	public static boolean isLabelPackage(IPlatformPackage pkg) {
		return LabelPlatformPackage.TYPE_ID.equals(pkg.getTypeId());
	}

	public static boolean isKernelPackage(IPlatformPackage pkg) {
		return KERNEL_TYPE_ID.equals(pkg.getTypeId());
	}

	public static boolean isModulePackage(IPlatformPackage pkg) {
		return MODULE_TYPE_ID.equals(pkg.getTypeId());
	}

	public static boolean isRootfsPackage(IPlatformPackage pkg) {
		return ROOTFS_TYPE_ID.equals(pkg.getTypeId());
	}

	public static boolean isBinaryPackage(IPlatformPackage pkg) {
		return BINARY_TYPE_ID.equals(pkg.getTypeId());
	}
}
