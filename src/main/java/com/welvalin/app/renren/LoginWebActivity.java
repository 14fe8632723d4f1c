/*
 * Runs the Renren authorization-code login inside a WebView. When a finished page's URL contains
 * "code=", the code goes into OAuth and LoginRequest exchanges it for tokens on a background
 * thread, saving them to SharedPreferencesRenRen and OAuth's static fields. Depending on the
 * "from" intent extra, the activity then either broadcasts a login action to the calling screen
 * and closes, or logs the user into the app through AppContext.weiboLogin and reports the result
 * to the main-thread handler, which stores the user and finishes.
 */
package com.welvalin.app.renren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppManager;
import com.welvalin.app.util.SharedPreferencesUtil;
import com.welvalin.entity.User;
import com.dalbevex.LoginActivity;
import com.dalbevex.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWebActivity extends Activity {
	AppContext appContext;
	private WebView webView;
	private ProgressBar progressBar;
	// 添加后退按钮
	private LinearLayout back;

	/**
	 * Message codes sent from the token thread to handler; any value other than SUCCESS is handled
	 * as failure.
	 */
	private final int ERROR = 0;
	private final int SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_web);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AppManager.getAppManager().finishActivity();
			}
		});

		// This redirect URI must match the one sent in the token request, as the OAuth 2.0 code
		// grant requires, or the exchange is rejected.
		webView.loadUrl("https://graph.renren.com/oauth/authorize?client_id=" + OAuth.API_KEY
				+ "&response_type=code&display=touch&redirect_uri=http://graph.renren.com/oauth/login_success.html&scope=status_update publish_blog  publish_feed  publish_checkin");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebViewClient(new WebViewClient() {

			// 用webview加载url，当url再跳转时，也用webview加载请求跳转的url
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeping redirects inside this WebView is what lets onPageFinished see the
				// callback URL that carries the code.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so the login page stops instead of
				// continuing.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				// Uses the view's current URL, not the url argument. Everything after the first
				// "code=" becomes the code, e.g. "...login_success.html?code=abc123" gives
				// "abc123"; any later query parameters would stay attached to it.
				String requestUrl = view.getUrl();
				if (requestUrl != null && requestUrl.contains("code=")) {
					String code = requestUrl.substring(requestUrl.indexOf("code=") + 5, requestUrl.length());
					OAuth.code = code;
					// A URL ending in "code=" yields an empty code, and no token request starts.
					if (!OAuth.code.equals("")) {
						LoginRequest loginRequest = new LoginRequest();
						loginRequest.getAccessToken();
					}
				}
				super.onPageFinished(view, url);
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Created on the activity's thread, so the UI and AppContext work after the network call runs
	 * here, not on the worker thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == SUCCESS) {
				String from = getIntent().getStringExtra("from");


				User user = (User) msg.obj;
				// No "from" extra means a normal login: the user becomes the app's current user,
				// the login type and identity go into the shared app preferences, and RESULT_OK is
				// set for the caller.
				if(getIntent().getStringExtra("from")==null){

					appContext.setUser(user);
					appContext.setLogin(true);
					// 把用户登录信息添加到sharedpreference
					SharedPreferences sp = getSharedPreferences(SharedPreferencesUtil.name, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(SharedPreferencesUtil.loginType, SharedPreferencesUtil.loginTypeRenren).commit();
					editor.putString(SharedPreferencesUtil.openId, user.getUserid());
					editor.putString(SharedPreferencesUtil.openName, user.getUname());
					editor.commit();
					Toast.makeText(LoginWebActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(LoginWebActivity.this, LoginActivity.class);
					setResult(RESULT_OK, intent);
				}else if(getIntent().getStringExtra("from")!=null&&getIntent().getStringExtra("from").equals("MoreActivity")){
					Intent boardcastIntent = new Intent("com.welvalin.renrenlogin");
					sendBroadcast(boardcastIntent);
				}

				AppManager.getAppManager().finishActivity();


			} else {
				// Failure covers a non-200 token response, network or JSON errors, a missing
				// stored id or name, and a null user from the app login.
				Toast.makeText(LoginWebActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
				AppManager.getAppManager().finishActivity();
			}
		};
	};

	/**
	 * Each onPageFinished that finds a code builds a new LoginRequest with its own url and con, so
	 * repeated page loads can start token exchanges that run in parallel.
	 */
	public class LoginRequest {

		URL url;
		HttpURLConnection con = null;

		/**
		 * The network call must stay off the main thread; results come back only through handler
		 * messages or, for "from" callers, broadcasts.
		 */
		public void getAccessToken() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						url = new URL("https://graph.renren.com/oauth/token?");
						con = (HttpURLConnection) url.openConnection();
						con.setDoOutput(true);
						con.setRequestMethod("POST");
						// Form body of an authorization_code grant; the values are concatenated as
						// they are, so the code is sent exactly as it was cut from the redirect
						// URL.
						String data = "grant_type=" + "authorization_code";
						data += "&code=" + OAuth.code;
						data += "&client_id=" + OAuth.API_KEY;
						data += "&client_secret=" + OAuth.SECRET_KEY;
						data += "&redirect_uri=" + "http://graph.renren.com/oauth/login_success.html";
						con.getOutputStream().write(data.getBytes());
						con.getOutputStream().flush();
						con.getOutputStream().close();
						// Only HTTP 200 is read; any other status sends ERROR without reading the
						// body.
						if (con.getResponseCode() == 200) {
							BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
							String tmp;
							StringBuffer sb = new StringBuffer();
							while ((tmp = br.readLine()) != null) {
								sb.append(tmp);
							}
							br.close();
							// 获取AccessToken
							JSONObject jb = new JSONObject(sb.toString());

							// A missing field throws JSONException, which is caught below and
							// reported as ERROR before any preference has been written.
							OAuth.access_token = jb.getString("access_token");
							OAuth.expires_in = jb.getString("expires_in");
							OAuth.refresh_token = jb.getString("refresh_token");
							OAuth.userid = jb.getJSONObject("user").getInt("id");
							String userName=jb.getJSONObject("user").getString("name");
							SharedPreferencesRenRen.putToken(LoginWebActivity.this, OAuth.access_token);
							SharedPreferencesRenRen.putExpiresIn(LoginWebActivity.this, OAuth.expires_in);
							SharedPreferencesRenRen.putRefreshToken(LoginWebActivity.this, OAuth.refresh_token);
							SharedPreferencesRenRen.putUserId(LoginWebActivity.this, OAuth.userid + "");
							SharedPreferencesRenRen.putUserName(LoginWebActivity.this, userName);

							// Callers named by "from" get the broadcast matching their name, and
							// the activity finishes at once, skipping the app login below. An
							// unrecognized "from" value broadcasts nothing but still finishes.
							if(getIntent().getStringExtra("from")!=null){
								if(getIntent().getStringExtra("from").equals("MoreActivity")){
									Intent boardcastIntent = new Intent("com.welvalin.renrenlogin");
									sendBroadcast(boardcastIntent);
								}else if(getIntent().getStringExtra("from").equals("LequanActivity")){
									Intent boardcastIntent = new Intent("com.welvalin.renrenlogin_lequan");
									sendBroadcast(boardcastIntent);
								}else if(getIntent().getSerializableExtra("from").equals("DetailActivity")){
									Intent boardcastIntent = new Intent("com.welvalin.renrenlogin_detail");
									sendBroadcast(boardcastIntent);
								}
								AppManager.getAppManager().finishActivity();
								return;
							}
							Message msg = handler.obtainMessage();
							try {
								User user;

								// Reads back the id and name just saved, so the app login uses the
								// stored values.
								String id = SharedPreferencesRenRen.getUserId(LoginWebActivity.this);
								String name = SharedPreferencesRenRen.getUserName(LoginWebActivity.this);
								if(id != "" && !name.equals("")) {
									// The login type and device are fixed for this path, and the
									// OS release string is sent along with them.
									String type = "4";
									String device="android";
	
									user = appContext.weiboLogin(id, type, name, device, Build.VERSION.RELEASE);
									if (user == null) {
										msg.what = ERROR;
									} else {
										msg.what = SUCCESS;
										msg.obj = user;
									}
								} else {
									msg.what = ERROR;
								}
	
							} catch (Exception e) {
								msg.what = ERROR;
								e.printStackTrace();
							} finally {
								// The finally block makes sure the handler always gets a message,
								// even when weiboLogin throws.
								handler.sendMessage(msg);
							}
						} else {
							handler.sendEmptyMessage(ERROR);
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(ERROR);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(ERROR);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(ERROR);
					}
				}
			}).start();
		}

	}

}
