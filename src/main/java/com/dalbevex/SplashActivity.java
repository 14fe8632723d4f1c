/*
 * Walks the user through guide pages laid out in a ScrollLayout. Tapping any page but the last
 * moves to the next one. The start button records the current app version, opens BaseActivity and
 * closes this screen.
 */
package com.dalbevex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppManager;
import com.welvalin.app.util.SharedPreferencesUtil;
import com.welvalin.app.widget.ScrollLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * 新手引导页：ScrollLayout翻页，最后一页点击开始进入主界面
 */
public class SplashActivity extends Activity implements View.OnClickListener {

	private ScrollLayout scrollLayout;
	private Button startBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_page);
		AppManager.getAppManager().addActivity(this);
		scrollLayout = (ScrollLayout) findViewById(R.id.viewpager);
		startBtn = (Button) findViewById(R.id.start_btn);
		startBtn.setOnClickListener(this);
		// 点击前几页翻到下一页
		for (int i = 0; i < scrollLayout.getChildCount() - 1; i++) {
			scrollLayout.getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.start_btn) {
			// 记录本次显示引导页的版本号，AppStart据此判断是否再显示
			String versionName = ((AppContext) getApplication()).getPackageInfo().versionName;
			SharedPreferences sp = getSharedPreferences(
					SharedPreferencesUtil.name, MODE_PRIVATE);
			// commit() writes synchronously, so the version is stored before BaseActivity is
			// started.
			sp.edit().putString(SharedPreferencesUtil.lastGuideVersion,
					versionName).commit();
			startActivity(new Intent(SplashActivity.this, BaseActivity.class));
			AppManager.getAppManager().finishActivity();
		} else {
			// Any click other than the start button comes from a page, so it snaps one screen
			// forward from the current one.
			scrollLayout.snapToScreen(scrollLayout.getCurScreen() + 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
