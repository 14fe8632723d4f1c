/*
 * Offers two ways to get more lebi: the invite button opens InviteActivity and the exchange button
 * opens ExchangeActivity. The back view and the Back key both leave through AppManager.
 */
package com.dalbevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welvalin.app.AppManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 获取乐币
 */
public class GetLebiActivity extends Activity implements View.OnClickListener{
	private LinearLayout back;
	private Button inviteBtn;
	private Button exchangeBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getlebi);
		// The activity is registered with AppManager, which the back handlers also go through to
		// finish it.
		AppManager.getAppManager().addActivity(this);
		initWidgets();
	}

	private void initWidgets() {
		back = (LinearLayout)findViewById(R.id.back);
		inviteBtn = (Button)findViewById(R.id.inviteBtn);
		exchangeBtn = (Button)findViewById(R.id.exchangeBtn);
		back.setOnClickListener(this);
		inviteBtn.setOnClickListener(this);
		exchangeBtn.setOnClickListener(this);
	}

	/**
	 * Back alone finishes the activity; every other key, volume included, goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * MobclickAgent.onResume and onPause are paired with the activity lifecycle so the analytics
	 * library sees when this screen is shown and hidden.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by view id; ids other than these three are ignored.
		if (v.getId()==R.id.back) {
			AppManager.getAppManager().finishActivity();
		}else if (v.getId()==R.id.inviteBtn) {
			startActivity(new Intent(GetLebiActivity.this, InviteActivity.class));
		}else if (v.getId()==R.id.exchangeBtn) {
			startActivity(new Intent(GetLebiActivity.this, ExchangeActivity.class));
		}
	}
}
