package com.veldanex.im.messagevo;

/**
 * One chat message as it travels over the WebSocket (type 02001) and into the chat log.
 */
public class ChatInfo {
	private String from;
	private String to;
	private String content;
	private String sendTime;

	/**
	 * Leaves every field null, and there are no setters, so in code only the other constructor
	 * fills them.
	 */
	public ChatInfo() {
	}

	public ChatInfo(String from, String to, String content, String sendTime) {
		this.from = from;
		this.to = to;
		this.content = content;
		this.sendTime = sendTime;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getContent() {
		return content;
	}

	public String getSendTime() {
		return sendTime;
	}
}
