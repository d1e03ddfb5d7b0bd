/*
 * Stand-in for CDT's org.eclipse.cdt.internal.core.BuildRunnerHelper (CDT is not on Maven
 * Central): runs the command through its launcher and copies the output to the build console;
 * only the members the plug-in calls.
 */
package org.eclipse.cdt.internal.core;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Call order: setLaunchParameters, prepareStreams, greeting, build, close, goodbye.
 */
public class BuildRunnerHelper implements Closeable {

	private final IProject project;

	private CommandLauncher launcher;
	private IPath buildCommand;
	private String[] args;
	private URI workingDirectoryURI;
	private String[] envp;

	private IConsole console;
	private OutputStream stdout;
	private OutputStream stderr;
	private OutputStream consoleInfo;

	private long startTime;
	private int status = CommandLauncher.ILLEGAL_COMMAND;

	public BuildRunnerHelper(IProject project) {
		this.project = project;
	}

	/**
	 * Sets what {@link #build(IProgressMonitor)} runs.
	 */
	public void setLaunchParameters(CommandLauncher launcher, IPath buildCommand, String[] args, URI workingDirectoryURI, String[] envp) {
		this.launcher = launcher;
		this.buildCommand = buildCommand;
		this.args = args;
		this.workingDirectoryURI = workingDirectoryURI;
		this.envp = envp;
	}

	/**
	 * Opens the console streams. The command output goes through the error parser manager when
	 * there is one; the console parsers are not used.
	 */
	public void prepareStreams(ErrorParserManager epm, List<?> buildOutputParsers, IConsole console, IProgressMonitor monitor) throws CoreException {
		this.console = console;
		OutputStream consoleOut = console.getOutputStream();
		if (epm != null) {
			epm.setOutputStream(consoleOut);
			stdout = epm;
		} else {
			stdout = consoleOut;
		}
		stderr = console.getErrorStream();
		consoleInfo = console.getInfoStream();
	}

	/**
	 * Writes a start line with the time and the message.
	 */
	public void greeting(String msg) {
		startTime = System.currentTimeMillis();
		writeInfo(consoleInfo, "\n" + now() + " **** " + msg + " ****\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Runs the command and copies its output to the console until it ends.
	 * @return the exit value of the command, {@link CommandLauncher#COMMAND_CANCELED} when
	 *         cancelled, {@link CommandLauncher#ILLEGAL_COMMAND} when it could not start
	 */
	public int build(IProgressMonitor monitor) throws CoreException, IOException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask("Invoking command " + buildCommand, IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		try {
			IPath workingDirectory = workingDirectoryURI == null ? null : new Path(new File(workingDirectoryURI).getAbsolutePath());
			Process process = launcher.execute(buildCommand, args, envp, workingDirectory, monitor);
			writeInfo(consoleInfo, launcher.getCommandLine() + "\n"); //$NON-NLS-1$
			if (process != null) {
				process.getOutputStream().close();
				status = launcher.waitAndRead(stdout, stderr, monitor);
				if (status == CommandLauncher.OK) {
					status = process.exitValue();
				}
			} else {
				status = CommandLauncher.ILLEGAL_COMMAND;
				writeInfo(stderr, launcher.getErrorMessage() + "\n"); //$NON-NLS-1$
			}
		} finally {
			monitor.done();
		}
		return status;
	}

	/**
	 * Closes the streams opened by prepareStreams.
	 */
	@Override
	public void close() throws IOException {
		if (stdout != null) {
			stdout.close();
		}
		if (stderr != null) {
			stderr.close();
		}
		if (consoleInfo != null) {
			consoleInfo.close();
		}
	}

	/**
	 * Writes an end line with the result and the time taken, on a new info stream (call after
	 * close).
	 */
	public void goodbye() {
		String result;
		if (status == CommandLauncher.OK) {
			result = "Build Finished"; //$NON-NLS-1$
		} else if (status == CommandLauncher.ILLEGAL_COMMAND) {
			result = "Build Failed. The command could not be run"; //$NON-NLS-1$
		} else {
			result = "Build Failed. Exit value " + status; //$NON-NLS-1$
		}
		long took = System.currentTimeMillis() - startTime;
		try {
			OutputStream info = console.getInfoStream();
			writeInfo(info, now() + " " + result + " (took " + String.format("%d.%03ds", took / 1000, took % 1000) + ")\n\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			info.close();
		} catch (CoreException | IOException e) {
			e.printStackTrace();
		}
	}

	private static String now() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date()); //$NON-NLS-1$
	}

	private static void writeInfo(OutputStream stream, String text) {
		try {
			stream.write(text.getBytes(StandardCharsets.UTF_8));
			stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
