/*
 * Robolectric tests that drive the account pages reached from the me tab, checking both what the
 * screens show and what the server then stores. Most tests register a fresh user so that their
 * saved stores, coupons and coins do not mix. Pages are opened by clicking a view and then
 * following the started activity of the expected class. Dialogs are answered through the
 * latest-alert shadow. Failures are forced by pointing a static URL in URLs at an unknown act, and
 * a finally block puts the URL back so later tests are not broken.
 */
package com.dalbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalin.app.api.URLs;
import com.welvalin.app.util.SharedPreferencesUtil;
import com.welvalin.app.widget.Text_Rubbler;
import com.welvalin.entity.LeQuan;
import com.welvalin.entity.ResultEntity;
import com.welvalin.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account pages reached from the me tab, and their rules and error paths. */
public class AccountPagesTest extends AppTestBase {

	/**
	 * Appended to each generated name so that two registrations in the same millisecond still
	 * differ.
	 */
	private static int users;

	/** Registers and logs in a new user, so tests that change the server's store don't meet. */
	private static User fresh() throws Exception {
		// Keeping only the millisecond remainder modulo 100000000 bounds the name to eight digits
		// plus the counter, as in "acc12345678_0"; register returns "1" on success, and any other
		// result fails here.
		String name = "acc" + System.currentTimeMillis() % 100000000 + "_" + users++;
		assertEquals("1", app().register(name, "pw1234", "", "android", "1.0", ""));
		return login(name, "pw1234");
	}

	/** The tab host as the app opens it after the guide (on the home tab). */
	private static BaseActivity base() {
		// Written before tabs() builds the tab host, so that a current login time is already
		// stored when the host starts.
		app().getSharedPreferences(SharedPreferencesUtil.name, Context.MODE_PRIVATE).edit()
				.putLong(SharedPreferencesUtil.loginTime, System.currentTimeMillis()).commit();
		return tabs();
	}

	private static MeActivity meTab() {
		BaseActivity base = base();
		// The click swaps the embedded activity; the cast below fails if the current activity is
		// not the me tab's.
		base.findViewById(R.id.tab_me).performClick();
		return (MeActivity) base.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Clicks the entry view on the me tab, then returns the activity of type cls that the click
	 * started.
	 */
	private static <T extends Activity> T open(MeActivity me, int entry, Class<T> cls) {
		me.findViewById(entry).performClick();
		return follow(me, cls);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The latest alert's message (a ProgressDialog counts as the latest alert while shown). */
	private static String shown() {
		// String.valueOf turns a null message into the text "null" rather than throwing, so a wait
		// on this value keeps polling.
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	/** Types into the latest dialog's own field (if given) and presses its positive button. */
	private static void answer(String input) {
		// Null is for dialogs with no input field, such as plain confirmations, which are only
		// accepted.
		if (input != null)
			((EditText) shadowOf(dialog()).getView()).setText(input);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main thread before the caller goes on to check
		// results.
		ShadowLooper.idleMainLooper();
	}

	/** Saves n coupons drawn at the snack shop's act (304), paid with the coins for sharing each merchant. */
	private static void coupons(User user, int n) throws Exception {
		// Shares each merchant from 101 to 112 once so the user holds enough coins to pay for the
		// shakes below.
		for (int aid = 101; aid <= 112; aid++)
			app().isShare(String.valueOf(aid), user.getMid());
		// Only a save that returns "1" counts towards n, so shakes that are not saved are simply
		// retried.
		while (n > 0) {
			LeQuan q = app().shake("304", user.getMid(), "0");
			if ("1".equals(app().saveLequan(q.getLe_bh(), user.getMid(), q.getAid(), q.getDiscountValue(), q.getZ_type())))
				n--;
		}
	}

	private static void clickRow(ListView list, int position) {
		// ListView creates its rows lazily, so wait until the row exists; getChildAt counts from
		// the first visible row, so position matches the adapter position only while the list is
		// scrolled to the top.
		waitFor(() -> list.getChildCount() > position);
		View row = list.getChildAt(position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/**
	 * First save of personal details awards 30 coins; saving again in the same visit awards
	 * nothing; the server then holds the chosen values.
	 */
	@Test
	public void personalDetailsAreSavedAndTheNewFieldsEarnCoins() throws Exception {
		User user = fresh();
		AddUserInfoActivity info = open(meTab(), R.id.adduserinfo, AddUserInfoActivity.class);
		// The latest dialog right after opening is the loading one; the fields are touched only
		// after it closes.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		info.findViewById(R.id.birthdayBtn).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 4 is May and the saved birthday reads
		// "1991-5-6".
		date.updateDate(1991, 4, 6);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		info.findViewById(R.id.man).performClick();
		info.findViewById(R.id.jobBtn).performClick();
		// List item 2 is saved as vocation "1500", and item 3 of the degree list as education "4",
		// as the final assertion shows.
		shadowOf(dialog()).clickOnItem(2);
		info.findViewById(R.id.degreeBtn).performClick();
		shadowOf(dialog()).clickOnItem(3);
		((EditText) info.findViewById(R.id.phoneEdit)).setText("13900000001");
		((EditText) info.findViewById(R.id.QQEdit)).setText("20002");
		info.findViewById(R.id.submit).performClick();
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("感谢参与，您获得了30个乐币", shown());
		// Cleared so that the next wait sees the second save's toast rather than the first one.
		ShadowToast.reset();
		info.findViewById(R.id.submit).performClick(); // again in the same visit: nothing new
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shown().contains("乐币"));
		// Logs in again to read the server's coin count, not the one cached on the client.
		assertEquals("30", app().login(user.getUserid(), "pw1234").getLeb_num());
		User saved = app().userdetail(user.getMid());
		assertEquals("男|1991-5-6|1500|4|13900000001|20002", saved.getSex() + "|" + saved.getBirthday() + "|" + saved.getVocation() + "|"
				+ saved.getEducation() + "|" + saved.getMobile() + "|" + saved.getQq());
	}

	@Test
	public void favouritesListOpensTheMerchant() throws Exception {
		User user = fresh();
		app().saveStore("101", user.getMid(), "小肥羊火锅");
		app().saveStore("103", user.getMid(), "知味小吃");
		MySaveActivity save = open(meTab(), R.id.me_save, MySaveActivity.class);
		ListView list = (ListView) save.findViewById(R.id.saveList);
		waitFor(() -> list.getChildCount() == 2);
		// The store saved later, 103, is in row 0, so the list shows the latest save first.
		assertEquals("知味小吃", ((TextView) list.getChildAt(0).findViewById(R.id.storeNameText)).getText().toString());
		clickRow(list, 1);
		DetailActivity detail = follow(save, DetailActivity.class);
		waitFor(() -> text(detail, R.id.store_address).contains("文三路101号"));
	}

	@Test
	public void myCouponsListFiltersAndOpensTheCoupon() throws Exception {
		User user = fresh();
		LeQuan won = app().guajiang(user.getMid());
		assertEquals("1", app().saveLequan(won.getLe_bh(), user.getMid(), won.getAid(), won.getDiscountValue(), won.getZ_type()));
		MyLequanActivity mine = open(meTab(), R.id.me_lequan, MyLequanActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.lequanList);
		// Also waits for the coupon number view, since the single row can be a loading row before
		// the data arrives.
		waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.lequan_item_num) != null);
		assertEquals("编号:" + won.getLe_bh(), ((TextView) list.getChildAt(0).findViewById(R.id.lequan_item_num)).getText().toString());
		mine.findViewById(R.id.lequanOrder).performClick();
		// Filter item 2 matches no coupon, so the no-data view shows; item 1 shows the saved
		// coupon again.
		shadowOf(dialog()).clickOnItem(2);
		waitFor(() -> mine.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount());
		mine.findViewById(R.id.lequanOrder).performClick();
		shadowOf(dialog()).clickOnItem(1);
		waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.lequan_item_num) != null);
		clickRow(list, 0);
		LeQuanActivity lequan = follow(mine, LeQuanActivity.class);
		assertEquals("乐券编号：" + won.getLe_bh(), text(lequan, R.id.leNumText));
		// The coupon is already saved, so its page hides the save button.
		assertEquals(View.GONE, lequan.findViewById(R.id.lequan_save).getVisibility());
	}

	@Test
	public void scratchedCouponIsSavedCheckedAtTheShopAndShowsItsInfoAndShop() throws Exception {
		User user = fresh();
		MeActivity me = meTab();
		Text_Rubbler card = (Text_Rubbler) me.findViewById(R.id.rubbler);
		// The card text shows a code once it is ready; the same code, read from me.guanjiangCode,
		// is typed into the claim dialog.
		waitFor(() -> card.getText().toString().contains("验证码"));
		me.findViewById(R.id.lingjiang).performClick();
		answer(String.valueOf(me.guanjiangCode));
		LeQuanActivity lequan = follow(me, LeQuanActivity.class);
		assertEquals("牛排套餐立减20元", text(lequan, R.id.name));

		lequan.findViewById(R.id.lequan_save).performClick();
		waitFor(() -> "已保存".equals(((Button) lequan.findViewById(R.id.lequan_save)).getText().toString()));
		assertEquals(1, app().getLequan(user.getMid(), "1", "未使用").getResultCount());
		lequan.findViewById(R.id.lequan_yanzheng).performClick();
		// "1020" is the shop password that passes the check here and turns the coupon from unused
		// to used on the server.
		answer("1020");
		waitFor(() -> "已验证".equals(((Button) lequan.findViewById(R.id.lequan_yanzheng)).getText().toString()));
		assertEquals(1, app().getLequan(user.getMid(), "1", "已使用").getResultCount());

		lequan.findViewById(R.id.lequan_info).performClick();
		LequanInfoActivity info = follow(lequan, LequanInfoActivity.class);
		assertEquals("双人套餐立减20元", text(info, R.id.lequan_note));
		lequan.findViewById(R.id.lequan_store).performClick();
		LequanStoreInfoActivity store = follow(lequan, LequanStoreInfoActivity.class);
		assertEquals("西湖区北山路12号", text(store, R.id.address));
		store.findViewById(R.id.addressLay).performClick();
		MapActivity map = follow(store, MapActivity.class);
		assertTrue(text(map, R.id.map).contains("120.156"));
		store.findViewById(R.id.storeBtn).performClick();
		DetailActivity detail = follow(store, DetailActivity.class);
		waitFor(() -> text(detail, R.id.store_address).contains("北山路12号"));
	}

	@Test
	public void messagesOpenTheirPageOrTheirAct() throws Exception {
		// Uses the shared "test" account, which already has three messages: row 0 opens a page and
		// row 1 opens act 303.
		login("test", "123456");
		MyMessageActivity msgs = open(meTab(), R.id.message, MyMessageActivity.class);
		ListView list = (ListView) msgs.findViewById(R.id.msgListview);
		waitFor(() -> list.getChildCount() == 3);
		clickRow(list, 0);
		MessageURLActivity page = follow(msgs, MessageURLActivity.class);
		assertEquals("系统通知", text(page, R.id.title));
		clickRow(list, 1);
		ActActivity act = follow(msgs, ActActivity.class);
		assertEquals("303", act.getIntent().getStringExtra("act_id"));
		assertEquals("KTV欢唱季开始了", act.getIntent().getStringExtra("storeName"));
	}

	@Test
	public void crashPromptLeadsToFeedbackThatEarnsTenCoinsOrToACall() throws Exception {
		// Feeding a crash to the default handler makes the next tab host start with the crash
		// prompt; accepting it leads to feedback worth 10 coins, and the phone button leads to a
		// call.
		User user = fresh();
		// AppContext made AppException the default handler; it records the crash and hands on
		// to the handler before it (here the previous tests' ones, then none)
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
		MainActivity main = (MainActivity) base().getLocalActivityManager().getCurrentActivity();
		assertEquals("程序在上次运行时发生了崩溃，程序猿哥哥渴望得到您的反馈信息", shown());
		answer(null);
		FeedbackActivity feedback = follow(main, FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.feedbackContent)).setText("搜索有时很慢");
		((EditText) feedback.findViewById(R.id.feedbackPhone)).setText("me@example.com");
		feedback.findViewById(R.id.submit).performClick();
		waitFor(() -> shown().equals("感谢您的反馈，您获得了10个乐币"));
		answer(null);
		// The client's logged-in user and a fresh server login both read 10 coins.
		assertEquals("10", app().getLoginUser().getLeb_num());
		assertEquals("10", app().login(user.getUserid(), "pw1234").getLeb_num());

		feedback.findViewById(R.id.phone).performClick();
		// Accepting the call prompt starts a CALL intent to the support number.
		answer(null);
		Intent call = shadowOf(feedback).getNextStartedActivity();
		assertEquals("android.intent.action.CALL tel:4000123456", call.getAction() + " " + call.getData());
	}

	// ---- rules and error paths

	@Test
	public void storedDetailsAreShownAndEarnNoCoinsAgain() throws Exception {
		// Details already on the server are shown in the form, and saving them again awards no
		// coins and leaves them unchanged.
		User user = fresh();
		app().regdetail(user.getMid(), "女", "1995-5-6", "2000", "5", "13900000002", "30003");
		AddUserInfoActivity info = open(meTab(), R.id.adduserinfo, AddUserInfoActivity.class);
		waitFor(() -> text(info, R.id.jobText).equals("教师"));
		assertEquals("1995-5-6|硕士|30003", text(info, R.id.birthdayText) + "|" + text(info, R.id.degreeText) + "|"
				+ text(info, R.id.QQEdit));
		info.findViewById(R.id.submit).performClick();
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shown().contains("乐币"));
		assertEquals("女", app().userdetail(user.getMid()).getSex());
	}

	@Test
	public void detailsThatFailedToLoadAreNotSubmitted() throws Exception {
		User user = fresh();
		String url = URLs.userdetail;
		// Points the details URL at an unknown act so that loading fails; the finally block
		// restores it.
		URLs.userdetail = URLs.API + "act=noSuchAct";
		try {
			AddUserInfoActivity info = open(meTab(), R.id.adduserinfo, AddUserInfoActivity.class);
			waitFor(() -> "个人信息加载失败，请重试".equals(shown()));
			dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			((EditText) info.findViewById(R.id.QQEdit)).setText("20002");
			info.findViewById(R.id.submit).performClick();
			// The form refuses to submit after a failed load, so the QQ number never reaches the
			// server, as the check below confirms.
			assertEquals("个人信息加载失败，请重试", ShadowToast.getTextOfLatestToast());
		} finally {
			URLs.userdetail = url;
		}
		assertEquals("", app().userdetail(user.getMid()).getQq());
	}

	@Test
	public void deletingAFavouriteAsksToLogInWhenLoggedOutElseRemovesIt() throws Exception {
		User user = fresh();
		app().saveStore("101", user.getMid(), "小肥羊火锅");
		app().saveStore("104", user.getMid(), "麦乐迪KTV");
		MySaveActivity save = open(meTab(), R.id.me_save, MySaveActivity.class);
		ListView list = (ListView) save.findViewById(R.id.saveList);
		waitFor(() -> list.getChildCount() == 2);
		// Logged out, the delete button opens the login page instead of deleting anything.
		app().setLogin(false);
		list.getChildAt(0).findViewById(R.id.suoyaoBtn).performClick();
		follow(save, LoginActivity.class);
		app().setLogin(true);
		list.getChildAt(0).findViewById(R.id.suoyaoBtn).performClick();
		answer(null);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Row 0 held the later-saved 104, so after the delete only 101 remains, both in the list
		// and on the server.
		assertEquals("小肥羊火锅", ((TextView) list.getChildAt(0).findViewById(R.id.storeNameText)).getText().toString());
		assertEquals(1, app().getMySave(user.getMid(), 1).getResultCount());
	}

	@Test
	public void deletingACouponRemovesItsRowAndAStaleOneIsRefused() throws Exception {
		User user = fresh();
		LeQuan scratched = app().guajiang(user.getMid());
		// getShakeResult carries its coupon in the result's object field.
		LeQuan shaken = (LeQuan) app().getShakeResult(user.getMid()).getObject();
		for (LeQuan q : new LeQuan[] { scratched, shaken })
			assertEquals("1", app().saveLequan(q.getLe_bh(), user.getMid(), q.getAid(), q.getDiscountValue(), q.getZ_type()));
		MyLequanActivity mine = open(meTab(), R.id.me_lequan, MyLequanActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.lequanList);
		waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() >= 2);
		longPress(list, 0);
		// A long press only opens the confirm dialog; it must not also open the coupon page.
		assertNull(shadowOf(mine).getNextStartedActivity()); // the press opens the dialog only
		answer(null);
		waitFor(() -> list.getAdapter().getCount() == 1);
		ResultEntity<LeQuan> left = app().getLequan(user.getMid(), "1", "");
		// The shaken coupon, saved later and shown first, was the one deleted, so the scratched
		// one is left.
		assertEquals(scratched.getLe_bh(), left.getList().get(0).getLe_bh());
		// Deleting the last coupon on the server first makes the next delete from the stale row
		// fail, and the row stays.
		assertEquals("1", app().delLequan(user.getMid(), left.getList().get(0).getId()));
		list.getChildAt(0).performLongClick();
		answer(null);
		waitFor(() -> "删除乐券失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aWrongShopPasswordOrAUsedCouponFailsTheCheckAndALostDrawShowsNoCoupon() throws Exception {
		User user = fresh();
		LeQuan won = app().guajiang(user.getMid());
		app().saveLequan(won.getLe_bh(), user.getMid(), won.getAid(), won.getDiscountValue(), won.getZ_type());
		MyLequanActivity mine = open(meTab(), R.id.me_lequan, MyLequanActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.lequanList);
		waitFor(() -> list.getAdapter().getCount() == 1);
		clickRow(list, 0);
		LeQuanActivity lequan = follow(mine, LeQuanActivity.class);
		// The wrong password "1030" leaves the coupon unused, so the count stays 1; "1020" uses
		// it, so the count drops to 0.
		for (String pwd : new String[] { "1030", "1020" }) {
			ShadowToast.reset();
			lequan.findViewById(R.id.lequan_yanzheng).performClick();
			answer(pwd);
			// Success disables the check button and failure shows a toast; either one ends the
			// wait.
			waitFor(() -> !lequan.findViewById(R.id.lequan_yanzheng).isEnabled() || "验证失败".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(pwd.equals("1030") ? 1 : 0, app().getLequan(user.getMid(), "1", "未使用").getResultCount());
		}
		clickRow(list, 0);
		// Reopening the coupon after it is used and checking it again fails.
		LeQuanActivity again = follow(mine, LeQuanActivity.class);
		ShadowToast.reset();
		again.findViewById(R.id.lequan_yanzheng).performClick();
		answer("1020");
		waitFor(() -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));

		// An empty LeQuan stands for a lost draw, so its page shows the no-coupon view and hides
		// the coupon itself.
		LeQuanActivity lost = Robolectric.buildActivity(LeQuanActivity.class,
				new Intent(app(), LeQuanActivity.class).putExtra("lequan", new LeQuan())).setup().get();
		assertEquals(View.VISIBLE, lost.findViewById(R.id.no_lequanScro).getVisibility());
		assertEquals(View.GONE, lost.findViewById(R.id.lequanScro).getVisibility());
	}

	@Test
	public void deletingAMessageRemovesIt() throws Exception {
		User user = fresh();
		String url = URLs.myMessage;
		URLs.myMessage = URLs.API + "act=noSuchAct";
		MyMessageActivity msgs = open(meTab(), R.id.message, MyMessageActivity.class);
		ListView list = (ListView) msgs.findViewById(R.id.msgListview);
		try {
			// After the load fails, the list holds only the footer row, which offers a retry.
			waitFor(() -> "加载失败，点击重试".equals(msgs.footeText.getText().toString()));
			// Position 0 is the footer, which has no message behind it, so no delete dialog may
			// appear.
			longPress(list, 0); // the footer row: no message to delete
			assertNull(dialog());
		} finally {
			URLs.myMessage = url;
		}
		// The URL is already restored, and clicking the footer row loads the list again.
		clickRow(list, 0); // tried again
		waitFor(() -> list.getFooterViewsCount() == 0 && list.getChildCount() == 1);
		longPress(list, 0);
		assertNull(shadowOf(msgs).getNextStartedActivity()); // the press opens the dialog only
		answer(null);
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, app().myMessage(user.getMid(), 1).getResultCount());
	}

	@Test
	public void feedbackNeedsTextAndEarnsCoinsOncePerDayAndOnlyWhenLoggedIn() throws Exception {
		User user = fresh();
		// Built directly rather than from the me tab; empty content is refused with an alert
		// before any request is sent.
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText content = (EditText) feedback.findViewById(R.id.feedbackContent);
		feedback.findViewById(R.id.submit).performClick();
		assertEquals("内容不能为空", shown());
		for (int i = 0; i < 3; i++) {
			// The user is cleared on the third pass, so that feedback is sent while logged out.
			if (i == 2)
				app().setUser(null);
			ShadowToast.reset();
			content.setText("第" + i + "条");
			feedback.findViewById(R.id.submit).performClick();
			waitFor(() -> shown().startsWith("感谢") || "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
			// Only the first feedback of the day earns coins: the second is the same day and the
			// third is logged out.
			assertEquals(i == 0, shown().equals("感谢您的反馈，您获得了10个乐币"));
			if (i == 0)
				answer(null);
		}
		// user is the object fresh() got back, and it reads 10, so the award updated that same
		// instance on the client.
		assertEquals("10", user.getLeb_num());
		assertEquals("10", app().login(user.getUserid(), "pw1234").getLeb_num());
	}

	@Test
	public void myCouponsAskForAFailedPageAgainAndTheirFooterRowOpensNothing() throws Exception {
		User user = fresh();
		// Eleven coupons fill the first page of 10 and put one on a second page.
		coupons(user, 11);
		MyLequanActivity mine = open(meTab(), R.id.me_lequan, MyLequanActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.lequanList);
		waitFor(() -> list.getAdapter().getCount() == 10);
		String url = URLs.getlequan;
		URLs.getlequan = URLs.API + "act=noSuchAct";
		try {
			// Scrolling to row 9, the last row of page 1, asks for page 2, which fails against the
			// unknown act.
			scrollOn(list, 9);
			// pageIndex staying at 1 shows that the failed page was not counted as loaded.
			waitFor(() -> mine.pageIndex == 1); // page 2 failed
			assertEquals("加载失败，请重试", ShadowToast.getTextOfLatestToast());
			URLs.getlequan = url;
			// With the URL restored, the drag asks for page 2 again and brings the count to 11.
			drag(list, 300, 100);
			waitFor(() -> list.getAdapter().getCount() == 11);

			// the filter changed twice in a row: one loading row, then the last filter's coupons only
			for (int item = 0; item < 2; item++) {
				mine.findViewById(R.id.lequanOrder).performClick();
				shadowOf(dialog()).clickOnItem(item);
			}
			// The two filter changes share one loading footer rather than adding one each.
			assertEquals(1, list.getFooterViewsCount());
			waitFor(() -> list.getAdapter().getCount() >= 10);
			// The sleep and idle give any late page from the first filter time to arrive; the
			// count must still be 10.
			Thread.sleep(500);
			ShadowLooper.idleMainLooper();
			assertEquals(10, list.getAdapter().getCount());

			URLs.getlequan = URLs.API + "act=noSuchAct";
			mine.findViewById(R.id.lequanOrder).performClick();
			shadowOf(dialog()).clickOnItem(1); // reloads; the footer row stays while it loads
			// While the reload runs the rows are cleared, so adapter position 0 is the footer row.
			View footer = list.getAdapter().getView(0, null, list);
			list.performItemClick(footer, 0, 0);
			list.getOnItemLongClickListener().onItemLongClick(list, footer, 0, 0);
			// Neither a click nor a long click on the footer row may start any activity.
			assertNull(shadowOf(mine).getNextStartedActivity());
		} finally {
			URLs.getlequan = url;
		}
	}
}
