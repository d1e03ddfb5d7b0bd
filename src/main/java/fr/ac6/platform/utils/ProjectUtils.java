package fr.ac6.platform.utils;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Helpers turning folders holding an Eclipse project into workspace projects.
 */
public class ProjectUtils {

	/**
	 * Eclipse project description file name
	 */
	public static final String PROJECT_FILENAME = ".project";

	/**
	 * True when the folder holds an Eclipse project description file.
	 */
	public static boolean isProject(File dir) {
		return dir != null && new File(dir, PROJECT_FILENAME).isFile();
	}

	/**
	 * Creates and opens the package project (pkg.getIProject()) from the description found in
	 * the folder, located in that folder. A folder directly under the workspace root with the
	 * project name keeps the default location. An existing project is only opened.
	 * @return true when the project is created and open, false on error (printed)
	 */
	public static boolean importProject(File dir, IPlatformPackage pkg, IProgressMonitor monitor) {
		IWorkspace workspace = PlatformPlugin.getWorkspace();
		IProject project = pkg.getIProject();
		try {
			IProjectDescription description = workspace.loadProjectDescription(new Path(new File(dir, PROJECT_FILENAME).getAbsolutePath()));
			description.setName(project.getName());
			
			IPath location = new Path(dir.getAbsolutePath());
			IPath rootLocation = workspace.getRoot().getLocation();
			if (rootLocation.equals(location.removeLastSegments(1)) && location.lastSegment().equals(project.getName())) {
				description.setLocation(null);
			} else {
				description.setLocation(location);
			}
			
			if (!project.exists()) {
				project.create(description, monitor);
			}
			project.open(monitor);
			return true;
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return false;
	}
}
