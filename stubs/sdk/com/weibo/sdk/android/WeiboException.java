// Stand-in for Sina "weibosdkcore" (com.weibo.sdk.android.WeiboException): an Exception with a message.
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
