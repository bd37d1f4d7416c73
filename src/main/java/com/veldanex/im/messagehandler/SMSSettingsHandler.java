/*
 * Handles the server's reply to the SMS settings request by writing its JSON fields into the
 * plug-in preferences. Each reply overwrites the values from the previous one. Messages that are
 * not JSON are ignored.
 */
package com.veldanex.im.messagehandler;

import cftcard.im.Activator;

import com.veldanex.im.util.IMMessageConstants;
import com.veldanex.im.util.IMPreferenceConstants;
import com.veldanex.server.util.JSONUtil;
import com.veldanex.server.websocket.MessageHandler;
import com.o2o.messagevo.HeadVO;
import com.o2o.messagevo.MessageConstants;
import com.o2o.messagevo.MessageVO;

import java.util.Map;

public class SMSSettingsHandler extends MessageHandler {

  public static String TYPE_CODE = IMMessageConstants.TYPE_CODE_SMS_SETTINGS;

  public void handle(MessageVO message) {
    HeadVO head = message.getHead();
    if (MessageConstants.DATA_MODE_JSON.equals(head.getDataMode())) {
      Map<String, String> map = JSONUtil.text2map(message.getBody());
      // 设置短信数量以及其它设置
      updateSmsSettings(map);
    }
  }

  /**
   * Stores the remaining count, the used count and the setting text in the plug-in's preference
   * store, where SMSPage and SMSView read them.
   */
  private void updateSmsSettings(Map<String, String> map) {
    Activator.getDefault().getPreferenceStore()
        .setValue(IMPreferenceConstants.SMS_QUANTITY, map.get("count"));
    // allCount is optional. When it is absent, the used count keeps its old value; when it is
    // present, the used count is allCount minus count, so 500 and 120 give 380. Both values must
    // parse as integers, or Integer.valueOf throws NumberFormatException.
    String allCount = map.get("allCount");
    if (allCount != null) {
      Activator
          .getDefault()
          .getPreferenceStore()
          .setValue(IMPreferenceConstants.SMS_USED_QUANTITY,
              Integer.valueOf(allCount) - Integer.valueOf(map.get("count")));
    }
    Activator.getDefault().getPreferenceStore()
        .setValue(IMPreferenceConstants.SMS_SETTING, map.get("setting"));
  }

}
