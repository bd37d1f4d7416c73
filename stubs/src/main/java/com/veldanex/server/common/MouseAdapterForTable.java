// Stand-in for the maker's MouseAdapterForTable: lets a click anywhere on a row of a check-box
// table toggle that row's check, not only a click on the check box itself.
package com.veldanex.server.common;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class MouseAdapterForTable extends MouseAdapter {

	protected final TableViewer tableViewer;

	public MouseAdapterForTable(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}

	/**
	 * Toggles the check of the clicked row in a SWT.CHECK table, unless the click falls in column 0
	 * (the check-box column, which toggles by itself). Only the left button counts.
	 */
	@Override
	public void mouseDown(MouseEvent e) {
		if (e.button != 1 || tableViewer == null) {
			return;
		}
		Table table = tableViewer.getTable();
		if (table.isDisposed() || (table.getStyle() & SWT.CHECK) == 0) {
			return;
		}
		TableItem item = table.getItem(new Point(e.x, e.y));
		if (item == null) {
			return;
		}
		if (table.getColumnCount() > 0) {
			Rectangle first = item.getBounds(0);
			// The check box sits at the left of column 0, left of (or inside) its cell bounds.
			if (e.x < first.x + first.width) {
				return;
			}
		} else {
			return;
		}
		boolean checked = !item.getChecked();
		if (tableViewer instanceof CheckboxTableViewer && item.getData() != null) {
			((CheckboxTableViewer) tableViewer).setChecked(item.getData(), checked);
		} else {
			item.setChecked(checked);
		}
	}
}
