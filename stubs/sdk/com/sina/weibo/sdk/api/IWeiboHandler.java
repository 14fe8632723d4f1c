// Stand-in for Sina Weibo SDK 2.x (com.sina.weibo.sdk.api.IWeiboHandler): only the Response callback.
package com.sina.weibo.sdk.api;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
