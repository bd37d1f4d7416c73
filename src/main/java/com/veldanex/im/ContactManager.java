/*
 * Reads and writes the recent-contacts list, stored as JSON in the workbench preference store
 * under CONTACT_LIST. loadContactList parses the text through JSONUtil and sorts it with the
 * newest contact first. updateContactList loads the list and appends an unknown sender with the
 * message's send time. It then writes the whole list back and asks the contacts dialog to refresh.
 */
package com.veldanex.im;

import com.veldanex.im.dialog.LatestContactsDialog;
import com.veldanex.im.messagevo.ChatInfo;
import com.veldanex.im.messagevo.Contact;
import com.veldanex.im.messagevo.ContactListVO;
import com.veldanex.im.util.IMPreferenceConstants;
import com.veldanex.server.util.DateUtil;
import com.veldanex.server.util.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactManager {

	/**
	 * Orders contacts by their latest time, newest first. It compares date2 to date1, so a contact
	 * from day 2 sorts ahead of one from day 1.
	 */
	private Comparator<Contact> comparator = new Comparator<Contact>() {
		@Override
		public int compare(Contact c1, Contact c2) {
			// 按照最后联系日期倒序
			Date date1 = DateUtil.getDefaultDate(c1.getLatestTime());
			Date date2 = DateUtil.getDefaultDate(c2.getLatestTime());
			return date2.compareTo(date1);
		}
	};

	/**
	 * 读取联系人列表
	 */
	public List<Contact> loadContactList() {
		List<Contact> list = new ArrayList<Contact>();
		String contactListText = org.eclipse.ui.internal.WorkbenchPlugin
				.getDefault().getPreferenceStore()
				.getString(IMPreferenceConstants.CONTACT_LIST);
		// When nothing is stored, the empty ArrayList is returned.
		if (contactListText != null && !contactListText.isEmpty()) {
			Map<String, Class> classMap = new HashMap<String, Class>();
			// Tells JSONUtil that the items of the contactList property are Contact objects.
			classMap.put("contactList", Contact.class);
			ContactListVO contactList = (ContactListVO) JSONUtil.text2vo(contactListText, ContactListVO.class, classMap);
			if (contactList != null) {
				list = contactList.getContactList();
			}
		}

		Collections.sort(list, comparator);

		return list;
	}

	public void updateContactList(ChatInfo chatInfo) {
		List<Contact> list = loadContactList();
		Contact contact = null;
		// Matches only on the sender's id, so an existing contact keeps its stored latest time.
		for (Contact c : list) {
			if (c.getUserId().equals(chatInfo.getFrom())) {
				contact = c;
				break;
			}
		}

		// 如果当前联系人列表中已存在该用户，则不需要更新
		if (contact == null) {
			// The new contact goes at the end; the next load puts it in order by the sort.
			list.add(new Contact(chatInfo.getFrom(), chatInfo.getSendTime(), 1));

			ContactListVO vo = new ContactListVO();
			vo.setContactList(list);
			org.eclipse.ui.internal.WorkbenchPlugin
					.getDefault()
					.getPreferenceStore()
					.setValue(IMPreferenceConstants.CONTACT_LIST,
							JSONUtil.vo2text(vo));

			// 刷新联系人列表
			LatestContactsDialog.getInstance().refreshContactList();

		}
	}
}
