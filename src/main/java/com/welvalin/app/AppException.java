package com.welvalin.app;

import android.content.Context;

import com.welvalin.app.util.SharedPreferencesUtil;

/**
 * The app's checked exception for failed requests (ApiClient throws it through the static
 * factories below). The instance returned by getAppExceptionHandler is also the app's
 * uncaught-exception handler: it records the crash as SharedPreferencesUtil.LastCrash = true, so
 * that MainActivity offers the feedback screen on the next start, and then hands the exception on
 * to the previous default handler.
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

	/**
	 * Transient because the exception is Serializable and a Context is not.
	 */
	private transient Context context;
	private transient Thread.UncaughtExceptionHandler defaultHandler;

	private AppException(String message, Exception cause) {
		super(message, cause);
	}

	private AppException(Context context) {
		// The application context is kept so the handler, which lives for the whole process, holds
		// no activity.
		this.context = context.getApplicationContext();
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static AppException http(int code) {
		return new AppException("http status " + code, null);
	}

	public static AppException http(Exception e) {
		return new AppException("http error", e);
	}

	public static AppException network(Exception e) {
		return new AppException("network error", e);
	}

	/**
	 * A handler that chains to the default handler in place when it is made.
	 */
	public static AppException getAppExceptionHandler(Context context) {
		return new AppException(context);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// commit rather than apply, since the process may die right after this handler
			// returns.
			context.getSharedPreferences(SharedPreferencesUtil.name, Context.MODE_PRIVATE).edit()
					.putBoolean(SharedPreferencesUtil.LastCrash, true).commit();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
