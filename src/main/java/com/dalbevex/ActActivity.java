/*
 * Shows one activity's detail page in a WebView and lets a logged-in user shake the phone to draw
 * a coupon for it. onCreate builds the page URL from the act_id extra, keeps a loading dialog up
 * until the page finishes, and starts a looping title animation. initSensor wires the
 * ShakeDetector, which onResume starts and onPause and onStop stop. A shake must pass the login,
 * debounce, coin-balance and once-a-day checks; shake() then calls the server on a worker thread
 * and posts the result to shakeHandler, which opens LeQuanActivity and deducts coins locally.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.api.URLs;
import com.welvalin.app.util.AutoMusic;
import com.welvalin.app.util.ShakeDetector;
import com.welvalin.app.util.SharedPreferencesUtil;
import com.welvalin.app.widget.LoadingDialog;
import com.welvalin.entity.LeQuan;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

public class ActActivity extends Activity implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance; only isFastDoubleClick reads and writes it, and
	 * it holds the epoch time in milliseconds of the last accepted shake.
	 */
	private static long lastClickTime;
	/**
	 * Taken from the act_id extra and used in three places: the page URL, the draw request and the
	 * aid extra passed to LeQuanActivity.
	 */
	String actID;
	AppContext appContext;

	private LinearLayout back;
	private WebView webView;
	private LoadingDialog loadingDialog;

	private ShakeDetector mShakeDetector;
	/**
	 * These are the Message.what values that shake() sends to shakeHandler; shakeHandler treats
	 * any value other than SUCCESS like ERROR.
	 */
	final int SUCCESS = 1;
	final int ERROR = 0;
	private Vibrator mVibrator = null;

	private TextView title;
	Runnable update;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act);
		AppManager.getAppManager().addActivity(this);
		actID = getIntent().getStringExtra("act_id");
		// A missing act_id extra is null, which string concatenation turns into the text "null" in
		// the URL.
		String actUrl = URLs.actdetail + "&id=" + actID;
		back = (LinearLayout) findViewById(R.id.back);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setBuiltInZoomControls(false);
		webView.loadUrl(actUrl);
		appContext = (AppContext) getApplication();
		SharedPreferences sp = this.getSharedPreferences(SharedPreferencesUtil.name, MODE_PRIVATE);
		// The preference defaults to true when it was never saved. It is copied into AppContext so
		// the shake listener can read it there.
		if (sp.getBoolean(SharedPreferencesUtil.isPlayVideo, true)) {
			appContext.setPalyVideo(true);
		} else {
			appContext.setPalyVideo(false);
		}
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setLoadText("请稍后");
		loadingDialog.show();
		// loadUrl has already run, but loading is asynchronous, so the page-finished callback
		// still reaches this client on a later main-thread turn.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingDialog.dismiss();
				super.onPageFinished(view, url);
				SharedPreferences sp = ActActivity.this.getSharedPreferences(SharedPreferencesUtil.name, MODE_PRIVATE);
				int num = sp.getInt(SharedPreferencesUtil.showActTipNum, 0);
				// The tip shows on the first three finished loads only. The stored counter starts
				// at 0 and is saved as num + 1, so loads with num 0, 1 and 2 show it and the
				// fourth load reads 3 and skips it.
				if (num < 3) {
					AlertDialog dlg = new AlertDialog.Builder(ActActivity.this).create();
					dlg.show();
					// This is called after show() so that the custom layout replaces the content
					// the AlertDialog installs when it is first shown.
					dlg.getWindow().setContentView(R.layout.act_tip_dialog);
					dlg.setCanceledOnTouchOutside(true);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt(SharedPreferencesUtil.showActTipNum, num + 1).commit();
				}
			}
		});
		initSensor();
		title = (TextView) this.findViewById(R.id.title);
		final Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		// It is created on the main thread, so the animation Runnable runs on the UI thread where
		// the title view can be touched.
		handler = new Handler();
		// Restarts the title animation every 3000 ms until onDestroy removes the callback.
		update = new Runnable() {

			@Override
			public void run() {
				title.startAnimation(shake);
				handler.postDelayed(update, 3000);
			}
		};
		handler.post(update);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back view is the only view registered with this listener, so the switch handles just
		// that one id.
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		}

	}

	/**
	 * Creates the vibrator and the shake detector once. The detector only starts listening in
	 * onResume and stops again in onPause and onStop.
	 */
	private void initSensor() {
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mShakeDetector = new ShakeDetector(this);
		mShakeDetector.registerOnShakeListener(new ShakeDetector.OnShakeListener() {

			@Override
			public void onShake() {
				if (appContext.isLogin()) {
					mVibrator.vibrate(800);
					// The phone vibrates on every logged-in shake, including one that the debounce
					// check then rejects.
					if (!isFastDoubleClick()) {
						// A draw needs at least 5 coins. The balance is stored as text and parsed
						// on every shake.
						if (Integer.parseInt(appContext.getLoginUser().getLeb_num()) < 5) {
							AlertDialog.Builder builder = new AlertDialog.Builder(ActActivity.this);
							builder.setTitle("提示");
							builder.setMessage("乐币不够了，赶快分享挣取乐币吧");
							builder.setPositiveButton("知道了", null);
							builder.setNegativeButton("去分享", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.create().show();
						} else {
							// The daily limit applies only when the storeName extra contains this
							// store's name; all other activities go straight to the draw.
							if (getIntent().getStringExtra("storeName").contains("乐消摇")) {
								SharedPreferences sp = getSharedPreferences(SharedPreferencesUtil.name,
										MODE_PRIVATE);
								long getLxyLexuanTime = sp.getLong(SharedPreferencesUtil.getLxyLexuanTime, 0);
								long curTime = System.currentTimeMillis();
								// Comparing yyyy-MM-dd strings in the default time zone limits
								// draws per calendar day, not per 24 hours: a draw at 23:50 and
								// another at 00:10 are both allowed. A stored 0 formats as the
								// epoch date, so the first draw passes.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								String _lastTime = sdf.format(getLxyLexuanTime);
								String _curTime = sdf.format(curTime);

								// this store's activity allows only one draw per day
								if (_lastTime.equals(_curTime)) {
									AlertDialog.Builder builder = new AlertDialog.Builder(ActActivity.this);
									builder.setTitle("提示");
									builder.setMessage("本活动一天只能摇奖一次，请明天再来参与,感谢您对乐消摇的支持！");
									builder.setPositiveButton("好", null);
									builder.create().show();
									return;
								} else {
									// The time is saved before the request is made, so a draw that
									// later fails still counts as the day's draw.
									sp.edit()
											.putLong(SharedPreferencesUtil.getLxyLexuanTime,
													System.currentTimeMillis())
											.commit();
								}
							}
							if (appContext.isPalyVideo()) {
								AutoMusic.play(ActActivity.this, R.raw.shake2, false);
							}
							// The third argument, paima, is always passed as "0" from this screen.
							shake(actID, appContext.getLoginUser().getMid(), "0");
						}
					}
				} else {
					Intent intent = new Intent(ActActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Returns true when less than 800 ms has passed since the last accepted call. Rejected calls
	 * leave the timestamp alone, so the window counts from the last accepted shake. For example, a
	 * call accepted at t=1000 means one at 1500 (gap 500) is rejected and one at 1900 (gap 900) is
	 * accepted and recorded. A zero or negative gap is accepted.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mShakeDetector.start();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mShakeDetector.stop();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mShakeDetector.stop();
	}

	@Override
	protected void onDestroy() {
		// Removing the callback ends the 3000 ms loop; otherwise the Runnable keeps reposting
		// itself after the activity is destroyed.
		handler.removeCallbacks(update);
		super.onDestroy();
	}

	/**
	 * It is created on the main thread while the activity is constructed, so handleMessage runs on
	 * the UI thread even though shake() sends from a worker thread.
	 */
	private Handler shakeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
				LeQuan leQuan = (LeQuan) msg.obj;
				// A request that succeeds can still return null, and that case gets the same toast
				// as an error.
				if (leQuan != null) {
					Intent intent = new Intent(ActActivity.this, LeQuanActivity.class);
					intent.putExtra("lequan", leQuan);
					intent.putExtra("aid", actID);
					intent.putExtra("address", getIntent().getStringExtra("address"));
					// litpic from the server is appended to a fixed host string, so it is expected
					// to be a path.
					intent.putExtra("litpic", "http://www.shop.example" + leQuan.getLitpic());
					ActActivity.this.startActivity(intent);
					// each draw costs 5 coins, never below zero
					int le = Integer.parseInt(appContext.getLoginUser().getLeb_num());
					// For example, 7 coins become 2, and 3 coins become 0.
					int i = (le - 5) <= 0 ? 0 : le - 5;
					appContext.getLoginUser().setLeb_num(i + "");
				} else {
					Toast.makeText(ActActivity.this, "出错了，请重试", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(ActActivity.this, "出错了，请重试", Toast.LENGTH_LONG).show();
			}

		}

	};

	/**
	 * Runs appContext.shake off the UI thread. The finally block sends one message to shakeHandler
	 * in every case: the LeQuan with SUCCESS, or ERROR after an AppException.
	 */
	private void shake(final String aid, final String uid, final String paima) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = shakeHandler.obtainMessage();
				try {
					LeQuan leQuan = appContext.shake(aid, uid, paima);
					msg.obj = leQuan;
					msg.what = SUCCESS;
				} catch (AppException e) {
					msg.what = ERROR;
					e.printStackTrace();
				} finally {
					shakeHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key and the back view both close the screen through AppManager.finishActivity
		// instead of the default handling.
		case KeyEvent.KEYCODE_BACK:
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
