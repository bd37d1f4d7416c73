/*
 * Keeps each contact's chat history as one growing string in the workbench preference store, under
 * USER_CHAT_LOG_PREFIX plus the peer's user id. saveChatLog picks the peer (the recipient for
 * SEND, the sender otherwise), reads the current text and writes it back with one formatted entry
 * appended.
 */
package com.veldanex.im;

import com.veldanex.im.messagevo.ChatInfo;
import com.veldanex.im.util.IMMessageConstants;
import com.veldanex.im.util.IMPreferenceConstants;

public class ChatLogManager {
	
	public String loadChatLog(String userId){
		return org.eclipse.ui.internal.WorkbenchPlugin.getDefault().getPreferenceStore().getString(IMPreferenceConstants.USER_CHAT_LOG_PREFIX + userId);
	}

	public void saveChatLog(ChatInfo chatInfo, int sendOrRecv){
		String userId = "";
		if(sendOrRecv == IMMessageConstants.SEND){
			userId = chatInfo.getTo();
		}else{
			userId = chatInfo.getFrom();
		}
		org.eclipse.ui.internal.WorkbenchPlugin.getDefault().getPreferenceStore().setValue(IMPreferenceConstants.USER_CHAT_LOG_PREFIX + userId, 
				loadChatLog(userId) + formatLog(chatInfo, sendOrRecv));
	}
	
	/**
	 * For example, a message received from u1 at time T with content hi becomes "\nu1\tT\nhi\n". A
	 * sent message puts 我 where the name goes.
	 */
	private String formatLog(ChatInfo chatInfo, int sendOrRecv){
		String userId = "";
		if(sendOrRecv == IMMessageConstants.SEND){
			userId = "我";
		}else{
			userId = chatInfo.getFrom();
		}
		StringBuffer sb = new StringBuffer();
		sb.append("\n").append(userId).append("\t").append(chatInfo.getSendTime());
		sb.append("\n").append(chatInfo.getContent()).append("\n");
		return sb.toString();
	}
}
