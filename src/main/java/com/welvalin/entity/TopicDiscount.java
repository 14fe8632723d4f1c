/*
 * Immutable value holding aid, title, litpic and hd_id, set only by its constructor.
 */
package com.welvalin.entity;

public class TopicDiscount {

	private String aid;
	private String title;
	private String litpic;
	private String hd_id;

	public TopicDiscount(String aid, String title, String litpic, String hd_id) {
		this.aid = aid;
		this.title = title;
		this.litpic = litpic;
		this.hd_id = hd_id;
	}

	public String getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getLitpic() {
		return litpic;
	}

	public String getHd_id() {
		return hd_id;
	}
}
