package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A {@link ITask} which has sole purpose to split the generated binaries of a package
 * in order to distribute the package properly on a system. The resulting
 * files are placed in entities.
 */
public class SplitTask extends AbstractShellTask implements ISplitTask {
	
	public final static String SUPER_ID = "fr.ac6.platform.default.task.splitTask";

	/**
	 * {@link SplitTask}'s constructor
	 */
	public SplitTask() {
		super();
		
		setName("Split");
		setDescription("Split the generated files into development, debug, docs subentity");
		setScriptName("split.sh");
		// Fakeroot is on in every constructor; execute uses the default fakeroot file, not the
		// sysroot one used by PopulateSysrootTask.
		setFakeroot(true);
	}
	
	/**
	 * {@link SplitTask}'s constructor
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public SplitTask(IPlatformPackage pkg) {
		super("Split", pkg);
		
		setDescription("Split the generated files into development, debug, docs subentity");
		setScriptName("split.sh");
		setFakeroot(true);
	}
	
	/**
	 * {@link SplitTask}'s constructor
	 * @param name Task's name
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public SplitTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		
		setDescription("Split the generated files into development, debug, docs subentity");
		setScriptName("split.sh");
		setFakeroot(true);
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}

	@Override
	public int execute(IProgressMonitor monitor) {
		// Set before super.execute, so the script runs with this fakeroot file.
		setFakerootFile(this.getDefaultFakerootFile());
		return super.execute(monitor);
	}
	
	@Override
	public IResource getTagParentFolder() {
		// The tag is kept in the platform "feeds" folder, which is created with force and local
		// flags if missing. On CoreException the folder is still returned, even if it was not
		// created.
		IFolder feedsFolder = getPlatform().getIProject().getFolder("feeds");
		
		if(!feedsFolder.exists()){
			try {
				feedsFolder.create(true, true, null);
				// Refreshes the new folder and its direct members so the workspace sees them.
				feedsFolder.refreshLocal(IResource.DEPTH_ONE, null);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		
		return feedsFolder;
	}

}
