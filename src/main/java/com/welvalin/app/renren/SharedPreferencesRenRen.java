/*
 * Stores and reads the Renren session fields (access token, refresh token, expiry, user id and
 * user name) as strings in the private "renrenConfig" preferences file. Each setter opens its own
 * editor, commits a single key synchronously and returns commit's success flag, so writing all
 * five fields takes five separate commits. Getters return the empty string for a key that was
 * never written.
 */
package com.welvalin.app.renren;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesRenRen {
	public static final String SHAREPREFERENCE_NAME = "renrenConfig";
	
	/**
	 * Key styles differ: REFRESH_TOKEN and USERNAME map to lowercase keys, so anything reading the
	 * file directly must use these constants' values, not their names.
	 */
	public  static final String KEY_TOKEN="KEY_TOKEN";
	public static final String REFRESH_TOKEN="refresh_token";
	public static final String KEY_EXPIRES_IN="KEY_EXPIRES_IN";
	public static final String USERNAME="username";
	public static final String USERID="USERID";
	
	public static boolean putToken (Context context, String token){
		SharedPreferences sharedPreferences=	context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(KEY_TOKEN, token);
		return editor.commit();
	}

	public static boolean putUserName (Context context, String userName){
		SharedPreferences sharedPreferences=	context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(USERNAME, userName);
		return editor.commit();
	}

	/**
	 * The expiry is kept as the string from the token response, not turned into a number or an
	 * absolute time.
	 */
	public static boolean putExpiresIn(Context context, String expiresIn){
		SharedPreferences sharedPreferences=	context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_EXPIRES_IN, expiresIn);
		return editor.commit();
	}
	
	public static boolean putRefreshToken (Context context, String refresh_token){
		SharedPreferences sharedPreferences=	context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(REFRESH_TOKEN, refresh_token);
		return editor.commit();
	}
	
	/**
	 * The id is stored as text; LoginWebActivity turns its int id into a string by appending ""
	 * before calling this.
	 */
	public static boolean putUserId(Context context,String userid){
		SharedPreferences sharedPreferences=	context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(USERID, userid);
		return editor.commit();
	}
	
	
	/**
	 * Returns "" instead of null when nothing is stored, and LoginWebActivity checks for that
	 * before trying the app login.
	 */
	public static String getUserId(Context context){
		 SharedPreferences sharedPreferences=context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		 String userid= sharedPreferences.getString(USERID, "");
		return userid;
	}
	
	public static String getUserName(Context context){
		 SharedPreferences sharedPreferences=context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		 String username= sharedPreferences.getString(USERNAME, "");
		return username;
	}
	
	public static String getToken(Context context){
		SharedPreferences sharedPreferences=	context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString(KEY_TOKEN, "");
	}
	
	public static String getExpiresIn(Context context){
		SharedPreferences sharedPreferences=context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString(KEY_EXPIRES_IN, "");
	}
	
	public static String getRefreshToken(Context context){
		SharedPreferences sharedPreferences=context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString(REFRESH_TOKEN, "");
	}
}
