/*
 * Shows one text row per string and highlights the row at selectedPosition with a light orange
 * background and orange text, while all other rows get white with dark grey text. Every bind sets
 * both colours, so a reused row never keeps a stale highlight.
 */
package com.welvalin.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevex.R;

import java.util.List;

/**
 * One text row per choice of a filter list; the selected row is highlighted.
 */
public class SortAdapter extends BaseAdapter {

	List<String> list;
	Context context;
	/**
	 * Starts at 0, so the first row is highlighted until a caller chooses another; a position
	 * outside the list highlights nothing.
	 */
	int selectedPosition = 0;
	/**
	 * Package-visible fields rather than constants, so code in this package can swap the row
	 * layout and the text view id before rows are inflated.
	 */
	int layout = R.layout.sort_item;
	int textId = R.id.cate_text;

	public SortAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Only stores the position; the list changes on screen only after the adapter is notified or
	 * its rows are rebound.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
		}
		TextView text = (TextView) convertView.findViewById(textId);
		text.setText(list.get(position));
		if (position == selectedPosition) {
			convertView.setBackgroundColor(0xFFFFF3E0);
			text.setTextColor(0xFFFF6600);
		} else {
			convertView.setBackgroundColor(Color.WHITE);
			text.setTextColor(0xFF333333);
		}
		return convertView;
	}
}
