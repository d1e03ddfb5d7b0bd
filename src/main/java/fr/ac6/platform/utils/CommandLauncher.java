package fr.ac6.platform.utils;

import java.io.IOException;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * Generic launcher starting an external command, used by {@link RuntimeHelper}.
 */
public class CommandLauncher {

	/**
	 * Command line of the last start: the command followed by its arguments
	 */
	protected String[] commandArgs;

	/**
	 * Starts the command.
	 * @param commandPath the command to run
	 * @param args its arguments, may be <code>null</code>
	 * @param env "NAME=value" entries replacing the whole environment, or <code>null</code> to
	 *        inherit the one of Eclipse
	 * @param workingDirectory the folder to run in, or <code>null</code> for the current one
	 * @return the started process
	 * @throws IOException when the command cannot be started
	 */
	public Process execute(IPath commandPath, String[] args, String[] env, IPath workingDirectory) throws IOException {
		commandArgs = constructCommandArray(commandPath.toOSString(), args);
		
		ProcessBuilder builder = new ProcessBuilder(commandArgs);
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
		return builder.start();
	}

	/**
	 * The command followed by its arguments. Subclasses wrap the command here.
	 */
	protected String[] constructCommandArray(String command, String[] args) {
		int count = args == null ? 0 : args.length;
		String[] array = new String[count + 1];
		array[0] = command;
		if (args != null) {
			System.arraycopy(args, 0, array, 1, count);
		}
		return array;
	}

	/**
	 * The last command line started, words separated by spaces.
	 */
	public String getCommandLine() {
		return commandArgs == null ? "" : String.join(" ", commandArgs);
	}
}
