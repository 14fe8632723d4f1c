/*
 * Robolectric tests for the WeChat and Weibo share-result entry activities and for the QQ, Weibo
 * and Renren buttons on a logged-out LoginActivity. Share tests build an entry activity whose
 * intent carries only the SDK's int error-code extra, then check the toast, the reward dialog and
 * the coin balance. Sign-in tests hand an account over first, click a button, and end by checking
 * the stored login prefs and that a fresh AppStart logs the same member back in.
 */
package com.dalbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalbevex.wxapi.WBEntryActivity;
import com.dalbevex.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.welvalin.app.AppStart;
import com.welvalin.app.renren.LoginWebActivity;
import com.welvalin.app.util.SharedPreferencesUtil;
import com.welvalin.entity.User;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Share results from WeChat and Weibo, Renren/QQ/Weibo sign-in, and AppStart's auto-login with them. */
@ConscryptMode(ConscryptMode.Mode.OFF) // Renren's sign-in is https; the JDK's TLS fails with Robolectric's Conscrypt first
public class SocialTest extends AppTestBase {

	/**
	 * Static and never reset, so it keeps counting across every test in the class run.
	 */
	private static int seq;

	private static String fresh() {
		// Always nine digits: the clock's last eight digits plus a leading digit 1 to 9 from seq,
		// so calls in one millisecond still differ. For example, a clock ending 12345678 gives
		// 112345678 with seq 0 and 212345678 with seq 1.
		return String.valueOf(System.currentTimeMillis() % 100000000 + 100000000L * (1 + seq++ % 9));
	}

	private static SharedPreferences prefs() {
		return app().getSharedPreferences(SharedPreferencesUtil.name, Context.MODE_PRIVATE);
	}

	/** A new member, logged in as after LoginActivity. */
	private static User member() throws Exception {
		String name = "so" + fresh();
		// register must answer "1" before the login is tried; the fresh name keeps reruns from
		// colliding with earlier members.
		assertEquals("1", app().register(name, "pw", "", "android", "1.0", ""));
		return login(name, "pw");
	}

	/** The entry activity as the WeChat / Weibo app starts it, with the share result in its intent. */
	private static <T extends Activity> T shareResult(Class<T> entry, String extra, int errCode) {
		// The only extra is the error code, under the key that the IWXAPI or IWeiboAPI factory
		// reads; setup() runs create, start and resume before the activity is returned.
		Intent intent = new Intent().setClassName(app().getPackageName(), entry.getName()).putExtra(extra, errCode);
		return Robolectric.buildActivity(entry, intent).setup().get();
	}

	/** The reward dialog's 领取, then the isShare check's +10 coins on the local user. */
	private static void takeReward(User user) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("感谢分享，您获得了10个乐币", String.valueOf(shadowOf(dialog).getMessage()));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The coins land on the same User object the caller holds, so the test waits for "10"
		// instead of asserting right after the click.
		waitFor(() -> "10".equals(user.getLeb_num()));
	}

	/** The login screen as MeActivity opens it, logged out, after the first run (so AppStart logs in again). */
	private static LoginActivity loginScreen() {
		app().setLogin(false);
		// commit() writes synchronously, so the flag is already false when AppStart reads it
		// later.
		prefs().edit().putBoolean(SharedPreferencesUtil.isFirst, false).commit();
		return Robolectric.buildActivity(LoginActivity.class, new Intent(app(), LoginActivity.class)).setup().get();
	}

	/** What the WebView does with Renren's page: load it, follow its redirect to redirect_uri, finish that page. */
	private static void renrenPage(LoginWebActivity web) throws Exception {
		WebView view = (WebView) web.findViewById(R.id.webView);
		// Spaces are encoded because they are not allowed in the request line the connection
		// sends.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl().replace(" ", "%20"))
				.openConnection();
		// Otherwise the connection would follow the redirect itself and the first response's
		// Location header would be lost.
		c.setInstanceFollowRedirects(false);
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.shouldOverrideUrlLoading(view, c.getHeaderField("Location"));
		client.onPageFinished(view, view.getUrl());
	}

	/** The login went through weiboLogin with this type, was stored, and a later AppStart logs in with it. */
	private static void assertStoredAndLoggedInAgain(String type, String loginType, String openId, String name) {
		User user = app().getLoginUser();
		assertEquals(type, user.getMtype());
		assertEquals(loginType, prefs().getString(SharedPreferencesUtil.loginType, ""));
		assertEquals(openId, prefs().getString(SharedPreferencesUtil.openId, ""));
		assertEquals(name, prefs().getString(SharedPreferencesUtil.openName, ""));
		// With the login flag and user cleared, only the stored prefs are left for the AppStart
		// below to log in from.
		app().setLogin(false);
		app().setUser(null);
		Robolectric.buildActivity(AppStart.class).setup();
		waitFor(() -> app().isLogin());
		// The same mid shows the auto-login reached the member that the social login made, not a
		// new one.
		assertEquals(user.getMid(), app().getLoginUser().getMid());
		assertEquals(type, app().getLoginUser().getMtype());
	}

	@Test
	public void weChatShareOfALoggedInUserOffersTheRewardAndIsShareAddsTheCoins() throws Exception {
		User user = member();
		WXEntryActivity.aid = "101";
		WXEntryActivity wx = shareResult(WXEntryActivity.class, IWXAPI.EXTRA_ERRCODE, 0);
		takeReward(user);
		assertTrue(wx.isFinishing());
		// Logging in again reads the balance afresh, so the coins are shown to be kept beyond the
		// local User.
		assertEquals("10", app().login(user.getUserid(), "pw").getLeb_num());
	}

	@Test
	public void weiboShareStartingTheEntryActivityOffersTheRewardAndIsShareAddsTheCoins() throws Exception {
		User user = member();
		WBEntryActivity.aid = "102";
		shareResult(WBEntryActivity.class, IWeiboAPI.EXTRA_ERRCODE, 0);
		// Unlike WeChat, Weibo's success toast comes before the reward dialog.
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		takeReward(user);
		assertEquals("10", app().login(user.getUserid(), "pw").getLeb_num());
	}

	@Test
	public void shareResultsWithoutARewardThankOrClose() {
		// Logged out, no code may lead to a reward dialog.
		app().setLogin(false);
		assertTrue(shareResult(WXEntryActivity.class, IWXAPI.EXTRA_ERRCODE, 0).isFinishing());
		assertEquals("感谢您的分享", ShadowToast.getTextOfLatestToast());
		assertTrue(shareResult(WXEntryActivity.class, IWXAPI.EXTRA_ERRCODE, -2).isFinishing());
		assertTrue(shareResult(WXEntryActivity.class, IWXAPI.EXTRA_ERRCODE, -4).isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shareResult(WBEntryActivity.class, IWeiboAPI.EXTRA_ERRCODE, 1);
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
		shareResult(WBEntryActivity.class, IWeiboAPI.EXTRA_ERRCODE, 2);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		// Cleared so that the null check after code 3 is not met by the earlier failure toast.
		ShadowToast.reset();
		shareResult(WBEntryActivity.class, IWeiboAPI.EXTRA_ERRCODE, 3); // no such code: nothing to say
		assertNull(ShadowToast.getLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void renrenButtonLogsInThroughLoginWebActivityAndClosesTheLogin() throws Exception {
		String id = fresh();
		StubServer.setRenrenAccount(id, "人人" + id);
		LoginActivity login = loginScreen();
		login.findViewById(R.id.renrenLoginBtn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(login.REQUEST_CODE_RENREN, started.requestCode);
		LoginWebActivity web = Robolectric.buildActivity(LoginWebActivity.class, started.intent).setup().get();
		renrenPage(web);
		waitFor(() -> web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		// The web activity's result is handed back by hand, since Robolectric does not pass
		// results between separately built activities.
		shadowOf(login).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertTrue(login.isFinishing());
		// Renren logins are stored with mtype "4", with the id and name given before the click.
		assertStoredAndLoggedInAgain("4", SharedPreferencesUtil.loginTypeRenren, id, "人人" + id);
	}

	@Test
	public void qqButtonLogsInThroughTheTokenKeeperAndRedirectToUserInfo() {
		String openId = "QQ" + fresh();
		Tencent.setSignedInAccount(openId, "企鹅" + openId);
		LoginActivity login = loginScreen();
		login.findViewById(R.id.qqLoginBtn).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// QQ logins are stored with mtype "3".
		assertStoredAndLoggedInAgain("3", SharedPreferencesUtil.loginTypeQQ, openId, "企鹅" + openId);
	}

	@Test
	public void weiboButtonLogsInThroughAuthorizeAndItsAuthDialogListener() {
		String uid = fresh();
		WeiboSDK.setSignedInAccount(uid, "微博" + uid);
		LoginActivity login = loginScreen();
		login.findViewById(R.id.sinaLoginBtn).performClick();
		waitFor(() -> login.isFinishing());
		// Weibo logins are stored with mtype "2".
		assertStoredAndLoggedInAgain("2", SharedPreferencesUtil.loginTypeWeibo, uid, "微博" + uid);
	}

	@Test
	public void withNoAccountHandedTheSignInsAreCancelledAndTheLoginStays() throws Exception {
		// A null id means no account, so each sign-in has nothing to hand back.
		Tencent.setSignedInAccount(null, null);
		WeiboSDK.setSignedInAccount(null, null);
		StubServer.setRenrenAccount(null, null);
		LoginActivity login = loginScreen();
		login.findViewById(R.id.qqLoginBtn).performClick();
		login.findViewById(R.id.sinaLoginBtn).performClick();
		// Only the latest toast can be read, which is the Weibo click's.
		assertEquals("取消验证", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.renrenLoginBtn).performClick();
		LoginWebActivity web = follow(login, LoginWebActivity.class);
		renrenPage(web);
		// With no account the page gives no result: the web activity stays open and loginType
		// keeps its empty default.
		assertFalse(web.isFinishing());
		assertFalse(login.isFinishing());
		assertFalse(app().isLogin());
		assertEquals("", prefs().getString(SharedPreferencesUtil.loginType, ""));

		// a code that the token endpoint refuses (used up or expired): the page says so and closes
		WebView view = (WebView) web.findViewById(R.id.webView);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The success redirect goes straight to the client with this code, skipping the Renren
		// page.
		client.shouldOverrideUrlLoading(view, "http://graph.renren.com/oauth/login_success.html?code=rr0");
		client.onPageFinished(view, view.getUrl());
		// The failure closes the page, while LoginActivity stays and the user remains logged out.
		waitFor(() -> web.isFinishing());
		assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(app().isLogin());
	}
}
