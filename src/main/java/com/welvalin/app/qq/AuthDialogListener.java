/*
 * Receives the outcome of a Weibo SDK authorization dialog and prints each one to standard output;
 * subclasses override doComplete to act on a successful result.
 */
package com.welvalin.app.qq;

import android.os.Bundle;

import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

public class AuthDialogListener implements WeiboAuthListener {

	@Override
	public void onComplete(Bundle values) {
		// The bundle reaches doComplete only when it has no "code" entry, so a result carrying an
		// authorization code is logged nowhere and dropped.
		String code = values.getString("code");
		if (code == null) {
			doComplete(values);
		}
	}

	protected void doComplete(Bundle values) {
		System.out.println("onComplete:" + values.toString());
	}

	@Override
	public void onError(WeiboDialogError e) {
		System.out.println("Auth error : " + e.getMessage());
	}

	@Override
	public void onCancel() {
		System.out.println("Auth cancel  ");
	}

	@Override
	public void onWeiboException(WeiboException e) {
		System.out.println("Auth exception : " + e.getMessage());
	}

}
