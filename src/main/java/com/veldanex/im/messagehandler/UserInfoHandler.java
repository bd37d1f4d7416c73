/*
 * Handles a user-information reply. The JSON body becomes a UserInfo, and if a chat session for
 * that login name is open, the session is updated with it. With no open session the information is
 * discarded, and messages that are not JSON are ignored.
 */
package com.veldanex.im.messagehandler;

import com.veldanex.im.IMSession;
import com.veldanex.im.SessionManager;
import com.veldanex.im.messagevo.UserInfo;
import com.veldanex.im.util.IMMessageConstants;
import com.veldanex.server.common.RightCornerPopup;
import com.veldanex.server.util.JSONUtil;
import com.veldanex.server.websocket.MessageHandler;
import com.o2o.messagevo.HeadVO;
import com.o2o.messagevo.INFO;
import com.o2o.messagevo.MessageConstants;
import com.o2o.messagevo.MessageVO;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class UserInfoHandler extends MessageHandler {
  public static String TYPE_CODE = IMMessageConstants.TYPE_CODE_GET_USER_INFO;

  public void handle(MessageVO message) {
    HeadVO head = message.getHead();
    if (MessageConstants.DATA_MODE_JSON.equals(head.getDataMode())) {
      UserInfo userInfo = (UserInfo) JSONUtil.text2vo(message.getBody(), UserInfo.class);
      IMSession session = SessionManager.getInstance().getSession(userInfo.getLoginName());
      if (session != null)
        session.updateUserInfo(userInfo);
    }
  }

  private void popup(final INFO info) {
    // 由于UI不在当前线程中，所以要使用异步方式，在主UI线程中运行
    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
      public void run() {
        RightCornerPopup dialog =
            new RightCornerPopup(Display.getDefault().getActiveShell(), info.getTitle(),
                info.getContent(), info.getUrl());
        dialog.open();
      }
    });
  }
}
