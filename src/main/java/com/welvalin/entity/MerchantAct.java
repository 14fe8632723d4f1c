/*
 * Serializable bean holding an id and a title, both null until set.
 */
package com.welvalin.entity;

import java.io.Serializable;

public class MerchantAct implements Serializable {

	private String id;
	private String title;

	public MerchantAct() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
