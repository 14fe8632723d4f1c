/*
 * Shows one activity page in a WebView. onCreate builds the address from URLs.lxyhd and the id
 * extra, loads it, and puts the title extra in the header. The back button and the back key both
 * close the top screen through AppManager. onResume and onPause report the session to Umeng
 * analytics.
 */
package com.dalbevex;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvalin.app.AppManager;
import com.welvalin.app.api.URLs;
import com.umeng.analytics.MobclickAgent;

/**
 * 活动页面（首页广告“活动”）
 */
public class LxyActActivity extends Activity implements View.OnClickListener {

	private LinearLayout back;
	private TextView title;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lxyact);
		AppManager.getAppManager().addActivity(this);
		String id = getIntent().getStringExtra("id");
		// With id "7" the address becomes URLs.lxyhd followed by "&id=7". A missing id extra is
		// concatenated as the text "null".
		String url = URLs.lxyhd + "&id=" + id;

		back = (LinearLayout) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.webview);
		title.setText(getIntent().getStringExtra("title"));
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setBuiltInZoomControls(false);
		// A WebViewClient is set so that links tapped on the page open inside this WebView rather
		// than being handed to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		back.setOnClickListener(this);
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
