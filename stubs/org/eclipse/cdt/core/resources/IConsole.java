/*
 * Stand-in for CDT's org.eclipse.cdt.core.resources.IConsole (CDT is not on Maven Central): the
 * build console the plug-in writes to, only the members used here.
 */
package org.eclipse.cdt.core.resources;

import java.io.OutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IConsole {

	/**
	 * Starts the console for a project. Must be called before the streams are asked for.
	 */
	void start(IProject project);

	/**
	 * Stream for the command output.
	 */
	OutputStream getOutputStream() throws CoreException;

	/**
	 * Stream for the messages of the builder itself.
	 */
	OutputStream getInfoStream() throws CoreException;

	/**
	 * Stream for the command error output.
	 */
	OutputStream getErrorStream() throws CoreException;
}
