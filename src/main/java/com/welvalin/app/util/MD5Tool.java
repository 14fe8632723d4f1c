package com.welvalin.app.util;

import java.security.MessageDigest;

public class MD5Tool {

	/**
	 * MD5 of the UTF-8 bytes of str as 32 lower-case hex digits.
	 */
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// The mask and %02x keep leading zeros: byte -1 becomes "ff" and byte 5 becomes
				// "05".
				sb.append(String.format("%02x", digest[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
