/*
 * Fills coupon_grid_item cells from a list of Coupon objects. Each cell's litpic is loaded through
 * one BitmapManager built with the loading drawable.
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
import com.welvalin.entity.Coupon;
import com.dalbevex.R;

import java.util.List;

/**
 * Coupon grid cells: picture and title. Each cell's tag is the coupon id, which
 * CouponsResultActivity reads when a cell is tapped.
 */
public class CouponsAdapter extends BaseAdapter {

	Context context;
	List<Coupon> list;
	BitmapManager bitmapManager;

	public CouponsAdapter(Context context, List<Coupon> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.coupon_grid_item, null);
		}
		Coupon coupon = list.get(position);
		// With no holder kept, both views are looked up again on each bind.
		ImageView img = (ImageView) convertView.findViewById(R.id.couponGridImg);
		TextView text = (TextView) convertView.findViewById(R.id.couponGridText);
		// The image address is URLs.IMAGE followed by the coupon's litpic path.
		bitmapManager.loadBitmap(URLs.IMAGE + coupon.getLitpic(), img);
		text.setText(coupon.getTitle());
		// The tag is set on every bind, so a recycled cell carries the id of the coupon it shows
		// now, not the one it showed before.
		convertView.setTag(coupon.getId());
		return convertView;
	}
}
