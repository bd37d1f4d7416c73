/*
 * Holds the preference-store keys the IM code uses for the contact list, SMS balance and settings,
 * templates, chat logs, user data, the message box and on/off switches.
 */
package com.veldanex.im.util;

/**
 * SMSView reads SMS_QUANTITY as an int from the Activator store right after asking the server for
 * the balance. The two PREFIX keys are prefixes, with further text appended to form full keys.
 */
public class IMPreferenceConstants {
	
	/**
	 * 联系人列表
	 */
	public static String CONTACT_LIST = "CONTACT_LIST";
	/**
	 * 短信余额
	 */
	public static String SMS_QUANTITY = "SMS_QUANTITY";
	/**
	 * 短信已使用数量
	 */
	public static String SMS_USED_QUANTITY = "SMS_USED_QUANTITY";
	/**
	 * 短信设置
	 */
	public static String SMS_SETTING = "SMS_SETTING";
	/**
	 * 短信模板
	 */
	public static final String TPL_PREF_KEY = "SMS_TPL";
	/**
	 * 聊天记录前缀
	 */
	public static String USER_CHAT_LOG_PREFIX = "USER_CHAT_LOG_";
	/**
	 * 用户信息前缀
	 */
	public static String USER_INFORMATION_PREFIX = "USER_INFORMATION_";
	
	/**
	 * 信息箱
	 */
	public static String MESSAGE_BOX = "MESSAGE_BOX";
	/**
	 * 短信开关（订单生成）
	 */
	public static String SMS_SWITCH_ORDER_CREATE = "SMS_SWITCH_ORDER_CREATE";
	/**
	 * 短信开关（订单制作完成）
	 */
	public static String SMS_SWITCH_ORDER_DONE = "SMS_SWITCH_ORDER_DONE";
	/**
	 * 收到消息的时候自动弹出消息面板
	 */
	public static String AUTO_OPEN_WHEN_RECV_MSG ="AUTO_OPEN_WHEN_RECV_MSG";
	
}
