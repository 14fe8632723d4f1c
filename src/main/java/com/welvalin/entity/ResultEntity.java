package com.welvalin.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list result with the page count and total count. The list starts empty, so a
 * failed parse yields an empty list.
 */
public class ResultEntity<T> {

	/**
	 * setList may replace this with any list, including null, so the empty default only holds
	 * until then.
	 */
	private List<T> list = new ArrayList<T>();
	/**
	 * Both counts default to 0 when the parse sets nothing.
	 */
	private int pageCount;
	private int resultCount;

	public ResultEntity() {
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getResultCount() {
		return resultCount;
	}

	public void setResultCount(int resultCount) {
		this.resultCount = resultCount;
	}
}
