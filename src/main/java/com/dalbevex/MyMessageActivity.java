/*
 * Shows the logged-in user's messages as a paged list. loadMyMessage fetches one page on a worker
 * thread and posts it to handler, which appends it to msgList and updates the footer. The scroll
 * listener asks for the next page only when the end of the list is on screen, the last load
 * succeeded and pageIndex is below the pageCount of the last reply. A failed load leaves an error
 * text in the footer, and tapping the footer retries the same page. Long-pressing a row deletes
 * that message through deleteMsgHandler, and tapping a row opens it according to its fields.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.adapter.MessageAdapter;
import com.welvalin.entity.MessageInfo;
import com.welvalin.entity.ResultEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心页面
 */
public class MyMessageActivity extends Activity implements View.OnClickListener {

	LinearLayout back;
	TextView noData;

	AppContext appContext;

	ListView listView;
	MessageAdapter messageAdapter;
	/**
	 * Shared with messageAdapter, so rows added or removed here show after notifyDataSetChanged;
	 * with no header view, a row's position is its index in this list.
	 */
	List<MessageInfo> msgList = new ArrayList<MessageInfo>();
	View listFooter;
	ProgressBar footerBar;
	TextView footeText;

	final int SUCCESS = 1;
	final int ERROR = 0;

	/**
	 * pageIndex starts at 1 and is the page last asked for; pageCount stays 0 until a reply sets
	 * it, so no scroll load can start before the first page arrives.
	 */
	int pageIndex;
	int pageCount;
	boolean loading;
	/**
	 * 0 before any reply and after each failed load, 1 after a success; scroll paging runs only
	 * while it is nonzero, so after an error only the footer tap loads again.
	 */
	int cutState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message);
		AppManager.getAppManager().addActivity(this);
		initWidgets();

		// Set before loadMyMessage, whose worker thread calls it at once; the listeners from
		// initWidgets use it only after user input.
		appContext = (AppContext) getApplication();
		pageIndex = 1;
		loading = false;
		loadMyMessage(pageIndex);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			AppManager.getAppManager().finishActivity(this);
		}
	}

	/**
	 * 初始化控件
	 */
	void initWidgets() {
		listFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		footerBar = (ProgressBar) listFooter.findViewById(R.id.listview_foot_progress);
		footeText = (TextView) listFooter.findViewById(R.id.listview_foot_more);

		back = (LinearLayout) findViewById(R.id.back);
		noData = (TextView) findViewById(R.id.noData);
		back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.msgListview);
		messageAdapter = new MessageAdapter(this, msgList);
		listView.addFooterView(listFooter);
		listView.setAdapter(messageAdapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// True when the last row, footer included, is on screen; e.g. rows 10 to 19
				// visible out of 20 give 10 + 10 = 20.
				if (lastItem == mtotalItemCount) {
					if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
						if (pageIndex < pageCount && !loading && cutState != 0) {
							pageIndex++;
							// The last successful reply removed the footer, so it is put back to
							// show progress while this page loads.
							listView.addFooterView(listFooter);
							noData.setVisibility(View.GONE);
							loadMyMessage(pageIndex);
						}
					}
				}
			}

			int lastItem;
			int mtotalItemCount;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				mtotalItemCount = totalItemCount;
			}
		});

		// Created on the main thread, so replies run there; arg1 holds the row index captured by
		// the long press, and that index is removed from msgList.
		final Handler deleteMsgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SUCCESS) {
					int position = msg.arg1;
					msgList.remove(position);
					messageAdapter.notifyDataSetChanged();
					Toast.makeText(MyMessageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyMessageActivity.this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The footer row is no message, so there is nothing to delete.
				if (view == listFooter) {
					return true;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(MyMessageActivity.this);
				builder.setTitle("提示");
				builder.setMessage("是否要删除这条消息");
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(MyMessageActivity.this, "正在删除...", Toast.LENGTH_SHORT).show();
						new Thread(new Runnable() {// 网络请求放在子线程中完成

									@Override
									public void run() {
										Message msg = deleteMsgHandler.obtainMessage();
										try {
											// The message is read on this worker thread at the
											// position captured when the row was long-pressed.
											MessageInfo msgInfo = msgList.get(position);
											boolean result = appContext.deleteMsg(msgInfo.getId());
											if (result) {
												msg.what = SUCCESS;
												msg.arg1 = position;
											} else {
												msg.what = ERROR;
											}
										} catch (AppException e) {
											msg.what = ERROR;
											e.printStackTrace();
										} finally {
											deleteMsgHandler.sendMessage(msg);
										}
									}
								}).start();

					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();

				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view == listFooter) {
					// Only the load_error text that handler sets on failure makes the footer a
					// retry button, so a tap while a page is loading does nothing.
					if (footeText.getText().toString().equals(getResources().getString(R.string.load_error))) {
						footerBar.setVisibility(View.VISIBLE);
						footeText.setText(R.string.loading);
						loadMyMessage(pageIndex);
					}
				} else {
					MessageInfo msgInfo = msgList.get(position);
					// act_id "0" with a non-empty url opens the url in MessageURLActivity; any
					// other act_id with an empty url opens ActActivity; the other two combinations
					// open nothing.
					if (msgInfo.getAct_id().equals("0") && !msgInfo.getUrl().equals("")) {
						Intent intent = new Intent(MyMessageActivity.this, MessageURLActivity.class);
						intent.putExtra("title", msgInfo.getSubject());
						intent.putExtra("url", msgInfo.getUrl());
						startActivity(intent);
					} else if (!msgInfo.getAct_id().equals("0") && msgInfo.getUrl().equals("")) {
						Intent intent = new Intent(MyMessageActivity.this, ActActivity.class);
						intent.putExtra("act_id", msgInfo.getAct_id());
						intent.putExtra("storeName", msgInfo.getSubject());
						startActivity(intent);
					}
				}
			}
		});

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ERROR) {
				// The footer stays in the list with its spinner hidden and the load_error text,
				// which the footer tap checks before retrying the same pageIndex.
				cutState = 0;
				footerBar.setVisibility(View.GONE);
				footeText.setText(R.string.load_error);
			} else if (msg.what == SUCCESS) {
				cutState = 1;
				listView.removeFooterView(listFooter);
				@SuppressWarnings("unchecked")
				ResultEntity<MessageInfo> resultEntity = (ResultEntity<MessageInfo>) msg.obj;
				// A zero result count shows noData, yet a non-null list is still appended.
				if (resultEntity.getResultCount() == 0) {
					noData.setVisibility(View.VISIBLE);
				}
				if (resultEntity.getList() != null) {
					msgList.addAll(resultEntity.getList());
				}
				messageAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadMyMessage(final int pageIndex) {

		// loading is set before the worker starts, so a scroll right after the request begins
		// (a fling, then idle) does not pass the check.
		loading = true;
		new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = handler.obtainMessage();
				try {
					ResultEntity<MessageInfo> re = appContext.myMessage(appContext.getLoginUser().getMid(), pageIndex);
					if (re != null) {
						// pageCount is taken from every non-null reply before the message is
						// posted, so the scroll check uses the newest page count.
						pageCount = re.getPageCount();
						msg.what = SUCCESS;
						msg.obj = re;
					} else {
						msg.what = ERROR;
					}
				} catch (AppException e) {
					// what is not set here; a message from obtainMessage starts with what 0, which
					// equals ERROR, so handler shows the retry footer.
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
					// loading is cleared on this worker thread only after the reply has been
					// queued.
					loading = false;
				}
			}
		}).start();
	}
}
