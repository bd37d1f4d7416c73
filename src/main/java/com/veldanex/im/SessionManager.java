/*
 * Lazily created singleton that maps user ids to their open chat sessions, which are ChatDialog
 * instances. openSession first clears the user's unread entry. It then creates, stores and opens a
 * dialog for a new user, or brings an existing one forward. closeSession drops the mapping, so the
 * next openSession for that user creates a new dialog.
 */
package com.veldanex.im;

import com.veldanex.im.dialog.ChatDialog;

import java.util.HashMap;
import java.util.Map;

public class SessionManager {

	private static SessionManager sessionManager;

	private Map<String, IMSession> sessionMap = new HashMap<String, IMSession>();

	public static SessionManager getInstance() {
		// Creating the instance under the class lock gives concurrent first callers a single
		// instance.
		synchronized (SessionManager.class) {
			if (sessionManager == null) {
				sessionManager = new SessionManager();
			}
		}
		return sessionManager;
	}

	private SessionManager() {
	}

	public IMSession getSession(String userId) {
		return sessionMap.get(userId);
	}

	public IMSession openSession(String userId) {
		// 确保打开聊天窗口，消息框中消息被取走
		new MessageBoxManager().popup(userId);
		IMSession session = sessionMap.get(userId);
		if (session == null) {
			session = new ChatDialog(userId);
			// The session is stored before open runs, so isOpen and getSession already find it
			// while it opens.
			sessionMap.put(userId, session);
			session.open();
		} else {
			session.activate();
		}
		return session;
	}

	public void closeSession(String userId) {
		IMSession session = sessionMap.get(userId);
		if (session != null) {
			sessionMap.remove(userId);
		}
	}
	
	public boolean isOpen(String userId){
		return sessionMap.containsKey(userId);
	}
}
