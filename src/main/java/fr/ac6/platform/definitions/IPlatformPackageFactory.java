package fr.ac6.platform.definitions;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.RawPlatformPackage;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Factory for a type of package. Factory allow to handle specificity of
 * each type of package.
 */
public interface IPlatformPackageFactory {
	
	/**
	 * <p>
	 * Download a package source using provided type factory. The package is at the given location
	 * (see {@link IPlatformPackage#getSourceLocation()}). The downloaded content
	 * can be a source code, a compressed archive or any other file type.
	 * </p>
	 * 
	 * @param location the package location
	 * @param destFolder the destination folder
	 * @param monitor to display waiting dialog
	 * @return the folder location or <code>null</code> if fetching has not be done for any reason
	 */
	public File download(String location, String destFolder, IProgressMonitor monitor);
	
	/**
	 * <p>
	 * Import a package provided by this type factory as a workspace IProject.
	 * </p>
	 * 
	 * @param pkg the package
	 * @param monitor to display waiting dialog
	 * @return the workspace IProject or <code>null</code>
	 */
	public IProject importAsIProject(final IPlatformPackage pkg, final IProgressMonitor monitor);
	
	/**
	 * Builds a package of this factory's type from a raw package description.
	 */
	public IPlatformPackage convertIntoPlatformPackage(RawPlatformPackage pkg);
	
	/**
	 * Creates a new package of this factory's type from the given name, version and revision.
	 */
	public IPlatformPackage createNewPackage(String name, String version, String rev);

	/**
	 * The extension engine creates the factory without setting a platform, so this stays unset
	 * until setPlatform is called.
	 */
	public PlatformProject getPlatform();

	public void setPlatform(PlatformProject platform);
	
	/**
	 * Tests the given workspace project against the package type this factory handles.
	 */
	public boolean isType(IProject pkgIProject);
}
