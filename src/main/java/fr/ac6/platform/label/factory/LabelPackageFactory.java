package fr.ac6.platform.label.factory;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.RawPlatformPackage;
import fr.ac6.platform.core.packages.AbstractPackageFactory;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.label.LabelPlatformPackage;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

public class LabelPackageFactory extends AbstractPackageFactory {

	@Override
	public IPlatformPackage convertIntoPlatformPackage(RawPlatformPackage rawPackage) {
		return new LabelPlatformPackage(rawPackage);
	}

	@Override
	public IProject importAsIProject(IPlatformPackage pkg, IProgressMonitor monitor) {

		// Outside the workspace, a directory named after the project is made under the workspace
		// root before the project is created. Inside it, the existing project is returned
		// unchanged.
		if (!pkg.isInWorkspace()) {
			// Get workspace location
			final File workspace = new File(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
			// Get given package name in order to make directories
			final File projectLocation = new File(workspace, pkg.getIProject().getName());
			if (!projectLocation.exists()) {
				// Make directories
				projectLocation.mkdirs();
			}
			return newProject(pkg, projectLocation, monitor);
		} 
		else {
			// The project is in workspace
			return pkg.getIProject();
		}
	}

	@Override
	public IPlatformPackage createNewPackage(String name, String version, String rev) {
		// Create package
		return new LabelPlatformPackage(name, version, rev);
	}

	@Override
	protected IProject newProject(IPlatformPackage pkg, File projectdir, IProgressMonitor monitor) {
		// Stays null when the directory is missing or creation throws; a failed creation is logged,
		// not rethrown.
		IProject prjHandler = null;
		try {
			if (!projectdir.exists()) {
				return prjHandler;
			} 
			else {
				// Case of Label Package
				prjHandler = createNewPrebuiltProject(pkg, monitor);
			}
		} catch (OperationCanceledException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			PlatformPlugin.log(e);
		}
		return prjHandler;
	}
	
	/**
	 * Create a new "Label" Platform Project into the workspace
	 * @param pkg The platform package
	 * @param monitor The progress monitor
	 * @return return project handler
	 * @throws OperationCanceledException
	 * @throws CoreException
	 */
	public IProject createNewPrebuiltProject(IPlatformPackage pkg, IProgressMonitor monitor) 
			throws OperationCanceledException, CoreException {
		IProject handler = pkg.getIProject();
		// An existing project is returned as is, whether it is open or closed.
		if (handler.exists()) {
			return handler;
		}
		// monitor is dereferenced directly and must not be null. Keep the steps in this order:
		// refresh needs the open project to pick up files already in its directory, and the
		// project is left closed on return.
		monitor.beginTask("Create Label project into workspace (please wait...)", IProgressMonitor.UNKNOWN);
		// Create project in workspace
		handler.create(new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
		// Open project
		handler.open(new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
		// Reload project content
		handler.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
		// Close project
		handler.close(new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
		// End of creation process
		monitor.done();		
		return handler;
	}

}
