/*
 * Receives WeChat responses for this app and ends through AppManager's finishActivity, after
 * registering with AppManager in onCreate. The launching intent and each later one from
 * onNewIntent go to IWXAPI.handleIntent, which calls back into onReq or onResp. Only a success
 * code with a logged-in user shows a reward dialog. Pressing its button calls finishActivity and
 * starts a thread that checks the share for the static aid up to three times, adding 10 to the
 * local count on success. Every other response calls finishActivity at once, and a logged-out
 * success also shows a thank-you toast.
 */
package com.dalbevex.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppManager;
import com.dalbevex.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	String ACTION_NAME = "com.lxy.wx.receiver";
	private IWXAPI api;
	private SharedPreferences.Editor editor;

	private SharedPreferences sharedPrefrences;

	static public String aid;

	private AppContext appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxresult);
		appContext = (AppContext) getApplication();
		// Registers this activity with AppManager, whose no-argument finishActivity is called on
		// every response path below.
		AppManager.getAppManager().addActivity(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		api.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would keep returning the launching intent after this
		// redelivery.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {

		}
	}

	@Override
	public void onResp(BaseResp resp) {

		// Zero means success; -2, -4 and any unlisted code all end the same way, with a call to
		// finishActivity.
		switch (resp.errCode) {
		case -2:
			AppManager.getAppManager().finishActivity();
			break;
		case -4:
			AppManager.getAppManager().finishActivity();
			break;
		case 0:

			// The reward check needs getLoginUser().getMid(), so a logged-out user only gets the
			// toast.
			if (appContext.isLogin()) {
				showShareDialog(aid);
			} else {
				AppManager.getAppManager().finishActivity();
				Toast.makeText(this, "感谢您的分享", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			AppManager.getAppManager().finishActivity();
			break;

		}
	}

	private void showShareDialog(final String mAid) {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("提示");
		build.setMessage("感谢分享，您获得了10个乐币");
		build.setPositiveButton("领取", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// finishActivity runs on the UI thread before the background thread starts; the
				// thread only uses appContext, the application object, not this activity.
				AppManager.getAppManager().finishActivity();
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {

						// A false answer or any exception, including a non-numeric stored count,
						// moves on to the next of three tries, and the loop stops after the first
						// successful update.
						for (int i = 0; i < 3; i++) {
							boolean isShare;
							try {
								isShare = appContext.isShare(mAid, appContext
										.getLoginUser().getMid());

								if (isShare) {
									// With a stored "5" the local count becomes "15"; only the
									// copy held in getLoginUser() changes.
									int a = Integer.parseInt(appContext
											.getLoginUser().getLeb_num());
									appContext.getLoginUser().setLeb_num(
											a + 10 + "");// 本地存有几个乐币
									break;
								}
							} catch (Exception e) {
							}
						}

					}
				});
				thread.start();
			}
		});
		build.create().show();

	}

}
