/*
 * Fetches the hot-activity list as JSON text on a worker thread while a LoadingDialog shows, then
 * parses it on the UI thread into Acts rows for a HotActsAdapter. The worker stores the text in
 * result and posts a message to actsHandler. The handler dismisses the dialog, parses the text
 * when what is 1 and shows an error toast when it is 0.
 */
package com.dalbevex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppManager;
import com.welvalin.app.adapter.HotActsAdapter;
import com.welvalin.app.api.ApiClient;
import com.welvalin.app.widget.LoadingDialog;
import com.welvalin.entity.Acts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotActResultActivity extends Activity implements View.OnClickListener {
	private LinearLayout backImg;
	private ListView actsListView;
	private List<Acts> actsList;

	private Handler actsHandler;

	AppContext appContext;
	String result;

	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_act);

		AppManager.getAppManager().addActivity(this);

		// init must run before initListView, because the worker posts to actsHandler and the
		// handler fills actsListView, both set up in init.
		init();
		setListeners();
		initListView();
	}

	private void setListeners() {
		backImg.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		AppManager.getAppManager().addActivity(this);

		backImg = (LinearLayout) findViewById(R.id.hot_act_back);

		appContext = new AppContext();

		actsList = new ArrayList<Acts>();

		actsHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The dialog is dismissed first, so it closes on success, on error and on a parse
				// failure alike.
				loadingDialog.dismiss();
				if (msg.what == 1) {
					try {
						// result is read only after the worker's sendMessage, so the text written
						// on the worker thread is the one parsed here.
						JSONArray jsonArray = new JSONArray(result);

						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject jsonObject = jsonArray.getJSONObject(i);

							// Each element needs the keys aid, title, url and litpic; a missing
							// one throws, and the catch below leaves the list without an adapter
							// while actsList keeps the rows parsed before it.
							Acts acts = new Acts(jsonObject.getString("aid"),
									jsonObject.getString("title"),
									jsonObject.getString("url"),
									jsonObject.getString("litpic"));

							actsList.add(acts);
						}

						// An empty array ends here with a toast instead of an adapter.
						if (actsList != null && actsList.size() > 0) {
							actsListView.setAdapter(new HotActsAdapter(
									HotActResultActivity.this, actsList));

						} else {
							Toast.makeText(
									HotActResultActivity.this,
									"无活动信息",
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(HotActResultActivity.this, "加载出错", Toast.LENGTH_SHORT).show();
				}
			}
		};

		actsListView = (ListView) findViewById(R.id.hotActListView);
	}

	private void initListView() {

		try {
			// 显示进度
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setTitle("加载中...");
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = actsHandler.obtainMessage();
					try {
						result = ApiClient.hotActJson(null, null, null, null);
						// Only a call that did not throw is reported as 1. On failure the handler
						// closes the loading dialog and says so.
						msg.what = 1;
					} catch (Exception e) {
						msg.what = 0;
						e.printStackTrace();
					} finally {
						actsHandler.sendMessage(msg);
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {// 点击返回按钮

		// Only the back view is registered with this listener, so any click finishes the activity.
		AppManager.getAppManager().finishActivity();

	}
}
