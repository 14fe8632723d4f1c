/*
 * Lists categories by type name in filder_item rows and marks the row at selectedPosition with its
 * own background and text color.
 */
package com.welvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvalin.entity.Category;
import com.dalbevex.R;

import java.util.List;

/**
 * Right column of the category filter: the sub-categories of the chosen main category. The
 * selected one is highlighted.
 */
public class FilderAdapter extends BaseAdapter {

	List<Category> list;
	Context context;
	/**
	 * Starts at 0, so the first row is marked until a caller picks another.
	 */
	int selectedPosition = 0;
	int layout = R.layout.filder_item;
	int selectedColor = 0xFFFFF3E0;
	int color = 0xFFFFFFFF;

	public FilderAdapter(List<Category> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setSelectedPosition(int position) {
		// Only stores the index; the marking changes when rows are bound again, for example after
		// notifyDataSetChanged.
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
		TextView text = (TextView) convertView.findViewById(R.id.cate_text);
		text.setText(list.get(position).getTypeName());
		// Both branches set both colors, so a recycled row drops its old marking. An index outside
		// the list marks no row.
		if (position == selectedPosition) {
			convertView.setBackgroundColor(selectedColor);
			text.setTextColor(0xFFFF6600);
		} else {
			convertView.setBackgroundColor(color);
			text.setTextColor(0xFF333333);
		}
		return convertView;
	}
}
