// Stand-in for Sina Weibo SDK 2.x (com.sina.weibo.sdk.api.IWeiboAPI): responseListener reads the result the
// Weibo client puts in the intent it delivers to the entry activity (int extra EXTRA_ERRCODE: 0 ok,
// 1 cancel, 2 fail) and hands it to onResponse; an intent without it is not a Weibo result (returns false).
package com.sina.weibo.sdk.api;

import android.content.Intent;

public interface IWeiboAPI {

	String EXTRA_ERRCODE = "_weibo_resp_errcode";

	boolean responseListener(Intent intent, IWeiboHandler.Response response);
}
