package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A {@link ITask} which is dedicated to install the files of a package in a
 * two possible sysroots : the target and the native one depending on the package
 * is NATIVE or not. A fakeroot execution is used to be able to chown the files as ROOT
 * and chmod them correctly.
 */
public class PopulateSysrootTask extends AbstractShellTask implements IPopulateSysrootTask {

	public final static String SUPER_ID = "fr.ac6.platform.default.task.populateSysrootTask";

	/**
	 * {@link PopulateSysrootTask}'s constructor
	 */
	public PopulateSysrootTask() {
		super();
		
		setName("Populate sysroot");
		setDescription("Populating the sysroot");
		setScriptName("populate_sysroot.sh");
		// Fakeroot is on in every constructor, so installed files can be owned by root and given
		// their modes.
		setFakeroot(true);
	}
	
	/**
	 * {@link PopulateSysrootTask}'s constructor
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public PopulateSysrootTask(IPlatformPackage pkg) {
		super("Populate sysroot", pkg);
		
		setDescription("Populating the sysroot");
		setScriptName("populate_sysroot.sh");
		setFakeroot(true);
	}
	
	/**
	 * {@link PopulateSysrootTask}'s constructor
	 * @param name Task's name
	 * @param pkg {@link IPlatformPackage}'s package
	 */
	public PopulateSysrootTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		
		setDescription("Populating the sysroot");
		setScriptName("populate_sysroot.sh");
		setFakeroot(true);
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}

	@Override
	public int execute(IProgressMonitor monitor) {
		// Set at each execute, before the script runs: the fakeroot state is ".fakeroot" in the
		// target sysroot, for native packages too.
		setFakerootFile(new File(getPlatform().getTargetSysrootIFolder().getFile(".fakeroot").getLocationURI()));
		return super.execute(monitor);
	}
	@Override
	public IResource getTagParentFolder() {
		// The tag is kept in the sysroot being populated, native or target; without a package,
		// null is returned.
		if(getPackage() != null){
			if(getPackage().isNative())
				return getPlatform().getNativeSysrootIFolder();
			else
				return getPlatform().getTargetSysrootIFolder();
		} else
			return null;
	}
}
