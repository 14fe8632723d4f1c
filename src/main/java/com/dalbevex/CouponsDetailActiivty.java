/*
 * Shows the images for one coupon. The "aid" extra from the launching intent is sent to the API on
 * a worker thread, and the raw response is stored in result. A main-thread handler then closes the
 * loading dialog, parses the JSON array of image paths into imgList and gives the grid an adapter.
 * Tapping a cell opens the image viewer with that one path, prefixed by the site host.
 */
package com.dalbevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvalin.app.AppManager;
import com.welvalin.app.adapter.CouponDetailAdapter;
import com.welvalin.app.api.ApiClient;
import com.welvalin.app.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CouponsDetailActiivty extends Activity implements View.OnClickListener {
	private LinearLayout btnBack;
	private GridView gridView;
	/**
	 * Only the handler fills this list, on the main thread. The click listener indexes it by grid
	 * position, which matches because the adapter is built from this same list.
	 */
	private List<String> imgList;
	String result;
	private LoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupons_detail);
		AppManager.getAppManager().addActivity(this);
		init();
		setListeners();
		initListView();
	}
	private void init() {
		btnBack = (LinearLayout) findViewById(R.id.couponsDetailBack);
		gridView = (GridView) findViewById(R.id.couponsDetailGrioView);
		imgList = new ArrayList<String>();
	}

	private void setListeners() {
		btnBack.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(CouponsDetailActiivty.this,CouponsImageActivity.class);
				ArrayList<String> l =new ArrayList<String>();
				// Only the tapped image is passed, as a one-element list; the paths from the API
				// are relative, so the host is prepended.
				l.add("http://www.shop.example"+imgList.get(position));
				intent.putExtra("imageList", l);
				startActivity(intent);
			}
		});
	}

	private void initListView() {
		final Handler couponHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.dismiss();
					if(msg.what==1){
						// The result is parsed only when the worker reported success.
						JSONArray jsonArray = new JSONArray(result);
						for(int i=0;i<jsonArray.length();i++){
							String str = jsonArray.getString(i);
							imgList.add(str);
						}
						// An empty array such as "[]" leaves the list empty, so a toast is shown
						// instead of setting an adapter.
						if(null!=imgList&&imgList.size()>0){
							gridView.setAdapter(new CouponDetailAdapter(CouponsDetailActiivty.this, imgList));
						}else{
							Toast.makeText(CouponsDetailActiivty.this, "无优惠信息", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(CouponsDetailActiivty.this, "加载出错", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		};
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setTitle("加载中...");
		loadingDialog.show();
		new Thread(new Runnable() {
			public void run() {
				Message msg = couponHandler.obtainMessage();
				try {
					result = ApiClient.couponsDetailJson(CouponsDetailActiivty.this.getIntent().getStringExtra("aid"));
					msg.what = 1;
				} catch (Exception e) {
					msg.what = 0;
					e.printStackTrace();
				} finally {
					// Sent from finally so the handler runs and closes the dialog whether the
					// request succeeded or threw.
					couponHandler.sendMessage(msg);

				}
			}
		}).start();
	}

	public void onClick(View v) {
		AppManager.getAppManager().finishActivity();
	}
	
	/**
	 * Back is routed through AppManager; every other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
