/*
 * Handles the server's reply to a batch SMS send. The JSON body is read into a map, and all checks
 * and UI work run later on the UI thread. Code 00 marks the listed ids as sent in the SMS service
 * and refreshes the SMS view. Code 01 means the balance is too low and offers to open the
 * merchant's recharge page in an external browser. Replies carrying flag 1, which SMSTimeSender
 * sets on scheduled sends, skip both prompts.
 */
package com.veldanex.im.messagehandler;

import com.veldanex.im.util.IMMessageConstants;
import com.veldanex.server.common.ServerResources;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.JSONUtil;
import com.veldanex.server.util.UIUtil;
import com.veldanex.server.websocket.MessageHandler;
import com.o2o.messagevo.HeadVO;
import com.o2o.messagevo.MessageConstants;
import com.o2o.messagevo.MessageVO;

import java.net.URL;
import java.util.Map;

import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.internal.WorkbenchPlugin;

/*
 * 1. 设置“短信已发送”状态标识
 * 2. 弹出提示信息
 * 3. 刷新短信视图
 */
public class SMSBatchHandler extends MessageHandler {

  public static String TYPE_CODE = IMMessageConstants.TYPE_CODE_SMS_BATCH;

  public void handle(MessageVO message) {
    HeadVO head = message.getHead();
    if (MessageConstants.DATA_MODE_JSON.equals(head.getDataMode())) {
      // The map is final so the runnable can still read it after handle has returned.
      final Map<String, String> map = JSONUtil.text2map(message.getBody());
      // 由于UI是在其它线程中，所以需要用async的方式在UI线程中运行
      PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
        public void run() {
          String retCode = map.get("retCode");
          String flag = map.get("flag");
          // Codes other than 00 and 01 are ignored. For 01 nothing is marked as sent and the view
          // is not refreshed.
          if (retCode.equals("00")) {
            if (!"1".equals(flag))
              MsgDialog.openInformation(null, "提示", "成功发送短信：" + map.get("sendCount") + " 条");
            ServiceFactory.getInstance().getSmsService().updateSMS(map.get("ids"));
            UIUtil.refreshView("com.veldanex.im.view.SMSView");
          } else if (retCode.equals("01")) {
            if (!"1".equals(flag)) {
              if (MsgDialog.openConfirm(null, "提示", "您的短信剩余条数不足，请先充值。现在就去充值？")) {
                IPreferenceStore ps =
                    WorkbenchPlugin.getDefault().getPreferenceStore();
                String merId = ps.getString("o2oMerchantId");
                try {
                  IWebBrowser browser =
                      PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
                  // The recharge address is the O2O host followed by the merchant id and
                  // /smsChargeMer.htm; for example, id 123 gives host + 123/smsChargeMer.htm.
                  browser.openURL(new URL(ServerResources.getO2OHost() + merId
                      + "/smsChargeMer.htm"));
                } catch (Exception e) {
                  e.printStackTrace();
                }

              }
            }
          }
        }
      });
    }
  }

  public static void main(String[] args) {
    int t1 = 2;
    int t2 = 4;
    int t3 = t1 | t2;
    System.out.println(t1);
    System.out.println(t2);
    System.out.println(t3);
    System.out.println(t3 & t1);
    System.out.println(t3 & t2);
    System.out.println(t1 & t2);
  }

}
