/*
 * Provides a form-editor page for viewing and editing a platform's environment variables in a
 * three-column table of name, value and origin. After init obtains the platform from the owning
 * editor, createFormContent builds the widgets and then calls initialize. initialize loads the
 * user and internal variable maps from the platform and rebuilds the table with updateTable, which
 * can also list the process environment. Add, Edit and Delete change only the in-memory user map.
 * Apply writes that map back through doSave and saves the platform, Restore Defaults reloads both
 * maps from the platform, and a page change reloads them as well.
 */
package fr.ac6.platform.ui.editors.pages;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.ui.AbstractSWTPage;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.envvars.EditVarDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.envvars.NewVarDialog;
import fr.ac6.platform.ui.editors.PlatformManifestEditor;
import fr.ac6.utils.swt.SortTableItemListener;

import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class PlatformVariablesEditorPage extends FormPage
		implements IPageChangedListener, IManagedForm {

	// Page ID
	public static final String PAGE_ID = "fr.ac6.platform.ui.editors.page.platformVariablesEditorPage"; //$NON-NLS-1$

	// Table columns
	public static final String TABLE_COLUMN_NAME = "Name"; //$NON-NLS-1$
	/**
	 * Column headers and origin labels are plain literals, so a table row's origin text can be
	 * compared directly against the origin constants below.
	 */
	public static final String TABLE_COLUMN_VALUE = "Value"; //$NON-NLS-1$
	public static final String TABLE_COLUMN_ORIGIN = "Origin"; //$NON-NLS-1$

	// Check box
	public static final String CHECK_DISPLAY_INTERNAL_VAR_NAME = "Display internal environment variables"; //$NON-NLS-1$
	public static final String CHECK_DISPLAY_SYSTEM_VAR_NAME = "Display system environment variables"; //$NON-NLS-1$

	// Platform
	private PlatformProject fPlatform;

	// SWT elements
	private FormToolkit toolkit;
	/**
	 * Taken from the managed form passed to createFormContent; the IManagedForm getters further
	 * down return null and do not expose it.
	 */
	private ScrolledForm form;
	private Composite propComposite;
	private Table envVarTable;
	private Button displayInternalVarCheckbox;
	private Button displaySystemVarCheckbox;
	private Button editEnvBtn;
	private Button delEnvBtn;

	// Variable origins
	public static final String USER_VAR = "User"; //$NON-NLS-1$
	public static final String SYSTEM_VAR = "System"; //$NON-NLS-1$
	public static final String INTERNAL_VAR = "Internal"; //$NON-NLS-1$
	public static final String PACKAGE_VAR = "Package"; //$NON-NLS-1$

	// Data
	private Map<String, ISetting> fInternalSettings;
	/**
	 * Both maps come from the platform in initialize and are null until it runs. User entries are
	 * editable and are written back on save, while internal entries are only displayed.
	 */
	private Map<String, ISetting> fUserSettings;

	// Set of SWT controls
	private Set<Control> controlSet = new HashSet<>();

	/**
	 * Creates the page
	 *
	 * @param editor
	 */
	public PlatformVariablesEditorPage(FormEditor editor) {
		this(editor, PAGE_ID, PlatformUIMessages.PlatformEditor_VariablesEditorPage_title);
	}

	/**
	 * Creates the page.
	 *
	 * @param editor
	 * @param id
	 * @param title
	 */
	public PlatformVariablesEditorPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	/**
	 * Creates the page.
	 *
	 * @param id
	 * @param title
	 */
	public PlatformVariablesEditorPage(String id, String title) {
		super(id, title);
	}

	@Override
	protected void createFormContent(IManagedForm mform) {
		// The toolkit and form must be read from mform before createPropertiesPage, which uses
		// both. initialize runs last because updateTable reads the checkbox states, so the
		// checkboxes must already exist.
		super.createFormContent(mform);
		toolkit = mform.getToolkit();
		form = mform.getForm();

		form.setText(PlatformUIMessages.PlatformEditor_VariablesEditorPage_title);
		form.getBody().setLayout(new GridLayout());

		createPropertiesPage(form);
		initialize();

	}

	/**
	 * This method creates Group section part of page.
	 *
	 * @param parent
	 *            form
	 */
	private void createPropertiesPage(Composite parent) {
		// The section is a twistie, so the user can collapse it, and setExpanded below opens it
		// initially. Its client composite stacks the variables area above the Restore Defaults and
		// Apply bar.
		Section section = toolkit.createSection(((ScrolledForm) parent).getBody(),
				Section.TWISTIE | Section.DESCRIPTION);
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));

		toolkit.createCompositeSeparator(section);
		Composite cparent = toolkit.createComposite(section, SWT.WRAP);
		cparent.setLayout(new GridLayout(1, false));
		createVariablesArea(cparent);
		createSaveButton(cparent);
		toolkit.paintBordersFor(cparent);
		section.setText("Platform variables"); //$NON-NLS-1$
		section.setDescription("Edit the environment variables to be used on the build"); //$NON-NLS-1$
		section.setClient(cparent);
		section.setExpanded(true);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	private void createVariablesArea(Composite parent) {
		propComposite = new Composite(parent, SWT.NONE);
		propComposite.setFont(parent.getFont());
		propComposite.setBackground(parent.getBackground());
		// Two columns put the table and checkboxes on the left and the Add, Edit and Delete column
		// on the right.
		propComposite.setLayout(new GridLayout(2, false));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		propComposite.setLayoutData(data);
		createVariablesTableArea(propComposite);
		createButtonsArea(propComposite);
	}

	private void createVariablesTableArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());

		// Create the table
		envVarTable = new Table(composite, SWT.FULL_SELECTION + SWT.BORDER);
		envVarTable.setBackground(composite.getBackground());
		envVarTable.setHeaderVisible(true);
		envVarTable.setLinesVisible(true);
		envVarTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Each row stores its payload under its own name through setData(String, Object), so
		// handlers read it back with getData(getText(0)). User and internal rows hold an ISetting,
		// while system rows hold the SYSTEM_VAR string, which makes the instanceof checks yield
		// null for them.
		envVarTable.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
			}

			@Override
			public void mouseDown(MouseEvent event) {
				ISetting setting = getSelectedData();
				if (setting != null) {
					// User rows enable Edit and Delete and internal rows disable them. System rows
					// fail the ISetting check, so the buttons keep whatever state the previous
					// click left.
					if (fUserSettings.containsKey(setting.getName())) {
						editEnvBtn.setEnabled(true);
						delEnvBtn.setEnabled(true);
					} else if (fInternalSettings.containsKey(setting.getName())) {
						editEnvBtn.setEnabled(false);
						delEnvBtn.setEnabled(false);
					}
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent event) {
				TableItem selectedItem = getSelection();
				if (selectedItem != null) {
					Object data = selectedItem.getData(selectedItem.getText(0));
					ISetting setting = data instanceof ISetting ? (ISetting) data : null;
					// Only settings reporting isUser open an editable dialog, and OK stores the
					// result in the user map under the key the dialog returns. Every other row,
					// including system rows, opens the same dialog with editing turned off.
					if (setting != null && setting.isUser()) {
						EditVarDialog dialog = new EditVarDialog(propComposite.getShell(), setting.getName(),
								setting.getValue());
						dialog.open();

						if (dialog.getReturnCode() == Window.OK) {
							Entry<String, String> entry = dialog.getValue();
							fUserSettings.put(entry.getKey(),
									new Setting(entry.getKey(), entry.getValue()));
							updateTable();
						}
					} else {
						// Non-user variables are shown read-only
						EditVarDialog dialog = new EditVarDialog(propComposite.getShell(), selectedItem.getText(0),
								selectedItem.getText(1), false);
						dialog.open();
					}
				}
			}

			public ISetting getSelectedData() {
				if (envVarTable.getSelectionCount() > 0) {
					TableItem item = envVarTable.getSelection()[0];
					Object data = item.getData(item.getText(0));
					if (data != null && data instanceof ISetting) {
						return (ISetting) data;
					}
				}
				return null;
			}
		});

		// Set columns
		TableColumn nameColumn = new TableColumn(envVarTable, SWT.LEFT, 0);
		nameColumn.setText(TABLE_COLUMN_NAME);
		nameColumn.setWidth(150);
		// Each column header gets its own sort listener, so clicking any header reorders the rows
		// by that column.
		nameColumn.addSelectionListener(new SortTableItemListener());

		TableColumn valueColumn = new TableColumn(envVarTable, SWT.LEFT, 1);
		valueColumn.setText(TABLE_COLUMN_VALUE);
		valueColumn.setWidth(350);
		valueColumn.addSelectionListener(new SortTableItemListener());

		TableColumn fromColumn = new TableColumn(envVarTable, SWT.LEFT, 2);
		fromColumn.setText(TABLE_COLUMN_ORIGIN);
		fromColumn.setWidth(50);
		fromColumn.addSelectionListener(new SortTableItemListener());

		// Create checkbox
		createDisplayCheckbox(composite);
	}

	// Create checkbox
	private void createDisplayCheckbox(Composite parent) {

		displayInternalVarCheckbox = new Button(parent, SWT.CHECK);
		displayInternalVarCheckbox.setText(CHECK_DISPLAY_INTERNAL_VAR_NAME);
		displayInternalVarCheckbox.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateTable();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// Internal variables are shown by default. The system checkbox is left unselected, so the
		// process environment stays hidden until the user ticks it.
		displayInternalVarCheckbox.setSelection(true);

		displaySystemVarCheckbox = new Button(parent, SWT.CHECK);
		displaySystemVarCheckbox.setText(CHECK_DISPLAY_SYSTEM_VAR_NAME);
		displaySystemVarCheckbox.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateTable();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}

	/**
	 * This method creates buttons in Group section.
	 *
	 * @param parent
	 *            composite
	 */
	private void createButtonsArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true));
		composite.setLayout(new GridLayout());
		createAddVarButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createEditVarButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createDeleteVarButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
	}

	private void createSaveButton(Composite parent) {
		Composite buttonBar = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// The column count starts at zero and is raised by two after the layout is set, one column
		// per button, so both buttons sit on one row aligned to the end.
		layout.numColumns = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.makeColumnsEqualWidth = false;
		buttonBar.setLayout(layout);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		buttonBar.setLayoutData(gd);
		layout.numColumns += 2;

		// The labels are looked up from JFace's shared resource bundle by key, so their text
		// follows JFace's localization rather than this page's messages.
		String[] labels = JFaceResources.getStrings(new String[] { "defaults", "apply" }); //$NON-NLS-1$ //$NON-NLS-2$

		Button defaultsButton = new Button(buttonBar, SWT.PUSH);
		defaultsButton.setText(labels[0]);
		Dialog.applyDialogFont(defaultsButton);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);

		defaultsButton.setLayoutData(data);
		defaultsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				performDefaults();
			}
		});

		Button applyButton = new Button(buttonBar, SWT.PUSH);
		applyButton.setText(labels[1]);
		Dialog.applyDialogFont(applyButton);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);

		applyButton.setLayoutData(data);
		applyButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passing true makes commit save right away through doSave with a progress monitor
				// that ignores progress.
				commit(true);
			}

		});

	}

	private void createAddVarButton(Composite parent, GridData griddata) {
		Button addEnvBtn = createButton(parent, "Add", "Add variable", griddata);
		addEnvBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Names are merged case-insensitively so the dialog sees every existing user and
				// internal name. Internal entries are added second and replace a user entry whose
				// name differs only in case; for example, user "Path" and internal "PATH" leave
				// one entry holding the internal setting.
				SortedMap<String, ISetting> wholeSettings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

				wholeSettings.putAll(fUserSettings);
				wholeSettings.putAll(fInternalSettings);

				NewVarDialog dialog = new NewVarDialog(propComposite.getShell(), wholeSettings);
				dialog.open();

				if (dialog.getReturnCode() == Window.OK) {
					Entry<String, String> entry = dialog.getValue();
					fUserSettings.put(entry.getKey(), new Setting(entry.getKey(), entry.getValue()));
					updateTable();
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		controlSet.add(addEnvBtn);

	}

	private void createEditVarButton(Composite parent, GridData griddata) {
		editEnvBtn = createButton(parent, "Edit", "Edit variable", griddata);
		editEnvBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem selectedItem = getSelection();

				if (selectedItem != null) {
					Object data = selectedItem.getData(selectedItem.getText(0));
					// Unlike the double-click handler, this does not check isUser: any ISetting
					// row can be edited, and the result is always put into fUserSettings. Editing
					// an internal variable therefore adds a user entry under the returned name.
					ISetting setting = data instanceof ISetting ? (ISetting) data : null;
					if (setting != null) {
						EditVarDialog dialog = new EditVarDialog(propComposite.getShell(), setting.getName(),
								setting.getValue());
						dialog.open();

						if (dialog.getReturnCode() == Window.OK) {
							Entry<String, String> entry = dialog.getValue();
							fUserSettings.put(entry.getKey(), new Setting(entry.getKey(), entry.getValue()));
							updateTable();
						}
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		controlSet.add(editEnvBtn);

	}

	private void createDeleteVarButton(Composite parent, GridData griddata) {
		delEnvBtn = createButton(parent, "Delete", "Delete user environment variable", griddata);
		delEnvBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem selectedItem = getSelection();
				if (selectedItem == null) {
					return;
				}
				Object data = selectedItem.getData(selectedItem.getText(0));
				ISetting setting = data instanceof ISetting ? (ISetting) data : null;
				// Only names present in the user map can be deleted. Removal uses the row's name
				// text, which matches the setting's name because updateTable writes that name into
				// column 0. The table is rebuilt whether or not the user confirms.
				if (setting != null && fUserSettings.containsKey(setting.getName())) {
					boolean toDel = MessageDialog.open(MessageDialog.CONFIRM, propComposite.getShell(), "Warning", //$NON-NLS-1$
							"Confirm delete " + setting.getName(), SWT.NONE); //$NON-NLS-1$
					if (toDel) {
						fUserSettings.remove(selectedItem.getText(0));
					}
					updateTable();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		controlSet.add(delEnvBtn);
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		// The cast assumes the hosting editor is a PlatformManifestEditor. If there is no editor,
		// fPlatform stays null, and initialize and doSave both depend on it.
		PlatformManifestEditor editor = (PlatformManifestEditor) getEditor();
		if (editor != null)
			fPlatform = editor.getPlatform();
	}

	/**
	 * The IManagedForm methods from here on have empty bodies or return null or false. The page
	 * builds its content from the managed form handed to createFormContent instead.
	 */
	@Override
	public void addPart(IFormPart part) {
	}

	/**
	 * Saves the platform when onSave is true.
	 */
	public void commit(boolean onSave) {
		// With false nothing happens, because the edits are only held in memory until a save.
		if (onSave) {
			doSave(new NullProgressMonitor());
		}
	}

	@Override
	public void doSave(final IProgressMonitor monitor) {
		// SafeRunnable catches and reports any exception thrown while writing or saving, so a
		// failure does not propagate out of the Apply handler or the editor's save call.
		SafeRunnable.run(new SafeRunnable() {
			@Override
			public void run() {
				// The user map is written back only after initialize has loaded it; the platform
				// is saved either way.
				if (fUserSettings != null) {
					fPlatform.setEnvVars(fUserSettings);
				}

				PlatformManager.getDefault().saveOnlyPlatform(fPlatform);
			}
		});
	}

	/**
	 * Restoring defaults reloads both maps from the platform and redraws the table, so the table
	 * again shows whatever the platform returns.
	 */
	public void performDefaults() {
		initialize();
	}

	@Override
	public void dirtyStateChanged() {
	}

	@Override
	public void fireSelectionChanged(IFormPart part, ISelection selection) {
	}

	@Override
	public Object getContainer() {
		return null;
	}

	@Override
	public ScrolledForm getForm() {
		return null;
	}

	@Override
	public Object getInput() {
		return null;
	}

	@Override
	public IMessageManager getMessageManager() {
		return null;
	}

	@Override
	public IFormPart[] getParts() {
		return null;
	}

	@Override
	public FormToolkit getToolkit() {
		return null;
	}

	public void initialize() {
		// Requires fPlatform from init and, for the table to be filled, widgets from
		// createFormContent. Before the widgets exist, updateTable returns without doing anything.
		fInternalSettings = fPlatform.getInternalEnvVars();
		fUserSettings = fPlatform.getEnvVars();
		updateTable();

	}

	@Override
	public boolean isStale() {
		return false;
	}

	@Override
	public void reflow(boolean flow) {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void removePart(IFormPart part) {
	}

	@Override
	public void setContainer(Object object) {
	}

	@Override
	public boolean setInput(Object object) {
		return false;
	}

	@Override
	public void staleStateChanged() {
	}

	@Override
	public void pageChanged(PageChangedEvent event) {
		// Reloading on every page change keeps this page in step with edits made to the platform
		// on other editor pages.
		initialize();

	}

	/**
	 * Returns the first selected row or null. With SWT.FULL_SELECTION and no SWT.MULTI, at most
	 * one row can be selected.
	 */
	private TableItem getSelection() {
		if (envVarTable.getSelectionCount() > 0) {
			return envVarTable.getSelection()[0];
		}

		return null;
	}

	/***
	 * Update table.
	 * 
	 */

	public void updateTable() {
		// The table is cleared and refilled from scratch on every call, so rows never outlive a
		// change to either map or to the checkboxes.
		if (envVarTable == null || envVarTable.isDisposed())
			return;
		this.envVarTable.removeAll();

		/* User defined settings */
		for (String key : fUserSettings.keySet()) {
			TableItem item = new TableItem(this.envVarTable, SWT.NONE);
			item.setText(0, fUserSettings.get(key).getName());
			item.setText(1, fUserSettings.get(key).getValue());
			item.setText(2, getOrigin(fUserSettings.get(key)));
			item.setData(fUserSettings.get(key).getName(), fUserSettings.get(key));
		}

		/* Internal variables */
		for (String key : fInternalSettings.keySet()) {
			// The checkbox is read for every internal key, so unticking it skips all internal rows
			// while still looping over the map.
			if (displayInternalVarCheckbox.getSelection()) {
				TableItem item = new TableItem(this.envVarTable, SWT.NONE);
				item.setText(0, fInternalSettings.get(key).getName());
				item.setText(1, fInternalSettings.get(key).getValue());
				item.setText(2, getOrigin(fInternalSettings.get(key)));
				item.setData(fInternalSettings.get(key).getName(), fInternalSettings.get(key));
			}
		}

		/* System environment variables */
		if (displaySystemVarCheckbox.getSelection()) {
			// System rows show the current process environment each time the table is rebuilt.
			// Their data is the origin string rather than an ISetting, which keeps them out of
			// Edit and Delete.
			Map<String, String> envpMap = System.getenv();

			for (String key : envpMap.keySet()) {
				TableItem item = new TableItem(this.envVarTable, SWT.NONE);
				item.setText(0, key);
				item.setText(1, envpMap.get(key));
				item.setText(2, SYSTEM_VAR);
				item.setData(key, SYSTEM_VAR);
			}
		}
	}

	/**
	 * Delegates to the shared helper so these buttons get the same name, tooltip and layout
	 * handling as other pages.
	 */
	public Button createButton(Composite composite, String name, String tooltip, GridData griddata) {
		return AbstractSWTPage.createButton(composite, name, tooltip, griddata);
	}

	private String getOrigin(ISetting setting) {
		// The user map is checked before the internal map, so a name present in both reports
		// USER_VAR. A setting without an owner, or one found in neither map, gets null.
		if (setting != null && setting.getOwner() != null) {
			if (fUserSettings.containsKey(setting.getName())) {
				return USER_VAR;
			}
			if (fInternalSettings.containsKey(setting.getName())) {
				return INTERNAL_VAR;
			}
		}
		return null;
	}
}
