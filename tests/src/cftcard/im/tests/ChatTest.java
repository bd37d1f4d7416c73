/*
 * Drives whole chats between the workbench and a customer played by Peer: an incoming chat opens a
 * window or, with auto-open off, waits in the message box, replies typed in the window reach the
 * customer, and the recent-contacts dialog reopens chats. Tests act on the live display through
 * the Ui helpers and share the preference stores and the SessionManager and LatestContactsDialog
 * singletons, so each test uses its own customer id and the @After hook closes any dialog a failed
 * test left open.
 */
package cftcard.im.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldanex.im.ChatLogManager;
import com.veldanex.im.ContactManager;
import com.veldanex.im.MessageBoxManager;
import com.veldanex.im.SessionManager;
import com.veldanex.im.dialog.LatestContactsDialog;
import com.veldanex.im.messagevo.Contact;
import com.veldanex.im.messagevo.ContactListVO;
import com.veldanex.im.util.IMMessageConstants;
import com.veldanex.im.util.IMPreferenceConstants;
import com.veldanex.server.util.JSONUtil;
import com.veldanex.server.websocket.DefaultWebSocketClient;
import com.o2o.messagevo.HeadVO;
import com.o2o.messagevo.MessageVO;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.junit.After;
import org.junit.Test;

/**
 * Chats with customers through the O2O server stand-in, as the handlers IMStartup registered
 * receive them.
 */
public class ChatTest {

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	/**
	 * A new manager reads the stored log each time, so asserts see what has been saved so far.
	 */
	private static String log(String userId) {
		return new ChatLogManager().loadChatLog(userId);
	}

	/** Asks the server for the customer's profile, as the chat window does, and waits until it is stored. */
	private static void profileArrives(String userId) {
		String key = IMPreferenceConstants.USER_INFORMATION_PREFIX + userId;
		// Clearing the key first makes the wait below react only to the profile this request
		// brings.
		Ui.workbenchStore().setToDefault(key);
		HeadVO head = new HeadVO(IMMessageConstants.DATA_SOURCE_RCP, IMMessageConstants.DATA_MODE_JSON, IMMessageConstants.TYPE_CODE_GET_USER_INFO);
		DefaultWebSocketClient.getInstance().send(new MessageVO(head, "{\"userId\":\"" + userId + "\",\"merId\":\"M001\"}"));
		Ui.waitUntil("the profile stored", () -> Ui.workbenchStore().contains(key));
		Ui.sleep(500);
	}

	@Test
	public void chatOpensWindowWithInfoAndRepliesReachTheCustomer() throws Exception {
		try (Peer peer = new Peer("u1")) {
			peer.chat("M001", "你好");
			Shell shell = Ui.shell("u1");
			assertTrue(log("u1").contains("\nu1\t"));
			assertTrue(new ContactManager().loadContactList().stream().anyMatch(c -> c.getUserId().equals("u1")));
			// The test relies on Ui.find order: the first Text is the conversation, the last the
			// input box.
			List<Text> texts = Ui.sync(() -> Ui.find(shell, Text.class));
			Text chatLog = texts.get(0);
			Text input = texts.get(texts.size() - 1);
			Ui.waitUntil("the message shown", () -> chatLog.getText().contains("你好"));
			// "Alice Zhang" is the profile the server returns for u1; it arrives after the window
			// opens, hence the wait.
			Ui.waitUntil("the customer's info", () -> Ui.find(shell, Label.class).stream().anyMatch(l -> l.getText().contains("Alice Zhang")));

			Ui.run(() -> input.setText("欢迎光临"));
			Ui.click(Ui.button(shell, "发送"));
			assertEquals("欢迎光临", peer.nextChat());
			Ui.run(() -> input.setText("再见"));
			// Fired asynchronously so the test thread can block on the peer while the UI thread
			// handles the key; Ctrl+Enter must send like the button.
			Ui.async(() -> {
				Event ctrlEnter = new Event();
				ctrlEnter.keyCode = SWT.CR;
				ctrlEnter.stateMask = SWT.CTRL;
				input.notifyListeners(SWT.KeyDown, ctrlEnter);
			});
			assertEquals("再见", peer.nextChat());
			assertTrue(log("u1").contains("\n我\t") && log("u1").endsWith("再见\n"));
			// The last send left the input empty, so pressing send again must leave the log
			// unchanged.
			String before = log("u1");
			Ui.click(Ui.button(shell, "发送"));
			assertEquals("empty text is not sent", before, log("u1"));

			// The history button widens the window from 600 to 800 and shows the full stored log;
			// a second press narrows it back.
			Ui.click(Ui.button(shell, "聊天记录"));
			assertEquals(800, (int) Ui.sync(() -> shell.getSize().x));
			assertTrue(Ui.sync(() -> Ui.find(shell, Text.class).stream().anyMatch(t -> t.getText().equals(log("u1")))));
			// A profile reply arriving while the history is shown must not raise any error.
			assertEquals(List.of(), Ui.errorsDuring(() -> profileArrives("u1")));
			Ui.click(Ui.button(shell, "聊天记录"));
			assertEquals(600, (int) Ui.sync(() -> shell.getSize().x));

			Ui.click(Ui.button(shell, "关闭"));
			// The session is dropped on close but not necessarily at once, hence the wait.
			Ui.waitUntil("the session forgotten", () -> !SessionManager.getInstance().isOpen("u1"));
		}
	}

	@Test
	public void withAutoOpenSwitchedOffTheIconBlinksUntilClicked() throws Exception {
		ToolBar bar = StartupTest.chatToolBar();
		// Empties the box so the wait below sees only u2's chat.
		Ui.workbenchStore().setToDefault(IMPreferenceConstants.MESSAGE_BOX);
		// As the status-line menu's switch does it.
		Ui.pluginStore().setValue(IMPreferenceConstants.AUTO_OPEN_WHEN_RECV_MSG, false);
		try (Peer peer = new Peer("u2")) {
			peer.chat("M001", "在吗");
			Ui.waitUntil("u2 in the message box", () -> new MessageBoxManager().loadMessageBox().getUserIdList().contains("u2"));
			assertFalse(SessionManager.getInstance().isOpen("u2"));
			// Blinking is seen as the bar being hidden at some moment while the wait polls.
			Ui.waitUntil("the icon blinking", () -> !bar.getVisible());
			// Clicking the first item opens the queued chat, empties the box and shows the recent
			// contacts.
			Ui.click(Ui.sync(() -> bar.getItem(0)));
			Ui.shell("u2");
			assertTrue(new MessageBoxManager().loadMessageBox().getUserIdList().isEmpty());
			assertTrue(Ui.sync(() -> LatestContactsDialog.getInstance().getShell().isVisible()));
		} finally {
			// Restoring the switch and hiding the singleton dialog keep the next tests on the
			// default behaviour.
			Ui.pluginStore().setToDefault(IMPreferenceConstants.AUTO_OPEN_WHEN_RECV_MSG);
			Ui.run(() -> LatestContactsDialog.getInstance().hide());
		}
	}

	@Test
	public void recentContactsShowNewestFirstOpenOnDoubleClickAndHide() {
		ContactListVO contacts = new ContactListVO();
		// Stored oldest first; the dialog must list them newest first.
		contacts.getContactList().add(new Contact("old", "2026-01-01 10:00:00", 1));
		contacts.getContactList().add(new Contact("new", "2026-02-01 10:00:00", 1));
		Ui.workbenchStore().setValue(IMPreferenceConstants.CONTACT_LIST, JSONUtil.vo2text(contacts));
		LatestContactsDialog dialog = LatestContactsDialog.getInstance();
		Ui.run(() -> dialog.show());
		// A second show must not add rows twice, which the count of 2 below checks.
		Ui.run(() -> dialog.show());
		Tree tree = Ui.sync(() -> Ui.find(dialog.getShell(), Tree.class).get(0));
		Ui.waitUntil("the contacts listed", () -> tree.getItemCount() == 2 && tree.getItem(0).getText().equals("new"));

		// Asynchronous because the double-click opens a chat window from the UI thread.
		Ui.async(() -> {
			tree.setSelection(tree.getItem(1));
			tree.notifyListeners(SWT.MouseDoubleClick, new Event());
		});
		Ui.shell("old");

		ToolBar close = Ui.sync(() -> Ui.find(dialog.getShell(), ToolBar.class).get(0));
		// The close item hides the singleton dialog rather than disposing it, so its shell can
		// still be asked for visibility.
		Ui.click(Ui.sync(() -> close.getItem(0)));
		assertFalse(Ui.sync(() -> dialog.getShell().isVisible()));
	}
}
