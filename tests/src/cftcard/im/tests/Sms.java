package cftcard.im.tests;

import com.veldanex.im.util.IMPreferenceConstants;
import com.veldanex.server.common.PageObject;
import com.veldanex.server.po.SMSendBox;
import com.veldanex.server.service.CftSmsService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.CommandUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

/**
 * What the SMS tests share: the SMS records, the balance on the server and the SMS view's table.
 */
public final class Sms {

	private Sms() {
	}

	public static CftSmsService service() {
		return ServiceFactory.getInstance().getSmsService();
	}

	/** The records with this content, in the service's order. */
	public static List<SMSendBox> records(String content) {
		List<SMSendBox> found = new java.util.ArrayList<SMSendBox>();
		// Drafts ("0") and sent records ("1") are queried separately. Each query returns at most
		// 1000 rows.
		for (String status : new String[] { "0", "1" }) {
			Map<String, String> query = new HashMap<String, String>();
			query.put("content", content);
			query.put("status", status);
			PageObject po = new PageObject();
			po.setPageSize(1000);
			service().findPagerResult(po, query);
			for (Object row : po.getResult()) {
				// Each result row is an Object[] whose first element is the record.
				found.add((SMSendBox) ((Object[]) row)[0]);
			}
		}
		// Keeps exact content matches only, whatever the service's filter also returns.
		return found.stream().filter(s -> s.getContent().equals(content)).collect(Collectors.toList());
	}

	/** The statuses of the records with this content, drafts ("0") first. */
	public static List<String> statuses(String content) {
		// String order puts "0" before "1".
		return records(content).stream().map(SMSendBox::getStatus).sorted().collect(Collectors.toList());
	}

	/** The merchant's balance, asked from the server through the SMS update command. */
	public static int balance() {
		// -1 first, so the wait sees the server's answer rather than an older non-negative value.
		Ui.pluginStore().setValue(IMPreferenceConstants.SMS_QUANTITY, "-1");
		Ui.run(() -> CommandUtil.executeCommand("com.veldanex.im.handlers.SMSUpdateInfoHandler"));
		Ui.waitUntil("the balance", () -> Ui.pluginStore().getInt(IMPreferenceConstants.SMS_QUANTITY) >= 0);
		return Ui.pluginStore().getInt(IMPreferenceConstants.SMS_QUANTITY);
	}

	/** Sets the schedule date in this window to tomorrow. */
	public static void scheduleTomorrow(Shell shell) {
		Ui.run(() -> {
			Calendar tomorrow = Calendar.getInstance();
			tomorrow.add(Calendar.DATE, 1);
			// Calendar.MONTH is zero-based, as setDate expects, and add() rolls over month and
			// year ends.
			Ui.find(shell, DateTime.class).get(0).setDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
					tomorrow.get(Calendar.DATE));
		});
	}

	/** The first table in the workbench window: the SMS view's. */
	public static Table viewTable() {
		// Relies on the SMS view's table being the first table in the window.
		return Ui.sync(() -> Ui.find(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), Table.class).get(0));
	}

	/** Checks the rows whose cells contain this text, clearing the others; returns how many. */
	public static int check(Table table, String text) {
		return Ui.sync(() -> {
			int checked = 0;
			for (TableItem item : table.getItems()) {
				boolean match = false;
				for (int column = 0; column < table.getColumnCount(); column++) {
					// A row matches if any column contains the text; empty text matches every row.
					match |= item.getText(column).contains(text);
				}
				item.setChecked(match);
				checked += match ? 1 : 0;
			}
			return checked;
		});
	}
}
