// Stand-in for WeChat SDK, old libammsdk (com.tencent.mm.sdk.openapi.BaseResp): a result from WeChat.
package com.tencent.mm.sdk.openapi;

public class BaseResp {

	public int errCode;
}
