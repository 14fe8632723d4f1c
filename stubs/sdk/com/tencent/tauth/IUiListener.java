// Stand-in for Tencent QQ open SDK (com.tencent.tauth.IUiListener): the listener of Tencent.login.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
