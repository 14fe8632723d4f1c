/*
 * Default callback for Tencent open API requests. Every outcome is printed to standard output, and
 * a successful JSON response is then handed to doComplete, which does nothing unless a subclass
 * overrides it. The failure callbacks only log and never reach doComplete, so a subclass that must
 * react to errors has to override each one separately.
 */
package com.welvalin.app.qq;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApiListener implements IRequestListener {

	/**
	 * With the no-argument constructor these stay at scope "all" and no re-authorization; only the
	 * two-argument constructor changes them.
	 */
	private String mScope = "all";
	private Boolean mNeedReAuth = false;

	public BaseApiListener() {
		super();
	}

	public BaseApiListener(String scope, boolean needReAuth) {
		super();
		mScope = scope;
		mNeedReAuth = needReAuth;
	}

	@Override
	public void onComplete(final JSONObject response, Object state) {
		System.out.println("IRequestListener.onComplete:" + response.toString());
		doComplete(response);
	}

	/**
	 * Empty hook that subclasses override to use the parsed response; it runs once per successful
	 * request, after the log line.
	 */
	protected void doComplete(JSONObject json) {

	}

	@Override
	public void onIOException(final IOException e, Object state) {
		System.out.println("IRequestListener.onIOException:" + e.getMessage());
	}

	@Override
	public void onMalformedURLException(final MalformedURLException e, Object state) {
		System.out.println("IRequestListener.onMalformedURLException" + e.toString());
	}

	@Override
	public void onJSONException(final JSONException e, Object state) {
		System.out.println("IRequestListener.onJSONException:" + e.getMessage());
	}

	@Override
	public void onConnectTimeoutException(ConnectTimeoutException arg0, Object arg1) {
		System.out.println("IRequestListener.onConnectTimeoutException:" + arg0.getMessage());
	}

	@Override
	public void onSocketTimeoutException(SocketTimeoutException arg0, Object arg1) {
		System.out.println("IRequestListener.SocketTimeoutException:" + arg0.getMessage());
	}

	@Override
	public void onUnknowException(Exception arg0, Object arg1) {
		System.out.println("IRequestListener.onUnknowException:" + arg0.getMessage());
	}

	@Override
	public void onNetworkUnavailableException(NetworkUnavailableException arg0, Object arg1) {
		System.out.println("IRequestListener.onNetworkUnavailableException:" + arg0.getMessage());

	}

	@Override
	public void onHttpStatusException(HttpStatusException arg0, Object arg1) {
		System.out.println("IRequestListener.HttpStatusException:" + arg0.getMessage());
	}
}
