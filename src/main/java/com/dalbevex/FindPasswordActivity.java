/*
 * Lets the user set a new password by typing it twice, then resets it in the background and
 * triggers a fresh login. onCreate reads the mid and phone extras. A valid submit starts a worker
 * thread that calls appContext.resetPwd with the new password and mid, and that thread always
 * posts one message to resetHandler. The handler runs on the main thread. On success it calls
 * AppManager's finishActivity three times and broadcasts the auto-login action with phone and the
 * new password; otherwise it shows a failure toast.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.util.Constants;

public class FindPasswordActivity extends Activity implements View.OnClickListener{
	private LinearLayout back;
	private EditText password1;
	private EditText password2;
	private LinearLayout updatePwdSubmit;
	String mid;
	String phone;
	AppContext appContext;
	ProgressDialog progressDialog;
	/**
	 * The handler is built during construction on the main thread, so handleMessage runs there. A
	 * what of 1 means the reset succeeded, and any other value means it failed.
	 */
	Handler resetHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what==1) {
				AppManager.getAppManager().finishActivity();
				AppManager.getAppManager().finishActivity();
				AppManager.getAppManager().finishActivity();
				
				Intent intent = new Intent(Constants.AutoLoginAction);
				// Restricting the broadcast to this app's package keeps the password extra from
				// reaching receivers in other apps.
				intent.setPackage(getPackageName());
				intent.putExtra("userID", phone);
				// The password is read back from the field when the reply arrives, so the extra
				// carries whatever the field holds at that moment.
				intent.putExtra("password", password1.getText().toString());
				sendBroadcast(intent);
				
			}else {
				Toast.makeText(FindPasswordActivity.this, "修改失败，请试重", Toast.LENGTH_SHORT).show();
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		AppManager.getAppManager().addActivity(this);
		initWidgets();
		mid = getIntent().getStringExtra("mid");
		phone = getIntent().getStringExtra("phone");
		appContext = (AppContext)getApplication();
	}

	/**
	 * 加载组件
	 */
	void initWidgets(){
		password1 = (EditText)findViewById(R.id.newPassword1);
		password2 = (EditText)findViewById(R.id.newPassword2);
		back = (LinearLayout) findViewById(R.id.back);
		updatePwdSubmit = (LinearLayout)findViewById(R.id.updatePwdSubmit);
		back.setOnClickListener(this);
		updatePwdSubmit.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍后...");
	}


	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.back) {
			AppManager.getAppManager().finishActivity();
		}else if (v.getId()==R.id.updatePwdSubmit) {
			final String passwordStr1 = password1.getText().toString();
			final String passwordStr2 = password2.getText().toString();
			// Empty fields are reported before a mismatch, so two blank fields show the incomplete
			// message rather than the mismatch one.
			if (passwordStr1.equals("")||passwordStr2.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("信息填写不完整");
				builder.setPositiveButton("确定", null);
				builder.create().show();
			}else if(!passwordStr1.equals(passwordStr2)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("两次填写不一致");
				builder.setPositiveButton("确定", null);
				builder.create().show();
			}else {
				progressDialog.show();
				new Thread(new Runnable() {
					
					public void run() {
						// The message is taken before the try so the finally block can always send
						// it; an AppException counts as failure.
						Message msg = resetHandler.obtainMessage();
						try {
							Boolean isRe = appContext.resetPwd(passwordStr1, mid);
							if (isRe) {
								msg.what=1;
							}else {
								msg.what=0;
							}
						} catch (AppException e) {
							msg.what=0;
							e.printStackTrace();
						}finally{
							resetHandler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through AppManager, the same as the back view, and the key is consumed.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
