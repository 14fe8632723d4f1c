/*
 * A Throwable that only carries a message; it extends neither Exception nor Error, so catch
 * (Exception) does not catch it.
 */
package com.welvalin.app.sina;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
