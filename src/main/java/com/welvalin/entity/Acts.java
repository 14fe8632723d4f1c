/*
 * Immutable value holding four strings (aid, title, url, litpic); they are set once in the
 * constructor and only read afterwards, since there are no setters.
 */
package com.welvalin.entity;

public class Acts {

	private String aid;
	private String title;
	private String url;
	private String litpic;

	public Acts(String aid, String title, String url, String litpic) {
		this.aid = aid;
		this.title = title;
		this.url = url;
		this.litpic = litpic;
	}

	public String getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getLitpic() {
		return litpic;
	}
}
