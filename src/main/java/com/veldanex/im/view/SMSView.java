/*
 * Builds an SMS mailbox view: a tree switches between the draft and sent boxes, a query panel
 * filters rows, and a checkbox table lists each message paired with its customer. Picking a box
 * sets status, and initQuery puts it into the inherited query object together with the filled
 * filter fields before initData reloads the table. Checked drafts are either sent as one batch
 * over the WebSocket client, when they all share the same content, or handed to a scheduling
 * dialog after a balance check. validateEnoughSmsCount asks the server for the balance, waits one
 * second, then compares the stored quantity with the needed count.
 */
package com.veldanex.im.view;

import cftcard.im.Activator;

import com.veldanex.im.dialog.SMSBatchDialog;
import com.veldanex.im.dialog.SMSDetailDialog;
import com.veldanex.im.dialog.SMScheduleDialog;
import com.veldanex.im.handlers.SMSTplSettingHandler;
import com.veldanex.im.provider.ContentProvider;
import com.veldanex.im.provider.SMSTableLabelProvider;
import com.veldanex.im.util.IMMessageConstants;
import com.veldanex.im.util.IMPreferenceConstants;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.po.SMSendBox;
import com.veldanex.server.util.CommandUtil;
import com.veldanex.server.util.CommonCheck;
import com.veldanex.server.util.JSONUtil;
import com.veldanex.server.util.ThemeUtil;
import com.veldanex.server.util.UIUtil;
import com.veldanex.server.websocket.DefaultWebSocketClient;
import com.o2o.messagevo.HeadVO;
import com.o2o.messagevo.MessageVO;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMComposite;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.part.CMViewPart;

/**
 * Builds on CMViewPart, whose inherited fields composite, tableViewer, table, queryBtn, deleteBtn,
 * operateGroup, allCheckColumn, po, obj and cftBaseService this class fills in or uses.
 */
public class SMSView extends CMViewPart {
	
	private  Text queryNameTxt;
	private  Text queryMobileText;
	private  Text queryContentText;
	private Menu rightMouseMenu;
	private TreeItem sentBoxItem;
	private TreeItem draftBoxItem;
	private Tree tree;
	/**
	 * "0" marks the draft box and "1" the sent box; initQuery copies it into the query map under
	 * "status".
	 */
	private String status;
	private  Button addBatchSMSBtn;
	private  Button sendBtn;
	private  Button scheduleBtn;
	private  CMButton tplSettingBtn;

	public SMSView(){
		super();
		// The SMS service set here is the one initDelete calls to remove rows.
		cftBaseService = serviceFactory.getSmsService();
	}

	@Override
	public void createComposite(Composite parent) {
		
		// The two-column grid places a 300-pixel-wide left panel (tree, query group, operate
		// group) beside the message table, which fills the rest.
		composite = new CMComposite(parent, SWT.CENTER,true);
		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL 
				| GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
		
	    Composite dataCom = new CMComposite(composite, SWT.None,true);
		GridLayout data_GridLayout = new GridLayout();
		data_GridLayout.numColumns = 1;
		dataCom.setLayout(data_GridLayout);
		GridData compGd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_VERTICAL
				| GridData.VERTICAL_ALIGN_FILL);
		compGd.widthHint=300;
		dataCom.setLayoutData(compGd);
		//tree
		tree = new Tree(dataCom, SWT.BORDER);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL 
				| GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
		//Root Item
		TreeItem rootItem = new TreeItem(tree, SWT.None);
		rootItem.setText("我的信箱");
		
		draftBoxItem = new TreeItem(rootItem, SWT.None);
		draftBoxItem.setText("草稿箱");
		// The Integer tags 2 (drafts) and 1 (sent) are what the tree listener compares against, so
		// changing either value means changing that listener too.
		draftBoxItem.setData(2);
		
		sentBoxItem = new TreeItem(rootItem, SWT.None);
		sentBoxItem.setText("已发送");
		sentBoxItem.setData(1);
		
		rootItem.setExpanded(true);
		
		//构建查询面板
		Group queryGroup = new Group(dataCom, SWT.None);
		queryGroup.setText("查询");
		
		GridLayout queryGridLayout = new GridLayout();
		queryGridLayout.numColumns = 2;
		queryGroup.setLayout(queryGridLayout);
		
		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		queryGroup.setLayoutData(gridData);
		
		GridData queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		
		Label queryLabel = new Label(queryGroup, SWT.None);
		queryLabel.setText("姓名");
		queryNameTxt = new Text(queryGroup, SWT.BORDER);
		queryNameTxt.setLayoutData(queryGroupGridData);
		
		Label queryMobileLabel = new Label(queryGroup, SWT.None);
		queryMobileLabel.setText("手机");
		queryMobileText = new Text(queryGroup, SWT.BORDER);
		queryMobileText.setLayoutData(queryGroupGridData);
		
		Label queryContentLabel = new Label(queryGroup, SWT.None);
		queryContentLabel.setText("内容");
		queryContentText = new Text(queryGroup, SWT.BORDER);
		queryContentText.setLayoutData(queryGroupGridData);
			
		queryBtn = new Button(queryGroup, SWT.None);
		queryBtn.setText("查询");
		
		//构建操作面板
		operateGroup = new Group(dataCom, SWT.None);
		operateGroup.setText("操作");
		
		GridLayout operateGridLayout = new GridLayout();
		// With four columns, the delete, batch, send and schedule buttons fill the first row. The
		// template button is spanned over two cells on the next row.
		operateGridLayout.numColumns = 4;
		operateGroup.setLayout(operateGridLayout);
		operateGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		deleteBtn = new Button(operateGroup, SWT.None);
		deleteBtn.setText("删除");
		
		addBatchSMSBtn = new Button(operateGroup,SWT.None);
		addBatchSMSBtn.setText("新增群发");
		ThemeUtil.renderButton(addBatchSMSBtn, "新增群发",71,25);
		
		sendBtn = new Button(operateGroup,SWT.None);
		sendBtn.setText("发送");
		ThemeUtil.renderButton(sendBtn, "发送");
		
		scheduleBtn = new Button(operateGroup,SWT.None);
		scheduleBtn.setText("定时发送设置");
		ThemeUtil.renderButton(scheduleBtn, "定时发送设置",88,25);
		
		tplSettingBtn = new CMButton(operateGroup, SWT.PUSH, "短信模板设置",88,25);
		((GridData)tplSettingBtn.getLayoutData()).horizontalSpan = 2;
		
		//创建表格
		tableViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER | SWT.FULL_SELECTION |SWT.MULTI);
		
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL 
				| GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
		
		// Column order must match SMSTableLabelProvider: 0 is the check column and 1 the ID, both
		// given empty text, then 2 to 8 for name through schedule time. ID, batch number and
		// status are created with width 0.
		allCheckColumn = new CMTableColumn(table,SWT.None,SWT.CENTER,false,50,"选择");
		new CMTableColumn(table,SWT.None,SWT.CENTER,false,0,"ID");
		new CMTableColumn(table,SWT.None, SWT.CENTER, true, 120, "姓名",po,"name",this);
		new CMTableColumn(table,SWT.None, SWT.CENTER, true, 100, "手机",po,"mobile",this);
		new CMTableColumn(table,SWT.None, SWT.CENTER, true, 0, "批号",po,"batchNo",this);
		new CMTableColumn(table,SWT.None, SWT.CENTER, true, 400, "内容",po,"content",this);
		new CMTableColumn(table,SWT.None, SWT.CENTER, true, 0, "状态",po,"status",this);
		new CMTableColumn(table,SWT.None, SWT.CENTER, true, 150, "时间",po,"updateTime",this);
		new CMTableColumn(table,SWT.None, SWT.CENTER, true, 150, "定时设置",po,"scheduleTime",this);
		
		// The label provider expects each element to be an Object[] of {SMSendBox, Customer}; the
		// double-click, menu, send and schedule handlers read the SMSendBox from slot 0 of that
		// same shape.
		tableViewer.setLabelProvider(new SMSTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());
		
		// Both calls use the table and buttons built above, so they must run after widget
		// creation.
		buildListener();
		createMenu();
		
		// The view opens on the draft box, so status starts as "0" and the send and schedule
		// buttons start enabled, as the tree listener sets them for drafts.
		tree.setSelection(draftBoxItem);
		status="0";
		sendBtn.setEnabled(true);
		scheduleBtn.setEnabled(true);
	}

	private void buildListener() {
		
		table.addMouseListener(new MouseAdapterForTable(tableViewer){
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// With no row selected, the element is expected to come back null, and the null
				// check then opens no dialog.
				Object[] obj = (Object[]) tableViewer.getElementAt(table.getSelectionIndex());
				if (obj != null) {
					SMSDetailDialog detailDialog = new SMSDetailDialog(table.getShell(),obj);
					detailDialog.open();
				}
			}
		});
		
		tree.addSelectionListener(new SelectionAdapter(){
			@Override 
			public void widgetSelected(SelectionEvent e){
				TreeItem item = (TreeItem) e.item;
				// Only drafts can be sent or scheduled; after switching boxes the query is rebuilt
				// before data is reloaded. The root item carries no data and keeps the box shown.
				if(Integer.valueOf(1).equals(item.getData())){
					 status = "1";
					 sendBtn.setEnabled(false);
					 scheduleBtn.setEnabled(false);
				}else if(Integer.valueOf(2).equals(item.getData())){
					status="0";
					sendBtn.setEnabled(true);
					scheduleBtn.setEnabled(true);
				}
				initQuery();
				initData();
			}
		});
		
		addBatchSMSBtn.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Only the dialog's return code is used here.
				int ret= new SMSBatchDialog(table.getShell()).open();
				// The view is refreshed only for OK or the save-draft button.
				if(ret==Dialog.OK||ret==SMSBatchDialog.SAVE_DRAFT_BTN_ID){
					// Refreshes by view id rather than calling initData directly.
					UIUtil.refreshView("com.veldanex.im.view.SMSView");
				}
			}
		});
		
		sendBtn.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				
				// Reads the checked rows rather than the selected ones.
				CheckboxTableViewer ctv = (CheckboxTableViewer) tableViewer;
				// Checked rows are gathered across the whole table, not just the visible
				// selection.
				Object[] selectedRows = ctv.getCheckedElements();
				
				if(selectedRows.length==0){
					MsgDialog.openInformation(null, "发送提示", "请选择要发送的短信");
					return;
				}
				//判断所有的记录的短信内容是否相同
				StringBuffer mobiles = new StringBuffer();
				StringBuffer ids = new StringBuffer();
				Set<String> contentSet = new HashSet<String>();
				// Each id and mobile gets a trailing ";". For example, rows with ids 5 and 7 give
				// "5;7;". Adding contents to a set collapses duplicates, so a size above 1 means
				// the contents differ.
				for(int i =0;i<selectedRows.length;i++){
					Object[] obj = (Object[])selectedRows[i];
					SMSendBox smsItem = (SMSendBox) obj[0];
					contentSet.add(smsItem.getContent());
					mobiles.append(smsItem.getMobile()).append(";");
					ids.append(smsItem.getId()).append(";");
				}
				if(contentSet.size()>1){
					MsgDialog.openInformation(null, "发送提示", "请确认您要发送的短信内容必须相同");
					return;
				}
								
				//验证账号是否已关联
				if(!CommonCheck.merchantRegistered()) return;
				
				// The confirmation comes last, after the cheaper checks, so the user is only asked
				// once the batch is valid.
				if(!MsgDialog.openConfirm(sendBtn.getShell(), "确认发送", "您确认要发送所选短信吗?")){
					return ;
				}
				
				//组装群发消息
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobiles", mobiles.toString());
				map.put("ids",ids.toString());
				map.put("merId", WorkbenchPlugin.getDefault().getPreferenceStore().getString("o2oMerchantId"));
				// The set holds exactly one entry at this point, so its single element becomes the
				// shared message body.
				map.put("message", contentSet.iterator().next());
				HeadVO headVO = new HeadVO(IMMessageConstants.DATA_SOURCE_RCP, IMMessageConstants.DATA_MODE_JSON, 
						IMMessageConstants.TYPE_CODE_SMS_BATCH);
				// The map is serialized to JSON as the message body. The merchant id comes from
				// the WorkbenchPlugin preference store.
				MessageVO mvo = new MessageVO(headVO,JSONUtil.vo2text(map));
				//发送群发信息
				DefaultWebSocketClient.getInstance().send(mvo);
				// The table is reloaded right after the send call returns.
				initData();
			}
		});
		
		scheduleBtn.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				
				CheckboxTableViewer ctv = (CheckboxTableViewer) tableViewer;
				Object[] selectedRows = ctv.getCheckedElements();
				
				if(selectedRows.length==0){
					MsgDialog.openInformation(null, "提示", "请选择需要定时发送的短信");
					return;
				}
				
				//验证账号是否已关联
				if(!CommonCheck.merchantRegistered()) return;
				
				//验证短信条数是否已经购买
				if(!SMSView.validateEnoughSmsCount(selectedRows.length)){
					// This text re-reads SMS_QUANTITY from the Activator store, so it shows the
					// same value the check just compared.
					MsgDialog.openInformation(null, "提示",
							"当前可用短信条数:"+Activator.getDefault().getPreferenceStore().getInt(IMPreferenceConstants.SMS_QUANTITY)+
							"条，小于将发送的短信条数:"+selectedRows.length+"条，请及时充值");
					return;
				}
				
				StringBuffer ids = new StringBuffer();
				for(int i =0;i<selectedRows.length;i++){
					Object[] obj = (Object[])selectedRows[i];
					SMSendBox smsItem = (SMSendBox) obj[0];
					ids.append(smsItem.getId()).append(";");
				}
				// Splitting the joined ids drops the trailing empty entry, because String.split
				// discards trailing empty strings: "5;7;" becomes ["5","7"].
				SMScheduleDialog smScheduleDialog = new SMScheduleDialog(scheduleBtn.getShell(),ids.toString().split(";"));
				smScheduleDialog.open();
				// The reload happens however the dialog was closed.
				initData();
			}
		});
		
		tplSettingBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The handler's class name is used as the command id.
				CommandUtil.executeCommand(SMSTplSettingHandler.class.getName());
			}
		});
	}
	
	
	/**
	 * 验证当前余额是否足够
	 * @param needCount 所需要的短信条数
	 * @return true 剩余条数 >= 所需条数
	 *         false 剩余条数 < 所需条数
	 */
	public static boolean validateEnoughSmsCount(int needCount){
		// The merchant id is read from the WorkbenchPlugin store, while the balance further down
		// is read from the Activator store.
		IPreferenceStore store = WorkbenchPlugin.getDefault().getPreferenceStore();
		//查询短信余额
		String o2oMerchantId = store.getString("o2oMerchantId");
		HeadVO headVO = new HeadVO(IMMessageConstants.DATA_SOURCE_RCP, IMMessageConstants.DATA_MODE_JSON, 
				IMMessageConstants.TYPE_CODE_SMS_SETTINGS);
		// The JSON body is built by string concatenation with the merchant id placed in as is.
		MessageVO mvo = new MessageVO(headVO,"{\"merId\":\""+o2oMerchantId+"\"}");
		DefaultWebSocketClient.getInstance().send(mvo);
		//等待结果
		try {
			// The calling thread is blocked for one second; called from the schedule button, that
			// is the UI thread. The check then compares against whatever value the balance key
			// holds once the wait ends.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// If interrupted, the stack trace is printed and the check goes on with the stored
			// value.
			e.printStackTrace();
		}
		int leftCount = Activator.getDefault().getPreferenceStore().getInt(IMPreferenceConstants.SMS_QUANTITY);
		// Equal counts pass. For example, a stored balance of 10 gives true for needCount 10 and
		// false for 12.
		if(leftCount<needCount) {
			return false;
		}else {
			return true;
		}
	}
	
	private void createMenu(){
		// The popup menu has a single view item, which opens the same detail dialog as a
		// double-click.
		rightMouseMenu = new Menu(composite.getShell(), SWT.POP_UP);
		table.setMenu(rightMouseMenu);
		MenuItem view = new MenuItem(rightMouseMenu, SWT.POP_UP);
		view.setText("查看");
		view.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Object[] obj = (Object[]) tableViewer.getElementAt(table.getSelectionIndex());
				if (obj != null) {
					SMSDetailDialog detailDialog = new SMSDetailDialog(table.getShell(),obj);
					detailDialog.open();
				}
			}
		});
	}
	
	@Override
	protected void initQuery(){
		// A new map is built on each call, so filters cleared in the text fields are dropped
		// rather than left over from the last query.
		Map<String, String> queryMap = new HashMap<String, String>();
		String name = queryNameTxt.getText();
		// isNotEmpty keeps whitespace-only input, so a field holding " " still becomes a filter.
		// For example, name "abc" with the other fields empty in the draft box gives {name=abc,
		// status=0}.
		if(StringUtils.isNotEmpty(name)){
			queryMap.put("name", name);
		}
		String mobile = queryMobileText.getText();
		if(StringUtils.isNotEmpty(mobile)){
			queryMap.put("mobile", mobile);
		}
		String content = queryContentText.getText();
		if(StringUtils.isNotEmpty(content)){
			queryMap.put("content", content);
		}
		// status is always put, so every query is limited to the box chosen in the tree.
		queryMap.put("status", status);
		
		// The map is stored in the inherited obj field rather than returned.
		this.obj = queryMap;
	}
	
	@Override
	protected String initDelete(Object[] selectedRows){
		// Each row is removed through the service before it is removed from the viewer. If the
		// service throws partway, earlier rows are already gone from both.
		for (int i = 0; i < selectedRows.length; i++) {
			Object[] obj = (Object[])selectedRows[i];
			cftBaseService.remove(obj[0]);
			tableViewer.remove(selectedRows[i]);
		}
		// The same success text is returned whatever the number of rows, including none.
		return "删除成功！";
	}

}
