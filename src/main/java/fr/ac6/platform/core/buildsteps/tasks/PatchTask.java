package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.utils.SHA1Utils;

import java.io.File;
import java.io.IOException;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Java-based patch variant; it shares its SUPER_ID with PatchShellTask.
 */
public class PatchTask extends AbstractInternalTask {

	public final static String SUPER_ID = "fr.ac6.platform.default.task.patchTask";

	public final static String TASK_NAME = "Apply Patches";
	public final static String TASK_DESCRIPTION = "Patch the project sources";

	/**
	 * {@link PatchTask}'s constructor
	 */
	public PatchTask() {
		super();

		setName(TASK_NAME);
		setDescription(TASK_DESCRIPTION);
	}

	/**
	 * {@link PatchTask}'s constructor
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public PatchTask(IPlatformPackage pkg) {
		super(TASK_NAME, pkg);

		setDescription(TASK_DESCRIPTION);
	}
	
	/**
	 * {@link PatchTask}'s constructor
	 * @param name Task's name
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public PatchTask(String name, IPlatformPackage pkg) {
		super(name, pkg);

		setDescription(TASK_DESCRIPTION);
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int execute(IProgressMonitor monitor) {

		// The project is closed while patching and reopened only if it was open before.
		boolean toClose = false;
		int result = ITask.EXECUTION_DONE;

		try {
			while (!getPackage().getIProject().exists());
			if (getPackage().getIProject().isOpen()) {
				toClose = true;
			}
			if (toClose) {
				getPackage().getIProject().close(monitor);
			}

			// Patches are applied one after the other in getPatches order; a patch that fails is
			// printed and the rest still run, but the task fails.
			for (File file : getPackage().getPatches(getPlatform())) {
				// FIXME Don't know if it works on Windows OS
				System.out.println("patch < " + file.getAbsolutePath());
				// The patch path is passed as a positional argument so the shell never interprets it
				String[] cmd = { "/bin/bash", "-c", "patch < \"$1\"", "patch", file.getAbsolutePath() };
				try {
					// Each patch runs with the project location as its working directory, its output
					// goes where this one's goes.
					Process process = new ProcessBuilder(cmd).directory(new File(getPackage().getIProject().getLocationURI())).inheritIO().start();
					if (process.waitFor() != 0) {
						result = ITask.EXECUTION_FAIL;
					}
				} catch (IOException | InterruptedException e) {
					e.printStackTrace();
					result = ITask.EXECUTION_FAIL;
				}
			}

			if (toClose) {
				getPackage().getIProject().open(monitor);
			}

		} catch (CoreException e) {
			e.printStackTrace();
			return ITask.EXECUTION_FAIL;
		}

		return result;
	}

	@Override
	protected String getParams() {
		// The signature is the SHA-1 of every patch, concatenated in path order. Unlike
		// PatchShellTask, every file counts, not only ".patch" files; no patches give "".
		String param = "";

		// Patches Files
		TreeSet<File> listPatches = new TreeSet<File>();
		for (File file : getPackage().getPatches(getPlatform())) {
			listPatches.add(file);
		}
		for (File file : listPatches) {
			param += SHA1Utils.hash(file);
		}

		return param;
	}
}
