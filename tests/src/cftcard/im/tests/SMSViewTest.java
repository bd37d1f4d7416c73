/*
 * Drives the SMS view, as its command opens it, against drafts saved straight through the SMS
 * service. Each test uses nanoTime-unique content, so its queries match only its own rows. open()
 * must run first: it stores the view's table, their parent composite and the three query fields,
 * then selects the draft box. box() and rows() then switch boxes and run queries. Results are
 * checked both in the table and through Sms.records, Sms.statuses and Sms.balance.
 */
package cftcard.im.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.veldanex.server.util.CommandUtil;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;

/**
 * The SMS view as its command opens it: boxes, query, details, delete, send and schedule.
 */
public class SMSViewTest {

	private Table table;
	private Composite view;
	/**
	 * In widget-tree order, field 0 is the name, field 1 the mobile and field 2 the content
	 * filter.
	 */
	private List<Text> query;

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	private void open() {
		Ui.run(() -> CommandUtil.executeCommand("com.veldanex.im.handlers.SMSViewHandler"));
		table = Sms.viewTable();
		view = Ui.sync(() -> table.getParent());
		query = Ui.sync(() -> Ui.find(view, Text.class));
		// The draft box is selected by default, so row counts right after open() are drafts.
		box(1);
	}

	/** Selects the tree's root (0), the draft box (1) or the sent box (2). */
	private void box(int index) {
		Ui.run(() -> {
			Tree tree = Ui.find(view, Tree.class).get(0);
			// Index 0 is the root, and any other index is child index - 1 of the root; for
			// example, box(2) selects child 1.
			TreeItem item = index == 0 ? tree.getItem(0) : tree.getItem(0).getItem(index - 1);
			tree.setSelection(item);
			// A programmatic setSelection sends no event, so Selection is sent by hand with the
			// item set for the listeners.
			Event event = new Event();
			event.item = item;
			tree.notifyListeners(SWT.Selection, event);
		});
	}

	private int rows(String name, String mobile, String content) {
		Ui.run(() -> {
			query.get(0).setText(name);
			query.get(1).setText(mobile);
			query.get(2).setText(content);
		});
		// Ui.click queues the selection and then waits for an empty UI-thread run, so the query
		// has finished before the row count is read.
		Ui.click(Ui.button(view, "查询"));
		return Ui.sync(() -> table.getItemCount());
	}

	@Test
	public void boxesQueryDetailsDeleteAndButtons() {
		String content = "view-" + System.nanoTime();
		// Two mobiles with two ids give two draft rows with the same content.
		Sms.service().saveSMS("13800000001;13800000002;", "1;2;", content);
		open();
		assertEquals(2, rows("", "", content));
		// Filtering by name or by mobile narrows the two rows to one.
		assertEquals(1, rows("王芳", "", content));
		assertEquals(1, rows("", "13800000001", content));
		// Marking the first record as sent leaves one row in the sent box and one in the draft
		// box.
		Sms.service().updateSMS(Sms.records(content).get(0).getId());
		box(2);
		assertEquals(1, rows("", "", content));
		box(1);
		assertEquals(1, rows("", "", content));
		// Selecting the root must log no error and leaves the table with one row.
		assertEquals(List.of(), Ui.errorsDuring(() -> box(0)));
		assertEquals(1, (int) Ui.sync(() -> table.getItemCount()));

		// A double-click on the selected row opens the details dialog, which shows the draft as
		// unsent. The first context-menu item opens the same dialog again.
		Ui.async(() -> {
			table.setSelection(0);
			table.notifyListeners(SWT.MouseDoubleClick, new Event());
		});
		Shell details = Ui.shell("短信详情");
		assertTrue(Ui.sync(() -> Ui.find(details, Text.class).stream().anyMatch(t -> t.getText().equals("未发送"))));
		Ui.press("短信详情", "确定");
		Ui.async(() -> table.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event()));
		Ui.press("短信详情", "确定");

		// Deleting the remaining draft takes a confirmation and then a notice. Afterwards only the
		// sent record is left and the draft table is empty.
		assertEquals(1, Sms.check(table, content));
		Ui.click(Ui.button(view, "删除"));
		Ui.answer("删除确认", Ui.OK);
		Ui.answer("删除提示", Ui.OK);
		assertEquals(List.of("1"), Sms.statuses(content));
		assertEquals(0, (int) Ui.sync(() -> table.getItemCount()));

		Ui.click(Ui.button(view, "新增群发"));
		Ui.press("短信群发", "取消");
		Ui.click(Ui.button(view, "短信模板设置"));
		Ui.press("短信模板设置", "确定");
	}

	@Test
	public void sendsCheckedDraftsOfOneContentOnly() {
		// Both contents share the run suffix, so a query on it lists all three drafts.
		String run = "-" + System.nanoTime();
		Sms.service().saveSMS("13800000003;13800000004;", "3;4;", "same" + run);
		Sms.service().saveSMS("13800000005;", "5;", "other" + run);
		int balance = Sms.balance();
		open();
		rows("", "", run);
		// Sending is refused with nothing checked, and refused again with all three checked
		// because the contents differ. With the two same-content rows checked, it asks for
		// confirmation, reports 2, and lowers the balance by two.
		Ui.click(Ui.button(view, "发送"));
		assertTrue(Ui.answer("发送提示", Ui.OK).contains("请选择要发送的短信"));
		assertEquals(3, Sms.check(table, run));
		Ui.click(Ui.button(view, "发送"));
		assertTrue(Ui.answer("发送提示", Ui.OK).contains("内容必须相同"));
		assertEquals(2, Sms.check(table, "same" + run));
		Ui.click(Ui.button(view, "发送"));
		Ui.answer("确认发送", Ui.OK);
		assertTrue(Ui.answer("提示", Ui.OK).contains("2 条"));
		assertEquals(List.of("1", "1"), Sms.statuses("same" + run));
		assertEquals(balance - 2, Sms.balance());
	}

	@Test
	public void schedulesCheckedDraftsWhenTheBalanceCoversThem() {
		String content = "schedule-" + System.nanoTime();
		// One recipient more than the balance makes scheduling all of them fail with a top-up
		// notice.
		int count = Sms.balance() + 1;
		StringBuilder mobiles = new StringBuilder();
		StringBuilder ids = new StringBuilder();
		for (int i = 1; i <= count; i++) {
			// %05d pads i to five digits, so i = 1 gives 13800000001, the number checked alone
			// later in the test.
			mobiles.append(String.format("138000%05d;", i));
			ids.append(i).append(';');
		}
		Sms.service().saveSMS(mobiles.toString(), ids.toString(), content);
		open();
		assertEquals(count, rows("", "", content));
		assertEquals(count, Sms.check(table, content));
		Ui.click(Ui.button(view, "定时发送设置"));
		assertTrue(Ui.answer("提示", Ui.OK).contains("请及时充值"));

		assertEquals(1, Sms.check(table, "13800000001"));
		Ui.click(Ui.button(view, "定时发送设置"));
		Shell shell = Ui.shell("短信定时设置");
		// OK with the date unchanged is refused as earlier than now. After scheduleTomorrow it
		// succeeds, and only the first mobile's record gets a schedule time.
		Ui.press("短信定时设置", "确定");
		assertTrue(Ui.answer("输入提示", Ui.OK).contains("不能早于当前时间"));
		Sms.scheduleTomorrow(shell);
		Ui.press("短信定时设置", "确定");
		assertTrue(Ui.answer("提示", Ui.OK).contains("设置成功"));
		assertEquals(1, Sms.records(content).stream().filter(s -> s.getScheduleTime() != null).count());
		assertNotNull(Sms.records(content).stream().filter(s -> s.getMobile().equals("13800000001")).findFirst().get().getScheduleTime());
	}
}
