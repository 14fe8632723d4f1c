/*
 * Saves a TencentToken's openid, access token and expiry to the private "qq_token" preferences
 * file, clears that file, and rebuilds a token from it. All three methods share the one file and
 * the same three keys.
 */
package com.welvalin.app.qq;

import android.content.Context;
import android.content.SharedPreferences;

public class QQTokenKeeper {
	private static final String PREFERENCES_NAME = "qq_token";

	public static void keepAccessToken(Context context, TencentToken tt) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("openid", tt.getOpenid());
		editor.putString("access_token", tt.getAccess_token());
		editor.putLong("expires_in", tt.getExpires_in());
		editor.commit();
	}

	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Never returns null: with nothing stored, the token comes back with empty strings and an
	 * expiry of 0, so callers must test the fields, not the reference.
	 */
	public static TencentToken readAccessToken(Context context) {
		TencentToken tt = new TencentToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		tt.setOpenid(pref.getString("openid", ""));
		tt.setAccess_token(pref.getString("access_token", ""));
		tt.setExpires_in(pref.getLong("expires_in", 0));
		return tt;

	}
}
