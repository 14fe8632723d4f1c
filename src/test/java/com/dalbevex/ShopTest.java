/*
 * Drives the shop, order, address, coin and shake screens end to end under Robolectric, each test
 * setting server state through app() calls and then acting on the screens. A test usually
 * registers a fresh user and adds points or coins through the API. It then logs in again so the
 * app holds the new totals, and clicks from the home or me tab into child screens with follow or
 * followCtl. Answers arrive on the main looper, so checks go through waitFor, toast or an idle of
 * the looper rather than asserting right after a click. Shakes are faked by sending one
 * accelerometer event to the shadow sensor manager.
 */
package com.dalbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalin.app.api.URLs;
import com.welvalin.app.util.SharedPreferencesUtil;
import com.welvalin.app.widget.ScrollLayout;
import com.welvalin.entity.Goods;
import com.welvalin.entity.LeQuan;
import com.welvalin.entity.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Points shop, orders and addresses, my orders, coins, shake rewards, shaking at an act. */
public class ShopTest extends AppTestBase {
	/**
	 * Every user made by fresh gets this password, so relogin can log in again from the user id
	 * alone.
	 */
	static final String PW = "123456";

	/** Registers a new user and logs in as it. */
	static User fresh(String prefix) throws Exception {
		// The remainder keeps at most eight digits, e.g. a nanoTime of 1234567890123 gives
		// "shop67890123", so each test starts with a new account that has no points, coins or
		// addresses.
		String name = prefix + System.nanoTime() % 100000000;
		// Registration answers the string "1" on success; any other answer fails the test before
		// the login is tried.
		assertEquals("1", app().register(name, PW, "", "android", "1.0", ""));
		return login(name, PW);
	}

	/** Logs in again, so the app holds the server's current points and coins. */
	static User relogin(User u) throws Exception {
		return login(u.getUserid(), PW);
	}

	static MainActivity home() {
		// Casts whatever child the tab host shows now, so it holds only while the home tab is
		// selected; me() switches that tab.
		return (MainActivity) tabs().getLocalActivityManager().getCurrentActivity();
	}

	static MeActivity me() {
		BaseActivity base = tabs();
		// The click makes the tab host start or switch to the me child through
		// LocalActivityManager before that child is read back.
		base.findViewById(R.id.tab_me).performClick();
		return (MeActivity) base.getLocalActivityManager().getCurrentActivity();
	}

	/** Like follow, but keeps the controller, to pause and resume the screen when the user comes back. */
	static <T extends Activity> ActivityController<T> followCtl(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The started intent must target the expected class, so a wrong screen fails here and not
		// later on a cast.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and makes the screen visible, so it is live
		// when it is returned.
		return Robolectric.buildActivity(expected, next).setup();
	}

	static void back(ActivityController<?> c) {
		// Pausing and resuming the kept screen runs its resume work again, as when the user
		// returns from the screen it opened.
		c.pause().resume();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static Adapter adapter(Activity a, int id) {
		return ((ListView) a.findViewById(id)).getAdapter();
	}

	/** Goods the points shop has loaded, or -1 while its loading footer shows. */
	static int loaded(GoodsShowActivity shop) {
		ListView lv = (ListView) shop.findViewById(R.id.resultList);
		// Waiting for a count such as 10 therefore also waits for the load to end, since a showing
		// footer gives -1.
		return lv.getFooterViewsCount() == 0 ? lv.getAdapter().getCount() : -1;
	}

	/** A finger drags the view up, as the user scrolls a list on to its end. */
	static View row(Activity a, int listId, int position) {
		ListView lv = (ListView) a.findViewById(listId);
		// Builds a fresh row view from the adapter with no recycled view, so the test can read a
		// row's children whatever rows the list has laid out.
		return lv.getAdapter().getView(position, null, lv);
	}

	static void toast(String expected) {
		// Polls instead of asserting once, since a toast that follows a server answer appears only
		// after that answer reaches the main thread.
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void confirm() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click posted to the main looper before the caller goes on.
		ShadowLooper.idleMainLooper();
	}

	/** One hard shake through the accelerometer (0.8 s after the last: the screens ignore quicker ones). */
	static void shake() throws InterruptedException {
		Thread.sleep(800);
		// Idling first lets work still posted from earlier steps finish before the event arrives.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 25, 20, 9.8f }).build());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static void accelerometer() {
		// Registers an accelerometer with the shadow sensor manager, so screens opened afterwards
		// find one to listen on.
		shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** Fills in an address on UserInfoActivity, sends it, waits for the answer and goes back. */
	static void typeAddress(Activity a, String name, String address, String answer) {
		((TextView) a.findViewById(R.id.consigneeEditText)).setText(name);
		((TextView) a.findViewById(R.id.telEditText)).setText("13700000000");
		((TextView) a.findViewById(R.id.addEditText)).setText(address);
		((TextView) a.findViewById(R.id.zipEditText)).setText("310000");
		a.findViewById(R.id.submitBtn).performClick();
		// Waiting for the expected toast makes sure the server answered before the form is left.
		toast(answer);
		a.findViewById(R.id.back).performClick();
	}

	// ------------------------------------------------------------------ points shop
	@Test
	public void pointsShopListsFiltersAndSortsGoodsAndOpensTaobao() throws Exception {
		User u = fresh("shop");
		app().invite2Score(u.getMid(), 30); // 150 points
		// The app sees the new points only after this login.
		relogin(u);
		MainActivity main = home();
		main.findViewById(R.id.shopingBtn).performClick();
		GoodsShowActivity shop = follow(main, GoodsShowActivity.class);
		waitFor(() -> loaded(shop) == 10); // 11 goods, 10 a page
		assertEquals("保温杯", text(row(shop, R.id.resultList, 0), R.id.goodsTitle));
		ListView list = (ListView) shop.findViewById(R.id.resultList);
		// Scrolling on from index 9, the tenth row, asks for the second page, which holds only the
		// eleventh goods.
		scrollOn(list, 9);
		waitFor(() -> loaded(shop) == 11);
		assertEquals("611", ((Goods) adapter(shop, R.id.resultList).getItem(10)).getAid());

		// points 1-1000, then sorted by points, then only what 150 points can buy
		shop.findViewById(R.id.jifenFilderBtn).performClick();
		ListView jifen = (ListView) shop.findViewById(R.id.jifenListview);
		assertTrue(jifen.isShown());
		jifen.performItemClick(null, 1, 1);
		assertEquals(View.GONE, shop.findViewById(R.id.filterLayout).getVisibility());
		// Three of the eleven goods fall in the chosen points range; sorting keeps the same three
		// and puts goods 606 first.
		waitFor(() -> loaded(shop) == 3);
		shop.findViewById(R.id.sortFilderBtn).performClick();
		((ListView) shop.findViewById(R.id.orderListview)).performItemClick(null, 1, 1);
		waitFor(() -> loaded(shop) == 3);
		assertEquals("606", ((Goods) adapter(shop, R.id.resultList).getItem(0)).getAid());
		shop.findViewById(R.id.allowFilderBtn).performClick();
		((ListView) shop.findViewById(R.id.allowListview)).performItemClick(null, 1, 1);
		// With 150 points only goods 601 is left, which costs 120 points as the my-orders test
		// shows.
		waitFor(() -> loaded(shop) == 1);
		assertEquals("601", ((Goods) adapter(shop, R.id.resultList).getItem(0)).getAid());

		shop.findViewById(R.id.taoBtn).performClick();
		follow(shop, TaobaoActivity.class);
	}

	// ------------------------------------------------------------------ orders and addresses
	@Test
	public void goodsAreOrderedWithAnAddressAddedChangedAndDeletedOnTheWay() throws Exception {
		User u = fresh("order");
		app().invite2Score(u.getMid(), 30); // 150 points
		relogin(u);
		MainActivity main = home();
		main.findViewById(R.id.shopingBtn).performClick();
		GoodsShowActivity shop = follow(main, GoodsShowActivity.class);
		waitFor(() -> loaded(shop) > 0);
		ListView goods = (ListView) shop.findViewById(R.id.resultList);
		goods.performItemClick(null, 0, 0);
		GoodsDetailActivity detail = follow(shop, GoodsDetailActivity.class);
		// The title is filled in once the detail loads, so ordering never starts from an empty
		// screen.
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.goodsTitle).equals("保温杯"));
		detail.findViewById(R.id.sumbitOrder).performClick();
		OrderActivity order = follow(detail, OrderActivity.class);
		View noAddress = order.findViewById(R.id.noUserInfoBtn);
		waitFor(() -> noAddress.getVisibility() == View.VISIBLE);
		// Surplus 30 is the 150 points held minus the 120 the goods costs.
		assertEquals("30", text(order.getWindow().getDecorView(), R.id.surplusText));

		noAddress.performClick();
		// The controller is kept so the list can be paused and resumed each time an address form
		// closes.
		ActivityController<OrderUserListActivity> listCtl = followCtl(order, OrderUserListActivity.class);
		OrderUserListActivity list = listCtl.get();
		waitFor(() -> list.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		list.findViewById(R.id.adduserInfoBtn).performClick();
		typeAddress(follow(list, UserInfoActivity.class), "王五", "西湖路1号", "添加成功");
		// The count is awaited after back because the list shows the new address only after its
		// request answers.
		back(listCtl);
		waitFor(() -> adapter(list, R.id.orderuserList).getCount() == 1);

		row(list, R.id.orderuserList, 0).findViewById(R.id.orderModifyBtn).performClick();
		UserInfoActivity edit = follow(list, UserInfoActivity.class);
		assertEquals("王五", text(edit.getWindow().getDecorView(), R.id.consigneeEditText));
		typeAddress(edit, "王五", "西湖路2号", "修改成功");
		list.findViewById(R.id.adduserInfoBtn).performClick();
		typeAddress(follow(list, UserInfoActivity.class), "赵六", "湖滨路3号", "添加成功");
		back(listCtl);
		waitFor(() -> adapter(list, R.id.orderuserList).getCount() == 2);
		// The edited address stays in the first row, so editing changed that row instead of adding
		// one.
		assertEquals("西湖路2号", text(row(list, R.id.orderuserList, 0), R.id.orderAddress));

		row(list, R.id.orderuserList, 0).findViewById(R.id.orderDelBtn).performClick();
		// The first row, holding the edited address, is removed, so only the second address
		// remains.
		confirm();
		waitFor(() -> adapter(list, R.id.orderuserList).getCount() == 1);
		ListView addresses = (ListView) list.findViewById(R.id.orderuserList);
		addresses.performItemClick(null, 0, 0);
		assertTrue(list.isFinishing());
		// Picking an address finishes the list with a result; receiveResult hands that result to
		// the order screen as if the list had just closed.
		shadowOf(order).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("湖滨路3号", text(order.getWindow().getDecorView(), R.id.addressText));

		order.findViewById(R.id.submitBtn).performClick();
		// This confirm sends the order; the one after the success message only closes that dialog.
		confirm();
		waitFor(() -> dialogMessage().startsWith("兑换成功"));
		confirm();
		// The app's cached user and a new login both show 30 points, so the app updates its own
		// copy as well as the server's.
		assertEquals("30", app().getLoginUser().getScores());
		assertEquals("30", relogin(u).getScores());
	}

	// ------------------------------------------------------------------ my orders
	@Test
	public void myOrdersListTheOrderAndOpenItsGoods() throws Exception {
		User u = fresh("myorder");
		app().invite2Score(u.getMid(), 30);
		app().addUserInfo(u.getMid(), "王五", "西湖路1号", "310000", "13700000000");
		String uid = app().getUserAddressInfo(u.getMid()).get(0).getId();
		// The order is placed through the API with the first address before the screen opens;
		// result code 1 is the expected answer.
		assertEquals(1, app().commodityOrder("601", u.getMid(), uid).getResultCode());
		MeActivity me = me();
		me.findViewById(R.id.myOrderBtn).performClick();
		MyOrderActivity orders = follow(me, MyOrderActivity.class);
		waitFor(() -> adapter(orders, R.id.order_list) != null);
		View row = row(orders, R.id.order_list, 0);
		assertEquals("保温杯", text(row, R.id.titleTextview));
		assertEquals("待发货", text(row, R.id.stateTextview));
		row.findViewById(R.id.gooodsBtn).performClick();
		GoodsDetailActivity detail = follow(orders, GoodsDetailActivity.class);
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.goodsPoints).equals("120积分"));
	}

	// ------------------------------------------------------------------ coins
	/** The phone's contacts, as the contacts provider answers InviteActivity's queries. */
	public static class Contacts extends ContentProvider {
		/**
		 * The bytes returned for any photo query.
		 */
		static final byte[] PHOTO = android.util.Base64.decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", android.util.Base64.DEFAULT);
		static final String[][] PEOPLE = { { "张三", "13900000001" }, { "李四", "13900000002" } };

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<String> path = uri.getPathSegments();
			// The cursor takes the caller's columns, so queries must ask for one, three and one
			// columns for the list, data and photo paths, as the rows below fill them.
			MatrixCursor c = new MatrixCursor(projection);
			// A one-segment path lists the contacts, each row holding only its id, 1 or 2.
			for (int i = 0; path.size() == 1 && i < PEOPLE.length; i++)
				c.addRow(new Object[] { i + 1 });
			if (path.size() == 3 && path.get(2).equals("data")) {
				// The id in a path such as contacts/2/data is 1-based, so 2 picks the second
				// person.
				String[] p = PEOPLE[Integer.parseInt(path.get(1)) - 1];
				c.addRow(new Object[] { "vnd.android.cursor.item/name", p[0], null });
				c.addRow(new Object[] { "vnd.android.cursor.item/phone_v2", p[1], "2" });
			}
			if (path.size() == 3 && path.get(2).equals("photo"))
				c.addRow(new Object[] { PHOTO });
			return c;
		}

		/**
		 * Returning true marks the provider as started.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void coinsAreExchangedForPointsAndAnSmsInviteEarnsPoints() throws Exception {
		User u = fresh("coins");
		app().addlebi(u.getMid()); // the daily login bonus: 10 coins
		relogin(u);
		MeActivity me = me();
		me.findViewById(R.id.getJifenBtn).performClick();
		GetLebiActivity getLebi = follow(me, GetLebiActivity.class);

		getLebi.findViewById(R.id.exchangeBtn).performClick();
		ExchangeActivity exchange = follow(getLebi, ExchangeActivity.class);
		((TextView) exchange.findViewById(R.id.exchangeNumEditText)).setText("10");
		// 10 coins convert to 1 point.
		assertEquals("1", text(exchange.getWindow().getDecorView(), R.id.exchangeNumTextView));
		exchange.findViewById(R.id.exchangeBtn).performClick();
		toast("兑换成功");
		User now = relogin(u);
		assertEquals("1", now.getScores());
		// All 10 coins were spent.
		assertEquals("0", now.getLeb_num());

		// no contacts can be read: the list stays empty and the search still works
		ActivityController<InviteActivity> none = Robolectric.buildActivity(InviteActivity.class).setup();
		((TextView) none.get().findViewById(R.id.search_edittext)).setText("李");
		assertEquals(0, adapter(none.get(), R.id.contactList).getCount());
		none.pause().stop().destroy();

		// Registering under the contacts authority sends InviteActivity's contact queries to the
		// Contacts class above.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		getLebi.findViewById(R.id.inviteBtn).performClick();
		InviteActivity invite = follow(getLebi, InviteActivity.class);
		// Requires the SMS receiver to be registered with the not-exported flag set.
		assertTrue(shadowOf(app()).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver
				instanceof InviteActivity.SMSReceiver && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
		assertEquals(2, adapter(invite, R.id.contactList).getCount());
		((TextView) invite.findViewById(R.id.search_edittext)).setText("李");
		// The search text leaves only the second person.
		assertEquals(1, adapter(invite, R.id.contactList).getCount());
		row(invite, R.id.contactList, 0).findViewById(R.id.inviteBtn).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The invite goes to the second person's number, the only row left after the search.
		assertEquals("13900000002", sms.getDestinationAddress());
		// Sending the message's sent intent with RESULT_OK stands in for the phone reporting the
		// text as sent, which lets the receiver reward the invite.
		sms.getSentIntent().send(Activity.RESULT_OK);
		toast("邀请成功");
		// 6 is the 1 point from the exchange plus 5 for the invite.
		assertEquals("6", app().getLoginUser().getScores());
		assertEquals("6", relogin(u).getScores());
	}

	// ------------------------------------------------------------------ shake rewards
	@Test
	public void shakingWinsACouponThenGoodsThenPoints() throws Exception {
		List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();
		// Media info for every source lets the shadow player prepare the shake sound instead of
		// failing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		User u = fresh("shake");
		accelerometer();
		MainActivity main = home();
		main.findViewById(R.id.shakeBtn).performClick();
		ShakeRewardActivity shaker = follow(main, ShakeRewardActivity.class);
		View screen = shaker.getWindow().getDecorView();

		shake();
		// The message view may not exist until the result layout appears, hence the null check
		// before reading it.
		waitFor(() -> screen.findViewById(R.id.shake_msg) != null && text(screen, R.id.shake_msg).equals("KTV欢唱6.8折"));
		assertEquals(1, sounds.size()); // the sound is on unless turned off
		shaker.findViewById(R.id.shake_result_btn).performClick();
		LeQuanActivity coupon = follow(shaker, LeQuanActivity.class);
		assertEquals("KTV欢唱6.8折", ((LeQuan) coupon.getIntent().getSerializableExtra("lequan")).getTitle());
		assertEquals("303", coupon.getIntent().getStringExtra("aid"));
		assertEquals("http://www.shakeshop.example/uploads/act/303.jpg", coupon.getIntent().getStringExtra("litpic"));

		shake();
		waitFor(() -> text(screen, R.id.shake_msg).equals("保温杯"));
		shaker.findViewById(R.id.shake_result_btn).performClick();
		GoodsDetailActivity goods = follow(shaker, GoodsDetailActivity.class);
		waitFor(() -> text(goods.getWindow().getDecorView(), R.id.goodsPoints).equals("120积分"));

		shake();
		waitFor(() -> text(screen, R.id.shake_msg).equals("积分+20"));
		assertEquals("您今天还有 0 次摇一摇机会", text(screen, R.id.shake_num_tip));
		// The user started with no points, so all 20 come from the third shake.
		assertEquals("20", relogin(u).getScores());
	}

	// ------------------------------------------------------------------ shaking at an act
	@Test
	public void shakingAtAMerchantsActDrawsACoupon() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		User u = fresh("act");
		app().addlebi(u.getMid());
		relogin(u);
		accelerometer();
		MainActivity main = home();
		ScrollLayout banner = (ScrollLayout) main.findViewById(R.id.bannerScroll);
		// The banner holds three children once its data has loaded.
		waitFor(() -> banner.getChildCount() == 3);
		banner.getChildAt(0).performClick();
		DetailActivity store = follow(main, DetailActivity.class);
		LinearLayout acts = (LinearLayout) store.findViewById(R.id.actLayout);
		waitFor(() -> acts.getChildCount() > 0);
		acts.getChildAt(0).performClick();
		ActivityController<ActActivity> actCtl = followCtl(store, ActActivity.class);
		ActActivity act = actCtl.get();

		shake();
		// The draw result comes back from the server, so the test waits until the screen has
		// started the coupon screen.
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		LeQuanActivity coupon = follow(act, LeQuanActivity.class);
		LeQuan won = (LeQuan) coupon.getIntent().getSerializableExtra("lequan");
		assertEquals("小肥羊火锅8.8折券|301", won.getTitle() + "|" + won.getAid());
		assertEquals("http://www.shop.example/uploads/act/301.jpg", coupon.getIntent().getStringExtra("litpic"));
		// The act draw took 5 of the 10 coins.
		assertEquals("5", app().getLoginUser().getLeb_num());
		assertEquals("5", relogin(u).getLeb_num());

		actCtl.pause().stop().destroy(); // closed, the title animation is not started again
		View title = act.findViewById(R.id.title);
		// Clearing first means any animation found afterwards was started after the screen was
		// destroyed.
		shadowOf(title).clearAnimations();
		// Four seconds of looper time run any delayed work the screen had posted.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue(shadowOf(title).getAnimations().isEmpty());
	}
	// ------------------------------------------------------------------ rules and error paths
	@Test
	public void anOrderNeedsEnoughPointsAndAnAddress() throws Exception {
		// the order screen, opened while nobody is logged in, opens the login screen instead
		OrderActivity loggedOut = Robolectric.buildActivity(OrderActivity.class, new Intent(app(),
				OrderActivity.class).putExtra("goods", app().getGoodsDetail("601"))).setup().get();
		follow(loggedOut, LoginActivity.class);
		// The order screen closes itself after sending the user to log in.
		assertTrue(loggedOut.isFinishing());

		User u = fresh("rules");
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent(app(), GoodsDetailActivity.class).putExtra("cid", "601")).setup().get();
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.goodsTitle).equals("保温杯"));
		detail.findViewById(R.id.sumbitOrder).performClick(); // 0 points
		// A new user has 0 points, below the 120 the goods costs.
		assertEquals("您的积分不能兑换该商品，是否马上去兑换", dialogMessage());
		confirm();
		// Confirming the dialog leads to the exchange screen.
		follow(detail, ExchangeActivity.class);

		app().invite2Score(u.getMid(), 30);
		relogin(u);
		detail.findViewById(R.id.sumbitOrder).performClick();
		OrderActivity order = follow(detail, OrderActivity.class);
		waitFor(() -> order.findViewById(R.id.noUserInfoBtn).getVisibility() == View.VISIBLE);
		order.findViewById(R.id.submitBtn).performClick();
		// Asserted at once, since the missing address is caught on the click itself, with no
		// server answer to wait for.
		assertEquals("未添加收货地址", ShadowToast.getTextOfLatestToast());
		order.findViewById(R.id.noUserInfoBtn).performClick();
		OrderUserListActivity list = follow(order, OrderUserListActivity.class);
		list.findViewById(R.id.adduserInfoBtn).performClick();
		UserInfoActivity form = follow(list, UserInfoActivity.class);
		form.findViewById(R.id.submitBtn).performClick();
		// The empty form is refused on the click, before any request is sent.
		assertEquals("信息填写不完整", dialogMessage());

		// the points are spent elsewhere meanwhile: the server refuses the order
		app().addUserInfo(u.getMid(), "王五", "西湖路1号", "310000", "13700000000");
		String uid = app().getUserAddressInfo(u.getMid()).get(0).getId();
		// This API order spends 120 of the 150 points, leaving 30, below the goods price.
		app().commodityOrder("601", u.getMid(), uid);
		detail.findViewById(R.id.sumbitOrder).performClick();
		OrderActivity again = follow(detail, OrderActivity.class);
		// The new order screen finds the address added through the API.
		waitFor(() -> text(again.getWindow().getDecorView(), R.id.addressText).equals("西湖路1号"));
		again.findViewById(R.id.submitBtn).performClick();
		confirm();
		toast("积分不足");

		// the goods fail to load: ordering them shows the error again
		String detailUrl = URLs.GoodsDetail;
		// GoodsDetail is a static field, so the finally block restores it; otherwise later tests
		// in the same process would load the bad act.
		URLs.GoodsDetail = URLs.API2 + "act=noSuchAct";
		try {
			GoodsDetailActivity failed = Robolectric.buildActivity(GoodsDetailActivity.class,
					new Intent(app(), GoodsDetailActivity.class).putExtra("cid", "601")).setup().get();
			toast("加载出错");
			// Resetting makes the next assertion show that the click itself shows the error again.
			ShadowToast.reset();
			failed.findViewById(R.id.sumbitOrder).performClick();
			assertEquals("加载出错", ShadowToast.getTextOfLatestToast());
		} finally {
			URLs.GoodsDetail = detailUrl;
		}
		ShadowToast.reset(); // goods the shop no longer holds: the server answers 0
		Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent(app(), GoodsDetailActivity.class).putExtra("cid", "999")).setup();
		toast("加载出错");
	}

	@Test
	public void anAddressDeletedWhileAnotherDeleteIsAnsweredIsTheOneRemoved() throws Exception {
		User u = fresh("ad");
		for (String address : new String[] { "西湖路1号", "湖滨路3号", "延安路5号" })
			app().addUserInfo(u.getMid(), "王五", address, "310000", "13700000000");
		OrderUserListActivity list = Robolectric.buildActivity(OrderUserListActivity.class).setup().get();
		waitFor(() -> adapter(list, R.id.orderuserList).getCount() == 3);
		row(list, R.id.orderuserList, 0).findViewById(R.id.orderDelBtn).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Polls up to 500 times 10 ms, about 5 s, until the main looper has work queued, meaning
		// the first delete's answer waits to be handled.
		for (int i = 0; i < 500 && ShadowLooper.shadowMainLooper().isIdle(); i++) // until the answer waits
			Thread.sleep(10);
		// Row 1 still holds the second address, since the first delete's answer has not been
		// applied yet.
		row(list, R.id.orderuserList, 1).findViewById(R.id.orderDelBtn).performClick();
		confirm();
		waitFor(() -> adapter(list, R.id.orderuserList).getCount() == 1);
		// The first two addresses are gone and the third remains, so each delete removed the row
		// it was clicked on.
		assertEquals("延安路5号", text(row(list, R.id.orderuserList, 0), R.id.orderAddress));
	}

	@Test
	public void aPointsShopPageThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.shopingBtn).performClick();
		GoodsShowActivity shop = follow(main, GoodsShowActivity.class);
		waitFor(() -> loaded(shop) == 10);
		ListView list = (ListView) shop.findViewById(R.id.resultList);
		String url = URLs.GoodsList;
		// Every later page request now fails, until the finally block restores the list address.
		URLs.GoodsList = URLs.API2 + "act=noSuchAct";
		try {
			scrollOn(list, 9);
			// After the failed page the footer goes and the list keeps its 10 goods.
			waitFor(() -> loaded(shop) == 10); // the footer goes again
			toast("加载出错");
		} finally {
			URLs.GoodsList = url;
		}
		scrollOn(list, 9);
		// With the address back, the same scroll asks for the page again and the eleventh goods
		// arrives.
		waitFor(() -> loaded(shop) == 11);

		// a second filter while the first one's page loads: one footer, and only its goods
		shop.findViewById(R.id.jifenFilderBtn).performClick();
		((ListView) shop.findViewById(R.id.jifenListview)).performItemClick(null, 1, 1);
		shop.findViewById(R.id.sortFilderBtn).performClick();
		((ListView) shop.findViewById(R.id.orderListview)).performItemClick(null, 1, 1);
		// One footer shows, though two filters have each started a page load.
		assertEquals(1, list.getFooterViewsCount());
		waitFor(() -> loaded(shop) >= 0);
		Thread.sleep(500); // the first filter's answer comes too
		ShadowLooper.idleMainLooper();
		// Once the first filter's answer has also been handled, the list still shows the second
		// filter's result: three goods with 606 first.
		assertEquals("3|606", loaded(shop) + "|" + ((Goods) adapter(shop, R.id.resultList).getItem(0)).getAid());
	}

	@Test
	public void exchangeStaysWithinTheCoinsHeldAndTheServerChecksThem() throws Exception {
		User u = fresh("exch");
		app().addlebi(u.getMid());
		relogin(u); // 10 coins
		ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
		TextView input = (TextView) exchange.findViewById(R.id.exchangeNumEditText);
		input.setText("25");
		// 25 coins exceed the 10 held, so the field keeps only 2.
		assertEquals("2", input.getText().toString());
		// 2 coins give 0 points at the 10-coins-to-1-point rate seen in the coins test.
		assertEquals("0", text(exchange.getWindow().getDecorView(), R.id.exchangeNumTextView));
		exchange.findViewById(R.id.exchangeBtn).performClick();
		toast("至少兑换10乐币");

		app().exchange(u.getMid(), "10"); // spent elsewhere
		input.setText("10");
		exchange.findViewById(R.id.exchangeBtn).performClick();
		// The server now holds no coins and refuses the exchange.
		toast("乐币不足");
		// The 1 point comes from the API exchange only, so the screen's exchange added nothing.
		assertEquals("1", relogin(u).getScores());
	}

	@Test
	public void shakingLoggedOutAsksToLogInAndAfterCoinsAndNothingTheDailyLimitStops() throws Exception {
		List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		app().getSharedPreferences(SharedPreferencesUtil.name, Context.MODE_PRIVATE).edit()
				.putBoolean(SharedPreferencesUtil.isPlayVideo, false).commit(); // sound off
		accelerometer();
		MainActivity main = home();
		main.findViewById(R.id.shakeBtn).performClick();
		ShakeRewardActivity shaker = follow(main, ShakeRewardActivity.class);
		shake();
		// With nobody logged in, the shake opens the login screen.
		follow(shaker, LoginActivity.class);

		User u = fresh("shake");
		for (int i = 0; i < 3; i++) // coupon, goods and points already drawn on another phone
			app().getShakeResult(u.getMid());
		View screen = shaker.getWindow().getDecorView();
		shake();
		waitFor(() -> screen.findViewById(R.id.shake_msg) != null && text(screen, R.id.shake_msg).equals("乐币+10"));
		shaker.findViewById(R.id.shake_result_btn).performClick();
		shake();
		ImageView title = (ImageView) screen.findViewById(R.id.resultTitle);
		// The failure picture on the result title marks a shake that won nothing.
		waitFor(() -> shadowOf(title.getDrawable()).getCreatedFromResId() == R.drawable.shake_result_failure);
		assertEquals("很遗憾，什么也没摇到", text(screen, R.id.shake_msg));
		shake(); // the third of the day: a coupon again, on the prize button's own look
		waitFor(() -> text(screen, R.id.shake_msg).equals("KTV欢唱6.8折"));
		assertTrue(shaker.findViewById(R.id.shake_result_btn).getBackground() instanceof StateListDrawable);
		shake();
		assertEquals("今天3次摇一摇机的会已经用完，请明天再来", dialogMessage());
		// No player was created on any shake, since the sound preference is off.
		assertEquals(0, sounds.size());
		// The 10 coins come from the single coin prize.
		assertEquals("10", relogin(u).getLeb_num());
	}
}
