/*
 * Preference page that shows the merchant's SMS balance, a recharge button and two switches for
 * order SMS notices. init sends a settings request over the shared WebSocket client, then copies
 * the counts and a bit mask from the plug-in store, turning two bits of the mask into the boolean
 * keys that the field editors bind to. updateSmsLeftCount reads the counts back from the store
 * into the label; the refresh link calls it one second after sending a new request. Recharge opens
 * an external browser on a page built from the merchant id, or a registration prompt when no id is
 * set.
 */
package com.veldanex.im.preference;

import cftcard.im.Activator;

import com.veldanex.im.util.IMMessageConstants;
import com.veldanex.im.util.IMPreferenceConstants;
import com.veldanex.server.common.ServerResources;
import com.veldanex.server.websocket.DefaultWebSocketClient;
import com.o2o.messagevo.HeadVO;
import com.o2o.messagevo.MessageVO;

import java.net.URL;

import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class SMSPage extends FieldEditorPreferencePage implements
IWorkbenchPreferencePage {
	private Composite labelComposite;
	private Label tipLabel;
	private Link refreshLink;
	/**
	 * Null or empty means no merchant is registered, and in that case both the server request and
	 * the recharge are held back.
	 */
	private String merId;
	private int smsLeftCount;
	private int smsUsedCount;
	/**
	 * Bit mask of SMS options, tested in init against RECV_SMS_ORDER_CREATE and
	 * RECV_SMS_ORDER_SIGN.
	 */
	private int setting;
	
	/**
	 * The merchant id is read from the workbench store rather than this plug-in's store, here and
	 * again before a recharge.
	 */
	public SMSPage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		merId=WorkbenchPlugin.getDefault().getPreferenceStore().getString("o2oMerchantId");
	}
	
	@Override
	protected void createFieldEditors() {
		Composite container = new Composite(getFieldEditorParent(), SWT.NONE);
		// Two columns: the left cell holds the count label and the refresh link, and the right
		// cell holds the recharge button.
		container.setLayout(new GridLayout(2, false));
		GridData containerGd = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(containerGd);
		
		labelComposite=new Composite(container, SWT.NONE);
		labelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		labelComposite.setLayout(new GridLayout(2, false));
		
		tipLabel=new Label(labelComposite, SWT.NONE);
		// Placeholder text until updateSmsLeftCount runs at the end of this method.
		tipLabel.setText("您的账户可用短信: 0 条；已用短信：0条");
		tipLabel.setLayoutData(new GridData());
		
		refreshLink=new Link(labelComposite, SWT.NONE);
		refreshLink.setText("<a>更新</a>");
		refreshLink.setLayoutData(new GridData());
		refreshLink.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				requestSmsCountFromServer();
				try {
					// The send does not wait for an answer, and this one-second pause comes before
					// the counts are read again from the store.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				updateSmsLeftCount();
			}
		});
		
		Button chargeBtn = new CMButton(container, SWT.PUSH, "充值");
		// Assumes the button already carries GridData; if its layout data were null, the field
		// writes below would throw.
		GridData chargeBtnGd = (GridData)chargeBtn.getLayoutData();
		chargeBtnGd.horizontalAlignment=GridData.END;
		chargeBtnGd.verticalAlignment=GridData.CENTER;
		// Aligning to END while grabbing the spare width pushes the button to the right edge of
		// its column.
		chargeBtnGd.grabExcessHorizontalSpace=true;
		chargeBtn.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent event) {
				// merchantRegistered reads merId again, so an id saved after the page opened is
				// the one used in the URL.
				if(merchantRegistered()){
					try {						
						IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
						// Example: a host value H and a merchant id 42 give H42/smsChargeMer.htm;
						// no separator is inserted, so any separator has to come from the host
						// value.
						browser.openURL(new URL(ServerResources.getO2OHost()+merId+"/smsChargeMer.htm"));			
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		// Placed on the field-editor parent rather than inside container, so it sits below the
		// balance row and spans two columns.
		Group group = new Group(getFieldEditorParent(), SWT.NONE);
		group.setText("短信服务");
		final GridLayout groupLayout = new GridLayout();
		group.setLayout(groupLayout);
		final GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		group.setLayoutData(gd);
		
		// Each editor loads and stores its boolean under the key that init filled from the setting
		// mask.
		BooleanFieldEditor orderCreateEditor = new BooleanFieldEditor(IMPreferenceConstants.SMS_SWITCH_ORDER_CREATE,"接收客户下单短信通知", group);
		addField(orderCreateEditor);
		BooleanFieldEditor orderDoneEditor = new BooleanFieldEditor(IMPreferenceConstants.SMS_SWITCH_ORDER_DONE,"接收客户签收短信通知", group);
		addField(orderDoneEditor);
		// Replaces the zero placeholder with the counts that init read.
		updateSmsLeftCount();
	}
	
	public void init(IWorkbench workbench) {
		// Hides the Restore Defaults and Apply buttons.
		super.noDefaultAndApplyButton();
		// The reply is not awaited, so the counts read next are whatever the store holds at this
		// moment.
		requestSmsCountFromServer();
		smsLeftCount=getPreferenceStore().getInt(IMPreferenceConstants.SMS_QUANTITY);
		smsUsedCount=getPreferenceStore().getInt(IMPreferenceConstants.SMS_USED_QUANTITY);
		setting=getPreferenceStore().getInt(IMPreferenceConstants.SMS_SETTING);
		// init runs before the field editors are created, so they load these values. Example: a
		// setting with the RECV_SMS_ORDER_CREATE bit set and the RECV_SMS_ORDER_SIGN bit clear
		// turns the first switch on and the second off.
		getPreferenceStore().setValue(IMPreferenceConstants.SMS_SWITCH_ORDER_CREATE,(setting & IMMessageConstants.RECV_SMS_ORDER_CREATE)!=0);
		getPreferenceStore().setValue(IMPreferenceConstants.SMS_SWITCH_ORDER_DONE,(setting & IMMessageConstants.RECV_SMS_ORDER_SIGN)!=0);
	}
	
	/**
	 * 从服务器更新用户的短信数量
	 */
	private void requestSmsCountFromServer(){	
		// When no merchant id is set, nothing is sent and the stored counts stay as they are.
		if(merId!=null && !merId.equals("")){
			HeadVO headVO=new HeadVO(IMMessageConstants.DATA_SOURCE_RCP,IMMessageConstants.DATA_MODE_JSON,IMMessageConstants.TYPE_CODE_SMS_SETTINGS);
			// Example: merId 42 gives the body {"merId":"42"}.
			MessageVO mvo=new MessageVO(headVO,"{\"merId\":\""+merId+"\"}");
			DefaultWebSocketClient.getInstance().send(mvo);
		}	
	}
	
	/**
	 * Needs tipLabel and labelComposite, so it can only run after createFieldEditors. The layout
	 * call lets the label take the width that longer numbers need.
	 */
	public void updateSmsLeftCount(){
		smsLeftCount=getPreferenceStore().getInt(IMPreferenceConstants.SMS_QUANTITY);
		smsUsedCount=getPreferenceStore().getInt(IMPreferenceConstants.SMS_USED_QUANTITY);
		tipLabel.setText("您的账户可用短信: "+smsLeftCount+" 条"+"；已用短信："+smsUsedCount+"条");
		labelComposite.layout();
	}
	
	private boolean merchantRegistered(){
		// Reads the workbench store again so that an id saved since construction is seen, and
		// updates merId for the recharge URL.
		merId=WorkbenchPlugin.getDefault().getPreferenceStore().getString("o2oMerchantId");
		if(merId==null || merId.equals("")){
			MsgDialog.openInformation(null,
					"商户注册提示",
					"请先在系统管理-参数设置-网络推广-商户入驻页或登陆http://www.merchant-portal.example完成商户注册,并在网络推广页\n设置您的\"商户ID\"和\"身份识别码\".");
			// Opens the preferences dialog on the page with this id so the merchant can register;
			// returning false stops the recharge page from opening.
			PreferenceDialog registryDialog= PreferencesUtil.createPreferenceDialogOn(null, "com.veldanex.webapp.shopAdd", null, null);
			registryDialog.open();
			return false;
		}
		return true;
	}
}
