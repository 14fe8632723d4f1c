/*
 * Shows a static screen with only a title and text. The back button and the back key both close
 * the top screen through AppManager, and the key handler returns true so the system does not also
 * handle the key.
 */
package com.dalbevex;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.welvalin.app.AppManager;

/**
 * 积分商城的淘宝入口（只有标题和说明）
 */
public class TaobaoActivity extends Activity {

	private LinearLayout back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taobao);
		AppManager.getAppManager().addActivity(this);

		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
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
