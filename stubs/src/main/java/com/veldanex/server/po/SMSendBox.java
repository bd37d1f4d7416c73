// Stand-in for the maker's SMSendBox: one SMS to one mobile, a draft (status "0") or sent
// (status "1").
package com.veldanex.server.po;

import java.util.Date;

public class SMSendBox {

	public static final String STATUS_DRAFT = "0";
	public static final String STATUS_SENT = "1";

	private String id = "";
	private String customerId = "";
	private String mobile = "";
	private String content = "";
	/** Shared by the messages saved in one call. */
	private String batchNo = "";
	private String status = STATUS_DRAFT;
	private Date updateTime;
	/** When a draft is to be sent by the timed sender; null when not scheduled. */
	private Date scheduleTime;

	public SMSendBox() {
	}

	/** Copies another record, so a reader on another thread gets a stable snapshot. */
	public SMSendBox(SMSendBox other) {
		id = other.id;
		customerId = other.customerId;
		mobile = other.mobile;
		content = other.content;
		batchNo = other.batchNo;
		status = other.status;
		updateTime = other.updateTime;
		scheduleTime = other.scheduleTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Date getScheduleTime() {
		return scheduleTime;
	}

	public void setScheduleTime(Date scheduleTime) {
		this.scheduleTime = scheduleTime;
	}
}
