// Stand-in for Tencent QQ open SDK (com.tencent.open.NetworkUnavailableException): a plain Exception.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
