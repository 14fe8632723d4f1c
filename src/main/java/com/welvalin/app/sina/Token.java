package com.welvalin.app.sina;

/**
 * An OAuth token and secret, with the time it expires.
 */
public class Token {

	private String mToken = "";
	private String mSecret = "";
	private long mExpiresTime = 0;

	/**
	 * Reads oauth_token and oauth_token_secret from a reply such as
	 * "oauth_token=...&oauth_token_secret=...".
	 */
	public Token(String result) {
		// Pairs without '=' are skipped and unknown keys are ignored. A repeated key keeps its
		// last value. Values are taken as they stand, with no URL decoding.
		for (String pair : result.split("&")) {
			int i = pair.indexOf('=');
			if (i < 0) {
				continue;
			}
			String key = pair.substring(0, i);
			if (key.equals("oauth_token")) {
				mToken = pair.substring(i + 1);
			} else if (key.equals("oauth_token_secret")) {
				mSecret = pair.substring(i + 1);
			}
		}
	}

	public Token(String token, String secret) {
		mToken = token;
		mSecret = secret;
	}

	public String getSecret() {
		return mSecret;
	}

	/**
	 * Takes the lifetime in seconds; keeps the time it ends.
	 */
	public void setExpiresIn(String expiresIn) {
		// Null or "0" leaves the expiry unchanged. A value that is not a number throws. For
		// example, "3600" gives now plus 3,600,000 ms.
		if (expiresIn != null && !expiresIn.equals("0")) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}
}
