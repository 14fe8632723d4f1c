// Stand-in for Tencent QQ open SDK (com.tencent.open.HttpStatusException): a plain Exception.
package com.tencent.open;

public class HttpStatusException extends Exception {

	public HttpStatusException(String message) {
		super(message);
	}
}
