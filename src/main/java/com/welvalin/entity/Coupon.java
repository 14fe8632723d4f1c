/*
 * Immutable value holding litpic, title and id, set only by its constructor.
 */
package com.welvalin.entity;

public class Coupon {

	private String litpic;
	private String title;
	private String id;

	public Coupon(String litpic, String title, String id) {
		this.litpic = litpic;
		this.title = title;
		this.id = id;
	}

	public String getLitpic() {
		return litpic;
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}
}
