/*
 * Drives a first run through AppStart, the paged guide in SplashActivity, the tab host with
 * MainActivity and its GuideActivity overlay, then a second start, saving screenshots on the way.
 * Idling the main looper with virtual time moves past the delays between screens. Flags written
 * during the first run change what the second run shows.
 */
package com.dalbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welvalin.app.AppStart;
import com.welvalin.app.util.SharedPreferencesUtil;
import com.welvalin.app.widget.ScrollLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The README's start command: AppStart → guide → tab host with the home tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

	@Test
	public void firstRunShowsTheGuideThenTheTabsAndASecondRunGoesStraightToTheTabs() throws Exception {
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		screenshot(start, "1-start");
		// Three seconds of virtual time let AppStart's posted work run, after which it has started
		// SplashActivity.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		SplashActivity splash = follow(start, SplashActivity.class);
		screenshot(splash, "2-guide");

		ScrollLayout pages = (ScrollLayout) splash.findViewById(R.id.viewpager);
		// Index 3 is the fourth page; idling lets the scroll finish so getCurScreen reports it.
		pages.snapToScreen(3);
		ShadowLooper.idleMainLooper();
		assertEquals(3, pages.getCurScreen());
		splash.findViewById(R.id.start_btn).performClick();
		SharedPreferences sp = app().getSharedPreferences(SharedPreferencesUtil.name, Context.MODE_PRIVATE);
		// The guide version stored here is what lets the second run skip the guide.
		assertEquals("1.0", sp.getString(SharedPreferencesUtil.lastGuideVersion, "0"));

		final BaseActivity base = follow(splash, BaseActivity.class);
		final MainActivity main = (MainActivity) base.getLocalActivityManager().getCurrentActivity();
		final ScrollLayout banner = (ScrollLayout) main.findViewById(R.id.bannerScroll);
		// The banner fills in later, so the test waits for its three pages before the screenshot.
		waitFor(() -> banner.getChildCount() == 3);
		screenshot(base, "3-home");
		assertFalse("未检测出网络".equals(ShadowToast.getTextOfLatestToast())); // on Wi-Fi

		// the search and me tabs
		base.findViewById(R.id.tab_search).performClick();
		assertTrue(base.getLocalActivityManager().getCurrentActivity() instanceof SearchActivity);
		base.findViewById(R.id.tab_me).performClick();
		assertTrue(base.getLocalActivityManager().getCurrentActivity() instanceof MeActivity);

		// the home guide overlay opens over MainActivity and closes on a right swipe
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		GuideActivity guide = follow(main, GuideActivity.class);
		View image = guide.findViewById(R.id.guide);
		long now = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
		// A 290-pixel move right at the same height is the swipe that closes the guide and sets
		// isShowMainGuide.
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 100, 0));
		assertTrue(guide.isFinishing());
		assertTrue(sp.getBoolean(SharedPreferencesUtil.isShowMainGuide, false));
		GuideActivity tapped = Robolectric.buildActivity(GuideActivity.class).setup().get(); // a tap closes it too
		image = tapped.findViewById(R.id.guide);
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
		// The tap's close goes through the looper, so it must be idled before the check, unlike
		// the swipe.
		ShadowLooper.idleMainLooper();
		assertTrue(tapped.isFinishing());

		AppStart again = Robolectric.buildActivity(AppStart.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		follow(again, BaseActivity.class);
		// With the guide version stored, the second start goes straight to BaseActivity and
		// AppStart finishes itself.
		assertTrue(again.isFinishing());
	}
}
