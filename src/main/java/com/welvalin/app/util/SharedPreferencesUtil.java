/*
 * Holds a configuration file name and setting key names as public static strings.
 */
package com.welvalin.app.util;

public class SharedPreferencesUtil {
	/**
	 * Other code sees only these values, not the field names, so renaming a field leaves behaviour
	 * unchanged but editing a value changes the key.
	 */
	public static String name = "UserConfigFile";
	public static String isFirst = "isFirst";
	public static String loginType = "loginType";
	public static String userName = "userName";
	public static String password = "password";
	public static String guanjiangTime = "guanjiangTime";
	public static String loginTime = "loginTime";
	public static String wifi_image = "wifi_image";
	public static String autologing = "autologing";
	//反馈日期
	public static String FeedbackDate = "FeedbackDate";
	//登录类型（新浪微博，QQ微博，人人）
	public static String loginTypeDefault = "loginTypeDefault";
	/**
	 * The three login-type values differ in form from the other keys: loginTypeQQ and
	 * loginTypeRenren hold short words, not their field names.
	 */
	public static String loginTypeWeibo = "loginTypeWeibo";
	public static String loginTypeQQ = "QQ";
	public static String loginTypeRenren = "renren";
	
	//是否在欢迎页播放视频
	public static String isPlayVideo = "isPlayVideo";
	
	//摇一摇日期
	public static String lastShakeDate = "lastShakeDate";
	public static String todayShakeNums = "todayShakeNums";
	
	// 上一次显示新手引导的版本号
	public static String lastGuideVersion = "lastGuideVersion";
	
	// 用户已经显示消息提醒的次数
	public static String showActTipNum = "showActTipNum";

	// 上次异常信息
	public static String LastCrash="LastCrash";
	//open id
	public static String openId="openId";
	//open name
	public static String openName="openName";

	//是否显示主页引导
	public static String isShowMainGuide="isShowMainGuide";
	//是否显示详情页引导
	public static String isShowDetailGuide="isShowDetailGuide";
	
	/**
	 * This value begins with a capital G, unlike its field name.
	 */
	public static String getLxyLexuanTime="GetLxyLexuanTime";
	
}
