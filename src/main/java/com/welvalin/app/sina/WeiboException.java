package com.welvalin.app.sina;

/**
 * A checked exception carrying only a message, with no cause or error code.
 */
public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
