/*
 * Collects the details of a new package of any supported language and type, including whether it
 * builds for the host, and creates the package when OK is accepted. The language combo is filled
 * from the supported languages loaded with the dialog. Choosing a language runs updateTypeCombo,
 * which refills the type combo with that language's package types. Edits to name, version or
 * revision run updateNameMessage, which flags duplicates or underscores and toggles OK. okPressed
 * validates with canSave, then copies the widgets into fields, builds the package through its
 * type's factory and closes; otherwise it shows updateMessage's error list and stays open.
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

import org.eclipse.jface.dialogs.IDialogConstants;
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

public class NewPackageDialog extends TitleAreaDialog {

	//Widgets
	private Text nameText;
	private Text versionText;
	private Text revisionText;
	private Combo langCombo;
	private Combo typeCombo;
	private Combo locationTypeCombo;
	private Text locationText;
	private Button browsePathButton;
	private Button isNativeCheck;

	// Common data form widgets
	private String name;
	private String version;
	private String revision;
	private String type;
	private String locationType;
	private String location;
	/**
	 * Read from the check box in okPressed and handed to the new package as its native flag.
	 */
	private boolean isNative;

	// New element
	private IPlatformPackage newPkg;

	// data
	private ArrayList<IPlatformLang> listLang = PlatformCore.getDefault()
			.getListSupportedLang();
	/**
	 * Package types of the language chosen last, replaced by updateTypeCombo on each language
	 * change.
	 */
	private ArrayList<PlatformPackageType> listPkgType;

	public NewPackageDialog(Shell parentShell) {
		super(parentShell);
		// The result stays null until OK succeeds, so a cancelled dialog yields no package.
		setNewPackage(null);
	}
	
	@Override
	public void create() {
		// The window text, title and message need the widgets that super.create() builds.
		super.create();
		getShell().setText(
				PlatformUIMessages.PlatformEditor_NewPackage_window);
		setTitle(PlatformUIMessages.PlatformEditor_NewPackage_title);
		setMessage(
				PlatformUIMessages.PlatformEditor_NewPackage_default_message,
				IMessageProvider.INFORMATION);
		setHelpAvailable(false);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns: a label, then a field spanning two cells. The Source URI row is the
		// exception, where the text takes one cell and Browse takes the third.
		final GridLayout layout = new GridLayout(3, false);

		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(layout);

		final Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText("Name:");
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2,
				1));
		// Name, version and revision together form the triple checked for duplicates, so a change
		// to any of them re-runs the check.
		nameText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				updateNameMessage();

			}
		});

		final Label versionLabel = new Label(composite, SWT.NONE);
		versionLabel.setText("Version:");
		versionText = new Text(composite, SWT.BORDER);
		versionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				2, 1));
		// Setting the default before adding the listener keeps updateNameMessage from running
		// while the OK button does not exist yet.
		versionText.setText("0.1");
		versionText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				updateNameMessage();
			}
		});

		final Label revisionLabel = new Label(composite, SWT.NONE);
		revisionLabel.setText("Revision:");
		revisionText = new Text(composite, SWT.BORDER);
		revisionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				2, 1));
		revisionText.setText("r0");
		revisionText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				updateNameMessage();
			}
		});

		final Label langLabel = new Label(composite, SWT.NONE);
		langLabel.setText("Language:");
		langCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		langCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,2, 1));
		
		// Each language's name is both its visible entry and its data key, so updateTypeCombo gets
		// the language object back from the selected text; names must be distinct for that lookup
		// to return the intended language.
		for (IPlatformLang lang : listLang) {
			String key = lang.getName();
			langCombo.add(key);
			langCombo.setData(key, lang);
		}
		// A read-only combo starts with nothing chosen, so the type list stays empty until the
		// user selects a language and this listener fills it.
		langCombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				updateTypeCombo();

			}
		});
		final Label typeLabel = new Label(composite, SWT.NONE);
		typeLabel.setText("Type:");
		typeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Filled only by updateTypeCombo, keyed by type name, so okPressed can recover the type
		// object from its text.
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,2, 1));
		
		final Label locationTypeLabel = new Label(composite, SWT.NONE);
		locationTypeLabel.setText("Location type:");
		locationTypeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		locationTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,2, 1));
		// Each item goes in at its constant index, which must be a valid position at that moment
		// or SWT throws. The Browse listener tests the selection against the same constants.
		locationTypeCombo.add("Local Folder",IPlatformUIConstants.COMBO_INDEX_LOCATION_TYPE_LOCAL_FOLDER);
		locationTypeCombo.add("Local Archive",IPlatformUIConstants.COMBO_INDEX_LOCATION_TYPE_LOCAL_ARCHIVE);
		locationTypeCombo.add("Remote Archive",IPlatformUIConstants.COMBO_INDEX_LOCATION_TYPE_REMOTE_ARCHIVE);
		// okPressed converts the chosen label to this identifier, e.g. Remote Archive is saved as
		// remote_archive.
		locationTypeCombo.setData("Local Folder", "local_folder");
		locationTypeCombo.setData("Local Archive", "local_archive");
		locationTypeCombo.setData("Remote Archive", "remote_archive");
		
		locationTypeCombo.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {

				Combo locationTypeCombo = (Combo) e.widget;
				// A remote archive has no local path to browse, so its URI must be typed by hand;
				// either local choice re-enables Browse.
				if(locationTypeCombo.getText().equals("Remote Archive")){
					browsePathButton.setEnabled(false);
				}
				else{
					browsePathButton.setEnabled(true);
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});
		final Label locationLabel = new Label(composite, SWT.NONE);
		locationLabel.setText("Source URI:");
		locationText = new Text(composite, SWT.BORDER);
		locationText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				1, 1));
		
		browsePathButton = new Button(composite, SWT.PUSH);
		browsePathButton.setText("Browse");
		browsePathButton.setLayoutData(new GridData(SWT.LEFT,
				SWT.TOP, false, false, 1, 1));
		browsePathButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Local Archive opens a file chooser and Local Folder a directory chooser. With no
				// location type picked, the index is -1 and nothing happens. A null or empty
				// return from a cancelled chooser keeps the existing text.
				if(locationTypeCombo.getSelectionIndex() == IPlatformUIConstants.COMBO_INDEX_LOCATION_TYPE_LOCAL_ARCHIVE){
					String filePath = openFileDialog(composite.getShell(), null, null);
					if (filePath != null && !filePath.isEmpty()) {
						locationText.setText(filePath);
					}
				}
				else if(locationTypeCombo.getSelectionIndex() == IPlatformUIConstants.COMBO_INDEX_LOCATION_TYPE_LOCAL_FOLDER){
					String dirPath = openDirectoryDialog(composite.getShell(), null, null);
					if (dirPath != null && !dirPath.isEmpty()) {
						locationText.setText(dirPath);
					}
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}});

		final Label isNativeLabel = new Label(composite, SWT.NONE);
		isNativeLabel.setText("Is native (build for host):");
		// Unchecked by default, so a package is not marked native unless the user ticks the box.
		isNativeCheck = new Button(composite, SWT.CHECK);
		isNativeCheck.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,2, 1));
		

		return composite;
	}
	
	@Override
	protected void okPressed() {
		// If validation fails, super.okPressed is not reached; the dialog stays open and shows the
		// error list.
		if (canSave()) {
			name = nameText.getText();
			version = versionText.getText();
			revision = revisionText.getText();
			// Stores the id of the type object held under the selected name, not the name itself.
			type = ((IPlatformPackageType) typeCombo.getData(typeCombo
					.getText())).getId();
			locationType = (String) locationTypeCombo.getData(locationTypeCombo.getText());
			location = locationText.getText();
			isNative = isNativeCheck.getSelection();
			addNewPackage(name, version, revision,type, locationType, location,isNative);
			super.okPressed();
		} else {
			updateMessage();
		}
	}
	
	private void addNewPackage(String name, String version, String revision,String type, String locationType,
			String location, boolean isNative) {
		
		// The type id selects the registered package type, whose factory builds the package from
		// name, version and revision. The source settings and native flag are applied before the
		// package is stored as the result.
		IPlatformPackage pkg = PlatformCore
				.getDefault()
				.getPlatformPackageType(
						type)
				.getFactory()
				.createNewPackage(
						name,
						version,
						revision);
		pkg.setTypeId(type);
		pkg.setSourceLocationType(locationType);
		pkg.setSourceLocation(location);
		pkg.setNative(isNative);
		setNewPackage(pkg);
	}
	
	private boolean canSave() {
		String packageName = nameText.getText();
		// All of name, language, type, location type and location must be non-empty, and the name
		// must contain no underscore. A name such as my_lib fails even when everything else is
		// set.
		if (packageName.isEmpty()
				|| packageName.contains("_") //$NON-NLS-1$
				|| langCombo.getText()
						.isEmpty()
				|| typeCombo.getText().isEmpty()
				|| locationTypeCombo.getText().isEmpty()
				|| locationText.getText().isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Clearing first drops the previous language's types and any chosen type, so the type text is
	 * empty and canSave fails until a type of the new language is picked. The language object is
	 * fetched by its name key and passed to the core to list its package types.
	 */
	private void updateTypeCombo() {
		typeCombo.removeAll();
		listPkgType = PlatformCore
				.getDefault()
				.getListPackageTypeFromLang(
						(IPlatformLang) langCombo.getData(langCombo.getText()));
		for (IPlatformPackageType type : listPkgType) {
			String key = type.getName();
			typeCombo.add(key);
			typeCombo.setData(key, type);
		}

	}

	/**
	 * For a non-empty name, it tests the name/version/revision triple against existing packages
	 * and rejects underscores. When either check fails it joins the messages and disables OK; e.g.
	 * reusing an existing name with version 0.1 and revision r0 gives the already-exists error. An
	 * empty name shows the default hint and keeps OK enabled, leaving okPressed to report it.
	 */
	private void updateNameMessage() {
		StringBuffer msg = new StringBuffer();
		String name = nameText.getText();
		if (!name.isEmpty()) {
			if (PlatformManager.getDefault().packageAlreadyExists(
					nameText.getText(), versionText.getText(),
					revisionText.getText())) {
				msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name_already_exists
						+ " ");
			}
			if (name.contains("_")) { //$NON-NLS-1$
				msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name_retrict_char
						+ " ");
			}
			if (msg.length() > 0) {
				setMessage(msg.toString(), IMessageProvider.ERROR);
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			} else {
				setMessage(null);
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
		} else {
			this.setMessage(
					PlatformUIMessages.PlatformEditor_NewPackage_default_message,
					IMessageProvider.INFORMATION);
			getButton(IDialogConstants.OK_ID).setEnabled(true);

		}
	}

	/**
	 * Builds one error line from every empty required field, each message followed by a space. It
	 * is called only from okPressed after canSave has failed.
	 */
	private void updateMessage() {
		StringBuffer msg = new StringBuffer();
		if (nameText.getText().isEmpty()) {
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name
					+ " ");
		}
		if (typeCombo.getText().isEmpty()) {
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_type
					+ " ");
		}
		if (locationTypeCombo.getText().isEmpty()) {
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_location_type
					+ " ");
		}
		if (locationText.getText().isEmpty()) {
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_location
					+ " ");
		}
		setMessage(msg.toString(), IMessageProvider.ERROR);
	}
	
	/**
	 * Opens in the workspace root, or in prevFilePath when that path exists on disk. It returns
	 * the selected file, or null if cancelled. The window title falls back to a default when name
	 * is null.
	 */
	public String openFileDialog(Shell shell, String name, String prevFilePath){
		FileDialog dialog = new FileDialog (shell);
		if(name != null){
			dialog.setText(name);
		}
		else{
			dialog.setText ("Select a file...");
		}
		
		dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
		if(prevFilePath != null && !prevFilePath.isEmpty()){
			File path = new File(prevFilePath);
			if(path.exists()){
				dialog.setFilterPath(path.getAbsolutePath());
			}
		}
		return dialog.open();
		
	}
	
	/**
	 * Directory counterpart of openFileDialog, with the same starting folder and title rules.
	 */
	public String openDirectoryDialog(Shell shell, String name, String prevFilePath){
		
		DirectoryDialog dialog = new DirectoryDialog(shell);
		if(name != null){
			dialog.setText(name);
		}
		else{
			dialog.setText ("Select a directory...");
		}
		
		dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
		if(prevFilePath != null && !prevFilePath.isEmpty()){
			File path = new File(prevFilePath);
			if(path.exists()){
				dialog.setFilterPath(path.getAbsolutePath());
			}
		}
		return dialog.open();
		
	}

	// Getters/Setters

	public IPlatformPackage getNewPackage() {
		// Null unless OK was pressed with input that passed canSave.
		return newPkg;
	}

	public void setNewPackage(IPlatformPackage newPkg) {
		this.newPkg = newPkg;
	}
}
