/*
 * Hands replies with type code 03002 straight to SMSBatchHandler, as though they came from the
 * server, and checks the effects: the named records marked sent, a prompt with the count, and on a
 * short balance a prompt and the recharge page. A reply with flag "1" must bring no prompt.
 */
package cftcard.im.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.o2o.messagevo.HeadVO;
import com.o2o.messagevo.MessageVO;
import com.veldanex.host.HostBrowserSupport;
import com.veldanex.im.messagehandler.SMSBatchHandler;
import com.veldanex.server.common.ServerResources;

import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The reply to a batch or timed send (03002), as the server's answers reach its handler.
 */
public class SMSBatchReplyTest {

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	private static void reply(String body) {
		new SMSBatchHandler().handle(new MessageVO(new HeadVO("o2o", "json", "03002"), body));
	}

	@Test
	public void sentMarksTheRecordsAndTellsHowManyUnlessTimed() {
		String content = "reply-" + System.nanoTime();
		// saveSMS returns the new ids joined by ";", so each reply below names one record and
		// marks only that one.
		String ids = Sms.service().saveSMS("13800000001;13800000002;", "1;2;", content);
		reply("{\"retCode\":\"00\",\"sendCount\":\"2\",\"ids\":\"" + ids.split(";")[0] + "\"}");
		assertTrue(Ui.answer("提示", Ui.OK).contains("成功发送短信：2 条"));
		assertEquals(List.of("0", "1"), Sms.statuses(content));
		// With flag "1" the record is still marked but no prompt opens; marking happens off the
		// test thread, hence the wait.
		reply("{\"retCode\":\"00\",\"sendCount\":\"1\",\"ids\":\"" + ids.split(";")[1] + "\",\"flag\":\"1\"}");
		Ui.waitUntil("the timed send marked", () -> Sms.statuses(content).equals(List.of("1", "1")));
		assertFalse(Ui.isOpen("提示"));
	}

	@Test
	public void shortBalanceAsksToRechargeAndOpensTheAddressUnlessTimed() {
		// Cleared so the wait below sees only the page this test opens.
		HostBrowserSupport.lastOpened = null;
		reply("{\"retCode\":\"01\",\"flag\":\"1\"}");
		// Gives a prompt that must not appear time to show before checking.
		Ui.sleep(500);
		assertFalse(Ui.isOpen("提示"));
		reply("{\"retCode\":\"01\"}");
		Ui.answer("提示", Ui.OK);
		Ui.waitUntil("the recharge page", () -> (ServerResources.getO2OHost() + "M001/smsChargeMer.htm").equals(HostBrowserSupport.lastOpened));
	}
}
