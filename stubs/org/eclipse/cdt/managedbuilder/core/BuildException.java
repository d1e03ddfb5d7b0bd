/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.core.BuildException (CDT is not on Maven
 * Central): the checked exception the plug-in declares and catches.
 */
package org.eclipse.cdt.managedbuilder.core;

public class BuildException extends Exception {

	private static final long serialVersionUID = 1L;

	public BuildException(String message) {
		super(message);
	}
}
