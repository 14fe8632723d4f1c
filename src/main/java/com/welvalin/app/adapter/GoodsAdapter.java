/*
 * Binds a list of goods to rows of an AdapterView, each row showing a picture fetched through
 * BitmapManager, the title, points, a struck-through market price, total stock and remaining
 * stock. A new row is inflated once and its six views are cached in a Holder stored as the row's
 * tag, so a recycled row is rebound without calling findViewById again.
 */
package com.welvalin.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalin.app.api.URLs;
import com.welvalin.app.util.BitmapManager;
import com.welvalin.entity.Goods;
import com.dalbevex.R;

import java.util.List;

/**
 * Points-shop rows: picture, title, points, crossed-out market price, total and remaining stock.
 */
public class GoodsAdapter extends BaseAdapter {

	Context context;
	List<Goods> list;
	BitmapManager bitmapManager;
	/**
	 * Shared scratch slot, reassigned on every getView call; it only points at the row being bound
	 * in the current call.
	 */
	Holder holder;

	public GoodsAdapter(Context context, List<Goods> list) {
		this.context = context;
		this.list = list;
		// The loading drawable is decoded once per adapter and shown in each picture until its
		// network image arrives.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_item, null);
			holder = new Holder();
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.goodsImage);
			holder.goodsTitle = (TextView) convertView.findViewById(R.id.goodsTitle);
			holder.goodsScore = (TextView) convertView.findViewById(R.id.goodsScore);
			holder.goodsMarket = (TextView) convertView.findViewById(R.id.goodsMarket);
			holder.goodsTotal = (TextView) convertView.findViewById(R.id.goodsTotal);
			holder.goodsSurplus = (TextView) convertView.findViewById(R.id.goodsSurplus);
			// The strike-through flag is added once, when the row is created; the OR keeps the
			// existing paint flags, and recycled rows keep the flag.
			holder.goodsMarket.setPaintFlags(holder.goodsMarket.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Goods goods = list.get(position);
		// The image URL is the URLs.IMAGE prefix plus the item's litpic; BitmapManager keeps only
		// the latest URL per ImageView, so a recycled row never ends up showing an earlier item's
		// picture.
		bitmapManager.loadBitmap(URLs.IMAGE + goods.getLitpic(), holder.goodsImage);
		holder.goodsTitle.setText(goods.getTitle());
		// Each label prefix is joined to the value by string concatenation, so a null value
		// appears as the text "null".
		holder.goodsScore.setText("积分:" + goods.getPoints());
		holder.goodsMarket.setText("市场价:" + goods.getPrice());
		holder.goodsTotal.setText("总量:" + goods.getTotal());
		holder.goodsSurplus.setText("剩余:" + goods.getSurplus());
		return convertView;
	}

	static class Holder {
		ImageView goodsImage;
		TextView goodsTitle, goodsScore, goodsMarket, goodsTotal, goodsSurplus;
	}
}
