/*
 * Adds send/receive direction values, order-event types and message type codes to the inherited
 * message constants, for use when building HeadVO headers.
 */
package com.veldanex.im.util;

import com.o2o.messagevo.MessageConstants;

/**
 * ＩＭ消息类型常量
 *
 */
public class IMMessageConstants extends MessageConstants {
	
	/**
	 * 方向 - 发送
	 */
	public static final int SEND = 0;
	
	/**
	 * 方向 - 接收
	 */
	public static final int RECV = 1;
	/**
	 * 类型 - 订单生成
	 */
	public static int RECV_SMS_ORDER_CREATE = 2;
	/**
	 * 类型 - 订单结束
	 */
	public static int RECV_SMS_ORDER_SIGN = 4;
		
	/**
	 * Type codes go into the third HeadVO argument; in SMSView, 03001 requests the SMS balance in
	 * validateEnoughSmsCount and 03002 sends a batch from the send button.
	 */
	public static final String TYPE_CODE_CHAT = "02001";
	public static final String TYPE_CODE_GET_USER_INFO = "02002";

	public static final String TYPE_CODE_SMS_SETTINGS = "03001"; //短信余额设置
	public static final String TYPE_CODE_SMS_BATCH = "03002";//群发
}
