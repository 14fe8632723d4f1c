/*
 * Lists a user's saved merchants, one row per Merchant, and lets the user remove a saved entry on
 * the server. getView binds each row through a reused HolderView and gives its button a
 * DelStoreListener that carries that merchant's aid. The listener asks for confirmation, calls
 * AppContext.delSave on a new thread, and posts the outcome to the adapter's Handler. The Handler
 * runs on the thread that built the adapter and either shows an error toast or removes the
 * merchant from the shared list and refreshes, so this adapter changes the list only on that
 * thread.
 */
package com.welvalin.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.api.URLs;
import com.welvalin.app.util.AsyncImageLoader;
import com.welvalin.app.util.BitmapManager;
import com.welvalin.entity.Merchant;
import com.dalbevex.LoginActivity;
import com.dalbevex.R;

import java.util.List;

public class SaveAdapter extends BaseAdapter{

	Context context;
	List<Merchant> list;
	LayoutInflater layoutInflater;
	HolderView holder;
	AsyncImageLoader asyncImageLoader;
	BitmapManager bitmapManager;
	AppContext appContext;
	
	/**
	 * Codes carried in Message.what from the delete thread back to handler.
	 */
	final int SUCCESS=1;
	final int ERROR=0;
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the adapter, so the
	 * adapter must be built on a thread with a Looper, normally the UI thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==ERROR){
				Toast.makeText(context, "取消失败", Toast.LENGTH_SHORT).show();
			}else if(msg.what==SUCCESS){
				// msg.obj is the Merchant taken from the button's tag; List.remove(Object) drops
				// the first equal element, and notifyDataSetChanged redraws the rows.
				list.remove(msg.obj);
				notifyDataSetChanged();
			}
		}
		
	};
	public SaveAdapter(Context context,List<Merchant> list) {
		super();
		this.context=context;
		this.list=list;
		layoutInflater=LayoutInflater.from(context);
		asyncImageLoader=AsyncImageLoader.getAsyncImageLoader(context);
		appContext=(AppContext)context.getApplicationContext();
        // Decoded once per adapter and shared by every row's image load.
        bitmapManager=new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.loading));
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Merchant store=list.get(position);
		// Child views are inflated and looked up only for a fresh row; a recycled row reuses the
		// HolderView stored as its tag.
		if(convertView==null){
			convertView=layoutInflater.inflate(R.layout.result_item, null);
			holder=new HolderView();
			holder.storeNameTxt=(TextView)convertView.findViewById(R.id.storeNameText);
			holder.storeDiscountText=(TextView)convertView.findViewById(R.id.storeDiscountText);
			holder.btn=(Button)convertView.findViewById(R.id.suoyaoBtn);
			holder.storeImage=(ImageView)convertView.findViewById(R.id.storePicImage);
			holder.distance=(TextView)convertView.findViewById(R.id.distance);
			holder.storeAddress=(TextView)convertView.findViewById(R.id.storeAddress);
			holder.renjunText=(TextView)convertView.findViewById(R.id.renjunText);
			holder.usingText=(TextView)convertView.findViewById(R.id.usingText);
			// Distance stays hidden in this list even though its text is still set for every row.
			holder.distance.setVisibility(View.GONE);
			convertView.setTag(holder);
		}else{
			holder=(HolderView)convertView.getTag();
		}
		// bind the delete button to the current row, also for recycled views
		holder.btn.setOnClickListener(new DelStoreListener(store.getAid()));
		// The Merchant rides on the button so the delete flow can hand this exact object back to
		// the Handler; it is reset on every bind because a recycled button now belongs to a
		// different row.
		holder.btn.setTag(store);
		holder.storeNameTxt.setText(store.getTitle());		
		holder.distance.setText(store.getDistace()+"m");
		holder.storeAddress.setText("地址:"+store.getAddress());
		holder.renjunText.setText("人均:"+store.getRjxf());
		holder.usingText.setText("使用优惠人数:"+store.getDemanded());
		holder.btn.setText("取消收藏");
		holder.btn.setBackgroundResource(R.drawable.btn_gray_bg);
		bitmapManager.loadBitmap(URLs.IMAGE+store.getLitpic(),holder.storeImage,8);
		holder.btn.setVisibility(View.VISIBLE);
		// An activity count of 0 or -1 shows grey placeholder text; any other count shows the
		// discount in red.
		if(store.getActCount()==0||store.getActCount()==-1){
			holder.storeDiscountText.setText("该商铺暂无活动");
			holder.storeDiscountText.setTextColor(Color.GRAY);
		}else{
			holder.storeDiscountText.setText("折扣:"+store.getZhekou());
			holder.storeDiscountText.setTextColor(Color.RED);
		}
		
		return convertView;
	}
	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	static class HolderView {
		TextView storeNameTxt;
		TextView storeDiscountText;
		Button btn;
		ImageView storeImage;
		TextView distance;
		TextView storeAddress;
		TextView renjunText;
		TextView usingText;
	}
	/**
	 * Click handler for one row's cancel button, bound to that merchant's aid.
	 */
	class DelStoreListener implements OnClickListener {

		String aid;

		public DelStoreListener(String aid) {
			this.aid = aid;
		}

		public void onClick(final View view) {
			// Deleting needs a logged-in user, because delSave is passed the login user's mid.
			if (appContext.isLogin()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("您确定要删除收藏");
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("删除",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// delSave runs on a new thread; its result returns only through
								// handler, which updates the list on the Looper thread.
								new Thread(new Runnable() {

									public void run() {
										// The message is obtained before the try so the finally
										// block sends it in every case: success, any other reply,
										// or an exception.
										Message msg=handler.obtainMessage();
										try {
											String str=appContext.delSave(appContext.getLoginUser().getMid(), aid);
											// Only the exact reply "1" counts as success; null or
											// any other string is treated as an error.
											if(str!=null&&str.equals("1")){
												// view is the clicked button, whose tag holds the
												// row's Merchant.
												msg.obj=view.getTag();
												msg.what=SUCCESS;
											}else{
												msg.what=ERROR;
											}
										} catch (AppException e) {
											e.printStackTrace();
											msg.what=ERROR;
										}finally{
											handler.sendMessage(msg);
										}
									}
								}).start();
							}
						});
				builder.create().show();
			} else {
				// Logged-out users are sent to the login screen instead of seeing the dialog.
				context.startActivity(new Intent(context,LoginActivity.class));
			}
		}
	}
}
