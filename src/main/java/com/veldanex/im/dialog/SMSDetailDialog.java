/*
 * Shows one sent SMS record read-only. The constructor takes an array holding the send-box entry
 * and its customer. createDialogArea builds the labelled text fields and then calls initData to
 * fill them. Disabling the enclosing composite blocks editing, only an OK button is offered, and
 * the dialog opens at 300 by 400 centred over the active workbench window.
 */
package com.veldanex.im.dialog;

import cftcard.im.Activator;

import com.veldanex.im.util.IMPreferenceConstants;
import com.veldanex.server.po.Customer;
import com.veldanex.server.po.SMSendBox;
import com.veldanex.server.util.DateUtil;
import com.veldanex.server.util.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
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
 * <p>短信详情对话框<p>
 */
public class SMSDetailDialog extends CMDialog {

	/**
	 * The plugin's preference store, read once in the constructor for the saved template JSON.
	 */
	private IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	private Text nameText;
	private Text mobileText;
	private Text contentText;
	private Text timeText;
	private Text statusText;
	/**
	 * Expected layout is index 0 an SMSendBox and index 1 its Customer. When the array is null,
	 * initData leaves every field blank.
	 */
	private Object[] array;
	private Map<String, String> templates = new HashMap<>();

	
	public SMSDetailDialog(Shell parentShell,Object[] array) {
		super(parentShell);
		setShellStyle(getShellStyle()|SWT.RESIZE);
		this.array = array;
		// The template map is parsed only when the stored string is non-empty; otherwise the empty
		// map from the field initialiser stays.
		String t = store.getString(IMPreferenceConstants.TPL_PREF_KEY);
		if(StringUtils.isNotEmpty(t)){
			templates = JSONUtil.text2map(t);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("短信详情");
		Composite top = new Composite(container, SWT.NONE);
		// Two-column grid: labels sit on the left, and fields grab the spare width on the right.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(top);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(top);
		
		CMLabel nameLabel = new CMLabel(top, SWT.NONE,"姓名");
		GridDataFactory.fillDefaults().applyTo(nameLabel);
		nameText = new Text(top, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nameText);

		CMLabel mobileLabel = new CMLabel(top, SWT.NONE,"手机");
		GridDataFactory.fillDefaults().applyTo(mobileLabel);
		mobileText = new Text(top, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(mobileText);
		
		CMLabel contentLabel = new CMLabel(top, SWT.NONE,"内容");
		GridDataFactory.fillDefaults().span(2, 1).applyTo(contentLabel);
		contentText = new Text(top, SWT.BORDER|SWT.MULTI|SWT.WRAP);
		// The content label and box span both columns, and the box alone also grabs vertical
		// space, so it takes up extra height when the dialog is resized.
		GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(contentText);
		
		CMLabel timeLabel = new CMLabel(top, SWT.NONE,"时间");
		GridDataFactory.fillDefaults().applyTo(timeLabel);
		timeText = new Text(top, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(timeText);
		
		CMLabel statusLabel = new CMLabel(top, SWT.NONE,"状态");
		GridDataFactory.fillDefaults().applyTo(statusLabel);
		statusText = new Text(top, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(statusText);
		
		// initData writes into the Text widgets, so it must run here, after all of them exist.
		initData();
		
		// Disabling the parent composite stops input to every field inside it, which is what makes
		// the details read-only.
		top.setEnabled(false);
		return container;
	}

	public void initData() {
		if(array != null){
			SMSendBox sendItem = (SMSendBox) array[0];
			Customer customer = (Customer)array[1];
			
			nameText.setText(customer.getName());
			mobileText.setText(sendItem.getMobile());
			contentText.setText(sendItem.getContent());
			timeText.setText(DateUtil.getStringDateFormat(sendItem.getUpdateTime()));
			// A status of "1" shows the sent label and any other value shows the not-sent label;
			// equals is called on getStatus, so the status must be non-null.
			statusText.setText(sendItem.getStatus().equals("1")?"已发送":"未发送");
		}
    }
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
    	createButton(parent, IDialogConstants.OK_ID, "确定", true);
    }
	
	@Override
	protected void okPressed() {
		super.okPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(300, 400);
	}

	@Override
    protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Centres on the workbench shell using getInitialSize rather than the passed size. For
		// example, a shell at x 100 that is 1300 wide gives 100 + (1300 - 300) / 2 = 600.
		int x = shell.getLocation().x + (shell.getBounds().width - getInitialSize().x) / 2;
		int y = shell.getLocation().y + (shell.getBounds().height - getInitialSize().y) / 2;
		return new Point(x, y);
    }
	
}
