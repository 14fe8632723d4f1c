/*
 * Shows each image path in the list as an image_item row, loading the picture from URLs.IMAGE plus
 * the path through one shared BitmapManager.
 */
package com.welvalin.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvalin.app.api.URLs;
import com.welvalin.app.util.BitmapManager;
import com.dalbevex.R;

import java.util.List;

/**
 * The images of one coupon; the list holds image paths.
 */
public class CouponDetailAdapter extends BaseAdapter {

	Context context;
	List<String> list;
	BitmapManager bitmapManager;

	public CouponDetailAdapter(Context context, List<String> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.image_item, null);
		}
		// No view holder is kept, so the ImageView is looked up on every bind. loadBitmap is
		// called for recycled views too, so each one gets the current position's image.
		ImageView img = (ImageView) convertView.findViewById(R.id.smallBg);
		bitmapManager.loadBitmap(URLs.IMAGE + list.get(position), img);
		return convertView;
	}
}
