/*
 * Base for factories that bring a platform package into the Eclipse workspace as a project.
 * importAsIProject picks an archive in the platform's download location according to the package's
 * source type and extracts it under the workspace root, in a folder named by the package id. It
 * then imports the result as an existing project or hands it to the subclass's newProject. The
 * platform given to setPlatform is read throughout importAsIProject, so it has to be set first.
 */
package fr.ac6.platform.core.packages;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.definitions.IPlatformPackageFactory;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.utils.ProjectUtils;
import fr.ac6.utils.ArchiveUtils;
import fr.ac6.utils.FileUtils;
import fr.ac6.utils.TarUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractPackageFactory implements IPlatformPackageFactory {

	protected PlatformProject platform;
	
	@Override
	public PlatformProject getPlatform() {
		return platform;
	}

	@Override
	public void setPlatform(PlatformProject platform) {
		this.platform = platform;
	}	
	
	@Override
	public File download(final String src, final String dst, IProgressMonitor monitor){
		try {
			String path = FileUtils.download(src, dst, monitor);
			if (path == null){
				return null;
			}
			return new File (path);
		} catch (MalformedURLException e) {
			// asyncExec queues the dialog on the UI thread, so the call also works from a
			// background job, and this method goes on to return null without waiting for the
			// dialog.
			Display.getDefault ().asyncExec ( new Runnable () {

				@Override
				public void run () {
					PlatformPlugin.errorDialog (PlatformPlugin.getActiveWorkbenchShell (), PlatformUIMessages.PlatformEditor_ImportPackage_error_title, PlatformUIMessages.PlatformEditor_ImportPackage_error_message_malformed_url + " \"" + src + "\"", e);
				}
			});
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			Display.getDefault ().asyncExec ( new Runnable () {

				@Override
				public void run () {
					PlatformPlugin.errorDialog (PlatformPlugin.getActiveWorkbenchShell (), PlatformUIMessages.PlatformEditor_ImportPackage_error_title, PlatformUIMessages.PlatformEditor_ImportPackage_error_message_malformed_url + " \"" + src + "\"", e);
				}
			});
			e.printStackTrace();
		} catch (IOException e) {
			Display.getDefault ().asyncExec ( new Runnable () {

				@Override
				public void run () {
					PlatformPlugin.errorDialog (PlatformPlugin.getActiveWorkbenchShell (), PlatformUIMessages.PlatformEditor_ImportPackage_error_title, PlatformUIMessages.PlatformEditor_ImportPackage_error_message_cannot_download + " \"" + src + "\"", e);
				}
			});
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Extracts src into dest and returns dest. If no subdirectory name contains dest's name, dest
	 * is deleted and the archive is extracted again through the overload taking 1; null when dest
	 * can't be deleted.
	 */
	protected File extract(File src, String dest, IProgressMonitor monitor){
		boolean isFound = false;
		
		File fDest = new File (dest);
		ArchiveUtils.extract (src, fDest, monitor);
		for (File file : fDest.listFiles()){
			//Look for a folder whose name contains the one of "fDest"
			if (file.getName().contains(fDest.getName()) && file.isDirectory()) {
				isFound = true;
				break;
			}
		}
		
		if (!isFound){
			//Delete the folder and extract again
			try {
				// A failed delete stops here, as the second extraction would mix with what is left.
				FileUtils.delete (fDest);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			ArchiveUtils.extract (src, fDest, 1, monitor);
		}
		
		return fDest;
	}

	@Override
	public IProject importAsIProject(IPlatformPackage pkg, IProgressMonitor monitor) {
		// A package already in the workspace is returned as is, with no extraction.
		if (!pkg.isInWorkspace()){
			String type 	= pkg.getSourceLocationType();
			File projectDir = null; 
			String srcDir	= getPlatform().evalValue(getPlatform().getDownloadLocation());
			
			// Archive types expect the archive to be present already in the evaluated download
			// location, under the file name of the source location; nothing is downloaded here.
			if (type.equals("remote_archive") ||
				type.equals("local_archive")){
				if (getPlatform() != null){
					File archiveFile = new File(srcDir, FileUtils.getFileName(pkg.getSourceLocation()));
					projectDir = importFromLocalArchive(pkg, archiveFile, monitor);
				}
			} else if (type.equals("local_folder")){
				// A local folder is looked up as a packed archive: source .../mylib with version
				// 1.2 gives mylib-1.2 followed by the tar.bz2 extension from TarUtils.
				File archiveFile = new File(srcDir, FileUtils.getFileName(pkg.getSourceLocation()) + '-' + pkg.getVersion() + TarUtils.ARCHIVE_TAR_BZ2_EXTENSION);
				projectDir = importFromLocalArchive(pkg, archiveFile, monitor);				
			} 
			
			// Any other source type leaves projectDir null. An extracted folder that already is a
			// project is imported as one; otherwise the subclass builds a project from it.
			if (ProjectUtils.isProject(projectDir)){
				return importAsExistingProject(pkg, projectDir, monitor);
			} else if (projectDir != null){
				return importAsNewProject (pkg, projectDir, monitor);
			} else {
				return null;
			}
		}
		return pkg.getIProject();
	}
	
	private IProject importAsExistingProject(IPlatformPackage pkg, File projectDir, IProgressMonitor monitor){
		// On success, the package's own project handle is returned.
		if (ProjectUtils.importProject(projectDir, pkg, monitor)){
			return pkg.getIProject();
		}
		return null;
	}
	
	private IProject importAsNewProject(IPlatformPackage pkg, File projectDir, IProgressMonitor monitor){
		return newProject(pkg, projectDir, monitor);
	}	
	
	@Deprecated
	private File importFromRemoteArchive(IPlatformPackage pkg, String dest, IProgressMonitor monitor){
		//Download
		File archiveFile = download(getPlatform().evalValue(pkg.getSourceLocation()), dest, monitor);
		// Extraction runs only if the download produced a file that exists on disk.
		if (archiveFile != null && archiveFile.exists()){
			return importFromLocalArchive(pkg, archiveFile, monitor);
		}
		return null;
	}
	
	private File importFromLocalArchive(IPlatformPackage pkg, File archiveFile, IProgressMonitor monitor){
		// The extraction target is the workspace root location plus the package id, e.g.
		// <root>/mylib.
		File targetDir = new File(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString(), pkg.getId());
		
		return extract(archiveFile, targetDir.getAbsolutePath(), monitor);
	}
	
	@Override
	public boolean isType(IProject project) {
		// Claims no project unless overridden.
		return false;
	}
	
	/**
	 * Creates a project from an extracted directory that is not already an Eclipse project.
	 */
	protected abstract IProject newProject(IPlatformPackage pkg, File projectDir, IProgressMonitor monitor);	
}
