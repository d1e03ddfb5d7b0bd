/*
 * Lists a package's environment variables in a table with name, value and origin columns. It
 * merges user settings, internal settings and, optionally, the process environment, and lets the
 * user add, edit and delete user variables. initializeContents copies the package's user settings
 * and its static and dynamic internal settings into two case-insensitive maps. Every dialog works
 * on those copies and then calls updateTable, which rebuilds all rows from the maps and the two
 * display checkboxes. Deleted names are queued in toRemoveList, and performOk applies those
 * removals and then writes the user map into the package's setting store.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages;

import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.envvars.EditVarDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.envvars.NewVarDialog;
import fr.ac6.utils.swt.SortTableItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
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

public class EnvironmentVarsPage extends PackagePropertyPage {

	/** The ID of the page */
	public static final String PAGE_ID = "fr.ac6.platform.ui.dialogs.packageproperty.pages.EnvironmentVarsPage";

	/**
	 * The title of the page
	 */
	public static final String PAGE_TITLE = "Environment variables";

	/**
	 * The description of the page
	 */
	public static final String PAGE_DESCRIPTION = "List of project variables";

	/** The label of the name column of table */
	public static final String TABLE_COLUMN_NAME = "Name";

	/** The label of the value column of table */
	public static final String TABLE_COLUMN_VALUE = "Value";

	/** The label of the Origin column of table */
	public static final String TABLE_COLUMN_ORIGIN = "Origin";

	/** The label of the check "Internal env var" */
	public static final String CHECK_DISPLAY_INTERNAL_VAR_NAME = "Display internal environment variables";

	/** The label of the check "System env var" */
	public static final String CHECK_DISPLAY_SYSTEM_VAR_NAME = "Display system environment variables";

	/** The string constant for build time. */
	public static final String BUILD_TIME_LABEL = "Build time";

	/** The string constant for runtime. */
	public static final String RUNTIME_LABEL = "Runtime";

	public static final String EMPTY_LABEL = "";

	/**
	 * getOrigin yields USER_VAR or INTERNAL_VAR. SYSTEM_VAR is both the origin text and the row
	 * data for process environment rows.
	 */
	public static final String USER_VAR = "User";

	public static final String SYSTEM_VAR = "System";

	public static final String INTERNAL_VAR = "Internal";

	public static final String PACKAGE_VAR = "Package";

	/** The environment variables table */
	private Table envVarTable;

	/** The display Internal var checkbox */
	private Button displayInternalVarCheckbox;

	/** The display System var checkbox */
	private Button displaySystemVarCheckbox;

	/**
	 * Internal settings from the static and dynamic stores, keyed by name ignoring case. They are
	 * shown only while the internal checkbox is set.
	 */
	private Map<String, ISetting> fInternalSettings;
	/**
	 * Working copy of the user settings. Adds and edits go here, and performOk copies it into the
	 * setting store.
	 */
	private Map<String, ISetting> fUserSettings;
	/**
	 * Names of user variables deleted since the last load. performOk removes them from the store
	 * before writing fUserSettings.
	 */
	private ArrayList<String> toRemoveList;

	/**
	 * Holds the Edit and Delete buttons. The table's mouse-down handler enables them only when the
	 * selected row is a user setting; the Add button is not in the set and stays enabled.
	 */
	private Set<Control> controlSet = new HashSet<Control>();

	@Override
	public Control createContents(Composite parent) {

		Composite composite = new Composite(parent, SWT.NULL);
		composite.setFont(parent.getFont());
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 2;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);
		composite.layout(true, true);

		createVariablesTableArea(composite);
		createButtonsArea(composite);

		return composite;
	}

	/**
	 * Create the variables table area
	 * 
	 * @param parent
	 */
	private void createVariablesTableArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		envVarTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		envVarTable.setHeaderVisible(true);
		envVarTable.setLinesVisible(true);
		envVarTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		envVarTable.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// Each row stores its setting under a data key equal to the name shown in column
				// 0, so the lookup uses that text as the key. System rows hold the string
				// SYSTEM_VAR there instead, fail the instanceof test and leave setting null.
				TableItem selectedItem = getSelection();
				ISetting setting = null;
				if (selectedItem != null && selectedItem.getData(selectedItem.getText(0)) instanceof ISetting) {
					setting = (ISetting) (selectedItem.getData(selectedItem.getText(0)));
				}
				// Only user variables can be edited or deleted
				if (setting != null && setting.getName() != null && setting.isUser()) {
					for (Control c : controlSet) {
						c.setEnabled(true);
					}
				} else {
					for (Control c : controlSet) {
						c.setEnabled(false);
					}
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// For user settings the dialog is editable, and on OK its result replaces the
				// entry in fUserSettings. Internal and system rows open the dialog with their
				// column texts and false as the last argument, and nothing it returns is kept.
				TableItem selectedItem = getSelection();
				if (selectedItem != null) {
					
					Object data = selectedItem.getData(selectedItem.getText(0));
					ISetting setting = data instanceof ISetting ? (ISetting) data : null;
					if (setting != null && setting.isUser()) {
						EditVarDialog dialog = new EditVarDialog(getShell(), setting.getName(), setting.getValue());
						dialog.open();
						if (dialog.getReturnCode() == Window.OK) {
							Entry<String, String> entry = dialog.getValue();
							// The map compares keys ignoring case, so this replaces any entry with
							// the same name in another case. For example, saving "path" replaces
							// the value stored under the key "PATH".
							fUserSettings.put(entry.getKey(), new Setting(entry.getKey(), entry.getValue()));
							updateTable();
						}
					} else {
						EditVarDialog dialog = new EditVarDialog(getShell(), selectedItem.getText(0), selectedItem.getText(1),
								false);
						dialog.open();
					}
				}
			}

		});

		TableColumn nameColumn = new TableColumn(envVarTable, SWT.LEFT, 0);
		nameColumn.setText(TABLE_COLUMN_NAME);
		nameColumn.setWidth(100);
		nameColumn.addSelectionListener(new SortTableItemListener());

		TableColumn valueColumn = new TableColumn(envVarTable, SWT.LEFT, 1);
		valueColumn.setText(TABLE_COLUMN_VALUE);
		valueColumn.setWidth(200);
		valueColumn.addSelectionListener(new SortTableItemListener());

		TableColumn fromColumn = new TableColumn(envVarTable, SWT.LEFT, 2);
		fromColumn.setText(TABLE_COLUMN_ORIGIN);
		fromColumn.setWidth(50);
		fromColumn.addSelectionListener(new SortTableItemListener());

		// The checkboxes sit under the table in the same single-column composite. Toggling either
		// one just rebuilds the table from the maps.
		createDisplayCheckbox(composite);

	}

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
	 * Create button area
	 * 
	 * @param parent
	 */
	private void createButtonsArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true));
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		createAddVarButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createEditVarButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createDeleteVarButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
	}

	/**
	 * Create Button "Add" variable
	 * 
	 * @param parent
	 * @param gridData
	 */
	private void createAddVarButton(Composite parent, GridData gridData) {
		Button addEnvBtn = createButton(parent, "Add", "Add variable", gridData);
		addEnvBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog receives user and internal settings together, with internal ones
				// winning for identical names because they are put last. Unlike the page's two
				// maps, this HashMap is case-sensitive.
				Map<String, ISetting> wholeSettings = new HashMap<String, ISetting>();
				wholeSettings.putAll(fUserSettings);
				wholeSettings.putAll(fInternalSettings);
				NewVarDialog dialog = new NewVarDialog(getShell(), wholeSettings);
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
	}

	/**
	 * Create Button "Edit" variable
	 * 
	 * @param parent
	 * @param gridData
	 */
	private void createEditVarButton(Composite parent, GridData gridData) {
		Button editEnvBtn = createButton(parent, "Edit", "Edit variable", gridData);
		editEnvBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// This handler does not check isUser itself; it relies on the mouse-down handler
				// having disabled the button for non-user rows.
				TableItem selectedItem = getSelection();
				if (selectedItem != null) {
					Object data = selectedItem.getData(selectedItem.getText(0));
					ISetting setting = data instanceof ISetting ? (ISetting) data : null;
					if (setting != null) {
						EditVarDialog dialog = new EditVarDialog(getShell(), setting.getName(), setting.getValue());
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

	/**
	 * Create Button "Delete" variable
	 * 
	 * @param parent
	 * @param gridData
	 */
	private void createDeleteVarButton(Composite parent, GridData gridData) {
		Button delEnvBtn = createButton(parent, "Delete", "Delete user environment variable", gridData);

		delEnvBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem selectedItem = getSelection();
				if (selectedItem == null)
					return;
				Object data = selectedItem.getData(selectedItem.getText(0));
				ISetting setting = data instanceof ISetting ? (ISetting) data : null;
				if (setting != null && setting.isUser()) {
					// Only a true answer from the confirm dialog deletes anything.
					boolean toDel = MessageDialog.open(MessageDialog.CONFIRM, getShell(), "Warning",
							"Confirm delete " + setting.getName(), SWT.NONE);
					if (toDel) {
						// The name is queued for the store and dropped from the working map; the
						// store is untouched until performOk. Example: deleting "FOO" and then
						// adding "FOO" again leaves "FOO" both in toRemoveList and in
						// fUserSettings, and performOk removes it first and then writes the new
						// value back.
						toRemoveList.add(selectedItem.getText(0)); 
						fUserSettings.remove(selectedItem.getText(0));
						updateTable();
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		controlSet.add(delEnvBtn);
	}

	/**
	 * Loads the internal and user settings of the package and refreshes the table.
	 */
	@Override
	public void initializeContents() {

		// Dynamic internal settings are added after the static ones, so for a name present in both
		// (ignoring case) the dynamic value wins.
		fInternalSettings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		fInternalSettings.putAll(getPackage().getSettingStore().getMapInternalSettings());
		fInternalSettings.putAll(getPackage().getDynamicSettingStore().getMapInternalSettings());
		fUserSettings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		fUserSettings.putAll(getPackage().getSettingStore().getMapUserSettings());

		// Starts an empty removal queue, so deletions from before a reload are forgotten.
		toRemoveList = new ArrayList<>();
		
		updateTable();

	}

	/**
	 * Returns the first selected row, or null when nothing is selected.
	 */
	private TableItem getSelection() {
		if (envVarTable.getSelectionCount() > 0)
			return envVarTable.getSelection()[0];
		return null;
	}

	@Override
	public String getTitle() {
		return PAGE_TITLE;
	}

	@Override
	public String getDescription() {
		return PAGE_DESCRIPTION;
	}

	@Override
	public boolean performOk() {
		if (hasChanges()) {
			// SafeRunnable.run hands any exception thrown by the block to SafeRunnable's handler
			// instead of letting it leave performOk, so the page still returns true.
			SafeRunnable.run(new SafeRunnable() {

				@Override
				public void run() {
					if (fUserSettings != null) {
						// Removals run first so that a name deleted and then re-added keeps its
						// new value when putAll runs.
						for(String key : toRemoveList) {
							getPackage().getSettingStore().getMapSettings().remove(key);
						}
						getPackage().getSettingStore().getMapSettings().putAll(fUserSettings);
					}
				}
			});

		}
		return true;
	}

	private boolean hasChanges() {
		// Returns true, so performOk writes to the store on every OK.
		return true;
	}

	@Override
	protected void performDefaults() {
		// Restores by reloading from the package. This discards unsaved adds, edits and deletions;
		// it does not apply any preset values.
		initializeContents();
	}

	public void updateTable() {
		// Lets initializeContents, performDefaults or pageChanged call this before createContents
		// has built the table or after it is disposed; in that case only the maps have been
		// refreshed.
		if (envVarTable == null || envVarTable.isDisposed())
			return;
		// Rows are rebuilt in this order: user settings, then internal settings if their checkbox
		// is set, then every process environment variable if the system checkbox is set. The first
		// two groups follow the maps' case-insensitive name order.
		envVarTable.removeAll();
		for (String key : fUserSettings.keySet()) {
			TableItem item = new TableItem(envVarTable, SWT.NONE);
			item.setText(0, fUserSettings.get(key).getName());
			item.setText(1, fUserSettings.get(key).getValue());
			item.setText(2, getOrigin(fUserSettings.get(key)));
			// The data key is the setting's name, matching the column 0 text that every handler
			// uses for its lookup.
			item.setData(fUserSettings.get(key).getName(), fUserSettings.get(key));
		}
		for (String key : fInternalSettings.keySet()) {
			if (displayInternalVarCheckbox.getSelection()) {
				TableItem item = new TableItem(envVarTable, SWT.NONE);
				item.setText(0, fInternalSettings.get(key).getName());
				item.setText(1, fInternalSettings.get(key).getValue());
				item.setText(2, getOrigin(fInternalSettings.get(key)));
				item.setData(fInternalSettings.get(key).getName(), fInternalSettings.get(key));
			}
		}
		if (displaySystemVarCheckbox.getSelection()) {
			Map<String, String> envpMap = System.getenv();
			for (String key : envpMap.keySet()) {
				TableItem item = new TableItem(envVarTable, SWT.NONE);
				item.setText(0, key);
				item.setText(1, envpMap.get(key));
				item.setText(2, SYSTEM_VAR);	
				// System rows store the string SYSTEM_VAR rather than a setting, which is why the
				// handlers treat them as read-only.
				item.setData(key, SYSTEM_VAR);

			}
		}
	}

	/**
	 * Checks isUser before isInternal, so a setting flagged as both shows "User". A setting that
	 * is neither, or a null setting, gives null.
	 */
	private String getOrigin(ISetting setting) {
		if (setting != null) {
			if(setting.isUser()) {
				return USER_VAR;
			} else if(setting.isInternal()) {
				return INTERNAL_VAR;
			}
		}
		return null;
	}

	@Override
	public void pageChanged(PageChangedEvent event) {
		// Any page change reloads the maps from the package and resets toRemoveList, so unsaved
		// changes on this page are dropped.
		initializeContents();
	}
}
