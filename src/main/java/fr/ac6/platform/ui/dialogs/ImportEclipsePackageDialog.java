/*
 * Dialog that describes an existing Eclipse project as a new platform package. createDialogArea
 * builds the form, and create() then prefills it from the project and runs name validation. Combos
 * keep their backing objects through setData, keyed by the displayed text. Changing the language
 * refills the type combo. On OK, the required fields are checked, a package is built through the
 * selected type's factory, and it is stored for getNewPackage(); if the check fails, the dialog
 * stays open and lists the missing fields.
 */
package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.packages.IPlatformPackageType;
import fr.ac6.platform.core.packages.PlatformPackageType;
import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.IPlatformUIConstants;
import fr.ac6.platform.ui.PlatformUIMessages;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ImportEclipsePackageDialog extends TitleAreaDialog {
	
	private Text                         nameText;
	private Text                         versionText;
	private Text                         revisionText;
	private Combo                        langCombo;
	private Combo                        typeCombo;
	private Combo                        locationTypeCombo;
	private Text                         locationText;
	private Button                       browsePathButton;
	private Button                       isNativeCheck;
	
	/**
	 * These values are read from the widgets only in okPressed, just before the package is built.
	 */
	private String                       name;
	private String                       version;
	private String                       revision;
	private String                       type;
	private String                       locationType;
	private String                       location;
	private boolean                      isNative;
	
	/**
	 * Stays null unless OK succeeds, so after the dialog closes a null value means no package was
	 * created.
	 */
	private IPlatformPackage             newPkg;
	/**
	 * Filled by the field initializer when the dialog object is constructed; it supplies the
	 * language combo entries.
	 */
	private ArrayList<IPlatformLang>     listLang    = fr.ac6.platform.core.PlatformCore.getDefault().getListSupportedLang();
	/**
	 * Replaced each time the language selection changes.
	 */
	private ArrayList<PlatformPackageType> listPkgType;
	
	private IProject                     fProject;
	
	public ImportEclipsePackageDialog(Shell parentShell, IProject project) {
		super(parentShell);
		setNewPackage(null);
		fProject = project;
	}

	public IPlatformPackage getNewPackage() {
		return newPkg;
	}

	public void setNewPackage(IPlatformPackage newPkg) {
		this.newPkg = newPkg;
	}

	@Override
	public void create() {
		super.create();
		getShell().setText(PlatformUIMessages.PlatformEditor_NewPackage_window);
		setTitle(PlatformUIMessages.PlatformEditor_NewPackage_title);
		setMessage(PlatformUIMessages.PlatformEditor_NewPackage_default_message, IMessageProvider.INFORMATION);
		setHelpAvailable(false);
		initialize();
		updateNameMessage();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		final Composite composite = new Composite(parent, SWT.NONE);
		
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns: a label, then either one field spanning two columns or the location text
		// plus the Browse button.
		GridLayout layout = new GridLayout(3, false);
		
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(layout);
		
		// Add new name text box
		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(IPlatformUIConstants.LABEL_NAME);
		
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		nameText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				updateNameMessage();
			}
		});
		
		// Add new version text box
		Label versionLabel = new Label(composite, SWT.NONE);
		versionLabel.setText(IPlatformUIConstants.LABEL_VERSION);
		
		versionText = new Text(composite, SWT.BORDER);
		versionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		versionText.setText(IPlatformUIConstants.DEFAULT_VERSION);
		versionText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				updateNameMessage();
			}
		});
		
		// Add new version revision box
		Label revisionLabel = new Label(composite, SWT.NONE);
		revisionLabel.setText(IPlatformUIConstants.LABEL_REVISION);
		
		revisionText = new Text(composite, SWT.BORDER);
		revisionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		revisionText.setText(IPlatformUIConstants.DEFAULT_REVISION);
		revisionText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				updateNameMessage();
			}
		});
		
		// Add language choice drop-down
		Label langLabel = new Label(composite, SWT.NONE);
		langLabel.setText(IPlatformUIConstants.LABEL_LANG);
		
		// Read-only, so the text can only be one of the added language names, which is what the
		// getData(getText()) lookups rely on.
		langCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		langCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		for (IPlatformLang lang : listLang) {
			final String key = lang.getName();
			langCombo.add(key);
			// Maps each display name to its language object; two languages with the same name
			// would leave only the later one reachable.
			langCombo.setData(key, lang);
		}
		// Also fires on the programmatic setText in initialize, which fills the type combo before
		// initialize selects a type.
		langCombo.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				updateTypeCombo();
			}
		});
		
		// Add package type choice drop-down
		Label typeLabel = new Label(composite, SWT.NONE);
		typeLabel.setText(IPlatformUIConstants.LABEL_TYPE);
		
		typeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		
		// Add location type choice drop-down
		Label locationTypeLabel = new Label(composite, SWT.NONE);
		locationTypeLabel.setText(IPlatformUIConstants.LABEL_LOCATION_TYPE);
		
		locationTypeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		locationTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// Only the three local and remote choices are inserted, at their constant positions, so
		// the browse listener's index checks match.
		locationTypeCombo.add(IPlatformUIConstants.COMBO_LOCATION_TYPE_LOCAL_FOLDER, IPlatformUIConstants.COMBO_INDEX_LOCATION_TYPE_LOCAL_FOLDER);
		locationTypeCombo.add(IPlatformUIConstants.COMBO_LOCATION_TYPE_LOCAL_ARCHIVE, IPlatformUIConstants.COMBO_INDEX_LOCATION_TYPE_LOCAL_ARCHIVE);
		locationTypeCombo.add(IPlatformUIConstants.COMBO_LOCATION_TYPE_REMOTE_ARCHIVE, IPlatformUIConstants.COMBO_INDEX_LOCATION_TYPE_REMOTE_ARCHIVE);
		// Maps each label to the location-type id stored on the package; for example, "Local
		// Folder" becomes "local_folder" in okPressed.
		locationTypeCombo.setData(IPlatformUIConstants.COMBO_LOCATION_TYPE_LOCAL_FOLDER, "local_folder");
		locationTypeCombo.setData(IPlatformUIConstants.COMBO_LOCATION_TYPE_LOCAL_ARCHIVE, "local_archive");
		locationTypeCombo.setData(IPlatformUIConstants.COMBO_LOCATION_TYPE_REMOTE_ARCHIVE, "remote_archive");
		// The Browse button is disabled for a remote archive, because there is no local path to
		// pick.
		locationTypeCombo.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				Combo locationTypeCombo = ((Combo)e.widget);
				if (locationTypeCombo.getText().equals(IPlatformUIConstants.COMBO_LOCATION_TYPE_REMOTE_ARCHIVE)) {
					browsePathButton.setEnabled(false);
				} else {
					browsePathButton.setEnabled(true);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Nothing to do			
			}
		});
		
		// Add source location file path text box
		Label locationLabel = new Label(composite, SWT.NONE);
		locationLabel.setText(IPlatformUIConstants.LABEL_LOCATION_URI);
		
		locationText = new Text(composite, SWT.BORDER);
		// Spans one column so the Browse button fits in the third.
		locationText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		// Add browse button
		browsePathButton = new Button(composite, SWT.PUSH);
		browsePathButton.setText("Browse");
		browsePathButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		browsePathButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An archive opens a file chooser and a folder opens a directory chooser; a
				// cancelled or empty choice leaves the current location text unchanged.
				if (locationTypeCombo.getSelectionIndex() == IPlatformUIConstants.COMBO_INDEX_LOCATION_TYPE_LOCAL_ARCHIVE) {
					String filePath = openFileDialog(composite.getShell(), null, null);
			        if (filePath != null && !filePath.isEmpty()) {
			            locationText.setText(filePath);
			        }
				} else if (locationTypeCombo.getSelectionIndex() == IPlatformUIConstants.COMBO_INDEX_LOCATION_TYPE_LOCAL_FOLDER) {
					String dirPath = openDirectoryDialog(composite.getShell(), null, null);
			        if (dirPath != null && !dirPath.isEmpty()) {
			        	locationText.setText(dirPath);
			        }
				}
		        
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Nothing to do	
			}
		});
		
		// Add is native check box
		Label isNativeLabel = new Label(composite, SWT.NONE);
		isNativeLabel.setText("Is native (build for host):");
		
		isNativeCheck = new Button(composite, SWT.CHECK);
		isNativeCheck.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		
		return composite;
	}

	private void initialize() {
		// The project may have no known language, in which case both combos stay empty until the
		// user picks one.
		IPlatformLang lang = PlatformCore.getDefault().getPlatformPackageLang(fProject);
		// Setting the name fires its modify listener, so validation already runs here.
		nameText.setText(fProject.getName());
		if(lang != null) {
			// Setting the text on this read-only combo selects the matching language, and the
			// modify listener refills the types, so the type name set below can match an item.
			langCombo.setText(lang.getName());
			IPlatformPackageType type = PlatformCore.getDefault().getPlatformPackageType(fProject, lang.getId());
			if( type != null) {
				typeCombo.setText(type.getName());
			}
		}
		locationTypeCombo.select(IPlatformUIConstants.COMBO_INDEX_LOCATION_TYPE_LOCAL_FOLDER);
		// Defaults to the project's own filesystem path, matching the Local Folder selection
		// above.
		locationText.setText(fProject.getLocation().toOSString());
	}

	@Override
	protected void okPressed() {
		// canSave only checks for empty fields and an underscore in the name; duplicate names are
		// blocked earlier, by updateNameMessage disabling OK.
		if (canSave()) {
			
			name         = nameText.getText();
			version      = versionText.getText();
			revision     = revisionText.getText();
			// The type object was stored under its name in updateTypeCombo; canSave has ensured
			// the text is not empty.
			type         = ((IPlatformPackageType) typeCombo.getData(typeCombo.getText())).getId();
			locationType = (String)locationTypeCombo.getData(locationTypeCombo.getText());
			location     = locationText.getText();
			isNative     = isNativeCheck.getSelection();
			
			addNewPackage(name, version, revision, type, locationType, location, isNative);
			
			// Closes the dialog with the OK code only after the new package has been stored.
			super.okPressed();
		} else {
			// The dialog stays open and shows which required fields are empty.
			updateMessage();
		}
	}

	private void addNewPackage(String name, String version, String revision, String type, String locationType,
			String location, boolean isNative) {
		// Looks up the package type by id and creates the package with that type's factory, then
		// fills in the remaining attributes.
		IPlatformPackage pkg = PlatformCore.getDefault().getPlatformPackageType(type).getFactory().createNewPackage(name, version, revision);
		pkg.setTypeId(type);
		pkg.setSourceLocationType(locationType);
		pkg.setSourceLocation(location);
		pkg.setNative(isNative);
		setNewPackage(pkg);
	}

	private boolean canSave() {
		String packageName = nameText.getText();
		// Example: the name "my_pkg" fails on the underscore. Version, revision and the native
		// flag are not checked here.
		if (packageName.isEmpty() || 
				packageName.contains("_") || 
				langCombo.getText().isEmpty() || 
				typeCombo.getText().isEmpty() ||
				locationTypeCombo.getText().isEmpty() ||
				locationText.getText().isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	private void updateTypeCombo() {
		// Clears the previous language's types so that only types for the current language can be
		// chosen.
		typeCombo.removeAll();
		// The language object is retrieved by its display name, through the data stored when the
		// combo was filled.
		listPkgType = fr.ac6.platform.core.PlatformCore.getDefault().getListPackageTypeFromLang((IPlatformLang) langCombo.getData(langCombo.getText()));
		for (IPlatformPackageType type : listPkgType) {
			final String key = type.getName();
			typeCombo.add(key);
			typeCombo.setData(key, type);
		}
	}

	/**
	 * Runs on each edit of the name, version or revision. An existing package with the same triple
	 * (for example "foo", "0.1", "r0") or an underscore in the name shows an error and disables
	 * OK. An empty name restores the default hint and re-enables OK, leaving canSave to reject it.
	 */
	private void updateNameMessage() {
		StringBuffer msg = new StringBuffer();

		final String name     = nameText.getText();
		final String version  = versionText.getText();
		final String revision = revisionText.getText();

		if (!name.isEmpty()) {
			if (PlatformManager.getDefault().packageAlreadyExists(name, version, revision)) {
				msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name_already_exists + " ");
			}

			if (name.contains("_")) {
				msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name_retrict_char + " ");
			}

			// Multiple errors are joined, each followed by a space.
			if (msg.length() > 0) {
				setMessage(msg.toString(), IMessageProvider.ERROR);
				getButton(OK).setEnabled(false);
			} else {
				getButton(OK).setEnabled(true);
				setMessage(null);
			}
		} else {
			setMessage(PlatformUIMessages.PlatformEditor_NewPackage_default_message, IMessageProvider.INFORMATION);
			getButton(OK).setEnabled(true);
		}
	}
	
	/**
	 * Builds one error line naming every empty required field. An empty language also leaves the
	 * type empty, so the type message covers that case.
	 */
	private void updateMessage() {
		StringBuffer msg = new StringBuffer();
		
		if (nameText.getText().isEmpty()) {
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name + " ");
		}

		if (typeCombo.getText().isEmpty()) {
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_type + " ");
		}
		
		if (locationTypeCombo.getText().isEmpty()) {
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_location_type + " ");
		}
		
		if (locationText.getText().isEmpty()) {
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_location + " ");
		}
		
		setMessage(msg.toString(), IMessageProvider.ERROR);
	}
	
	/**
	 * Without a title, a default one is used. The dialog starts in the workspace root, or in
	 * prevFilePath when that path exists. It returns the chosen path, or null if cancelled.
	 */
	public String openFileDialog(Shell shell, String name, String prevFilePath) {
		FileDialog dialog = new FileDialog(shell);
		if (name != null) {
			dialog.setText(name);
		} else {
			dialog.setText("Select a file...");
		}
		dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
		if (prevFilePath != null && !prevFilePath.isEmpty()) {
			File path = new File(prevFilePath);
			if (path.exists()){
				dialog.setFilterPath(path.getAbsolutePath());
			}
		}

		return dialog.open();
	}
	
	/**
	 * Same as openFileDialog, but it chooses a directory.
	 */
	public String openDirectoryDialog(Shell shell, String name, String prevFilePath) {
		DirectoryDialog dialog = new DirectoryDialog(shell);
		if (name != null) {
			dialog.setText(name);
		} else {
			dialog.setText("Select a directory...");
		}
		dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
		if (prevFilePath != null && !prevFilePath.isEmpty()) {
			File path = new File(prevFilePath);
			if (path.exists()){
				dialog.setFilterPath(path.getAbsolutePath());
			}
		}

		return dialog.open();
	}

}
