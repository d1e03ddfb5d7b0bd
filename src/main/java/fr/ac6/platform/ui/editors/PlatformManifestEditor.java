/*
 * Multi-page form editor for a platform project whose pages are enabled or disabled by the
 * platform feature license. The constructor registers for license changes, reads the initial
 * validity and builds five pages. init resolves the project and its PlatformProject from a file
 * input, names the tab and binds every build task to its package and to this platform. addPages
 * installs the pages and makes them page-change listeners. licenseChanged recomputes the flag and
 * pushes it to four of the pages. Saving does nothing.
 */
package fr.ac6.platform.ui.editors;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.license.validator.LicenseValidatorPlugin;
import fr.ac6.platform.license.validator.core.ILicenseListener;
import fr.ac6.platform.license.validator.core.License;
import fr.ac6.platform.ui.editors.pages.ConfigurationsEditorPage;
import fr.ac6.platform.ui.editors.pages.KernelTableEditorPage;
import fr.ac6.platform.ui.editors.pages.PackagesTreeEditorPage;
import fr.ac6.platform.ui.editors.pages.PlatformPropertiesEditorPage;
import fr.ac6.platform.ui.editors.pages.PlatformVariablesEditorPage;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IShowEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PlatformManifestEditor extends FormEditor implements IShowEditorInput, ILicenseListener {

	// Pages
	private PackagesTreeEditorPage packagesTreePage;
	/**
	 * All pages are built in the constructor and only attached to the editor in addPages.
	 */
	private KernelTableEditorPage kernelTablePage;
	private ConfigurationsEditorPage configurationsPage;
	private PlatformPropertiesEditorPage propertiesPage;
	private PlatformVariablesEditorPage platformVariablesPage;

	// Model
	private PlatformProject fPlatform;

	/**
	 * Set in init only when the input's persistable is a file input; otherwise this and fPlatform
	 * remain null.
	 */
	private IProject project;

	/**
	 * Whether the platform feature license currently allows editing; updated by licenseChanged.
	 */
	private boolean isEnabled;

	public PlatformManifestEditor() {
		super();
		// Registering here lets licenseChanged toggle the pages later, while the initial state
		// comes from isLicenseValid below.
		LicenseValidatorPlugin.getDefault().addLicenseListener(this);
		isEnabled = LicenseValidatorPlugin.getDefault().isLicenseValid("fr.ac6.feature.platform");
		packagesTreePage = new PackagesTreeEditorPage(this, isEnabled);
		kernelTablePage = new KernelTableEditorPage(this, isEnabled);
		configurationsPage = new ConfigurationsEditorPage(this, isEnabled);
		propertiesPage = new PlatformPropertiesEditorPage(this, isEnabled);
		// The variables page receives no enabled flag, and setEnabled never touches it, so its
		// state does not follow the license.
		platformVariablesPage = new PlatformVariablesEditorPage(this);
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		super.init(site, input);
		IPersistableElement persistable = input.getPersistable();
		// A null persistable fails this instanceof test, so such inputs leave project and platform
		// unset.
		if (persistable instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput)persistable).getFile();
			setProject(file.getProject());

			PlatformProject platform = PlatformManager.getDefault().getPlatform(file.getProject());
			setPlatform(platform);

			// A platform named "foo" gives the tab title "foo platform".
			setPartName(getPlatform().getName()+" platform"); //$NON-NLS-1$

			// Attach the package and the platform to all tasks
			for (IPlatformPackage pkg : PlatformManager.getDefault().getListPackages()) {
				// Iterates every package known to PlatformManager, and each task's platform is
				// overwritten with this editor's platform whenever init runs.
				for (ITask task : pkg.getBuildStepsGraph().getListTasks()) {
					task.setPackage(pkg);
					task.setPlatform(getPlatform());
				}
			}
		}
	}

	private void setProject(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * @return the platform
	 */
	public PlatformProject getPlatform() {
		return fPlatform;
	}

	/**
	 * @param platform the platform to set
	 */
	public void setPlatform(PlatformProject platform) {
		this.fPlatform = platform;
	}

	@Override
	protected FormToolkit createToolkit(Display display) {
		return new FormToolkit(display);
	}

	/**
	 * Receiving a new input is a no-op; the editor keeps the state set in init.
	 */
	@Override
	public void showEditorInput(IEditorInput editorInput) {
	}

	@Override
	protected void addPages() {
		try {
			// The order of addPage calls fixes the tab order. If one call throws, the pages after
			// it are neither added nor registered as listeners.
			addPage(packagesTreePage);
			addPage(kernelTablePage);
			addPage(configurationsPage);
			addPage(propertiesPage);
			addPage(platformVariablesPage);
			addPageChangedListener(packagesTreePage);
			addPageChangedListener(kernelTablePage);
			addPageChangedListener(configurationsPage);
			addPageChangedListener(propertiesPage);
			addPageChangedListener(platformVariablesPage);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Null checks guard each page. platformVariablesPage is deliberately not included.
	 */
	public void setEnabled(boolean enabled) {
		if (packagesTreePage != null)
			packagesTreePage.setEnabled(enabled);
		if (kernelTablePage != null)
			kernelTablePage.setEnabled(enabled);		
		if (propertiesPage != null)
			propertiesPage.setEnabled(enabled);		
		if (configurationsPage != null)
			configurationsPage.setEnabled(enabled);		
	}
	
	/**
	 * doSave and doSaveAs are empty and isSaveAsAllowed returns false, so this editor never
	 * persists anything itself.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {}

	@Override
	public void doSaveAs() {}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void licenseChanged(License license) {
		// A null license or an expired platform feature disables the pages; for example,
		// licenseChanged(null) sets isEnabled to false and calls setEnabled(false).
		if (license != null && !license.isFeatureLicenseExpired("fr.ac6.feature.platform")) {
			isEnabled = true;
		} else { 
			isEnabled = false; 
		}
		setEnabled(isEnabled);
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
}
