/*
 * Lists coupons in a grid. When AppContext's coupon list is empty, initListView fetches the coupon
 * JSON on a worker thread and turns each object's litpic, title and id into a Coupon in
 * couponList. The worker then reports SUCCESS or ERROR to couponHandler. The handler dismisses the
 * loading dialog and shows either the grid or the no-data image. A tapped cell's view tag becomes
 * the "aid" extra for the detail screen.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppManager;
import com.welvalin.app.adapter.CouponsAdapter;
import com.welvalin.app.api.ApiClient;
import com.welvalin.app.widget.LoadingDialog;
import com.welvalin.entity.Coupon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponsResultActivity extends Activity implements View.OnClickListener {
	/**
	 * Filled on the worker thread before the message is sent. The handler reads it only after
	 * that, and the adapter is given this same list.
	 */
	private List<Coupon> couponList;
	private LinearLayout backImg;
	LoadingDialog loadingDialog;
	private GridView couponsGridView;
	private ImageView noData;
	private Handler couponHandler;
	/**
	 * Values of Message.what shared by the worker and couponHandler.
	 */
	final int SUCCESS = 1;
	final int ERROR = 0;
	String result;
	AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupons);
		AppManager.getAppManager().addActivity(this);
		init();
		setListeners();
		initListView();
	}


	private void setListeners() {
		backImg.setOnClickListener(this);
		couponsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The cell's tag string is passed on as the aid that the detail screen sends to
				// the API.
				String aid = arg1.getTag().toString();
				Intent intent = new Intent(CouponsResultActivity.this,CouponsDetailActiivty.class);
				intent.putExtra("aid", aid);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		backImg = (LinearLayout) findViewById(R.id.coupons_back);
		noData = (ImageView) findViewById(R.id.coupons_no_data);
		appContext = new AppContext();
		couponList = new ArrayList<Coupon>();
		// Created before initListView starts the worker, so the worker can obtain messages from
		// it. couponsGridView is looked up right after, before any message can be handled.
		couponHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed before the what check; the worker sends ERROR from finally on failure.
				loadingDialog.dismiss();
				try {
					if (msg.what == SUCCESS) {
						// An empty JSON array still counts as SUCCESS; it lands in the else branch
						// and shows the no-data image.
						if (null != couponList && couponList.size() > 0) {
							couponsGridView.setVisibility(View.VISIBLE);
							noData.setVisibility(View.GONE);
							couponsGridView.setAdapter(new CouponsAdapter(CouponsResultActivity.this, couponList));
						} else {
							couponsGridView.setVisibility(View.GONE);
							noData.setVisibility(View.VISIBLE);
						}
					} else {
						Toast.makeText(CouponsResultActivity.this, "加载出错", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};
		couponsGridView = (GridView) findViewById(R.id.couponsGridView);
	}

	/**
	 * 初始化
	 */
	private void initListView() {
		try {
			// A non-empty cached list skips the request entirely, so no dialog is shown and the
			// grid gets no adapter here.
			if (appContext.getCouponList() == null||appContext.getCouponList().size()==0) {
				loadingDialog = new LoadingDialog(this);
				loadingDialog.setTitle("加载中...");
				loadingDialog.show();
				new Thread(new Runnable() {
					public void run() {
							Message msg = couponHandler.obtainMessage();
							try {
								result = ApiClient.couponsJson(null,null,
										null);
								JSONArray jsonArray = new JSONArray(result);
								for(int i=0;i<jsonArray.length();i++){
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									// getString throws if any of the three keys is missing. That
									// sends ERROR, even though earlier items were already added to
									// couponList.
									Coupon coupon = new Coupon(jsonObject.getString("litpic"), jsonObject.getString("title"), jsonObject.getString("id"));
									couponList.add(coupon);
								}
								msg.what = SUCCESS;
							} catch (Exception e) {
								msg.what = ERROR;
								e.printStackTrace();
								// This return does not skip finally, so the ERROR message is still
								// sent and the dialog still closes.
								return;
							} finally {
								couponHandler.sendMessage(msg);
							}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		AppManager.getAppManager().finishActivity();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
