/*
 * Shell task that runs clean_sysroot.sh under fakeroot to remove what a package installed into a
 * sysroot. It is always outdated, takes its fakeroot file from the target sysroot on each execute,
 * and keeps its tag in the native or the target sysroot depending on the package.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

public class CleanSysrootTask extends AbstractShellTask implements ICleanSysrootTask {

	/**
	 * The super task identifier
	 */
	public static final String SUPER_ID = "fr.ac6.platform.default.task.cleanSysrootTask"; //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public CleanSysrootTask() {
		setName("Clean sysroot");
		setDescription("Clean package items installed into sysroot");
		setScriptName("clean_sysroot.sh");
		setFakeroot(true);
	}

	/**
	 * Constructor
	 *
	 * @param pkg The task package
	 */
	public CleanSysrootTask(IPlatformPackage pkg) {

		super("Clean sysroot", pkg);

		setDescription("Clean package items installed into sysroot");
		setScriptName("clean_sysroot.sh");
		setFakeroot(true);
	}

	/**
	 * Constructor
	 *
	 * @param name The task name
	 * @param pkg The task package
	 */
	public CleanSysrootTask(String name, IPlatformPackage pkg) {
		super(name, pkg);

		setDescription("Clean package items installed into sysroot");
		setScriptName("clean_sysroot.sh");
		setFakeroot(true);
	}


	/*
	 * Superoverride
	 */

	@Override
	public String getClassId() {
		return SUPER_ID;
	}

	@Override
	public int execute(IProgressMonitor monitor) {
		// Set on every run, before the parent's execute uses it; the file is the target sysroot's
		// one, even for native packages.
		this.setFakerootFile(new File(this.getPlatform().getTargetSysrootIFolder().getFile(".fakeroot").getLocationURI()));

		return super.execute(monitor);
	}

	@Override
	public boolean isOutdated(DirectedAcyclicGraph<ITask, DefaultEdge> graph) {
		// Always outdated, so cleaning is never skipped as up to date.
		return true;
	}

	@Override
	public IResource getTagParentFolder() {
		if (this.getPackage() != null) {
			if (this.getPackage().isNative()) {
				return this.getPlatform().getNativeSysrootIFolder();
			} else {
				return this.getPlatform().getTargetSysrootIFolder();
			}
		} else {
			// Without a package there is no tag folder, and the tag and poison calls receive null.
			return null;
		}
	}
}
