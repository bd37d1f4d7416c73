/*
 * Checks the background timed sender against the real SMS service, with no UI action. A draft
 * scheduled a second ahead must reach status "1" within waitUntil's 30-second limit. A draft that
 * is already due must cost exactly one unit of balance even when replies to the batch type are
 * ignored. The second test puts a real SMSBatchHandler back in finally, so later tests still get
 * replies.
 */
package cftcard.im.tests;

import static org.junit.Assert.assertEquals;

import com.veldanex.im.messagehandler.SMSBatchHandler;
import com.veldanex.server.websocket.DefaultWebSocketClient;
import com.veldanex.server.websocket.MessageHandler;
import com.o2o.messagevo.MessageVO;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The timed sender that IMStartup started: a draft whose time has come is sent by itself, once.
 */
public class SMSTimeSenderTest {

	@Test
	public void dueDraftIsSentWithinThePollingInterval() {
		// The nanoTime suffix makes the content unique, so Sms.statuses sees only this test's
		// record.
		String content = "timed-" + System.nanoTime();
		String id = Sms.service().saveSMS("13800000006;", "6;", content);
		Sms.service().setScheduleSMS(id, new Date(System.currentTimeMillis() + 1000));
		Ui.waitUntil("the draft sent", () -> Sms.statuses(content).equals(List.of("1")));
	}

	@Test
	public void dueDraftIsSentOnceWhenNoReplyComes() {
		int balance = Sms.balance();
		DefaultWebSocketClient client = DefaultWebSocketClient.getInstance();
		// A handler that does nothing means the sender never gets a reply for this type. The
		// balance must still drop by one, not by two, so the draft is not sent again on the next
		// poll.
		client.registerHandler(SMSBatchHandler.TYPE_CODE, new MessageHandler() {
			@Override
			public void handle(MessageVO message) {
			}
		});
		try {
			String id = Sms.service().saveSMS("13800000007;", "7;", "unanswered-" + System.nanoTime());
			Sms.service().setScheduleSMS(id, new Date());
			// Two polls of the timed sender.
			Ui.sleep(21000);
			// Across two polls, a draft sent a second time would show as balance - 2.
			assertEquals(balance - 1, Sms.balance());
		} finally {
			// This re-registers a new SMSBatchHandler for the type, even if the test failed.
			client.registerHandler(SMSBatchHandler.TYPE_CODE, new SMSBatchHandler());
		}
	}
}
