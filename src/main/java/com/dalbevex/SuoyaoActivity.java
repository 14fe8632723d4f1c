/*
 * Sends a request carrying a message the user types, for the item whose aid came in the intent.
 * Pressing the button with non-empty text shows a loading dialog and calls appContext.suoyao on a
 * worker thread with the logged-in user's mid. The outcome comes back to suoyaoHandler on the main
 * thread, which closes the dialog and shows a toast. The back key and the back button close the
 * screen through AppManager.
 */
package com.dalbevex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.widget.LoadingDialog;
import com.welvalin.entity.ResultInfo;

public class SuoyaoActivity extends Activity implements View.OnClickListener {
	private LinearLayout back;
	private Button suoyaoBtn;
	private EditText suoyaoEditText;
	private AppContext appContext;
	private LoadingDialog loadingDialog;
	private String aid;
	/**
	 * Values of Message.what read by suoyaoHandler.
	 */
	public int SUCCESS = 1;
	public int ERROR = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suoyao);
		AppManager.getAppManager().addActivity(this);
		appContext =(AppContext)getApplication();
		aid = getIntent().getStringExtra("aid");
		initWidgets();
	}
	
	private void initWidgets() {
		back = (LinearLayout) findViewById(R.id.back);
		suoyaoBtn = (Button) findViewById(R.id.suoyaoBtn);
		suoyaoEditText = (EditText) findViewById(R.id.suoyaoContent);
		loadingDialog = new  LoadingDialog(this);
		loadingDialog.setLoadText("正在请求，请稍后...");
		suoyaoBtn.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			AppManager.getAppManager().finishActivity();
		}else if(v.getId() == R.id.suoyaoBtn){
			// Empty text is refused with a toast and no request is made; text made only of spaces
			// still passes.
			if(suoyaoEditText.getText().toString().equals("")){
				Toast.makeText(this, "请填写内容", Toast.LENGTH_LONG).show();
			}else{			
					loadingDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = suoyaoHandler.obtainMessage();
							String mid = appContext.getLoginUser().getMid();
							try {
								ResultInfo resultInfo = appContext.suoyao(mid, aid, suoyaoEditText.getText().toString());
								// A null result is reported as a failure, the same as an
								// exception.
								if(resultInfo==null){
									msg.what = ERROR;
								}else{
									msg.what = SUCCESS;
									msg.obj = resultInfo;
								}
							} catch (AppException e) {
								msg.what = ERROR;
								e.printStackTrace();
								// The finally block still runs after this return, so the ERROR
								// message is sent and the dialog gets dismissed.
								return;
							}finally{
								suoyaoHandler.sendMessage(msg);
							}
						}
					}).start();
			}
			
		}
	}
	
	Handler suoyaoHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The dialog is dismissed first, whatever the outcome.
			loadingDialog.dismiss();
			if(msg.what == ERROR){
				Toast.makeText(SuoyaoActivity.this, "索要失败", Toast.LENGTH_LONG).show();
			}else{
				ResultInfo resultInfo = (ResultInfo)msg.obj;
				// Result code 1 means success; any other code shows the result's own message text.
				if(resultInfo.getResultCode()==1){
					Toast.makeText(SuoyaoActivity.this, "索要成功", Toast.LENGTH_LONG).show();
				}else Toast.makeText(SuoyaoActivity.this, resultInfo.getResultInfo(), Toast.LENGTH_LONG).show();
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
