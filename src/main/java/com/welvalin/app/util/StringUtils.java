package com.welvalin.app.util;

public class StringUtils {

	/**
	 * True for null, "" or text made only of whitespace.
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}
}
