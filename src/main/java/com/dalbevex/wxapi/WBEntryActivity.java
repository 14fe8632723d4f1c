/*
 * Receives the result a Weibo client returns after a share and shows the matching message as a
 * toast; a successful result also opens a reward dialog. onCreate builds the Weibo API object and
 * hands it the launching intent, and onNewIntent hands it later intents, so both routes end in
 * onResponse. Pressing the dialog button starts a background thread that asks AppContext up to
 * three times whether the share for the static aid was recorded, and adds 10 to the logged-in
 * user's local count on the first yes.
 */
package com.dalbevex.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.dalbevex.R;
import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;

public class WBEntryActivity extends Activity implements View.OnClickListener,
		IWeiboHandler.Response {

	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPrefrences;

	/**
	 * Static, so one value is shared by every instance; onResponse passes whatever it holds when
	 * the response arrives, which is null if nothing set it.
	 */
	static public String aid;
	AppContext appContext;
 
	private IWeiboAPI weiboAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxresult);

		weiboAPI = WeiboSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");

		appContext = (AppContext) getApplication();
		// Handles the intent that launched this activity; results delivered to an instance that is
		// already running arrive through onNewIntent instead.
		weiboAPI.responseListener(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据
		weiboAPI.responseListener(intent, this);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 接收微博客户端返回的分享结果。
	 * 
	 * @param baseResp
	 *            微博返回数据对象
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {

		int result = 0;

		// Code 0 maps to the success text and also opens the reward dialog, 1 maps to cancel, 2 to
		// deny.
		switch (baseResp.errCode) {
		case 0:
			result = R.string.errcode_success;
			showShareDialog(aid);
			// 检查是否有分享,有就给10个乐币
			break;
		case 1:
			result = R.string.errcode_cancel;
			break;
		case 2:
			result = R.string.errcode_deny;
			break;
		default:
			break;
		}

		// Only a chosen string is shown; any other code leaves result at 0 and shows nothing.
		if (result != 0) {
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}

	}

	private void showShareDialog(final String mAid) {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("提示");
		build.setMessage("感谢分享，您获得了10个乐币");
		build.setPositiveButton("领取", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {

						// A false answer or any exception moves on to the next of three tries, and
						// the loop stops early once the count has been updated.
						for (int i = 0; i < 3; i++) {
							boolean isShare;
							try {
								isShare = appContext.isShare(mAid, appContext
										.getLoginUser().getMid());

								if (isShare) {
									// Addition happens before string concatenation, so a stored
									// "5" yields "15", not "510"; a non-numeric count throws and
									// counts as a failed try.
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
