/*
 * Callbacks reporting a Weibo dialog's outcome: completion values, error, cancel or
 * WeiboException.
 */
package com.welvalin.app.sina;

import android.os.Bundle;

public interface WeiboDialogListener {

	public void onComplete(Bundle values);
	
	public void onError(DialogError e);
	
	public void onCancel();
	
	public void onWeiboException(WeiboException e);
}
