package fr.ac6.platform.utils;

import java.io.File;

import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * CDT launcher running the command under Debian's fakeroot, with the same state file handling as
 * {@link FakerootCommandLauncher}.
 */
public class CDTFakerootCommandLauncher extends CommandLauncher {

	private File stateFile;

	/**
	 * @param stateFile the file holding the fakeroot state
	 */
	public CDTFakerootCommandLauncher(File stateFile) {
		this.stateFile = stateFile;
	}

	@Override
	public Process execute(IPath commandPath, String[] args, String[] env, IPath workingDirectory, IProgressMonitor monitor) throws CoreException {
		FakerootCommandLauncher.createStateFolder(stateFile);
		return super.execute(commandPath, args, env, workingDirectory, monitor);
	}

	@Override
	protected String[] constructCommandArray(String command, String[] commandArgs) {
		return FakerootCommandLauncher.getFakerootCommandArray(stateFile, super.constructCommandArray(command, commandArgs));
	}
}
