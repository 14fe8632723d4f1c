/*
 * Runs a Weibo request on a fresh thread and hands its response text, or a WeiboException, to a
 * RequestListener.
 */
package com.welvalin.app.sina;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {

	private Weibo mWeibo;

	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}
	
	public void request(final Context context, final String url,
			final WeiboParameters params, final String httpMehtod,
			final RequestListener listener) {
		// Listener methods run on this worker thread, not the caller's, so UI work has to be
		// posted back to the UI thread.
		new Thread() {
			@Override
			public void run() {
				try {
					String resp = mWeibo.request(context, url, params,
							httpMehtod, mWeibo.getAccessToken());
					listener.onComplete( resp);
				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		}.start();
	}

	/**
	 * 异步请求回调接口
	 */
	public interface RequestListener {
		public void onComplete(String response);

		public void onIOException(IOException e);

		public void onError(WeiboException e);
	}
}
