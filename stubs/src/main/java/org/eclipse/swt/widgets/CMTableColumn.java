// Stand-in for the maker's CMTableColumn: a table column set up in one call (alignment, width,
// title) which, when sortable and bound to a view, sorts the view's query on a header click.
package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.part.CMViewPart;

import com.veldanex.server.common.PageObject;

public class CMTableColumn extends TableColumn {

	public CMTableColumn(Table table, int style, int align, boolean sortable, int width, String title) {
		this(table, style, align, sortable, width, title, null, null, null);
	}

	/**
	 * A click on a sortable header sets field as po's sort field (ascending first, then toggling
	 * on repeated clicks of the same field) and makes the view query again.
	 */
	public CMTableColumn(Table table, int style, int align, boolean sortable, int width, String title,
			final PageObject po, final String field, final CMViewPart view) {
		super(table, style);
		setAlignment(align);
		setWidth(width);
		setText(title == null ? "" : title);
		if (sortable && po != null && field != null && view != null) {
			addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (field.equals(po.getSortField())) {
						po.setAscending(!po.isAscending());
					} else {
						po.setSortField(field);
						po.setAscending(true);
					}
					Table parent = getParent();
					parent.setSortColumn(CMTableColumn.this);
					parent.setSortDirection(po.isAscending() ? SWT.UP : SWT.DOWN);
					view.initData();
				}
			});
		}
	}

	@Override
	protected void checkSubclass() {
	}
}
