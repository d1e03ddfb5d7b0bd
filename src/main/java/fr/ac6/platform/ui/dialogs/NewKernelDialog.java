/*
 * Collects name, version, revision, source location type and source location for one new package
 * of a fixed type (the kernel type by default), and builds that package when OK is accepted.
 * createDialogArea lays out the form on a three-column grid and wires the listeners. Edits to
 * name, version or revision run updateNameMessage, which flags duplicates and underscores and
 * toggles OK. okPressed either validates through canSave, copies the widget values into fields,
 * creates the package through its type's factory and closes, or shows the error list from
 * updateMessage and keeps the dialog open. Callers read the result from getNewPackage once the
 * dialog has returned.
 */
package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.packages.IPlatformPackageType;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.IPlatformUIConstants;
import fr.ac6.platform.ui.PlatformUIMessages;

import java.io.File;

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

public class NewKernelDialog extends TitleAreaDialog {

	//Widgets
	private Text nameText;
	private Text versionText;
	private Text revisionText;
	private Combo langCombo;
	private Combo typeCombo;
	private Combo locationTypeCombo;
	private Text locationText;
	private Button browsePathButton;

	// Common data form widgets
	private String name;
	private String version;
	private String revision;
	private String type;
	private String locationType;
	private String location;

	// New element
	private IPlatformPackage newPkg;
	/**
	 * Resolved once in the constructor. When the lookup yields null, the language and type combos
	 * stay empty, so canSave can never pass.
	 */
	private IPlatformPackageType kernelType;
	
	public NewKernelDialog(Shell parentShell) {
		// Binds the dialog to PlatformManager.KERNEL_TYPE_ID through the typed constructor.
		this(parentShell, PlatformManager.KERNEL_TYPE_ID);
	}
	
	/**
	 * The dialog for a package of the given type, such as the rootfs type for NewRootfsDialog.
	 */
	protected NewKernelDialog(Shell parentShell, String typeId) {
		super(parentShell);
		kernelType = PlatformCore.getDefault().getPlatformPackageType(typeId);
		// Clears the result so getNewPackage returns null until OK succeeds.
		setNewPackage(null);
	}
	
	@Override
	public void create() {
		// super.create() builds the shell, title area and buttons, so the window text, title and
		// message can only be set after it returns.
		super.create();
		getShell().setText(
				PlatformUIMessages.PlatformEditor_NewKernel_window);
		setTitle(PlatformUIMessages.PlatformEditor_NewKernel_title);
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
		// Any of the three fields changes the name/version/revision triple being tested, so each
		// keystroke re-runs the duplicate and underscore checks.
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
		// The default is set before the listener is attached, so updateNameMessage does not run
		// while the OK button has not been created and getButton would still return null.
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
		// Language and type are fixed to the single type given to the constructor, so each combo
		// holds one entry, preselected and disabled.
		langCombo.setEnabled(false);
		final Label typeLabel = new Label(composite, SWT.NONE);
		typeLabel.setText("Type:");
		typeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,2, 1));
		typeCombo.setEnabled(false);
		
		if(kernelType != null){
			langCombo.add(kernelType.getLanguage().getName());
			// setData keys each entry by its visible label; okPressed later fetches the type
			// object using the combo's current text as that key.
			langCombo.setData(kernelType.getLanguage().getName(), kernelType.getLanguage());
			langCombo.select(0);
			typeCombo.add(kernelType.getName());
			typeCombo.setData(kernelType.getName(), kernelType);
			typeCombo.select(0);
		}
		
		final Label locationTypeLabel = new Label(composite, SWT.NONE);
		locationTypeLabel.setText("Location type:");
		locationTypeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		locationTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,2, 1));
		// Each item is inserted at its constant index. These must be valid positions at each
		// insertion or SWT throws, and the Browse listener compares selection indices against the
		// same constants.
		locationTypeCombo.add("Local Folder",IPlatformUIConstants.COMBO_INDEX_LOCATION_TYPE_LOCAL_FOLDER);
		locationTypeCombo.add("Local Archive",IPlatformUIConstants.COMBO_INDEX_LOCATION_TYPE_LOCAL_ARCHIVE);
		locationTypeCombo.add("Remote Archive",IPlatformUIConstants.COMBO_INDEX_LOCATION_TYPE_REMOTE_ARCHIVE);
		// Maps the visible label to the identifier okPressed stores as the source location type,
		// e.g. Local Archive becomes local_archive.
		locationTypeCombo.setData("Local Folder", "local_folder");
		locationTypeCombo.setData("Local Archive", "local_archive");
		locationTypeCombo.setData("Remote Archive", "remote_archive");
		
		// No item is selected at first, so the combo text is empty and canSave fails until the
		// user picks one.
		locationTypeCombo.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {

				Combo locationTypeCombo = (Combo) e.widget;
				// A remote archive has no local path to browse, so its URI must be typed by hand;
				// the other two choices re-enable Browse.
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
				
				// Local Archive opens a file chooser and Local Folder a directory chooser. With
				// nothing selected the index is -1, so the button does nothing. A cancelled
				// chooser returns null, which leaves the current text untouched.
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


		return composite;
	}
	
	@Override
	protected void okPressed() {
		// When canSave fails, super.okPressed is skipped, so the dialog stays open and only its
		// message changes.
		if (canSave()) {
			name = nameText.getText();
			version = versionText.getText();
			revision = revisionText.getText();
			// Fetches the type object stored under the combo's text and keeps its id rather than
			// its display name.
			type = ((IPlatformPackageType) typeCombo.getData(typeCombo
					.getText())).getId();
			locationType = (String) locationTypeCombo.getData(locationTypeCombo.getText());
			location = locationText.getText();
			addNewPackage(name, version, revision,type, locationType, location);
			super.okPressed();
		} else {
			updateMessage();
		}
	}
	
	private void addNewPackage(String name, String version, String revision,String type, String locationType,
			String location) {
		
		// The id resolves to the registered package type, whose factory creates the package from
		// name, version and revision. The type id and source settings are then set on it before it
		// becomes the dialog's result.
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
		setNewPackage(pkg);
	}
	
	private boolean canSave() {
		String packageName = nameText.getText();
		// Requires a non-empty name with no underscore, plus non-empty language, type, location
		// type and location. For example, the name my_kernel is refused even when every other
		// field is filled.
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
	 * With a non-empty name, it checks the name/version/revision triple against existing packages
	 * and also rejects underscores. When both apply it joins both messages and disables OK; e.g.
	 * entering an existing busybox 0.1 r0 again gives the already-exists error. An empty name
	 * restores the default hint and leaves OK enabled, and okPressed then reports the missing
	 * name.
	 */
	private void updateNameMessage() {
		StringBuffer msg = new StringBuffer();
		if (!nameText.getText().isEmpty()) {
			if (PlatformManager.getDefault().packageAlreadyExists(
					nameText.getText(), versionText.getText(),
					revisionText.getText())) {
				msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name_already_exists
						+ " ");
			}
			if (nameText.getText().contains("_")) { //$NON-NLS-1$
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
	 * Lists every missing or invalid field at once, each message followed by a space, and shows
	 * them as an error. Only okPressed calls it, after canSave has failed.
	 */
	private void updateMessage() {
		StringBuffer msg = new StringBuffer();
		if (nameText.getText().isEmpty()) {
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name
					+ " ");
		}
		else if (nameText.getText().contains("_")) { //$NON-NLS-1$
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name_retrict_char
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
	 * Starts in the workspace root, or in prevFilePath when that path exists. It returns the
	 * chosen path, or null when cancelled. A null name gives the default window title.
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
	 * Works like openFileDialog, but picks a directory.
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
		// Null unless OK was accepted with valid input.
		return newPkg;
	}

	public void setNewPackage(IPlatformPackage newPkg) {
		this.newPkg = newPkg;
	}
}
