/*
 * Each time the screen resumes, including on return from UserInfoActivity, loadUserInfo fetches
 * the user's addresses on a worker thread. handler then swaps the fresh list into the adapter's
 * data and toggles the empty message. The add button opens UserInfoActivity, and its changes show
 * up through that onResume reload. The result for the caller is always set just before finishing
 * through AppManager.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.adapter.OrderUserAdapter;
import com.welvalin.app.widget.LoadingDialog;
import com.welvalin.entity.OrderUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's delivery addresses. Picking one returns it to the caller. Back returns RESULT_CANCELED
 * so the caller reloads.
 */
public class OrderUserListActivity extends Activity implements	View.OnClickListener {
	List<OrderUser> orderUserList = new ArrayList<OrderUser>();// 用户地址列表
	private OrderUserAdapter orderUserAdapter;// 地址列表适配器
	private ListView listView;// 用户地址列表视图
	private Button adduserInfoBtn;// 跳转至地址信息界面按钮
	AppContext appContext;
	private TextView nodata;
	private LoadingDialog loadingDialog;
	private LinearLayout back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.orderinfo_list);
		appContext = (AppContext) getApplication();
		initWidgets();
		// Created after initWidgets has found listView, and bound to orderUserList, the same list
		// object that handler later refills.
		orderUserAdapter = new OrderUserAdapter(orderUserList, this);
		listView.setAdapter(orderUserAdapter);
		listView.setOnItemClickListener(new LVOnItemClickListener());
	}

	/**
	 * 初始化控件对象
	 */
	private void initWidgets() {
		listView = (ListView) findViewById(R.id.orderuserList);
		adduserInfoBtn = (Button) findViewById(R.id.adduserInfoBtn);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setTitle("正在加载...");
		nodata = (TextView) findViewById(R.id.nodata);
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		adduserInfoBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			// RESULT_CANCELED tells OrderActivity to reload its address data instead of using a picked
			// entry.
			setResult(Activity.RESULT_CANCELED, null);
			AppManager.getAppManager().finishActivity();
		} else if (v.getId() == R.id.adduserInfoBtn) {
			Intent intent = new Intent(this, UserInfoActivity.class);
			// Started without a result; a new entry appears because onResume reloads the list on
			// return.
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same result as the on-screen back button, so both ways out make the caller reload.
			setResult(Activity.RESULT_CANCELED, null);
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the first, so onCreate does not need to load by
		// itself.
		loadUserInfo();
	}

	/**
	 * 加载用户收货地址信息
	 */
	private void loadUserInfo() {
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					List<OrderUser> userinfolist = appContext
							.getUserAddressInfo(appContext.getLoginUser().getMid());
					if (userinfolist == null) {
						msg.what = ERROR;
					} else {
						msg.obj = userinfolist;
						msg.what = SUCCESS;
					}
				} catch (AppException e) {
					msg.what = ERROR;
					e.printStackTrace();
					// finally still posts the ERROR message, which shows a toast and dismisses the
					// dialog.
					return;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	public static final int ERROR = 0;
	public static final int SUCCESS = 1;

	/**
	 * 用户信息加载完成回调执行的方法
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
				// Cleared and refilled in place rather than replaced, since the adapter holds this
				// list object.
				orderUserList.clear();
				orderUserList.addAll((List<OrderUser>) msg.obj);
				orderUserAdapter.notifyDataSetChanged();
				if(orderUserList.size() == 0){
					nodata.setVisibility(View.VISIBLE);
				}else{
					nodata.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(OrderUserListActivity.this, "加载信息出错", Toast.LENGTH_LONG).show();
			}
			loadingDialog.dismiss();
		}
	};
	
	/**
	 * 选中其中一项后返回至兑换界面
	 */
	class LVOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent data = new Intent();
			// position indexes orderUserList directly, because no header or footer views are added
			// to this list.
			data.putExtra("OrderUser", orderUserList.get(position));
			OrderUserListActivity.this.setResult(Activity.RESULT_OK, data);
			AppManager.getAppManager().finishActivity();
		}

	}

}
