package com.dalbevex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.welvalin.app.AppContext;
import com.welvalin.app.util.SharedPreferencesUtil;
import com.welvalin.entity.User;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Runs the app in Robolectric against the stand-in server; helpers to wait, follow and log in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Runs once per test class, before any activity is built, so every login and list load in the
	 * class has a server to answer it.
	 */
	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	/** The phone is on a connected Wi-Fi network (Robolectric's default is a mobile one with no extra info). */
	@Before
	public void onWifi() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
						0, true, NetworkInfo.State.CONNECTED));
	}

	protected static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds (background threads answer meanwhile). */
	protected static void waitFor(Callable<Boolean> condition) {
		// Real time, not looper time: 20 s with 30 ms sleeps between checks gives at most about
		// 660 checks.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				// Runs what background threads have posted to the main thread, so their results
				// reach the views before the condition is checked.
				ShadowLooper.idleMainLooper();
				// A null or false answer means not yet.
				if (Boolean.TRUE.equals(condition.call()))
					return;
				Thread.sleep(30);
			}
		} catch (Exception e) {
			// Any exception, including an interrupted sleep, fails the test, so callers need no
			// throws clause.
			throw new AssertionError(e);
		}
		fail("condition not reached in 20 s");
	}

	/** The activity that {@code from} started last, created and resumed as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Takes the intent off the queue, so a second follow from the same activity needs a second
		// start.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
		if (!expected.getName().equals(next.getComponent().getClassName()))
			fail("started " + next.getComponent().getClassName() + ", expected " + expected.getName());
		// setup() takes the activity through create, start, resume and visible, with the intent
		// that was started.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** The tab host as AppStart opens it once both guides were seen; it shows the home tab. */
	protected static BaseActivity tabs() {
		// commit() rather than apply(), so both values are stored before the activity below is
		// built.
		app().getSharedPreferences(SharedPreferencesUtil.name, Context.MODE_PRIVATE).edit()
				.putString(SharedPreferencesUtil.lastGuideVersion, "1.0")
				.putBoolean(SharedPreferencesUtil.isShowMainGuide, true).commit();
		return Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	/** A finger drag on the view, from one height to another. */
	protected static void drag(View v, float fromY, float toY) {
		// All events share down time t and the moves are 50 ms apart: from 300 to 100 they land at
		// 250, 200, 150 and 100, then the finger lifts at t + 250.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, fromY, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 20,
					fromY + (toY - fromY) * i / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 20, toY, 0));
		// Runs the scrolling or refreshing the gesture posted.
		ShadowLooper.idleMainLooper();
	}

	/** Shows the list's row and drags the list up from there, as the user scrolls on to its end. */
	protected static void scrollOn(AbsListView list, int row) {
		list.setSelection(row);
		// Lays the list out at the new selection before the drag.
		ShadowLooper.idleMainLooper();
		drag(list, 300, 100);
	}

	/** A finger held on the list's row past the long-press time, then lifted. */
	protected static void longPress(AbsListView list, int position) {
		// Child indexes count from the first visible row, so the row must be on screen or this is
		// null.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// One second of looper time passes the long-press timeout, so the callback posted on
		// ACTION_DOWN runs before the finger lifts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Whether the screen leaves a volume key press to the system instead of consuming it. */
	protected static boolean passesVolumeKey(Activity activity) {
		// onKeyDown returns false when the key is left unconsumed.
		return !activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
	}

	/** Logs in as the app does after LoginActivity. */
	protected static User login(String name, String password) throws Exception {
		User user = app().login(name, password);
		// A null user means the server refused the login.
		assertNotNull("login of " + name, user);
		app().setUser(user);
		app().setLogin(true);
		return user;
	}

	/** Writes a PNG of the activity's window to target/screens/NAME.png. */
	protected static void screenshot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// A fixed 480 by 800 frame, so every screenshot has the same size whatever the device
		// configuration.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
