/*
 * Defines the packaging build step as a shell task that runs the package.sh script, with "Package
 * the project" as its description in every constructor. The run itself comes from
 * AbstractShellTask, and the task's tag is kept in the platform project's "feeds" folder.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class PackageTask extends AbstractShellTask implements IPackageTask {
	
	public final static String SUPER_ID = "fr.ac6.platform.default.task.packageTask";

	/**
	 * {@link PackageTask}'s constructor
	 */
	public PackageTask() {
		super();
		setName("Package");
		setDescription("Package the project");
		setScriptName("package.sh");
	}
	
	/**
	 * {@link PackageTask}'s constructor
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public PackageTask(IPlatformPackage pkg) {
		// The name is passed to the superclass here rather than set with setName, as the
		// no-argument constructor does.
		super("Package", pkg);
		
		setDescription("Package the project");
		setScriptName("package.sh");
	}
	
	/**
	 * {@link PackageTask}'s constructor
	 * @param name Module's name
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public PackageTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		
		setDescription("Package the project");
		setScriptName("package.sh");
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}

	@Override
	public int execute(IProgressMonitor monitor) {
		// The result is whatever the inherited script run returns, EXECUTION_DONE or
		// EXECUTION_FAIL.
		return super.execute(monitor);
	}
	
	@Override
	public IResource getTagParentFolder() {
		// Only a folder handle is returned; unlike SplitTask, this method does not create "feeds"
		// when it is missing.
		return getPlatform().getIProject().getFolder("feeds");
	}
}
