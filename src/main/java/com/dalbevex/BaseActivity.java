/*
 * Hosts the main screen's three tabs and keeps an unread-message count that drives both a local
 * tip label and a broadcast to the Me tab. Each radio button click calls showTab, which starts or
 * resumes that tab's activity under a fixed tag and swaps its window into the tab content frame.
 * On every resume, a logged-in user triggers a background fetch whose result comes back through
 * noReadNumHandler on the main thread, which stores the count, updates the tip and broadcasts it.
 * A receiver registered in onCreate and removed in onDestroy clears the count and hides the tip
 * when the hide action arrives.
 */
package com.dalbevex;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.umeng.analytics.MobclickAgent;
import com.welvalin.app.util.Constants;

/**
 * 主界面：首页、搜索、我的 三个标签
 */
public class BaseActivity extends TabActivity implements View.OnClickListener {

	AppContext appContext;
	// 各标签的Activity由LocalActivityManager启动，其窗口放在tabcontent中
	private FrameLayout tabContent;
	private RadioButton tabMain;
	private RadioButton tabSearch;
	private RadioButton tabMe;
	private TextView messageTip;

	// 最近一次取得的未读消息数
	private int noReadNum = 0;

	HiddenBadgeReciver hiddenBadgeReciver;

	/**
	 * Runs on the main thread, so the worker in loadNoReadNum hands its count over here instead of
	 * touching views itself. noReadNum is set first because both showMessageTip and sendBadge read
	 * it.
	 */
	private Handler noReadNumHandler = new Handler() {
		public void handleMessage(Message msg) {
			noReadNum = msg.arg1;
			showMessageTip();
			sendBadge();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();

		messageTip = (TextView) findViewById(R.id.message_tip);
		tabContent = (FrameLayout) findViewById(android.R.id.tabcontent);

		tabMain = (RadioButton) findViewById(R.id.tab_main);
		tabSearch = (RadioButton) findViewById(R.id.tab_search);
		tabMe = (RadioButton) findViewById(R.id.tab_me);
		tabMain.setOnClickListener(this);
		tabSearch.setOnClickListener(this);
		tabMe.setOnClickListener(this);
		showTab("main", MainActivity.class);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.HiddenMessageTipBadge);
		hiddenBadgeReciver = new HiddenBadgeReciver();
		// Registered as not exported, so only broadcasts sent from inside the app reach it.
		this.registerReceiver(hiddenBadgeReciver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tab_main) {
			showTab("main", MainActivity.class);
		} else if (v.getId() == R.id.tab_search) {
			showTab("search", SearchActivity.class);
		} else if (v.getId() == R.id.tab_me) {
			showTab("me", MeActivity.class);
			// 我的页面第一次打开时才注册接收，这里再发一次
			sendBadge();
		}
	}

	/**
	 * 显示标签页：同一个标签的Activity只创建一次，再次选中时恢复
	 */
	private void showTab(String tag, Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// The decor view is the window of the tab's activity. Removing the previous tab's view
		// before adding this one keeps exactly one tab visible in the frame.
		View view = getLocalActivityManager().startActivity(tag, intent).getDecorView();
		tabContent.removeAllViews();
		tabContent.addView(view, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Logged-out users never reach the network. The count is zeroed and the tip hidden, but no
		// badge broadcast is sent in this branch.
		if (appContext.isLogin()) {
			loadNoReadNum();
		} else {
			noReadNum = 0;
			showMessageTip();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void loadNoReadNum() {
		final String mid = appContext.getLoginUser().getMid();
		new Thread(new Runnable() {
			public void run() {
				Message msg = noReadNumHandler.obtainMessage();
				try {
					// A failed request reports zero, so the tip is hidden rather than left showing
					// an old number.
					msg.arg1 = appContext.getNoReadNum(mid);
				} catch (AppException e) {
					e.printStackTrace();
					msg.arg1 = 0;
				} finally {
					// Sent in finally so the handler receives a message even when the fetch
					// throws.
					noReadNumHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void showMessageTip() {
		// Zero and negative counts both hide the tip. For example, a count of 3 shows "3".
		if (noReadNum > 0) {
			messageTip.setText(String.valueOf(noReadNum));
			messageTip.setVisibility(View.VISIBLE);
		} else {
			messageTip.setVisibility(View.GONE);
		}
	}

	// 通知我的页面显示或隐藏消息提示
	private void sendBadge() {
		Intent badge = new Intent();
		badge.setAction(Constants.MessageTipBadge);
		badge.putExtra("BadgeNum", noReadNum);
		// Limiting the intent to this package keeps the count inside the app.
		badge.setPackage(getPackageName());
		sendBroadcast(badge);
	}

	private class HiddenBadgeReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constants.HiddenMessageTipBadge)) {
				noReadNum = 0;
				messageTip.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(hiddenBadgeReciver);
		super.onDestroy();
	}
}
