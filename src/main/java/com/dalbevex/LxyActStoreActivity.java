/*
 * Lists the merchants taking part in one activity, whose id and title come from the "ID" and
 * "title" intent extras. initWidgets shows a progress dialog before loadStoreList starts a worker
 * that fetches the list through AppContext.getStoreList and posts it to handler. The handler runs
 * on the UI thread and dismisses the dialog. It then binds the list to a ResultAdapter and opens
 * DetailActivity with the tapped Merchant, or shows an error toast.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.adapter.ResultAdapter;
import com.welvalin.entity.Merchant;

import java.util.List;

/**
 * 查看活动的商铺列表
 */
public class LxyActStoreActivity extends Activity implements View.OnClickListener{
	private LinearLayout back;
	private TextView title;
	private ListView storeListView;
	
	private String id;
	private String titleStr;
	private AppContext appContext;
	private List<Merchant> storeArray;
	private ResultAdapter resuleAdapter;
	private ProgressDialog progressDialog;
	
	final int LOAD_ERROR = 0;
	final int LOAD_SUCCESS = 1;
	final int NO_DATA = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lxy_hd_store);
		
		id = getIntent().getStringExtra("ID");
		titleStr = getIntent().getStringExtra("title");
		appContext = (AppContext) getApplication();
		AppManager.getAppManager().addActivity(this);
		// initWidgets must run before loadStoreList, since the handler dismisses the dialog and
		// fills the list view that initWidgets sets up.
		initWidgets();
		
		loadStoreList();//加载商铺列表
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.back){
			AppManager.getAppManager().finishActivity(this);
		}
	}

	/**
	 * 初始化界面控件
	 */
	private void initWidgets(){
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		title = (TextView) findViewById(R.id.title);
		storeListView = (ListView) findViewById(R.id.storeListView);
		
		title.setText(titleStr);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载，请稍后...");
		progressDialog.show();
	}

	/**
	 * 加载商铺列表
	 */
	private void loadStoreList(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// obtainMessage starts with what 0, equal to LOAD_ERROR, so when getStoreList
				// throws, the message still reaches handler as an error.
				Message msg = handler.obtainMessage();
				try {
					List<Merchant> merchantList = appContext.getStoreList(id);
					if(merchantList != null){
						msg.what = LOAD_SUCCESS;
						msg.obj = merchantList;
					}else{
						msg.what = LOAD_ERROR;
					}
				} catch (AppException e) {
					e.printStackTrace();
				}finally{
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			progressDialog.dismiss();
			if(msg.what == LOAD_SUCCESS){
				storeArray = (List<Merchant>) msg.obj;
				
				resuleAdapter = new ResultAdapter(LxyActStoreActivity.this, storeArray, false);
				storeListView.setAdapter(resuleAdapter);
				storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent(LxyActStoreActivity.this, DetailActivity.class);
						// arg2 is the tapped position, an index into storeArray, the same list the
						// adapter shows.
						Merchant merchant = storeArray.get(arg2);
						
						intent.putExtra("merchant", merchant);//传递数据
						startActivity(intent);
					}
				});
				
			}else if(msg.what == LOAD_ERROR){
				Toast.makeText(LxyActStoreActivity.this, "加载出错", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	/**
	 * 返回键返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and the screen is closed through AppManager.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
