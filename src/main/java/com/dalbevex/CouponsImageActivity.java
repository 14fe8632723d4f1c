/*
 * Shows the coupon images from the "imageList" extra as a vertical stack inside a scroll view.
 * Each entry gets an ImageView that fills the width and keeps the image's aspect ratio. One
 * BitmapManager, seeded with a large loading placeholder, fetches all of them.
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
import android.widget.ScrollView;

import com.welvalin.app.AppManager;
import com.welvalin.app.util.BitmapManager;

import java.util.ArrayList;

/**
 * 优惠券大图，图片按屏幕宽度显示，可上下滚动
 */
public class CouponsImageActivity extends Activity implements View.OnClickListener {

	private LinearLayout back;
	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custons_image);
		AppManager.getAppManager().addActivity(this);
		// imageList是完整的图片地址
		ArrayList<String> imageList = getIntent().getStringArrayListExtra("imageList");

		back = (LinearLayout) findViewById(R.id.back);
		scrollView = (ScrollView) findViewById(R.id.scroll);
		back.setOnClickListener(this);

		// Images go into the scroll view's first child, which the layout must provide as a
		// LinearLayout, since a ScrollView holds only one direct child.
		LinearLayout imageLayout = (LinearLayout) scrollView.getChildAt(0);
		BitmapManager bitmapManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.loading_large));
		for (int i = 0; i < imageList.size(); i++) {
			ImageView picture = new ImageView(this);
			// Adjusting view bounds together with a wrap-content height lets each image's height
			// follow its aspect ratio at full width.
			picture.setAdjustViewBounds(true);
			picture.setScaleType(ScaleType.FIT_CENTER);
			picture.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// The entry is used as given, with no host prefix added.
			bitmapManager.loadBitmap(imageList.get(i), picture);
			imageLayout.addView(picture);
		}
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
