/*
 * Writes five string values under fixed keys into one private preferences file, named by NAME and
 * shared by all five methods. Each put commits at once and returns whether the write succeeded;
 * writing a key again replaces its earlier value.
 */
package com.welvalin.app.sina;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Weibo authorization values.
 */
public class AuthoSharePreference {

	private static final String NAME = "AuthoSharePreference";

	private static boolean put(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit() writes synchronously and returns false if the write failed, which is the value
		// each public put method passes back to its caller.
		return editor.commit();
	}

	public static boolean putToken(Context context, String token) {
		return put(context, "token", token);
	}

	public static boolean putExpires(Context context, String expires) {
		return put(context, "expires_in", expires);
	}

	public static boolean putRemind(Context context, String remind) {
		return put(context, "remind_in", remind);
	}

	public static boolean putUid(Context context, String uid) {
		return put(context, "uid", uid);
	}

	public static boolean putSecret(Context context, String secret) {
		return put(context, "secret", secret);
	}
}
