/*
 * Exercises SMS templates, which are kept as one JSON map of name to text under SMS_TPL in the
 * plug-in's preference store. The test drives the settings dialog opened by its command, the
 * preference page, and the template combo of the batch dialog. The templates() and store() helpers
 * read and write the map directly. Each test can therefore start from known templates and check
 * what the UI wrote back. Dialogs are modal, so they are started with Ui.async, and every message
 * box is answered before the next action.
 */
package cftcard.im.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldanex.server.util.CommandUtil;
import com.veldanex.server.util.JSONUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Test;

/**
 * SMS templates (one JSON map of name to text under SMS_TPL) in the settings dialog, the
 * preference page and the batch dialog.
 */
public class SMSTplTest {

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	private static Map<String, String> templates() {
		// The whole map is read back, so assertions compare key sets or complete maps rather than
		// table rows.
		return JSONUtil.text2map(Ui.pluginStore().getString("SMS_TPL"));
	}

	private static void store(String... nameAndText) {
		// Arguments come in name/text pairs, and an odd count throws at i + 1. LinkedHashMap
		// writes the pairs to the JSON in the order they are given.
		Map<String, String> templates = new LinkedHashMap<String, String>();
		for (int i = 0; i < nameAndText.length; i += 2) {
			templates.put(nameAndText[i], nameAndText[i + 1]);
		}
		Ui.pluginStore().setValue("SMS_TPL", JSONUtil.vo2text(templates));
	}

	/** Fills the edit dialog with this title and presses OK. */
	private static void edit(String title, String name, String text) {
		// Text 0 of the edit dialog is the name and text 1 is the content; both are set in one
		// UI-thread run before OK is pressed.
		List<Text> fields = Ui.sync(() -> Ui.find(Ui.shell(title), Text.class));
		Ui.run(() -> {
			fields.get(0).setText(name);
			fields.get(1).setText(text);
		});
		Ui.press(title, "确定");
	}

	private static int rows(Table table) {
		return Ui.sync(() -> table.getItemCount());
	}

	@Test
	public void settingsDialogAddsPreviewsEditsAndDeletesTemplates() {
		// Resetting to the default makes the later count of 2 after two additions depend on the
		// default holding no templates.
		Ui.pluginStore().setToDefault("SMS_TPL");
		Ui.async(() -> CommandUtil.executeCommand("com.veldanex.im.handlers.SMSTplSettingHandler"));
		Shell shell = Ui.shell("短信模板设置");
		Table table = Ui.sync(() -> Ui.find(shell, Table.class).get(0));
		Ui.click(Ui.button(shell, "新增"));
		// The add dialog stays open after each refusal: with both fields empty it asks for a name,
		// and with a name but no text it asks for content. The following edit calls therefore
		// reuse the same shell.
		Ui.press("新增短信模板", "确定");
		assertTrue(Ui.answer("提示", Ui.OK).contains("请输入名称"));
		edit("新增短信模板", "生日", "");
		assertTrue(Ui.answer("提示", Ui.OK).contains("请输入内容"));
		edit("新增短信模板", "生日", "生日快乐");
		Ui.click(Ui.button(shell, "新增"));
		edit("新增短信模板", "节日", "节日快乐");
		assertEquals(2, rows(table));

		// Selects the row whose second column holds the name. The mouse-down event then makes the
		// dialog show that template's text in its first Text field.
		Ui.async(() -> {
			for (int i = 0; i < table.getItemCount(); i++) {
				if (table.getItem(i).getText(1).equals("节日")) {
					table.setSelection(i);
				}
			}
			table.notifyListeners(SWT.MouseDown, new Event());
		});
		assertEquals("节日快乐", Ui.sync(() -> Ui.find(shell, Text.class).get(0).getText()));
		// Clicking the header of column 0 toggles every check box: the first click checks both
		// rows and the second clears them. Sms.check with text no cell contains then confirms and
		// forces zero checked rows.
		Ui.click(Ui.sync(() -> table.getColumn(0)));
		assertEquals(2L, (long) Ui.sync(() -> List.of(table.getItems()).stream().filter(i -> i.getChecked()).count()));
		Ui.click(Ui.sync(() -> table.getColumn(0)));
		assertEquals(0, Sms.check(table, "nothing"));

		// Edit needs exactly one checked row: with none it says nothing is selected, and with both
		// checked (both names contain 日) it says only one may be chosen. Checking only 生日 opens
		// the edit dialog.
		Ui.click(Ui.button(shell, "修改"));
		assertTrue(Ui.answer("修改提示", Ui.OK).contains("请选择要修改的模板"));
		assertEquals(2, Sms.check(table, "日"));
		Ui.click(Ui.button(shell, "修改"));
		assertTrue(Ui.answer("修改提示", Ui.OK).contains("只能选择一条"));
		assertEquals(1, Sms.check(table, "生日"));
		Ui.click(Ui.button(shell, "修改"));
		edit("编辑短信模板", "生日祝福", "生日快乐");
		// Renaming replaces the key, so the old name is gone from the stored map.
		assertEquals(Set.of("生日祝福", "节日"), templates().keySet());

		// Clears all checks so that delete can be tried with nothing selected.
		Sms.check(table, "nothing");
		Ui.click(Ui.button(shell, "删除"));
		assertTrue(Ui.answer("删除提示", Ui.OK).contains("请选择要删除的模板"));
		assertEquals(1, Sms.check(table, "节日"));
		Ui.click(Ui.button(shell, "删除"));
		// Delete asks for confirmation; after OK, the store holds only the renamed template and
		// the table has one row.
		Ui.answer("删除确认", Ui.OK);
		assertEquals(Map.of("生日祝福", "生日快乐"), templates());
		assertEquals(1, rows(table));
	}

	@Test
	public void preferencePageListsAddsEditsAndDeletesTheSameTemplates() {
		// The templates are written straight to the store, so the page must list both as soon as
		// it opens.
		store("甲", "一", "乙", "二");
		Ui.async(() -> PreferencesUtil.createPreferenceDialogOn(null, "cftcard.im.preference.SMSTplPage", null, null).open());
		Shell shell = Ui.shell("Preferences");
		Table table = Ui.sync(() -> Ui.find(shell, Table.class).get(0));
		assertEquals(2, rows(table));
		Ui.click(Ui.button(shell, "新增"));
		edit("新增短信模板", "丙", "三");
		assertEquals(3, rows(table));
		assertEquals(1, Sms.check(table, "甲"));
		Ui.click(Ui.button(shell, "修改"));
		// Renames 甲 while keeping its text; deleting 乙 then leaves the renamed template and the
		// added one.
		edit("编辑短信模板", "甲二", "一");
		assertEquals(1, Sms.check(table, "乙"));
		Ui.click(Ui.button(shell, "删除"));
		Ui.answer("删除确认", Ui.OK);
		assertEquals(Map.of("甲二", "一", "丙", "三"), templates());
		assertEquals(2, rows(table));
	}

	@Test
	public void batchDialogFillsTheTextFromATemplateAndRereadsThemAfterTheSettingsLink() {
		store("问候", "您好");
		Ui.async(() -> CommandUtil.executeCommand("com.veldanex.im.handlers.SMSBatchHandler"));
		Shell shell = Ui.shell("短信群发");
		Combo combo = Ui.sync(() -> Ui.find(shell, Combo.class).get(0));
		// The combo starts with a placeholder entry, so the single stored template is at index 1.
		assertEquals(List.of("请选择", "问候"), Ui.sync(() -> List.of(combo.getItems())));
		Ui.click(Ui.button(shell, "选择短信模板"));
		// select() sends no event, so the combo is then clicked to send Selection; that copies the
		// template text into the last Text field.
		Ui.run(() -> combo.select(1));
		Ui.click(combo);
		List<Text> texts = Ui.sync(() -> Ui.find(shell, Text.class));
		assertEquals("您好", Ui.sync(() -> texts.get(texts.size() - 1).getText()));

		// The link opens the settings dialog. After a template is added and OK is pressed, the
		// combo is re-filled, and the test polls until it lists the new name.
		Ui.click(Ui.sync(() -> Ui.find(shell, Link.class).get(0)));
		Shell settings = Ui.shell("短信模板设置");
		Ui.click(Ui.button(settings, "新增"));
		edit("新增短信模板", "再见", "再见啦");
		Ui.press("短信模板设置", "确定");
		Ui.waitUntil("the new template listed", () -> List.of(combo.getItems()).contains("再见"));
	}
}
