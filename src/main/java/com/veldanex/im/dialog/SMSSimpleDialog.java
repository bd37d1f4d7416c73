/*
 * Sends one SMS text to a given phone number over the shared web socket client. The constructor
 * stores the number and a suggested message. createDialogArea shows the number read-only and the
 * message editable. okPressed checks the merchant registration and the message length before
 * building and sending a batch-SMS message. A failed check keeps the dialog open, and a successful
 * send closes it.
 */
package com.veldanex.im.dialog;

import com.veldanex.im.util.IMMessageConstants;
import com.veldanex.server.util.JSONUtil;
import com.veldanex.server.websocket.DefaultWebSocketClient;
import com.o2o.messagevo.HeadVO;
import com.o2o.messagevo.MessageVO;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class SMSSimpleDialog extends CMDialog {

	/**
	 * Displays the recipient number only; the send itself uses the telephone field, not this
	 * widget's text.
	 */
	private Text telText;
	private Text infoText;
	private String merId;
	private String telephone;
	private String msg;
	
	public SMSSimpleDialog(Shell parentShell,String telephone,String msg) {
		super(parentShell);
		setShellStyle(getShellStyle()|SWT.RESIZE);
		// The merchant id is read when the dialog is built and again on each send. An empty value
		// means the merchant is not registered, and okPressed refuses to send.
		this.merId = WorkbenchPlugin.getDefault().getPreferenceStore().getString("o2oMerchantId");
		this.telephone = telephone;
		this.msg = msg;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("短信群发");
		
		Group telGroup = new Group(container,SWT.NONE);
		telGroup.setText("接收方手机号");
		telGroup.setLayout(new GridLayout(2, false));
		telGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label telLabel = new Label(telGroup, SWT.NONE);
		telLabel.setText("接收方手机号");
		
		// READ_ONLY keeps the number from being edited while still letting it be selected and
		// copied.
		telText = new Text(telGroup, SWT.BORDER|SWT.READ_ONLY);
		// SWT's Text.setText rejects null, so telephone and msg must be non-null when the dialog
		// is built.
		telText.setText(this.telephone);
		telText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Group infoGroup = new Group(container,SWT.NONE);
		infoGroup.setText("信息");
		infoGroup.setLayout(new GridLayout());
		GridData gdInfoGroup = new GridData(GridData.FILL_HORIZONTAL);
		// The height hint caps the message group at about 100 pixels rather than letting it fill
		// the dialog.
		gdInfoGroup.heightHint = 100;
		infoGroup.setLayoutData(gdInfoGroup);
		
		infoText = new Text(infoGroup, SWT.BORDER|SWT.WRAP);
		infoText.setLayoutData(new GridData(GridData.FILL_BOTH));
		infoText.setText(this.msg);
		
		return container;
	}

	@Override
	protected void okPressed() {
		// The merchant id is re-read here so that a registration completed in the preference
		// dialog opened below takes effect on the next press of Send without reopening this
		// dialog.
		this.merId = WorkbenchPlugin.getDefault().getPreferenceStore().getString("o2oMerchantId");
		if(this.merId == null || this.merId.isEmpty()){
			MsgDialog.openInformation(null, "商户注册提示", "请先在系统管理-参数设置-网络推广-商户入驻页或登陆http://www.shop-portal.example完成商户注册,并在网络推广页\n设置您的\"商户ID\"和\"身份识别码\".");
			// Opens the merchant registration preference page by its page id, then returns so the
			// dialog stays open.
			PreferenceDialog registryDialog = PreferencesUtil.createPreferenceDialogOn(null, "com.veldanex.webapp.shopAdd", null, null);
			registryDialog.open();
			return ;
		}
		
		if(infoText.getText().equals("")){
			MsgDialog.openInformation(null, "提示", "请输入短信内容");
			infoText.setFocus();
			return ;
		}else if(infoText.getText().length() > 70){
			MsgDialog.openInformation(null, "提示", "短信内容超长，最多可输入70个字符");
			infoText.setFocus();
			return ;
		}
		
		// The payload keys mobiles, merId and message are serialised to JSON and carried as the
		// body of a MessageVO whose header marks an RCP source, JSON mode and batch-SMS type.
		Map<String,String> map = new HashMap<String, String>();
		map.put("mobiles", this.telephone);
		map.put("merId", this.merId);
		map.put("message", infoText.getText());
		
		HeadVO headVO = new HeadVO(IMMessageConstants.DATA_SOURCE_RCP,IMMessageConstants.DATA_MODE_JSON,IMMessageConstants.TYPE_CODE_SMS_BATCH);
		
		MessageVO mvo = new MessageVO(headVO,JSONUtil.vo2text(map));
		
		DefaultWebSocketClient.getInstance().send(mvo);
		// Closing happens only after send is called; every validation branch above returns before
		// this point, leaving the dialog open.
		super.okPressed();
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
    	createButton(parent, IDialogConstants.OK_ID, "发送", true);
    	createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
    }
	
	@Override
	protected Point getInitialSize() {
		return new Point(600, 550);
	}

	@Override
    protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		int x = shell.getLocation().x + (shell.getBounds().width - getInitialSize().x) / 2;
		int y = shell.getLocation().y + (shell.getBounds().height - getInitialSize().y) / 2;
		return new Point(x, y);
    }
}
