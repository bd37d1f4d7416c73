/*
 * Checks that the single-number SMS dialog refuses empty text and text over 70 characters, each
 * time with a message box, and then sends 70 characters as one message and closes itself. The
 * dialog is modal, so it is opened through Ui.async, and each message box is answered before the
 * next press.
 */
package cftcard.im.tests;

import static org.junit.Assert.assertTrue;

import com.veldanex.im.dialog.SMSSimpleDialog;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * The single SMS dialog that other plug-ins open with a number.
 */
public class SMSSimpleDialogTest {

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	@Test
	public void sendsOneMessageAndRefusesEmptyOrLongText() {
		Ui.async(() -> new SMSSimpleDialog(null, "13800000009", "").open());
		Shell shell = Ui.shell("短信群发");
		// The fields are collected once while the dialog is open and reused for every attempt;
		// index 1 is the message body.
		List<Text> texts = Ui.sync(() -> Ui.find(shell, Text.class));
		Ui.press("短信群发", "发送");
		assertTrue(Ui.answer("提示", Ui.OK).contains("请输入短信内容"));
		// 71 characters is one over the limit; the 70 set next is exactly at it and is accepted.
		Ui.run(() -> texts.get(1).setText("x".repeat(71)));
		Ui.press("短信群发", "发送");
		assertTrue(Ui.answer("提示", Ui.OK).contains("最多可输入70个字符"));
		Ui.run(() -> texts.get(1).setText("x".repeat(70)));
		Ui.press("短信群发", "发送");
		assertTrue(Ui.answer("提示", Ui.OK).contains("成功发送短信：1 条"));
		// After a successful send the dialog disposes itself, so the shell captured at the start
		// reports disposed.
		assertTrue(Ui.sync(() -> shell.isDisposed()));
	}
}
