// Stand-in for Sina Weibo SDK 2.x (com.sina.weibo.sdk.WeiboSDK): no Weibo client. createWeiboAPI makes the
// IWeiboAPI stand-in, which reads share results from intents (see IWeiboAPI). It also keeps the Weibo account
// a run or test hands over with setSignedInAccount(uid, screenName), which the Weibo sign-in stand-in
// (com.welvalin.app.sina.Weibo) asks for; a null uid = no account.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;

public class WeiboSDK {

	private static String signedInUid;
	private static String signedInScreenName;

	public static synchronized void setSignedInAccount(String uid, String screenName) {
		signedInUid = uid;
		signedInScreenName = screenName;
	}

	public static synchronized String getSignedInUid() {
		return signedInUid;
	}

	public static synchronized String getSignedInScreenName() {
		return signedInScreenName;
	}

	public static IWeiboAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboAPI() {
			@Override
			public boolean responseListener(Intent intent, IWeiboHandler.Response response) {
				if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
				response.onResponse(resp);
				return true;
			}
		};
	}
}
