/*
 * Immutable value holding version text, info and downurl, set only by its constructor.
 */
package com.welvalin.entity;

public class Version {

	private String version;
	private String info;
	private String downurl;

	public Version(String version, String info, String downurl) {
		this.version = version;
		this.info = info;
		this.downurl = downurl;
	}

	public String getVersion() {
		return version;
	}

	public String getInfo() {
		return info;
	}

	public String getDownurl() {
		return downurl;
	}
}
