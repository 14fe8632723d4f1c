// Stand-in for Sina "weibosdkcore" (com.weibo.sdk.android.WeiboAuthListener): the auth callback interface.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
