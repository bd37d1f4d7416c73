// Stand-in for the maker's CMViewPart: the base of list views. A subclass builds the controls in
// createComposite and fills the protected fields; this class wires the query, delete and
// check-all actions and loads the table through the bound service.
package org.eclipse.ui.part;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import com.veldanex.server.common.PageObject;
import com.veldanex.server.service.CftBaseService;
import com.veldanex.server.service.ServiceFactory;

public abstract class CMViewPart extends ViewPart {

	/**
	 * Rows shown at once: the view has no pager controls, so one large page holds the list.
	 */
	public static final int VIEW_PAGE_SIZE = 500;

	protected Composite composite;
	protected Button queryBtn;
	protected Button deleteBtn;
	protected Group operateGroup;
	protected TableViewer tableViewer;
	protected Table table;
	protected CMTableColumn allCheckColumn;
	protected PageObject po = new PageObject();
	/** The query map handed to the service, a Map<String,String> built by initQuery. */
	protected Object obj;
	protected ServiceFactory serviceFactory = ServiceFactory.getInstance();
	/** The service the view lists and deletes through; the subclass sets it. */
	protected CftBaseService cftBaseService;

	protected CMViewPart() {
		po.setPageSize(VIEW_PAGE_SIZE);
	}

	/**
	 * Builds the view's controls, filling the protected fields it uses.
	 */
	public abstract void createComposite(Composite parent);

	@Override
	public void createPartControl(Composite parent) {
		// The subclass lays its composite out with GridData.
		parent.setLayout(new GridLayout());
		createComposite(parent);
		queryBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				initQuery();
				initData();
			}
		});
		deleteBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				delete();
			}
		});
		allCheckColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleAllChecked();
			}
		});
		initQuery();
		initData();
	}

	private void delete() {
		Object[] checkedRows = getCheckedRows();
		if (checkedRows.length == 0) {
			MsgDialog.openInformation(deleteBtn.getShell(), "删除提示", "请选择要删除的记录");
			return;
		}
		if (!MsgDialog.openConfirm(deleteBtn.getShell(), "删除确认", "您确认要删除所选记录吗?")) {
			return;
		}
		String message = initDelete(checkedRows);
		if (message != null && !message.isEmpty()) {
			MsgDialog.openInformation(deleteBtn.getShell(), "删除提示", message);
		}
		initData();
	}

	private void toggleAllChecked() {
		TableItem[] items = table.getItems();
		boolean allChecked = getCheckedRows().length == items.length;
		for (TableItem item : items) {
			item.setChecked(!allChecked);
		}
	}

	/**
	 * Returns the elements of the rows whose check box is ticked, in table order.
	 */
	protected Object[] getCheckedRows() {
		List<Object> rows = new ArrayList<Object>();
		for (TableItem item : table.getItems()) {
			if (item.getChecked() && item.getData() != null) {
				rows.add(item.getData());
			}
		}
		return rows.toArray();
	}

	/**
	 * Builds the query map into obj; by default an empty map (no filter).
	 */
	protected void initQuery() {
		obj = new HashMap<String, String>();
	}

	/**
	 * Queries the current page through the service and shows it in the table.
	 */
	public void initData() {
		cftBaseService.findPagerResult(po, obj);
		tableViewer.setInput(po.getResult());
	}

	/**
	 * Removes the checked rows through the service and returns the message to show.
	 */
	protected String initDelete(Object[] checkedRows) {
		for (Object row : checkedRows) {
			cftBaseService.remove(row);
			tableViewer.remove(row);
		}
		return "删除成功！";
	}

	/**
	 * Shows and enables the operation group.
	 */
	public void initOperateGroup() {
		operateGroup.setVisible(true);
		operateGroup.setEnabled(true);
		operateGroup.getParent().layout(true, true);
	}

	/**
	 * Re-runs the query and reloads the table.
	 */
	public void show() {
		initQuery();
		initData();
	}

	@Override
	public void setFocus() {
		table.setFocus();
	}
}
