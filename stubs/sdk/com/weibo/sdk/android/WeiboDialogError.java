// Stand-in for Sina "weibosdkcore" (com.weibo.sdk.android.WeiboDialogError): a Throwable with a message.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

	public WeiboDialogError(String message) {
		super(message);
	}
}
