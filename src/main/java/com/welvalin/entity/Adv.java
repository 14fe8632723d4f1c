/*
 * Mutable bean with five string fields, each with a getter and setter, and each null until it is
 * set.
 */
package com.welvalin.entity;

public class Adv {

	private String aid;
	private String title;
	private String litpic;
	private String hd_id;
	private String category;

	public Adv() {
	}

	/**
	 * Leaves aid null, so a caller that needs it must call setAid after building the object; the
	 * no-argument constructor leaves all five fields null.
	 */
	public Adv(String title, String litpic, String hd_id, String category) {
		this.title = title;
		this.litpic = litpic;
		this.hd_id = hd_id;
		this.category = category;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getHd_id() {
		return hd_id;
	}

	public void setHd_id(String hd_id) {
		this.hd_id = hd_id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
