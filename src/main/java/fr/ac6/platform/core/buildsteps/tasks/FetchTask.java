package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.utils.FileUtils;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Java-based fetch: remote archives are downloaded through the package type's factory instead of a
 * script.
 */
public class FetchTask extends AbstractInternalTask {
	
	public final static String SUPER_ID = "fr.ac6.platform.default.task.fetchTask";
	
	public final static String TASK_NAME = "Fetch";
	public final static String TASK_DESCRIPTION = "Fetch the remote file";

	/**
	 * {@link FetchTask}'s constructor
	 */
	public FetchTask() {
		super();

		setName(TASK_NAME);
		setDescription(TASK_DESCRIPTION);
	}
	
	/**
	 * {@link FetchTask}'s constructor
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public FetchTask(IPlatformPackage pkg) {
		super(TASK_NAME, pkg);
		
		setDescription(TASK_DESCRIPTION);
	}
	
	/**
	 * {@link FetchTask}'s constructor
	 * @param name Module's name
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public FetchTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		
		setDescription(TASK_DESCRIPTION);
	}

	@Override
	public int execute(IProgressMonitor monitor) {
		// Both locations go through evalValue first, so they may hold variables to expand.
		String sourceLocation = evalValue(getPackage().getSourceLocation());
		String downloadLocation = evalValue(getPlatform().getDownloadLocation());
		
		File downloadDirectory = new File(downloadLocation);
		
		// The factory gets the platform before download is called on it.
		getPackage().getType().getFactory().setPlatform(getPlatform());
		
		// Only remote archives are downloaded
		// Otherwise we just use the already present source
		if(!getPackage().getSourceLocationType().equals("remote_archive")) {
			return ITask.EXECUTION_DONE;
		} else {
			
			// Skip the download if the file is already in the download directory
			if(fileExists(sourceLocation, downloadDirectory)){
				return ITask.EXECUTION_DONE;
			}
			
			File fetchedFile = getPackage().getType().getFactory().download(sourceLocation, downloadDirectory.getAbsolutePath(), monitor);
			// A null result or a file absent from disk is reported as a failure.
			if(fetchedFile == null || !fetchedFile.exists()) {
				return ITask.EXECUTION_FAIL;
			}
		}
		
		return ITask.EXECUTION_DONE;
	}
	
	private boolean fileExists(String src, File dir) {
		String filename;
		
		// A null directory or a null or empty source means "not present", so a download is
		// attempted.
		if(dir != null && src != null && !src.isEmpty()) {
			filename = FileUtils.getFileName(src);
			if(new File(dir, filename).exists())
				return true;
		}
		
		return false;
	}
	
	@Override
	public String getClassId() {
		return SUPER_ID;
	}
}
