/*
 * Signs a user in by account name and password, or through Renren, QQ or Sina Weibo, then records
 * the login in shared preferences and closes the screen. Each path does its network call on a
 * background thread and posts a Message to handler. That message's what is SUCCESS, ERROR or FAIL,
 * and on success its arg1 tells the paths apart: 50 for password, 100 for Weibo, 200 for QQ. On
 * success handler stores the User in AppContext, may start the once-a-day bonus request through
 * addTodayLebi, saves the login type and either the credentials or the open id, and finishes. A
 * broadcast can also fill the fields and start the password login without a tap.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.qq.BaseApiListener;
import com.welvalin.app.qq.QQTokenKeeper;
import com.welvalin.app.qq.TencentToken;
import com.welvalin.app.renren.LoginWebActivity;
import com.welvalin.app.sina.AccessToken;
import com.welvalin.app.sina.AuthoSharePreference;
import com.welvalin.app.sina.DialogError;
import com.welvalin.app.sina.Weibo;
import com.welvalin.app.sina.WeiboDialogListener;
import com.welvalin.app.sina.WeiboException;
import com.welvalin.app.sina.WeiboParameters;
import com.welvalin.app.util.Constants;
import com.welvalin.app.util.SharedPreferencesUtil;
import com.welvalin.entity.User;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过用户名登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private LinearLayout back;
	private Button register;
	private Button submit;
	private EditText userID;
	private EditText password;
	private TextView findPwd;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	AutoLoginReciver autoLoginReciver;

	ProgressDialog progressDialog;
	SharedPreferences sp;
	AppContext appContext;

	/**
	 * Values for Message.what shared by handler, dayHandler and the worker threads. FAIL means the
	 * password login returned no user. ERROR covers exceptions and, in the Weibo and QQ paths, a
	 * null user as well.
	 */
	final int SUCCESS = 1;
	final int ERROR = 2;
	final int FAIL = 3;

	final int REQUEST_CODE = 100;
	/**
	 * Request code for the Renren web login; onActivityResult matches it to close this screen.
	 */
	final int REQUEST_CODE_RENREN = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		sp = getSharedPreferences(SharedPreferencesUtil.name, Context.MODE_PRIVATE);
		initWidgets();

		userID.setFocusable(true);
		
		// 动态注册自动登录广播（只收本应用发出的）
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.AutoLoginAction);
		autoLoginReciver = new AutoLoginReciver();
		registerReceiver(autoLoginReciver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * 初始化控件
	 */
	private void initWidgets() {
		back = (LinearLayout) findViewById(R.id.back);
		register = (Button) findViewById(R.id.register);
		submit = (Button) findViewById(R.id.submit);
		userID = (EditText) findViewById(R.id.userid);
		password = (EditText) findViewById(R.id.password);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在登录，请稍后...");

		findPwd = (TextView) findViewById(R.id.findPwd);

		back.setOnClickListener(this);
		register.setOnClickListener(this);
		submit.setOnClickListener(this);
		findPwd.setOnClickListener(this);
		findViewById(R.id.renrenLoginBtn).setOnClickListener(this);
		findViewById(R.id.qqLoginBtn).setOnClickListener(this);
		findViewById(R.id.sinaLoginBtn).setOnClickListener(this);

		// Swaps the field background on focus so the focused field stands out; the password field
		// gets the same treatment below.
		userID.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					userID.setBackgroundResource(R.drawable.shape_edit_bg);
				} else {
					userID.setBackgroundResource(R.drawable.shape_white_glay);
				}

			}
		});

		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					password.setBackgroundResource(R.drawable.shape_edit_bg);
				} else {
					password.setBackgroundResource(R.drawable.shape_white_glay);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			AppManager.getAppManager().finishActivity();
		} else if (v.getId() == R.id.register) {
			Intent intent = new Intent(this, CheckPhoneActivity.class);
			intent.putExtra("from", "Regist");
			startActivity(intent);
		} else if (v.getId() == R.id.submit) {
			String name = userID.getText().toString().trim();
			String pwd = password.getText().toString().trim();
			// The check uses trimmed text, so input of only spaces counts as empty; LoginRun reads
			// the fields again on its own thread.
			if (name.equals("") || pwd.equals("")) {
				Toast.makeText(this, "信息填写不完整", Toast.LENGTH_SHORT).show();
			} else {
				// The dialog shown here is dismissed by handler whatever the result, because
				// LoginRun sends its message in finally.
				progressDialog.show();
				new Thread(new LoginRun()).start();
			}

		} else if (v.getId() == R.id.findPwd) {
			Intent intent = new Intent(this, CheckPhoneActivity.class);
			intent.putExtra("from", "FindPassword");
			startActivity(intent);
		} else if (v.getId() == R.id.renrenLoginBtn) {
			startActivityForResult(new Intent(this, LoginWebActivity.class), REQUEST_CODE_RENREN);
		} else if (v.getId() == R.id.qqLoginBtn) {
			// On completion the openid, token and lifetime are saved through QQTokenKeeper, and
			// redirectToUserInfo_QQ reads them back; errors and cancel do nothing.
			Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext()).login(this, "all", new IUiListener() {
				public void onComplete(JSONObject json) {
					TencentToken tt = new TencentToken();
					tt.setOpenid(json.optString("openid"));
					tt.setAccess_token(json.optString("access_token"));
					tt.setExpires_in(json.optLong("expires_in"));
					QQTokenKeeper.keepAccessToken(LoginActivity.this, tt);
					redirectToUserInfo_QQ();
				}

				public void onError(UiError e) {
				}

				public void onCancel() {
				}
			});
		} else if (v.getId() == R.id.sinaLoginBtn) {
			// The authorization result goes to AuthDialogListener, which fetches the Weibo profile
			// and logs in with it.
			Weibo.getInstance().authorize(this, new AuthDialogListener());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the Renren web screen closes this one; a cancel or another request
		// code leaves it open.
		if (requestCode == REQUEST_CODE_RENREN && resultCode == RESULT_OK) {
			AppManager.getAppManager().finishActivity(this);
		}
	}

	Tencent mTencent;

	/**
	 * Rebuilds a Tencent session from the saved token and asks QQ for the simple user info. When a
	 * nickname comes back, a worker logs in to the app server with the open id and type "3", then
	 * posts SUCCESS with arg1 200, or ERROR, to handler.
	 */
	private void redirectToUserInfo_QQ() {
		progressDialog.show();
		// 从SharedPreferences中读取上次已保存好的AccessToken等信息，
		TencentToken tt = QQTokenKeeper.readAccessToken(this);
		// QQ gives expires_in in seconds, and this turns it into an absolute expiry in
		// milliseconds; a lifetime of 3600 becomes now + 3,600,000 ms, passed to setAccessToken as
		// a string.
		String expires_in = String.valueOf(System.currentTimeMillis()
				+ tt.getExpires_in() * 1000L);
		// 计算出过期的时间
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mTencent.setOpenId(tt.getOpenid());
		mTencent.setAccessToken(tt.getAccess_token(), expires_in);

		IRequestListener listener = new BaseApiListener() {
			@Override
			protected void doComplete(final JSONObject json) {
				try {
					final String nickname = json.getString("nickname");
					// getString throws JSONException when the key is missing; the catch below only
					// logs it.
					if (nickname != null) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								Message msg = handler.obtainMessage();
								try {
									User user = appContext.weiboLogin(mTencent
											.getOpenId(), "3", nickname,
											"android", Build.VERSION.RELEASE);
									if (user == null) {
										msg.what = ERROR;
									} else {
										msg.what = SUCCESS;
										msg.arg1 = 200;
										msg.obj = user;
									}

								} catch (Exception e) {
									msg.what = ERROR;
									e.printStackTrace();
								} finally {
									handler.sendMessage(msg);
								}
							}
						}).start();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		};
		mTencent.requestAsync("user/get_simple_userinfo", null,
				"GET", listener, null);
	}

	/**
	 * Handles the Weibo authorization dialog, and onComplete acts only when the result has no
	 * "code" key. It builds an AccessToken and saves the token, expiry, remind time, uid and
	 * secret through AuthoSharePreference. A worker then fetches users/show.json for that uid and
	 * logs in with the profile id and type "2", posting SUCCESS with arg1 100, or ERROR. The other
	 * callbacks only show a toast.
	 */
	class AuthDialogListener implements WeiboDialogListener {

		public void onComplete(Bundle values) {
			// 没有code时，直接从返回结果中读取access_token
			String code = values.getString("code");
			if (code == null) {
				String token = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				String remind_in = values.getString("remind_in");
				String rt = "access_token : " + token + "  expires_in: "
						+ expires_in;
				String uid = values.getString("uid");
				AccessToken accessToken = new AccessToken(token,
						"YOUR_WEIBO_APP_SECRET");
				accessToken.setExpiresIn(expires_in);
				Weibo.getInstance().setAccessToken(accessToken);

				// 存入到sharedpreference中

				AuthoSharePreference.putToken(LoginActivity.this, token);
				AuthoSharePreference.putExpires(LoginActivity.this, expires_in);
				AuthoSharePreference.putRemind(LoginActivity.this, remind_in);
				AuthoSharePreference.putUid(LoginActivity.this, uid);

				AuthoSharePreference.putSecret(LoginActivity.this,
						Weibo.getInstance().getAccessToken().getSecret());
				final String url = Weibo.SERVER + "users/show.json";
				final WeiboParameters bundle = new WeiboParameters();
				bundle.add("source", Weibo.getAppKey());
				bundle.add("uid", uid);

				progressDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						try {
							String rlt = Weibo.getInstance().request(
									LoginActivity.this, url, bundle, "GET",
									Weibo.getInstance().getAccessToken());
							JSONObject json = new JSONObject(rlt);
							String screen_name = json.getString("screen_name");
							String id = json.getString("id");
							// An empty id is reported as ERROR without contacting the app server;
							// a missing key throws and also ends as ERROR.
							if (id != null && !id.equals("")) {
								User user = appContext.weiboLogin(id, "2",
										screen_name, "android",
										Build.VERSION.RELEASE);
								if (user == null) {
									msg.what = ERROR;
								} else {
									msg.what = SUCCESS;
									msg.arg1 = 100;
									msg.obj = user;
								}
							} else {
								msg.what = ERROR;
							}
						} catch (Exception e) {
							msg.what = ERROR;
							e.printStackTrace();
						} finally {
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
		}

		public void onError(DialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		public void onCancel() {
			Toast.makeText(getApplicationContext(), "取消验证",
					Toast.LENGTH_LONG).show();
		}

		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Password login worker that calls AppContext.login with both field values and sends exactly
	 * one message in finally. That message is FAIL on a null user, SUCCESS with arg1 50 and the
	 * User, or ERROR on AppException. Callers must fill the fields before starting it, as the
	 * receiver does.
	 */
	class LoginRun implements Runnable {

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			String name = userID.getText().toString();
			String pwd = password.getText().toString();
			try {
				User user = appContext.login(name, pwd);
				if (user == null) {
					msg.what = FAIL;
				} else {
					msg.what = SUCCESS;
					msg.arg1 = 50;
					msg.obj = user;
				}
			} catch (AppException e) {
				msg.what = ERROR;
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}

	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Dismissed first for every message, including a login started by the broadcast, where
			// no dialog was shown.
			progressDialog.dismiss();
			if (msg.what == FAIL) {
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == ERROR) {
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == SUCCESS) {
				User user = (User) msg.obj;
				// setUser runs before addTodayLebi, whose worker reads the member id through
				// getLoginUser().
				appContext.setUser(user);
				appContext.setLogin(true);
				
				//判断时间以决定是否添加乐币
				SharedPreferences sp = LoginActivity.this.getSharedPreferences(SharedPreferencesUtil.name, Context.MODE_PRIVATE);
				// A missing loginTime defaults to now, so the first login on a device matches
				// today and gets no bonus. Comparing the yyyy-MM-dd strings compares calendar
				// days: a stored time late yesterday and a login minutes later today format
				// differently and trigger the bonus.
				long lastTime = sp.getLong(SharedPreferencesUtil.loginTime, System.currentTimeMillis());
				long curTime = System.currentTimeMillis();
				//日期格式化yyyy-MM-dd，表示是今天还是昨天
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String _lastTime = sdf.format(lastTime);
				String _curTime = sdf.format(curTime);
				if(!_lastTime.equals(_curTime)){
					addTodayLebi();//添加乐币
				}
				
				// arg1 picks the login type to store. Password logins keep the trimmed name and
				// password; Weibo and QQ logins keep the user id and name as open id and open
				// name.
				if (msg.arg1 == 50) {
					//登录方式-->普通登录
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(SharedPreferencesUtil.loginType, SharedPreferencesUtil.loginTypeDefault);
					editor.putString(SharedPreferencesUtil.userName, userID.getText().toString().trim());
					editor.putString(SharedPreferencesUtil.password, password.getText().toString().trim());
					editor.commit();
					
					Toast.makeText(LoginActivity.this, "登录成功",Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 100 || msg.arg1 == 200) {
					//登录方式-->新浪微博或QQ登录
					SharedPreferences.Editor editor = sp.edit();
					if(msg.arg1 == 100)editor.putString(SharedPreferencesUtil.loginType, SharedPreferencesUtil.loginTypeWeibo);
					else if(msg.arg1 == 200)editor.putString(SharedPreferencesUtil.loginType, SharedPreferencesUtil.loginTypeQQ);
					editor.putString(SharedPreferencesUtil.openId, user.getUserid());
					editor.putString(SharedPreferencesUtil.openName, user.getUname());
					editor.commit();
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT)
					.show();
				}
				
				AppManager.getAppManager().finishActivity();
				
			}
		};
	};
	
	/**
	 * 今日第一次登录，送乐币
	 */
	private void addTodayLebi(){
		// Asks the server to credit the daily bonus, and only a reply of "1" stores the current
		// time as loginTime and posts SUCCESS. A rejected or failed request therefore keeps the
		// old date, and the next login tries again. A null reply leaves what at 0, which
		// dayHandler ignores.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = dayHandler.obtainMessage();
				try {
					String result = appContext.addlebi(appContext.getLoginUser().getMid());
					if(result != null){//连接服务器成功
						if(result.equals("1")){
							SharedPreferences sp = LoginActivity.this.getSharedPreferences(SharedPreferencesUtil.name, Context.MODE_PRIVATE);
							sp.edit().putLong(SharedPreferencesUtil.loginTime, System.currentTimeMillis()).commit();
							msg.what = SUCCESS;
						}else{
							msg.what = ERROR;
						}
					}
					
				} catch (AppException e) {
					msg.what = ERROR;
					e.printStackTrace();
				}finally{
					dayHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * Runs on the UI thread after addTodayLebi; on SUCCESS it adds 10 to the cached count held as
	 * a string, so "25" becomes "35", and shows a toast.
	 */
	Handler dayHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == SUCCESS){
				int num = Integer.parseInt(appContext.getLoginUser().getLeb_num());
				appContext.getLoginUser().setLeb_num((num+10)+"");
				Toast.makeText(LoginActivity.this, "每日登录+10乐币", Toast.LENGTH_LONG).show();
			}
		};
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through AppManager instead of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The onResume and onPause calls to MobclickAgent are paired so the analytics agent can
		// time this page.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(autoLoginReciver);
		super.onDestroy();
	}
	
	/**
	 * Fills both fields from the broadcast extras and starts LoginRun directly, skipping the
	 * submit button's empty check and progress dialog.
	 */
	private class AutoLoginReciver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Constants.AutoLoginAction)){
				userID.setText(intent.getStringExtra("userID"));
				password.setText(intent.getStringExtra("password"));
				new Thread(new LoginRun()).start();
			}
		}
	}
}
