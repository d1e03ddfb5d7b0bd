/*
 * Stand-in for CDT's org.eclipse.cdt.core.CommandLauncher (CDT is not on Maven Central): it really
 * starts the process and copies its output; only the members used here.
 */
package org.eclipse.cdt.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class CommandLauncher {

	/**
	 * The command was canceled and didn't run to completion
	 */
	public static final int COMMAND_CANCELED = 1;
	/**
	 * The command could not be run
	 */
	public static final int ILLEGAL_COMMAND = -1;
	/**
	 * The command ran to completion
	 */
	public static final int OK = 0;

	protected Process fProcess;

	protected String[] fCommandArgs;

	private String fErrorMessage = ""; //$NON-NLS-1$

	/**
	 * Starts the command. env entries are "NAME=value" and replace the whole environment when not
	 * null.
	 * @return the process, or null when it could not start (see {@link #getErrorMessage()})
	 */
	public Process execute(IPath commandPath, String[] args, String[] env, IPath workingDirectory, IProgressMonitor monitor) throws CoreException {
		fCommandArgs = constructCommandArray(commandPath.toOSString(), args);
		fProcess = null;
		try {
			ProcessBuilder builder = new ProcessBuilder(fCommandArgs);
			if (workingDirectory != null) {
				builder.directory(workingDirectory.toFile());
			}
			if (env != null) {
				Map<String, String> environment = builder.environment();
				environment.clear();
				for (String entry : env) {
					int index = entry.indexOf('=');
					if (index > 0) {
						environment.put(entry.substring(0, index), entry.substring(index + 1));
					}
				}
			}
			fProcess = builder.start();
			fErrorMessage = ""; //$NON-NLS-1$
		} catch (IOException e) {
			fErrorMessage = e.getMessage();
		}
		return fProcess;
	}

	/**
	 * The command line to start: the command followed by its arguments.
	 */
	protected String[] constructCommandArray(String command, String[] commandArgs) {
		int count = commandArgs == null ? 0 : commandArgs.length;
		String[] array = new String[count + 1];
		array[0] = command;
		if (commandArgs != null) {
			System.arraycopy(commandArgs, 0, array, 1, count);
		}
		return array;
	}

	/**
	 * Copies the process output to out and its error output to err until it ends. A cancel of the
	 * monitor destroys the process and its descendants.
	 * @return {@link #OK} or {@link #COMMAND_CANCELED}
	 */
	public int waitAndRead(OutputStream out, OutputStream err, IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		Thread outThread = copy(fProcess.getInputStream(), out);
		Thread errThread = copy(fProcess.getErrorStream(), err);
		try {
			while (!fProcess.waitFor(100, TimeUnit.MILLISECONDS)) {
				if (monitor.isCanceled()) {
					// The command first, so a shell does not go on once its child is gone
					List<ProcessHandle> descendants = fProcess.descendants().toList();
					fProcess.destroy();
					descendants.forEach(ProcessHandle::destroy);
					fProcess.waitFor();
					return COMMAND_CANCELED;
				}
			}
			outThread.join();
			errThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			fProcess.destroy();
			return COMMAND_CANCELED;
		}
		return OK;
	}

	private static Thread copy(final InputStream in, final OutputStream out) {
		Thread thread = new Thread("Command output reader") { //$NON-NLS-1$
			@Override
			public void run() {
				byte[] buffer = new byte[4096];
				int read;
				try {
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						out.flush();
					}
				} catch (IOException e) {
					// The process ended or the stream was closed
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	public String getErrorMessage() {
		return fErrorMessage;
	}

	/**
	 * The last command line started, words separated by spaces.
	 */
	public String getCommandLine() {
		return fCommandArgs == null ? "" : String.join(" ", fCommandArgs); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
