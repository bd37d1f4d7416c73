package com.veldanex.im.messagevo;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent contacts as they are stored in the preference store.
 */
public class ContactListVO {
	private List<Contact> contactList = new ArrayList<Contact>();

	public List<Contact> getContactList() {
		return contactList;
	}

	/**
	 * Keeps the caller's list itself; a null makes getContactList return null.
	 */
	public void setContactList(List<Contact> contactList) {
		this.contactList = contactList;
	}
}
