/*
 * Holds one coupon returned by a draw: the win flag, discount text and value, type, expiry, note,
 * title, number and remaining count, plus lat, lon, picture, address, phone and ids. It is
 * Serializable so ActActivity can pass it to LeQuanActivity as an Intent extra. Every field is a
 * String except the int isWin; each field stays null unless set, and isWin stays 0.
 */
package com.welvalin.entity;

import java.io.Serializable;

public class LeQuan implements Serializable {

	private String discountValue;

	/**
	 * Prints only eight fields. Location, picture, address, phone, ids and the discount value are
	 * left out, so two coupons that differ only in those print the same.
	 */
	@Override
	public String toString() {
		return "LeQuan [isWin=" + isWin + ", discount=" + discount + ", z_type=" + z_type + ", le_bh=" + le_bh + ", num="
				+ num + ", endtime=" + endtime + ", note=" + note + ", title=" + title + "]";
	}

	private String lat;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	private String lon;

	private String leInfo;

	public String getLeInfo() {
		return leInfo;
	}

	public void setLeInfo(String leInfo) {
		this.leInfo = leInfo;
	}

	private String notice;
	private String zk_name;

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getZk_name() {
		return zk_name;
	}

	public void setZk_name(String zk_name) {
		this.zk_name = zk_name;
	}

	/**
	 * ActActivity prefixes this value with a host string before passing it on, so it holds a path
	 * rather than a full address.
	 */
	private String litpic;
	private String address;

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	private String used;

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	private String aid;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	private String id;// 乐券id
	private String phone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	private String endtime; // 乐券过期时间

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	private String note;

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private int isWin; // 乐券是否中奖

	public int getIsWin() {
		return isWin;
	}

	public void setIsWin(int isWin) {
		this.isWin = isWin;
	}

	private String discount;

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	private String z_type;

	public String getZ_type() {
		return z_type;
	}

	public void setZ_type(String z_type) {
		this.z_type = z_type;
	}

	public String getLe_bh() {
		return le_bh;
	}

	public void setLe_bh(String le_bh) {
		this.le_bh = le_bh;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	private String le_bh; // 乐券编号
	private String num; // 剩余数量

	public String getDiscountValue() {
		return discountValue;
	}

	public void setDiscountValue(String discountValue) {
		this.discountValue = discountValue;
	}

	/**
	 * Sets ten fields; lat, lon, leInfo, notice, zk_name, litpic, address, used, aid and id stay
	 * null until their setters run. Note that phone comes ninth, after num, and before
	 * discountValue.
	 */
	public LeQuan(int isWin, String discount, String z_type, String endtime,
			String note, String title, String le_bh, String num, String phone,
			String discountValue) {
		super();
		this.isWin = isWin;
		this.discount = discount;
		this.z_type = z_type;
		this.endtime = endtime;
		this.note = note;
		this.title = title;
		this.le_bh = le_bh;
		this.num = num;
		this.phone = phone;
		this.discountValue = discountValue;
	}

	/**
	 * Used when the fields are filled one at a time through the setters.
	 */
	public LeQuan() {
		super();
	}

}
