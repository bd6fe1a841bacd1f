/*
 * Robolectric tests of start-up, login, registration, password reset and change, logout and the
 * account screens, run against the stub server held in TestAppContext.server. Each test drives
 * real activities through the Host helpers, follows the screen one activity started, and then
 * checks toasts, result intents, the LoginInfo preferences and AppContext's static login state.
 * Server replies arrive asynchronously, so every check that depends on one goes through
 * Host.waitFor. Tests that point HttpRestClient.BASE_URL at a failing or silent address restore it
 * in a finally block, because that static field outlives the test.
 */
package com.ralvato.expressmail;

import static com.ralvato.expressmail.Host.click;
import static com.ralvato.expressmail.Host.freshPhone;
import static com.ralvato.expressmail.Host.loginAs;
import static com.ralvato.expressmail.Host.newUser;
import static com.ralvato.expressmail.Host.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevex.express.IntroductoryPagesActivity;
import com.dorlevex.express.MyMoreActivity;
import com.dorlevex.express.newsurface.NewSurfaceMainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.service.MyExpressService;
import com.ralvato.service.UserRegisterService;
import com.ralvato.service.UserResetPwdService;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.Utils;

import java.time.Duration;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1–14: start-up, account, login, registration. */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {

	/**
	 * Starts a new splash screen and moves the paused main looper three seconds on, so that a
	 * hand-over posted with a delay up to that long runs. It then returns the class name of the
	 * screen the splash started.
	 */
	private static String splashHandsOverTo() {
		Activity splash = Host.start(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return nextScreen(splash);
	}

	/** Types as Host.type does, into the field the user has tapped first (the login screen reads the focus). */
	private static void type(Activity screen, int id, String text) {
		shadowOf(screen).setCurrentFocus(screen.findViewById(id)); // the user taps the field
		Host.type(screen, id, text);
	}

	/**
	 * Host.waitFor gives up with an AssertionError. Rethrowing it with the toast that was actually
	 * shown makes a failure name the wrong message, not only a timeout.
	 */
	private static void waitToast(String text) {
		try {
			Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			throw new AssertionError("toast: " + ShadowToast.getTextOfLatestToast(), e);
		}
	}

	/** The SMS code the stub server sent to the phone, once it has sent one. */
	private static String sms(String phone) {
		// The code only exists once the app's own request has reached the stub server, so a read
		// before that would give null. The wait polls until then and the server is then read once
		// more.
		Host.waitFor(() -> TestAppContext.server.sms(phone) != null);
		return TestAppContext.server.sms(phone);
	}

	/** Presses OK until the screen has the SMS code too (it reaches the app in a reply of its own). */
	private static void pressOkWithCode(Activity screen) {
		// A one-element array, because the lambda can only capture effectively final locals. Once
		// a click has been accepted the flag stays set, so later polls do not submit the form a
		// second time.
		final boolean[] taken = new boolean[1];
		Host.waitFor(() -> {
			if (!taken[0]) {
				// Cleared before each click so the check below sees only this click's toast and
				// not one left by an earlier attempt.
				ShadowToast.reset();
				screen.findViewById(R.id.btn_ok).performClick();
				// Only the wrong-code toast counts as refused; any other toast, or none, ends the
				// loop. A refusal means the code has not reached the screen yet, so the next poll
				// clicks again.
				taken[0] = !"验证码错误！".equals(ShadowToast.getTextOfLatestToast());
			}
			return taken[0];
		});
	}

	/**
	 * Opens LoginInfo on the shared instance before handing it out, since the same instance is
	 * also opened on LocalInfo elsewhere in these tests.
	 */
	private static MySharedPreferences loginInfo() {
		MySharedPreferences.getInstance().open("LoginInfo");
		return MySharedPreferences.getInstance();
	}

	@Test
	public void splashThenIntroOrMain() {
		// Both calls run in one test: the first start goes to the intro pages, and the second
		// start, after what the first left behind, goes straight to the main screen.
		assertEquals(IntroductoryPagesActivity.class.getName(), splashHandsOverTo());
		assertEquals(NewSurfaceMainActivity.class.getName(), splashHandsOverTo());
	}

	@Test
	public void pageThroughIntroAndEnter() {
		Activity splash = Host.start(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity intro = Host.follow(splash);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
		// The intro has three pages; the pager is moved to the last one (index 2) before the start
		// button is tapped.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		click(intro, R.id.btn_start);
		assertEquals(NewSurfaceMainActivity.class.getName(), nextScreen(intro));
		// The intro finishes itself, so going back from the main screen does not return to it.
		assertTrue(intro.isFinishing());
	}

	/** A later start of the process: a first run's login left LoginInfo behind, then AppContext starts again. */
	@Test
	public void autoLoginAtStart() {
		// LoginInfo is seeded the way a previous login would leave it, and userkey is blanked, so
		// a non-empty key afterwards can only come from this start's auto-login.
		loginInfo().put("hasregister", true);
		loginInfo().put("autologin", true);
		loginInfo().put("user", Host.PHONE);
		loginInfo().put("pwd", Host.PASSWORD);
		AppContext.userkey = "";
		// TestAppContext.onCreate clears hasLoginSuccessed and hasLogined before the app's own
		// start-up, so the wait below sees only the login that this start sets off.
		AppContext.getInstance().onCreate();
		Host.waitFor(() -> AppContext.hasLoginSuccessed);
		assertEquals(Host.PHONE, AppContext.userinfo.getCellphone());
		MySharedPreferences.getInstance().open("LocalInfo");
		// The key the login brought back must also be stored in LocalInfo under Data.
		assertEquals(AppContext.userkey, MySharedPreferences.getInstance().getString("Data"));
		assertFalse(AppContext.userkey.isEmpty());
	}

	@Test
	public void loginWithPhoneAndPassword() {
		Activity more = Host.start(MyMoreActivity.class);
		click(more, R.id.suggest);
		// Peeked before following, so the same request intent can be handed back with the login's
		// result; Robolectric finds the request code through it.
		Intent toLogin = shadowOf(more).peekNextStartedActivity();
		Activity login = Host.follow(more);
		type(login, R.id.et_user, Host.PHONE);
		type(login, R.id.et_pwd, Host.PASSWORD);
		((CheckBox) login.findViewById(R.id.check_auto_login)).setChecked(true);
		click(login, R.id.btn_login);
		// The screen finishes only once the server has replied, so the test waits for that instead
		// of asserting at once.
		Host.waitFor(login::isFinishing);
		assertTrue(AppContext.hasLoginSuccessed);
		assertTrue(loginInfo().getBoolean("autologin"));
		assertEquals(Host.PHONE, shadowOf(login).getResultIntent().getStringExtra("Phone"));
		// Delivering the login result back lets the more screen continue to the suggestion screen
		// that the first tap asked for.
		shadowOf(more).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(SuggestActivity.class.getName(), nextScreen(more));
	}

	@Test
	public void registerWithSmsCode() {
		// Built with a controller rather than Host.start, so the login screen can be stopped while
		// registration covers it and restarted afterwards.
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		Activity login = screen.get();
		click(login, R.id.btn_register);
		Activity reg = Host.follow(login);
		// With the login screen stopped, its restart after registration is what refills the user
		// and password fields.
		screen.pause().stop();
		String phone = freshPhone();
		type(reg, R.id.et_regist_phone, phone);
		// Typing the phone number alone sets off the code request, as registrationRefuses... also
		// shows. sms then waits until the server has sent the code.
		type(reg, R.id.et_register_code, sms(phone));
		type(reg, R.id.et_oldpwd, "pw5");
		pressOkWithCode(reg);
		waitToast("注册成功!");
		assertTrue(reg.isFinishing());
		screen.restart().resume(); // back on the login screen, the new account filled in
		assertEquals(phone, Host.text(login, R.id.et_user));
		assertEquals("pw5", Host.text(login, R.id.et_pwd));
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.et_user));
		click(login, R.id.btn_login);
		Host.waitFor(login::isFinishing);
		assertTrue(AppContext.hasLoginSuccessed);
		assertEquals(phone, AppContext.userinfo.getCellphone());
	}

	@Test
	public void readAndAcceptRegistrationTerms() {
		Activity reg = Host.start(PhoneActivity.class);
		click(reg, R.id.select_history_adress_tile);
		Intent toNotice = shadowOf(reg).peekNextStartedActivity();
		Activity notice = Host.follow(reg);
		// The registration terms screen is identified by its title text.
		assertEquals("注册须知", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
		click(notice, R.id.btn_back);
		assertTrue(notice.isFinishing());
		// The notice finishes without a result intent, so null is passed and only its result code
		// reaches the registration screen.
		shadowOf(reg).receiveResult(toNotice, shadowOf(notice).getResultCode(), null);
		ImageView readed = (ImageView) reg.findViewById(R.id.readed);
		// The registration screen must now show the checked-box drawable, compared by the resource
		// id it was created from.
		assertEquals(R.drawable.cm_blue_check_checked, shadowOf(readed.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void retrieveForgottenPassword() {
		// newUser creates an account with the given password and returns its phone number.
		String phone = newUser("old7");
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		Activity login = screen.get();
		click(login, R.id.forgetpsw);
		Activity retrieve = Host.follow(login);
		screen.pause().stop();
		type(retrieve, R.id.et_phone, phone);
		click(retrieve, R.id.btn_register_refresh);
		waitToast("已将验证码发送到您的手机!");
		// Read directly rather than through sms, because the toast above already shows the code
		// was sent.
		type(retrieve, R.id.et_register_code, TestAppContext.server.sms(phone));
		type(retrieve, R.id.et_newpwd, "new7");
		click(retrieve, R.id.btn_ok);
		waitToast("密码已重置");
		assertTrue(retrieve.isFinishing());
		screen.restart().resume();
		EditText user = (EditText) login.findViewById(R.id.et_user);
		assertEquals(phone, user.getText().toString()); // filled in, password too
		shadowOf(login).setCurrentFocus(user);
		click(login, R.id.btn_login);
		Host.waitFor(login::isFinishing);
		assertTrue(AppContext.hasLoginSuccessed);
		// The old password must be refused once the reset has gone through.
		assertFalse(loginAs(phone, "old7"));
	}

	@Test
	public void registerOnSendThenSetPassword() {
		Activity form = Host.start(FormWLActivity.class);
		String phone = freshPhone();
		type(form, R.id.et_sender, phone);
		click(form, R.id.btn_send);
		Activity code = Host.follow(form);
		type(code, R.id.et_register_code, sms(phone));
		pressOkWithCode(code);
		// The code screen reports back with the send button's id as its result code before the
		// set-password screen is followed.
		assertEquals(R.id.btn_send, shadowOf(code).getResultCode());
		Activity setPwd = Host.follow(code);
		type(setPwd, R.id.et_newpwd, "pw8");
		type(setPwd, R.id.et_resetpwd, "pw8");
		click(setPwd, R.id.btn_ok);
		waitToast("注册成功!");
		// The phone being registered is kept in the static sRegisterEntity on LoginActivity.
		assertEquals(phone, LoginActivity.sRegisterEntity.phone);
		assertTrue(loginAs(phone, "pw8"));
	}

	@Test
	public void changePassword() {
		String phone = newUser("old9");
		assertTrue(loginAs(phone, "old9"));
		Activity account = Host.start(AccountActivity.class);
		click(account, R.id.rl_reset_password);
		Activity reset = Host.follow(account);
		type(reset, R.id.et_oldpwd, "old9");
		type(reset, R.id.et_newpwd, "new9");
		type(reset, R.id.et_resetpwd, "new9");
		click(reset, R.id.btn_ok);
		waitToast("密码修改成功");
		// A successful change also rewrites the stored password that auto-login uses.
		assertEquals("new9", loginInfo().getString("pwd"));
		assertTrue(loginAs(phone, "new9"));
	}

	@Test
	public void logout() {
		Host.login();
		// A recommender is saved first, so the test can check that logout clears it as well.
		Utils.saveRecommendInfo(AppContext.getInstance(), "139000000012");
		Activity more = Host.start(MyMoreActivity.class);
		click(more, R.id.btnExitAccount);
		assertEquals(LoginActivity.class.getName(), nextScreen(more));
		assertFalse(loginInfo().getBoolean("hasregister"));
		assertFalse(loginInfo().getBoolean("autologin"));
		assertEquals("", loginInfo().getString("pwd"));
		assertFalse(AppContext.getInstance().hasRegister());
		assertEquals("", AppContext.userkey);
		assertEquals("", Utils.getRecommendInfo(AppContext.getInstance()));
		AppContext.getInstance().onCreate(); // the next start
		// The restart must not bring the key back from the login data that logout cleared.
		assertEquals("", AppContext.userkey);
	}

	/**
	 * Accepts only the points prefix followed by digits. The prefix is five characters (two
	 * letters, two ideographs and a full-width colon), so a label ending in 120 yields 120 from
	 * substring(5).
	 */
	private static int shownScore(TextView view) {
		String text = view.getText().toString();
		assertTrue(text, text.matches("PP积分：\\d+"));
		return Integer.parseInt(text.substring(5));
	}

	@Test
	public void seeMyAccount() {
		Host.login();
		Activity account = Host.start(AccountActivity.class);
		assertEquals(Host.PHONE, ((TextView) account.findViewById(R.id.tv_account)).getText().toString());
		TextView score = (TextView) account.findViewById(R.id.tv_score);
		Host.waitFor(() -> shownScore(score) >= 100); // the seed customer's points
		// The number on screen must equal the score that Utils keeps for this activity.
		assertEquals(shownScore(score), Utils.getMyScore(account));
	}

	@Test
	public void seeMyPointsHistory() {
		Host.login();
		Activity account = Host.start(AccountActivity.class);
		click(account, R.id.rl_my_score);
		ListView list = (ListView) Host.follow(account).findViewById(R.id.list_score);
		Host.waitFor(() -> list.getAdapter().getCount() > 0);
		String row = list.getAdapter().getItem(0).toString();
		// Uses the same points-prefix format as shownScore; the seed customer's first history row
		// holds at least 100 points.
		assertTrue(row, row.matches("PP积分：\\d+") && Integer.parseInt(row.substring(5)) >= 100);
	}

	@Test
	public void showMyQrCode() throws Exception {
		Host.login();
		Activity more = Host.start(MyMoreActivity.class);
		click(more, R.id.rl_my_qr);
		Activity qr = Host.follow(more);
		assertEquals("我的二维码", ((TextView) qr.findViewById(R.id.tv_title)).getText().toString());
		// The QR image's pixels are copied row by row with stride w into the int array that
		// RGBLuminanceSource reads.
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		// PURE_BARCODE: the generic detector misreads about one in forty clean rendered codes.
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
				Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
		// The decoded link must start with one of the stub server's configured URLs followed by
		// download.do?, and its uid must be the seed phone with 3 appended.
		assertTrue(link, link.startsWith(TestAppContext.server.configUrls()[5] + "download.do?"));
		assertTrue(link, link.contains("uid=" + Host.PHONE + "3"));
	}

	@Test
	public void recommenderBecomesFavouriteAfterLogin() {
		// Registers a fresh phone with a recommender's phone filled in, then logs in as the new
		// customer.
		Activity reg = Host.start(PhoneActivity.class);
		String phone = freshPhone();
		type(reg, R.id.et_regist_phone, phone);
		type(reg, R.id.et_register_code, sms(phone));
		type(reg, R.id.et_oldpwd, "pw14");
		type(reg, R.id.et_recommend, "13900000001"); // the seed courier 王师傅's phone
		pressOkWithCode(reg);
		waitToast("注册成功!");
		Activity login = Host.start(LoginActivity.class);
		type(login, R.id.et_user, phone);
		type(login, R.id.et_pwd, "pw14");
		click(login, R.id.btn_login);
		Host.waitFor(login::isFinishing);
		// Each poll sends a new favourites request, until the server's list holds the
		// recommender's user code.
		Host.waitFor(() -> favourites().contains("\"usercode\":\"139000000012\""));
	}

	/**
	 * Fetches the favourites list through MyExpressService and waits for the success body. A
	 * failed request leaves reply null, so the wait gives up.
	 */
	private static String favourites() {
		final String[] reply = new String[1];
		new MyExpressService().get(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				reply[0] = content;
			}
		});
		Host.waitFor(() -> reply[0] != null);
		return reply[0];
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		Activity login = Host.start(LoginActivity.class);
		type(login, R.id.et_user, Host.PHONE);
		// A password of a single space is refused as empty before any request is made, so the
		// toast is checked at once.
		type(login, R.id.et_pwd, " ");
		click(login, R.id.btn_login);
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(AppContext.hasLogined); // no attempt made
		type(login, R.id.et_pwd, "wrong");
		click(login, R.id.btn_login);
		// A wrong password needs the server's reply, hence the wait.
		waitToast("登录失败  用户名或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(AppContext.hasLoginSuccessed);
	}

	@Test
	public void registrationRefusesBadPhoneExistingPhoneAndWrongCode() {
		Activity reg = Host.start(PhoneActivity.class);
		// This number is refused from the typed digits alone, with no request, so the toast is
		// checked without waiting.
		type(reg, R.id.et_regist_phone, "12345678901");
		assertEquals("手机号码输入错误!", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_regist_phone, Host.PHONE);
		// Whether the phone is already registered is decided by the server, so this toast is
		// waited for.
		waitToast("你的手机已经注册,请直接登录");
		assertTrue(reg.findViewById(R.id.btn_register_refresh).isEnabled()); // no code sent
		String phone = freshPhone();
		type(reg, R.id.et_regist_phone, phone);
		String code = sms(phone);
		// OK with no code typed is refused at once.
		click(reg, R.id.btn_ok);
		assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
		// Picks a code that differs from the one sent: 0000, unless that was the sent code, in
		// which case 1111.
		type(reg, R.id.et_register_code, code.equals("0000") ? "1111" : "0000");
		type(reg, R.id.et_oldpwd, "pw");
		click(reg, R.id.btn_ok);
		assertEquals("验证码错误！", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void loginRetryIsNotClosedByEarlierTimeout() throws Exception {
		Activity login = Host.start(LoginActivity.class);
		type(login, R.id.et_user, Host.PHONE);
		// The first attempt uses a wrong password so that it fails and leaves the screen open for
		// a retry.
		type(login, R.id.et_pwd, "wrong" + Host.PASSWORD);
		click(login, R.id.btn_login);
		// The progress dialog closing marks the end of the first attempt.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(AppContext.hasLoginSuccessed);
		// Lets time pass after the first attempt, so that timers it started are close to running
		// out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// the retry goes to a server that takes the request and has not answered yet
		String url = HttpRestClient.BASE_URL;
		// Port 0 picks a free port. The socket takes the connection into its backlog but never
		// answers, so the retry stays pending for as long as the test holds it.
		try (ServerSocket silent = new ServerSocket(0)) {
			HttpRestClient.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			click(login, R.id.btn_login);
			// ten seconds after the first attempt: only the retry's own timeout is still to come
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			// The retry is still waiting, so the screen must still be open; only a timer from the
			// first attempt could have closed it.
			assertFalse(login.isFinishing());
		} finally {
			// Restored even if an assertion fails, because BASE_URL is static and is shared with
			// later tests.
			HttpRestClient.BASE_URL = url;
		}
	}

	@Test
	public void registerRefreshLeavesTheNewCodeToTheSms() {
		Activity form = Host.start(FormWLActivity.class);
		String phone = freshPhone();
		type(form, R.id.et_sender, phone);
		click(form, R.id.btn_send);
		Activity code = Host.follow(form);
		// The code from the first request is typed in before the resend.
		String first = sms(phone);
		type(code, R.id.et_register_code, first);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the resend wait is over
		click(code, R.id.btn_register_refresh);
		// the reply to the new request voids the code typed before: the new one is not filled in
		Host.waitFor(() -> !Host.text(code, R.id.et_register_code).equals(first));
		assertEquals("", Host.text(code, R.id.et_register_code));
	}

	@Test
	public void passwordsStayOutOfRequestUrls() {
		String phone = newUser("old21");
		assertTrue(loginAs(phone, "old21"));
		// Boolean rather than boolean, so null means no reply yet and false is a refusal.
		final Boolean[] reset = new Boolean[1];
		new UserResetPwdService().resetPwd("old21", "new21", (ok, obj) -> reset[0] = ok);
		Host.waitFor(() -> reset[0] != null);
		assertTrue(reset[0]);
		assertTrue(loginAs(phone, "new21"));
		// the app logs each GET's URL with its query: no password may be in one
		assertTrue(ShadowLog.getLogsForTag("url").stream().noneMatch(l -> l.msg.contains("password=")));
	}

	@Test
	public void refusedSmsCodeRequestReachesCaller() {
		final String[] registering = new String[1];
		// 123 is not a valid phone number. The registering service reports the refusal through
		// onSuccess and the retrieving one through onFailure, so each handler overrides only the
		// callback its path uses.
		new UserRegisterService().getSMSCode("123", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				registering[0] = content;
			}
		});
		Host.waitFor(() -> registering[0] != null);
		assertTrue(registering[0], registering[0].contains("手机号码格式不正确"));
		final String[] retrieving = new String[1];
		new UserResetPwdService().getSMSCode("123", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				retrieving[0] = content;
			}
		});
		Host.waitFor(() -> retrieving[0] != null);
		assertTrue(retrieving[0], retrieving[0].contains("手机号码格式不正确"));
	}

	@Test
	public void loginShowsFailureWhenServerFails() {
		Activity login = Host.start(LoginActivity.class);
		type(login, R.id.et_user, Host.PHONE);
		type(login, R.id.et_pwd, Host.PASSWORD);
		String url = HttpRestClient.BASE_URL;
		// The stub server serves nothing under gone/, so the login request fails.
		HttpRestClient.BASE_URL = url + "gone/";
		try {
			click(login, R.id.btn_login);
			// String.valueOf turns a missing toast into the text null, so startsWith can run
			// before any toast exists.
			Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败"));
		} finally {
			HttpRestClient.BASE_URL = url;
		}
		// A failed login leaves the screen open and nobody logged in.
		assertFalse(login.isFinishing());
		assertFalse(AppContext.hasLoginSuccessed);
	}
}
