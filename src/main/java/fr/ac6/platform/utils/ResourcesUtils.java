package fr.ac6.platform.utils;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Copies of package resources, patches and build step scripts into the platform and package
 * projects. Copy and delete errors are printed.
 */
public class ResourcesUtils {

	/**
	 * Copies a file, or a folder with its content, into the package project folder. The project
	 * may be closed: the copy works on the file system.
	 */
	public static void copyResourceToProject(IPlatformPackage pkg, File resource, IProgressMonitor monitor) {
		File projectDir = pkg.getIProject().getLocation().toFile();
		copy(resource, projectDir);
	}

	/**
	 * Copies a file, or a folder with its content, into the package resources folder of the
	 * platform (created if missing).
	 */
	public static void copyResourceToPlatform(PlatformProject platform, IPlatformPackage pkg, File resource, IProgressMonitor monitor) {
		copy(resource, pkg.getResourcesFolder(platform));
		refresh(platform, monitor);
	}

	/**
	 * Copies a file, or a folder with its content, into the package patches folder of the
	 * platform (created if missing).
	 */
	public static void copyPatchToPlatform(PlatformProject platform, IPlatformPackage pkg, File patch, IProgressMonitor monitor) {
		copy(patch, pkg.getPatchesFolder(platform));
		refresh(platform, monitor);
	}

	/**
	 * Deletes a resource file or folder of the package from the platform.
	 */
	public static void deleteResourcesFromPlatform(PlatformProject platform, IPlatformPackage pkg, File resource) {
		delete(resource);
		refresh(platform, null);
	}

	/**
	 * Deletes a patch file or folder of the package from the platform.
	 */
	public static void deletePatchesFromPlatform(PlatformProject platform, IPlatformPackage pkg, File patch) {
		delete(patch);
		refresh(platform, null);
	}

	/**
	 * Copies a script into the build steps scripts folder of the package in the platform (created
	 * if missing). A script already in that folder is left as it is.
	 * @return the copied script
	 */
	public static IFile copyScriptToPlatform(PlatformProject platform, IPlatformPackage pkg, File script, IProgressMonitor monitor) throws FileNotFoundException, CoreException {
		IFolder scriptsFolder = platform.getBuildStepsScriptsIFolder(pkg);
		createFolder(scriptsFolder, monitor);
		
		IFile file = scriptsFolder.getFile(script.getName());
		if (file.getLocation().toFile().getAbsoluteFile().equals(script.getAbsoluteFile())) {
			file.refreshLocal(IResource.DEPTH_ZERO, monitor);
			return file;
		}
		
		// The stream is closed by create and setContents
		FileInputStream in = new FileInputStream(script);
		if (file.exists()) {
			file.setContents(in, true, false, monitor);
		} else {
			file.create(in, true, monitor);
		}
		return file;
	}

	/**
	 * Creates the folder and its missing parents in the workspace.
	 */
	private static void createFolder(IFolder folder, IProgressMonitor monitor) throws CoreException {
		if (!folder.exists()) {
			IContainer parent = folder.getParent();
			if (parent instanceof IFolder) {
				createFolder((IFolder) parent, monitor);
			}
			folder.create(true, true, monitor);
		}
	}

	/**
	 * Copies source into destFolder (created if missing) under its own name. Folders are copied
	 * with their content; existing files are replaced; modes and dates are kept.
	 */
	private static void copy(File source, File destFolder) {
		File target = new File(destFolder, source.getName());
		try {
			if (source.isDirectory()) {
				target.mkdirs();
				File[] children = source.listFiles();
				if (children != null) {
					for (File child : children) {
						copy(child, target);
					}
				}
			} else {
				destFolder.mkdirs();
				Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void delete(File file) {
		try {
			FileUtils.delete(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the workspace see the changes made in the platform folder.
	 */
	private static void refresh(PlatformProject platform, IProgressMonitor monitor) {
		try {
			platform.getIProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
}
