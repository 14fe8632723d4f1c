/*
 * Shows a grid of topic discounts, each cell with a picture and a title. Recycled cells are
 * reused, and each cell is tagged with its discount's aid so the aid can be read from the view
 * alone.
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
import com.welvalin.entity.TopicDiscount;
import com.dalbevex.R;

import java.util.List;

public class TopicDiscountAdapter extends BaseAdapter {
	private List<TopicDiscount> discountTopicList;
	private Context context;

	public TopicDiscountAdapter(Context context,
			List<TopicDiscount> discountTopicList) {
		this.context = context;
		this.discountTopicList = discountTopicList;
	}

	@Override
	public int getCount() {
		return discountTopicList.size();
	}

	@Override
	public Object getItem(int position) {
		return discountTopicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is offered; child views are looked up again on every
		// call because no holder is kept.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.topic_discount_grid_item, null);
		}
		TopicDiscount discount=discountTopicList.get(position);
		
		ImageView img=(ImageView) convertView.findViewById(R.id.topic_discount_pic);
		TextView text=(TextView) convertView.findViewById(R.id.topicDiscountTitle);
		// A non-null, non-empty litpic starts a load using a BitmapManager created for this call;
		// a null or empty litpic falls back to the loading_m background.
		if(discount.getLitpic()!=null&&!discount.getLitpic().equals("")){
			BitmapManager bitmapManager=new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.loading));
			bitmapManager.loadBitmap(URLs.IMAGE+discount.getLitpic(), img);				
		}else{
			img.setBackgroundResource(R.drawable.loading_m);
		}
		text.setText(discount.getTitle());
		// The aid tag identifies the discount from the cell view without needing its position.
		convertView.setTag(discount.getAid());
		return convertView;
	}

}
