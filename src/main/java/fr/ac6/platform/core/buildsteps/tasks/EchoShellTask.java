/*
 * Shell task named Echo whose script is the echo.sh file found through the plugin, and which
 * getScript returns instead of the parent's script.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.utils.RuntimeHelper;
import fr.ac6.utils.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class EchoShellTask extends AbstractShellTask {

	/**
	 * The default class identifier
	 */
	public static final String CLASS_ID = "fr.ac6.platform.default.task.echoShellTask"; //$NON-NLS-1$

	public static final String TASK_NAME = "Echo";

	public static final String TASK_SCRIPT = "echo.sh"; //$NON-NLS-1$

	public static final String PARAM_TEXT = "AC6_ECHO_TEXT"; //$NON-NLS-1$

	/**
	 * Script that getScript returns; only the no-argument constructor fills it, and setScript can
	 * replace it.
	 */
	protected File echoFile;

	/**
	 * Constructor
	 */
	public EchoShellTask() {
		try {
			// Lookup errors are printed and leave echoFile null.
			echoFile = PlatformPlugin.getScriptFile(TASK_SCRIPT);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Constructor
	 *
	 * @param pkg The configure task package
	 */
	public EchoShellTask(IPlatformPackage pkg) {
		super(EchoShellTask.TASK_NAME, pkg);
	}

	@Override
	public String[] getEnvp() {

		Map<String, String> params = new HashMap<String, String>();

		// Entries built from params come first, followed by the inherited environment.
		return MiscUtils.concat(RuntimeHelper.envMapToEnvp(params), super.getEnvp());
	}

	/*
	 * Getters and Setters
	 */

	@Override
	public File getScript() {
		return echoFile;
	}

	public void setScript(File scriptFile) {
		echoFile = scriptFile;
	}

	/*
	 * Superoverride
	 */
	@Override
	public String getClassId() {
		return CLASS_ID;
	}
}
