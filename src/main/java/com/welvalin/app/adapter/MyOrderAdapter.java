/*
 * Binds a list of GoodsOrder records to rows of the my_order_item layout, one row per order.
 * getView reuses recycled rows through a Holder kept in the row's tag and fills the text fields
 * from the order. It loads the thumbnail through a BitmapManager whose placeholder is the bundled
 * loading image. It also wires the row's button to open GoodsDetailActivity for the goods behind
 * that order. The list given to the constructor is kept by reference, so getCount and getView read
 * its current contents.
 */
package com.welvalin.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvalin.app.util.BitmapManager;
import com.welvalin.entity.GoodsOrder;
import com.dalbevex.GoodsDetailActivity;
import com.dalbevex.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	List<GoodsOrder> goodsOrderList;
	Context context;
	/**
	 * Reassigned on every getView call; it only points at the holder of the row being bound at
	 * that moment.
	 */
	Holder  holderView;
	BitmapManager bitmapManager;

	public MyOrderAdapter(List<GoodsOrder> goodsOrderList, Context context) {
		super();
		this.goodsOrderList = goodsOrderList;
		this.context = context;
		// The placeholder bitmap is decoded once per adapter and shared by every row's image load.
		bitmapManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.loading));
	}

	@Override
	public int getCount() {
		return goodsOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the GoodsOrder at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		final GoodsOrder goodsOrder = goodsOrderList.get(position);
		// A null contentView means no recycled row is available: inflate one and look up its views
		// once. Otherwise the holder stored in the tag avoids repeated findViewById calls.
		if (contentView == null) {
			holderView = new Holder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.my_order_item, null);
			holderView.oidTextview = (TextView) contentView
					.findViewById(R.id.oidTextview);
			holderView.scoresTextview = (TextView) contentView
					.findViewById(R.id.scoresTextview);
			holderView.timeTextview = (TextView) contentView
					.findViewById(R.id.timeTextview);
			holderView.consigneeTextview = (TextView) contentView
					.findViewById(R.id.consigneeTextview);
			holderView.addressTextview = (TextView) contentView
					.findViewById(R.id.addressTextview);
			holderView.titleTextview = (TextView) contentView
					.findViewById(R.id.titleTextview);
			holderView.stateTextview = (TextView) contentView
					.findViewById(R.id.stateTextview);
			holderView.goodsImageview = (ImageView) contentView
					.findViewById(R.id.goodsPic);
			holderView.gooodsBtn = (RelativeLayout) contentView
					.findViewById(R.id.gooodsBtn);
			contentView.setTag(holderView);

		} else {

			holderView = (Holder) contentView.getTag();
		}

		if(goodsOrder.getLitpic().equals("")){
			holderView.goodsImageview.setImageResource(R.drawable.loading);
		}else{
			bitmapManager.loadBitmap("http://www.store.example"
					+ goodsOrder.getLitpic(), holderView.goodsImageview);
		}
		
		// the order time is given in seconds
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		// Appending "000" to the seconds string multiplies it by 1000 as text, giving
		// milliseconds: "1500000000" becomes 1500000000000 before formatting.
		String time = sdf.format(Long.parseLong(goodsOrder.getStime()+"000"));
		holderView.timeTextview.setText(time);
		holderView.oidTextview.setText(goodsOrder.getOid());
		holderView.scoresTextview.setText(goodsOrder.getScores());
		holderView.titleTextview.setText(goodsOrder.getTitle()); 
		holderView.consigneeTextview.setText(goodsOrder.getConsignee());
		holderView.addressTextview.setText(goodsOrder.getAddress());
		// State codes 1 to 4 each map to a fixed label; any other code leaves the state text
		// empty, which also clears a label left by a recycled row.
		String stateStr = "";
		if(goodsOrder.getState()==1){
			stateStr = "待发货";
		}else if(goodsOrder.getState()==2){
			stateStr = "已发货";
		}else if(goodsOrder.getState()==3){
			stateStr = "已收货";
		}else if(goodsOrder.getState()==4){
			stateStr = "已完成";
		}
		holderView.stateTextview.setText(stateStr);
		
		// The listener is replaced on each bind and captures the final goodsOrder, so a recycled
		// row opens the order currently shown in it. The goods id travels under the key "cid".
		holderView.gooodsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				intent.putExtra("cid", goodsOrder.getAid());
				context.startActivity(intent);
			}
		});
		return contentView;
	}

	class Holder {
		TextView titleTextview, consigneeTextview, addressTextview, timeTextview, scoresTextview;
		TextView oidTextview, stateTextview;
		ImageView goodsImageview;
		RelativeLayout gooodsBtn;
	}

}
