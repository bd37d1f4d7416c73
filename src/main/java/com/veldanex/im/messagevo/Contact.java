/*
 * Holds one contact's user id, its latest time kept as a string, and its unread count; the
 * no-argument constructor leaves these null and zero, and the three-argument one sets all three.
 */
package com.veldanex.im.messagevo;

public class Contact{
	private String userId;
	private String latestTime;
	private int unread;

	public Contact() {
	}

	public Contact(String userId, String latestTime, int unread) {
		this.userId = userId;
		this.latestTime = latestTime;
		this.unread = unread;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLatestTime() {
		return latestTime;
	}

	public void setLatestTime(String latestTime) {
		this.latestTime = latestTime;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
}
