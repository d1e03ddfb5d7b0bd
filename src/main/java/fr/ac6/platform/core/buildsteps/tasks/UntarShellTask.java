/*
 * Shell task that extracts a package's downloaded tarball by running the untar.sh script located
 * through PlatformPlugin. The script receives the archive path, destination directory and strip
 * count as environment entries.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.utils.FileUtils;
import fr.ac6.utils.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class UntarShellTask extends AbstractShellTask {

	/**
	 * The task is for untar package sources
	 */
	public final static String SUPER_ID = "fr.ac6.platform.default.task.untarShellTask";
	public final static String TASK_NAME = "Extract Tarball";
	public final static String TASK_SCRIPT = "untar.sh";
	
	public final static String PARAM_TAR_FILE = "AC6_TAR_FILE";
	public final static String PARAM_DEST_DIR = "AC6_DESTDIR";
	public final static String PARAM_STRIP_COMP = "AC6_STRIP_COMP";

	protected File untarFile;
	
	/**
	 * Instantiates a new untar shell task.
	 */
	public UntarShellTask() {
		super();
	}
	
	public UntarShellTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
	}
	
	@Override
	public String[] getEnvp() {

		ArrayList<String> params = new ArrayList<String>();
		
		//TAR_FILE
		params.add(PARAM_TAR_FILE + "=" + new File(getPlatform().getDownloadDirectory(), FileUtils.getFileName(getPackage().getSourceLocation())).getAbsolutePath());
		//DESTDIR
		params.add(PARAM_DEST_DIR + "=" + ".");
		//STRIP_COMP
		params.add(PARAM_STRIP_COMP + "=" + "1");
		
		
		// The entries are appended after the inherited environment, which executeScript gives
		// the script.
		return MiscUtils.concat(super.getEnvp(), params.toArray(new String[0]));
	}
	
	@Override
	public File getScript() {
		try {
			return PlatformPlugin.getScriptFile(TASK_SCRIPT);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached only when locating the script threw an exception, so callers get null instead of
		// an exception.
		return null;
	}
	
	@Override
	public String getClassId() {
		return SUPER_ID;
	}
}
