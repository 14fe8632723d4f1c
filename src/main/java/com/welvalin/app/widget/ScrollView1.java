package com.welvalin.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The home page's vertical scroller. MainActivity stops it from taking the banner's touches with
 * requestDisallowInterceptTouchEvent.
 */
public class ScrollView1 extends ScrollView {

	/**
	 * Adds nothing to ScrollView. Only the constructor used by XML inflation is provided.
	 */
	public ScrollView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
