package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.buildsteps.tasks.tags.TaskPoisonHelper;
import fr.ac6.platform.core.buildsteps.tasks.tags.TaskTag;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.parsers.buildsteps.TaskTagParser;
import fr.ac6.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

/**
 * Shell task to download a package in the shared download directory.
 * <p>
 * The download itself is done by the <code>fetch.sh</code> script.
 */
public class FetchShellTask extends AbstractShellTask implements IFetchTask {

	/**
	 * Same class id as FetchTask.SUPER_ID, so both fetch implementations answer getClassId with
	 * one id.
	 */
	public final static String SUPER_ID = "fr.ac6.platform.default.task.fetchTask";

	private TaskTag tag;

	/**
	 * {@link FetchShellTask}'s constructor
	 */
	public FetchShellTask() {
		super();
		setName("Fetch");
		setDescription("Fetch the package source");
		setScriptName("fetch.sh");
	}

	/**
	 * {@link FetchShellTask}'s constructor
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public FetchShellTask(IPlatformPackage pkg) {
		super("Fetch", pkg);
		setDescription("Fetch the package source");
		setScriptName("fetch.sh");
	}

	/**
	 * {@link FetchShellTask}'s constructor
	 * @param name Module's name
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public FetchShellTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		setDescription("Fetch the package source");
		setScriptName("fetch.sh");
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}

	@Override
	public void setTag(TaskTag tag) {
		this.tag = tag;
	}

	@Override
	public TaskTag getTag() {
		// The tag is parsed lazily from the shared download directory, keyed by task id. A tag file
		// that can't be read, or is empty, gives a new tag, which is outdated.
		if (tag == null) {
			try {
				tag = TaskTagParser.parse(getPlatform().getDownloadDirectory(), getId());
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (tag == null) {
				tag = new TaskTag();
			}
		}

		return tag;
	}

	@Override
	public String getPoison() {
		// Poison, tag and history are all kept under the platform download directory, not the
		// package project, so fetch state follows that directory.
		return TaskPoisonHelper.getPoisonPassphrase(getPlatform().getDownloadDirectory(), getId());
	}

	@Override
	public void invalidate() {
		getTag().reset();
		TaskPoisonHelper.updatePoison(getPlatform().getDownloadDirectory(), getId());
	}

	@Override
	public void saveHistory() {
		try {
			getTag().saveTag(getPlatform().getDownloadDirectory(), getId());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadHistory() {
		try {
			setTag(TaskTagParser.parse(getPlatform().getDownloadDirectory(), getId()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isOutdated(DirectedAcyclicGraph<ITask, DefaultEdge> graph) {

		// The label package skips the file checks and goes straight to the base outdated check.
		if(!PlatformManager.isLabelPackage(getPackage())) {

			// Check the file actually exists too if it's not the label package
			String srcName = FileUtils.getFileName(getPackage().getSourceLocation());

			// An empty package has no source to fetch (sometime we just need there specific scripts and not a sources)
			if(srcName.equals("empty")){
				return false;
			}

			File downloadDir = getPlatform().getDownloadDirectory();
			// The source is looked up by its bare file name directly inside the download
			// directory.
			File srcFile = new File(downloadDir, srcName);

			// If the file does not exist, it is definitely outdated
			if(srcFile == null || !srcFile.exists()){
				return true;
			}
		}

		return super.isOutdated(graph);
	}

	@Override
	public int execute(IProgressMonitor monitor) {
		// The script status is kept only if a "<srcName>.done" marker exists; otherwise the result
		// becomes EXECUTION_FAIL. For example, source ".../foo-1.0.tar.gz" needs
		// "foo-1.0.tar.gz.done".
		int status = super.execute(monitor);
		IPlatformPackage fPkg = getPackage();

		if(!PlatformManager.isLabelPackage(fPkg)){
			String srcName = FileUtils.getFileName(fPkg.getSourceLocation());
			// Local folders are named after the package instead, e.g. name "foo" and version "1.0"
			// give the marker "foo-1.0.done".
			if(fPkg.getSourceLocationType().equals("local_folder"))
				srcName = fPkg.getName()+"-"+fPkg.getVersion();

			// If it's not an empty package (sometime we just need there specific scripts and not a sources)
			if(!srcName.equals("empty")){
				File downloadDir = getPlatform().getDownloadDirectory();
				File srcFile = new File(downloadDir, srcName+".done");

				// If the done file does not exist, the file is considered as failed to download
				if(srcFile == null || !srcFile.exists()){
					return ITask.EXECUTION_FAIL;
				}
			}
		}

		return status;
	}

}
