/*
 * Runs the first step of phone-based registration or password recovery, with the flow chosen by
 * the "from" extra. Next runs CheckRun on a worker thread, which asks the server whether the
 * number is registered and, when the answer fits the flow, generates a code and sends it by SMS
 * through sendPhoneMsg. The outcome returns as a message code to handler on the main thread. The
 * handler either opens CheckPhoneActivity2 with the phone, code and member id or shows an alert
 * explaining the failure. phoneStr, mid and yanzhengma are written on the worker and read by the
 * handler after the message arrives.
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
import android.widget.TextView;


import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;

/**
 * 输入手机号码（注册 / 忘记密码）第一步：检查号码是否注册，发送验证码，进入CheckPhoneActivity2
 */
public class CheckPhoneActivity extends Activity implements View.OnClickListener {

	LinearLayout back;
	LinearLayout next;
	TextView title;
	EditText phoneEdit;
	// 从哪个页面跳转过来的：Regist / FindPassword
	String from;
	String phoneStr;
	// isReg返回的会员id（找回密码时使用）
	String mid;
	int yanzhengma;
	AppContext appContext;
	ProgressDialog progressDialog;

	/**
	 * Result codes carried in msg.what from CheckRun to handler. The handler maps any code other
	 * than SEND_OK, HAS_REG, NO_REG and SEND_FAIL to the network-error text.
	 */
	final int SEND_OK = 1;
	final int SEND_FAIL = 0;
	final int HAS_REG = 2;
	final int NO_REG = 3;
	final int ERROR = 4;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed first so the spinner closes on every outcome, including the early return
			// below.
			progressDialog.dismiss();
			if (msg.what == SEND_OK) {
				Intent intent = new Intent(CheckPhoneActivity.this, CheckPhoneActivity2.class);
				intent.putExtra("from", from);
				intent.putExtra("phone", phoneStr);
				intent.putExtra("yanzhengma", yanzhengma);
				intent.putExtra("mid", mid);
				startActivity(intent);
			} else {
				String text;
				if (msg.what == HAS_REG) {
					text = "该手机号码已注册";
				} else if (msg.what == NO_REG) {
					text = "该手机号码未注册";
				} else if (msg.what == SEND_FAIL) {
					text = "发送失败，请稍后再试";
				} else {
					text = "网络错误，请稍后再试";
				}
				if (isFinishing()) {// 页面已关闭，不再提示
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(CheckPhoneActivity.this);
				builder.setTitle("提示");
				builder.setMessage(text);
				builder.setPositiveButton("确定", null);
				builder.create().show();
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_check);
		// 不能自己结束：FindPasswordActivity / RegisterActivity 会依次结束三个界面
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		from = getIntent().getStringExtra("from");

		back = (LinearLayout) findViewById(R.id.back);
		next = (LinearLayout) findViewById(R.id.next);
		title = (TextView) findViewById(R.id.title);
		phoneEdit = (EditText) findViewById(R.id.phone);
		if ("FindPassword".equals(from)) {
			title.setText("找回密码");
		} else {
			title.setText("手机注册");
		}
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍后...");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			AppManager.getAppManager().finishActivity(this);
		} else if (v.getId() == R.id.next) {
			phoneStr = phoneEdit.getText().toString().trim();
			// Only empty input is rejected here. The number's format is not checked before the
			// server call.
			if (phoneStr.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("请输入手机号码");
				builder.setPositiveButton("确定", null);
				builder.create().show();
			} else {
				progressDialog.show();
				new Thread(new CheckRun()).start();
			}
		}
	}

	class CheckRun implements Runnable {

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			try {
				// isReg: "0" 未注册，其它为已注册（返回该会员的mid）
				String result = appContext.isReg(phoneStr);
				// A null or empty reply counts as a network error rather than as either answer.
				if (result == null || result.equals("")) {
					msg.what = ERROR;
				} else if ("FindPassword".equals(from)) {
					if (result.equals("0")) {
						msg.what = NO_REG;
					} else {
						mid = result;
						msg.what = sendPhoneMsg();
					}
				} else {
					if (result.equals("0")) {
						msg.what = sendPhoneMsg();
					} else {
						msg.what = HAS_REG;
					}
				}
			} catch (AppException e) {
				msg.what = ERROR;
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	// 发送短信（同CheckPhoneActivity2.sendPhoneMsg），在后台线程中调用
	int sendPhoneMsg() throws AppException {
		// A fresh code is made for each send and overwrites any earlier one, so the value
		// forwarded to the next screen belongs to the latest SMS.
		yanzhengma = CheckPhoneActivity2.newYanzhengma();
		if (appContext.snedPhoneMsg(phoneStr, CheckPhoneActivity2.smsContent(yanzhengma))) {
			return SEND_OK;
		}
		return SEND_FAIL;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
