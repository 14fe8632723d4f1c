/*
 * Opens ResultActivity through search() for a typed keyword or a tapped hot keyword. onCreate
 * starts loadHotSearch, whose worker thread fetches the keyword list through AppContext and posts
 * it to hotHandler. On the main thread, hotHandler stores the list in hotKeywords and sets it as
 * the list's adapter.
 */
package com.dalbevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 搜索：输入关键字或点击热门关键字，进入搜索结果
 */
public class SearchActivity extends Activity implements View.OnClickListener {

	AppContext appContext;
	private EditText searchEdit;
	private Button searchBtn;
	private ListView hotList;
	private List<String> hotKeywords;

	/**
	 * These are the message codes shared by loadHotSearch and hotHandler.
	 */
	final int SUCCESS = 1;
	final int ERROR = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();

		searchEdit = (EditText) findViewById(R.id.search_edittext);
		searchBtn = (Button) findViewById(R.id.search_cancel_btn);
		hotList = (ListView) findViewById(R.id.hotList);
		searchBtn.setOnClickListener(this);
		hotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// hotKeywords is set in the same step as the adapter, so any row that can be
				// tapped has its keyword at the same position.
				search(hotKeywords.get(position));
			}
		});
		loadHotSearch();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_cancel_btn) {
			// Input is trimmed, so a keyword of only spaces counts as empty and shows a toast
			// instead of searching.
			String content = searchEdit.getText().toString().trim();
			if (content.equals("")) {
				Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			search(content);
		}
	}

	private void search(String content) {
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra("from", "SearchActivity");
		intent.putExtra("content", content);
		// 全部区域
		intent.putExtra("searchArea", "");
		startActivity(intent);
	}

	/**
	 * Created as a field of the activity, so it runs on the main thread and may set the adapter
	 * and show toasts.
	 */
	private Handler hotHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
				hotKeywords = (List<String>) msg.obj;
				hotList.setAdapter(new ArrayAdapter<String>(SearchActivity.this,
						R.layout.search_hot_item_, R.id.keyword, hotKeywords));
			} else {
				Toast.makeText(SearchActivity.this, "加载出错", Toast.LENGTH_SHORT).show();
			}
		};
	};

	private void loadHotSearch() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = hotHandler.obtainMessage();
				try {
					List<String> list = appContext.getHotSearch();
					// A null list and an AppException both end as ERROR, which shows the
					// load-error toast and leaves the list without an adapter.
					if (list != null) {
						msg.what = SUCCESS;
						msg.obj = list;
					} else {
						msg.what = ERROR;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = ERROR;
				} finally {
					hotHandler.sendMessage(msg);
				}
			}
		}).start();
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
