/*
 * Manages the stored SMS templates in a dialog. A checkbox table lists template names, three
 * buttons add, edit or delete them, and a read-only box previews the content of a clicked row. The
 * list comes from the JSON name-to-content map kept in the plugin preferences under TPL_PREF_KEY.
 * initData re-parses that map into the templates cache and resets the table input, and each button
 * handler calls it after changing the store. Add and edit open SMSTplDialog, which writes the
 * store itself, then initData runs once open returns.
 */
package com.veldanex.im.dialog;

import cftcard.im.Activator;

import com.veldanex.im.provider.ContentProvider;
import com.veldanex.im.provider.SMSTplTableLabelProvider;
import com.veldanex.im.util.IMPreferenceConstants;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * <p>短信模板设置对话框<p>
 */
public class SMSTplSettingDialog extends CMDialog {

	/**
	 * Plugin preference store shared by initData and the delete handler through
	 * getPreferenceStore.
	 */
	IPreferenceStore store;
	
	private CheckboxTableViewer tableViewer;
	private Table table;
	private Button addBtn;
	private Button editBtn;
	private Button delBtn;
	
	public SMSTplSettingDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle()|SWT.RESIZE);
		store = Activator.getDefault().getPreferenceStore();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("短信模板设置");
		Composite composite = new Composite(container,SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		createTableViewer(composite);
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
    	createButton(parent, IDialogConstants.OK_ID, "确定", true);
    }
	
	@Override
	protected Point getInitialSize() {
		return new Point(400, 500);
	}

	@Override
    protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		int x = shell.getLocation().x + (shell.getBounds().width - getInitialSize().x) / 2;
		int y = shell.getLocation().y + (shell.getBounds().height - getInitialSize().y) / 2;
		return new Point(x, y);
    }
	
	/**
	 * Cache of the stored map, used to look up preview text by template name; replaced on every
	 * initData that finds stored data.
	 */
	private Map<String, String> templates = new HashMap<>();
	private Text previewText;
	private void createTableViewer(Composite composite) {
		Composite tableComp = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(tableComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tableComp);
		
		CLabel listLabel = new CLabel(tableComp, SWT.NONE);
		listLabel.setText("短信模板列表");
		GridDataFactory.fillDefaults().span(2, 1).applyTo(listLabel);

		// SWT.CHECK gives each row a checkbox; the edit and delete buttons act on the checked
		// rows, not on the highlighted selection.
		table = new Table(tableComp, SWT.BORDER | SWT.CHECK | SWT.MULTI
				| SWT.FULL_SELECTION);

		tableViewer = new CheckboxTableViewer(table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData tableGd = new GridData(GridData.FILL_BOTH);
		// The label spans both columns, so the table starts in column one and spans four rows,
		// while the three buttons fill column two beside it, one per row.
		tableGd.verticalSpan = 4;
		// Height hint is one sixth of the shell's preferred height; for example, a preferred
		// height of 600 gives 100 pixels.
		tableGd.heightHint = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT).y / 6;
		table.setLayoutData(tableGd);

		CMTableColumn allCheckColumn = new CMTableColumn(table, SWT.NONE,SWT.CENTER,false, 50, "全选");
		new CMTableColumn(table, SWT.NONE,SWT.CENTER,true, 300, "模板名称");
		
		// 全选
		allCheckColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The table's viewer reads and sets its checks. If not every row is checked, all
				// rows become checked; otherwise all are cleared. An empty table counts as fully
				// checked, so it just clears.
				if (tableViewer != null && tableViewer.getCheckedElements().length != table.getItemCount()) {
					tableViewer.setAllChecked(true);
				} else if (tableViewer != null && tableViewer.getCheckedElements().length == table.getItemCount()) {
					tableViewer.setAllChecked(false);
				}
			}
		});

		// label 标签提供者
		tableViewer.setLabelProvider(new SMSTplTableLabelProvider());
		// Table input is a list of template names, so each row element, checked element and
		// getElementAt result is a String name.
		tableViewer.setContentProvider(new ContentProvider());
		
		addBtn = new CMButton(tableComp, SWT.NONE, "新增");
		
		editBtn = new CMButton(tableComp, SWT.NONE, "修改");
		
		delBtn = new CMButton(tableComp, SWT.NONE, "删除");
	
		Composite previewComp = new Composite(composite,SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(previewComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(previewComp);
		
		CLabel previewLabel = new CLabel(previewComp, SWT.NONE);
		previewLabel.setText("短信内容预览");
		GridDataFactory.fillDefaults().applyTo(previewLabel);
		
		previewText = new Text(previewComp,SWT.BORDER|SWT.MULTI|SWT.WRAP|SWT.READ_ONLY);
		previewText.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(previewText);
		
		// initData and the listeners need the table viewer and the preview box, so they are wired
		// only after all widgets are created.
		initData();
		buildBtnListener();
	}
	
	private void buildBtnListener() {
		table.addMouseListener(new MouseAdapterForTable(tableViewer){
			@Override
			public void mouseDown(MouseEvent e) {
				// getSelectionIndex is -1 when no row is selected, and the emptiness check below
				// skips the preview when no name comes back.
				super.mouseDown(e);
				String tplName = (String) tableViewer.getElementAt(table.getSelectionIndex());
				if(StringUtils.isNotEmpty(tplName)){
					previewText.setText(templates.get(tplName));
				}
			}
		});
		
		addBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null name opens the template dialog in add mode.
				new SMSTplDialog(getShell(),null).open();
				initData();
			}
		});
		
		editBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] selectedRows = tableViewer.getCheckedElements();
				// Editing needs exactly one checked row: none or several show a message and stop
				// before the edit dialog opens.
				if(selectedRows.length ==0 ){
					MsgDialog.openInformation(null, "修改提示", "请选择要修改的模板!");
					return ;
				}else if(selectedRows.length > 1){
					MsgDialog.openInformation(null, "修改提示", "只能选择一条模板进行修改!");
					return ;
				}
				new SMSTplDialog(getShell(),(String)selectedRows[0]).open();
				initData();
			}
		});
		
		delBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] selectedRows = tableViewer.getCheckedElements();
				if(selectedRows.length ==0 ){
					MsgDialog.openInformation(null, "删除提示", "请选择要删除的模板!");
					return ;
				}
				// The map is re-read from the store rather than taken from the cache, and deletion
				// proceeds only when stored data exists and the user confirms.
				String t = getPreferenceStore().getString(IMPreferenceConstants.TPL_PREF_KEY);
				if(StringUtils.isNotEmpty(t)){
					Map<String,String> map = JSONUtil.text2map(t);
					if(MsgDialog.openConfirm(null,"删除确认","您确认要删除所选模板吗?")){
						for (Object obj:selectedRows) {
							String tplName = (String) obj;
							map.remove(tplName);
							// Each removal writes the reduced map back to the store, so the store
							// reflects every name removed so far.
							getPreferenceStore().setValue(IMPreferenceConstants.TPL_PREF_KEY, JSONUtil.vo2text(map));
							tableViewer.setInput(new ArrayList<String>(JSONUtil.text2map(t).keySet()));
						}
					}
				}
				// Runs whether or not anything was deleted, reloading the cache and table from the
				// store.
				initData();
			}
		});
	}
	
	private void initData() {
    	String t = getPreferenceStore().getString(IMPreferenceConstants.TPL_PREF_KEY);
    	// With an empty stored string, both the cache and the table input keep their previous
    	// values and only a refresh happens.
    	if(StringUtils.isNotEmpty(t)){
			templates = JSONUtil.text2map(t);
	    	tableViewer.setInput(new ArrayList<String>(templates.keySet()));
    	}
    	tableViewer.refresh();
	}
	
	/**
	 * Returns the store captured in the constructor, so every read and write in this dialog goes
	 * to the same preferences.
	 */
	private IPreferenceStore getPreferenceStore() {
		return store;
	}
}
