package fr.ac6.platform.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Launcher running the command under Debian's fakeroot, so files get root ownership and modes
 * without privileges. The fakeroot state is loaded from the state file when it exists and saved to
 * it when the command ends, so successive commands share it.
 */
public class FakerootCommandLauncher extends CommandLauncher {

	/**
	 * fakeroot program, looked up in the PATH
	 */
	public static final String FAKEROOT_BIN = "fakeroot";

	private File stateFile;

	/**
	 * @param stateFile the file holding the fakeroot state
	 */
	public FakerootCommandLauncher(File stateFile) {
		this.stateFile = stateFile;
	}

	@Override
	public Process execute(IPath commandPath, String[] args, String[] env, IPath workingDirectory) throws IOException {
		createStateFolder(stateFile);
		return super.execute(commandPath, args, env, workingDirectory);
	}

	@Override
	protected String[] constructCommandArray(String command, String[] args) {
		return getFakerootCommandArray(stateFile, super.constructCommandArray(command, args));
	}

	/**
	 * Creates the folders holding the state file when missing.
	 */
	static void createStateFolder(File stateFile) {
		File folder = stateFile.getParentFile();
		if (folder != null && !folder.exists()) {
			folder.mkdirs();
		}
	}

	/**
	 * For example "bash s.sh" with state file /p/.fakeroot gives
	 * "fakeroot -i /p/.fakeroot -s /p/.fakeroot -- bash s.sh", without the -i option while the
	 * state file does not exist.
	 */
	static String[] getFakerootCommandArray(File stateFile, String[] commandArray) {
		List<String> list = new ArrayList<String>();
		list.add(FAKEROOT_BIN);
		if (stateFile.exists()) {
			list.add("-i");
			list.add(stateFile.getAbsolutePath());
		}
		list.add("-s");
		list.add(stateFile.getAbsolutePath());
		list.add("--");
		list.addAll(Arrays.asList(commandArray));
		return list.toArray(new String[0]);
	}
}
