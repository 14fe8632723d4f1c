/*
 * Mutable bean for one message: id, act_id, subject, send time, body and url, all strings and all
 * null until set.
 */
package com.welvalin.entity;

public class MessageInfo {

	private String id;
	/**
	 * Set independently of url; the bean does not require either one to be present.
	 */
	private String act_id;
	private String subject;
	private String sendTime;
	private String message;
	private String url;

	public MessageInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAct_id() {
		return act_id;
	}

	public void setAct_id(String act_id) {
		this.act_id = act_id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
