// Stand-in for the maker's com.o2o.messagevo.MessageVO: one message on the O2O WebSocket, written
// as {"head":{...},"body":"<text>"}; with dataMode json the body is a string holding JSON.
package com.o2o.messagevo;

public class MessageVO {
	private HeadVO head;
	private String body;

	public MessageVO() {
	}

	public MessageVO(HeadVO head, String body) {
		this.head = head;
		this.body = body;
	}

	public HeadVO getHead() {
		return head;
	}

	public void setHead(HeadVO head) {
		this.head = head;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
