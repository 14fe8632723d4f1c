/*
 * Shared string and int constants: action names, Weibo, QQ and WX app credentials, a Weibo
 * redirect address and an image cache folder path.
 */
package com.welvalin.app.util;

/**
 * Every member is public static final, so nothing here changes at run time.
 */
public class Constants {
	
	//自动登录 重新登录
	public static final String AutoLoginAction = "com.chinalexiaoyao.AutoLoginAction"; 
	
	//sina微博Consumer Key
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	//sina微博Consumer Secret
	public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	
	//微博Consumer Key
	public static final String WEIBO_CONSUMER_KEY = "YOUR_WEIBO_CONSUMER_KEY";
	//微博Consumer Secret
	public static final String WEIBO_CONSUMER_SECRET = "YOUR_WEIBO_CONSUMER_SECRET";
	//微博回调地址RedirectUrl
	public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    // QQ AppId
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    
    // WX AppId
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	//cache img folder
	public static final String localCacheImgFolder = "/welvalin/cacheimg/";
	
	/**
	 * These int values are compile-time constants inlined into callers, so changing one requires
	 * rebuilding the code that uses it.
	 */
	public static final int FEEDBACK = 10;
 
	public static final int COMMENT = 10;
	
	public static final int SHARE = 10;
	
	public static final int SHAKE = 5;
	
	public static final int DAYLOGIN = 10;
	
	/**
	 * All three share one prefix with AutoLoginAction and differ only in their last segment.
	 */
	public static final String MessageTipBadge  = "com.chinalexiaoyao.MessageTipBadge";
	
	public static final String MessageReceiver  = "com.chinalexiaoyao.MessageReceiver";
	
	public static final String HiddenMessageTipBadge  = "com.chinalexiaoyao.HiddenMessageTipBadge";
}
