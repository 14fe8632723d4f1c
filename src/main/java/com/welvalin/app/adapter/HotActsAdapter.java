/*
 * Binds activities to rows that show a picture and a title, with the picture loaded through
 * BitmapManager and the loading drawable shown until it arrives. Rows are recycled, but both views
 * are looked up again on every bind.
 */
package com.welvalin.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalin.app.api.URLs;
import com.welvalin.app.util.BitmapManager;
import com.welvalin.entity.Acts;
import com.dalbevex.R;

import java.util.List;

/**
 * Hot activity rows: picture and title.
 */
public class HotActsAdapter extends BaseAdapter {

	Context context;
	List<Acts> list;
	BitmapManager bitmapManager;

	public HotActsAdapter(Context context, List<Acts> list) {
		this.context = context;
		this.list = list;
		bitmapManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.loading));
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
			// No holder is kept, so findViewById runs on every getView call, whether or not the
			// row was reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.hot_act_item, null);
		}
		Acts acts = list.get(position);
		ImageView img = (ImageView) convertView.findViewById(R.id.hotActListImg);
		TextView text = (TextView) convertView.findViewById(R.id.hotActsListText);
		// A recycled row first shows its cached or default image, and only the newest requested
		// URL for this ImageView is applied when it loads.
		bitmapManager.loadBitmap(URLs.IMAGE + acts.getLitpic(), img);
		text.setText(acts.getTitle());
		return convertView;
	}
}
