/*
 * Feeds a grid of store pictures from a list of image paths, showing each one's thumbnail variant
 * loaded through a single BitmapManager.
 */
package com.welvalin.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvalin.app.api.URLs;
import com.welvalin.app.util.BitmapManager;
import com.dalbevex.R;

import java.util.List;

public class StoreImageGvAdapter extends BaseAdapter {

	Context context;
	BitmapManager bitmapManager;
	List<String> picList;
	
	public StoreImageGvAdapter(Context context,List<String> picList){
		this.context=context;
		this.picList=picList;
		bitmapManager=new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.loading));
	}
	
	
	public int getCount() {
		System.out.println("zhixing=="+picList.size());
		return picList.size();
	}

	public Object getItem(int location) {
		return picList.get(location);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is ignored, so cells are never
		// reused.
		convertView=View.inflate(context, R.layout.store_image_item, null);
		ImageView iv=(ImageView)convertView.findViewById(R.id.store_image);

		// thumbnail name: "<path>-s.<ext>", the extension after the last dot
		String picPath=picList.get(position);
		// Each path must contain a dot: otherwise lastIndexOf returns -1 and substring(0, -1)
		// throws. For "/up/a.jpg", dot is 6, giving "/up/a" + "-s" + ".jpg" = "/up/a-s.jpg".
		int dot=picPath.lastIndexOf('.');
		String pic=picPath.substring(0, dot)+"-s"+picPath.substring(dot);
		
		bitmapManager.loadBitmap(URLs.IMAGE+pic, iv);
		return convertView;
	}

}
