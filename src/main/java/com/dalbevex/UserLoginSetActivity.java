/*
 * Account settings screen with two tabs: one changes the nickname, the other changes the password.
 * Clicking a tab header shows that tab's layout, hides the other and restyles both headers. Each
 * submit button checks the input on the UI thread, then calls AppContext on a worker thread and
 * posts the outcome to its own Handler (updateNameHandler or updatePwdHandler). That handler
 * dismisses the shared progressDialog and, on success, updates the local copy of the changed value
 * before finishing the activity. Both paths need appContext, which is set in onCreate, and a
 * logged-in user.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.util.SharedPreferencesUtil;

public class UserLoginSetActivity extends Activity implements View.OnClickListener {

	private LinearLayout updateUserNameBtn;
	private LinearLayout updateUserPwdBtn;
	private LinearLayout updateUserNameLayout, updateUserPwdLayout, back,
			updateNameSubmit, updatePwdSubmit;
	private TextView updateUserNameText;
	private TextView updateUserPwdText;
	private EditText userName;
	private EditText oldPassword;
	private EditText newPassword1;
	private EditText newPassword2;
	/**
	 * One dialog serves both submit paths: it is shown before each worker thread starts and
	 * dismissed by whichever handler receives the result.
	 */
	private ProgressDialog progressDialog;

	AppContext appContext;

	/**
	 * These codes go in msg.what. ERROR is 0, the same value a freshly obtained Message starts
	 * with, so a message whose what is never set counts as an error.
	 */
	final int SUCCESS = 1;
	final int ERROR = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_login);
		AppManager.getAppManager().addActivity(this);
		initWidgets();
		appContext = (AppContext) getApplication();
		// Precondition: a login user must exist, because its name is read directly to prefill the
		// nickname field. This line also needs initWidgets to have run first so that userName is
		// bound.
		userName.setText(appContext.getLoginUser().getUname());
	}

	/**
	 * 初始化界面组件
	 */
	private void initWidgets() {
		updateUserNameBtn = (LinearLayout) findViewById(R.id.updateUserNameBtn);
		updateUserNameBtn.setOnClickListener(this);
		updateUserPwdBtn = (LinearLayout) findViewById(R.id.updateUserPwdBtn);
		updateUserPwdBtn.setOnClickListener(this);
		updateUserNameLayout = (LinearLayout) findViewById(R.id.userNameLayout);
		updateUserPwdLayout = (LinearLayout) findViewById(R.id.userPwdLayout);
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		userName = (EditText) findViewById(R.id.userName);
		updateUserNameText = (TextView) findViewById(R.id.updateUserNameText);
		updateUserPwdText = (TextView) findViewById(R.id.updateUserPwdText);

		updateNameSubmit = (LinearLayout) findViewById(R.id.updateNameSubmit);
		updateNameSubmit.setOnClickListener(this);
		updatePwdSubmit = (LinearLayout) findViewById(R.id.updatePwdSubmit);
		updatePwdSubmit.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍后...");

		oldPassword = (EditText) findViewById(R.id.oldPassword);
		newPassword1 = (EditText) findViewById(R.id.newPassword1);
		newPassword2 = (EditText) findViewById(R.id.newPassword2);
		setEditBgState();
	}

	/**
	 * Each password field uses shape_edit_bg while it has focus and shape_white_glay otherwise;
	 * the same listener pattern is repeated for each of the three fields.
	 */
	private void setEditBgState() {
		oldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View arg0, boolean focus) {
				if (focus) {
					// 获得焦点
					oldPassword.setBackgroundResource(R.drawable.shape_edit_bg);
				} else {
					// 失去焦点
					oldPassword
							.setBackgroundResource(R.drawable.shape_white_glay);
				}

			}
		});
		newPassword1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View arg0, boolean focus) {
				if (focus) {
					// 获得焦点
					newPassword1
							.setBackgroundResource(R.drawable.shape_edit_bg);
				} else {
					// 失去焦点
					newPassword1
							.setBackgroundResource(R.drawable.shape_white_glay);
				}

			}
		});
		newPassword2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View arg0, boolean focus) {
				if (focus) {
					// 获得焦点
					newPassword2
							.setBackgroundResource(R.drawable.shape_edit_bg);
				} else {
					// 失去焦点
					newPassword2
							.setBackgroundResource(R.drawable.shape_white_glay);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		// The tab clicks keep exactly one of the two layouts visible and give the selected header
		// the highlight text colour and the userinfo_tab_sel background.
		if (v.getId() == R.id.updateUserNameBtn) {
			updateUserNameLayout.setVisibility(LinearLayout.VISIBLE);
			updateUserPwdLayout.setVisibility(LinearLayout.GONE);
			updateUserNameText.setTextColor(Color.parseColor("#fd8626"));
			updateUserPwdText.setTextColor(Color.parseColor("#676767"));
			updateUserNameBtn
					.setBackgroundResource(R.drawable.userinfo_tab_sel);
			updateUserPwdBtn.setBackgroundResource(R.drawable.userinfo_tab);
		} else if (v.getId() == R.id.updateUserPwdBtn) {
			updateUserNameLayout.setVisibility(LinearLayout.GONE);
			updateUserPwdLayout.setVisibility(LinearLayout.VISIBLE);
			updateUserPwdText.setTextColor(Color.parseColor("#fd8626"));
			updateUserNameText.setTextColor(Color.parseColor("#676767"));
			updateUserPwdBtn.setBackgroundResource(R.drawable.userinfo_tab_sel);
			updateUserNameBtn.setBackgroundResource(R.drawable.userinfo_tab);
		} else if (v.getId() == R.id.back) {
			AppManager.getAppManager().finishActivity(this);
		} else if (v.getId() == R.id.updateNameSubmit) {
			final String name = userName.getText().toString().trim();
			// Only the nickname is trimmed, so a name of only spaces is rejected and a valid name
			// is sent without its surrounding spaces.
			if (name.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("昵称不能为空");
				builder.setPositiveButton("取消", null);
				builder.create().show();
			} else {
				progressDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = updateNameHandler.obtainMessage();
						try {
							boolean isSuccess = appContext.updateName(
									appContext.getLoginUser().getMid(), name);
							if (isSuccess) {
								msg.what = SUCCESS;
							} else {
								msg.what = ERROR;
							}
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = ERROR;
						} finally {
							updateNameHandler.sendMessage(msg);
						}
					}
				}).start();
			}
		} else if (v.getId() == R.id.updatePwdSubmit) {
			// The passwords are not trimmed, so spaces count as characters: only fields that are
			// exactly empty are rejected, and " " passes the check.
			final String oldPwd = oldPassword.getText().toString();
			final String newPwd1 = newPassword1.getText().toString();
			final String newPwd2 = newPassword2.getText().toString();
			if (oldPwd.equals("") || newPwd1.equals("") || newPwd2.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("信息填写不完整");
				builder.setPositiveButton("取消", null);
				builder.create().show();
			} else {
				// The match check runs only after all three fields are non-empty; only newPwd1 is
				// sent, because at this point it equals newPwd2.
				if (!newPwd1.equals(newPwd2)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("两次密码填写不一致");
					builder.setPositiveButton("取消", null);
					builder.create().show();
				} else {
					progressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = updatePwdHandler.obtainMessage();
							try {
								// updatePwd returns a string, trimmed before it is compared: "1"
								// means success, "0" gets a generic failure text, and any other
								// text is shown to the user as it is.
								String result = appContext.updatePwd(oldPwd,
										newPwd1,
										appContext.getLoginUser().getMid())
										.trim();
								if (result.equals("1")) {
									msg.what = SUCCESS;
								} else if (result.equals("0")) {
									// msg.what is left unset here and in the next branch, so it
									// keeps 0 (ERROR), and the handler shows msg.obj.
									msg.obj = "修改密码失败，请重试";
								} else {
									msg.obj = result;
								}
							} catch (AppException e) {
								e.printStackTrace();
								msg.what = ERROR;
								msg.obj = "修改密码失败，请重试";
							} finally {
								// Every failure path above puts a String in msg.obj, which
								// updatePwdHandler turns into toast text.
								updatePwdHandler.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		}
	}

	/**
	 * 监听用户手机上的按键，主要是用于返回键被按下的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen through AppManager; returning true stops the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On success, the field text is trimmed again and written into the cached login user, so that
	 * object holds the new nickname before the screen closes.
	 */
	Handler updateNameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == SUCCESS) {
				appContext.getLoginUser().setUname(
						userName.getText().toString().trim());
				Toast.makeText(UserLoginSetActivity.this, "修改成功",
						Toast.LENGTH_SHORT).show();
				AppManager.getAppManager().finishActivity(
						UserLoginSetActivity.this);
			} else {
				Toast.makeText(UserLoginSetActivity.this, "修改失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	Handler updatePwdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == SUCCESS) {
				// The new password from newPassword1 is stored in the SharedPreferences file
				// SharedPreferencesUtil.name under the key SharedPreferencesUtil.password, so the
				// saved value matches the server. commit writes it synchronously before the toast.
				getSharedPreferences(SharedPreferencesUtil.name, MODE_PRIVATE).edit().putString(SharedPreferencesUtil.password, newPassword1.getText().toString()).commit();
				Toast.makeText(UserLoginSetActivity.this, "修改成功",
						Toast.LENGTH_SHORT).show();
				AppManager.getAppManager().finishActivity(
						UserLoginSetActivity.this);
			} else {
				// On failure msg.obj holds either the server's text or a generic message, as set
				// by the worker thread.
				Toast.makeText(UserLoginSetActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
