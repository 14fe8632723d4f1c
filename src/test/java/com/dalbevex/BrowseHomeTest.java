/*
 * Drives the home tab of the tab host through its banner, category shortcuts, near list, filters
 * and topic panel. Each test starts from tabs() in the base class and moves between screens with
 * next() or follow(). A result screen counts as loaded once loaded() sees the expected number of
 * rows, not counting footers, and no footer is left. Failure paths point a static URLs field at an
 * unknown act, wait for the load-error footer or toast, and restore the field in a finally block
 * so later tests reach the real endpoints. Helpers idle the main looper before touching rows so
 * the adapters have laid them out.
 */
package com.dalbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalin.app.api.URLs;
import com.welvalin.app.widget.ScrollLayout;
import com.welvalin.entity.Merchant;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Browsing on the home tab, from the tab host through to the merchant lists. */
public class BrowseHomeTest extends AppTestBase {

	/** The home tab as AppStart's tab host shows it on a later run (no guide, no overlay). */
	private static MainActivity home() {
		// The host's current local activity is the tab it shows, here the home tab; the cast fails
		// if another tab is current.
		return (MainActivity) tabs().getLocalActivityManager().getCurrentActivity();
	}

	/** Waits until {@code from} starts an activity, then follows it. */
	private static <T extends Activity> T next(final Activity from, Class<T> expected) {
		// peekNextStartedActivity leaves the intent queued so follow() can still take it; polling
		// gives a click that starts its screen only after a network answer the time to finish.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from, expected);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.resultList);
	}

	/** Rows of a result list (without its footer). */
	private static int rows(ListView list) {
		// getCount includes footer views such as the load-more or load-error row; with 10 rows and
		// a footer it gives 11, and this returns 10.
		return list.getCount() - list.getFooterViewsCount();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String rowText(ListView list, int position, int id) {
		// position is a child index, so it matches the adapter position only while the list is
		// scrolled to its top.
		ShadowLooper.idleMainLooper();
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	private static String footer(Activity a) {
		TextView more = (TextView) list(a).findViewById(R.id.listview_foot_more);
		// Null when the list's tree holds no footer text view, which equals() in the callers
		// handles.
		return more == null ? null : more.getText().toString();
	}

	private static void clickRow(AdapterView<?> list, int position) {
		ShadowLooper.idleMainLooper();
		// Children are indexed from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition before performItemClick calls the list's item-click listener.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Opens a merchant list from the home tab and waits for its first load. */
	private static ResultActivity openList(MainActivity main, int button, final int expectedRows) {
		// The click may start ResultActivity only after a category load (see the category failure
		// test), hence next() rather than follow().
		main.findViewById(button).performClick();
		ResultActivity result = next(main, ResultActivity.class);
		loaded(result, expectedRows);
		return result;
	}

	@Test
	public void bannerRotatesRefreshesAndEachAdvertOpensItsScreen() {
		final MainActivity main = home();
		final ScrollLayout banner = (ScrollLayout) main.findViewById(R.id.bannerScroll);
		// The banner fills asynchronously; three children are the three adverts the server
		// returns.
		waitFor(() -> banner.getChildCount() == 3);
		// Three seconds of looper time let the banner's delayed auto-scroll run once, from screen
		// 0 to 1.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(1, banner.getCurScreen());
		assertTrue(passesVolumeKey(main));

		// pull to refresh: the banner is built again from a new getAdvList answer
		final View first = banner.getChildAt(0);
		// Dragging from y 200 down to 600 pulls the refresh root below the banner.
		drag(main.findViewById(R.id.refresh_root), 200, 600); // below the banner
		// Compared by identity: the rebuilt banner keeps three children, so only new views show it
		// was built again.
		waitFor(() -> banner.getChildCount() == 3 && banner.getChildAt(0) != first);

		// The three adverts open three kinds of screen: a merchant detail, an activity page and a
		// store list.
		banner.getChildAt(0).performClick();
		DetailActivity detail = follow(main, DetailActivity.class);
		assertEquals("101", ((Merchant) detail.getIntent()
				.getSerializableExtra("merchant")).getAid());
		banner.getChildAt(1).performClick();
		// getNextStartedActivity only takes the intent, so LxyActActivity is not built; its
		// component and id extra are checked instead.
		Intent act = shadowOf(main).getNextStartedActivity();
		assertEquals(LxyActActivity.class.getName(), act.getComponent().getClassName());
		assertEquals("303", act.getStringExtra("id"));
		banner.getChildAt(2).performClick();
		final LxyActStoreActivity stores = follow(main, LxyActStoreActivity.class);
		final ListView storeList = (ListView) stores.findViewById(R.id.storeListView);
		// The adapter stays null until the store list's own load arrives, so it is checked before
		// getCount.
		waitFor(() -> storeList.getAdapter() != null && storeList.getAdapter().getCount() == 3);
		assertEquals("周末娱乐好去处", text(stores, R.id.title));
	}

	@Test
	public void categoryShortcutAndMoreCategoriesOpenCategoryListsThatPage() {
		MainActivity main = home();
		ResultActivity food = openList(main, R.id.foodCate, 4);
		assertEquals("商铺列表", text(food, R.id.title));
		assertEquals("全部美食", text(food, R.id.cateText));

		main.findViewById(R.id.moreCateBtn).performClick();
		CateActivity cate = follow(main, CateActivity.class);
		// cate1tList lists the subcategories; row 2 is the one named in the trailing note.
		clickRow((ListView) cate.findViewById(R.id.cate1tList), 2); // 美食 → 西餐
		ResultActivity western = follow(cate, ResultActivity.class);
		loaded(western, 1);
		assertEquals("西湖牛排馆", rowText(list(western), 0, R.id.storeNameText));
		// this list reloads for each filter too
		western.findViewById(R.id.areaBtn).performClick();
		final ListView areas = (ListView) western.findViewById(R.id.areaListview);
		// The area choices come from a load started by the button, so their adapter may not exist
		// yet.
		waitFor(() -> areas.getAdapter() != null);
		clickRow(areas, 2); // 上城区
		// Each filter change reloads the list; 0 here waits for an empty answer with no footer
		// left.
		loaded(western, 0);
		western.findViewById(R.id.priceBtn).performClick();
		clickRow((ListView) western.findViewById(R.id.priceListview), 0);
		loaded(western, 0);
		western.findViewById(R.id.sortBtn).performClick();
		clickRow((ListView) western.findViewById(R.id.sortListview), 1);
		loaded(western, 0);
		western.findViewById(R.id.filterBtn).performClick();
		western.findViewById(R.id.filderSubmitBtn).performClick();
		loaded(western, 0);
		western.findViewById(R.id.cataBtn).performClick();
		clickRow((ListView) western.findViewById(R.id.cataListview), 0); // 全部分类 in 上城区
		loaded(western, 3);

		// 全部分类: 12 merchants, 10 a page; paging goes on after a failed first load is retried
		String url = URLs.searchmerchant;
		// An unknown act makes the first 全部分类 load fail; the URL is restored before the retry so
		// the retry reaches the real endpoint.
		URLs.searchmerchant = URLs.API2 + "act=noSuchAct";
		final ResultActivity all;
		try {
			clickRow((ListView) cate.findViewById(R.id.cate0tList), 0);
			all = follow(cate, ResultActivity.class);
			// On failure the footer's text becomes the load_error string.
			waitFor(() -> all.getString(R.string.load_error).equals(footer(all)));
		} finally {
			URLs.searchmerchant = url;
		}
		// In an empty list row 0 is the footer, so clicking it retries the load.
		clickRow(list(all), 0); // the footer: retry
		loaded(all, 10);
		// Showing row 9 and dragging up from 300 to 100 reaches the list's end and asks for page
		// two: 10 rows plus the last 2 make 12.
		list(all).setSelection(9);
		ShadowLooper.idleMainLooper();
		drag(list(all), 300, 100);
		loaded(all, 12);
	}

	/** The location stand-in's fix at merchant 101's position. */
	private static void fixAt101() {
		// A network fix at merchant 101's coordinates, stamped with the current wall-clock time.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(30.2720);
		here.setLongitude(120.1500);
		here.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the listeners registered with the shadow
		// LocationManager.
		shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(here);
	}

	/** The near list from the home tab's search button, at merchant 101's position (2000m: 6 rows). */
	private static ResultActivity nearList() {
		MainActivity main = home();
		main.findViewById(R.id.searchBtn).performClick();
		final ResultActivity near = follow(main, ResultActivity.class);
		// The fix comes after the screen is built, so the near list waits for it before its first
		// load.
		fixAt101();
		loaded(near, 6);
		return near;
	}

	private static void loaded(final Activity a, final int expectedRows) {
		waitFor(() -> rows(list(a)) == expectedRows && list(a).getFooterViewsCount() == 0);
	}

	@Test
	public void nearListLoadsAtThePositionFiltersByDistanceAndPages() {
		ResultActivity near = nearList();
		assertEquals("附近", text(near, R.id.title));
		// 0m because the fix lies on merchant 101's own position.
		assertEquals("0m", rowText(list(near), 0, R.id.distance));

		near.findViewById(R.id.areaBtn).performClick();
		ListView distances = (ListView) near.findViewById(R.id.distanceListview);
		// Distance row 0 is 500m, which leaves two merchants.
		clickRow(distances, 0);
		loaded(near, 2);
		assertEquals("500m", text(near, R.id.areaText));

		near.findViewById(R.id.areaBtn).performClick();
		String url = URLs.near;
		// Same failure-then-retry path as the category list, here through the near endpoint.
		URLs.near = URLs.API2 + "act=noSuchAct";
		try {
			clickRow(distances, 4); // 全城: 12 merchants, 10 a page, after a failed load is retried
			waitFor(() -> near.getString(R.string.load_error).equals(footer(near)));
		} finally {
			URLs.near = url;
		}
		clickRow(list(near), 0);
		loaded(near, 10);
		list(near).setSelection(9);
		// Dragging up from row 9 asks for the second page, 10 + 2 = 12 rows.
		drag(list(near), 300, 100);
		loaded(near, 12);

		near.findViewById(R.id.filterBtn).performClick();
		// Looked up under filterBg because list rows also hold a view with the suoyaoBtn id.
		near.findViewById(R.id.filterBg).findViewById(R.id.suoyaoBtn).performClick(); // no coupon: ask
		near.findViewById(R.id.filderSubmitBtn).performClick();
		loaded(near, 3);
	}

	@Test
	public void nearListPausedBeforeItsFirstFixStillLoads() {
		MainActivity main = home();
		main.findViewById(R.id.searchBtn).performClick();
		// Built from the started intent by hand so pause and resume can run between setup and the
		// first fix.
		ActivityController<ResultActivity> screen = Robolectric.buildActivity(ResultActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		screen.pause().resume(); // e.g. a dialog over it before the first fix
		ResultActivity near = screen.get();
		fixAt101();
		// The list must still load once the fix arrives after the pause.
		loaded(near, 6);
	}

	@Test
	public void filterPanelTogglesCombineWithPriceCategoryAndSort() {
		ResultActivity near = nearList();
		View toggles = near.findViewById(R.id.filterBg);
		near.findViewById(R.id.filterBtn).performClick();
		// Only preferential on keeps 5 of the 6 nearby merchants.
		toggles.findViewById(R.id.preferentialBtn).performClick(); // coupons only
		near.findViewById(R.id.filderSubmitBtn).performClick();
		loaded(near, 5);
		near.findViewById(R.id.filterBtn).performClick();
		// With suoyao on as well, the answer goes back to all 6.
		toggles.findViewById(R.id.suoyaoBtn).performClick(); // both on: no restriction
		near.findViewById(R.id.filderSubmitBtn).performClick();
		loaded(near, 6);

		near.findViewById(R.id.priceBtn).performClick();
		clickRow((ListView) near.findViewById(R.id.priceListview), 1); // 1~100
		loaded(near, 4);
		near.findViewById(R.id.sortBtn).performClick();
		// After the 1~100 price filter, sorting by discount keeps the 4 rows and changes only
		// their order.
		clickRow((ListView) near.findViewById(R.id.sortListview), 2); // by discount, lowest first
		loaded(near, 4);
		assertEquals("星光影城", rowText(list(near), 0, R.id.storeNameText));
		near.findViewById(R.id.cataBtn).performClick();
		final ListView sons = (ListView) near.findViewById(R.id.cataListview2);
		waitFor(() -> sons.getAdapter() != null); // categories are fetched on the first open
		clickRow(sons, 0); // 全部美食
		loaded(near, 2);
		assertEquals("全部美食", text(near, R.id.cateText));
	}

	@Test
	public void emptyResultShowsNoDataAndServerErrorShowsLoadErrorUntilRetried() throws Exception {
		final ResultActivity food = openList(home(), R.id.foodCate, 4);
		food.findViewById(R.id.priceBtn).performClick();
		ListView prices = (ListView) food.findViewById(R.id.priceListview);
		ShadowLooper.idleMainLooper();
		// Both rows are taken before either click; their positions are passed as the ids too.
		View some = prices.getChildAt(1), none = prices.getChildAt(6);
		prices.performItemClick(some, 1, 1); // 1~100, changed before its answer is shown
		// The half-second pause lets the first request go out, yet the list is expected to end on
		// the second choice's empty answer.
		Thread.sleep(500);
		prices.performItemClick(none, 6, 6); // 500以上: none
		loaded(food, 0);
		// no_data shows once a load returns no rows.
		assertEquals(View.VISIBLE, food.findViewById(R.id.no_data).getVisibility());

		String url = URLs.searchmerchant;
		URLs.searchmerchant = URLs.API2 + "act=noSuchAct";
		try {
			clickRow(prices, 0);
			waitFor(() -> food.getString(R.string.load_error).equals(footer(food)));
		} finally {
			URLs.searchmerchant = url;
		}
		// With the load error in the footer, no_data is hidden though the list has no rows.
		assertEquals(View.GONE, food.findViewById(R.id.no_data).getVisibility());
		clickRow(list(food), 0); // the footer: retry
		loaded(food, 4);
	}

	@Test
	public void homeShowsLoadErrorWhenCategoriesFailAndTopicPanelOpensAfterAnEmptyAnswerAndClosesOnTheNextTap() {
		final MainActivity main = home();
		String url = URLs.category;
		URLs.category = URLs.API2 + "act=noSuchAct";
		try {
			main.findViewById(R.id.foodCate).performClick();
			// With categories failing, the shortcut only shows this toast and, as asserted next,
			// starts no screen.
			waitFor(() -> "加载出错".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			URLs.category = url;
		}
		assertNull(shadowOf(main).getNextStartedActivity());

		String topics = URLs.topic_coupons_url;
		// ShList with no topic answers with an empty list, so the panel shows a toast instead of a
		// grid.
		URLs.topic_coupons_url = URLs.API + "act=ShList"; // no topic asked for: an empty list
		try {
			main.findViewById(R.id.topicDiscount).performClick();
			waitFor(() -> "无主题优惠信息".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			URLs.topic_coupons_url = topics;
		}
		main.findViewById(R.id.topicDiscount).performClick();
		// The next tap loads the real topics and adds the grid.
		waitFor(() -> main.findViewById(R.id.topicDiscountGridView) != null);
		main.findViewById(R.id.topicDiscount).performClick();
		// A tap while the grid is open removes it from the tree.
		assertNull(main.findViewById(R.id.topicDiscountGridView));
	}

	@Test
	public void hotMerchantsListTheServersPicks() {
		ResultActivity hot = openList(home(), R.id.hotMerchant, 5);
		assertEquals("热门商户", text(hot, R.id.title));
		// The hot list hides the filter bar.
		assertEquals(View.GONE, hot.findViewById(R.id.filderLay).getVisibility());
	}

	@Test
	public void topicPanelOpensATopicsMerchantList() {
		final MainActivity main = home();
		main.findViewById(R.id.topicDiscount).performClick();
		waitFor(() -> main.findViewById(R.id.topicDiscountGridView) != null);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.topicDiscountGridView);
		assertEquals(2, grid.getCount());
		// the first row's view, handed back for the second row, shows the second topic
		View recycled = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
		assertEquals("周末娱乐", ((TextView) recycled.findViewById(R.id.topicDiscountTitle)).getText().toString());
		// The tag carries the topic's id.
		assertEquals("502", recycled.getTag());
		clickRow(grid, 1); // 周末娱乐: 104, 105, 106
		final ResultActivity topic = next(main, ResultActivity.class);
		loaded(topic, 3);
		assertEquals("优惠活动", text(topic, R.id.title));
	}
}
