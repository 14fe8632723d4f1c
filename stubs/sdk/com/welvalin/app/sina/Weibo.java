// Stand-in for Sina Weibo's OAuth sign-in service (its web dialog and users/show.json on api.weibo.com):
// authorize completes with a token for the account handed to the WeiboSDK stand-in
// (WeiboSDK.setSignedInAccount) or cancels when none was handed, and request answers users/show.json
// with that account's id and screen_name.
package com.welvalin.app.sina;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.WeiboSDK;
import com.welvalin.app.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class Weibo {

	public static String SERVER = "https://api.weibo.com/2/";

	private static final String EXPIRES_IN = "86400";

	private static Weibo mWeiboInstance;

	private Token mAccessToken;

	public static synchronized Weibo getInstance() {
		if (mWeiboInstance == null) {
			mWeiboInstance = new Weibo();
		}
		return mWeiboInstance;
	}

	public static String getAppKey() {
		return Constants.CONSUMER_KEY;
	}

	public void setAccessToken(Token token) {
		mAccessToken = token;
	}

	public Token getAccessToken() {
		return mAccessToken;
	}

	/**
	 * Completes with access_token, expires_in, remind_in and uid of the signed-in account, or
	 * cancels when there is none.
	 */
	public void authorize(Activity activity, WeiboDialogListener listener) {
		// Completes at once, without the real web sign-in dialog.
		String uid = WeiboSDK.getSignedInUid();
		if (uid == null) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("access_token", "weibo-token-" + uid);
		values.putString("expires_in", EXPIRES_IN);
		values.putString("remind_in", EXPIRES_IN);
		values.putString("uid", uid);
		listener.onComplete(values);
	}

	/**
	 * Answers users/show.json with the id and screen_name of the signed-in account.
	 */
	public String request(Context context, String url, WeiboParameters params,
			String httpMethod, Token token) throws WeiboException {
		String uid = WeiboSDK.getSignedInUid();
		// Any non-null token is accepted here, whereas the real API checks it.
		if (token == null || uid == null) {
			throw new WeiboException("not authorized");
		}
		if (!url.equals(SERVER + "users/show.json")) {
			throw new WeiboException("not supported: " + url);
		}
		try {
			JSONObject json = new JSONObject();
			json.put("id", uid);
			json.put("screen_name", WeiboSDK.getSignedInScreenName());
			return json.toString();
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage());
		}
	}
}
