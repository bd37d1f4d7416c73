package com.veldanex.im.messagevo;

import java.util.ArrayList;
import java.util.List;

/**
 * The senders whose messages have not been opened yet, in the order they arrived.
 */
public class MessageBoxVO {
	private List<String> userIdList = new ArrayList<String>();

	/**
	 * Returns the live list, so changes to it change the box.
	 */
	public List<String> getUserIdList() {
		return userIdList;
	}
}
