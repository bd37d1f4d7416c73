/*
 * Lets the user pick customers from a paged, filterable list and send them an SMS or save it as a
 * draft, optionally scheduled. The query fields fill a filter map that `initData` and the pager
 * buttons pass, with the shared `PageObject`, to the customer service, and the results are shown
 * in a checkbox table. The message text is typed in or copied from a template combo built from
 * plugin preferences. Send stores the message through the SMS service, then pushes a JSON message
 * over the WebSocket client. Save draft stores it and, when scheduling is on, gives each returned
 * id a send time.
 */
package com.veldanex.im.dialog;

import cftcard.im.Activator;

import com.veldanex.im.handlers.SMSTplSettingHandler;
import com.veldanex.im.provider.ContentProvider;
import com.veldanex.im.provider.CustomerTableLabelProvider;
import com.veldanex.im.util.IMMessageConstants;
import com.veldanex.im.util.IMPreferenceConstants;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.common.PageObject;
import com.veldanex.server.po.Customer;
import com.veldanex.server.service.CftCustomerService;
import com.veldanex.server.service.CftSmsService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.CommandUtil;
import com.veldanex.server.util.JSONUtil;
import com.veldanex.server.util.ThemeUtil;
import com.veldanex.server.websocket.DefaultWebSocketClient;
import com.o2o.messagevo.HeadVO;
import com.o2o.messagevo.MessageVO;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.CMLabel;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * 短信群发
 * 
 */
public class SMSBatchDialog extends CMDialog {

	/**
	 * Used as the draft button's id, so it becomes the dialog's return code when a draft is saved
	 * and the dialog closes.
	 */
	public static int SAVE_DRAFT_BTN_ID = 2;

	private CheckboxTableViewer tableViewer;
	private Table table;
	private Text nameText;
	private Button tplCheckBox;
	private CMCombo tplCombo;
	private Link tplSetLink;
	private Button queryBtn;

	/**
	 * Paging state shared by `initData` and the three pager handlers. Each sets the page index
	 * before calling the service, then reads the rows, total size and page count back from it.
	 */
	private PageObject po;
	/**
	 * Filter map from the last `query()` call. The pager handlers reuse it, so paging keeps the
	 * filters of the last Query press, not what is typed now.
	 */
	private Object obj;
	private Text pageText;
	private Label pageLabel;
	/**
	 * The two placeholders take the total record count and the page count, e.g. 45 records over 3
	 * pages gives "共45条记录    3页".
	 */
	private String labelFormat = "共%s条记录    %s页      ";

	private ServiceFactory serviceFactory;
	private CftCustomerService customerService;
	private CftSmsService smsService;

	private Text mobileText;
	private Text infoText;
	private String merId;
	private Button saveDraftBtn;
	private Composite tplComp;
	private DateTime dateDT;
	private DateTime timeDT;
	private Button scheduleCheck;
	private Button sendBtn;

	public SMSBatchDialog(Shell parent) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		po = new PageObject();
		serviceFactory = ServiceFactory.getInstance();
		customerService = serviceFactory.getCftCustomerService();
		smsService = serviceFactory.getSmsService();
		// Read once here; `okPressed` reads it again, so a merchant id entered while the dialog is
		// open is still picked up.
		merId = WorkbenchPlugin.getDefault().getPreferenceStore().getString("o2oMerchantId");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("短信群发");

		Group queryGroup = new Group(container, SWT.NONE);
		queryGroup.setText("查询");
		queryGroup.setLayout(new GridLayout(10, false));
		queryGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label nameLabel = new Label(queryGroup, SWT.NONE);
		nameLabel.setText("姓名");
		nameText = new Text(queryGroup, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label mobileLabel = new Label(queryGroup, SWT.NONE);
		mobileLabel.setText("手机");
		mobileText = new Text(queryGroup, SWT.BORDER);
		mobileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		queryBtn = new Button(queryGroup, SWT.NONE);
		queryBtn.setText("查询");
		ThemeUtil.renderButton(queryBtn, "查询");
		queryBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				initData();
			}
		});

		Group customerListGroup = new Group(container, SWT.NONE);
		customerListGroup.setText("请选择要发送的会员");
		customerListGroup.setLayout(new GridLayout(1, false));
		customerListGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableViewer = CheckboxTableViewer.newCheckList(customerListGroup, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		CMTableColumn allCheckColumn = new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 50, "选择");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 120, "姓名");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "电话");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "手机");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 130, "邮箱");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 140, "卡号");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150, "创建时间");
		allCheckColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The checkbox viewer reads and sets the table's check states. If any row is
				// unchecked, all rows are checked; otherwise all are cleared.
				if (tableViewer != null && tableViewer.getCheckedElements().length != table.getItemCount()) {
					tableViewer.setAllChecked(true);
				} else if (tableViewer != null && tableViewer.getCheckedElements().length == table.getItemCount()) {
					tableViewer.setAllChecked(false);
				}
			}
		});

		tableViewer.setLabelProvider(new CustomerTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());

		Group infoGroup = new Group(container, SWT.NONE);
		infoGroup.setText("短信内容");
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(50, 5).applyTo(infoGroup);
		GridData gdInfoGroup = new GridData(GridData.FILL_HORIZONTAL);
		gdInfoGroup.heightHint = 100;
		infoGroup.setLayoutData(gdInfoGroup);
		tplCheckBox = new Button(infoGroup, SWT.CHECK);
		tplCheckBox.setText("选择短信模板");
		tplCheckBox.setLayoutData(new GridData(100, 20));
		tplComp = new Composite(infoGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(tplComp);
		GridDataFactory.fillDefaults().applyTo(tplComp);
		new CMLabel(tplComp, SWT.NONE, "可用模板");
		tplCombo = new CMCombo(tplComp, SWT.READ_ONLY, getSMSTplList(), false);
		tplCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		tplSetLink = new Link(tplComp, SWT.NONE);
		tplSetLink.setText("<a>模板设置</a>");
		infoText = new Text(infoGroup, SWT.BORDER | SWT.WRAP);
		GridData infoTextGd = new GridData(GridData.FILL_BOTH);
		infoTextGd.horizontalSpan = 2;
		infoText.setLayoutData(infoTextGd);

		// The date and time pickers start hidden and only show while the schedule box is ticked.
		Composite scheduleComp = new Composite(container, SWT.NONE);
		scheduleComp.setLayout(new GridLayout(3, false));
		scheduleComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		scheduleCheck = new Button(scheduleComp, SWT.CHECK);
		scheduleCheck.setText("定时发送");
		dateDT = new DateTime(scheduleComp, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN);
		dateDT.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dateDT.setVisible(false);
		timeDT = new DateTime(scheduleComp, SWT.BORDER | SWT.TIME);
		timeDT.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		timeDT.setVisible(false);

		// Must run before `initData` below, which writes to `pageLabel` and `pageText`, both
		// created here.
		createPagerComponent(customerListGroup);

		buildListener();

		// The first query runs with empty filters, which loads every customer from the first
		// page.
		initData();

		// The template row starts hidden; it only shows once the template box is ticked.
		tplCheckBox.setSelection(false);
		tplComp.setVisible(false);

		return container;
	}

	/**
	 * Builds combo items from the template preference, a JSON object of template name to text. A
	 * placeholder with an empty value comes first, so two templates give an array of three. The
	 * rest follow the key order of the map `JSONUtil` returns. With no preference text, the combo
	 * gets no items at all.
	 */
	private ComboItem[] getSMSTplList() {
		String t = Activator.getDefault().getPreferenceStore().getString(IMPreferenceConstants.TPL_PREF_KEY);
		if (StringUtils.isNotEmpty(t)) {
			Map<String, String> templates = JSONUtil.text2map(t);
			ComboItem[] items = new ComboItem[templates.keySet().size() + 1];
			items[0] = new ComboItem("请选择", "");
			int i = 1;
			for (String tplName : templates.keySet()) {
				items[i] = new ComboItem(tplName, templates.get(tplName));
				i++;
			}
			return items;
		} else {
			return new ComboItem[0];
		}
	}

	/**
	 * Adds only the fields that are not empty, so a blank form yields an empty map. Typed text is
	 * passed exactly as entered, with no trimming.
	 */
	private void query() {
		Map<String, String> queryMap = new HashMap<String, String>();
		String name = nameText.getText();
		if (!"".equals(name)) {
			queryMap.put("name", name);
		}
		String mobile = mobileText.getText();
		if (!"".equals(mobile)) {
			queryMap.put("mobile", mobile);
		}
		this.obj = queryMap;
	}

	private void buildListener() {
		table.addMouseListener(new MouseAdapterForTable(tableViewer));

		// Ticking the box shows the template row and copies the selected template's text into the
		// message box. Unticking only hides the row and leaves the message text as it is.
		tplCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tplComp.setVisible(tplCheckBox.getSelection());
				if (tplCheckBox.getSelection()) {
					tplCombo.setFocus();
					infoText.setText(tplCombo.getComboItem().getValue());
				}
			}
		});

		tplCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				infoText.setText(tplCombo.getComboItem().getValue());
			}
		});

		// Runs the template settings command, then rebuilds the combo from the preference store,
		// so the list matches whatever that preference holds afterwards.
		tplSetLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CommandUtil.executeCommand(SMSTplSettingHandler.class.getName());
				tplCombo.changeItems(getSMSTplList());
			}
		});

		// While scheduling is ticked, Send is disabled, so a scheduled message can only be stored
		// through Save draft.
		scheduleCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dateDT.setVisible(scheduleCheck.getSelection());
				timeDT.setVisible(scheduleCheck.getSelection());
				sendBtn.setEnabled(!scheduleCheck.getSelection());
			}
		});
	}

	/**
	 * Reads the current filters, fetches page 1 through the shared `PageObject` and refreshes the
	 * table, the count label and the page box.
	 */
	public void initData() {
		query();
		// A query, with its filters new or not, starts again from the first page.
		int pageIndex = 1;
		this.po.setPageIndex(pageIndex);
		this.customerService.findPagerResult(po, obj);
		tableViewer.setInput(po.getResult());
		pageLabel.setText(String.format(labelFormat, po.getTotalSize(), po.getPageCount()));
		pageText.setText(pageIndex + "");
	}

	/**
	 * Builds the count label, the previous and next arrows and the page-number box, right-aligned
	 * below the table. Each handler sets the page index on `po`, re-queries with the last filter
	 * map in `obj` and refreshes the table and label.
	 */
	protected void createPagerComponent(Composite parent) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(gridLayout);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.END;
		top.setLayoutData(data);

		pageLabel = new Label(top, SWT.NONE);
		pageLabel.setText(String.format(labelFormat, "0", "0"));

		Button prevPageBtn = new Button(top, SWT.ARROW | SWT.LEFT);
		pageText = new Text(top, SWT.BORDER);
		pageText.setSize(30, 20);
		pageText.setText("1");

		Button nextPageBtn = new Button(top, SWT.ARROW | SWT.RIGHT);
		prevPageBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Previous page is the shown page minus one, with a floor of 1. From page 1 it
				// stays on page 1.
				int pageIndex = Integer.parseInt(pageText.getText().trim()) - 1 > 0 ? Integer.parseInt(pageText.getText().trim()) - 1 : 1;
				po.setPageIndex(pageIndex);
				customerService.findPagerResult(po, obj);
				tableViewer.setInput(po.getResult());
				pageLabel.setText(String.format(labelFormat, po.getTotalSize(), po.getPageCount()));
				pageText.setText(pageIndex + "");
			}
		});
		pageText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					// Jumps to the page number typed in the box. The box text is left as typed,
					// since it already shows the target page.
					po.setPageIndex(Integer.parseInt(pageText.getText().trim()));
					customerService.findPagerResult(po, obj);
					tableViewer.setInput(po.getResult());
					pageLabel.setText(String.format(labelFormat, po.getTotalSize(), po.getPageCount()));
				}
			}
		});
		// The next page is the shown page plus one, capped at the page count. Page 3 of 5 goes to
		// 4, and page 4 of 5 goes to 5.
		nextPageBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				int pageIndex = (Integer.parseInt(pageText.getText().trim()) + 1 < po.getPageCount()) ? Integer.parseInt(pageText.getText()
						.trim()) + 1 : po.getPageCount();
				po.setPageIndex(pageIndex);
				customerService.findPagerResult(po, obj);
				tableViewer.setInput(po.getResult());
				pageLabel.setText(String.format(labelFormat, po.getTotalSize(), po.getPageCount()));
				pageText.setText(pageIndex + "");
			}
		});
	}

	@Override
	protected void okPressed() {
		// Sending needs a merchant id from the workbench preferences, read again on each press.
		// Without one, the preference page for entering it opens instead, and the dialog stays open.
		merId = WorkbenchPlugin.getDefault().getPreferenceStore().getString("o2oMerchantId");
		// `getSelectedCustomerInfo` shows its own prompt and returns null when no row is checked
		// or the text is blank. Declining the confirmation also returns early. In both cases
		// nothing is stored and the dialog stays open.
		if (merId != null && !"".equals(merId)) {
			// 结果:手机号码集合;用户Id集合
			Map<String, String> m = getSelectedCustomerInfo();
			if (m == null) {
				return;
			}
			if (!MsgDialog.openConfirm(null, "发送确认", "您确认要给所选会员发送短信吗？")) {
				return;
			}
			// The SMS is stored first, and the ids the service returns go into the pushed message
			// alongside the mobiles, merchant id and text.
			String ids = smsService.saveSMS(m.get("mobiles"), m.get("customerIds"), infoText.getText());
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobiles", m.get("mobiles"));
			map.put("ids", ids);
			map.put("merId", merId);
			map.put("message", infoText.getText());
			// The header marks the message as coming from the RCP client, carrying JSON, and of
			// the batch SMS type. The body is the map serialised to JSON.
			HeadVO headVO = new HeadVO(IMMessageConstants.DATA_SOURCE_RCP, IMMessageConstants.DATA_MODE_JSON,
					IMMessageConstants.TYPE_CODE_SMS_BATCH);
			MessageVO mvo = new MessageVO(headVO, JSONUtil.vo2text(map));
			DefaultWebSocketClient.getInstance().send(mvo);
			// Closes the dialog with the OK return code, and only after the message has been
			// handed to the WebSocket client.
			super.okPressed();
		} else {
			MsgDialog.openInformation(null, "商户注册提示",
					"请先在系统管理-参数设置-网络推广-商户入驻页或登陆http://www.shop-portal.example完成商户注册,并在网络推广页\n设置您的\"商户ID\"和\"身份识别码\".");
			// 开启入驻页面
			PreferenceDialog registryDialog = PreferencesUtil.createPreferenceDialogOn(null, "com.veldanex.webapp.shopAdd", null,
					null);
			registryDialog.open();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		sendBtn = createButton(parent, IDialogConstants.OK_ID, "发送", true);
		ThemeUtil.renderButton(sendBtn, "发送", 80, 25);
		saveDraftBtn = createButton(parent, SAVE_DRAFT_BTN_ID, "保存草稿", false);
		ThemeUtil.renderButton(saveDraftBtn, "保存", 80, 25);
		saveDraftBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Map<String, String> map = getSelectedCustomerInfo();
				if (map == null) {
					return;
				}
				// Built from the pickers even when scheduling is off. Both `DateTime` and
				// `GregorianCalendar` count months from 0, so the month passes through unchanged.
				Calendar setTime = new GregorianCalendar(dateDT.getYear(), dateDT.getMonth(), dateDT.getDay(), timeDT.getHours(),
						timeDT.getMinutes(), timeDT.getSeconds());
				Calendar nowTime = new GregorianCalendar();
				nowTime.setTime(new Date());
				// When scheduling, only a time strictly later than now passes. A time equal to now
				// is rejected along with earlier ones, before any draft is saved.
				if (scheduleCheck.getSelection() && setTime.compareTo(nowTime) != 1) {
					MsgDialog.openInformation(null, "输入提示", "定时发送时间不能早于当前时间");
					return;
				}
				// `saveSMS` returns ids joined by semicolons, and each one is then given the
				// chosen send time. Without scheduling, the records are only saved.
				String ids = smsService.saveSMS(map.get("mobiles"), map.get("customerIds"), infoText.getText());
				if (scheduleCheck.getSelection()) {
					for (String id : ids.split(";")) {
						smsService.setScheduleSMS(id, setTime.getTime());
					}
				}
				// JFace `createButton` stores the button id as an Integer in the button's data, so
				// this sets the return code to `SAVE_DRAFT_BTN_ID` before closing.
				setReturnCode((Integer) saveDraftBtn.getData());
				close();
			}
		});
		Button cancelBtn = createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
		ThemeUtil.renderButton(cancelBtn, "取消", 80, 25);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(600, 600);
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		// Centres the dialog on the active workbench window. A window at x 100 that is 1000 wide
		// gives 100 + (1000 - 600) / 2 = 300.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		int x = shell.getLocation().x + (shell.getBounds().width - getInitialSize().x) / 2;
		int y = shell.getLocation().y + (shell.getBounds().height - getInitialSize().y) / 2;
		return new Point(x, y);
	}

	/**
	 * Checks the selection and the message text, prompting and returning null on the first check
	 * that fails. Otherwise it joins the mobiles and ids of the checked customers, each followed
	 * by a semicolon.
	 */
	private Map<String, String> getSelectedCustomerInfo() {
		Object[] selectedRows = tableViewer.getCheckedElements();
		if (selectedRows.length == 0) {
			MsgDialog.openInformation(null, "提示", "请选择要发送短信的会员!");
			return null;
		}
		if (infoText.getText().trim().equals("")) {
			MsgDialog.openInformation(null, "提示", "请输入短信内容");
			infoText.setText("");
			infoText.setFocus();
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		StringBuffer mobiles = new StringBuffer();
		StringBuffer customerIds = new StringBuffer();
		for (Object obj : selectedRows) {
			Customer c = (Customer) obj;
			// Customers without a mobile are skipped in both lists, so the nth mobile and the nth
			// id stay from the same customer. If every checked row lacks a mobile, both values are
			// empty strings.
			if (c.getMobile() == null || "".equals(c.getMobile())) {
				continue;
			}
			mobiles.append(c.getMobile()).append(";");
			customerIds.append(c.getId()).append(";");
		}
		map.put("mobiles", mobiles.toString());
		map.put("customerIds", customerIds.toString());
		return map;
	}
}
