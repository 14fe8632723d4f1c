/*
 * Holds one merchant: its id, name, discount or free-draw text, popularity, picture, location and
 * distance, plus phone, address, description, photoList and lists of MerchantAct entries. It is
 * Serializable so it can travel inside an Intent or Bundle, and it can also carry a Drawable
 * picture that is already loaded. Besides the no-argument form there are four constructors, each
 * filling a different subset of fields. Any field a constructor does not take stays null, or 0 for
 * the int fields actCount, demanded and count.
 */
package com.welvalin.entity;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.List;

public class Merchant implements Serializable {

	/**
	 * Prints aid, title, zhekou, click, litpic, phone, address, virtual, winNum, descri,
	 * photoList, merchantActList and pic. Coordinates, distance, relatedList, rjxf and the other
	 * later fields are left out, and printing the lists calls toString on each element.
	 */
	@Override
	public String toString() {
		return "Merchant [aid=" + aid + ", title=" + title + ", zhekou=" + zhekou + ", click=" + click + ", litpic="
				+ litpic + ", phone=" + phone + ", address=" + address + ", virtual=" + virtual + ", winNum=" + winNum
				+ ", descri=" + descri + ", photoList=" + photoList + ", merchantActList=" + merchantActList + ", pic="
				+ pic + "]";
	}

	private String rjxf;

	public String getRjxf() {
		return rjxf;
	}

	public void setRjxf(String rjxf) {
		this.rjxf = rjxf;
	}

	private int actCount;
	private int demanded;

	public int getActCount() {
		return actCount;
	}

	public void setActCount(int actCount) {
		this.actCount = actCount;
	}

	public int getDemanded() {
		return demanded;
	}

	public void setDemanded(int demanded) {
		this.demanded = demanded;
	}

	private String wwzUrl;

	public String getWwzUrl() {
		return wwzUrl;
	}

	public void setWwzUrl(String wwzUrl) {
		this.wwzUrl = wwzUrl;
	}

	private String banner;

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	private String buses;

	public String getBuses() {
		return buses;
	}

	public void setBuses(String buses) {
		this.buses = buses;
	}

	private String is_pass;

	public String getIs_pass() {
		return is_pass;
	}

	public void setIs_pass(String is_pass) {
		this.is_pass = is_pass;
	}

	/**
	 * Kept apart from merchantActList; toString does not print it and no constructor sets it, so
	 * only setRelatedList fills it.
	 */
	private List<MerchantAct> relatedList;

	public List<MerchantAct> getRelatedList() {
		return relatedList;
	}

	public void setRelatedList(List<MerchantAct> relatedList) {
		this.relatedList = relatedList;
	}

	/**
	 * Fills the listing fields plus coordinates and distance, all as text. Distance is stored
	 * exactly as given and is not computed here.
	 */
	public Merchant(String aid, String title, String zhekou, String click, String litpic, String lat, String lon,
			String distace) {
		super();
		this.aid = aid;
		this.title = title;
		this.zhekou = zhekou;
		this.click = click;
		this.litpic = litpic;
		this.lat = lat;
		this.lon = lon;
		this.distace = distace;
	}

	public Merchant() {
		super();
	}

	/**
	 * Takes the same first five arguments as the eight-argument constructor and leaves lat, lon
	 * and distace null.
	 */
	public Merchant(String aid, String title, String zhekou, String click, String litpic) {
		super();
		this.aid = aid;
		this.title = title;
		this.zhekou = zhekou;
		this.click = click;
		this.litpic = litpic;
	}

	private String phone;
	private String address;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	private String virtual;
	private String winNum;

	public String getVirtual() {
		return virtual;
	}

	public void setVirtual(String virtual) {
		this.virtual = virtual;
	}

	public String getWinNum() {
		return winNum;
	}

	public void setWinNum(String winNum) {
		this.winNum = winNum;
	}

	private String descri;
	private List<String> photoList;
	private List<MerchantAct> merchantActList;

	public String getDescri() {
		return descri;
	}

	public void setDescri(String descri) {
		this.descri = descri;
	}

	public List<String> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<String> photoList) {
		this.photoList = photoList;
	}

	public List<MerchantAct> getMerchantActList() {
		return merchantActList;
	}

	public void setMerchantActList(List<MerchantAct> merchantActList) {
		this.merchantActList = merchantActList;
	}

	/**
	 * Apart from the lists and ints, this is the only field that is not a String; it holds an
	 * image already loaded in memory.
	 */
	private Drawable pic;

	public Drawable getPic() {
		return pic;
	}

	public void setPic(Drawable pic) {
		this.pic = pic;
	}

	private String aid; // 商家ID
	private String title; // 商家名称
	private String zhekou; // 免费次数或折扣
	private String click; // 商家人气值
	private String litpic; // 商家图片地址
	private String lat; // 商家纬度
	private String lon; // 商家经度
	private String distace; // 距离

	/**
	 * Takes litpic before title, the reverse of the other constructors, so swapped arguments would
	 * store the picture path as the name without any error.
	 */
	public Merchant(String aid, String litpic, String title) {
		super();
		this.aid = aid;
		this.litpic = litpic;
		this.title = title;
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

	public String getZhekou() {
		return zhekou;
	}

	public void setZhekou(String zhekou) {
		this.zhekou = zhekou;
	}

	public String getClick() {
		return click;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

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

	public String getDistace() {
		return distace;
	}

	public void setDistace(String distace) {
		this.distace = distace;
	}

	private String veservation;

	public String getVeservation() {
		return veservation;
	}

	public void setVeservation(String veservation) {
		this.veservation = veservation;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Separate from actCount; only setCount and the ten-argument constructor assign it.
	 */
	private int count;

	/**
	 * Sets ten fields, including the two ints demanded and count. zhekou, click, lat, lon, distace
	 * and both activity lists stay null.
	 */
	public Merchant(String aid, String title, String virtual, String litpic, String is_pass, String veservation,
			String rjxf, int demanded, String address, int count) {
		super();
		this.aid = aid;
		this.title = title;
		this.virtual = virtual;
		this.litpic = litpic;
		this.is_pass = is_pass;
		this.veservation = veservation;
		this.rjxf = rjxf;
		this.demanded = demanded;
		this.address = address;
		this.count = count;
	}
}
