// Stand-in for WeChat SDK, old libammsdk (com.tencent.mm.sdk.openapi.BaseReq): a request from WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public abstract int getType();
}
