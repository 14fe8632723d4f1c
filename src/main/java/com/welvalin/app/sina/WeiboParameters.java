/*
 * Stores key/value pairs in two parallel lists in insertion order, and duplicate keys are kept.
 * Index i of both lists forms one pair.
 */
package com.welvalin.app.sina;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {

	private List<String> mKeys = new ArrayList<String>();
	private List<String> mValues = new ArrayList<String>();

	public WeiboParameters() {
	}

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}
}
