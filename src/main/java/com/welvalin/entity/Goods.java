/*
 * Serializable bean describing one goods item as strings, plus a list of image strings; every
 * field is null until set.
 */
package com.welvalin.entity;

import java.io.Serializable;
import java.util.List;

public class Goods implements Serializable {

	private String aid;
	/**
	 * Points, price, total and surplus are strings rather than numbers, so any arithmetic or
	 * comparison needs parsing first, and parsing fails on null or non-numeric text.
	 */
	private String points;
	private String price;
	private String brand;
	private String total;
	private String surplus;
	private String title;
	private String litpic;
	private String boby;
	/**
	 * The setter stores the given list reference and the getter returns it unchanged, so changes a
	 * caller makes to that list show through this object.
	 */
	private List<String> imgList;

	public Goods() {
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getSurplus() {
		return surplus;
	}

	public void setSurplus(String surplus) {
		this.surplus = surplus;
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

	public String getBoby() {
		return boby;
	}

	public void setBoby(String boby) {
		this.boby = boby;
	}

	public List<String> getImgList() {
		return imgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}
}
