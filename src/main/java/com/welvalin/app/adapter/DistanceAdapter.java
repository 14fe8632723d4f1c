package com.welvalin.app.adapter;

import android.content.Context;

import com.dalbevex.R;

import java.util.List;

/**
 * One text row per distance or area choice; the selected row is highlighted.
 */
public class DistanceAdapter extends SortAdapter {

	public DistanceAdapter(Context context, List<String> list) {
		super(list, context);
		// Set after super returns, so SortAdapter's constructor must not rely on layout or textId.
		layout = R.layout.distance_item;
		textId = R.id.distance;
	}
}
