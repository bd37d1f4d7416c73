package cftcard.im.tests;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The timed sender that IMStartup started: a draft whose time has come is sent by itself.
 */
public class SMSTimeSenderTest {

	@Test
	public void dueDraftIsSentWithinThePollingInterval() {
		String content = "timed-" + System.nanoTime();
		String id = Sms.service().saveSMS("13800000006;", "6;", content);
		Sms.service().setScheduleSMS(id, new Date(System.currentTimeMillis() + 1000));
		Ui.waitUntil("the draft sent", () -> Sms.statuses(content).equals(List.of("1")));
	}
}
