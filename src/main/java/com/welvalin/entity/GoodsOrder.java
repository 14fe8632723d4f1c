/*
 * Mutable bean for one goods order, with string fields for the order, item and delivery details
 * and an int state.
 */
package com.welvalin.entity;

public class GoodsOrder {

	private String oid;
	private String stime;
	private String aid;
	private String title;
	private String scores;
	private String consignee;
	private String address;
	private String litpic;
	/**
	 * As a primitive int this reads 0 when never set, while every string field reads null; code
	 * that checks state cannot tell an unset order from one set to 0.
	 */
	private int state;

	public GoodsOrder() {
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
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

	public String getScores() {
		return scores;
	}

	public void setScores(String scores) {
		this.scores = scores;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
