/*
 * Fetches a list of activity entries from the server and shows them in a list. onCreate looks up
 * the views and builds a main-thread Handler, then initListView shows a loading dialog and starts
 * a worker thread. The worker stores the raw JSON reply in the shared field result and posts an
 * empty message. The handler dismisses the dialog, parses result into Acts objects appended to
 * actsList, and either binds them through HotActsAdapter or shows a toast. init must run before
 * initListView, because the worker sends through actsHandler.
 */
package com.dalbevex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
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

public class HotMerchantActivity extends Activity implements View.OnClickListener{
	
	private LinearLayout backImg;
	
	private Handler actsHandler;
	
	private ListView actsListView;
	private List<Acts> actsList;


	LoadingDialog loadingDialog;
	AppContext appContext;
	
	/**
	 * Shared by two threads: only the worker assigns it, and the handler reads it after the
	 * worker's message arrives.
	 */
	String result;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_merchant);
		
        AppManager.getAppManager().addActivity(this);
		
        // The thread policy logs disk and network access made on the main thread. The VM policy
        // logs a leaked SQLite cursor or closeable object and then kills the process.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
            .detectDiskReads()
            .detectDiskWrites()
            .detectNetwork()
            .penaltyLog()
            .build()); 
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
            .detectLeakedSqlLiteObjects()
            .detectLeakedClosableObjects()
            .penaltyLog()
            .penaltyDeath()
            .build());

        init();
        setListeners();
		initListView();
	}

	
	
	private void setListeners() {
		backImg.setOnClickListener(this);
	}



	private void init() {
		AppManager.getAppManager().addActivity(this);
		
		backImg = (LinearLayout)findViewById(R.id.hot_act_back);

		
		appContext =new AppContext();
		
		actsList = new ArrayList<Acts>();
		
        // Built on the UI thread with no Looper argument, so it binds to the main looper and
        // handleMessage may touch views.
        actsHandler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		loadingDialog.dismiss();
        		try{
    				// result stays null when the worker's request failed, and parsing it throws
    			    JSONArray jsonArray = new JSONArray(result);
    			    for (int i = 0; i < jsonArray.length(); i++) {
    					JSONObject jsonObject = jsonArray.getJSONObject(i);	
    					// Every element needs aid, title, url and litpic. getString throws on a
    					// missing key, which ends the loop and shows the error toast, while
    					// entries added before it stay in actsList.
    					Acts acts = new Acts(jsonObject.getString("aid"), 
    					jsonObject.getString("title"), jsonObject.getString("url"), jsonObject.getString("litpic"));
    					actsList.add(acts);
    				}
    			    // A reply of [] leaves the list empty, so the no-data toast is shown instead
    			    // of setting an adapter.
    			    if(actsList != null && actsList.size() > 0){
	    			    actsListView.setAdapter(new HotActsAdapter(HotMerchantActivity.this, actsList));
	
    			    }else{
    			    	Toast.makeText(HotMerchantActivity.this, "无活动信息", Toast.LENGTH_SHORT).show();
    			    }
        		}catch(Exception e){
        			e.printStackTrace();
        			Toast.makeText(HotMerchantActivity.this, "加载出错", Toast.LENGTH_SHORT).show();
        		}
        	}
        };

        
        actsListView = (ListView)findViewById(R.id.hotActListView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen through AppManager and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
    private void initListView(){
    	try{
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setTitle("加载中...");
			loadingDialog.show();
			// the request runs here, off the main thread; the handler shows its answer
			new Thread(new Runnable(){
				@Override
				public void run() {
			    	// The message is obtained before the request, so it is sent even when
			    	// hotActJson throws and the handler still dismisses the dialog.
			    	Message msg = actsHandler.obtainMessage();
			    	try{
			    		// All four arguments are null; the reply string is left in result for the
			    		// handler to parse.
			    		result = ApiClient.hotActJson(null, null, null, null);
			    	}catch(Exception e){
			    		e.printStackTrace();
			    	}
			    	actsHandler.sendMessage(msg);
				}
			}).start();
			
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

	

	@Override
	public void onClick(View arg0) {
		// backImg is the only view given this listener, so any click here closes the screen.
		AppManager.getAppManager().finishActivity();
	}
	
}
