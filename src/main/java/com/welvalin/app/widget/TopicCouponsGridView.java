/*
 * Lets a GridView measure to the full height of all its rows, so it can sit inside a scrolling
 * parent, unless setHaveScrollbar(true) asks it to keep the parent's height and scroll itself.
 */
package com.welvalin.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class TopicCouponsGridView extends GridView {
	private boolean haveScrollbars;

	public TopicCouponsGridView(Context context) {
		super(context);
	}
	
	public TopicCouponsGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public TopicCouponsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setHaveScrollbar(boolean have) {
		this.haveScrollbars = have;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is 536870911, the largest size that fits a MeasureSpec's 30-bit
		// size field; with AT_MOST the grid grows to its content height.
		if (!haveScrollbars) {
			// Let the grid take its full height so it can sit inside a scrolling parent
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
