package com.welvalin.app;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities; screens add themselves in onCreate and close through here.
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance = new AppManager();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	/**
	 * An activity added twice gets two entries, and finishActivity(activity) removes only the
	 * first.
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Finishes the activity added last. Entries that already finished by other means are dropped
	 * first, so the one finished is the last added that is still open.
	 */
	public void finishActivity() {
		while (!activityStack.isEmpty() && activityStack.lastElement().isFinishing()) {
			activityStack.pop();
		}
		if (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	/**
	 * Null is ignored. The activity is removed from the stack even when it is not on top.
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}
}
