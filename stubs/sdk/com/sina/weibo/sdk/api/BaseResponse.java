// Stand-in for Sina Weibo SDK 2.x (com.sina.weibo.sdk.api.BaseResponse): a result from the Weibo client.
package com.sina.weibo.sdk.api;

public class BaseResponse {

	public int errCode;
}
