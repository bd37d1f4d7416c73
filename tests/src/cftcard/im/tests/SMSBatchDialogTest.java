/*
 * Opens the batch SMS dialog through its command and drives it: listing, filtering and paging the
 * customers, then sending or saving with a schedule. open must run first in each test; it fills
 * the shell, table and texts fields the helpers use. Results are read back through the Sms
 * helpers, keyed by a content unique to the run so records of earlier runs do not count.
 */
package cftcard.im.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldanex.server.util.CommandUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * The batch SMS dialog as its command opens it.
 */
public class SMSBatchDialogTest {

	private Shell shell;
	private Table table;
	/** The name and mobile filters, the page number and the message text. */
	private List<Text> texts;

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	private void open() {
		// Run asynchronously because the dialog is modal and would block the test thread until
		// closed.
		Ui.async(() -> CommandUtil.executeCommand("com.veldanex.im.handlers.SMSBatchHandler"));
		shell = Ui.shell("短信群发");
		table = Ui.sync(() -> Ui.find(shell, Table.class).get(0));
		texts = Ui.sync(() -> Ui.find(shell, Text.class));
	}

	private void setText(int index, String text) {
		Ui.run(() -> texts.get(index).setText(text));
	}

	/** Presses the previous (0) or next (1) page arrow and returns the page shown. */
	private String page(int arrow) {
		// Arrow buttons are picked by style; in widget order the previous arrow comes first. They
		// are triggered with MouseDown.
		Ui.async(() -> {
			List<Button> arrows = Ui.find(shell, Button.class).stream().filter(b -> (b.getStyle() & SWT.ARROW) != 0)
					.collect(Collectors.toList());
			arrows.get(arrow).notifyListeners(SWT.MouseDown, new Event());
		});
		// This sync call is queued behind the press above, so it reads the page number after the
		// press is handled.
		return Ui.sync(() -> texts.get(2).getText());
	}

	private void checkFirstRows(int count) {
		Ui.run(() -> {
			for (int i = 0; i < count; i++) {
				table.getItem(i).setChecked(true);
			}
		});
	}

	@Test
	public void customersAreListedQueriedAndPaged() {
		open();
		// 25 customers at 10 a page give pages of 10, 10 and 5; next on page 3 and previous on
		// page 1 stay put.
		assertEquals(10, (int) Ui.sync(() -> table.getItemCount()));
		assertTrue(Ui.sync(() -> Ui.find(shell, Label.class).stream().anyMatch(l -> l.getText().startsWith("共25条记录    3页"))));
		assertEquals("2", page(1));
		assertEquals("3", page(1));
		assertEquals("3", page(1));
		assertEquals(5, (int) Ui.sync(() -> table.getItemCount()));
		assertEquals("2", page(0));
		assertEquals("1", page(0));
		assertEquals("1", page(0));
		setText(2, "3");
		// Typing a page number and releasing Enter jumps straight to that page.
		Ui.async(() -> {
			Event enter = new Event();
			enter.keyCode = SWT.CR;
			texts.get(2).notifyListeners(SWT.KeyUp, enter);
		});
		assertEquals(5, (int) Ui.sync(() -> table.getItemCount()));
		setText(0, "张伟");
		Ui.click(Ui.button(shell, "查询"));
		assertEquals(1, (int) Ui.sync(() -> table.getItemCount()));
		Ui.press("短信群发", "取消");
	}

	@Test
	public void sendSavesTheRecordsAndSendsThem() {
		// The nanoTime suffix makes the content unique, and the balance is read before sending for
		// the check at the end.
		String content = "batch-" + System.nanoTime();
		int balance = Sms.balance();
		open();
		Ui.press("短信群发", "发送");
		// Each refusal shows a prompt answered with OK: first no row is checked, then the content
		// is empty.
		assertTrue(Ui.answer("提示", Ui.OK).contains("请选择要发送短信的会员"));
		checkFirstRows(3);
		Ui.press("短信群发", "发送");
		assertTrue(Ui.answer("提示", Ui.OK).contains("请输入短信内容"));
		setText(3, content);
		Ui.press("短信群发", "发送");
		Ui.answer("发送确认", Ui.OK);
		assertTrue(Ui.answer("提示", Ui.OK).contains("3 条"));
		// Each of the three records is marked "1" and the balance drops by one per message.
		assertEquals(List.of("1", "1", "1"), Sms.statuses(content));
		assertEquals(balance - 3, Sms.balance());
	}

	@Test
	public void saveDraftKeepsTheRecordsAndRefusesAPastSchedule() {
		String content = "draft-" + System.nanoTime();
		open();
		checkFirstRows(1);
		setText(3, content);
		Ui.click(Ui.button(shell, "定时发送"));
		// Choosing timed sending disables direct sending.
		assertFalse(Ui.sync(() -> Ui.button(shell, "发送").isEnabled()));
		Ui.press("短信群发", "保存");
		// The schedule time first shown is refused as earlier than now, and the dialog stays open.
		assertTrue(Ui.answer("输入提示", Ui.OK).contains("不能早于当前时间"));
		Sms.scheduleTomorrow(shell);
		Ui.press("短信群发", "保存");
		Ui.waitUntil("the dialog closed", () -> shell.isDisposed());
		// The refused try saved nothing.
		assertEquals(List.of("0"), Sms.statuses(content));
		// Exactly one record is kept, unsent ("0") and carrying a schedule time.
		assertEquals(1, Sms.records(content).stream().filter(s -> s.getScheduleTime() != null).count());
	}
}
