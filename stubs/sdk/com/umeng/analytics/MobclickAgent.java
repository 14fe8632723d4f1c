// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): each call is recorded in
// memory in RECORDED ("onResume:<activity class>", "onPause:<activity class>", "onEvent:<id>"); nothing is sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

	public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());

	public static void onResume(Context context) {
		RECORDED.add("onResume:" + context.getClass().getName());
	}

	public static void onPause(Context context) {
		RECORDED.add("onPause:" + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		RECORDED.add("onEvent:" + eventId);
	}
}
