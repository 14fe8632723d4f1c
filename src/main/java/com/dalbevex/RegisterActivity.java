/*
 * Creates an account for the number in the phone extra. Submitting validates the form on the UI
 * thread, then a worker thread calls AppContext.register and posts the reply to registerHandler on
 * the main thread. A reply of "1" closes this and two earlier screens, then broadcasts the
 * credentials for auto login. Any other reply, or an AppException, shows a toast.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.util.Constants;

/**
 * 注册（手机号码已验证）
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	private LinearLayout back;
	private EditText userName;
	private EditText password1;
	private EditText password2;
	private Button submit;
	String phone;
	AppContext appContext;
	ProgressDialog progressDialog;

	/**
	 * This Handler is created as a field while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views and dialogs. Every result first dismisses the
	 * dialog shown on submit.
	 */
	Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == 1) {
				// 结束注册、CheckPhoneActivity2、CheckPhoneActivity三个界面，再让LoginActivity自动登录
				AppManager.getAppManager().finishActivity();
				AppManager.getAppManager().finishActivity();
				AppManager.getAppManager().finishActivity();

				Intent intent = new Intent(Constants.AutoLoginAction);
				// Setting the package keeps the broadcast inside this app. The name and password
				// are read from the fields again here, after the request has returned.
				intent.setPackage(getPackageName());
				intent.putExtra("userID", userName.getText().toString().trim());
				intent.putExtra("password", password1.getText().toString());
				sendBroadcast(intent);
			} else {
				String text = "注册失败，请重试";
				// A non-empty reply other than "0" is shown as the server's error text. A null
				// reply (after an AppException), an empty one or "0" falls back to the default
				// message.
				if (msg.obj != null && !msg.obj.toString().equals("") && !msg.obj.toString().equals("0")) {
					text = msg.obj.toString();
				}
				Toast.makeText(RegisterActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		AppManager.getAppManager().addActivity(this);
		phone = getIntent().getStringExtra("phone");
		appContext = (AppContext) getApplication();

		back = (LinearLayout) findViewById(R.id.back);
		userName = (EditText) findViewById(R.id.userid);
		password1 = (EditText) findViewById(R.id.password);
		password2 = (EditText) findViewById(R.id.password2);
		submit = (Button) findViewById(R.id.submit);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在注册，请稍后...");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			AppManager.getAppManager().finishActivity(this);
		} else if (v.getId() == R.id.submit) {
			final String name = userName.getText().toString().trim();
			final String pwd1 = password1.getText().toString();
			String pwd2 = password2.getText().toString();
			// Checks run in order: any empty field first, then a mismatch. The name is trimmed but
			// the passwords are not, so a password of only spaces counts as filled.
			if (name.equals("") || pwd1.equals("") || pwd2.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("信息填写不完整");
				builder.setPositiveButton("确定", null);
				builder.create().show();
			} else if (!pwd1.equals(pwd2)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("两次填写不一致");
				builder.setPositiveButton("确定", null);
				builder.create().show();
			} else {
				progressDialog.show();
				new Thread(new Runnable() {

					public void run() {
						Message msg = registerHandler.obtainMessage();
						try {
							// Only the exact reply "1" counts as success; any other string sets
							// what to 0 but is still kept in obj for the toast.
							String result = appContext.register(name, pwd1, "", "android",
									android.os.Build.VERSION.RELEASE, phone);
							msg.obj = result;
							if ("1".equals(result)) {
								msg.what = 1;
							} else {
								msg.what = 0;
							}
						} catch (AppException e) {
							msg.what = 0;
							e.printStackTrace();
						} finally {
							// The message is posted in finally, so it is sent even when an
							// unchecked exception escapes, and the dialog is dismissed.
							registerHandler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
