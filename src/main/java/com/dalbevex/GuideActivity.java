/*
 * Shows a full-screen guide image that closes on a tap or on a rightward swipe; only the swipe
 * stores isShowMainGuide as true in shared preferences before closing. The back key is ignored,
 * and onResume and onPause pass the lifecycle to MobclickAgent.
 */
package com.dalbevex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.welvalin.app.AppManager;
import com.welvalin.app.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

public class GuideActivity extends Activity {

	ImageView imageView;
	

	/**
	 * X coordinate of the last ACTION_DOWN, compared with the X at ACTION_UP to tell a swipe from
	 * a tap.
	 */
	double x;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		AppManager.getAppManager().addActivity(this);
		imageView = (ImageView) findViewById(R.id.guide);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap closes the guide without storing the preference flag.
				AppManager.getAppManager().finishActivity();

			}
		});

		imageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					System.out.println("ACTION_DOWN" + event.getX());
					x = event.getX();
					break;

				case MotionEvent.ACTION_UP:
					System.out.println("ACTION_UP" + event.getX());
					// Example: down at 50 and up at 200 gives 150, more than 100, so it counts as
					// a swipe; a left swipe or a short move falls through as a tap.
					if (event.getX() - x > 100) {
						SharedPreferences sp = getSharedPreferences(
								SharedPreferencesUtil.name, MODE_PRIVATE);
						sp.edit()
								.putBoolean(SharedPreferencesUtil.isShowMainGuide,
										true).commit();
						AppManager.getAppManager().finishActivity();
						// The swipe is consumed here, so it is not also taken as a click.
						return true;
					}
					break;
				}
				// Other touches go on to the view, so a tap reaches the click listener.
				return false;
			}

		});
	}

	// 复写返回按钮，屏蔽返回键
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onResume() {
		super.onResume();
	
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
