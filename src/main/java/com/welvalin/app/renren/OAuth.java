/*
 * Static holder for the Renren client credentials and the shared OAuth state that LoginWebActivity
 * writes during login.
 */
package com.welvalin.app.renren;

public class OAuth {
	public static final String API_KEY = "YOUR_RENREN_API_KEY";
	public static final String SECRET_KEY = "YOUR_RENREN_SECRET_KEY";
	public static String code = "";
	public static String access_token = "";
	public static String expires_in = "";
	public static String SESSION_KEY = "";

	public static String refresh_token = "";
	public static int userid;
	
}
