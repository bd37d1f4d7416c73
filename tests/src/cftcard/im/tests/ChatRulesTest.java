/*
 * Checks, without opening any window, the bookkeeping the chat code keeps: the unread message box,
 * the recent-contact list and the per-customer chat log. Each store-based test first resets the
 * key it reads, so entries left by earlier tests or runs cannot change the expected lists.
 */
package cftcard.im.tests;

import static org.junit.Assert.assertEquals;

import com.veldanex.im.ChatLogManager;
import com.veldanex.im.ContactManager;
import com.veldanex.im.MessageBoxManager;
import com.veldanex.im.messagevo.ChatInfo;
import com.veldanex.im.messagevo.Contact;
import com.veldanex.im.util.IMPreferenceConstants;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The rules the chat jobs rest on: the unread message box, the recent contacts and the log.
 */
public class ChatRulesTest {

	@Test
	public void messageBoxKeepsEachSenderOnceUntilOpened() {
		// Resetting the key clears any box left behind, so only the three saves below count.
		Ui.workbenchStore().setToDefault(IMPreferenceConstants.MESSAGE_BOX);
		MessageBoxManager box = new MessageBoxManager();
		box.saveMessageBox(new ChatInfo("a", "M001", "1", "2026-01-01 10:00:00"));
		box.saveMessageBox(new ChatInfo("b", "M001", "2", "2026-01-01 10:00:01"));
		box.saveMessageBox(new ChatInfo("a", "M001", "3", "2026-01-01 10:00:02"));
		// Sender "a" is saved twice but listed once, in order of first arrival: a before b.
		assertEquals(List.of("a", "b"), box.loadMessageBox().getUserIdList());
		box.popup("a");
		// Popping a sender that is not in the box must leave the box as it was.
		box.popup("nobody");
		assertEquals(List.of("b"), box.loadMessageBox().getUserIdList());
	}

	@Test
	public void contactsAreNewestFirstAndKeepTheirFirstTime() {
		Ui.workbenchStore().setToDefault(IMPreferenceConstants.CONTACT_LIST);
		ContactManager contacts = new ContactManager();
		contacts.updateContactList(new ChatInfo("a", "M001", "1", "2026-01-01 10:00:00"));
		contacts.updateContactList(new ChatInfo("b", "M001", "2", "2026-01-02 10:00:00"));
		contacts.updateContactList(new ChatInfo("a", "M001", "3", "2026-01-03 10:00:00"));
		List<Contact> list = contacts.loadContactList();
		assertEquals(List.of("b", "a"), list.stream().map(Contact::getUserId).collect(Collectors.toList()));
		// "a" moves to the front after its newer message but keeps the time of its first one.
		assertEquals("2026-01-01 10:00:00", list.get(1).getLatestTime());
	}

	@Test
	public void logKeepsSentUnderRecipientAsMeAndReceivedUnderSender() {
		ChatLogManager log = new ChatLogManager();
		log.saveChatLog(new ChatInfo("M001", "logUser", "hi", "2026-01-01 10:00:00"), 0);
		log.saveChatLog(new ChatInfo("logUser", "M001", "hello", "2026-01-01 10:00:05"), 1);
		// With 0 the message is filed under its recipient with "我" as speaker; with 1 under its
		// sender. Each entry is a newline, speaker, tab, time, newline, content and newline.
		assertEquals("\n我\t2026-01-01 10:00:00\nhi\n\nlogUser\t2026-01-01 10:00:05\nhello\n", log.loadChatLog("logUser"));
	}
}
