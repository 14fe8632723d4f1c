/*
 * Holds one industry category's id, name, picture and order value, and also acts as a Comparator
 * that sorts industries by that order value, highest first.
 */
package com.welvalin.entity;

import java.util.Comparator;

public class Industry implements Comparator<Industry> {
	private int id;
	private String industry_name;
	private String industry_pic;
	private int industry_order;

	/**
	 * Reads only its two arguments, never this instance's fields. Example: orders 5 and 2 give i =
	 * 3, so it returns -1 and the order-5 industry sorts first.
	 */
	@Override
	public int compare(Industry a, Industry b) {
		int i = (a.getIndustry_order() - b.getIndustry_order());
		if (i > 0)
			return -1;
		else if (i == 0)
			return 0;
		else
			return 1;
	}

	public Industry() {

	}

	public Industry(int id, String name, String pic, int order) {
		this.id = id;
		this.industry_name = name;
		this.industry_pic = pic;
		this.industry_order = order;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIndustry_name() {
		return industry_name;
	}

	public void setIndustry_name(String industry_name) {
		this.industry_name = industry_name;
	}

	public String getIndustry_pic() {
		return industry_pic;
	}

	public void setIndustry_pic(String industry_pic) {
		this.industry_pic = industry_pic;
	}

	public int getIndustry_order() {
		return industry_order;
	}

	public void setIndustry_order(int industry_order) {
		this.industry_order = industry_order;
	}

}
