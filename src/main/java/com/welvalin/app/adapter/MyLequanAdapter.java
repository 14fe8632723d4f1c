/*
 * Binds the user's coupons to rows showing a picture, a title, a discount, a number, an end date
 * and a used or unused state. Views are cached in a Holder stored as the row's tag, and pictures
 * are loaded through BitmapManager from the URLs.IMAGE prefix plus each coupon's litpic, with the
 * loading drawable shown meanwhile.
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
import com.welvalin.entity.LeQuan;
import com.dalbevex.R;

import java.util.List;

/**
 * The user's coupons (乐券): picture, title, discount, coupon number, end date and whether it is
 * used.
 */
public class MyLequanAdapter extends BaseAdapter {

	Context context;
	List<LeQuan> list;
	BitmapManager bitmapManager;
	/**
	 * Reassigned on every getView call; it is only valid for the row being bound in that call.
	 */
	Holder holder;

	public MyLequanAdapter(Context context, List<LeQuan> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.lequan_item, null);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.lequan_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.lequan_item_name);
			holder.zk = (TextView) convertView.findViewById(R.id.lequan_item_zk);
			holder.num = (TextView) convertView.findViewById(R.id.lequan_item_num);
			holder.date = (TextView) convertView.findViewById(R.id.lequan_item_date);
			holder.state = (TextView) convertView.findViewById(R.id.lequan_item_state);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		LeQuan leQuan = list.get(position);
		// BitmapManager remembers the last URL per ImageView, so a reused row will not later
		// receive an earlier coupon's image.
		bitmapManager.loadBitmap(URLs.IMAGE + leQuan.getLitpic(), holder.image);
		holder.name.setText(leQuan.getTitle());
		// The discount line is zk_name and discount joined by one space, with a null part shown as
		// "null".
		holder.zk.setText(leQuan.getZk_name() + " " + leQuan.getDiscount());
		holder.num.setText("编号:" + leQuan.getLe_bh());
		holder.date.setText("有效期至:" + leQuan.getEndtime());
		// Only the exact string "1" counts as used; "0", null, "true" or any other value shows the
		// unused label.
		holder.state.setText("1".equals(leQuan.getUsed()) ? "已使用" : "未使用");
		return convertView;
	}

	static class Holder {
		ImageView image;
		TextView name, zk, num, date, state;
	}
}
