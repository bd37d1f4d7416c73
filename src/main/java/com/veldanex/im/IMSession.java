/*
 * Contract for one chat window per peer: open it, bring it forward, show its log and refresh its
 * user info.
 */
package com.veldanex.im;

import com.veldanex.im.messagevo.ChatInfo;
import com.veldanex.im.messagevo.UserInfo;

public interface IMSession {
	
	String getSessionId();
	
	int open();
	
	void activate();
	
	void appendChatLog(ChatInfo chatInfo);
	
	void loadChatLog();
	
	void updateUserInfo(UserInfo userInfo);
}
