package fr.ac6.platform.core.buildsteps.tasks;

import java.io.File;

import org.eclipse.core.resources.IFile;

/**
 * A Task for shell script execution.
 *
 */
public interface IShellTask extends ITask {

	/**
	 * @return the complete command line.
	 */
	String getCmd();

	/**
	 * Sets the complete command line.
	 * @param cmd Command line complete string.
	 */
	void setCmd(String cmd);

	/**
	 * @return the script {@link File}.
	 */
	File getScript();

	/**
	 * Sets the name of the shell script.
	 * @param scriptName The new name of the script.
	 */
	void setScriptName(String scriptName);

	/**
	 * @return name of the shell script.
	 */
	String getScriptName();

	/**
	 * Finds the shell script.
	 * @return the location of the script.
	 */
	String findScript();
	
	/**
	 * Finds the shell script in the workspace.
	 * @return the script as an {@link IFile}.
	 */
	IFile findScriptIFile();

	/**
	 * @return the environment variables needed to run the script.
	 */
	String[] getEnvp();

	/**
	 * Gets the fake root directory needed to perform a fakeroot shell task.
	 * @return Fakeroot directory
	 */
	File getFakerootFile();

	/**
	 * Checks is a {@link ITask} needs a fake root.
	 * @return True if a fake root is needed. False otherwise
	 */
	boolean isFakeroot();

	/**
	 * Sets the fake root directory required by a fakeroot shell task.
	 * @param fakerootFile The fake root directory
	 */
	void setFakerootFile(File fakerootFile);

	/**
	 * Sets if a {@link ITask} is executed with fakeroot utility.
	 * @param fakeroot True if the execution is fakerooted, false otherwise
	 */
	void setFakeroot(boolean fakeroot);

}
