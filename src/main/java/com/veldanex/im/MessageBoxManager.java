/*
 * Tracks which user ids have unread messages, kept as a MessageBoxVO serialized to JSON under
 * MESSAGE_BOX. Nothing is cached in memory: each method reloads from the preference store and
 * writes back the whole object. saveMessageBox adds a sender, popup removes one, and the
 * status-line item reads the box to decide whether to blink.
 */
package com.veldanex.im;

import com.veldanex.im.messagevo.ChatInfo;
import com.veldanex.im.messagevo.MessageBoxVO;
import com.veldanex.im.util.IMPreferenceConstants;
import com.veldanex.server.util.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageBoxManager {
	
	public MessageBoxVO loadMessageBox(){
		// This empty object is returned when nothing is stored, and also when parsing throws.
		MessageBoxVO messageBox = new MessageBoxVO();
		// 加载聊天弹出消息窗口信息
		String messageBoxText = org.eclipse.ui.internal.WorkbenchPlugin.getDefault().getPreferenceStore().getString(IMPreferenceConstants.MESSAGE_BOX);
		if(messageBoxText != null && !messageBoxText.isEmpty()){
			Map<String, Class> classMap = new HashMap<String, Class>();
			classMap.put("userIdList", String.class);
			try{
			messageBox = (MessageBoxVO)JSONUtil.text2vo(messageBoxText, MessageBoxVO.class, classMap); 
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return messageBox;
	}
	
	/**
	 * 保存信息对方的消息
	 * @param chatInfo
	 */
	public void saveMessageBox(ChatInfo chatInfo){
		MessageBoxVO messageBox = loadMessageBox();
		// 如果messageBox中不存在消息来源用户ID，则添加到messageBox中
		if(!messageBox.getUserIdList().contains(chatInfo.getFrom())){
			messageBox.getUserIdList().add(chatInfo.getFrom());
		}
		org.eclipse.ui.internal.WorkbenchPlugin.getDefault().getPreferenceStore().setValue(IMPreferenceConstants.MESSAGE_BOX, JSONUtil.vo2text(messageBox));
	}
	
	public List<ChatInfo> popup(String userId){
		MessageBoxVO messageBox = loadMessageBox();
		// The store is rewritten only when the id was actually present.
		if(messageBox.getUserIdList().contains(userId)){
			messageBox.getUserIdList().remove(userId);
			org.eclipse.ui.internal.WorkbenchPlugin.getDefault().getPreferenceStore().setValue(IMPreferenceConstants.MESSAGE_BOX, JSONUtil.vo2text(messageBox));
		}
		return null;
	}
}
