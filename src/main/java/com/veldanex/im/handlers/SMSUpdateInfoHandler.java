/*
 * Asks the server, through the shared websocket client, for the merchant's current SMS settings.
 * It sends a JSON body holding only the merchant id under the SMS-settings type code, the same
 * code that SMSSettingsHandler answers to.
 */
package com.veldanex.im.handlers;

import com.veldanex.im.util.IMMessageConstants;
import com.veldanex.server.websocket.DefaultWebSocketClient;
import com.o2o.messagevo.HeadVO;
import com.o2o.messagevo.MessageVO;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.internal.WorkbenchPlugin;

/*
 * 发送商家ID，请求更新短信设置信息
 */
public class SMSUpdateInfoHandler extends AbstractHandler {
  public Object execute(ExecutionEvent event) throws ExecutionException {
    IPreferenceStore ps = WorkbenchPlugin.getDefault().getPreferenceStore();
    String merId = ps.getString("o2oMerchantId");
    // With no merchant id stored there is nothing to ask for, so the command returns without
    // sending.
    if (StringUtils.isEmpty(merId))
      return null;
    try {
      HeadVO headVO =
          new HeadVO(IMMessageConstants.DATA_SOURCE_RCP, IMMessageConstants.DATA_MODE_JSON,
              IMMessageConstants.TYPE_CODE_SMS_SETTINGS);
      // For merchant id 123 the body is {"merId":"123"}.
      MessageVO mvo = new MessageVO(headVO, "{\"merId\":\"" + merId + "\"}");
      DefaultWebSocketClient.getInstance().send(mvo);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

}
