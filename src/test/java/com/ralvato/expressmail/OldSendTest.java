/*
 * Drives the older ordering screens end to end under Robolectric: the courier order form, the map
 * screen's text and voice orders, the quick-send screen with its waiting and courier-result
 * screens, the freight and same-city forms, and the list of pending calls. Each test logs in
 * through Host, starts a screen, acts on views with Host's click and type helpers, and passes
 * results between screens with answer or Host.answer. It then checks the UI and the order record
 * that serverOrder reads back from the test server. Static state carries data between steps and
 * between tests: AppContext.userkey, MainActivity.gCallers, the other MainActivity's callBackInfo
 * and HttpRestClient.BASE_URL. The private helpers build on each other: quickSend uses
 * quickSendScreen, and orderFromMap uses orderAgain, which uses answer.
 */
package com.ralvato.expressmail;

import static com.ralvato.expressmail.Host.click;
import static com.ralvato.expressmail.Host.idle;
import static com.ralvato.expressmail.Host.next;
import static com.ralvato.expressmail.Host.server;
import static com.ralvato.expressmail.Host.serverOrder;
import static com.ralvato.expressmail.Host.text;
import static com.ralvato.expressmail.Host.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dorlevex.express.MapAddressActivity;
import com.dorlevex.express.PersonSentStraightActivity;
import com.dorlevex.express.SendExpressActivity;
import com.dorlevex.express.SendExpressResActivity;
import com.dorlevex.express.WaitAnimActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvato.dao.CallDAO;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.model.Caller;
import com.ralvato.model.ExpressCompany;
import com.ralvato.service.FileUploadService;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.TransferUtils;
import com.ralvato.utils.Utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 23–35: the old send UI (forms, voice order, waiting screens, pending calls). */
@RunWith(RobolectricTestRunner.class)
public class OldSendTest {

	/** Hands a result to the screen for the Intent it started last. */
	private static void answer(Activity parent, int code, Intent data) {
		// Robolectric's receiveResult matches the Intent from Host.next to the request code the
		// parent used and calls its onActivityResult with this result code and data, so the parent
		// must have started an activity first. idle then runs the work that call posts, so its
		// effects are visible to the asserts that follow.
		shadowOf(parent).receiveResult(next(parent), code, data);
		idle();
	}

	/** Sets the order's status on the server, as the courier's side does. */
	private static void serverStatus(String callid, String status) {
		// Orders are looked up by callid, but the update request addresses them by orderno, so the
		// callid is first turned into the server's orderno.
		String orderno = serverOrder("callid", callid).get("orderno").getAsString();
		server("expressorder/update?key=" + AppContext.userkey + "&orderno=" + orderno + "&status=" + status);
	}

	/** Picks the company with the code in the old company list (ExpressListActivity). */
	private static void pickCompany(Activity list, String code) {
		ListView lv = (ListView) list.findViewById(R.id.list_express);
		// The scan below reads the adapter, so this waits until the list has one.
		Host.waitFor(() -> lv.getAdapter() != null);
		// Matches on company code rather than position, clicks the first match and returns.
		// Falling out of the loop means no item had that code, and the test fails with the code in
		// its message.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((ExpressCompany) lv.getAdapter().getItem(i)).getmCode().equals(code)) {
				shadowOf(lv).performItemClick(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no company " + code);
	}

	@Test
	public void fillOldStyleOrderForm() throws Exception {
		Host.login();
		idle();
		FormActivity form = Host.start(FormActivity.class);
		// The sender field starts filled with the logged-in phone number, Host.PHONE.
		assertEquals(Host.PHONE, text(form, R.id.et_sender));
		click(form, R.id.rl_express);
		Activity list = Host.follow(form);
		pickCompany(list, "YT");
		Host.answer(form, list);
		assertEquals("圆通速递", text(form, R.id.et_express_company));
		// the favourite-courier list returns 李师傅 of 圆通
		click(form, R.id.btn_fill_more);
		// Result code 17 carries a chosen courier: its name, key, company name and company code.
		// The key ck2 later shows up as the order's receiveuser.
		answer(form, 17, new Intent().putExtra("Name", "圆通速递").putExtra("Courier", "李师傅")
				.putExtra("key", "ck2").putExtra("ExpressCode", "YT"));
		assertEquals("李师傅(圆通速递)", text(form, R.id.btn_fill_more));
		// The package count starts at 1, so two taps on add give 3.
		click(form, R.id.btn_add);
		click(form, R.id.btn_add);
		assertEquals("3", text(form, R.id.et_pgcount));
		// Choosing this option is what makes the server record an addprice of 3 below.
		click(form, R.id.rd_add3_1h);
		type(form, R.id.et_toaddress, "上海市黄浦区南京东路6号");
		click(form, R.id.btn_send);
		Host.waitFor(form::isFinishing);
		// 32768 is the result code the form sets on a successful send. The voice and freight tests
		// expect the same value.
		assertEquals(32768, shadowOf(form).getResultCode());
		// CALLERRESPONSE holds the server's JSON reply, and its callid is the key used to fetch
		// the stored order.
		JsonObject reply = JsonParser.parseString(shadowOf(form).getResultIntent()
				.getStringExtra("CALLERRESPONSE")).getAsJsonObject();
		JsonObject order = serverOrder("callid", reply.get("callid").getAsString());
		assertEquals("ck2", order.get("receiveuser").getAsString());
		assertEquals("YT", order.get("expresscode").getAsString());
		assertEquals(3, order.get("addprice").getAsInt());
		assertEquals(3, order.get("packagecount").getAsInt());
		// the device's Baidu point (39.915, 116.404) reaches the server in its coordinates
		assertEquals(39.9089, order.get("lat").getAsDouble(), 0.001);
		assertEquals(116.3976, order.get("lng").getAsDouble(), 0.001);
	}

	/** Opens the form from the map screen, orders from the company and hands the reply back to the map. */
	private static MainActivity orderFromMap(String name, String code) {
		Host.login();
		// gCallers is static and keeps calls from earlier tests. Clearing it lets callers read
		// get(0) as the call just made.
		MainActivity.gCallers.clear();
		MainActivity map = Host.start(MainActivity.class);
		orderAgain(map, name, code);
		return map;
	}

	@Test
	public void followPendingCalls() throws Exception {
		MainActivity map = orderFromMap("顺丰速运", "SF");
		// A new call is stored in the local CallDAO with state 0. The cancel below moves it to 1.
		Caller call = MainActivity.gCallers.get(0);
		assertEquals(0, new CallDAO(map).Find(call.getCallid()).getState());
		// The map screen shows its pending calls in a pop-up window, and its list is read directly
		// from the latest one.
		ListView lv = (ListView) shadowOf(map.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listorder);
		View row = lv.getAdapter().getView(0, null, lv);
		String id = String.valueOf(call.getCallid());
		// The row shows only the last four digits of the call id. For id 1234567 that is 4567.
		assertEquals("呼叫编号：" + id.substring(id.length() - 4), text(row, R.id.tv_order_number));
		assertEquals("订单已推送到1个业务员", text(row, R.id.tv_pushinfo));
		assertTrue(text(row, R.id.tv_waittime).startsWith("已等待"));
		assertEquals("您有1个历史呼叫订单", text(Host.start(CallListActivity.class), R.id.order_count));
		// a call waiting one hour counts as expired, one waiting 59 minutes not yet
		call.setIdatetime(System.currentTimeMillis() - 59 * 60 * 1000);
		assertEquals("订单已推送到1个业务员", text(lv.getAdapter().getView(0, null, lv), R.id.tv_pushinfo));
		// 60 * 60 * 1000 = 3,600,000 ms is exactly the one-hour limit. The 59-minute case above,
		// 3,540,000 ms, still shows the pushed-to-one-courier text.
		call.setIdatetime(System.currentTimeMillis() - 60 * 60 * 1000);
		assertEquals("订单已经失效", text(lv.getAdapter().getView(0, null, lv), R.id.tv_pushinfo));
		call.setStatus(0); // as it was, for the cancel below
		// btn_first cancels the call. The call leaves gCallers once the server's reply is handled,
		// which is why the test waits for an empty list.
		row.findViewById(R.id.btn_first).performClick();
		Host.waitFor(MainActivity.gCallers::isEmpty);
		assertEquals(1, new CallDAO(map).Find(call.getCallid()).getState());
		// The server marks a cancelled order with orderstatus 3.
		assertEquals("3", serverOrder("callid", id).get("orderstatus").getAsString());
	}

	@Test
	public void firstTimeHelpAfterCourierAccepts() {
		MainActivity first = orderFromMap("申通快递", "ST");
		long callid = MainActivity.gCallers.get(0).getCallid();
		// The help dialog has not been shown before this start, and Utils.isShow records whether
		// it has.
		assertFalse(Utils.isShow(first));
		// next start: the server has the order as accepted by a courier
		MainActivity map = Host.start(MainActivity.class);
		// The second start loads the call state from the server, and the help dialog appears once
		// an accepted order is seen.
		Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HelpDialog);
		// Local state 2 marks the call as accepted by a courier.
		assertEquals(2, new CallDAO(map).Find(callid).getState());
		assertEquals(View.VISIBLE, map.findViewById(R.id.imagenew).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Dismissing the dialog sets the shown flag, so isShow now returns true.
		assertTrue(Utils.isShow(map));
	}

	@Test
	public void recordVoiceOrderUploadAndCall() throws Exception {
		Host.login();
		MainActivity.gCallers.clear();
		MainActivity map = Host.start(MainActivity.class);
		click(map, R.id.voicesender);
		View hold = ShadowDialog.getLatestDialog().findViewById(R.id.btnDetermineVoice);
		// Pressing and holding btnDetermineVoice starts a recording. The ACTION_UP below ends it.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// the microphone stand-in: what the recorder would write into the output file
		byte[] sound = "stand-in voice".getBytes(StandardCharsets.UTF_8);
		Files.write(Paths.get(AppContext.AudioName), sound);
		// ShadowMediaPlayer reports 3000 ms for this file, which the voice screen shows as 3
		// seconds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppContext.AudioName), new MediaInfo(3000, 0));
		// A wall-clock sleep rather than looper time, so the button stays held for 1.3 s by the
		// system clock before release.
		Thread.sleep(1300);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		Activity voice = Host.follow(map);
		assertEquals("语音时长：3秒", text(voice, R.id.tv_voicetime));
		click(voice, R.id.btn_chose_express);
		// Result code 16 carries a chosen company: name and code only, with no courier.
		answer(voice, 16, new Intent().putExtra("Name", "顺丰速运").putExtra("ExpressCode", "SF"));
		assertEquals("顺丰速运", text(voice, R.id.et_express_company));
		click(voice, R.id.send);
		Host.waitFor(voice::isFinishing);
		assertEquals(32768, shadowOf(voice).getResultCode());
		Host.answer(map, voice);
		Caller call = MainActivity.gCallers.get(0);
		assertEquals("SF", serverOrder("callid", String.valueOf(call.getCallid())).get("expresscode").getAsString());
		// The recorded bytes must reach the server unchanged and also stay in the local file that
		// mRecordsTable maps to this call id.
		assertArrayEquals(sound, TestAppContext.server.file(call.getVoicefile()));
		assertArrayEquals(sound, Files.readAllBytes(Paths.get(AppContext.getInstance().mRecordsTable.get(call.getCallid()))));
		ListView lv = (ListView) shadowOf(map.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listorder);
		// A voice order has no address, so the row shows the voice-order label in its place.
		assertEquals("语音订单", text(lv.getAdapter().getView(0, null, lv), R.id.tv_address));
	}

	/** The old quick-send screen with its company strip loaded and the company chosen. */
	private static SendExpressActivity quickSendScreen(String code) {
		Host.login();
		SendExpressActivity send = Host.start(SendExpressActivity.class);
		// Finds the company by code in the grid. Unlike pickCompany, it keeps scanning after a
		// match, and if nothing matches it returns the screen with no company chosen.
		GridView grid = (GridView) send.findViewById(R.id.gridView1);
		Host.waitFor(() -> grid.getAdapter() != null);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((ExpressCompany) grid.getAdapter().getItem(i)).getmCode().equals(code)) {
				shadowOf(grid).performItemClick(i);
				idle();
			}
		}
		return send;
	}

	/** Orders from the company on the quick-send screen; the reply is the shared call info. */
	private static String quickSend(String code) {
		SendExpressActivity send = quickSendScreen(code);
		click(send, R.id.send);
		Host.waitFor(send::isFinishing);
		// Fully qualified, because the simple name MainActivity in this file refers to the class
		// in this test's own package. The quick-send screen leaves its reply in that other class's
		// static callBackInfo.
		return com.dorlevex.express.MainActivity.callBackInfo.getOrder().getCallid();
	}

	@Test
	public void quickSendWithReceiverData() throws Exception {
		SendExpressActivity send = quickSendScreen("SF");
		// The region and street start from the device's current location.
		assertEquals("北京市-北京市-东城区", text(send, R.id.address));
		assertEquals("东长安街", text(send, R.id.et_info_address));
		// Tapping the header expands the hidden section with the sender-name field.
		click(send, R.id.rl_xt_head);
		assertEquals(View.VISIBLE, send.findViewById(R.id.more_content).getVisibility());
		type(send, R.id.et_send_name, "赵先生");
		click(send, R.id.send);
		Host.waitFor(send::isFinishing);
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		JsonObject order = serverOrder("callid", com.dorlevex.express.MainActivity.callBackInfo.getOrder().getCallid());
		assertEquals("SF", order.get("expresscode").getAsString());
		assertEquals("赵先生", order.get("name").getAsString());
		// The server stores the address URL-encoded. Decoded, it is the region string followed
		// directly by the street, with no separator.
		assertEquals("北京市-北京市-东城区东长安街", URLDecoder.decode(order.get("address").getAsString(), "UTF-8"));
	}

	@Test
	public void waitForCouriersThenCancel() throws Exception {
		SendExpressActivity send = quickSendScreen("YT");
		click(send, R.id.send);
		Host.waitFor(send::isFinishing);
		String callid = com.dorlevex.express.MainActivity.callBackInfo.getOrder().getCallid();
		// After a quick send, the next screen is the waiting animation.
		Activity wait = Host.follow(send);
		assertTrue(wait instanceof WaitAnimActivity);
		// the animation runs 3 to 7 s (at most 8 s of 25 ms ticks), then shows the couriers
		for (int i = 0; i < 80 && shadowOf(wait).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertEquals("已经推送给2个快递员，请耐心等待...", text(wait, R.id.tv_courierCount));
		Activity res = Host.follow(wait);
		assertEquals("已经推送给2位快递员...", text(res, R.id.ts));
		ListView lv = (ListView) res.findViewById(R.id.list_couriser);
		assertEquals("王师傅", text(lv.getAdapter().getView(0, null, lv), R.id.tv_courier_name));
		// Row 1 is the second of the two pushed couriers.
		assertEquals("13900000002", text(lv.getAdapter().getView(1, null, lv), R.id.tv_phone));
		click(res, R.id.btn_cancel);
		Host.waitFor(res::isFinishing);
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3", serverOrder("callid", callid).get("orderstatus").getAsString());
	}

	@Test
	public void pickRegionFromBottomPopup() {
		SendExpressActivity send = quickSendScreen("YT");
		// the first tap on the region field focuses it (Robolectric reports focus only when told)
		shadowOf(send).setCurrentFocus(send.findViewById(R.id.address));
		send.findViewById(R.id.address).requestFocus();
		idle();
		View popup = shadowOf(send.getApplication()).getLatestPopupWindow().getContentView();
		((Spinner) popup.findViewById(R.id.province)).setSelection(1);
		idle();
		((Spinner) popup.findViewById(R.id.couny)).setSelection(3);
		idle();
		popup.findViewById(R.id.btn_ok).performClick();
		assertEquals("上海市-上海市-浦东新区", text(send, R.id.address));
		// Changing the region clears the street field.
		assertEquals("", text(send, R.id.et_info_address));
	}

	@Test
	public void freightOrder() throws Exception {
		Host.login();
		Activity form = Host.start(FormWLActivity.class);
		// The freight form also starts its from-address from the current location.
		assertEquals("北京市东城区东长安街", text(form, R.id.et_fromaddress));
		type(form, R.id.et_toaddress, "天津市和平区南京路1号");
		type(form, R.id.et_weight, "120");
		type(form, R.id.et_volume, "2");
		type(form, R.id.et_description, "旧钢琴一台");
		click(form, R.id.btn_send);
		Host.waitFor(form::isFinishing);
		assertEquals(32768, shadowOf(form).getResultCode());
		// The freight form's reply is a plain value here, not the JSON object the courier form
		// returns.
		assertEquals("6", shadowOf(form).getResultIntent().getStringExtra("CALLERRESPONSE"));
		JsonObject order = serverOrder("goodsname", "旧钢琴一台");
		assertEquals("120", order.get("weight").getAsString());
		assertEquals("北京市东城区东长安街", URLDecoder.decode(order.get("address").getAsString(), "UTF-8"));
		// The preference file must be opened before it can be queried. The destination address is
		// saved there as a receiver history entry.
		MySharedPreferences.getInstance().open("HistoryReciver");
		assertTrue(MySharedPreferences.getInstance().containValue("天津市和平区南京路1号"));
	}

	@Test
	public void sameCityPersonalDelivery() throws Exception {
		Host.login();
		Activity send = Host.start(PersonSentStraightActivity.class);
		assertEquals("北京市东城区东长安街", text(send, R.id.et_send_address));
		type(send, R.id.et_receive_address, "朝阳区建国路88号");
		type(send, R.id.et_bz, "合同一份");
		click(send, R.id.send);
		Host.waitFor(send::isFinishing);
		assertEquals("订单发送成功", ShadowToast.getTextOfLatestToast());
		// the remark is the goods description
		JsonObject order = serverOrder("gooddesc", URLEncoder.encode("合同一份", "UTF-8"));
		assertEquals("JSKD", order.get("expresscode").getAsString());
		// The same-city order goes out with company code JSKD to the fixed receiver ck4, without
		// any company or courier being chosen.
		assertEquals("ck4", order.get("receiveuser").getAsString());
	}

	@Test
	public void enterPackageDetails() throws Exception {
		Host.login();
		FormActivity form = Host.start(FormActivity.class);
		// FromUIID tells the detail screen which button on the form opened it.
		Activity detail = Host.start(DetailActivity.class,
				new Intent(form, DetailActivity.class).putExtra("FromUIID", R.id.btn_fill_more));
		type(detail, R.id.et_reciver, "13911112222");
		type(detail, R.id.et_pgweight, "2.5");
		type(detail, R.id.et_pg_type, "书籍资料");
		click(detail, R.id.btn_ok);
		assertTrue(detail.isFinishing());
		// The detail screen was started directly rather than by the form, so its result is
		// delivered by hand with request code 7.
		shadowOf(form).callOnActivityResult(7, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		click(form, R.id.rl_express);
		answer(form, 16, new Intent().putExtra("Name", "圆通速递").putExtra("ExpressCode", "YT"));
		click(form, R.id.btn_send);
		Host.waitFor(form::isFinishing);
		JsonObject reply = JsonParser.parseString(shadowOf(form).getResultIntent()
				.getStringExtra("CALLERRESPONSE")).getAsJsonObject();
		// The package type entered on the detail screen becomes the order's goods description.
		assertEquals(URLEncoder.encode("书籍资料", "UTF-8"),
				serverOrder("callid", reply.get("callid").getAsString()).get("gooddesc").getAsString());
	}

	@Test
	public void pickAddressOnMap() {
		SendExpressActivity send = quickSendScreen("YT");
		click(send, R.id.pp_to_city_select);
		Activity city = Host.follow(send);
		assertEquals("北京市-北京市-东城区", text(city, R.id.detailed_address));
		click(city, R.id.map);
		Activity map = Host.follow(city);
		MapView mv = (MapView) map.findViewById(R.id.bmapView);
		// GeoPoint takes microdegrees: 39920000 is 39.92°N and 116410000 is 116.41°E.
		GeoPoint pt = new GeoPoint(39920000, 116410000);
		mv.tap(pt); // reverse geocoding puts a marker there
		idle();
		mv.tap(pt); // the marker shows the address pop-up
		assertEquals("北京市东城区东长安街", ((TextView) mv.findViewById(R.id.address)).getText().toString());
		// The newest child of the MapView is the address pop-up. Clicking it confirms the address
		// and finishes the map screen.
		mv.getChildAt(mv.getChildCount() - 1).performClick();
		Host.answer(city, map);
		assertEquals("北京市东城区东长安街", text(city, R.id.detailed_address));
		click(city, R.id.submit);
		// The confirmed address travels map → city screen → send screen, and each hop is handed
		// back with Host.answer.
		Host.answer(send, city);
		assertEquals("北京市东城区东长安街", text(send, R.id.address));
	}

	@Test
	public void seeOneCallsDetails() {
		MainActivity map = orderFromMap("顺丰速运", "SF");
		Caller call = MainActivity.gCallers.get(0);
		ListView lv = (ListView) shadowOf(map.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listorder);
		shadowOf(lv).performItemClick(0);
		Activity detail = Host.follow(map);
		assertTrue(detail instanceof CallDetailActivity);
		String id = String.valueOf(call.getCallid());
		String info = text(detail, R.id.tv_order_info);
		assertTrue(info, info.startsWith("呼叫编号：" + id.substring(id.length() - 4) + "\n"));
		// The call time is stored in milliseconds and formatted from seconds, hence the division
		// by 1000.
		assertTrue(info, info.contains("呼叫时间：" + TransferUtils.getTime(call.getIdatetime() / 1000) + "\n"));
		assertEquals("等待业务员接单", text(detail, R.id.tv_orderstate));
	}

	@Test
	public void phoneOrderForUnsupportedCompany() {
		Host.login();
		FormActivity form = Host.start(FormActivity.class);
		click(form, R.id.rl_express);
		Activity list = Host.follow(form);
		pickCompany(list, "YD");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picking a company the app cannot send to asks whether to order by phone instead.
		assertEquals("暂不支持发送韵达快递,是否通过电话发单？", shadowOf(dialog).getMessage().toString());
		// Here the negative button is the phone option. It starts an ACTION_CALL Intent, and the
		// list screen stays open.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Intent call = next(list);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000003", call.getDataString());
		assertFalse(list.isFinishing());
	}

	@Test
	public void orderFormRules() {
		Host.login();
		FormActivity form = Host.start(FormActivity.class);
		// The count does not go below 1.
		click(form, R.id.btn_sub);
		assertEquals("1", text(form, R.id.et_pgcount));
		click(form, R.id.btn_send);
		// An empty form is refused with a toast and stays open.
		assertEquals("信息没有填写完整!", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		click(form, R.id.btn_fill_more);
		answer(form, 17, new Intent().putExtra("Name", "圆通速递").putExtra("Courier", "李师傅")
				.putExtra("key", "ck2").putExtra("ExpressCode", "YT"));
		// choosing a company afterwards drops the chosen courier
		click(form, R.id.rl_express);
		answer(form, 16, new Intent().putExtra("Name", "顺丰速运").putExtra("ExpressCode", "SF"));
		// The courier button falls back to its placeholder text, and the clear button is hidden.
		assertEquals("(选填)选择快递员", text(form, R.id.btn_fill_more));
		assertEquals(View.GONE, form.findViewById(R.id.btn_clear_courier).getVisibility());
	}

	@Test
	public void callFailureAndNoCourierReplies() {
		// With no courier for this company, no call is added and a dialog offers to order by
		// phone.
		MainActivity map = orderFromMap("韵达快递", "YD");
		assertTrue(MainActivity.gCallers.isEmpty());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("附近暂无韵达快递快递员接单，请电话下单", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("tel:4000000003", shadowOf(map).getNextStartedActivity().getDataString());
		// a stale key: the server refuses the call and the form closes without a call
		click(map, R.id.mesgsender);
		FormActivity form = (FormActivity) Host.follow(map);
		// The key is replaced only after the form is open, so the form itself loads normally but
		// the send is refused.
		AppContext.userkey = "expired";
		click(form, R.id.rl_express);
		answer(form, 16, new Intent().putExtra("Name", "顺丰速运").putExtra("ExpressCode", "SF"));
		click(form, R.id.btn_send);
		Host.waitFor(form::isFinishing);
		// A refused call closes the form with RESULT_CANCELED instead of the success code 32768.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
	}

	@Test
	public void cancelOfPickedUpOrderFails() throws Exception {
		MainActivity map = orderFromMap("顺丰速运", "SF");
		String callid = String.valueOf(MainActivity.gCallers.get(0).getCallid());
		// Status 1 means a courier has picked the order up, after which the server keeps its
		// status.
		serverStatus(callid, "1");
		ListView lv = (ListView) shadowOf(map.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listorder);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_first).performClick();
		Host.waitFor(MainActivity.gCallers::isEmpty);
		// After the refused cancel, the local call is set to state 3 and drops out of gCallers,
		// while the server order stays at 1.
		assertEquals(3, new CallDAO(map).Find(Long.parseLong(callid)).getState());
		assertEquals("1", serverOrder("callid", callid).get("orderstatus").getAsString());
		// the same on the old waiting screens
		String quick = quickSend("YT");
		serverStatus(quick, "1");
		// A fresh result screen is enough here, since the cancel acts on the call that quickSend
		// just placed.
		Activity res = Host.start(SendExpressResActivity.class);
		click(res, R.id.btn_cancel);
		Host.waitFor(() -> "取消订单失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(res.isFinishing());
		assertEquals("1", serverOrder("callid", quick).get("orderstatus").getAsString());
	}

	@Test
	public void formStaysOpenAfterRefusedOrFailedSend() {
		Host.login();
		FormActivity form = Host.start(FormActivity.class);
		click(form, R.id.btn_send);
		assertEquals("信息没有填写完整!", ShadowToast.getTextOfLatestToast());
		// the refused send called nothing, so ten seconds later there is no timeout to report
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(form.isFinishing());
		assertEquals("信息没有填写完整!", ShadowToast.getTextOfLatestToast());
		// a call the server refuses (stale key) closes the form, and no timeout follows it
		AppContext.userkey = "expired";
		click(form, R.id.rl_express);
		answer(form, 16, new Intent().putExtra("Name", "顺丰速运").putExtra("ExpressCode", "SF"));
		click(form, R.id.btn_send);
		Host.waitFor(form::isFinishing);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// After a refused call has closed the form, no timeout toast may follow.
		assertNotEquals("呼叫超时", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void freightFormStaysOpenAfterRefusedSend() {
		Host.login();
		Activity form = Host.start(FormWLActivity.class);
		click(form, R.id.btn_send);
		assertEquals("信息没有填写完整!", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(form.isFinishing());
		assertEquals("信息没有填写完整!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pendingCallListedOnceOnNextStart() {
		orderFromMap("顺丰速运", "SF");
		long callid = MainActivity.gCallers.get(0).getCallid();
		// picked up: no longer an accepted order, so the call still counts as waiting
		serverStatus(String.valueOf(callid), "1");
		// Counts the existing "call" log entries so the wait below can tell when this start's
		// pending-call load has run.
		int loads = ShadowLog.getLogsForTag("call").size();
		Host.start(MainActivity.class);
		Host.waitFor(() -> ShadowLog.getLogsForTag("call").size() > loads);
		// The call must appear once, not twice, after the restart.
		assertEquals(1, MainActivity.gCallers.size());
		assertEquals(callid, MainActivity.gCallers.get(0).getCallid());
	}

	@Test
	public void sameCityDeliveryAfterLoginScreenTimesOut() {
		Host.login();
		// Clearing both flags makes the screen send the user to the login screen instead of
		// sending.
		AppContext.hasLoginSuccessed = false;
		AppContext.hasLogined = false;
		Activity send = Host.start(PersonSentStraightActivity.class);
		click(send, R.id.send);
		Intent login = next(send);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// the login screen logs in and hands back; the server then refuses the call (a stale key)
		AppContext.hasLoginSuccessed = true;
		AppContext.userkey = "expired";
		// The login result comes back with R.id.send as its result code and no data. The screen
		// then sends with the stale key.
		shadowOf(send).receiveResult(login, R.id.send, null);
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		Host.waitFor(() -> "订单发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// Eight more seconds of looper time let the call timeout fire. It shows its toast and
		// closes the waiting dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals("呼叫超时", ShadowToast.getTextOfLatestToast());
		assertFalse(waiting.isShowing());
	}

	@Test
	public void failedCancelKeepsTheOrder() throws Exception {
		SendExpressActivity send = quickSendScreen("YT");
		click(send, R.id.send);
		Host.waitFor(send::isFinishing);
		String callid = com.dorlevex.express.MainActivity.callBackInfo.getOrder().getCallid();
		// The valid key is kept so it can be restored later for the cancel that succeeds.
		String key = AppContext.userkey;
		// a stale key: the server refuses the cancel while the animation runs
		AppContext.userkey = "expired";
		Activity wait = Host.follow(send);
		click(wait, R.id.cancel);
		Host.waitFor(() -> "取消订单失败".equals(ShadowToast.getTextOfLatestToast()));
		// Even after the failed cancel, the animation runs on and opens the result screen.
		for (int i = 0; i < 80 && shadowOf(wait).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		Activity res = Host.follow(wait);
		assertEquals("已经推送给2位快递员...", text(res, R.id.ts));
		ListView lv = (ListView) res.findViewById(R.id.list_couriser);
		assertEquals(2, lv.getAdapter().getCount());
		// Clears the earlier failure toast, so the wait below only passes on a new one.
		ShadowToast.reset();
		click(res, R.id.btn_cancel);
		Host.waitFor(() -> "取消订单失败".equals(ShadowToast.getTextOfLatestToast()));
		// A refused cancel leaves the result screen open, so the user can retry.
		assertFalse(res.isFinishing());
		// logged in again, the user cancels the same order
		AppContext.userkey = key;
		click(res, R.id.btn_cancel);
		Host.waitFor(res::isFinishing);
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3", serverOrder("callid", callid).get("orderstatus").getAsString());
	}

	@Test
	public void closedMapAddressScreenStopsTakingFixes() {
		// Each open map address screen adds one location listener, and destroying it must remove
		// that listener again.
		int listening = Host.locationListeners();
		ActivityController<MapAddressActivity> map = Robolectric.buildActivity(MapAddressActivity.class).setup();
		assertEquals(listening + 1, Host.locationListeners());
		map.pause().stop().destroy();
		assertEquals(listening, Host.locationListeners());
	}

	@Test
	public void oldSendScreensTellOfServerFailure() throws Exception {
		quickSend("YT");
		// Both screens are set up before the base URL changes, so their own loading still reaches
		// the server.
		Activity res = Host.start(SendExpressResActivity.class);
		Activity freight = Host.start(FormWLActivity.class);
		type(freight, R.id.et_toaddress, "天津市和平区南京路2号");
		type(freight, R.id.et_weight, "80");
		type(freight, R.id.et_volume, "1");
		type(freight, R.id.et_description, "书架一个");
		String url = HttpRestClient.BASE_URL;
		// BASE_URL is static, so pointing it under an unknown path makes every later request fail.
		// The finally block restores it for other tests.
		HttpRestClient.BASE_URL = url + "gone/";
		try {
			// cancelling the call on the waiting screen
			click(res, R.id.btn_cancel);
			Host.waitFor(() -> "取消订单失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(res.isFinishing());
			// a freight order: the form closes without a call
			click(freight, R.id.btn_send);
			Host.waitFor(freight::isFinishing);
			assertEquals(Activity.RESULT_CANCELED, shadowOf(freight).getResultCode());
			// a voice order whose upload fails: no order is sent
			new FileUploadService().upload((ok, obj) -> {
			});
			Host.waitFor(() -> "订单发送失败！".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.equals("进入语音呼叫服务")));
		} finally {
			HttpRestClient.BASE_URL = url;
		}
	}

	/** Orders from the company through the form the map screen opens, and hands the reply back. */
	private static void orderAgain(MainActivity map, String name, String code) {
		click(map, R.id.mesgsender);
		FormActivity form = (FormActivity) Host.follow(map);
		click(form, R.id.rl_express);
		// Result code 16 delivers the company choice, as in the other tests.
		answer(form, 16, new Intent().putExtra("Name", name).putExtra("ExpressCode", code));
		click(form, R.id.btn_send);
		Host.waitFor(form::isFinishing);
		// Passing the form's reply to the map adds the new call at the front of gCallers.
		Host.answer(map, form);
	}

	@Test
	public void cancelReplyRemovesItsOwnCallAfterAnotherIsClosed() {
		MainActivity map = orderFromMap("顺丰速运", "SF");
		orderAgain(map, "圆通速递", "YT");
		orderAgain(map, "申通快递", "ST");
		// gCallers is newest first, so index 2 holds the first SF call (a) and index 0 the latest
		// ST call (c).
		Caller a = MainActivity.gCallers.get(2), c = MainActivity.gCallers.get(0);
		// the call list: the middle call is cancelled and, before the reply, the expired first one closed
		ListView lv = (ListView) Host.start(CallListActivity.class).findViewById(R.id.listorder);
		// The call list may have header rows, so row positions are offset by the header count.
		int first = lv.getHeaderViewsCount();
		// Cancels the middle YT call. Before its reply arrives, c is expired and closed, so the
		// list shifts under the pending cancel.
		lv.getAdapter().getView(first + 1, null, lv).findViewById(R.id.btn_first).performClick();
		c.setIdatetime(System.currentTimeMillis() - 60 * 60 * 1000);
		lv.getAdapter().getView(first, null, lv).findViewById(R.id.btn_close).performClick();
		Host.waitFor(() -> MainActivity.gCallers.size() == 1);
		// Only a remains. The cancel reply removed its own YT call, not whichever call had moved
		// into its position.
		assertEquals(a.getCallid(), MainActivity.gCallers.get(0).getCallid());
		// the same on the map's pop-up list
		orderAgain(map, "顺丰速运", "SF");
		Caller d = MainActivity.gCallers.get(0);
		ListView popup = (ListView) shadowOf(map.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listorder);
		// The pop-up lists d then a. It cancels a and closes the expired d before the reply
		// arrives.
		popup.getAdapter().getView(1, null, popup).findViewById(R.id.btn_first).performClick();
		d.setIdatetime(System.currentTimeMillis() - 60 * 60 * 1000);
		popup.getAdapter().getView(0, null, popup).findViewById(R.id.btn_close).performClick();
		Host.waitFor(MainActivity.gCallers::isEmpty);
		// a ends cancelled (state 1), while the closed expired call d ends in state 3.
		assertEquals(1, new CallDAO(map).Find(a.getCallid()).getState());
		assertEquals(3, new CallDAO(map).Find(d.getCallid()).getState());
	}
}
