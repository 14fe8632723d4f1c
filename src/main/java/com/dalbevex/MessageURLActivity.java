/*
 * Shows a message's web page. The title extra goes into the header, and the url extra is loaded
 * into a WebView that keeps navigation inside itself. The back button and the back key both close
 * the top screen through AppManager.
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

/**
 * 消息的网页内容
 */
public class MessageURLActivity extends Activity {

	private LinearLayout back;
	private TextView title;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_url);
		AppManager.getAppManager().addActivity(this);

		back = (LinearLayout) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.webView);

		title.setText(getIntent().getStringExtra("title"));
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// Without a url extra nothing is loaded and the WebView stays blank, while the title is
		// still shown.
		if (url != null) {
			webView.loadUrl(url);
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the system does not also handle it after
		// AppManager has closed the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
