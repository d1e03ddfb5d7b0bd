/*
 * Edits how a package installation is split into subpackages, shown as a table of subpackage names
 * and folder patterns. initializeContents reads the "splitted_packages" setting through
 * SplitUtils, looks up each subpackage's pattern among the internal settings and adds one row per
 * subpackage. Rows are added through a dialog, moved up or down, or deleted, and pattern cells are
 * edited in place with a shared TableEditor whose text writes back to the row on every change.
 * performOk rebuilds the list from the rows in table order and rewrites each pattern as an
 * internal, replace-type setting in the package's store. splittedPkgsSetting is loaded by
 * initializeContents and used by performOk and the Add button.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages;

import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.split.NewSubPackageDialog;
import fr.ac6.platform.utils.SplitUtils;
import fr.ac6.utils.swt.SortTableItemListener;

import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SplitPage extends PackagePropertyPage {

	public static final String PAGE_ID = "fr.ac6.platform.ui.dialogs.packageproperty.pages.SplitPage";
	public static final String EMPTY_SPACE = " ";
	public static final String NULL_CHAR = "";
	public static final String DEFAULT = "Default";
	public static final String EDITABLE = "Edit";
	public static final String PAGE_TITLE = "Split";
	public static final String PAGE_DESCRIPTION = "Settings to split the package installation into subpackages.\n" +
		"Enter the subpackage pattern folder entries.";
	public static final String TABLE_COLUMN_NAME = "Subpackage";
	public static final String TABLE_COLUMN_PATTERN = "Pattern";
	public static final String TABLE_COLUMN_PREINSTALL = "Pre-install";
	public static final String TABLE_COLUMN_POSTINSTALL = "Post-install";

	private Composite composite;
	private Table splitTable;
	/**
	 * One editor is shared by the table; each mouse press disposes the previous text control
	 * before creating a new one.
	 */
	private TableEditor editor;
	/**
	 * The latest inline text control; Up and Down dispose it before moving rows, so it does not
	 * stay over a cell that moved.
	 */
	private Text editText;
	/**
	 * Loaded in initializeContents and rewritten in performOk; also supplies the existing names to
	 * the add dialog.
	 */
	private ISetting splittedPkgsSetting;

	@Override
	public Control createContents(Composite parent)
	{
		composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		GridLayout compositeLayout = new GridLayout();
		// Two columns: the table area on the left and the button column on the right.
		compositeLayout.numColumns = 2;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);
		composite.layout(true, true);

		createSubPackageTableArea(composite);
		createButtonsArea(composite);

		return composite;
	}

	private void createSubPackageTableArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(data);
		composite.setLayout(new GridLayout());
		splitTable = new Table(composite, SWT.BORDER);
		splitTable.setHeaderVisible(true);
		splitTable.setLinesVisible(true);
		splitTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Create an editor object to use for text editing
		editor = new TableEditor(splitTable);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		// Create two columns for the tables
		final TableColumn nameColumn = new TableColumn(splitTable, SWT.LEFT, 0);
		nameColumn.setText(TABLE_COLUMN_NAME);
		nameColumn.setWidth(100);
		final TableColumn patternColumn = new TableColumn(splitTable, SWT.LEFT, 1);
		patternColumn.setText(TABLE_COLUMN_PATTERN);
		patternColumn.setWidth(250);

		splitTable.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				// Clean up any previous editor control
				Control old = editor.getEditor();
				if (old != null)
					old.dispose();

				Point pt = new Point(event.x, event.y);
				TableItem item = splitTable.getItem(pt);
				if (item == null)
					return;

				int column = -1;
				int n = splitTable.getColumnCount();
				// The scan starts at column 1, so the subpackage name in column 0 is never
				// editable; with two columns only the pattern cell is checked. A click on a name
				// cell leaves column at -1 and returns.
				for (int i = 1; i < n; i++) {
					Rectangle rect = item.getBounds(i);
					if (rect.contains(pt)) {
						column = i;
						break;
					}
				}
				if (column == -1)
					return;

				editText = new Text(splitTable, SWT.NONE);
				editText.setForeground(item.getForeground());
				editText.setText(item.getText(column));
				editText.setForeground(item.getForeground());
				editText.selectAll();
				editText.setFocus();
				// The width of the text control becomes the editor's minimum, and grabHorizontal
				// stretches it across the cell.
				editor.minimumWidth = editText.getBounds().width;
				editor.setEditor(editText, item, column);

			// The variable column is reassigned in the loop, so the listener needs this unchanging
			// copy.
			int col = column;
			editText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					// Each change is written to the row at once, so performOk sees the edit with
					// no separate commit step.
					item.setText(col, editText.getText());
				}
			});
		}
	});

	}

	@Override
	public void initializeContents()
	{
		splittedPkgsSetting = getPackage().getSettingStore().getSetting("splitted_packages");
		String listSplittedPkgs[] = SplitUtils.getSubPackageArray(splittedPkgsSetting);

		// A null array leaves the table empty.
		if (listSplittedPkgs != null)
		{
			for (String subname : listSplittedPkgs)
			{
				String patternVarname = SplitUtils.getPatternVarname(subname);
				// A subpackage with no internal pattern setting gets an empty pattern cell.
				ISetting subpkgPattern = getPackage().getSettingStore().getMapInternalSettings().get(patternVarname);

				TableItem item = new TableItem(splitTable, SWT.NONE);
				item.setText(0, subname);
				if (subpkgPattern != null) {
					item.setText(1, subpkgPattern.getValue());
				}
			}
		}
	}

	private void createButtonsArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true));
		composite.setLayout(new GridLayout());

		// Buttons stack top to bottom: Add, Up, Down, Delete.
		createAddSubPackageButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createUpEntryButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createDownEntryButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createDeleteEntryButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
	}

	@Override
	public boolean performOk()
	{
		// A null table means createContents never ran, so nothing is written.
		if (splitTable != null)
		{
			StringBuilder subPkgs = new StringBuilder();
			for (TableItem item : splitTable.getItems()) {
				String subname = item.getText(0);
				// The names are joined with single spaces in row order; rows "a" and "b" give "a
				// b".
				if (subPkgs.length() > 0)
					subPkgs.append(" ");
				subPkgs.append(subname);

				String subpatternName = SplitUtils.getPatternVarname(subname);
				// Always remove pattern and set it again if exists
				getPackage().getSettingStore().getMapSettings().remove(subpatternName);

				// An empty or "Default" pattern writes nothing, so the removal above leaves that
				// subpackage with no pattern setting.
				if (!item.getText(1).isEmpty() && !item.getText(1).equals("Default"))
				{
					// The setting is fetched from the store by name, then overwritten and marked
					// internal.
					ISetting subpkgPattern = getPackage().getSettingStore().getSetting(subpatternName);
					subpkgPattern.setValue(item.getText(1));
					subpkgPattern.setOwner(ISetting.SETTING_OWNER_INTERNAL);
					// A setting of the default type would take the platform's value at build time
					subpkgPattern.setType(ISetting.SETTING_TYPE_REPLACE);
					getPackage().getSettingStore().getMapSettings().put(subpatternName, subpkgPattern);
				}
			}
			// The list setting gets the same replace type and internal owner as the patterns.
			splittedPkgsSetting.setValue(subPkgs.toString());
			splittedPkgsSetting.setType(ISetting.SETTING_TYPE_REPLACE);
			splittedPkgsSetting.setOwner(ISetting.SETTING_OWNER_INTERNAL);
			getPackage().getSettingStore().getMapSettings().put("splitted_packages", splittedPkgsSetting);
		}
		return true;
	}

	@Override
	protected void performDefaults() {
		// The rows are cleared first, otherwise reloading would duplicate them; unsaved table
		// edits are dropped in favor of the store's contents.
		splitTable.removeAll();
		initializeContents();
	}

	@Override
	public String getTitle()
	{return PAGE_TITLE;}


	@Override
	public String getDescription()
	{return PAGE_DESCRIPTION;}

	private Button createAddSubPackageButton(Composite parent, GridData griddata)
	{
		Button addBtn = createButton(parent, "Add", "Add Subpackage", griddata);

		addBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The dialog gets the names from the stored setting, not from rows added in the
				// table since it was loaded.
				NewSubPackageDialog dialog = new NewSubPackageDialog(getShell(),
						getPackage().getName(), SplitUtils.getSubPackageArray(splittedPkgsSetting));

				dialog.open();
				// A row is added only when the dialog closes with OK; the entry's key is the name
				// and its value the pattern.
				if (dialog.getReturnCode() == Window.OK)
				{
					Map.Entry<String, String> entry = dialog.getValue();
					TableItem item = new TableItem(splitTable, SWT.NONE);
					item.setText(0, entry.getKey());
					item.setText(1, entry.getValue());
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		return addBtn;
	}

	private Button createDeleteEntryButton(Composite parent, GridData griddata)
	{
		Button delBtn = createButton(parent, "Delete", "Delete entry", griddata);
		delBtn.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{

				// The table lacks SWT.MULTI, so the selection holds at most one item.
				TableItem [] selection = splitTable.getSelection ();
				for (int i=0; i<selection.length; i++)
					splitTable.remove (splitTable.indexOf (selection[i]));
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{}
		});

		return delBtn;
	}

	private Button createUpEntryButton(Composite parent, GridData griddata)
	{
		Button upBtn = createButton(parent, "Up", "Up entry", griddata);
		upBtn.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				Table table = splitTable;
				int idx = table.getSelectionIndex();
				// A first row (0) or no selection (-1) cannot move up and is ignored.
				if (idx > 0) {
					if (editText != null)
						editText.dispose();
					TableItem currentItem = table.getItem(idx);
					// Moves the selected item to index idx - 1 through
					// SortTableItemListener.replaceTableItem with the column count, then moves the
					// selection with it.
					SortTableItemListener.replaceTableItem(table, currentItem, table.getColumnCount(), idx - 1);
					table.setSelection(idx - 1);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{}
		});
		return upBtn;
	}

	private Button createDownEntryButton(Composite parent, GridData griddata)
	{
		Button downBtn = createButton(parent, "Down", "Down entry", griddata);
		downBtn.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				Table table = splitTable;
				int idx = table.getSelectionIndex();
				// With 3 rows, idx 2 fails 2 < 2 and nothing moves; -1 (no selection) is also
				// ignored.
				if (idx >= 0 && idx < table.getItemCount() - 1) {
					if (editText != null)
						editText.dispose();
					TableItem nextItem = table.getItem(idx + 1);
					// Moving down is done by moving the next row up into idx, which leaves the
					// selected row at idx + 1.
					SortTableItemListener.replaceTableItem(table, nextItem, table.getColumnCount(), idx);
					table.setSelection(idx + 1);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{}
		});
		return downBtn;
	}
}
