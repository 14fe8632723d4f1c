/*
 * Serializable bean holding one comment: string fields for id, time, message, type and voice, and
 * the User who wrote it; every field is null until set.
 */
package com.welvalin.entity;

import java.io.Serializable;

public class Comment implements Serializable {

	private String id;
	private String dtime;
	private String msg;
	private String type;
	private String voice;
	/**
	 * Serializing a Comment also serializes this User, which works because User implements
	 * Serializable too.
	 */
	private User user;

	public Comment() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDtime() {
		return dtime;
	}

	public void setDtime(String dtime) {
		this.dtime = dtime;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
