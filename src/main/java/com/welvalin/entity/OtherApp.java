/*
 * Mutable bean with aid, title, litpic and two download URLs, andUrl and iosUrl, each with its own
 * getter and setter; all are null until set.
 */
package com.welvalin.entity;

public class OtherApp {

	private String aid;
	private String title;
	private String litpic;
	private String andUrl;
	private String iosUrl;

	public OtherApp() {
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

	public String getAndUrl() {
		return andUrl;
	}

	public void setAndUrl(String andUrl) {
		this.andUrl = andUrl;
	}

	public String getIosUrl() {
		return iosUrl;
	}

	public void setIosUrl(String iosUrl) {
		this.iosUrl = iosUrl;
	}
}
