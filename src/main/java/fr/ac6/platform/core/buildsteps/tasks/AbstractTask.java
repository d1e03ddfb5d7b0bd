/*
 * Base class for build-step tasks: it holds a task's identity and settings, tracks whether the
 * task must run again, and builds the environment its process gets. The id is made from the name
 * and the package or source id, and equals, hashCode and compareTo all use it, so graphs, sets and
 * sorted maps treat tasks with the same id as one. Up-to-date checks go through a TaskTag kept
 * under getTagParentFolder. isOutdated and update pass it the source id, the task id, getParams,
 * the poison passphrase and the SHA-1 of each dependency's tag, read from the task's outgoing
 * edges in the dependency DAG. getMapEnvp merges system, platform, package and task variables,
 * resolves references among them, then puts toolchain and sysroot folders in front of PATH.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.tasks.tags.TaskPoisonHelper;
import fr.ac6.platform.core.buildsteps.tasks.tags.TaskTag;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.core.settings.VariablesHelper;
import fr.ac6.platform.definitions.IPlatformBuildable;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.parsers.buildsteps.TaskTagParser;
import fr.ac6.platform.utils.RuntimeHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

public abstract class AbstractTask implements ITask {

	protected static final String TASK_ID_NAME = "task";
	protected static final String TASK_ID_SEPARATOR = ".";

	private static final String PATH_VAR = "PATH";
	private static final String PATH_SEPARATOR = File.pathSeparator;

	private String id;
	private String name;
	private String description;
	private String key;
	private SettingStore settingStore;
	private ArrayList<String> requirements;
	private IPlatformPackage pkg;
	private PlatformProject platform;
	private TaskTag tag;
	private String status;

	/**
	 * Constructor
	 */
	public AbstractTask() {
		setStatus(""); //$NON-NLS-1$
		this.settingStore = new SettingStore();

	}

	/**
	 * Constructor
	 *
	 * @param name The task name
	 * @param pkg The task package
	 */
	public AbstractTask(String name, IPlatformPackage pkg) {
		this();

		this.name = name;
		this.pkg = pkg;
		this.id = AbstractTask.createId(name, pkg);
		this.settingStore = new SettingStore();

	}

	/**
	 * Constructor
	 *
	 * @param name The task name
	 * @param id The task id
	 */
	public AbstractTask(String id, String name) {
		this();

		this.name = name;
		this.id = id;
		this.settingStore = new SettingStore();

	}

	/**
	 * Each run of whitespace becomes one hyphen, the name is lower-cased and the package id is
	 * appended: name "Clean sysroot" with package id "zlib" gives "task.clean-sysroot.zlib".
	 */
	public static String createId(String name, IPlatformPackage pkg) {
		return TASK_ID_NAME + TASK_ID_SEPARATOR //
				+ name.replaceAll("\\s+", "-").trim().toLowerCase() + TASK_ID_SEPARATOR //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ pkg.getId();
	}

	/**
	 * Same rule, but with a raw source id instead of a package, so a task with no package gets an
	 * id of the same shape.
	 */
	public static String createId(String name, String sourceId) {
		return TASK_ID_NAME + TASK_ID_SEPARATOR //
				+ name.replaceAll("\\s+", "-").trim().toLowerCase() + TASK_ID_SEPARATOR //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ sourceId;
	}

	/*
	 * Superoverride
	 */

	@Override
	public String getSuperId() {
		// Uses the name as given, without the hyphen and case rewriting of createId: "Clean
		// sysroot" gives "task.Clean sysroot".
		return TASK_ID_NAME + TASK_ID_SEPARATOR + name;
	}

	/*
	 * Setter and getter
	 */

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
	public String getDescription() {
		return description;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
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
	public ArrayList<String> getRequirements() {
		return requirements;
	}

	@Override
	public void setRequirements(ArrayList<String> listReq) {
		this.requirements = listReq;
	}

	@Override
	public IPlatformPackage getPackage() {
		return pkg;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void setPackage(IPlatformPackage pkg) {
		this.pkg = pkg;
	}


	@Override
	public PlatformProject getPlatform() {
		return platform;
	}

	@Override
	public void setPlatform(PlatformProject platform) {
		this.platform = platform;
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public boolean equals(Object o) {
		// Only ids are compared, so this task's id must be non-null; a task of another class with
		// the same id counts as equal.
		if (o instanceof ITask)
			return ((ITask) o).getId().equals(this.getId());
		return false;
	}

	@Override
	public int hashCode() {
		// Equal ids give equal hashes, so hashed sets and the graphs see one task.
		return getId() == null ? 0 : getId().hashCode();
	}

	@Override
	public int compareTo(ITask o) {
		// Orders by id, which is what the TreeMap in getDependenciesSha1Map uses, so dependency
		// entries come out sorted by id and two tasks with the same id share one entry.
		return this.getId().compareTo(o.getId());
	}

	@Override
	public IResource getTagParentFolder() {
		// By default tags live in the source's project; the sysroot cleaner moves them into a
		// sysroot folder instead.
		return getSource().getIProject();
	}

	@Override
	public void setTag(TaskTag tag) {
		this.tag = tag;
	}

	@Override
	public TaskTag getTag() {
		// Parsed lazily. A tag file that can't be read, or is empty, gives a new tag, which is
		// outdated.
		if( tag == null) {
			try {
				this.tag  = TaskTagParser.parse(this.getTagParentFolder(), this.getId());
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (tag == null) {
				this.tag = new TaskTag();
			}
		}

		return this.tag;
	}

	@Override
	public String getPoison() {
		// Looked up by tag folder and task id; isOutdated and update both pass it to the tag.
		return TaskPoisonHelper.getPoisonPassphrase(getTagParentFolder(), this.getId());
	}

	@Override
	public void invalidate() {
		// Clears the cached tag state, then renews the poison, so both the recorded inputs and the
		// passphrase change.
		this.getTag().reset();
		TaskPoisonHelper.updatePoison(this.getTagParentFolder(), this.getId());
	}

	@Override
	public void saveHistory() {
		try {
			// Write failures are printed, not thrown, so callers can't tell whether the history
			// was saved.
			this.getTag().saveTag(getTagParentFolder(), getId());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadHistory() {
		try {
			// The parse result replaces the cached tag even when it is null; the next getTag call
			// then parses again and falls back to a new tag if that fails too.
			this.setTag(TaskTagParser.parse(getTagParentFolder(), getId()));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	public String evalValue(String input) {
		// Platform variables go in first and dynamic package settings second, so a setting with
		// the same name as a platform variable wins. Needs both a package and a platform.
		Map<String, String> mapEnvp = new HashMap<>();
		SettingStore store = getPackage().getDynamicSettingStore();
		mapEnvp.putAll(getPlatform().getPlatformEnvp());
		mapEnvp.putAll(store.getMapSettingValue());
		return VariablesHelper.evalValue(input, mapEnvp);
	}

	@Override
	public IPlatformBuildable getSource() {
		// Package tasks build from their package; a task with no package belongs to the platform
		// itself.
		IPlatformBuildable src = getPackage();
		if (src == null) {
			src = getPlatform();
		}
		return src;
	}

	@Override
	public abstract int execute(IProgressMonitor monitor);
	
	protected abstract String getParams();

	@Override
	public boolean isOutdated(DirectedAcyclicGraph<ITask, DefaultEdge> graph) {
		ISetting alwaysRunItem  = getSettingStore().getSetting("always_run");
		// Only the exact lower-case value "true" forces a run; "TRUE" or "yes" fall through to the
		// tag check.
		if ((alwaysRunItem != null) && alwaysRunItem.getValue().equals("true")) {
			return true;
		} else {
			Map<ITask, String> mapDependencyTasks = this.getDependenciesSha1Map(graph);
			// The dependency map is rebuilt on each call, so the tag sees the dependencies'
			// current SHA-1s rather than those at the last update.
			return getTag().isOutdated(getSource().getId(), getId(), getParams(), getPoison(), mapDependencyTasks);
		}
	}

	@Override
	public void update(DirectedAcyclicGraph<ITask, DefaultEdge> graph) {
		Map<ITask, String> mapDependencyTasks = this.getDependenciesSha1Map(graph);
		// Passes the same five inputs that isOutdated checks, taken at this moment; saveHistory is
		// what writes the tag to disk.
		getTag().updateTag(getSource().getId(), getId(), getParams(), getPoison(), mapDependencyTasks);
	}

    protected Map<ITask, String> getDependenciesSha1Map(DirectedAcyclicGraph<ITask, DefaultEdge> graph) {
        Map<ITask, String> mapDependencyTasks = new TreeMap<ITask, String>();
        // Edges point from a task to what it depends on, so each edge target is a dependency.
        // JGraphT throws if this task is not a vertex of the graph.
        for (DefaultEdge edge : graph.outgoingEdgesOf(this)) {
            ITask depTask = graph.getEdgeTarget(edge);
            mapDependencyTasks.put(depTask, depTask.getTag().getSha1());
        }
        return mapDependencyTasks;
    }

	/**
	 * Generic method used to find or create the folder
	 * @param folderName the folder name inside the source project
	 */
	public IFolder getProjectFolder(String folderName) {
		// The open state is read before anything changes, so a project that was closed is closed
		// again afterwards.
		boolean isClosed = !this.getSource().getIProject().isOpen();
		IProject project = this.getSource().getIProject();
		IFolder folder = null;

		try {
			if (isClosed) {
				// Folder creation needs an open project.
				project.open(new NullProgressMonitor());
			}

			folder = project.getFolder(folderName);
			if (!folder.exists()) {
				// Force is set, so the folder is created even if the workspace is out of sync with
				// the file system.
				folder.create(true, true, new NullProgressMonitor());
			}

			if (isClosed) {
				project.close(new NullProgressMonitor());
			}
		} catch (CoreException e) {
			// On failure the error is logged and the handle is still returned. It is null only
			// when opening the project failed, and it may name a folder that was never created.
			PlatformPlugin.logException(e, "Cannot create folder",
					"Cannot create the " + folderName + " folder in project " + project.getName());
			e.printStackTrace();
		}
		return folder;
	}

	protected void addBinaryToPlatform(String binName, String type) {
		IFile binFile =  this.getPlatform().getNativeBinIFolder().getFile(binName);
		// An existing binary is left as is; only a missing one is copied from its template.
		if (binFile.exists() == false) {
			PlatformPlugin.addBinFromTemplate(this.getPlatform(), binName, type);
		}
	}

	protected void addBinaryToPlatform(String binName) {
		IFile binFile =  this.getPlatform().getNativeBinIFolder().getFile(binName);
		if (binFile.exists() == false) {
			PlatformPlugin.addBinFromTemplate(this.getPlatform(), binName, null);
		}
	}

	protected Map<String, String> evalMapEnvp(Map<String, String> mapEnvp) {
		// Eval all map envp against itself
		for (String key: mapEnvp.keySet()) {
			// One pass in the HashMap's key order; each result is written back before the next key
			// is read, so later keys are evaluated against values already resolved.
			String entry = mapEnvp.get(key);
			entry = VariablesHelper.evalValue(entry, mapEnvp);
			// Replacing the value of an existing key is not a structural change, so putting while
			// iterating keySet is allowed.
			mapEnvp.put(key, entry);
		}
		return mapEnvp;
	}

	private void addPaths(Map<String, String> mapEnvp) {
		PlatformProject platform = getPlatform();
		// A non-null compiler location is joined to the native sysroot path with no separator, so
		// it must start with one.
		String compilerRelativePath = PlatformManager.getDefault().getTargetCompilerLoc(platform, getPackage());

        // Native bin comes first, then the sysroot's sbin, usr/sbin, usr/bin and usr/local/bin,
        // then the inherited PATH, so these copies shadow host tools of the same name.
        String newPath = platform.getNativeBinIFolder().getLocation().toOSString() // native bin
                + PATH_SEPARATOR
                + platform.getNativeSysrootIFolder().getLocation().toOSString() + File.separatorChar + "sbin"
                + PATH_SEPARATOR
                + platform.getNativeSysrootIFolder().getLocation().toOSString() + File.separatorChar + "usr" + File.separatorChar + "sbin"
                + PATH_SEPARATOR
                + platform.getNativeSysrootIFolder().getLocation().toOSString() + File.separatorChar + "usr" + File.separatorChar + "bin"
                + PATH_SEPARATOR
                + platform.getNativeSysrootIFolder().getLocation().toOSString() + File.separatorChar + "usr" + File.separatorChar + "local" + File.separatorChar + "bin"//$NON-NLS-1$
                + PATH_SEPARATOR
                + mapEnvp.get(PATH_VAR);

		if (compilerRelativePath != null) {
			// The compiler's bin goes in front of everything: sysroot /work/sysroot with location
			// /opt/gcc puts /work/sysroot/opt/gcc/bin first.
			newPath = platform.getNativeSysrootIFolder().getLocation().toOSString()
					+ compilerRelativePath + File.separatorChar + "bin"
					+ PATH_SEPARATOR
					+ newPath;
		}
		mapEnvp.put(PATH_VAR, newPath);
	}

	/**
	 * Returns the environment parameters for the shell script
	 *
	 * @return the environment variables map
	 */
	public Map<String, String> getMapEnvp() {
		Map<String, String> mapEnvp = new HashMap<String, String>();

		// Reads the platform field directly rather than through getPlatform, and adds compiler_loc
		// only when a location is found.
		String compilerRelativePath = PlatformManager.getDefault().getTargetCompilerLoc(platform, getPackage());
		if (compilerRelativePath != null) {
			mapEnvp.put("compiler_loc", compilerRelativePath);
		}

		// The process environment is merged with the platform, package and task variables in a
		// single call.
		mapEnvp = VariablesHelper.evalUnifiedMapVariables(mapEnvp, System.getenv(), getPlatformEnvp(), getPackageEnvp(), getTaskEnvp());
		mapEnvp = evalMapEnvp(mapEnvp);
		// Runs after self-evaluation, so the added PATH folders are used as literal paths and are
		// never evaluated.
		this.addPaths(mapEnvp);
		return mapEnvp;
	}

	/**
	 * Returns the environment parameters for the shell script in list
	 *
	 * @return the environment variables as "name=value" entries
	 */
	public String[] getEnvp() {
		// Recomputed on each call; nothing is cached.
		return RuntimeHelper.envMapToEnvp(getMapEnvp());
	}

	public Map<String, String> getTaskEnvp() {
		Map<String, String> map = new HashMap<>();
		SettingStore taskStore = getSettingStore();
		// A null store gives an empty map rather than an error.
		if (taskStore != null) {
			for (String key : taskStore.getMapSettings().keySet()) {
				map.put(key, taskStore.getValue(key));
			}
		} else {
			return map;
		}
		return map;
	}

	/**
	 * Layering, later wins: language config, package settings, dynamic package settings, then arch
	 * config. Package settings are included only when a language store exists. A platform's own
	 * task has none.
	 */
	public Map<String, String> getPackageEnvp() {
		// A task with no package gets no package variables.
		if (getPackage() == null) {
			return new HashMap<>();
		}
		SettingStore pkgStore = getPackage().getSettingStore();
		SettingStore pkgDynStore = getPackage().getDynamicSettingStore();
		// Configurations are looked up by the package's language and by its arch setting id; when
		// a store is null, its layer is skipped.
		SettingStore platformLangStore = getPlatform().getConfiguration(getPackage().getType().getLang()).getSettingStore();
		SettingStore platformArchStore = getPlatform().getConfiguration(getPackage().getArchSettingId()).getSettingStore();

		Map<String, String> map = new HashMap<>();

		//Retrieve lang id for platform settings
		if (platformLangStore != null) {
			for (String key : platformLangStore.getMapSettings().keySet()) {
				map.put(key, platformLangStore.getValue(key));
			}

			if (pkgStore != null) {
				// Links the package store to the language store before its values are read; this
				// changes the package's own store and lasts after the call.
				pkgStore.setParentSettingStore(platformLangStore);
				for (String key : pkgStore.getMapSettings().keySet()) {
					map.put(key, pkgStore.getValue(key));
				}
			}
			if (pkgDynStore != null) {
				for (String key : pkgDynStore.getMapSettings().keySet()) {
					map.put(key, pkgDynStore.getValue(key));
				}
			}
		}

		//Retrieve arch id for platform settings
		if (platformArchStore != null) {
			// The arch layer is applied even when there is no language store.
			for (String key : platformArchStore.getMapSettings().keySet()) {
				map.put(key, platformArchStore.getValue(key));
			}
		} else {
			return map;
		}

		return map;
	}

	public Map<String, String> getPlatformEnvp() {
		return getPlatform().getPlatformEnvp();
	}

}
