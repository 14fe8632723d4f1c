/*
 * Serializable bean holding one delivery contact (consignee, address, zip, tel, email) with its
 * id, mid and an int tag.
 */
package com.welvalin.entity;

import java.io.Serializable;

public class OrderUser implements Serializable {

	private String id;
	private String mid;
	private String consignee;
	private String address;
	private String zip;
	private String tel;
	private String email;
	/**
	 * Primitive int, so it reads 0 when never set, while every string field reads null.
	 */
	private int tag;

	public OrderUser() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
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

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
