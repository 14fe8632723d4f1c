// Stand-in for WeChat SDK, old libammsdk (com.tencent.mm.sdk.openapi.IWXAPI): handleIntent reads the
// result the WeChat app puts in the intent it starts the entry activity with (int extra EXTRA_ERRCODE)
// and hands it to the handler's onResp; an intent without it is not a WeChat result (returns false).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
