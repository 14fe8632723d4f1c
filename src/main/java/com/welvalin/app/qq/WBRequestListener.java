/*
 * Listener for AsyncWeiboRunner requests that logs a string response and passes it to the
 * overridable doComplete hook; the error, I/O and binary callbacks do nothing.
 */
package com.welvalin.app.qq;

import com.welvalin.app.sina.AsyncWeiboRunner;
import com.welvalin.app.sina.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WBRequestListener implements AsyncWeiboRunner.RequestListener {

	@Override
	public void onComplete(String values) {
		System.out.println("onComplete:" + values.toString());
		doComplete(values);
	}

	protected void doComplete(String values) {
		
	}

	@Override
	public void onIOException(IOException e) {
	}

	@Override
	public void onError(WeiboException e) {
	}

	public void onComplete4binary(ByteArrayOutputStream responseOS) {
	}

}
