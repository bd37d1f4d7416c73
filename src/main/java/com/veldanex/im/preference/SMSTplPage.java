/*
 * Preference page that lists SMS templates by name in a checkbox table, shows a clicked template's
 * text in a preview, and adds, edits and deletes templates. initData parses the stored JSON text
 * into the templates map and gives its names to the table, and each button handler ends by calling
 * it again so the rows follow the store. Adding and editing go through SMSTplDialog, which is
 * given null for a new template or the single checked name to edit. Deleting removes the checked
 * names from a freshly parsed map and writes the map back as JSON.
 */
package com.veldanex.im.preference;

import cftcard.im.Activator;

import com.veldanex.im.dialog.SMSTplDialog;
import com.veldanex.im.provider.ContentProvider;
import com.veldanex.im.provider.SMSTplTableLabelProvider;
import com.veldanex.im.util.IMPreferenceConstants;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Lists SMS templates kept as one JSON map of name to text under the key IMPreferenceConstants.TPL_PREF_KEY; rows are the
 * template names.
 */
public class SMSTplPage extends PreferencePage implements
		IWorkbenchPreferencePage {
	private CheckboxTableViewer tableViewer;
	private Table table;
	private Button addBtn;
	private Button editBtn;
	private Button delBtn;
	/**
	 * Last parsed store value, read by the preview; initData replaces it whenever stored text is
	 * found and keeps the old map when the store is empty.
	 */
	private Map<String, String> templates=new HashMap<String, String>();
	private Text previewText;

	public SMSTplPage() {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData compositeGd = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(compositeGd);
		createTableViewer(composite);		
		return composite;
	}
	
	private void createTableViewer(Composite composite){
		Composite tableComp=new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2)
				.applyTo(tableComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tableComp);
		
		CLabel listLabel = new CLabel(tableComp, SWT.NONE);
		listLabel.setText("短信模板设置");
		GridDataFactory.fillDefaults().span(2, 1).applyTo(listLabel);
		
		// CHECK gives each row the checkbox that the edit and delete buttons read, and MULTI lets
		// several rows be highlighted.
		table=new Table(tableComp, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		
		tableViewer=new CheckboxTableViewer(table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);	

		GridData tableGd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Spanning four rows lets the three buttons stack in the second column beside the table.
		tableGd.verticalSpan = 4;
		// Height hint is a sixth of the shell's preferred height; for example, a preferred height
		// of 600 pixels gives 100.
		tableGd.heightHint = (getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT).y) / 6;
		table.setLayoutData(tableGd);
		
		CMTableColumn allCheckColumn = new CMTableColumn(table, SWT.NONE,SWT.CENTER, false, 50, "全选");	
		new CMTableColumn(table, SWT.NONE,SWT.CENTER, true, 300, "模板名称");
		allCheckColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The table's viewer reads and sets the checks.
				// Toggles the header: any unchecked row checks all, and all checked clears all. An
				// empty table counts as all checked and is cleared.
				if (tableViewer != null
						&& tableViewer.getCheckedElements().length != table
								.getItemCount()) {
					tableViewer.setAllChecked(true);
				} else if (tableViewer != null
						&& tableViewer.getCheckedElements().length == table
								.getItemCount()) {
					tableViewer.setAllChecked(false);
				}
			}
		});

		tableViewer.setLabelProvider(new SMSTplTableLabelProvider());
		// Its input is the List of template names that initData passes in.
		tableViewer.setContentProvider(new ContentProvider());
		
		addBtn = new CMButton(tableComp, SWT.NONE, "新增");
		editBtn = new CMButton(tableComp, SWT.NONE, "修改");
		delBtn = new CMButton(tableComp, SWT.NONE, "删除");
		
		Composite previewComp=new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(previewComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(previewComp);
		
		CLabel previewLabel = new CLabel(previewComp, SWT.NONE);
		previewLabel.setText("短信内容预览");
		GridDataFactory.fillDefaults().applyTo(previewLabel);
		
		// Read-only so the preview cannot be typed in; the white background is set explicitly.
		previewText=new Text(previewComp, SWT.READ_ONLY|SWT.WRAP|SWT.MULTI|SWT.BORDER);
		previewText.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(previewText);
		
		// Needs tableViewer, so it comes after the viewer is built and before the listeners that
		// call it again.
		initData();
		buildBtnListener();
	}
	
	private void buildBtnListener(){
		table.addMouseListener(new MouseAdapterForTable(tableViewer){
			@Override
			public void mouseDown(MouseEvent e) {	
				super.mouseDown(e);
				// With no row selected the index is -1, the viewer returns null and the preview is
				// left unchanged.
				String tplName=(String) tableViewer.getElementAt(table.getSelectionIndex());
				if(StringUtils.isNotEmpty(tplName))previewText.setText(templates.get(tplName));
			}
		});
		
		addBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A null name opens the dialog for a new template, and initData then reads the
				// store again.
				SMSTplDialog dialog=new SMSTplDialog(getShell(),null);
				dialog.open();
				initData();
			}
		});
		
		editBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Works on checked rows, not highlighted ones, and exactly one row must be
				// checked.
				Object[] selectedRows=tableViewer.getCheckedElements();				
				if(selectedRows.length==0){
					MsgDialog.openInformation(null,
							"修改提示",
							"请选择要修改的模板!");
					return;
				}
				else if(selectedRows.length>1){
					MsgDialog.openInformation(null,
							"修改提示",
							"只能选择一条模板进行修改!");
					return;
				}
				SMSTplDialog dialog=new SMSTplDialog(getShell(),(String)selectedRows[0]);
				dialog.open();
				initData();
			}
		});
		
		delBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] selectedRows=tableViewer.getCheckedElements();
				
				if(selectedRows.length==0){
					MsgDialog.openInformation(null,
							"删除提示",
							"请选择要删除的模板!");
					return;
				}
				// Parses the store again rather than reusing the field, so the removals apply to
				// what is saved.
				String t=getPreferenceStore().getString(IMPreferenceConstants.TPL_PREF_KEY);
				if(StringUtils.isNotEmpty(t)){
					Map<String, String> templates = JSONUtil.text2map(t);
					if(MsgDialog.openConfirm(null,
							"删除确认", "您确认要删除所选模板吗?")){
						for(Object obj : selectedRows){
							String tplName=(String)obj;
							templates.remove(tplName);
							// Writing inside the loop saves the map after each removal, so the
							// stored JSON loses one name on each pass.
							getPreferenceStore().setValue(IMPreferenceConstants.TPL_PREF_KEY, JSONUtil.vo2text(templates));
							tableViewer.setInput(new ArrayList<String>(JSONUtil.text2map(t).keySet()));
						}
					}				
				}
				// Runs even when the store was empty or the delete was cancelled, and rebuilds the
				// rows from the store.
				initData();
			}
		});
	}
	
	private void initData(){
		String t=getPreferenceStore().getString(IMPreferenceConstants.TPL_PREF_KEY);
		// When the stored text is empty, the previous input and map are kept and the table is only
		// refreshed.
		if(StringUtils.isNotEmpty(t)){		
			templates = JSONUtil.text2map(t);
			// Rows follow the key order of the map that text2map returns.
			tableViewer.setInput(new ArrayList<String>(templates.keySet()));			
		}	
		tableViewer.refresh();
	}
	
	public void init(IWorkbench workbench) {
		// Hides Restore Defaults and Apply; the delete handler writes to the store itself.
		super.noDefaultAndApplyButton();
	}
}
