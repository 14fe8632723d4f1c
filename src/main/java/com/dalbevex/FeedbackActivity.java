/*
 * Takes a feedback message and an optional email contact, submits them on a worker thread through
 * appContext.feedback, and reports the outcome through handler. The contact becomes an empty
 * string unless it matches the email pattern. An empty message is rejected with a dialog before
 * any request is made. If a logged-in user gets a reply containing "1", their first submission of
 * the calendar day opens a dialog whose button adds 10 coins to the local user and stores the
 * submission time in shared preferences. The activity also reports resume and pause to the
 * analytics agent.
 */
package com.dalbevex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import com.welvalin.app.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 意见反馈
 */
@SuppressLint("HandlerLeak")
public class FeedbackActivity extends Activity implements View.OnClickListener {
	private LinearLayout back;
	private LinearLayout submitFeedback;
	private LinearLayout phoneFeedback;
	String contentStr;
	String phoneStr;
	private EditText content; // 内容
	private EditText Phone; // 联系方式
	private AppContext appContext;// 用户信息
	ProgressDialog progressDialog;
	/**
	 * Values of Message.what shared by the worker thread and handler.
	 */
	final int SUCCESS = 1;
	final int ERROR = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		initWidgets();
	}

	private void initWidgets() {
		back = (LinearLayout) findViewById(R.id.back);
		submitFeedback = (LinearLayout) findViewById(R.id.submit);
		phoneFeedback = (LinearLayout) findViewById(R.id.phone);
		content = (EditText) findViewById(R.id.feedbackContent);
		Phone = (EditText) findViewById(R.id.feedbackPhone);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍后...");
		back.setOnClickListener(this);// 监听
		submitFeedback.setOnClickListener(this);
		phoneFeedback.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.phone) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("是否拨打电话: 4000123456");
			builder.setPositiveButton("拨打",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							// 拨打客服电话
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000123456"));
							startActivity(intent);
						}
					});
			builder.setNegativeButton("稍后", null);
			builder.create().show();
		} else if (v.getId() == R.id.back) {
			AppManager.getAppManager().finishActivity();
		} else if (v.getId() == R.id.submit) {
			contentStr = content.getText().toString().trim().toString();

			phoneStr = Phone.getText().toString().trim();
			// 对用户输入的邮箱进行效验
			String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(phoneStr);
			boolean isMatched = matcher.matches();
			if (!isMatched) // 输入不合法
			{
				phoneStr = "";
			}
			// Only the message body is required; an empty contact is still submitted.
			if (contentStr.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("内容不能为空");
				builder.setPositiveButton("确定", null);
				builder.create().show();
			} else {
				progressDialog.show();
				new Thread(new Runnable() {
					public void run() {
						Message msg = handler.obtainMessage();
						// 检查用户是否完成登录，未完成则不记录userid
						String mid="";
						if (appContext.getLoginUser() != null) {
							mid=appContext.getLoginUser().getMid();
						}
						try {
							// A null reply counts as failure, and any non-null reply is passed to
							// the handler as obj.
							String	backMsg=appContext.feedback(mid, contentStr,phoneStr);
							if(null!=backMsg){
								msg.what = SUCCESS;
								msg.obj=backMsg;
							}else{
								msg.what = ERROR;
							}
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = ERROR;
							// finally still sends the ERROR message after this return, so the
							// progress dialog closes.
							return;
						} finally {
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == SUCCESS) {
				// A reply counts as accepted when its text contains the character 1 anywhere.
				if(msg.obj.toString().contains("1")){
					if (appContext.getLoginUser() != null) {
					SharedPreferences sp = getApplicationContext()
							.getSharedPreferences(SharedPreferencesUtil.name,
									MODE_PRIVATE);
					
					// The default of 0 formats as the epoch day, so a user who has never been
					// rewarded always counts as submitting for the first time today.
					long lastTime = sp.getLong(SharedPreferencesUtil.FeedbackDate, 0);
					long curTime =System.currentTimeMillis();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Because day strings are compared rather than elapsed time, the reward resets
					// at local midnight. A reward stored at 23:59 and a new submission at 00:01
					// give different days, so the dialog shows again.
					String _lastTime = sdf.format(lastTime);
					String _curTime = sdf.format(curTime);
					if(!_lastTime.equals(_curTime)){//是否为用户今天第一次提交反馈
						showDialog();
					}else{
						Toast.makeText(FeedbackActivity.this, "感谢您的反馈", Toast.LENGTH_LONG).show();
					}
				}else{
						Toast.makeText(FeedbackActivity.this, "感谢您的反馈", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(FeedbackActivity.this, "反馈失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(FeedbackActivity.this, "反馈失败", Toast.LENGTH_LONG).show();
			}
		};
	};
	/**
	 * 反馈成功后，显示领取乐币的提示信息
	 * 
	 */

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("感谢您的反馈，您获得了10个乐币");
		builder.setPositiveButton("领取",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						int a=Integer.parseInt(
								appContext.getLoginUser().getLeb_num());
						// Coins are added to the cached user only; no request is made here.
						appContext.getLoginUser().setLeb_num((a + 10)+"");// 乐币+10
						SharedPreferences sp = getApplicationContext()
								.getSharedPreferences(
										SharedPreferencesUtil.name, MODE_PRIVATE);
						// The date is saved only when the claim button is tapped. If the dialog is
						// dismissed without tapping it, the reward is offered again on the next
						// submission the same day.
						sp.edit().putLong(SharedPreferencesUtil.FeedbackDate, System.currentTimeMillis()).commit();//记录提交反馈日期
					}

				});

		builder.create().show();// 显示
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
