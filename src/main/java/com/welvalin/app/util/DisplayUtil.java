package com.welvalin.app.util;

import android.content.Context;

public class DisplayUtil {

	/**
	 * Converts a size in pixels to scaled pixels (sp), rounded.
	 */
	public static int px2sp(Context context, float pxValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncation rounds halves up for positive values: 25 px at scale 2.0
		// gives 13.
		return (int) (pxValue / fontScale + 0.5f);
	}
}
