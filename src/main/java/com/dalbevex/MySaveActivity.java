/*
 * Shows the logged-in user's saved merchants as a paged list that grows as the user scrolls.
 * initSaveData fetches the page named by pageIndex on a worker thread and posts the result to
 * handler. The handler appends it to saveList, records pageCount and refreshes the adapter. The
 * scroll listener advances pageIndex and calls initSaveData again when the bottom is reached and
 * more pages remain. A tap on the footer after a failure retries the same page, and a tap on any
 * other row opens DetailActivity for that merchant.
 */
package com.dalbevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.adapter.SaveAdapter;
import com.welvalin.entity.Merchant;
import com.welvalin.entity.ResultEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹界面
 *
 */
public class MySaveActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout back;		//返回按钮
	private ListView saveListView;	//收藏列表视图
	private List<Merchant> saveList = new ArrayList<Merchant>();	//收藏列表数据
	public SaveAdapter saveAdapter;		//收藏列表适配器
	private int pageIndex = 1;			//列表页码
	/**
	 * Zero until the first page arrives, so no scroll load can start before it; an empty result
	 * also sets it back to zero.
	 */
	private int pageCount;				//最大列表页码
	private View listFooter;		//ListView底部
	private ProgressBar footerBar;	//加载更多进度条
	private TextView footerText;	//加载更多文本
	private AppContext appContext;	//全局上下文
	private ImageView noData;	//没有数据提示视图
	
	final int LOAD_ERROR = 0;		//加载错误
	final int LOAD_SUCCESS = 1;		//加载成功
	boolean loading = false;		//是否正在加载
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		initWidgets();
		initSaveData();
	}
	
	/**
	 * 初始化控件对象
	 */
	private void initWidgets() {
		// 返回按钮
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);

		// 收藏列表
		saveListView = (ListView) findViewById(R.id.saveList);
		listFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer,
				null);
		footerBar = (ProgressBar) listFooter
				.findViewById(R.id.listview_foot_progress);
		footerText = (TextView) listFooter
				.findViewById(R.id.listview_foot_more);
		noData = (ImageView) findViewById(R.id.no_data);
		saveAdapter = new SaveAdapter(this, saveList);
		saveListView.addFooterView(listFooter);// 添加底部视图 必须在setAdapter前
		saveListView.setAdapter(saveAdapter);
		saveListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Filled by onScroll and read when scrolling stops; lastItem counts rows up to the
			// bottom edge, footer included.
			int lastItem;
			int totalItemCount;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 数据到底部，自动加载下一页
				if (lastItem == totalItemCount) {
					// Example: pageCount is 3 after page 1 loads; reaching the end loads page 2,
					// then page 3, and then pageIndex < pageCount fails so nothing more is asked.
					if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
							&& pageIndex < pageCount && !loading) {
						// The footer was removed when the last page loaded, so it is added back to
						// show progress while the next page loads.
						saveListView.addFooterView(listFooter);// 添加底部视图
						pageIndex++;
						initSaveData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible row 5 with 6 rows visible gives 11, which equals a total
				// of 11 once the last row is on screen.
				lastItem = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}

		});
		saveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Checked first because the footer's position is one past the last merchant, so
				// saveList.get would throw on it.
				if (view == listFooter) {
					// The footer only retries when it shows the error text; pageIndex is
					// unchanged, so the same page is asked for again.
					if (footerText
							.getText()
							.toString()
							.equals(getResources().getString(
									R.string.load_error))) {
						footerBar.setVisibility(View.VISIBLE);
						footerText.setText(R.string.loading);
						initSaveData();
					}
				} else {
					Intent intent = new Intent(MySaveActivity.this, DetailActivity.class);
					intent.putExtra("merchant", saveList.get(position));
					MySaveActivity.this.startActivity(intent);
				}
			} 
		});
	}
	
	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.back:		//返回按钮
			AppManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化收藏数据
	 */
	private void initSaveData() {
		// 访问网络部分，需要异步
		// loading is set before the worker starts, so a fling and then idle at the bottom ask once.
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message is obtained before the call so the finally block always has one to
				// send, whatever the outcome.
				Message msg = handler.obtainMessage();
				try {
					
					// 访问网络
					ResultEntity<Merchant> saveResult = appContext.getMySave(appContext.getLoginUser().getMid(), pageIndex);

					msg.what = LOAD_SUCCESS;
					msg.obj = saveResult;
				} catch (AppException e) {
					msg.what = LOAD_ERROR;
					e.printStackTrace();
					// This return does not skip the finally block, so the LOAD_ERROR message is
					// still sent and loading is still reset.
					return;
				} finally {
					// Cleared on the worker just before the result is posted, so a new scroll load
					// may start once this request ends, even after a failure.
					loading = false;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 处理收藏数据的加载结果
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == LOAD_ERROR) {
				footerBar.setVisibility(View.GONE);
				footerText.setText(R.string.load_error);
			} else if (msg.what == LOAD_SUCCESS) {
				// Success hides the footer; it comes back only when another page is asked for or
				// the list scrolls to the end again.
				saveListView.removeFooterView(listFooter);
				@SuppressWarnings("unchecked")
				ResultEntity<Merchant> resultEntity = (ResultEntity<Merchant>) msg.obj;
				// A null result or a count of zero shows the empty-state image and stops further
				// paging.
				if (resultEntity == null || resultEntity.getResultCount() == 0) {
					// 显示“没有数据”提示信息
					noData.setVisibility(View.VISIBLE);
					pageCount = 0;
				} else {
					saveList.addAll(resultEntity.getList());//添加新数据，不清除旧数据
					noData.setVisibility(View.GONE);
					// 判断还有没有下一页
					pageCount = resultEntity.getPageCount();
				}

				// 通知list更新
				saveAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 响应按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:		//返回按钮
			AppManager.getAppManager().finishActivity();
			// Returning true keeps the default back handling from also running after AppManager
			// has closed the screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 响应友盟统计-屏幕启动
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen to the analytics agent; paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	
	/**
	 * 响应友盟统计-屏幕暂停
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
