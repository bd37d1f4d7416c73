/*
 * Runs at workbench startup to wire up instant messaging. It adds a ChatItem to the first window's
 * status line. It registers four message handlers with the shared websocket client, keyed by type
 * code, and sends a configured merchant id as an SMS-settings message. Last, it starts a thread
 * that runs chatItem.twinkle and starts SMSTimeSender. chatItem is assigned at once in
 * addChatItemToStatusLine, before that thread is created, while its placement on the status line
 * is queued for the UI thread.
 */
package com.veldanex.im;

import com.veldanex.im.job.SMSTimeSender;
import com.veldanex.im.messagehandler.ChatHandler;
import com.veldanex.im.messagehandler.SMSBatchHandler;
import com.veldanex.im.messagehandler.SMSSettingsHandler;
import com.veldanex.im.messagehandler.UserInfoHandler;
import com.veldanex.im.util.IMMessageConstants;
import com.veldanex.server.websocket.DefaultWebSocketClient;
import com.o2o.messagevo.HeadVO;
import com.o2o.messagevo.MessageVO;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

public class IMStartup implements IStartup {

	private ChatItem chatItem;

	@Override
	public void earlyStartup() {
		// Takes the window at index 0 and casts it to WorkbenchWindow to reach its status line
		// manager.
		StatusLineManager statusLine = ((WorkbenchWindow) PlatformUI.getWorkbench().getWorkbenchWindows()[0]).getStatusLineManager();
		addChatItemToStatusLine(statusLine);
		// 注册消息处理器
		DefaultWebSocketClient client = DefaultWebSocketClient.getInstance();
		client.registerHandler(ChatHandler.TYPE_CODE, new ChatHandler());
		client.registerHandler(UserInfoHandler.TYPE_CODE, new UserInfoHandler());
		client.registerHandler(SMSSettingsHandler.TYPE_CODE, new SMSSettingsHandler());
		client.registerHandler(SMSBatchHandler.TYPE_CODE, new SMSBatchHandler());
		// 已配置商家id时，将其发送到服务器
		String merId = org.eclipse.ui.internal.WorkbenchPlugin.getDefault().getPreferenceStore().getString("o2oMerchantId");
		// Only a non-empty id is sent. For example, M1 gives the body {"merId":"M1"}.
		if(!(merId == null || merId.equals(""))){
			HeadVO headVO = new HeadVO(IMMessageConstants.DATA_SOURCE_RCP, IMMessageConstants.DATA_MODE_JSON, IMMessageConstants.TYPE_CODE_SMS_SETTINGS);
			MessageVO mvo = new MessageVO(headVO, "{\"merId\":\""  + merId +"\"}");
			DefaultWebSocketClient.getInstance().send(mvo);
		}
		// 线程，每500毫秒切换消息图标的显示，以区分是否有新消息到达
		Thread toolBarThread = new Thread(new Runnable(){
			@Override
			public void run() {
				chatItem.twinkle();
			}
		});
		toolBarThread.start();
		
		new SMSTimeSender().start();
	}

	private void addChatItemToStatusLine(final StatusLineManager statusLine) {
		this.chatItem = new ChatItem("");
		// Eclipse calls earlyStartup off the UI thread, so the widget work is posted through
		// asyncExec.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				chatItem.setVisible(true);
				statusLine.add(chatItem);
				// A forced update lays out the status line again, so that the item's fill builds
				// its tool bar.
				statusLine.update(true);
			}

		});
	}

}
