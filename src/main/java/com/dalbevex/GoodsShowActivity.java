/*
 * Shows a paged list of goods from AppContext.getGoodsList, with three drop-down filters and
 * load-more on scroll. onCreate sets up data, widgets and listeners, then asks for page 1. Each
 * load runs on its own thread and posts a Message to goodsHander. On the UI thread, goodsHander
 * appends the page to goodsList, updates pageCount and refreshes goodsAdapter. Picking a filter
 * resets pageIndex to 1, clears goodsList and starts a new load, and loadId lets the handler drop
 * answers to older loads.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.adapter.GoodsAdapter;
import com.welvalin.app.adapter.SortAdapter;
import com.welvalin.entity.Goods;
import com.welvalin.entity.ResultEntity;

import java.util.ArrayList;
import java.util.List;

public class GoodsShowActivity extends Activity implements View.OnClickListener {
	private AppContext appContext;

	private LinearLayout back;
	private LinearLayout filterLayout;
	private LinearLayout jifenLayout;
	private LinearLayout allowLayout;
	private LinearLayout orderLayout;
	private ListView resultListView;
	private ImageView no_data;

	private Button taoBtn;
	private LinearLayout jifenFilderBtn;
	private LinearLayout allowFilderBtn;
	private LinearLayout sortFilderBtn;

	private TextView jifenFilderText;
	private TextView allowFilderText;
	private TextView sortFilderText;

	private ImageView jifenFilderImage;
	private ImageView allowFilderImage;
	private ImageView orderFilderImage;

	private ListView jifenListView;
	private ListView allowListView;
	private ListView orderListView;

	/**
	 * Labels for the three filter drop-downs, filled in initData; a row's position in each list
	 * picks the value set by the matching click listener in initListViewListener.
	 */
	private List<String> jifenList = new ArrayList<String>();
	private List<String> allowList = new ArrayList<String>();
	private List<String> orderList = new ArrayList<String>();
	/**
	 * Goods of every page loaded so far for the current filters, in page order; goodsAdapter shows
	 * it, and a filter change clears it.
	 */
	private List<Goods> goodsList = new ArrayList<Goods>();

	private SortAdapter jifenAdapter;
	private SortAdapter allowAdapter;
	private SortAdapter orderAdapter;
	private GoodsAdapter goodsAdapter;

	/**
	 * Footer row with a progress bar and text; it is in resultListView while a page loads, and
	 * goodsHander removes it when the answer arrives.
	 */
	private View listFooter;
	private ProgressBar footerBar;
	private TextView footerText;

	/**
	 * Values of Message.what sent by loadGoods to goodsHander.
	 */
	public final static int ERROE = 0;
	public final static int SUCCESS = 1;

	/**
	 * pageIndex is the 1-based page last asked for and is passed as the limit argument of
	 * getGoodsList. pageCount comes from the last successful answer and stays 0 until the first
	 * one, so no scroll load can start before page 1 has come back.
	 */
	int pageIndex = 1;
	int pageCount = 0;
	/**
	 * Set when a load starts and cleared when its answer is handled, both on the UI thread. It
	 * only stops a second page request while one is in flight.
	 */
	boolean loading = false;
	/** Number of the latest load; an answer to an earlier one, for filters since changed, is dropped. */
	int loadId = 0;

	/**
	 * Current filter values sent with each load; curMid is the logged-in user's mid or empty, and
	 * the other three strings are empty for no filter. The index fields keep the selected row of
	 * each drop-down.
	 */
	String curMid;
	String curJifen;
	String curMe;
	String curOrder;
	int curJifenIndex;
	int curMeIndex;
	int curOrderIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_show);
		AppManager.getAppManager().addActivity(this);
		// initData must come first: initWidgets builds the SortAdapters over the lists it fills,
		// and the first load reads the cur values it sets. initWidgets must precede
		// initListViewListener, which sets listeners on the list views found there.
		initData();
		initWidgets();
		initListViewListener();
		loadGoods(curMid, curOrder, curMe, pageIndex, curJifen);
	}

	/**
	 * 加载控件
	 */
	void initWidgets() {
		// 加载控件
		resultListView = (ListView) findViewById(R.id.resultList);
		no_data = (ImageView) findViewById(R.id.no_data);

		jifenFilderBtn = (LinearLayout) findViewById(R.id.jifenFilderBtn);
		allowFilderBtn = (LinearLayout) findViewById(R.id.allowFilderBtn);
		sortFilderBtn = (LinearLayout) findViewById(R.id.sortFilderBtn);

		jifenFilderText = (TextView) findViewById(R.id.jifenText);
		allowFilderText = (TextView) findViewById(R.id.allowText);
		sortFilderText = (TextView) findViewById(R.id.sortText);

		jifenFilderImage = (ImageView) findViewById(R.id.jifenSelect);
		allowFilderImage = (ImageView) findViewById(R.id.allowSelect);
		orderFilderImage = (ImageView) findViewById(R.id.sortSelect);

		taoBtn = (Button) findViewById(R.id.taoBtn);

		filterLayout = (LinearLayout) findViewById(R.id.filterLayout);
		jifenLayout = (LinearLayout) findViewById(R.id.jifenLayout);
		allowLayout = (LinearLayout) findViewById(R.id.allowLayout);
		orderLayout = (LinearLayout) findViewById(R.id.orderLayout);

		jifenListView = (ListView) findViewById(R.id.jifenListview);
		allowListView = (ListView) findViewById(R.id.allowListview);
		orderListView = (ListView) findViewById(R.id.orderListview);

		jifenAdapter = new SortAdapter(jifenList, this);
		allowAdapter = new SortAdapter(allowList, this);
		orderAdapter = new SortAdapter(orderList, this);

		jifenListView.setAdapter(jifenAdapter);
		allowListView.setAdapter(allowAdapter);
		orderListView.setAdapter(orderAdapter);

		// 注册监听事件
		filterLayout.setOnClickListener(this);
		jifenFilderBtn.setOnClickListener(this);
		allowFilderBtn.setOnClickListener(this);
		sortFilderBtn.setOnClickListener(this);

		taoBtn.setOnClickListener(this);

		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);

		// 设置底部item
		listFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer,
				null);
		footerBar = (ProgressBar) listFooter
				.findViewById(R.id.listview_foot_progress);
		footerText = (TextView) listFooter
				.findViewById(R.id.listview_foot_more);

		// 实例化适配器
		goodsAdapter = new GoodsAdapter(this, goodsList);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views; it shows the loading row during the first load.
		resultListView.addFooterView(listFooter);
		resultListView.setAdapter(goodsAdapter);

		resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滚动方法
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// lastItem is one past the last visible row, and totalItemCount includes the
				// footer. Example: 10 goods plus the footer make 11 rows; with rows 5 to 10
				// visible, 5 + 6 = 11, so the bottom is reached.
				lastItem = firstVisibleItem + visibleItemCount;
				mtotalItemCount = totalItemCount;
			}

			// 滑动状态改变
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// 滑到底部自动加载
				if (lastItem == mtotalItemCount) {
					// A new page is asked for only when the bottom row is visible, the list is
					// idle or flinging, more pages remain and no load is running. Example:
					// pageCount 3 and pageIndex 1 lead to a request for page 2.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						if (pageIndex < pageCount && !loading) {

							resultListView.addFooterView(listFooter);

							pageIndex = pageIndex + 1;

							loadGoods(curMid, curOrder, curMe, pageIndex,
									curJifen);
						}
					}
				}
			}

			private int lastItem, mtotalItemCount;
		});

		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击项目
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 加载失败时点击底部重新加载
				if (view == listFooter) {
					if (footerText
							.getText()
							.toString()
							.equals(getResources().getString(
									R.string.load_error))) {
						footerBar.setVisibility(View.VISIBLE);
						footerText.setText(R.string.loading);

						loadGoods(curMid, curOrder, curMe, pageIndex, curJifen);
					}
				}

			}

		});

	}

	void initData() {
		// 积分列表
		jifenList.add("全部积分");
		jifenList.add("1-1000");
		jifenList.add("1001-2000");
		jifenList.add("2001-3000");
		jifenList.add("3001以上");

		// 能否兑换
		allowList.add("全部商品");
		allowList.add("我能兑换的");

		// 排序方式
		orderList.add("默认排序");
		orderList.add("按积分排序");

		// Empty strings mean no filter for the points, me and order arguments.
		curJifen = "";
		curMe = "";
		curOrder = "";

		appContext = (AppContext) getApplication();
		// 当前是否已经登陆
		if (appContext.getLoginUser() == null) {
			// Without a login, loads are made with an empty mid.
			curMid = "";
		} else {
			curMid = appContext.getLoginUser().getMid();
		}

	}

	/**
	 * 加载相关的商品数据
	 */
	private void loadGoods(final String mid, final String order,
			final String me, final int limit, final String points) {
		// loading and loadId are set on the UI thread before the worker starts, so the handler
		// always compares against the newest id.
		loading = true;
		final int id = ++loadId;
		new Thread() {
			public void run() {
				// arg1 carries this load's id. The finally block sends the message whether or not
				// the call threw, so the latest load always clears loading; a null result and an
				// AppException both become ERROE.
				Message msg = goodsHander.obtainMessage();
				msg.arg1 = id;
				try {
					// Arguments go in a different order from loadGoods's own parameters: points,
					// mid, me, order, then the page number.
					ResultEntity<Goods> resultEntity = appContext.getGoodsList(
							points, mid, me, order, limit);
					if (resultEntity != null) {
						msg.what = GoodsShowActivity.SUCCESS; // SUCCESS
						msg.obj = resultEntity;
					} else {
						msg.what = GoodsShowActivity.ERROE; // ERORR
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = GoodsShowActivity.ERROE; // ERORR
				} finally {
					goodsHander.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 回调函数
	 */
	Handler goodsHander = new Handler() {
		// The handler is created with the activity on the UI thread, so handleMessage runs there
		// and may touch views and goodsList. Example of the loadId check: a filter change while
		// page 2 (id 2) is loading starts id 3, and the late answer for id 2 is ignored.
		public void handleMessage(Message msg) {
			if (msg.arg1 != loadId) {
				return;
			}
			loading = false;
			// The footer is dropped on either outcome. On ERROE pageIndex steps back, so the next
			// scroll asks for the failed page again.
			resultListView.removeFooterView(listFooter);
			if (msg.what != SUCCESS) {
				pageIndex--;
				Toast.makeText(GoodsShowActivity.this, "加载出错", Toast.LENGTH_SHORT).show();
			} else {
				@SuppressWarnings("unchecked")
				ResultEntity<Goods> resultEntity = (ResultEntity<Goods>) msg.obj;

				// 判断查询结果，为0时代表无数据
				if (resultEntity.getResultCount() == 0) {
					// A result count of 0 shows the empty-state image; only a filter pick hides it
					// again.
					no_data.setVisibility(View.VISIBLE);
				}

				// A null list leaves goodsList and pageCount as they were; otherwise the page is
				// appended and pageCount, which later scroll loads check, is updated.
				if (resultEntity.getList() != null) {
					goodsList.addAll(resultEntity.getList());
					pageCount = resultEntity.getPageCount();
				}
				goodsAdapter.notifyDataSetChanged();

			}
		}
	};

	@Override
	public void onClick(View v) {
		// 进行事件的设置
		if (v.getId() == R.id.back) { // 返回按钮
			AppManager.getAppManager().finishActivity();
		} else if (v.getId() == R.id.filterLayout) { // 过滤列表
			// Tapping the open filter panel closes it and hides every tab's marker image.
			if (filterLayout.getVisibility() == View.GONE) {
				filterLayout.setVisibility(View.VISIBLE);
			} else {
				filterLayout.setVisibility(View.GONE);
				jifenFilderImage.setVisibility(View.GONE);
				allowFilderImage.setVisibility(View.GONE);
				orderFilderImage.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.jifenFilderBtn) { // 积分
			// When the panel is closed, each tab opens it showing only its own list and marker;
			// when it is open, any tab closes it, whichever list was showing.
			if (filterLayout.getVisibility() == View.GONE) {
				filterLayout.setVisibility(View.VISIBLE);
				jifenLayout.setVisibility(View.VISIBLE);
				allowLayout.setVisibility(View.GONE);
				orderLayout.setVisibility(View.GONE);

				jifenFilderImage.setVisibility(View.VISIBLE);
				allowFilderImage.setVisibility(View.GONE);
				orderFilderImage.setVisibility(View.GONE);
			} else {
				filterLayout.setVisibility(View.GONE);

				jifenFilderImage.setVisibility(View.GONE);
				allowFilderImage.setVisibility(View.GONE);
				orderFilderImage.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.allowFilderBtn) { // 是否能兑换
			if (filterLayout.getVisibility() == View.GONE) {
				filterLayout.setVisibility(View.VISIBLE);

				jifenLayout.setVisibility(View.GONE);
				allowLayout.setVisibility(View.VISIBLE);
				orderLayout.setVisibility(View.GONE);

				jifenFilderImage.setVisibility(View.GONE);
				allowFilderImage.setVisibility(View.VISIBLE);
				orderFilderImage.setVisibility(View.GONE);

			} else {
				filterLayout.setVisibility(View.GONE);

				jifenFilderImage.setVisibility(View.GONE);
				allowFilderImage.setVisibility(View.GONE);
				orderFilderImage.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.sortFilderBtn) { // 排序
			if (filterLayout.getVisibility() == View.GONE) {
				filterLayout.setVisibility(View.VISIBLE);

				jifenLayout.setVisibility(View.GONE);
				allowLayout.setVisibility(View.GONE);
				orderLayout.setVisibility(View.VISIBLE);

				jifenFilderImage.setVisibility(View.GONE);
				allowFilderImage.setVisibility(View.GONE);
				orderFilderImage.setVisibility(View.VISIBLE);
			} else {
				filterLayout.setVisibility(View.GONE);

				jifenFilderImage.setVisibility(View.GONE);
				allowFilderImage.setVisibility(View.GONE);
				orderFilderImage.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.taoBtn) {
			// taoBtn opens TaobaoActivity on top of this screen.
			Intent intent = new Intent(this, TaobaoActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes through AppManager and returns true, so the default back handling does not
		// also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化选择商品窗口
	 */
	void initListViewListener() {

		// 商品选择事件
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// With no header views, the footer sits at position goodsList.size(). Example: with 10
			// goods it is position 10 and is ignored, so only real goods open GoodsDetailActivity,
			// with the item's aid passed as cid.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击底部加载项时不跳转
				if (position >= goodsList.size()) {
					return;
				}

				Intent intent = new Intent(GoodsShowActivity.this,
						GoodsDetailActivity.class);
				intent.putExtra("cid", goodsList.get(position).getAid());
				startActivity(intent);
			}

		});

		// 积分过滤
		jifenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row maps to the lower bound of its range: row 0 sends an empty value, and
				// rows 1 to 4 send 1, 1001, 2001 and 3001.
				if (position == 0) {
					curJifen = "";
				} else if (position == 1) {
					curJifen = "1";
				} else if (position == 2) {
					curJifen = "1001";
				} else if (position == 3) {
					curJifen = "2001";
				} else if (position == 4) {
					curJifen = "3001";
				}

				curJifenIndex = position;
				jifenAdapter.setSelectedPosition(curJifenIndex);
				jifenAdapter.notifyDataSetChanged();

				no_data.setVisibility(View.GONE);

				// Resetting to page 1 and clearing the old goods is needed before the new load,
				// since goodsHander appends to goodsList.
				pageIndex = 1;
				goodsList.clear();
				// The footer is put back, unless a load still shows it, so the loading row shows
				// while page 1 reloads.
				if (resultListView.getFooterViewsCount() == 0) {
					resultListView.addFooterView(listFooter);
				}
				goodsAdapter.notifyDataSetChanged();

				jifenFilderText.setText(jifenList.get(position));
				closeAll();

				loadGoods(curMid, curOrder, curMe, pageIndex, curJifen);
			}
		});

		// 是否能兑换
		allowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Without a login this filter only shows a message; the selection, the list and
				// every filter value stay as they were.
				if (appContext.getLoginUser() == null) {
					Toast.makeText(GoodsShowActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
					return;
				}

				curMeIndex = position;
				allowAdapter.setSelectedPosition(curMeIndex);
				allowAdapter.notifyDataSetChanged();

				no_data.setVisibility(View.GONE);

				pageIndex = 1;
				goodsList.clear();
				if (resultListView.getFooterViewsCount() == 0) {
					resultListView.addFooterView(listFooter);
				}
				goodsAdapter.notifyDataSetChanged();

				closeAll();

				// Row 1 reads the mid again, since the login may have changed since initData; row
				// 0 only clears curMe and keeps curMid.
				if (position == 0) {
					curMe = "";
				} else if (position == 1) {
					curMid = appContext.getLoginUser().getMid();
					curMe = "1";
				}

				allowFilderText.setText(allowList.get(position));
				loadGoods(curMid, curOrder, curMe, pageIndex, curJifen);
			}
		});

		// 排序
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				curOrderIndex = position;
				orderAdapter.setSelectedPosition(position);
				orderAdapter.notifyDataSetChanged();

				no_data.setVisibility(View.GONE);

				pageIndex = 1;
				goodsList.clear();
				if (resultListView.getFooterViewsCount() == 0) {
					resultListView.addFooterView(listFooter);
				}
				goodsAdapter.notifyDataSetChanged();

				closeAll();

				// Row 1 sends points as the sort order; row 0 sends empty for the default order.
				if (position == 0) {
					curOrder = "";
				} else if (position == 1) {
					curOrder = "points";
				}

				sortFilderText.setText(orderList.get(position));
				loadGoods(curMid, curOrder, curMe, pageIndex, curJifen);
			}
		});

	}

	/**
	 * Hides the filter panel and every marker image; the inner lists keep their visibility until
	 * the next tab click sets it.
	 */
	void closeAll() {
		filterLayout.setVisibility(View.GONE);

		jifenFilderImage.setVisibility(View.GONE);
		allowFilderImage.setVisibility(View.GONE);
		orderFilderImage.setVisibility(View.GONE);
	}

}
