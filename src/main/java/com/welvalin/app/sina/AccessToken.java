/*
 * A Token built directly from a token and secret pair; it adds nothing else.
 */
package com.welvalin.app.sina;

public class AccessToken extends Token {

	public AccessToken(String token, String secret) {
		super(token, secret);
	}
}
