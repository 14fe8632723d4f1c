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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.adapter.MyLequanAdapter;
import com.welvalin.entity.LeQuan;
import com.welvalin.entity.ResultEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of the user's coupons, filtered by a status picked from a dialog; pages load on a
 * worker thread and results come back through handler.
 */
public class MyLequanActivity extends Activity implements View.OnClickListener {

	private ListView lequanListView;
	private LinearLayout back, lequanOrder;
	private TextView lequanOrderText, footerTextView;
	private List<LeQuan> lequanList = new ArrayList<LeQuan>();
	private ProgressBar footerProgressBar;
	private ImageView noData;
	final int SUCCESS = 1;
	final int ERROR = 0;
	private View listFooter;
	AppContext appContext;
	private MyLequanAdapter lequanAdapter;
	/**
	 * pageIndex starts at 1; pageCount is only known after the first successful page arrives, so
	 * until then scrolling loads nothing more.
	 */
	int pageIndex = 1, pageCount;
	/**
	 * An empty string means no status filter; any other value is one of the dialog labels and goes
	 * to getLequan as given.
	 */
	String curOrder = "";
	/**
	 * loading is set while a page request is out, so scrolling asks for no second one; loadCount
	 * numbers the requests, and a reply to one made before the list was reloaded is dropped.
	 */
	boolean loading;
	int loadCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_lequan);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		initWidgets();
	}

	/**
	 * Runs on the main thread; SUCCESS carries the deleted LeQuan in obj and removes that same
	 * object from the list, any other value only shows a toast.
	 */
	Handler delHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == SUCCESS) {
				lequanList.remove(msg.obj);
				lequanAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(MyLequanActivity.this, "删除乐券失败", Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lequanOrder) {
			final String[] item = { "全部乐券", "未使用", "已使用", "已过期" };
			AlertDialog.Builder builder = new AlertDialog.Builder(MyLequanActivity.this);
			builder.setTitle("乐券状态");
			builder.setItems(item, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choice 0 sends an empty filter, while the other choices send their label
					// text as the filter.
					if (which == 0) {
						curOrder = "";
						lequanOrderText.setText("全部乐券");
					} else {
						curOrder = item[which];
						lequanOrderText.setText(item[which]);
					}
					noData.setVisibility(View.GONE);
					// Changing the filter restarts paging from the first page and re-adds the
					// footer that the previous load removed, unless it is still there.
					pageIndex = 1;
					lequanList.clear();
					if (lequanListView.getFooterViewsCount() == 0) {
						lequanListView.addFooterView(listFooter);
					}
					initMyLequan(appContext.getLoginUser().getMid(), pageIndex + "", curOrder);
				}
			});
			builder.create().show();
		} else if (v.getId() == R.id.back) {
			AppManager.getAppManager().finishActivity();
		}

	}

	/**
	 * 初始化控件
	 */
	private void initWidgets() {
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);

		lequanListView = (ListView) findViewById(R.id.lequanList);
		listFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		footerProgressBar = (ProgressBar) listFooter.findViewById(R.id.listview_foot_progress);
		footerTextView = (TextView) listFooter.findViewById(R.id.listview_foot_more);

		lequanOrder = (LinearLayout) findViewById(R.id.lequanOrder);
		lequanOrderText = (TextView) findViewById(R.id.lequanOrderText);
		noData = (ImageView) findViewById(R.id.no_data);
		lequanOrder.setOnClickListener(this);

		lequanListView.addFooterView(listFooter);
		lequanAdapter = new MyLequanAdapter(MyLequanActivity.this, lequanList);
		lequanListView.setAdapter(lequanAdapter);

		lequanListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when the last visible row is the final row, counting
				// the footer, and the list comes to rest or is flung while no page is loading.
				if (lastItem == mtotalItemCount) {
					if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
						if (pageIndex < pageCount && !loading) {
							pageIndex++;
							initMyLequan(appContext.getLoginUser().getMid(), pageIndex+"", curOrder);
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

		lequanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts rows from the top with no header, so it matches the index in
				// lequanList; the footer row is skipped.
				if (view == listFooter) {
					return;
				}
				final LeQuan leQuan = lequanList.get(position);
				// The clicked coupon is marked with setIsWin(1) before it is put into the intent,
				// so LeQuanActivity receives it with that flag set.
				leQuan.setIsWin(1);
				Intent intent = new Intent(MyLequanActivity.this, LeQuanActivity.class);
				intent.putExtra("aid", leQuan.getAid());
				intent.putExtra("address", leQuan.getAddress());
				intent.putExtra("lequan", leQuan);
				// The server gives litpic as a path, so the host is prefixed here.
				intent.putExtra("litpic", "http://www.coupon-site.example"+ leQuan.getLitpic());
				startActivity(intent);
			}
		});
		lequanListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (view == listFooter) {
					return true;
				}
				final LeQuan leQuan = lequanList.get(position);
				if (leQuan != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MyLequanActivity.this);
					builder.setTitle("提示");
					builder.setMessage("确定要删除该乐券吗？");
					builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The message comes from handler's pool but is sent to
									// delHandler, so delHandler is the one that handles it.
									Message msg = handler.obtainMessage();
									try {
										// The server answers the string "1" on success; anything
										// else, or an AppException, counts as a failure.
										if (appContext.delLequan(appContext.getLoginUser().getMid(), leQuan.getId()).equals("1")) {
											msg.what = SUCCESS;
											msg.obj = leQuan;
										} else {
											msg.what = ERROR;
										}
									} catch (AppException e) {
										e.printStackTrace();
										msg.what = ERROR;
									} finally {
										delHandler.sendMessage(msg);
									}
								}
							}).start();

						}
					});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}
				// The long press is consumed, so the row's click does not also fire.
				return true;
			}
		});

	}

	/**
	 * pageIndex is passed as a string and shadows the field, so the thread uses the value taken
	 * when it started.
	 */
	private void initMyLequan(final String mid, final String pageIndex,
			final String order) {
		loading = true;
		final int load = ++loadCount;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.arg1 = load;
				try {
					ResultEntity<LeQuan> re = appContext.getLequan(mid,
							pageIndex, order);
					msg.what = SUCCESS;
					msg.obj = re;
				} catch (AppException e) {
					msg.what = ERROR;
					e.printStackTrace();
				} finally {
					// Sent from finally, so handler always gets a reply, ERROR included; ERROR
					// steps pageIndex back, so the next scroll asks for the failed page again.
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != loadCount) {
				return;
			}
			loading = false;
			if (msg.what == SUCCESS) {
				// Removing the footer here covers every successful reply, empty ones included.
				lequanListView.removeFooterView(listFooter);
				ResultEntity<LeQuan> re = (ResultEntity<LeQuan>) msg.obj;
				// A null result or a count of zero shows the empty image, and the list keeps what
				// it already holds.
				if (re == null || re.getResultCount() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					pageCount = re.getPageCount();
					if (pageCount == pageIndex) {
						lequanListView.removeFooterView(listFooter);
					}
					lequanList.addAll(re.getList());
					noData.setVisibility(View.GONE);
				}
				lequanAdapter.notifyDataSetChanged();
			} else {
				// The spinner goes and the failure is told; the next scroll asks for the page again.
				pageIndex--;
				lequanListView.removeFooterView(listFooter);
				Toast.makeText(MyLequanActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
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
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Every return to the screen reloads from the first page with the current filter, so
		// coupons opened or deleted elsewhere show up.
		noData.setVisibility(View.GONE);
		pageIndex = 1;
		lequanList.clear();
		if (lequanListView.getFooterViewsCount() == 0) {
			lequanListView.addFooterView(listFooter);
		}
		lequanList.clear();
		initMyLequan(appContext.getLoginUser().getMid(), pageIndex + "", curOrder);
	  }
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	  }

}
