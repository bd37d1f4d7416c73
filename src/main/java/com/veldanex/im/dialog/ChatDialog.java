/*
 * A chat window for one user id that lays out a read-only chat log, a side panel with a portrait
 * and profile, a history toggle button and a message box. Sending re-reads the merchant id, checks
 * the socket connection, echoes the text into the log, saves it locally and sends a JSON chat
 * message over the shared web socket client. Incoming chat lines and profile updates arrive
 * through the session callbacks and are applied on the UI thread with asyncExec. The stored
 * profile JSON, kept per user id in the workbench preference store, is shared between fillUserInfo
 * and updateUserInfo.
 */
package com.veldanex.im.dialog;

import cftcard.im.Activator;

import com.veldanex.im.ChatLogManager;
import com.veldanex.im.IMSession;
import com.veldanex.im.SessionManager;
import com.veldanex.im.messagevo.ChatInfo;
import com.veldanex.im.messagevo.UserInfo;
import com.veldanex.im.util.IMMessageConstants;
import com.veldanex.im.util.IMPreferenceConstants;
import com.veldanex.server.util.DateUtil;
import com.veldanex.server.util.JSONUtil;
import com.veldanex.server.websocket.DefaultWebSocketClient;
import com.o2o.messagevo.HeadVO;
import com.o2o.messagevo.MessageVO;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ChatDialog extends CMDialog implements IMSession {
	/**
	 * Tracks which content the side panel holds: false shows portrait and profile, true shows the
	 * loaded chat history; the history button flips it on each press.
	 */
	private boolean openHistory = false;
	private String merId;
	private String userId;
	private ChatLogManager chatLogManager;

	private Composite chatLogComp;
	private Composite messageComp;
	private Composite userInfoComp;

	private Text chatLogText;
	private Text historyText;
	private Text messageText;

	private Label userInfoLabel;

	private Composite extComp;
	private Button chatLogBtn;

	private Composite historyComp;
	private Composite imageComp;

	public ChatDialog(final String userId) {
		super(null);
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);
		this.userId = userId;
		// An empty merchant id is carried into the user info request in fillUserInfo; okPressed
		// reads the id again and blocks sending while it is empty.
		this.merId = WorkbenchPlugin.getDefault().getPreferenceStore()
				.getString("o2oMerchantId");
		this.chatLogManager = new ChatLogManager();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 0;
		container.setLayout(gridLayout);

		// 左上角聊天对话框
		chatLogComp = new Composite(container, SWT.NONE);
		chatLogComp.setLayout(new GridLayout());
		GridData gdChatLog = new GridData(GridData.FILL_BOTH);
		chatLogComp.setLayoutData(gdChatLog);

		chatLogText = new Text(chatLogComp, SWT.READ_ONLY | SWT.WRAP
				| SWT.V_SCROLL | SWT.BORDER);
		chatLogText.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 右上角联系人信息对话框
		userInfoComp = new Composite(container, SWT.BORDER);
		userInfoComp.setLayout(new GridLayout());
		GridData gdUserInfo = new GridData(GridData.FILL_VERTICAL);
		gdUserInfo.verticalSpan = 3;
		gdUserInfo.widthHint = 160;
		userInfoComp.setLayoutData(gdUserInfo);

		imageComp = new Composite(userInfoComp, SWT.BORDER);
		imageComp.setBackgroundImage(getImage());
		imageComp.setLayoutData(new GridData(145, 145));

		userInfoLabel = new Label(userInfoComp, SWT.WRAP);
		userInfoLabel.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 中间扩展工具栏
		extComp = new Composite(container, SWT.NONE);
		extComp.setLayout(new GridLayout());
		GridData gdExt = new GridData(GridData.FILL_HORIZONTAL);
		extComp.setLayoutData(gdExt);

		chatLogBtn = new Button(extComp, SWT.PUSH);
		chatLogBtn.setText("聊天记录");
		chatLogBtn.setLayoutData(new GridData(GridData.END, GridData.CENTER, true,
				true));
		chatLogBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The first press swaps the portrait panel for a history text and widens the side
				// panel from 160 to 360 and the shell from 600x500 to 800x500; the next press
				// rebuilds the portrait and label and restores 160 and 600x500.
				if (!openHistory) {
					openHistory = true;

					userInfoLabel.dispose();
					// The portrait image is disposed by hand before its panel, because each
					// getImage call makes a new Image that is not freed with the widget.
					imageComp.getBackgroundImage().dispose();
					imageComp.dispose();
					historyText = new Text(userInfoComp, SWT.READ_ONLY | SWT.WRAP
							| SWT.V_SCROLL);
					GridData gd = (GridData) userInfoComp.getLayoutData();
					gd.widthHint = 360;
					historyText.setLayoutData(new GridData(GridData.FILL_BOTH));
					historyText.setEditable(false);
					historyText.setText(chatLogManager.loadChatLog(userId));
					// Setting the top index to Integer.MAX_VALUE scrolls to the last line, so the
					// newest entries show first.
					historyText.setTopIndex(Integer.MAX_VALUE);

					userInfoComp.getShell().setSize(800, 500);
					container.layout();
				}

				else {
					openHistory = false;

					historyText.dispose();
					imageComp = new Composite(userInfoComp, SWT.BORDER);
					imageComp.setBackgroundImage(getImage());
					imageComp.setLayoutData(new GridData(145, 145));
					userInfoLabel = new Label(userInfoComp, SWT.WRAP);
					userInfoLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
					// The rebuilt label starts empty, so it is filled again from the stored
					// profile or, if none is stored, by a new request to the server.
					fillUserInfo();
					GridData gd = (GridData) userInfoComp.getLayoutData();
					gd.widthHint = 160;

					userInfoComp.getShell().setSize(600, 500);
					container.layout();
				}
			}
		});


		// 底部消息输入框
		messageComp = new Composite(container, SWT.NONE);
		messageComp.setLayout(new GridLayout());
		GridData gdMessage = new GridData(GridData.FILL_HORIZONTAL);
		gdMessage.heightHint = 100;
		messageComp.setLayoutData(gdMessage);

		messageText = new Text(messageComp, SWT.WRAP | SWT.BORDER);
		messageText.setLayoutData(new GridData(GridData.FILL_BOTH));
		messageText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// The check is equality with SWT.CTRL alone, so Ctrl+Enter sends but
				// Ctrl+Shift+Enter does not; doit is cleared so the Enter key adds no newline to
				// the box.
				if ((e.stateMask == SWT.CTRL) && (e.keyCode == SWT.CR)) {
					e.doit = false;
					okPressed();
				}
			}
		});

		// Runs after every control exists; initValues still checks each widget for null before
		// filling it.
		initValues(container);
		return container;
	}

	/**
	 * Loads the default portrait and scales it to the 145x145 size of the image panel; each call
	 * makes a new Image, which is disposed with the image panel it is set on.
	 */
	private Image getImage() {
		Image image = AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID,
				"icons/defaultPortrait.jpg").createImage();
		Image scaled = new Image(Display.getDefault(), image.getImageData()
				.scaledTo(145, 145));
		image.dispose();

		return scaled;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The close button uses id 100 and its own listener, which goes through the overridden
		// close so the session is also ended.
		Button closebtn = createButton(parent, 100,
				"关闭", false);
		closebtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});
		// The send button carries the OK id; Ctrl+Enter in the message box calls okPressed
		// directly.
		Button sendBtn = createButton(parent, IDialogConstants.OK_ID,
				"发送", true);
		sendBtn.setToolTipText("按Ctrl+Enter键发送消息");
	}

	@Override
	protected void okPressed() {
		// The merchant id is read again here because it can be set in the preferences after the
		// dialog was built.
		merId = WorkbenchPlugin.getDefault().getPreferenceStore().getString("o2oMerchantId");
		String message = messageText.getText();
		// Only the exact empty string is rejected; text of spaces or newlines is sent as typed.
		if ("".equals(message)) {
			return;
		}

		if (!DefaultWebSocketClient.getInstance().isOk()) {
			MsgDialog.openInformation(null, "提示",
					"您的网络连接不可用，请检查网络或稍后再试.");
			return;
		}

		// Without a merchant id the message is kept in the box, an information box is shown and
		// the preference page for the merchant entry is opened.
		if ("".equals(merId)||merId==null) {
			MsgDialog.openInformation(null, "商户注册提示", "请先在系统管理-参数设置-网络推广-商户入驻页或登陆http://www.merchant-portal.example完成商户注册,并在网络推广页\n设置您的\"商户ID\"和\"身份识别码\".");
			PreferenceDialog registryDialog = PreferencesUtil.createPreferenceDialogOn(null, //$NON-NLS-1$
					"com.veldanex.webapp.shopAdd", null, null); //$NON-NLS-1$
			registryDialog.open();
			return;
		}
		// The box is cleared and the line echoed before sending, so the local log shows the
		// message even though send's result is not checked here.
		messageText.setText("");
		messageText.setFocus();
		// 在聊天记录中显示时间和消息内容
		StringBuffer sb = new StringBuffer();
		sb.append("\n我").append("\t")
				.append(DateUtil.getStringDateFormat(new Date()));
		sb.append("\n").append(message).append("\n");
		chatLogText.append(sb.toString());

		// 通过webSocket将消息发送
		HeadVO head = new HeadVO(IMMessageConstants.DATA_SOURCE_RCP,
				IMMessageConstants.DATA_MODE_JSON,
				IMMessageConstants.TYPE_CODE_CHAT);
		ChatInfo chatInfo = new ChatInfo(merId, userId, message,
				DateUtil.getStringDateFormat(new Date()));

		// 本地保存聊天记录
		chatLogManager.saveChatLog(chatInfo, IMMessageConstants.SEND);

		// 发送给服务器
		MessageVO mvo = new MessageVO(head, JSONUtil.vo2text(chatInfo));
		DefaultWebSocketClient.getInstance().send(mvo);
	}

	private void initValues(final Composite container) {

		// The shell title is the raw user id.
		container.getShell().setText(userId);

		// 初始化聊天记录等控件内容
		if (chatLogText != null) {
			fillChatLog();
		}

		if (userInfoLabel != null) {
			fillUserInfo();
		}

		if (messageText != null) {
			messageText.setFocus();
		}
	}

	private void fillChatLog() {
		String chatLog = chatLogManager.loadChatLog(userId);
		chatLogText.setText(chatLog);
		chatLogText.setTopIndex(Integer.MAX_VALUE);
	}

	private void fillUserInfo() {
		// 如果本地已保存用户信息,就不再发送到服务器获取信息,由服务器发送过来的信息会更新此信息
		String userInfoText = WorkbenchPlugin
				.getDefault()
				.getPreferenceStore()
				.getString(
						IMPreferenceConstants.USER_INFORMATION_PREFIX + userId);
		if (userInfoText != null && !"".equals(userInfoText)) {
			UserInfo userInfo = (UserInfo) JSONUtil.text2vo(userInfoText,
					UserInfo.class);
			setUserInfoText(userInfo);
		} else {
			HeadVO head = new HeadVO(IMMessageConstants.DATA_SOURCE_RCP,
					IMMessageConstants.DATA_MODE_JSON,
					IMMessageConstants.TYPE_CODE_GET_USER_INFO);
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			// An empty merchant id is sent as is; the reply is not awaited here.
			map.put("merId", merId);
			MessageVO mvo = new MessageVO(head, JSONUtil.vo2text(map));
			DefaultWebSocketClient.getInstance().send(mvo);
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(600, 500);
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		// Centers the dialog on the active workbench window: a window at x 100 and 1000 wide gives
		// 100 + (1000 - 600) / 2 = 300.
		int x = shell.getLocation().x
				+ (shell.getBounds().width - getInitialSize().x) / 2;
		int y = shell.getLocation().y
				+ (shell.getBounds().height - getInitialSize().y) / 2;
		return new Point(x, y);
	}

	@Override
	public String getSessionId() {
		// Sessions are keyed by the user id; close passes the same id to closeSession.
		return userId;
	}

	@Override
	public void loadChatLog() {
	}

	@Override
	public void activate() {
		getShell().setActive();
	}

	/**
	 * 显示聊天记录
	 */
	@Override
	public void appendChatLog(final ChatInfo chatInfo) {
		// The append runs later on the UI thread, so this can be called from outside it; any
		// exception is printed and swallowed.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuffer sb = new StringBuffer();
					sb.append("\n").append(chatInfo.getFrom()).append("\t")
							.append(chatInfo.getSendTime());
					sb.append("\n").append(chatInfo.getContent()).append("\n");
					chatLogText.append(sb.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public boolean close() {
		SessionManager.getInstance().closeSession(userId);
		// The portrait image is freed only while its panel still exists; with history open it was
		// already disposed by the toggle.
		if (imageComp != null && !imageComp.isDisposed())
			imageComp.getBackgroundImage().dispose();
		return super.close();
	}

	@Override
	public void updateUserInfo(final UserInfo userInfo) {
		// 将用户信息保存到本地
		WorkbenchPlugin
				.getDefault()
				.getPreferenceStore()
				.setValue(
						IMPreferenceConstants.USER_INFORMATION_PREFIX + userId,
						JSONUtil.vo2text(userInfo));

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// With history open, or the dialog closed, the label is gone; the stored profile
				// fills the next one.
				if (!userInfoLabel.isDisposed())
					setUserInfoText(userInfo);
			}
		});
	}

	private void setUserInfoText(UserInfo userInfo) {
		StringBuffer sb = new StringBuffer("\n用户信息\n\n");
		if (userInfo != null) {
			sb.append("姓名: ").append(userInfo.getName()).append("\n\n");
			// A gender of 1 gives the male label; any other value gives the female label.
			sb.append("性别: ")
					.append((userInfo.getGender() == 1 ? "男" : "女 "))
					.append("\n\n");
			sb.append("手机: ").append(userInfo.getMobile()).append("\n\n");
			sb.append("邮箱: ").append(userInfo.getEmail()).append("\n\n");
		}
		// A null profile leaves only the heading in the label.
		this.userInfoLabel.setText(sb.toString());
	}
}
