/*
 * Drives the account screens end to end under Robolectric. Each test starts AppStart and follows
 * the started intents into the tab host. From there it clicks through the me tab, login, the phone
 * check, register, find password and settings. It checks screen text, toasts, dialogs and the
 * stored SharedPreferences against what StubServer holds. Tests share the app's preferences and
 * the server's store, so each one registers its own user through fresh() and phoneOf(). meTab must
 * run before backToMe, because it is what sets base.
 */
package com.dalbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalin.app.AppStart;
import com.welvalin.app.api.URLs;
import com.welvalin.app.util.SharedPreferencesUtil;
import com.welvalin.entity.LeQuan;
import com.welvalin.entity.Merchant;
import com.welvalin.entity.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Login, register, find password, the me page and account settings, and AppStart's auto-login. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTestBase {

	/**
	 * Counter appended by fresh() so that two names made in the same millisecond still differ.
	 */
	private static int seq;
	/**
	 * Tab host reached by meTab; backToMe reads it, so it stays null until meTab has run in the
	 * current test.
	 */
	private BaseActivity base;

	/** A new user name and an unused phone number, so tests that change the store don't meet. */
	private static String fresh() {
		// The % binds before the string +, so the name is "ac", then the last 7 digits of the
		// clock, then seq; with the clock ending 1234567 and seq 3 this gives "ac12345673".
		return "ac" + System.currentTimeMillis() % 10000000 + seq++;
	}

	private static String phoneOf(String name) {
		// Gives an 11-digit number: "139" and 8 zero-padded digits from the name's hash, so the
		// same name always maps to the same phone; a remainder of 4567 gives "13900004567".
		return "139" + String.format("%08d", Math.abs(name.hashCode()) % 100000000);
	}

	private static String register(String name, String pwd) throws Exception {
		// The server answers "1" on success; the phone is passed so that later phone checks and
		// password resets find this user by it.
		assertEquals("1", app().register(name, pwd, "", "android", "1.0", phoneOf(name)));
		return name;
	}

	private static SharedPreferences prefs() {
		// The same preference file the app's login code writes through SharedPreferencesUtil, so
		// tests can both seed it and read what the app stored.
		return app().getSharedPreferences(SharedPreferencesUtil.name, Context.MODE_PRIVATE);
	}

	/** AppStart after the guide was seen, its 3 s, then the tab host's me tab. */
	private MeActivity meTab() {
		// These three preference values are written before AppStart is built; with them its 3 s
		// wait leads on to BaseActivity, which follow then expects.
		prefs().edit().putBoolean(SharedPreferencesUtil.isFirst, false)
				.putString(SharedPreferencesUtil.lastGuideVersion, "1.0")
				.putBoolean(SharedPreferencesUtil.isShowMainGuide, true).commit();
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		// Advancing the main looper by 3 s runs AppStart's delayed step without a real wait.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		base = follow(start, BaseActivity.class);
		base.findViewById(R.id.tab_me).performClick();
		// The me tab is an embedded activity of the LocalActivityManager, not a started one, so it
		// is fetched from the manager instead of being followed.
		return (MeActivity) base.getLocalActivityManager().getCurrentActivity();
	}

	/** Back on the me tab after another screen: the tab host resumes it. */
	private MeActivity backToMe() {
		// Switching to the main tab and back makes the tab host resume MeActivity, so it redraws
		// the user state changed on other screens.
		base.findViewById(R.id.tab_main).performClick();
		base.findViewById(R.id.tab_me).performClick();
		return (MeActivity) base.getLocalActivityManager().getCurrentActivity();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null means no dialog has been shown yet; String.valueOf turns the CharSequence message
		// into a String for equality checks.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Login → CheckPhoneActivity → (code from the SMS gateway) → CheckPhoneActivity2. */
	private static CheckPhoneActivity2 checkPhone(LoginActivity login, int entry, String phone) {
		login.findViewById(entry).performClick();
		CheckPhoneActivity step1 = follow(login, CheckPhoneActivity.class);
		type(step1, R.id.phone, phone);
		step1.findViewById(R.id.next).performClick();
		// Both conditions are needed: the code goes to the SMS gateway in the background, and the
		// next screen opens only after that answer.
		waitFor(() -> StubServer.lastSms(phone) != null && shadowOf(step1).peekNextStartedActivity() != null);
		CheckPhoneActivity2 step2 = follow(step1, CheckPhoneActivity2.class);
		assertEquals(phone, text(step2, R.id.phone));
		// Strips everything but digits from the SMS text to get the code, so "验证码2468" becomes
		// "2468".
		type(step2, R.id.yanzhengma, StubServer.lastSms(phone).replaceAll("\\D+", ""));
		step2.findViewById(R.id.next).performClick();
		return step2;
	}

	@Test
	public void loginFromTheMeTabStoresItAndAwardsTheDailyCoins() throws Exception {
		String name = register(fresh(), "pw1");
		// A login time one day back makes today's login coins due, so this login should bring the
		// balance to 10.
		prefs().edit().putLong(SharedPreferencesUtil.loginTime, System.currentTimeMillis() - 86400000L).commit();
		MeActivity me = meTab();
		me.findViewById(R.id.login).performClick();
		LoginActivity login = follow(me, LoginActivity.class);
		// LoginActivity must have registered a receiver for the auto-login action with the
		// not-exported flag set.
		assertTrue(shadowOf(app()).getRegisteredReceivers().stream().anyMatch(r -> r.intentFilter.hasAction(
				"com.chinalexiaoyao.AutoLoginAction") && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
		type(login, R.id.userid, name);
		type(login, R.id.password, "pw1");
		login.findViewById(R.id.submit).performClick();
		// Waits for the coins as well, because the screen can finish before the coin award reaches
		// the logged-in user.
		waitFor(() -> login.isFinishing() && "10".equals(app().getLoginUser().getLeb_num()));
		assertEquals(name, prefs().getString(SharedPreferencesUtil.userName, ""));
		assertEquals("pw1", prefs().getString(SharedPreferencesUtil.password, ""));
		assertEquals(SharedPreferencesUtil.loginTypeDefault, prefs().getString(SharedPreferencesUtil.loginType, ""));
		// A fresh login on the server side shows the same 10 coins, so the award was stored and
		// not only shown.
		assertEquals("10", app().login(name, "pw1").getLeb_num());
		me = backToMe();
		assertEquals(name, text(me, R.id.userName));
		// The me page shows the coin label followed by the count.
		assertEquals("乐币:10", text(me, R.id.lebiNum));
	}

	@Test
	public void registerChainSendsTheCodeRegistersAndLogsIn() throws Exception {
		String name = fresh();
		MeActivity me = meTab();
		me.findViewById(R.id.login).performClick();
		LoginActivity login = follow(me, LoginActivity.class);
		CheckPhoneActivity2 step2 = checkPhone(login, R.id.register, phoneOf(name));
		RegisterActivity reg = follow(step2, RegisterActivity.class);
		type(reg, R.id.userid, name);
		type(reg, R.id.password, "pw2");
		type(reg, R.id.password2, "pw2");
		reg.findViewById(R.id.submit).performClick();
		// The register chain closes every screen back to the me tab, so LoginActivity finishing is
		// the last sign of completion.
		waitFor(() -> login.isFinishing());
		assertTrue(reg.isFinishing() && step2.isFinishing());
		assertEquals(name, app().getLoginUser().getUserid());
		// isReg answers with the member id for a registered phone, which ties the new account to
		// the checked phone.
		assertEquals(app().getLoginUser().getMid(), app().isReg(phoneOf(name)));
		assertEquals(name, prefs().getString(SharedPreferencesUtil.userName, ""));
	}

	@Test
	public void findPasswordChainResetsItAndLogsInWithThePhone() throws Exception {
		String name = register(fresh(), "old");
		MeActivity me = meTab();
		me.findViewById(R.id.login).performClick();
		LoginActivity login = follow(me, LoginActivity.class);
		CheckPhoneActivity2 step2 = checkPhone(login, R.id.findPwd, phoneOf(name));
		FindPasswordActivity find = follow(step2, FindPasswordActivity.class);
		type(find, R.id.newPassword1, "new3");
		type(find, R.id.newPassword2, "new3");
		find.findViewById(R.id.updatePwdSubmit).performClick();
		waitFor(() -> login.isFinishing());
		assertTrue(find.isFinishing() && step2.isFinishing());
		assertEquals(name, app().getLoginUser().getUserid());
		// After a reset, the phone number rather than the user name is what gets stored as the
		// login name.
		assertEquals(phoneOf(name), prefs().getString(SharedPreferencesUtil.userName, ""));
		// The old password must now fail, and only the new one logs in.
		assertNull(app().login(name, "old"));
		assertNotNull(app().login(name, "new3"));
	}

	@Test
	public void mePageShowsTheUserRecommendationsAndTheScratchCardCoupon() throws Exception {
		String name = register(fresh(), "pw4");
		// Logging in before meTab makes the me page open with the user already shown.
		login(name, "pw4");
		MeActivity me = meTab();
		assertEquals(name, text(me, R.id.userName));
		assertEquals("积分:0", text(me, R.id.me_jifen));
		// Waits for the fourth recommendation's tag and for the scratch card text to leave its
		// waiting state; both load in the background.
		waitFor(() -> me.findViewById(R.id.recommedID4).getTag() != null && !text(me, R.id.rubbler).contains("等待中..."));
		me.findViewById(R.id.recommedID1).performClick();
		DetailActivity detail = follow(me, DetailActivity.class);
		// The first recommendation opens DetailActivity with a Merchant whose title matches the
		// text shown on the me page.
		assertEquals(text(me, R.id.recommedID1), ((Merchant) detail.getIntent()
				.getSerializableExtra("merchant")).getTitle());

		// Takes the digits just before a closing parenthesis at the end of the scratch card text;
		// for text ending "(1234)" group 1 is "1234".
		Matcher code = Pattern.compile("(\\d+)\\)$").matcher(text(me, R.id.rubbler));
		assertTrue(text(me, R.id.rubbler), code.find());
		me.findViewById(R.id.lingjiang).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(code.group(1));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the dialog's positive button before the started activity is
		// checked.
		ShadowLooper.idleMainLooper();
		LeQuanActivity coupon = follow(me, LeQuanActivity.class);
		LeQuan lq = (LeQuan) coupon.getIntent().getSerializableExtra("lequan");
		// The won coupon's number starts with "LQ", and the coupon screen shows its title.
		assertTrue(lq.getLe_bh().startsWith("LQ"));
		assertEquals(lq.getTitle(), text(coupon, R.id.name));

		// The settings button must open UserLoginSetActivity for a logged-in user.
		me.findViewById(R.id.userSetBtn).performClick();
		follow(me, UserLoginSetActivity.class);
	}

	@Test
	public void fewerRecommendationsAndALostDrawLeaveTheRestEmptyAndOpenNoCoupon() throws Exception {
		User user = login(register(fresh(), "pw7"), "pw7");
		LeQuan won = app().guajiang(user.getMid()); // today's card, saved: the next draw is lost
		// Saving today's card uses the won coupon's own number, merchant, value and type.
		app().saveLequan(won.getLe_bh(), user.getMid(), won.getAid(), won.getDiscountValue(), won.getZ_type());
		for (String aid : new String[] { "101", "102", "103", "104", "106", "108", "109" })
			app().saveStore(aid, user.getMid(), aid); // saved merchants aren't recommended: two are left
		MeActivity me = meTab();
		// The lost-draw text is what the scratch card shows here; the second recommendation's tag
		// marks the list as loaded.
		waitFor(() -> me.findViewById(R.id.recommedID2).getTag() != null && text(me, R.id.rubbler).equals("谢谢惠顾"));
		// Slots without a merchant show the no-recommendation text.
		assertEquals("没有推荐", text(me, R.id.recommedID3));
		me.findViewById(R.id.lingjiang).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("0");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.showedToast("验证码错误"));
		assertNull(shadowOf(me).getNextStartedActivity());
	}

	@Test
	public void avatarFromTheCameraIsCroppedUploadedAndShownAgainFromTheServer() throws Exception {
		String name = register(fresh(), "pw5");
		String mid = login(name, "pw5").getMid();
		// The camera path needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MeActivity me = meTab();
		me.findViewById(R.id.storePicImage).performClick();
		// Item 0 is the gallery pick, whose intent data is the external images URI; item 1 is the
		// camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(me).getNextStartedActivity().getData());
		me.findViewById(R.id.storePicImage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(me).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output Uri's last path segment must hold no colon; the path is the failure message.
		assertFalse(photo.getPath(), photo.getLastPathSegment().contains(":"));
		// Writes a 300×300 solid-colour JPEG to the path handed to the camera, as the camera app
		// would.
		Bitmap shot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.rgb(30, 90, 200));
		FileOutputStream out = new FileOutputStream(photo.getPath());
		shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		// Result data is null, so the activity must read the photo from the Uri it made itself
		// before asking for a crop.
		shadowOf(me).receiveResult(camera, Activity.RESULT_OK, null);

		Intent crop = shadowOf(me).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The activity reads the cropped picture from the "data" extra; without it the
		// upload-failed toast appears.
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent()); // the crop gave no picture
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.showedToast("上传失败"));
		// Builds the crop result from the crop's input file, scaled to 180×180, and returns it as
		// the "data" extra.
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new FileInputStream(crop.getData().getPath())), 180, 180, true);
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The uploaded avatar is saved in the files directory under the member id; its appearance
		// marks the end of the upload.
		File local = new File(app().getFilesDir(), mid + ".jpg");
		waitFor(() -> local.exists());

		// Deleting the local copy means the picture shown next must come back from the server.
		assertTrue(local.delete());
		MeActivity again = backToMe();
		ImageView avatar = (ImageView) again.findViewById(R.id.storePicImage);
		waitFor(() -> local.exists());
		// Reads the centre pixel of the 180×180 picture and allows 12 per channel in red and blue
		// for JPEG loss against rgb(30, 90, 200).
		int c = ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(90, 90);
		assertTrue(Integer.toHexString(c), Math.abs(Color.blue(c) - 200) < 12 && Math.abs(Color.red(c) - 30) < 12);
	}

	@Test
	public void changedNameAndPasswordAreWhatTheNextAutoLoginUses() throws Exception {
		String name = register(fresh(), "pw6");
		MeActivity me = meTab();
		me.findViewById(R.id.login).performClick();
		LoginActivity login = follow(me, LoginActivity.class);
		type(login, R.id.userid, name);
		type(login, R.id.password, "pw6");
		login.findViewById(R.id.submit).performClick();
		waitFor(() -> login.isFinishing());
		me = backToMe();
		me.findViewById(R.id.userSetBtn).performClick();
		UserLoginSetActivity set = follow(me, UserLoginSetActivity.class);
		// A new nickname is built from the name, so it is unique to this test.
		type(set, R.id.userName, "昵称" + name);
		set.findViewById(R.id.updateNameSubmit).performClick();
		waitFor(() -> set.isFinishing());
		me = backToMe();
		assertEquals("昵称" + name, text(me, R.id.userName));
		me.findViewById(R.id.userSetBtn).performClick();
		UserLoginSetActivity set2 = follow(me, UserLoginSetActivity.class);
		// The password button is clicked before the old and new password fields are filled in.
		set2.findViewById(R.id.updateUserPwdBtn).performClick();
		type(set2, R.id.oldPassword, "pw6");
		type(set2, R.id.newPassword1, "pw6b");
		type(set2, R.id.newPassword2, "pw6b");
		set2.findViewById(R.id.updatePwdSubmit).performClick();
		waitFor(() -> set2.isFinishing());

		// the next start of the app: no login in memory, only the stored one
		app().setLogin(false);
		app().setUser(null);
		AppStart next = Robolectric.buildActivity(AppStart.class).setup().get();
		// AppStart logs in only from the stored preferences; the new nickname shows that the
		// stored, changed password (pw6b) was used, since pw6 no longer works on the server.
		waitFor(() -> app().isLogin());
		assertEquals("昵称" + name, app().getLoginUser().getUname());
		// After the auto-login, the 3 s wait still goes on to BaseActivity.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		follow(next, BaseActivity.class);
	}

	@Test
	public void loginRejectsEmptyFieldsAndAWrongPassword() throws Exception {
		MeActivity me = meTab();
		me.findViewById(R.id.login).performClick();
		LoginActivity login = follow(me, LoginActivity.class);
		// Toasts are counted from here, since earlier screens may have shown some.
		int toasts = ShadowToast.shownToastCount();
		// First submit has no password; the second has a user id of one space, which also counts
		// as empty, so two toasts and both are the incomplete-fields text.
		type(login, R.id.userid, "test");
		login.findViewById(R.id.submit).performClick();
		type(login, R.id.userid, " ");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.submit).performClick();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());

		type(login, R.id.userid, "test");
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.submit).performClick();
		// The wrong password is refused by the server, which gives a third toast in the
		// background.
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 3);
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(app().isLogin() || login.isFinishing());
		// A failed login stores no password.
		assertEquals("", prefs().getString(SharedPreferencesUtil.password, ""));
	}

	@Test
	public void phoneCheckRefusesARegisteredPhoneForRegisteringAndAWrongCode() throws Exception {
		String name = register(fresh(), "pw8");
		MeActivity me = meTab();
		me.findViewById(R.id.login).performClick();
		LoginActivity login = follow(me, LoginActivity.class);
		login.findViewById(R.id.register).performClick();
		CheckPhoneActivity step1 = follow(login, CheckPhoneActivity.class);
		type(step1, R.id.phone, phoneOf(name));
		step1.findViewById(R.id.next).performClick();
		// A registered phone gets a dialog on the register path, with no SMS sent and no next
		// screen.
		waitFor(() -> "该手机号码已注册".equals(dialogMessage()));
		assertNull(StubServer.lastSms(phoneOf(name)));
		assertNull(shadowOf(step1).getNextStartedActivity());

		String other = phoneOf(fresh());
		type(step1, R.id.phone, other);
		step1.findViewById(R.id.next).performClick();
		waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null);
		CheckPhoneActivity2 step2 = follow(step1, CheckPhoneActivity2.class);
		String code = StubServer.lastSms(other).replaceAll("\\D+", "");
		// Types "1", or "2" when the real code is "1", so the entry always differs from the real
		// code.
		type(step2, R.id.yanzhengma, code.equals("1") ? "2" : "1");
		step2.findViewById(R.id.next).performClick();
		assertEquals("验证码输出错误,请重试", dialogMessage());
		assertNull(shadowOf(step2).getNextStartedActivity());

		String url = URLs.sendPhoneMsg; // the gateway refuses the next text, after the user left
		URLs.sendPhoneMsg = url.replace("&sendcontent=", "&content=");
		try {
			step2.findViewById(R.id.resend).performClick();
			step2.findViewById(R.id.back).performClick();
			// Polls up to 500 × 20 ms, 10 s, for step2's handler to hold a message of what 0, then
			// runs it on the main looper.
			for (int i = 0; i < 500 && !step2.sendMsgHander.hasMessages(0); i++)
				Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			// The error dialog still appears when the failed resend answers after back was
			// pressed.
			assertEquals("验证码输出错误,请重试", dialogMessage());
		} finally {
			// URLs.sendPhoneMsg is a static field shared with later tests, so it is restored even
			// if an assertion fails.
			URLs.sendPhoneMsg = url;
		}
	}

	@Test
	public void aWrongOldPasswordIsRefusedAndNotStored() throws Exception {
		String name = register(fresh(), "pw9");
		login(name, "pw9");
		prefs().edit().putString(SharedPreferencesUtil.password, "pw9") // today's login coins given: no toast of theirs
				.putLong(SharedPreferencesUtil.loginTime, System.currentTimeMillis()).commit();
		MeActivity me = meTab();
		me.findViewById(R.id.userSetBtn).performClick();
		UserLoginSetActivity set = follow(me, UserLoginSetActivity.class);
		set.findViewById(R.id.updateUserPwdBtn).performClick();
		type(set, R.id.oldPassword, "nope");
		type(set, R.id.newPassword1, "x1");
		type(set, R.id.newPassword2, "x1");
		set.findViewById(R.id.updatePwdSubmit).performClick();
		// Waits for the first toast, which is the wrong-old-password answer since the coin toast
		// was ruled out above.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		// The stored password keeps its old value, and the settings screen stays open.
		assertEquals("pw9", prefs().getString(SharedPreferencesUtil.password, ""));
		assertFalse(set.isFinishing());
	}
}
