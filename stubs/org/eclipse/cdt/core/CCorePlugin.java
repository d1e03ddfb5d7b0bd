/*
 * Stand-in for CDT's org.eclipse.cdt.core.CCorePlugin (CDT is not on Maven Central): only the
 * members the plug-in calls. The build console is an Eclipse message console.
 */
package org.eclipse.cdt.core;

import java.io.OutputStream;

import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;

public class CCorePlugin {

	public static final String PLUGIN_ID = "org.eclipse.cdt.core"; //$NON-NLS-1$

	/**
	 * Name of the Eclipse console the build output goes to
	 */
	public static final String BUILD_CONSOLE_NAME = "CDT Build Console"; //$NON-NLS-1$

	private static final CCorePlugin INSTANCE = new CCorePlugin();

	public static CCorePlugin getDefault() {
		return INSTANCE;
	}

	/**
	 * A new handle on the build console; call {@link IConsole#start(IProject)} before writing.
	 */
	public IConsole getConsole() {
		return new BuildConsole();
	}

	/**
	 * Build console writing to the Eclipse message console named {@link #BUILD_CONSOLE_NAME}
	 * (created on first start). Each stream asked for is a new stream of that console.
	 */
	private static class BuildConsole implements IConsole {

		private MessageConsole console;

		@Override
		public void start(IProject project) {
			IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
			for (org.eclipse.ui.console.IConsole existing : manager.getConsoles()) {
				if (existing instanceof MessageConsole && existing.getName().equals(BUILD_CONSOLE_NAME)) {
					console = (MessageConsole) existing;
				}
			}
			if (console == null) {
				console = new MessageConsole(BUILD_CONSOLE_NAME, null);
				manager.addConsoles(new org.eclipse.ui.console.IConsole[] { console });
			}
			manager.showConsoleView(console);
		}

		@Override
		public OutputStream getOutputStream() {
			return console.newMessageStream();
		}

		@Override
		public OutputStream getInfoStream() {
			return console.newMessageStream();
		}

		@Override
		public OutputStream getErrorStream() {
			return console.newMessageStream();
		}
	}
}
