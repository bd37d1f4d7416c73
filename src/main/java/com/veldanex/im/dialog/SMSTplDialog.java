/*
 * Adds or edits one named SMS template. The templates live as a single JSON name-to-content map in
 * the plugin preferences under TPL_PREF_KEY. The constructor loads that map. A null or empty
 * tplName means add mode, while a name fills the fields from the map. okPressed validates the
 * fields, writes the whole map back and closes, so callers can reload from the store afterwards.
 */
package com.veldanex.im.dialog;

import cftcard.im.Activator;

import com.veldanex.im.util.IMPreferenceConstants;
import com.veldanex.server.util.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.CMLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * <p>短信模板编辑对话框<p>
 */
public class SMSTplDialog extends CMDialog {

	private IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	/**
	 * The template being edited, or null/empty when adding; it selects the title prefix and
	 * whether initData fills the fields.
	 */
	private String tplName;
	private Text nameText;
	private Text contentText;
	/**
	 * Holds all templates, not just this one, because okPressed rewrites the entire stored map.
	 */
	private Map<String, String> templates = new HashMap<>();
	
	public SMSTplDialog(Shell parentShell,String tplName) {
		super(parentShell);
		setShellStyle(getShellStyle()|SWT.RESIZE);
		this.tplName = tplName;
		
		String t = store.getString(IMPreferenceConstants.TPL_PREF_KEY);
		if(StringUtils.isNotEmpty(t)){
			templates = JSONUtil.text2map(t);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText((StringUtils.isEmpty(tplName)?"新增":"编辑")+"短信模板");
		Composite top = new Composite(container, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(top);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(top);
		
		CMLabel nameLabel = new CMLabel(top, SWT.NONE,"名称");
		GridDataFactory.fillDefaults().applyTo(nameLabel);
		nameText = new Text(top, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nameText);
		
		CMLabel contentLabel = new CMLabel(top, SWT.NONE,"内容");
		GridDataFactory.fillDefaults().span(2, 1).applyTo(contentLabel);
		contentText = new Text(top, SWT.BORDER|SWT.MULTI|SWT.WRAP);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(contentText);

		initData();
		
		return container;
	}

	public void initData() {
		if(StringUtils.isNotEmpty(tplName)){
			nameText.setText(tplName);
			// The name is assumed to be a key of the loaded map; its content goes straight into
			// the text box.
			contentText.setText(templates.get(tplName));
		}
    }

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
    	createButton(parent, IDialogConstants.OK_ID, "确定", true);
    	createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
    }
	
	@Override
	protected void okPressed() {
		// Both checks trim only for the emptiness test; the name and content are stored untrimmed.
		if(StringUtils.isEmpty(nameText.getText().trim())){
			MsgDialog.openInformation(null, "提示", "请输入名称");
			return ;
		}
		
		if(StringUtils.isEmpty(contentText.getText().trim())){
			MsgDialog.openInformation(null, "提示", "请输入内容");
			return ;
		}
		
		// Renaming drops the old key first. For example, editing "A" into "B" removes "A" and then
		// puts "B", leaving one entry instead of two.
		if(StringUtils.isNotEmpty(tplName) && !tplName.equals(nameText.getText())){
			templates.remove(tplName);
		}
		
		// put replaces any existing template with the same name, so saving under a name that
		// already exists overwrites that template.
		templates.put(nameText.getText(), contentText.getText());
		store.setValue(IMPreferenceConstants.TPL_PREF_KEY, JSONUtil.vo2text(templates));
		
		super.okPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(350, 300);
	}

	@Override
    protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		int x = shell.getLocation().x + (shell.getBounds().width - getInitialSize().x) / 2;
		int y = shell.getLocation().y + (shell.getBounds().height - getInitialSize().y) / 2;
		return new Point(x, y);
    }
}
