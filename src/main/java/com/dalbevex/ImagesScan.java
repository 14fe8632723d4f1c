/*
 * Shows a set of images one per page in a horizontally swiping ScrollLayout, opening at the page
 * given by the "index" extra. Each path from "imageList" is prefixed with a fixed host and loaded
 * through one BitmapManager. A page-change listener keeps a "current/total" label in step with the
 * page.
 */
package com.dalbevex;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvalin.app.AppManager;
import com.welvalin.app.util.BitmapManager;
import com.welvalin.app.widget.ScrollLayout;
import com.welvalin.app.widget.ScrollLayout.OnViewChangeListener;

import java.util.ArrayList;

/**
 * 商户图片大图浏览，左右滑动翻页
 */
public class ImagesScan extends Activity implements View.OnClickListener {

	private LinearLayout back;
	private TextView curPage;
	private ScrollLayout scrollLayout;
	private ArrayList<String> imageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagescan);
		AppManager.getAppManager().addActivity(this);
		// imageList是图片的相对路径，index是开始显示的位置
		imageList = getIntent().getStringArrayListExtra("imageList");
		// Defaults to the first page when no index is passed.
		int index = getIntent().getIntExtra("index", 0);

		back = (LinearLayout) findViewById(R.id.back);
		curPage = (TextView) findViewById(R.id.curPage);
		scrollLayout = (ScrollLayout) findViewById(R.id.viewpager);
		back.setOnClickListener(this);

		BitmapManager bitmapManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.loading_large));
		for (int i = 0; i < imageList.size(); i++) {
			ImageView picture = new ImageView(this);
			picture.setScaleType(ScaleType.FIT_CENTER);
			picture.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			// A host prefix is added here, whereas CouponsImageActivity uses its entries as given.
			bitmapManager.loadBitmap("http://www.shakeshop.example" + imageList.get(i), picture);
			scrollLayout.addView(picture);
		}
		scrollLayout.SetOnViewChangeListener(new OnViewChangeListener() {

			@Override
			public void OnViewChange(int view) {
				// Pages count from zero, so view 0 of 5 images shows "1/5".
				curPage.setText((view + 1) + "/" + imageList.size());
			}
		});
		// The listener is set before this call, so a change reported while snapping to the start
		// page still reaches the label.
		scrollLayout.snapToScreen(index);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			AppManager.getAppManager().finishActivity();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
