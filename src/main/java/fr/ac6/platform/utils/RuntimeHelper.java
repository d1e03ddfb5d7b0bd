package fr.ac6.platform.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.console.IOConsole;

/**
 * Runs a command outside of CDT and copies its output to an Eclipse console. Call order:
 * setLaunchParameters, prepareStreams, greeting, exec, close, goodbye, then getExitValue.
 */
public class RuntimeHelper {

	/**
	 * Exit value kept when the command could not be started
	 */
	public static final int EXIT_VALUE_NOT_STARTED = -1;

	private CommandLauncher launcher;
	private IPath command;
	private String[] args;
	private URI workingDirectoryURI;
	private String[] envp;

	private IOConsole console;
	private OutputStream stdout;
	private OutputStream stderr;
	private OutputStream consoleInfo;

	private int exitValue = EXIT_VALUE_NOT_STARTED;
	private long startTime;

	public RuntimeHelper() {
	}

	/**
	 * Sets what {@link #exec(IProgressMonitor)} runs.
	 * @param launcher the launcher starting the command
	 * @param command the command to run
	 * @param args its arguments
	 * @param workingDirectoryURI the folder to run in
	 * @param envp the whole environment, "NAME=value" entries
	 */
	public void setLaunchParameters(CommandLauncher launcher, IPath command, String[] args, URI workingDirectoryURI, String[] envp) {
		this.launcher = launcher;
		this.command = command;
		this.args = args;
		this.workingDirectoryURI = workingDirectoryURI;
		this.envp = envp;
	}

	/**
	 * Opens the console streams. The command output goes through the error parser manager when
	 * there is one; the console parsers are not used.
	 */
	public void prepareStreams(ErrorParserManager epm, List<?> parsers, IOConsole console, IProgressMonitor monitor) {
		this.console = console;
		OutputStream consoleOut = console.newOutputStream();
		if (epm != null) {
			epm.setOutputStream(consoleOut);
			stdout = epm;
		} else {
			stdout = consoleOut;
		}
		stderr = console.newOutputStream();
		consoleInfo = console.newOutputStream();
	}

	/**
	 * Writes a start line with the time and the message.
	 */
	public void greeting(String msg) {
		startTime = System.currentTimeMillis();
		write(consoleInfo, "\n" + now() + " **** " + msg + " ****\n");
	}

	/**
	 * Runs the command in its folder with its environment and copies its output and error output
	 * to the console until it ends; the exit value is kept. A cancel of the monitor destroys the
	 * process and its descendants. A command that cannot start keeps
	 * {@link #EXIT_VALUE_NOT_STARTED} and the error is written to the console.
	 */
	public void exec(IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask("Invoking command " + command, IProgressMonitor.UNKNOWN);
		exitValue = EXIT_VALUE_NOT_STARTED;
		Process process = null;
		try {
			IPath workingDirectory = workingDirectoryURI == null ? null : new Path(new File(workingDirectoryURI).getAbsolutePath());
			process = launcher.execute(command, args, envp, workingDirectory);
			write(consoleInfo, launcher.getCommandLine() + "\n");
			process.getOutputStream().close();
			
			List<Thread> readers = new ArrayList<Thread>();
			readers.add(copy(process.getInputStream(), stdout));
			readers.add(copy(process.getErrorStream(), stderr));
			
			boolean canceled = false;
			while (!process.waitFor(100, TimeUnit.MILLISECONDS)) {
				if (monitor.isCanceled()) {
					canceled = true;
					destroy(process);
					break;
				}
			}
			exitValue = process.waitFor();
			for (Thread reader : readers) {
				// After a cancel, a survivor holding the output must not block the build
				if (canceled) {
					reader.join(1000);
				} else {
					reader.join();
				}
			}
		} catch (IOException e) {
			write(stderr, "Cannot run " + launcher.getCommandLine() + ": " + e.getMessage() + "\n");
		} catch (InterruptedException e) {
			destroy(process);
			Thread.currentThread().interrupt();
		} finally {
			monitor.done();
		}
	}

	private static void destroy(Process process) {
		if (process != null) {
			// The command first, so a shell does not go on once its child is gone
			List<ProcessHandle> descendants = process.descendants().toList();
			process.destroy();
			descendants.forEach(ProcessHandle::destroy);
		}
	}

	/**
	 * Copies the stream in a thread of its own until its end.
	 */
	private static Thread copy(final InputStream in, final OutputStream out) {
		Thread thread = new Thread("Command output reader") {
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

	/**
	 * Closes the streams opened by prepareStreams.
	 */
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
	 * Writes an end line with the exit value and the time taken, on a new console stream (call
	 * after close).
	 */
	public void goodbye() {
		long took = System.currentTimeMillis() - startTime;
		OutputStream info = console.newOutputStream();
		write(info, now() + " **** Finished with exit value " + exitValue + " (took " + String.format("%d.%03ds", took / 1000, took % 1000) + ") ****\n\n");
		try {
			info.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getExitValue() {
		return exitValue;
	}

	/**
	 * "NAME=value" entries of the map; names without a value are left out.
	 */
	public static String[] envMapToEnvp(Map<String, String> envMap) {
		List<String> envp = new ArrayList<String>();
		for (Map.Entry<String, String> entry : envMap.entrySet()) {
			if (entry.getValue() != null) {
				envp.add(entry.getKey() + "=" + entry.getValue());
			}
		}
		return envp.toArray(new String[0]);
	}

	private static String now() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	private static void write(OutputStream stream, String text) {
		try {
			stream.write(text.getBytes(StandardCharsets.UTF_8));
			stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
