/*
 * Drives the app's messages, home, discover, my, more, settings, update, download and background
 * work under Robolectric, against the stub server that TestAppContext.server runs for every test.
 * Most tests start a screen through Host, tap views, then pump the main looper with Host.waitFor
 * until a server reply has changed the UI, the stored preferences or the stub server's own state.
 * Started screens are checked by popping their Intents with next or nextScreen, which keeps each
 * pop in step with the tap before it. Tests that change shared server settings or system
 * properties put them back in a finally block, so later tests see the seed data.
 */
package com.ralvato.expressmail;

import static com.ralvato.expressmail.Host.click;
import static com.ralvato.expressmail.Host.idle;
import static com.ralvato.expressmail.Host.next;
import static com.ralvato.expressmail.Host.nextScreen;
import static com.ralvato.expressmail.Host.text;
import static com.ralvato.expressmail.Host.type;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorlevex.express.CityLogisticsActivity;
import com.dorlevex.express.HouseMovingActivity;
import com.dorlevex.express.InfoPageActivity;
import com.dorlevex.express.MessageActivity;
import com.dorlevex.express.MyMoreActivity;
import com.dorlevex.express.NoticeActivity;
import com.dorlevex.express.ShopActivity;
import com.dorlevex.express.newsurface.NewSurfaceMainActivity;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.dao.MessageDAO;
import com.ralvato.model.Caller;
import com.ralvato.model.Message;
import com.ralvato.service.CallExpressService;
import com.ralvato.service.DownloadImgService;
import com.ralvato.service.GetAppService;
import com.ralvato.service.GetNearByUserService;
import com.ralvato.service.MsgSessionService;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.Utils;
import com.zxing.activity.CaptureActivity;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 62–81: messages and notices, home, discover, my, more, settings, update, download, background. */
@RunWith(RobolectricTestRunner.class)
public class NewsHomeTest {

	private static AppContext app() {
		return AppContext.getInstance();
	}

	private static NewSurfaceMainActivity main() {
		return Host.start(NewSurfaceMainActivity.class);
	}

	/** The page of a main-screen tab, after tapping its button. */
	private static View tab(NewSurfaceMainActivity a, int button, int index) {
		// The tab is tapped first so the pager moves to that page; the page view is then read from
		// the fragment the adapter hands back for the index.
		click(a, button);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Index 1 is news, 2 discover and 3 my, as the tests below pass them.
		Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
		return f.getView();
	}

	/** The text of one view of each row, as the list shows them. */
	private static List<String> rows(ListView lv, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so every row is
			// read, including rows the list has not laid out on screen.
			texts.add(text(lv.getAdapter().getView(i, null, lv), id));
		}
		return texts;
	}

	/** An SF pickup order of the logged-in user, placed through the app's call service. */
	private static String placeOrder() {
		Caller c = new Caller();
		c.setCalllat(39.915);
		c.setCalllng(116.404);
		c.setSenderphone(Host.PHONE);
		c.setSendaddress("北京市东城区东长安街1号");
		c.setExpresscode("SF");
		final String[] orderno = new String[1];
		// The 1 and 0 are passed to the call service as they stand. On failure the callback stores
		// "failed", so waitFor still ends and the later lookups for that order number fail instead
		// of timing out.
		new CallExpressService().callExpress(c, 1, 0,
				(ok, data) -> orderno[0] = ok ? ((JSONObject) data).optString("orderno") : "failed");
		Host.waitFor(() -> orderno[0] != null);
		return orderno[0];
	}

	private static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		// A downward drag at x = 50: down at y 10, moves to 60 and 400, up at 400, with events 50
		// ms apart (t, t+50, t+100, t+150), so 390 px of pull.
		float[] ys = { 10, 60, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
		}
	}

	@Test
	public void seeMessageSessions() {
		Host.login();
		NewSurfaceMainActivity a = main();
		View news = tab(a, R.id.radio_news, 1);
		ListView lv = (ListView) news.findViewById(R.id.lv_list);
		// The adapter is set only once the session reply has arrived, so rows are read after that.
		Host.waitFor(() -> lv.getAdapter() != null);
		assertTrue(rows(lv, R.id.tv_order_number).contains("系统通知"));
		String orderno = placeOrder();
		// The new order's session shows only after a pull-to-refresh asks the server again.
		pullDown(news.findViewById(R.id.refreshable_view));
		Host.waitFor(() -> rows(lv, R.id.tv_order_number).contains("订单" + orderno));
		int row = rows(lv, R.id.tv_order_number).indexOf("订单" + orderno);
		assertTrue(rows(lv, R.id.tv_news_info).get(row).startsWith("张师傅已接单"));
		// performItemClick with a null view still reaches the list's item listener with the row as
		// position and id.
		lv.performItemClick(null, row, row);
		Intent open = next(a);
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(orderno, open.getStringExtra("orderno"));
	}

	@Test
	public void pushMessageShowsRedDotAndVibrates() {
		NewSurfaceMainActivity a = main();
		View dot = a.findViewById(R.id.imagenew);
		assertEquals(View.INVISIBLE, dot.getVisibility());
		// as the push service hands a custom message to the app
		a.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(a.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, "您的快件已揽收").putExtra(JPushInterface.EXTRA_EXTRA, "{\"orderno\":\"1\"}"));
		idle();
		assertEquals(View.VISIBLE, dot.getVisibility());
		// The vibration length is checked on the shadow Vibrator: 500 ms.
		assertEquals(500, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// Tapping the news tab clears the red dot, without any looper run in between.
		a.findViewById(R.id.radio_news).performClick();
		assertEquals(View.INVISIBLE, dot.getVisibility());
	}

	@Test
	public void readOrderMessagesAndCallService() {
		Host.login();
		String orderno = placeOrder();
		MessageActivity m = Host.start(MessageActivity.class,
				new Intent(app(), MessageActivity.class).putExtra("orderno", orderno));
		ListView lv = (ListView) m.findViewById(R.id.listmessage);
		Host.waitFor(() -> lv.getAdapter() != null);
		// The loading dialog is already closed once the adapter is set.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		List<String> texts = rows(lv, R.id.tv_notice_content);
		// The order has exactly the two messages the stub server creates for it: the placement and
		// the courier's acceptance.
		assertEquals(2, texts.size());
		assertTrue(texts.get(0).startsWith("张师傅已接单")); // newest first
		assertTrue(texts.get(1).startsWith("订单已提交"));
		assertEquals("张师傅", rows(lv, R.id.tv_notice_sender).get(0));
		m.findViewById(R.id.btn_call_order).performClick();
		Intent call = next(m);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
	}

	/** The notice screen as the news tab's system row opens it. */
	private static NoticeActivity openNotice() {
		NewSurfaceMainActivity a = main();
		ListView lv = (ListView) tab(a, R.id.radio_news, 1).findViewById(R.id.lv_list);
		Host.waitFor(() -> lv.getAdapter() != null);
		// The row is looked up by its text so the test does not depend on where the server puts
		// it.
		int row = rows(lv, R.id.tv_order_number).indexOf("系统通知");
		lv.performItemClick(null, row, row);
		// follow opens the started Intent as a real screen, so the notice screen's own loading
		// runs.
		return (NoticeActivity) Host.follow(a);
	}

	@Test
	public void readSystemNotice() {
		Host.login();
		NoticeActivity n = openNotice();
		assertEquals("服务通知", text(n, R.id.tv_info_title));
		assertEquals("节假日期间部分快递公司揽件时间有所调整，请提前下单。", text(n, R.id.tv_info_content));
		ListView lv = (ListView) n.findViewById(R.id.listnotice);
		Host.waitFor(() -> lv.getAdapter() != null);
		// The notice list shows two notices in this order, and the top one's title and content
		// also fill the header views.
		assertEquals(Arrays.asList("服务通知", "欢迎使用"), rows(lv, R.id.tv_notice_title));
	}

	@Test
	public void openNoticeWebPage() {
		Host.login();
		NoticeActivity n = openNotice();
		ListView lv = (ListView) n.findViewById(R.id.listnotice);
		Host.waitFor(() -> lv.getAdapter() != null);
		lv.performItemClick(null, 0, 0);
		InfoPageActivity page = (InfoPageActivity) Host.follow(n);
		assertEquals("通知", text(page, R.id.tv_title));
		WebView web = (WebView) page.findViewById(R.id.webView);
		// The page URL is built from the second configured base URL plus the notice's page path.
		assertEquals(TestAppContext.server.configUrls()[1] + "notice/2.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void watchHomeBanner() {
		NewSurfaceMainActivity a = main();
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp);
		assertEquals(3, vp.getAdapter().getCount());
		// Waiting for page 1 shows the banner moves on by itself from page 0; the focused dot then
		// follows it.
		Host.waitFor(() -> vp.getCurrentItem() == 1);
		assertEquals(R.drawable.pp_dot_focused,
				shadowOf(a.findViewById(R.id.v_dot_second).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.pp_dot_normal,
				shadowOf(a.findViewById(R.id.v_dot_first).getBackground()).getCreatedFromResId());
	}

	@Test
	public void chatWithServiceInQQ() {
		NewSurfaceMainActivity a = main();
		a.findViewById(R.id.btn_ke).performClick();
		// Without the chat app's package installed, the button only shows a toast.
		assertEquals("请安装手机QQ", ShadowToast.getTextOfLatestToast());
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// Installing the package in the shadow PackageManager makes the same tap start a VIEW
		// Intent instead.
		shadowOf(a.getPackageManager()).installPackage(qq);
		a.findViewById(R.id.btn_ke).performClick();
		Intent chat = next(a);
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", chat.getDataString());
	}

	/** Each company of the arrays is listed, and a row's button phones it. */
	private static void assertPhoneList(Activity a, int names, int phones) {
		ListView lv = (ListView) a.findViewById(R.id.lv_list);
		// Names and phones come from the same string arrays the screen uses, so the list must
		// match them item for item.
		assertEquals(Arrays.asList(a.getResources().getStringArray(names)), rows(lv, R.id.item_name));
		String[] numbers = a.getResources().getStringArray(phones);
		assertEquals(Arrays.asList(numbers), rows(lv, R.id.item_phone));
		// The second row (index 1) is built and its call button tapped, so the dialled number must
		// be numbers[1].
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.btncall).performClick();
		Intent call = next(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + numbers[1], call.getDataString());
	}

	@Test
	public void phoneCityLogisticsCompany() {
		NewSurfaceMainActivity a = main();
		a.findViewById(R.id.btn_tong).performClick();
		Activity c = Host.follow(a);
		assertTrue(c instanceof CityLogisticsActivity);
		assertEquals("同城物流", text(c, R.id.tv_title));
		assertPhoneList(c, R.array.logistics_name, R.array.logistics_phone);
	}

	@Test
	public void phoneHouseMovingCompany() {
		HouseMovingActivity h = Host.start(HouseMovingActivity.class);
		assertEquals("搬家", text(h, R.id.tv_title));
		assertPhoneList(h, R.array.house_moving_name, R.array.house_moving_phone);
	}

	@Test
	public void browseShop() {
		ShopActivity s = Host.start(ShopActivity.class);
		String home = "http://shop.example/150331134156046426.html";
		assertEquals(home, shadowOf(s.webview).getLastLoadedUrl());
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog shows from the start and is closed by the WebViewClient's
		// onPageFinished.
		assertTrue(loading.isShowing());
		shadowOf(s.webview).getWebViewClient().onPageFinished(s.webview, home);
		assertFalse(loading.isShowing());
		// With history to go back to, back moves the page back once and the key is consumed
		// instead of closing the screen.
		shadowOf(s.webview).setCanGoBack(true); // the user followed a link in the shop
		assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(s.webview).getGoBackInvocations());
	}

	@Test
	public void useFoundTab() {
		NewSurfaceMainActivity a = main();
		ListView lv = (ListView) tab(a, R.id.radio_found, 2).findViewById(R.id.lv_list);
		Class<?>[] screens = { CaptureActivity.class, MainActivity.class, ShopActivity.class, HouseMovingActivity.class };
		// The discover list has exactly as many rows as screens listed, in that order.
		assertEquals(screens.length, lv.getCount());
		Intent scan = null;
		for (int i = 0; i < screens.length; i++) {
			lv.performItemClick(null, i, i);
			Intent opened = next(a);
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// The scanner's Intent is kept so its result can be handed back to the main screen
			// below.
			scan = i == 0 ? opened : scan;
		}
		// the scanner's code is tracked on the query screen
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "880000000001"));
		Intent query = next(a);
		assertEquals(InputRecordQueryActivity.class.getName(), query.getComponent().getClassName());
		assertEquals("880000000001", query.getStringExtra("recordno"));
	}

	@Test
	public void useMyTab() {
		NewSurfaceMainActivity a = main();
		ListView lv = (ListView) tab(a, R.id.radio_my, 3).findViewById(R.id.lv_list);
		Class<?>[] screens = { MyOrderActivity.class, ComonAddressActivity.class, FavCourierActivity.class,
				AccountActivity.class, MyMoreActivity.class };
		// Five rows, each opening the screen at the same index.
		assertEquals(screens.length, lv.getCount());
		for (int i = 0; i < screens.length; i++) {
			lv.performItemClick(null, i, i);
			Intent opened = next(a);
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			if (i == 2) {
				// The third row opens the courier screen in its managing mode through this extra.
				assertEquals("coursiermanage", opened.getStringExtra("coursiertype"));
			}
		}
	}

	@Test
	public void openSettingsMenu() {
		MyMoreActivity m = Host.start(MyMoreActivity.class);
		m.findViewById(R.id.rl_my_qr).performClick();
		assertEquals("myqr", next(m).getStringExtra("abouttype"));
		m.findViewById(R.id.about).performClick();
		assertEquals("about", next(m).getStringExtra("abouttype"));
		m.findViewById(R.id.rl_reset_password).performClick();
		assertEquals(ResetPosswordActivity.class.getName(), nextScreen(m));
		// feedback needs a login first, and opens once the login screen returns
		m.findViewById(R.id.suggest).performClick();
		Intent login = next(m);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is told which view sent the user, by its id.
		assertEquals(R.id.suggest, login.getIntExtra("FromUIID", 0));
		// The result code handed back is that same view id, which is how the screen knows to open
		// feedback next; the result data is not needed.
		shadowOf(m).receiveResult(login, R.id.suggest, null);
		assertEquals(SuggestActivity.class.getName(), nextScreen(m));
	}

	@Test
	public void openOldMoreMenu() {
		MoreActivity m = Host.start(MoreActivity.class);
		// Before any login the phone line shows the not-logged-in text.
		assertEquals("尚未登录", text(m, R.id.tv_phoneno));
		int[] rows = { R.id.his_order, R.id.invite, R.id.about, R.id.suggest };
		Class<?>[] screens = { QueryExpressActivity.class, ShareActivity.class, AboutActivity.class, LoginActivity.class };
		for (int i = 0; i < rows.length; i++) {
			m.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), nextScreen(m));
		}
		m.findViewById(R.id.cur_order).performClick();
		Intent login = next(m);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// As in the settings screen, the result code is the id of the tapped row, so the pending
		// current-order tap goes on to the order screen.
		shadowOf(m).receiveResult(login, R.id.cur_order, null);
		assertEquals(MyOrderActivity.class.getName(), nextScreen(m));
		Host.login();
		// A new screen is started after login so the phone line and the rows read the logged-in
		// state.
		MoreActivity in = Host.start(MoreActivity.class);
		assertEquals(Host.PHONE, text(in, R.id.tv_phoneno));
		in.findViewById(R.id.account).performClick();
		assertEquals(AccountActivity.class.getName(), nextScreen(in));
		in.findViewById(R.id.cur_order).performClick();
		assertEquals(MyOrderActivity.class.getName(), nextScreen(in));
	}

	@Test
	public void readAboutAndSwitchOnPPCompany() throws Exception {
		Host.login();
		AboutActivity ab = Host.start(AboutActivity.class,
				new Intent(app(), AboutActivity.class).putExtra("abouttype", "about"));
		assertEquals(ab.getString(R.string.about), text(ab, R.id.tv_title));
		assertEquals("版本 1.0 正式版", text(ab, R.id.version));
		// The update-info list shows five entries.
		assertEquals(5, ((ListView) ab.findViewById(R.id.updateinfo)).getCount());
		// the hidden switch: five taps on the version line
		for (int i = 0; i < 4; i++) {
			ab.findViewById(R.id.version).performClick();
		}
		// Four taps do not yet turn the setting on; the fifth does and shows a toast.
		assertFalse(Utils.getIsShowPPExpress(ab));
		ab.findViewById(R.id.version).performClick();
		assertTrue(Utils.getIsShowPPExpress(ab));
		assertEquals("显示PP速达公司", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendFeedback() throws Exception {
		Host.login();
		// The count is read first because other tests may already have sent feedback to the shared
		// stub server.
		int before = TestAppContext.server.feedbacks().size();
		SuggestActivity s = Host.start(SuggestActivity.class);
		type(s, R.id.suggestcontent, "希望增加夜间取件");
		s.findViewById(R.id.btn_ok).performClick();
		// The screen finishes right after the tap, before the server reply; the toast then shows
		// once the reply arrives.
		assertTrue(s.isFinishing());
		Host.waitFor(() -> "感谢您的支持，您的反馈已提交".equals(ShadowToast.getTextOfLatestToast()));
		List<JsonObject> all = TestAppContext.server.feedbacks();
		assertEquals(before + 1, all.size());
		JsonObject fb = all.get(before);
		// The server keeps the content as sent, URL-encoded, so it is decoded before comparing.
		assertEquals("希望增加夜间取件", URLDecoder.decode(fb.get("content").getAsString(), "UTF-8"));
		assertEquals(Host.PHONE, fb.get("cellphone").getAsString());
	}

	@Test
	public void shareApp() {
		Host.login();
		ShareActivity s = Host.start(ShareActivity.class);
		String link = text(s, R.id.tv_share_url);
		// The shown link is the one the app service builds, and it carries the customer's uid.
		assertEquals(new GetAppService().getMyUrl(), link);
		assertTrue(link.contains("uid=138000000003"));
		s.findViewById(R.id.btnshare).performClick();
		Intent chooser = next(s);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real SEND Intent, whose text ends with the same link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
	}

	/** Only the first press is pressed: the second one ends the process with System.exit(0). */
	@Test
	public void pressBackTwiceToLeave() {
		NewSurfaceMainActivity a = main();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		AppContext.isrecord = true; // while a voice order records, back does nothing
		// The key is consumed even while recording, but no toast shows.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertNull(ShadowToast.getTextOfLatestToast());
		AppContext.isrecord = false;
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The first press only warns; the screen stays open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void downloadNewVersion() throws Exception {
		// A server version above the app's 1.0 makes the main screen offer the update.
		TestAppContext.server.setLatestVersion("9.9");
		try {
			main();
			Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("有新版本更新", shadowOf(offer).getTitle().toString());
			assertEquals("修复已知问题\n优化下单流程", shadowOf(offer).getMessage().toString());
			// The positive button starts the download, and idle runs the toast it posts.
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals("应用程序正在下载...", ShadowToast.getTextOfLatestToast());
			// The install Intent is started from the application context, not from the screen, so
			// it is watched there.
			Host.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
			Intent install = shadowOf(app()).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			// The package is saved in the app's cache directory under a fixed name.
			assertEquals(new File(AppContext.CacheFilePath, "ppsc_latest.apk"), apk);
			assertEquals("stub package of version 9.9", new String(Files.readAllBytes(apk.toPath()), UTF_8));
			NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
			// Download progress is shown in notification 0 with its own ticker text.
			Host.waitFor(() -> shadowOf(nm).getNotification(0) != null);
			assertEquals("下载进度", shadowOf(nm).getNotification(0).tickerText);
		} finally {
			// The shared server goes back to 1.0 even if an assertion fails, or every later main
			// screen would offer the update.
			TestAppContext.server.setLatestVersion("1.0");
		}
	}

	@Test
	public void refreshContentAndUploadLocation() throws Exception {
		Host.login();
		// These properties set the position the stub location source reports; they are cleared in
		// finally so later tests get the default position.
		System.setProperty("stub.location.lat", "39.9871");
		System.setProperty("stub.location.lng", "116.3069");
		try {
			// A location fix is asked for before the main screen starts, so the timer's upload has
			// a position to send.
			app().requestLocation();
			idle();
			// PPTimer is one per process: let this application's main screen start it
			Field timer = PPTimer.class.getDeclaredField("sInstance");
			timer.setAccessible(true);
			timer.set(null, null);
			main();
			// Waiting for the express-state lot number 2 shows the timer's content refresh has
			// been saved; banner, splash and image results are read after that.
			Host.waitFor(() -> Utils.getExpressState(app()).getLotono() == 2);
			assertEquals("各快递公司服务正常", Utils.getExpressState(app()).getRemark());
			assertEquals(3, Utils.getBannerInfo(app()).getLotono());
			assertEquals(TestAppContext.server.configUrls()[1] + "img/banner1.png", Utils.getBannerInfo(app()).getFirstImg());
			assertEquals("5", Utils.getSplashLotno(app()));
			Host.waitFor(() -> new File(AppContext.LocalFilePath, "startup.jpg").length() > 0);
			// every 30 s the alarm uploads where the phone is
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
			// The repeating alarm fires every 30000 ms.
			assertEquals(30000, alarm.getIntervalMs());
			// Firing the alarm by hand runs one upload now instead of waiting for the interval.
			alarms.fireAlarm(alarm);
			// The check tests has first, so it waits until the user record holds a latitude at all
			// before reading it.
			Host.waitFor(() -> TestAppContext.server.user(Host.PHONE).has("lat")
					&& TestAppContext.server.user(Host.PHONE).get("lat").getAsDouble() == 39.9871);
			assertEquals(116.3069, TestAppContext.server.user(Host.PHONE).get("lng").getAsDouble(), 0);
		} finally {
			System.clearProperty("stub.location.lat");
			System.clearProperty("stub.location.lng");
		}
	}

	@Test
	public void updateReplyReplacesServerUrls() {
		String[] urls = TestAppContext.server.configUrls();
		String[] stale = urls.clone();
		// Entries 3, 4 and 7 are replaced, and the two static client URLs are set to the stale 3
		// and 4 too.
		stale[3] = "http://stale.example/p/";
		stale[4] = "http://stale.example/e/";
		stale[7] = "http://stale.example/pl/";
		Utils.saveConfigInfo(app(), stale);
		HttpRestClient.PLATEFPRM_URL = stale[3];
		HttpRestClient.EXPRESS_URL = stale[4];
		main();
		// The main screen's config reply must overwrite all saved entries, including entry 7, and
		// the static client URLs with them.
		Host.waitFor(() -> Arrays.equals(urls, Utils.getConfigInfo(app())));
		assertEquals(urls[3], HttpRestClient.PLATEFPRM_URL);
		assertEquals(urls[4], HttpRestClient.EXPRESS_URL);
	}

	@Test
	public void failedMessageReplyLeavesListEmpty() {
		Host.login();
		MessageActivity m = Host.start(MessageActivity.class,
				new Intent(app(), MessageActivity.class).putExtra("orderno", "no-such-order"));
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog is closed even on failure, and the list then gets no adapter.
		Host.waitFor(() -> shadowOf(loading).hasBeenDismissed());
		assertNull(((ListView) m.findViewById(R.id.listmessage)).getAdapter());
	}

	@Test
	public void messageStoreFindsByUsercodeAndPages() {
		MessageDAO dao = new MessageDAO(app());
		// The 10000 limit is only there to count every stored message, so the paging offsets below
		// start after rows left by other tests.
		int before = dao.GetScrollData(0, 10000).size();
		for (int i = 0; i < 3; i++) {
			dao.Add(new Message(0, "dao-order-" + i, "ck3", "张师傅", 2, 0, "", "13900000003", "消息" + i,
					1000L + i, 0, 0, 0, "", "", ""));
		}
		assertEquals("消息1", dao.Find("dao-order-1").getMsgcontent());
		assertNull(dao.Find("dao-order-9"));
		// Paging is offset then count: with before = N, offset N+1 skips dao-order-0 and returns
		// the 2 rows left, dao-order-1 and dao-order-2.
		List<Message> page = dao.GetScrollData(before + 1, 10);
		assertEquals(2, page.size());
		assertEquals("dao-order-2", page.get(1).getUsercode());
		// Offset N+3 is past the last of the three new rows, so the page is empty.
		assertTrue(dao.GetScrollData(before + 3, 10).isEmpty());
	}

	@Test
	public void downloadedPackageOnlyAppWritable() throws Exception {
		TestAppContext.server.setLatestVersion("9.9");
		try {
			main();
			Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
			File apk = new File(shadowOf(app()).getNextStartedActivity().getData().getPath());
			// the installer reads the package; no other app may replace it
			Thread.sleep(500);
			// Owner may read and write; group and others may only read.
			assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())));
		} finally {
			TestAppContext.server.setLatestVersion("1.0");
		}
	}

	/** The new main screen and the older one it replaced. */
	private static List<Class<? extends Activity>> mainScreens() {
		return Arrays.<Class<? extends Activity>>asList(NewSurfaceMainActivity.class,
				com.dorlevex.express.MainActivity.class);
	}

	@Test
	public void swipedPageChecksItsTabButton() {
		for (Class<? extends Activity> screen : mainScreens()) {
			Activity a = Host.start(screen);
			// a swipe ends by selecting the page it lands on
			((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
			idle();
			assertTrue(screen.getName(), ((RadioButton) a.findViewById(R.id.radio_found)).isChecked());
			assertFalse(((RadioButton) a.findViewById(R.id.radio_home)).isChecked());
		}
	}

	@Test
	public void emptySplashListIsSkipped() {
		// The splash list is emptied on the stub server and restored in finally.
		TestAppContext.server.setContentImages("sp");
		try {
			for (Class<? extends Activity> screen : mainScreens()) {
				// Zeroing the saved news time makes each start fetch content again; the wait below
				// ends once that fetch has saved a new time.
				Utils.saveNewsTime(app(), 0);
				Host.start(screen);
				Host.waitFor(() -> Utils.getNewsTime(app()) > 0);
				// An empty splash list leaves the splash lot number at "0" while the banner list
				// is still stored with its three images.
				assertEquals("0", Utils.getSplashLotno(app()));
				assertEquals(3, Utils.getBannerInfo(app()).getLotono());
			}
		} finally {
			TestAppContext.server.setContentImages("sp", "img/splash.png");
		}
	}

	@Test
	public void oldMainScreenReleasesMessageReceiver() {
		// The old main screen is taken through its whole life to destroy, after which no receiver
		// of its message type may stay registered.
		Robolectric.buildActivity(com.dorlevex.express.MainActivity.class).setup().pause().stop().destroy();
		for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
			assertFalse(w.getBroadcastReceiver() instanceof com.dorlevex.express.MainActivity.MessageReceiver);
		}
	}

	@Test
	public void refusedSessionListReachesCaller() {
		Host.login();
		// A key the server does not accept makes the session request fail.
		AppContext.userkey = "expired";
		final String[] refused = new String[1];
		new MsgSessionService().getsession(0L, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				refused[0] = content;
			}
		});
		Host.waitFor(() -> refused[0] != null);
		// The failure callback gets the server's reply body, which names the key as invalid.
		assertTrue(refused[0], refused[0].contains("密钥无效"));
	}

	@Test
	public void nearbySearchKeepsOnlyTheLatestCouriers() {
		Host.login();
		SharedPreferences around = app().getSharedPreferences("aroundcourier", Context.MODE_PRIVATE);
		GetNearByUserService nearby = new GetNearByUserService();
		app().requestLocation();
		idle();
		nearby.findAround();
		// At the default position the search stores a courier under this phone number as key.
		Host.waitFor(() -> around.contains("139000000012"));
		System.setProperty("stub.location.lat", "31.235");
		System.setProperty("stub.location.lng", "121.48");
		try {
			app().requestLocation();
			idle();
			nearby.findAround();
			Host.waitFor(() -> around.contains("139000000062"));
			// After a search at the second position only the newly found courier is stored; the
			// earlier one has been removed.
			assertEquals(1, around.getAll().size());
		} finally {
			System.clearProperty("stub.location.lat");
			System.clearProperty("stub.location.lng");
		}
	}

	@Test
	public void droppedImageDownloadLeavesNoFile() throws Exception {
		// External storage is set as mounted so the image service may write there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File saved = new File(Environment.getExternalStorageDirectory(), "ppsc/ic_head/dropped.png");
		// Port 0 lets the system pick a free local port.
		try (ServerSocket server = new ServerSocket(0)) {
			// an image server whose connection drops after the first part of the image
			Thread dropping = new Thread(() -> {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					String request = "";
					// Reads one byte at a time until the blank line that ends the request headers,
					// or until the stream ends.
					for (int c = 0; c != -1 && !request.endsWith("\r\n\r\n"); request += (char) c) {
						c = in.read();
					}
					OutputStream out = s.getOutputStream();
					// The chunk header announces 0x400 = 1024 bytes, but only 100 are written
					// before output is shut, so the body ends inside the chunk.
					out.write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n"
							.getBytes(UTF_8));
					out.write(new byte[100]);
					out.flush();
					s.shutdownOutput();
					// The thread blocks here until the app closes its side, so it ends only once
					// the app has let the connection go.
					while (in.read() != -1) { // until the app lets the connection go
					}
				} catch (IOException e) {
					// the app closed it
				}
			});
			dropping.start();
			new DownloadImgService(Arrays.asList("http://127.0.0.1:" + server.getLocalPort() + "/img/dropped.png"), true)
					.downLoadImages();
			dropping.join(20000);
			// A thread still alive after 20 s means the app kept the dropped connection open.
			assertFalse(dropping.isAlive());
		}
		// The half-received image is not left on storage.
		assertFalse(saved.exists());
	}

	@Test
	public void cancelledOrderSessionShowsNoStateIcon() {
		Host.login();
		String sent = placeOrder();
		String cancelled = placeOrder();
		// The second order gets status 3 through the stub server's own API.
		Host.server("expressorder/update?key=" + AppContext.userkey + "&orderno=" + cancelled + "&status=3");
		NewSurfaceMainActivity a = main();
		ListView lv = (ListView) tab(a, R.id.radio_news, 1).findViewById(R.id.lv_list);
		Host.waitFor(() -> lv.getAdapter() != null && rows(lv, R.id.tv_order_number).contains("订单" + cancelled));
		List<String> orders = rows(lv, R.id.tv_order_number);
		// the list recycles the row of the order in progress for the cancelled one
		View row = lv.getAdapter().getView(orders.indexOf("订单" + sent), null, lv);
		assertTrue(((ImageView) row.findViewById(R.id.iv_order_state)).getDrawable() != null);
		// Passing that row as the recycled view makes the adapter fill it for the second order,
		// which must clear the icon rather than keep the first order's.
		lv.getAdapter().getView(orders.indexOf("订单" + cancelled), row, lv);
		assertNull(((ImageView) row.findViewById(R.id.iv_order_state)).getDrawable());
	}
}
