/*
 * Follows the user's routes from the tab host's home and search tabs into coupons, hot activities,
 * search results, merchant details, comments with voice, discount requests and banner pages,
 * checking each screen against what the StubServer answers. A test either builds the host through
 * home(), which keeps it in base so the tab bar can be clicked, or builds one screen directly from
 * an intent. next() polls until the current screen has started another and then builds that one,
 * waitForRows waits for a list, and rowWith finds a row by the text it shows. Tests that need an
 * account call newUser, which registers a fresh name; failure paths swap static URLs fields and
 * restore them in finally.
 */
package com.dalbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvalin.app.api.URLs;
import com.welvalin.app.widget.LoadingDialog;
import com.welvalin.app.widget.ScrollLayout;
import com.welvalin.entity.Comment;
import com.welvalin.entity.Merchant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Browsing from the home tab, the merchant detail and its entries, comments, 唆要, banner pages. */
public class BrowseScreensTest extends AppTestBase {

	/**
	 * Set by home(); tests that switch tabs click through it, and it stays null until home() runs.
	 */
	private BaseActivity base;

	/** The tab host as AppStart opens it after the guide, and its home tab. */
	private MainActivity home() {
		base = tabs();
		return (MainActivity) base.getLocalActivityManager().getCurrentActivity();
	}

	private static void newUser() throws Exception {
		// nanoTime gives each call a new name, so registration never meets an existing user; the
		// test expects "1" as the register answer.
		String name = "b" + System.nanoTime();
		assertEquals("1", app().register(name, "pw1234", "", "android", "1.0", ""));
		login(name, "pw1234");
	}

	/** The screen that {@code from} starts once its click (or the load it waits for) has been answered. */
	private static <T extends Activity> T next(final Activity from, Class<T> cls) {
		// Polling with peek keeps the intent queued for follow(), which then checks its class and
		// builds the screen.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from, cls);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitForRows(final AdapterView<?> list, final int n) {
		// A child is required too, because the adapter can be filled before any row is laid out
		// and clickRow needs a row view.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= n && list.getChildCount() > 0);
	}

	/** Taps the row the user sees at this position. */
	private static void clickRow(AdapterView<?> list, int position) {
		// Scrolls the row into view first, so positions below the screen can be clicked as well.
		list.setSelection(position);
		ShadowLooper.idleMainLooper();
		// Child views count from the first visible row, hence the offset; a missing row fails here
		// rather than inside performItemClick.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position, row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The visible list row whose view with this id shows this text. */
	private static int rowWith(AdapterView<?> list, int id, String value) {
		// Only rows laid out now are searched; the match is returned as an adapter position by
		// adding the first visible position.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().equals(value))
				return list.getFirstVisiblePosition() + i;
		}
		throw new AssertionError("no row " + value);
	}

	/** Home → category shortcut → result list → the merchant's row → its detail page, loaded. */
	private DetailActivity detail(int shortcut, String title) {
		MainActivity main = home();
		main.findViewById(shortcut).performClick();
		ResultActivity result = next(main, ResultActivity.class);
		ListView list = (ListView) result.findViewById(R.id.resultList);
		waitForRows(list, 1);
		clickRow(list, rowWith(list, R.id.storeNameText, title));
		final DetailActivity d = next(result, DetailActivity.class);
		// The address stays empty until the merchant's detail load has answered.
		waitFor(() -> text(d, R.id.store_address).length() > 0);
		return d;
	}

	private static List<String> titles(LinearLayout rows) {
		List<String> l = new ArrayList<String>();
		// Activity rows and related-merchant rows both carry their title in relateTitle, so this
		// serves both layouts.
		for (int i = 0; i < rows.getChildCount(); i++)
			l.add(((TextView) rows.getChildAt(i).findViewById(R.id.relateTitle)).getText().toString());
		return l;
	}

	/** Holds the record button, speaks these bytes into the recorder's file and lets go; the file's path. */
	private static String speak(CommentActivity c, byte[] voice) throws Exception {
		// switch_type changes text input to the hold-to-record button, which must be visible
		// before the long click starts recording.
		c.findViewById(R.id.switch_type).performClick();
		View hold = c.findViewById(R.id.longPressbtn);
		assertEquals(View.VISIBLE, hold.getVisibility());
		hold.performLongClick();
		// No audio is captured, so the test reads the recorder's output path from its shadow and
		// writes the bytes there itself.
		String path = shadowOf(c.mediaRecorder).getOutputPath();
		FileOutputStream out = new FileOutputStream(path);
		out.write(voice);
		out.close();
		long now = SystemClock.uptimeMillis();
		// Lifting the finger ends the recording and sends that file as a voice comment.
		hold.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		return path;
	}

	private static byte[] get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Copies until read gives -1 at the end of the stream.
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	@Test
	public void couponsGridOpensTheCouponImagesAndOneFullWidth() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.coupons).performClick();
		CouponsResultActivity coupons = next(main, CouponsResultActivity.class);
		AdapterView<?> grid = (AdapterView<?>) coupons.findViewById(R.id.couponsGridView);
		waitForRows(grid, 3);
		// findViewById returns the first view with this id, here the first grid cell's text.
		assertEquals("小肥羊火锅优惠券", text(coupons, R.id.couponGridText));
		clickRow(grid, 0);
		CouponsDetailActiivty detail = next(coupons, CouponsDetailActiivty.class);
		AdapterView<?> images = (AdapterView<?>) detail.findViewById(R.id.couponsDetailGrioView);
		waitForRows(images, 2);
		assertEquals(2, images.getAdapter().getCount());
		// Clicking image 1 passes only that image's address in imageList.
		clickRow(images, 1);
		CouponsImageActivity image = next(detail, CouponsImageActivity.class);
		assertEquals(Arrays.asList("http://www.shop.example/uploads/coupon/401_2.jpg"),
				image.getIntent().getStringArrayListExtra("imageList"));
		ViewGroup column = (ViewGroup) ((ScrollView) image.findViewById(R.id.scroll)).getChildAt(0);
		// The picture is the column's last child.
		final ImageView picture = (ImageView) column.getChildAt(column.getChildCount() - 1);
		byte[] png = get("http://www.shop.example/uploads/coupon/401_2.jpg");
		final int width = BitmapFactory.decodeByteArray(png, 0, png.length).getWidth();
		// Waits until the shown bitmap has the downloaded image's width, so a placeholder does not
		// pass.
		waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == width);
	}

	@Test
	public void hotActivitiesListShowsTheServersHotActs() {
		MainActivity main = home();
		main.findViewById(R.id.hotAct).performClick();
		HotActResultActivity acts = next(main, HotActResultActivity.class);
		ListView list = (ListView) acts.findViewById(R.id.hotActListView);
		waitForRows(list, 3);
		assertEquals(3, list.getAdapter().getCount());
		rowWith(list, R.id.hotActsListText, "KTV欢唱6.8折");
		rowWith(list, R.id.hotActsListText, "观影7折");
	}

	@Test
	public void searchByHotKeywordAndByTypedKeyword() {
		home();
		base.findViewById(R.id.tab_search).performClick();
		// Clicking the tab makes SearchActivity the host's current local activity.
		SearchActivity search = (SearchActivity) base.getLocalActivityManager().getCurrentActivity();
		ListView hot = (ListView) search.findViewById(R.id.hotList);
		waitForRows(hot, 5);
		clickRow(hot, rowWith(hot, R.id.keyword, "火锅"));
		Intent started = shadowOf(search).peekNextStartedActivity();
		// peek leaves the intent for next(); the from extra names the search screen.
		assertEquals("SearchActivity", started.getStringExtra("from"));
		ResultActivity result = next(search, ResultActivity.class);
		ListView list = (ListView) result.findViewById(R.id.resultList);
		// No footer means the load is done; two hot-pot merchants are expected.
		waitFor(() -> list.getFooterViewsCount() == 0 && list.getChildCount() >= 2); // loaded
		rowWith(list, R.id.storeNameText, "小肥羊火锅");
		rowWith(list, R.id.storeNameText, "川味火锅");

		((EditText) search.findViewById(R.id.search_edittext)).setText("KTV");
		// With text in the field this button searches for it; with none it only shows a toast, as
		// the last test checks.
		search.findViewById(R.id.search_cancel_btn).performClick();
		result = next(search, ResultActivity.class);
		ListView ktv = (ListView) result.findViewById(R.id.resultList);
		waitFor(() -> ktv.getFooterViewsCount() == 0 && ktv.getChildCount() > 0);
		rowWith(ktv, R.id.storeNameText, "麦乐迪KTV");
	}

	@Test
	public void merchantDetailAndAllItsEntries() throws Exception {
		// The account exists before the detail opens, so the save at the end goes through.
		newUser();
		final DetailActivity d = detail(R.id.foodCate, "小肥羊火锅");
		assertEquals("小肥羊火锅", text(d, R.id.title));
		assertEquals("0571-88000101", text(d, R.id.store_phone));
		assertEquals("正宗内蒙古涮羊肉。", text(d, R.id.store_info));
		assertEquals(Arrays.asList("小肥羊火锅8.8折券", "火锅双人套餐(已领完)"), titles((LinearLayout) d.findViewById(R.id.actLayout)));
		List<String> related = titles((LinearLayout) d.findViewById(R.id.relateLayout));
		assertTrue(related.containsAll(Arrays.asList("西湖牛排馆", "知味小吃", "川味火锅")));

		d.findViewById(R.id.storeAddressBtn).performClick();
		MapActivity map = next(d, MapActivity.class);
		map.findViewById(R.id.nav).performClick();
		// The geo URI carries the merchant's coordinates as doubles printed without trailing
		// zeros.
		assertEquals("geo:30.272,120.15", shadowOf(map).getNextStartedActivity().getData().toString());

		d.findViewById(R.id.storePhoneBtn).performClick();
		assertEquals("tel:0571-88000101", shadowOf(d).getNextStartedActivity().getData().toString());

		d.findViewById(R.id.storePhotoBtn).performClick();
		StoreImagesActivity photos = next(d, StoreImagesActivity.class);
		AdapterView<?> grid = (AdapterView<?>) photos.findViewById(R.id.imageGridView);
		waitForRows(grid, 2);
		clickRow(grid, 1);
		ImagesScan scan = next(photos, ImagesScan.class);
		// One second of looper time lets the viewer scroll to the clicked photo, index 1, shown as
		// page 2 of 2.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, ((ScrollLayout) scan.findViewById(R.id.viewpager)).getCurScreen());
		assertEquals("2/2", text(scan, R.id.curPage));

		((LinearLayout) d.findViewById(R.id.actLayout)).getChildAt(0).performClick();
		ActActivity act = next(d, ActActivity.class);
		assertEquals("301", act.getIntent().getStringExtra("act_id"));

		d.findViewById(R.id.comment_store).performClick();
		assertEquals("101", next(d, CommentActivity.class).getIntent().getStringExtra("aid"));

		LinearLayout rel = (LinearLayout) d.findViewById(R.id.relateLayout);
		// The related row is found by its title, since its index in the layout is not fixed by the
		// test.
		rel.getChildAt(titles(rel).indexOf("西湖牛排馆")).performClick();
		final DetailActivity other = next(d, DetailActivity.class);
		waitFor(() -> text(other, R.id.store_address).equals("西湖区北山路12号"));

		d.findViewById(R.id.save_store).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The save is read back from the server's list for the logged-in user, page 1, where 101
		// comes first.
		List<Merchant> saved = app().getMySave(app().getLoginUser().getMid(), 1).getList();
		assertEquals("101", saved.get(0).getAid());
	}

	@Test
	public void commentsListTextVoiceAndPlayback() throws Exception {
		newUser();
		final String me = app().getLoginUser().getUname();
		DetailActivity d = detail(R.id.foodCate, "小肥羊火锅");
		d.findViewById(R.id.comment_store).performClick();
		final CommentActivity c = next(d, CommentActivity.class);
		final ListView list = (ListView) c.findViewById(R.id.commentGv);
		waitForRows(list, 2);
		assertTrue(passesVolumeKey(c));
		List<String> msgs = new ArrayList<String>();
		// Reads the adapter's items rather than the views, so rows off screen count too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			msgs.add(((Comment) list.getAdapter().getItem(i)).getMsg());
		assertTrue(msgs.contains("味道很好，羊肉新鲜"));

		// text
		View submit = c.findViewById(R.id.commentSubmit);
		((EditText) ((View) submit.getParent()).findViewById(R.id.commentInfo)).setText("锅底很香");
		submit.performClick();
		// The new comment is expected at the head of the list, and on the server as the first of
		// 101's comments.
		waitFor(() -> list.getAdapter().getCount() > 0 && "锅底很香".equals(((Comment) list.getAdapter().getItem(0)).getMsg()));
		ShadowLooper.idleMainLooper();
		clickRow(list, 0);
		CommentDetailActivity detail = next(c, CommentDetailActivity.class);
		assertEquals("锅底很香", text(detail, R.id.commentInfo));
		assertEquals(me, text(detail, R.id.userName));
		assertEquals("锅底很香", app().getComment("101").get(0).getMsg());

		// voice: hold, speak (the recorder's file), release
		byte[] voice = "#!AMR\nrecorded voice".getBytes("UTF-8");
		// The bytes only have to round-trip through the upload, so they need not be real audio.
		String path = speak(c, voice);
		waitFor(() -> "voice".equals(((Comment) list.getAdapter().getItem(0)).getType()));
		Comment sent = app().getComment("101").get(0);
		assertEquals("voice", sent.getType());
		// The uploaded voice keeps the recorder file's name, and the voice host serves back
		// exactly the bytes written.
		assertTrue(sent.getVoice().endsWith(new File(path).getName()));
		assertEquals(new String(voice, "UTF-8"), new String(get("http://www.voice-host.example" + sent.getVoice()), "UTF-8"));

		// play: the new voice from its recorded file, the seeded one downloaded from the voice host
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Robolectric's player needs media info for each source; 100 ms long with no preparation
		// delay lets playback start at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Players are collected in creation order, so index 0 belongs to the first click.
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		ShadowLooper.idleMainLooper();
		clickRow(list, 0);
		// The comment just recorded plays straight from its local file, with no download.
		assertEquals(DataSource.toDataSource(path), players.get(0).getDataSource());
		int seeded = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Comment x = (Comment) list.getAdapter().getItem(i);
			if ("voice".equals(x.getType()) && x.getVoice().endsWith("seed101.amr"))
				seeded = i;
		}
		clickRow(list, seeded);
		// The seeded voice is downloaded first, so its player appears only after that answer;
		// waiting for STARTED covers both.
		waitFor(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
		File played = new File(Environment.getExternalStorageDirectory() + "/welvalin/recorder/seed101.amr");
		assertEquals(DataSource.toDataSource(played.getAbsolutePath()), players.get(1).getDataSource());
		// A non-empty file in the recorder folder shows the download was kept there and played
		// from it.
		assertTrue(played.length() > 0);
	}

	@Test
	public void recordingEndsOnACancelledTouchOrAFailedRecorderAndABrokenDownloadIsNotKept() throws Exception {
		newUser();
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class,
				new Intent(app(), CommentActivity.class).putExtra("aid", "101")).setup().get();
		c.findViewById(R.id.switch_type).performClick();
		TextView hold = (TextView) c.findViewById(R.id.longPressbtn);
		hold.performLongClick();
		long now = SystemClock.uptimeMillis();
		// A cancelled touch must end recording like a release: the recorder is back to initial and
		// the label reset.
		hold.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(c.mediaRecorder).getState());
		assertEquals("长按开始", hold.getText().toString());

		// A recorder whose prepare and stop throw checks that a failed start still leaves the
		// button usable after release.
		c.mediaRecorder = new MediaRecorder() { // no microphone
			@Override
			public void prepare() throws IOException {
				throw new IOException("no microphone");
			}

			@Override
			public void stop() { // as a device's recorder that is not recording
				throw new IllegalStateException();
			}
		};
		hold.performLongClick();
		hold.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("长按开始", hold.getText().toString());

		// the connection breaks partway through a voice download
		ServerSocket server = new ServerSocket(0);
		// One-shot server: it promises 9000 bytes, sends a few, and with SO_LINGER 0 the close
		// resets the connection instead of ending it cleanly.
		new Thread(() -> {
			try (Socket s = server.accept()) {
				s.getInputStream().read(new byte[4096]);
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 9000\r\n\r\n#!AMR\n".getBytes("UTF-8"));
				Thread.sleep(500);
				s.setSoLinger(true, 0);
			} catch (Exception e) {
			}
		}).start();
		String dir = Environment.getExternalStorageDirectory() + "/welvalin/recorder/";
		// A fresh ImageView is enough, as only the download's outcome is checked.
		c.downloadAndPlay("http://127.0.0.1:" + server.getLocalPort() + "/broken.amr", dir, new ImageView(c));
		waitFor(() -> "加载文件出错".equals(ShadowToast.getTextOfLatestToast()));
		server.close();
		// The partial download is expected to be removed from the recorder folder.
		assertFalse(new File(dir + "broken.amr").exists());
	}

	@Test
	public void askForADiscountFromAListRow() throws Exception {
		// logged out: the row's 唆要 button asks directly
		MainActivity main = home();
		main.findViewById(R.id.girlCate).performClick();
		ResultActivity result = next(main, ResultActivity.class);
		ListView list = (ListView) result.findViewById(R.id.resultList);
		waitForRows(list, 2);
		View row = list.getChildAt(rowWith(list, R.id.storeNameText, "美丽人生美发") - list.getFirstVisiblePosition());
		row.findViewById(R.id.suoyaoBtn).performClick();
		// clickOnItem(1) picks the dialog's second choice, which the test expects to send the
		// request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> "索要成功".equals(ShadowToast.getTextOfLatestToast()));

		// logged in: SuoyaoActivity with a message
		newUser();
		// Once logged in, the same row's button opens SuoyaoActivity instead of the dialog.
		row.findViewById(R.id.suoyaoBtn).performClick();
		SuoyaoActivity suoyao = next(result, SuoyaoActivity.class);
		assertEquals("107", suoyao.getIntent().getStringExtra("aid"));
		((EditText) suoyao.findViewById(R.id.suoyaoContent)).setText("周末有优惠吗");
		// Cleared so the earlier success toast cannot satisfy the next wait.
		ShadowToast.reset();
		suoyao.findViewById(R.id.suoyaoBtn).performClick();
		waitFor(() -> "索要成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bannerActivityPageAndStoreListPage() {
		final MainActivity main = home();
		final ScrollLayout banner = (ScrollLayout) main.findViewById(R.id.bannerScroll);
		waitFor(() -> banner.getChildCount() == 3);
		banner.getChildAt(1).performClick();
		LxyActActivity act = next(main, LxyActActivity.class);
		assertEquals("KTV欢唱季", text(act, R.id.title));
		assertEquals("http://www.shop-api.example/api/api.php?act=gethd_detail&id=303",
				shadowOf((android.webkit.WebView) act.findViewById(R.id.webview)).getLastLoadedUrl());

		banner.getChildAt(2).performClick();
		LxyActStoreActivity stores = next(main, LxyActStoreActivity.class);
		ListView list = (ListView) stores.findViewById(R.id.storeListView);
		waitForRows(list, 3);
		assertTrue(passesVolumeKey(stores));
		View row = list.getChildAt(rowWith(list, R.id.storeNameText, "星光影城") - list.getFirstVisiblePosition());
		// Joining the three fields with | lets one assert check address, per-person price and
		// discount labels with their prefixes.
		String shown = "";
		for (int id : new int[] { R.id.storeAddress, R.id.renjunText, R.id.storeDiscountText })
			shown += ((TextView) row.findViewById(id)).getText() + "|";
		assertEquals("地址:拱墅区莫干山路9号|人均:￥60|折扣:7.0|", shown);
		clickRow(list, rowWith(list, R.id.storeNameText, "星光影城"));
		final DetailActivity d = next(stores, DetailActivity.class);
		waitFor(() -> text(d, R.id.store_address).equals("拱墅区莫干山路9号"));
	}

	@Test
	public void loggedOutSaveCommentAndRecordOpenLogin() {
		DetailActivity d = detail(R.id.foodCate, "知味小吃");
		d.findViewById(R.id.save_store).performClick();
		// Each action needs a login and opens LoginActivity; next() takes each intent, so the
		// following check sees only the new one.
		next(d, LoginActivity.class);
		d.findViewById(R.id.comment_store).performClick();
		CommentActivity c = next(d, CommentActivity.class);
		((EditText) c.findViewById(R.id.commentInfo)).setText("不错");
		c.findViewById(R.id.commentSubmit).performClick();
		next(c, LoginActivity.class);
		c.findViewById(R.id.switch_type).performClick();
		// Starting a recording also asks for login first.
		c.findViewById(R.id.longPressbtn).performLongClick();
		next(c, LoginActivity.class);
	}

	@Test
	public void theFirstTextOrVoiceCommentHidesTheNoCommentsText() throws Exception {
		newUser();
		// Neither merchant has comments, so no_data must appear first; 107 gets a text comment and
		// 108 a voice one.
		for (String aid : new String[] { "107", "108" }) { // merchants no one has commented on
			CommentActivity c = Robolectric.buildActivity(CommentActivity.class,
					new Intent(app(), CommentActivity.class).putExtra("aid", aid)).setup().get();
			View none = c.findViewById(R.id.no_data);
			// no_data becomes visible only after the empty comment load answers.
			waitFor(() -> none.getVisibility() == View.VISIBLE);
			if (aid.equals("107")) {
				((EditText) c.findViewById(R.id.commentInfo)).setText("第一条");
				c.findViewById(R.id.commentSubmit).performClick();
			} else
				speak(c, "#!AMR\nfirst".getBytes("UTF-8"));
			ListView list = (ListView) c.findViewById(R.id.commentGv);
			waitFor(() -> list.getAdapter().getCount() == 1);
			// The first comment of either kind hides no_data again.
			assertEquals(View.GONE, none.getVisibility());
		}
	}

	@Test
	public void failedCouponAndHotActivityLoadsCloseTheirLoadingDialogAndSaySo() {
		String couponsUrl = URLs.coupons_url, couponsDetailUrl = URLs.coupons_detail_url, hotActsUrl = URLs.hot_act_url;
		// All three point at an unknown act so each screen's first load fails.
		URLs.coupons_url = URLs.coupons_detail_url = URLs.hot_act_url = URLs.API2 + "act=noSuchAct";
		try {
			for (Class<? extends Activity> screen : Arrays.asList(CouponsResultActivity.class,
					CouponsDetailActiivty.class, HotActResultActivity.class)) {
				ShadowToast.reset();
				Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra("aid", "401")).setup();
				// Each screen shows a LoadingDialog during its load; it must close after the
				// failure and the error toast must show.
				Dialog loading = ShadowDialog.getLatestDialog();
				assertTrue(loading instanceof LoadingDialog);
				waitFor(() -> !loading.isShowing());
				assertEquals("加载出错", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			URLs.coupons_url = couponsUrl;
			URLs.coupons_detail_url = couponsDetailUrl;
			URLs.hot_act_url = hotActsUrl;
		}
	}

	@Test
	public void emptyInputIsRefusedAndServerRefusalsAreShown() throws Exception {
		home();
		base.findViewById(R.id.tab_search).performClick();
		SearchActivity search = (SearchActivity) base.getLocalActivityManager().getCurrentActivity();
		// Searching with an empty field is refused before any screen starts.
		search.findViewById(R.id.search_cancel_btn).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		newUser();
		SuoyaoActivity suoyao = Robolectric.buildActivity(SuoyaoActivity.class,
				new Intent(app(), SuoyaoActivity.class).putExtra("aid", "999")).setup().get();
		suoyao.findViewById(R.id.suoyaoBtn).performClick();
		// Empty content is refused locally, before any request.
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		((EditText) suoyao.findViewById(R.id.suoyaoContent)).setText("有优惠吗");
		suoyao.findViewById(R.id.suoyaoBtn).performClick();
		// The server's refusal message is shown as the toast.
		waitFor(() -> "商户不存在".equals(ShadowToast.getTextOfLatestToast()));

		Merchant gone = new Merchant();
		gone.setAid("999");
		// A detail page for an unknown merchant reports its failed load with the error toast.
		Robolectric.buildActivity(DetailActivity.class,
				new Intent(app(), DetailActivity.class).putExtra("merchant", gone)).setup();
		waitFor(() -> "加载出错".equals(ShadowToast.getTextOfLatestToast()));
	}
}
