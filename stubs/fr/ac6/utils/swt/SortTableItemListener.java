/*
 * Stand-in for the maker's utility library (fr.ac6.utils.swt.SortTableItemListener), which can't
 * be had: a small working replacement written from what the plug-in calls.
 */
package fr.ac6.utils.swt;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Selection listener of a table column: sorts the rows of the table by the text of that column,
 * ascending on the first click and toggling on each following one. Rows keep their data (plain
 * and keyed by a cell text), check state, images, colors and font.
 */
public class SortTableItemListener extends SelectionAdapter {

	@Override
	public void widgetSelected(SelectionEvent e) {
		TableColumn column = (TableColumn) e.widget;
		Table table = column.getParent();
		final int index = table.indexOf(column);

		int direction = SWT.UP;
		if (table.getSortColumn() == column && table.getSortDirection() == SWT.UP) {
			direction = SWT.DOWN;
		}
		table.setSortColumn(column);
		table.setSortDirection(direction);

		final Collator collator = Collator.getInstance();
		Comparator<TableItem> comparator = new Comparator<TableItem>() {
			@Override
			public int compare(TableItem item1, TableItem item2) {
				return collator.compare(item1.getText(index), item2.getText(index));
			}
		};
		if (direction == SWT.DOWN) {
			comparator = comparator.reversed();
		}

		TableItem[] items = table.getItems();
		List<TableItem> selection = Arrays.asList(table.getSelection());
		TableItem[] sorted = items.clone();
		Arrays.sort(sorted, comparator);

		// New rows are appended in sorted order, then the old ones are disposed
		int columnCount = table.getColumnCount();
		List<TableItem> newSelection = new ArrayList<TableItem>();
		for (TableItem item : sorted) {
			TableItem newItem = new TableItem(table, item.getStyle());
			copyItem(item, newItem, columnCount);
			if (selection.contains(item)) {
				newSelection.add(newItem);
			}
		}
		for (TableItem item : items) {
			item.dispose();
		}
		table.setSelection(newSelection.toArray(new TableItem[0]));
	}

	/**
	 * Moves a row: a copy of item is inserted at newIndex (an index counted before item is
	 * removed), then item is disposed.
	 * @param table the table holding the row
	 * @param item the row to move
	 * @param columnCount the number of columns to copy
	 * @param newIndex the index of the copy
	 */
	public static void replaceTableItem(Table table, TableItem item, int columnCount, int newIndex) {
		TableItem newItem = new TableItem(table, item.getStyle(), newIndex);
		copyItem(item, newItem, columnCount);
		item.dispose();
	}

	private static void copyItem(TableItem item, TableItem newItem, int columnCount) {
		int count = Math.max(columnCount, 1);
		for (int i = 0; i < count; i++) {
			newItem.setText(i, item.getText(i));
			newItem.setImage(i, item.getImage(i));
			// Rows keep data keyed by a cell text (usually the first one)
			Object keyed = item.getData(item.getText(i));
			if (keyed != null) {
				newItem.setData(item.getText(i), keyed);
			}
		}
		newItem.setData(item.getData());
		newItem.setChecked(item.getChecked());
		newItem.setGrayed(item.getGrayed());
		newItem.setForeground(item.getForeground());
		newItem.setBackground(item.getBackground());
		newItem.setFont(item.getFont());
	}
}
