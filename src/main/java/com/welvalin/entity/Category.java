/*
 * Mutable bean that can form a tree: each Category may hold a list of child Category objects in
 * cateList, nested to any depth.
 */
package com.welvalin.entity;

import java.util.ArrayList;

public class Category {

	private String id;
	private String typeName;
	private String typeImage;
	/**
	 * Null until setCateList is called, so a walk over children must check for null as well as for
	 * an empty list; the setter stores the list reference as given.
	 */
	private ArrayList<Category> cateList;

	public Category() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeImage() {
		return typeImage;
	}

	public void setTypeImage(String typeImage) {
		this.typeImage = typeImage;
	}

	public ArrayList<Category> getCateList() {
		return cateList;
	}

	public void setCateList(ArrayList<Category> cateList) {
		this.cateList = cateList;
	}
}
