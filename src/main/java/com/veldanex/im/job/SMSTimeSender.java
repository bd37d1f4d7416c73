package com.veldanex.im.job;

import cftcard.im.Activator;

import com.veldanex.im.util.IMMessageConstants;
import com.veldanex.server.po.SMSendBox;
import com.veldanex.server.service.CftSmsService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.JSONUtil;
import com.veldanex.server.websocket.DefaultWebSocketClient;
import com.o2o.messagevo.HeadVO;
import com.o2o.messagevo.MessageVO;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.internal.WorkbenchPlugin;

/*
 * 处理短信定时发送
 */
public class SMSTimeSender extends Thread {

  private CftSmsService smsService;

  /** Id and schedule time of each message handed to the server: sent once, whatever its reply. */
  private Set<String> sentIds = new HashSet<String>();

  public SMSTimeSender() {
    smsService = ServiceFactory.getInstance().getSmsService();
  }

  /**
   * Runs until Activator.getDefault() returns null, checking for due scheduled SMS every 10
   * seconds.
   */
  @Override
  public void run() {
    IPreferenceStore ps = WorkbenchPlugin.getDefault().getPreferenceStore();
    String merId = ps.getString("o2oMerchantId");
    // If there is no merchant id when the thread starts, the thread exits at once and never polls.
    if (StringUtils.isEmpty(merId)) return;

    while (Activator.getDefault() != null) {
      List<SMSendBox> sendItemList = smsService.findScheduledSMS();
      for (SMSendBox sendItem : sendItemList) {
        // Date.compareTo returns 1 only when the schedule time is later than now. Items that are
        // due, or overdue, are sent once for that time.
        if (sendItem.getScheduleTime().compareTo(new Date()) == 1
            || !sentIds.add(sendItem.getId() + "@" + sendItem.getScheduleTime().getTime()))
          continue;
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobiles", sendItem.getMobile());
        map.put("ids", sendItem.getId());
        map.put("merId", merId);
        map.put("message", sendItem.getContent());
        // flag "1" marks a timed send. The "03002" reply handler uses it to skip the user dialogs.
        map.put("flag", "1");
        HeadVO headVO =
            new HeadVO(IMMessageConstants.DATA_SOURCE_RCP, IMMessageConstants.DATA_MODE_JSON,
                IMMessageConstants.TYPE_CODE_SMS_BATCH);
        MessageVO mvo = new MessageVO(headVO, JSONUtil.vo2text(map));
        // Items are marked as sent only when a successful reply arrives; sentIds keeps a slow,
        // failed or lost reply from sending them again.
        DefaultWebSocketClient.getInstance().send(mvo);
      }

      try {
        Thread.sleep(10000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
