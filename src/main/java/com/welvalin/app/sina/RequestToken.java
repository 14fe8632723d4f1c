/*
 * Request token type that passes the result text unchanged to Token's constructor.
 */
package com.welvalin.app.sina;

public class RequestToken extends Token {

	public RequestToken(String result) {
		super(result);
	}
}
