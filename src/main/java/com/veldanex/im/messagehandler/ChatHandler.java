/*
 * Handles an incoming chat message from the websocket. A JSON body becomes a ChatInfo, which is
 * logged as received and used to update the recent contact list. The message then goes by whether
 * a conversation with the sender is open. An open session gets the message appended; otherwise a
 * preference decides between opening a session on the UI thread and storing the message in the
 * message box. Bodies in other data modes, and bodies that fail to parse, are dropped.
 */
package com.veldanex.im.messagehandler;

import cftcard.im.Activator;

import com.veldanex.im.ChatLogManager;
import com.veldanex.im.ContactManager;
import com.veldanex.im.IMSession;
import com.veldanex.im.MessageBoxManager;
import com.veldanex.im.SessionManager;
import com.veldanex.im.messagevo.ChatInfo;
import com.veldanex.im.util.IMMessageConstants;
import com.veldanex.im.util.IMPreferenceConstants;
import com.veldanex.server.util.JSONUtil;
import com.veldanex.server.websocket.MessageHandler;
import com.o2o.messagevo.HeadVO;
import com.o2o.messagevo.MessageConstants;
import com.o2o.messagevo.MessageVO;

import org.eclipse.swt.widgets.Display;

public class ChatHandler extends MessageHandler {
  public static String TYPE_CODE = IMMessageConstants.TYPE_CODE_CHAT;

  private ChatLogManager chatLogManager;

  private ContactManager contactManager;

  private MessageBoxManager messageBoxManager;

  public ChatHandler() {
    chatLogManager = new ChatLogManager();
    contactManager = new ContactManager();
    messageBoxManager = new MessageBoxManager();
  }

  public void handle(MessageVO message) {
    HeadVO head = message.getHead();
    if (MessageConstants.DATA_MODE_JSON.equals(head.getDataMode())) {
      final ChatInfo chatInfo = (ChatInfo) JSONUtil.text2vo(message.getBody(), ChatInfo.class);
      if (chatInfo == null)
        return;

      // 保存聊天记录
      chatLogManager.saveChatLog(chatInfo, IMMessageConstants.RECV);

      // 更新最近联系人
      contactManager.updateContactList(chatInfo);

      IMSession session = SessionManager.getInstance().getSession(chatInfo.getFrom());
      if (session != null) { // 会话窗口若已经打开，追加聊天记录即可
        session.appendChatLog(chatInfo);
      } else { // 会话窗口未打开
        boolean autoOpen =
            Activator.getDefault().getPreferenceStore()
                .getBoolean(IMPreferenceConstants.AUTO_OPEN_WHEN_RECV_MSG);
        if (autoOpen) { // 自动打开消息窗口
          // openSession builds UI, so it is posted to the display thread. asyncExec returns at
          // once, and an error there is only printed, which leaves the message in the chat log but
          // not in the message box.
          Display.getDefault().asyncExec(new Runnable() {
            public void run() {
              try {
                SessionManager.getInstance().openSession(chatInfo.getFrom());
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          });
        } else { // 保存到消息盒
          messageBoxManager.saveMessageBox(chatInfo);
        }
      }
    }
  }
}
