/*
 * Turns a PlatformProject input into a two-level tree: the platform's package ids become package
 * rows, and each package's children are the tasks of its build steps graph.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class PackagesStatusTrackerContentProvider
		extends AbstractTaskTrackerProvider
		implements
		ITreeContentProvider {

	private PlatformProject platform = null;

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer,
			Object oldInput,
			Object newInput) {
		// The cast requires the viewer input to be a PlatformProject or null.
		platform = (PlatformProject) newInput;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (isPlatform(inputElement)) {
			PlatformProject platform = (PlatformProject) inputElement;
			// The TreeSet orders packages by natural order and keeps one of any that compare
			// equal; ids PlatformManager cannot resolve are skipped, so ids a, b and an unknown c
			// give two rows.
			Set<IPlatformPackage> listPkg = new TreeSet<>();
			for (String packageId : platform.getListPackages()) {
				IPlatformPackage pkg =
						PlatformManager.getDefault().getPackageFromId(packageId);
				if (pkg != null) {
					listPkg.add(pkg);
				}
			}
			return listPkg.toArray();
		}
		return null;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (isPackage(parentElement)) {
			IPlatformPackage pkg = (IPlatformPackage) parentElement;
			return pkg.getBuildStepsGraph().getListTasks().toArray();
		}
		return null;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	/**
	 * True for scheduler, platform, package and tracker elements, so plain tasks show no expand
	 * arrow.
	 */
	@Override
	public boolean hasChildren(Object element) {
		if (isScheduler(element)) {
			return true;
		}
		if (isPlatform(element)) {
			return true;
		}
		if (isPackage(element)) {
			return true;
		}
		if (isPackageTracker(element)) {
			return true;
		}
		return false;
	}
}
