/*
 * Loads the logged-in user's orders once, when the screen is created, and shows them in a list.
 * initWidgets opens a loading dialog, loadMyOrder fetches the whole list on a worker thread, and
 * handler, on the main thread, closes the dialog and then fills the list, shows the empty image or
 * shows an error toast.
 */
package com.dalbevex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.adapter.MyOrderAdapter;
import com.welvalin.app.widget.LoadingDialog;
import com.welvalin.entity.GoodsOrder;

import java.util.List;

/**
 * 我的订单
 */
public class MyOrderActivity extends Activity implements View.OnClickListener {

	public static final int SUCCESS = 1;
	public static final int ERROR = 0;
	private AppContext appContext;
	private LinearLayout back;
	private ImageView no_data;
	private ListView mOrderListView;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		initWidgets();
		loadMyOrder();
	}

	/**
	 * 初始化控件
	 */
	private void initWidgets() {
		no_data = (ImageView) findViewById(R.id.no_data);
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		mOrderListView = (ListView) findViewById(R.id.order_list);
		loadingDialog = new LoadingDialog(MyOrderActivity.this);
		loadingDialog.setTitle("正在加载，请稍后...");
		// The dialog stays up until handler runs; the worker sends its reply from finally, so a
		// reply comes on every path and the dialog is dismissed.
		loadingDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			AppManager.getAppManager().finishActivity();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			if (msg.what == SUCCESS) {
				// An empty list hides the ListView and shows no_data; a non-empty one gets a new
				// MyOrderAdapter over the received list.
				orderList = (List<GoodsOrder>) msg.obj;
				if (orderList.size() == 0) {
					no_data.setVisibility(View.VISIBLE);
					mOrderListView.setVisibility(View.GONE);
				} else {
					no_data.setVisibility(View.GONE);
					mOrderListView.setVisibility(View.VISIBLE);
					MyOrderAdapter adapter = new MyOrderAdapter(orderList,
							MyOrderActivity.this);
					mOrderListView.setAdapter(adapter);
				}
			} else {
				Toast.makeText(MyOrderActivity.this, "加载出错", Toast.LENGTH_LONG)
						.show();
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

	/**
	 * Holds the last list received by handler; it is replaced, not appended to, when a reply
	 * arrives.
	 */
	List<GoodsOrder> orderList;

	private void loadMyOrder() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					List<GoodsOrder> list = appContext.getOrderList(appContext
							.getLoginUser().getMid());
					// A null list counts as ERROR, as an AppException does, so handler casts
					// msg.obj only when a list was received.
					if (list != null) {
						msg.what = SUCCESS;
						msg.obj = list;
					} else {
						msg.what = ERROR;
					}

				} catch (AppException e) {
					msg.what = ERROR;
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
				}

			}
		}).start();
	}
}
