/*
 * Checks what IMStartup leaves in the running workbench, and the SMS menu. chatToolBar polls the
 * status line for a one-item tool bar with the contact-list tooltip. The startup test also waits
 * for a live SMSTimeSender thread and for the SMS setting reply stored in the plug-in preferences.
 * runMenu shows the top-level SMS menu and clicks an item by its text. The menu test uses it to
 * run four commands, closing each dialog they open.
 */
package cftcard.im.tests;

import static org.junit.Assert.assertEquals;

import com.veldanex.im.job.SMSTimeSender;
import com.veldanex.im.util.IMPreferenceConstants;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.After;
import org.junit.Test;

/**
 * The plug-in as the workbench starts it (IMStartup) and its menu.
 */
public class StartupTest {

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	/** The status line's chat tool bar, once IMStartup has put it there. */
	public static ToolBar chatToolBar() {
		// The lambda stores its match here because waitUntil runs it on the UI thread; if several
		// tool bars match, the last one wins.
		AtomicReference<ToolBar> found = new AtomicReference<ToolBar>();
		Ui.waitUntil("the chat icon on the status line", () -> {
			// The cast to the internal WorkbenchWindow gives access to the status line manager's
			// control.
			WorkbenchWindow window = (WorkbenchWindow) PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			for (ToolBar toolBar : Ui.find((Composite) window.getStatusLineManager().getControl(), ToolBar.class)) {
				if (toolBar.getItemCount() == 1 && "打开联系人列表".equals(toolBar.getItem(0).getToolTipText())) {
					found.set(toolBar);
				}
			}
			return found.get() != null;
		});
		return found.get();
	}

	@Test
	public void startupPutsChatIconStartsTimedSenderAndAsksForSmsSettings() {
		chatToolBar();
		// Scans every live thread, so this passes only while a SMSTimeSender thread is running.
		Ui.waitUntil("the timed sender", () -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof SMSTimeSender));
		// The merchant id was set before the start, so IMStartup sent it and the reply was stored.
		Ui.waitUntil("the SMS settings", () -> Ui.pluginStore().contains(IMPreferenceConstants.SMS_SETTING));
		// contains() is awaited first because getInt on a missing key returns 0.
		assertEquals(2, Ui.pluginStore().getInt(IMPreferenceConstants.SMS_SETTING));
	}

	/** Runs the item of the SMS menu with this text, as a click does. */
	public static void runMenu(String text) {
		MenuItem item = Ui.sync(() -> {
			Shell shell = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
			for (MenuItem top : shell.getMenuBar().getItems()) {
				if ("短信".equals(top.getText())) {
					Menu menu = top.getMenu();
					// Sending Show first lets a menu that builds its items when shown create them
					// before they are searched.
					menu.notifyListeners(org.eclipse.swt.SWT.Show, new org.eclipse.swt.widgets.Event());
					for (MenuItem child : menu.getItems()) {
						if (text.equals(child.getText())) {
							return child;
						}
					}
				}
			}
			// Thrown inside Ui.sync, this surfaces in the test as an AssertionError.
			throw new AssertionError("no menu item " + text);
		});
		Ui.click(item);
	}

	@Test
	public void smsMenuRunsTheFourCommands() {
		runMenu("短信管理");
		Ui.waitUntil("the SMS view", () -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("com.veldanex.im.view.SMSView") != null);
		runMenu("短信群发");
		Ui.press("短信群发", "取消");
		runMenu("短信模板设置");
		Ui.press("短信模板设置", "确定");
		// -1 marks the balance as not yet read, so waiting for a value >= 0 detects the fresh
		// reply from the server.
		Ui.pluginStore().setValue(IMPreferenceConstants.SMS_QUANTITY, "-1");
		runMenu("更新短信余额");
		Ui.waitUntil("the balance from the server", () -> Ui.pluginStore().getInt(IMPreferenceConstants.SMS_QUANTITY) >= 0);
	}
}
