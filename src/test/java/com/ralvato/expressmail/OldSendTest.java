package com.ralvato.expressmail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlevex.express.SendExpressActivity;
import com.dorlevex.express.WaitAnimActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvato.dao.CallDAO;
import com.ralvato.model.Caller;
import com.ralvato.model.ExpressCompany;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 23–35: the old send UI (forms, voice order, waiting screens, pending calls). */
@RunWith(RobolectricTestRunner.class)
public class OldSendTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Hands the result the child screen set back to the screen that started it. */
	private static void answer(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** Hands a result to the screen for the Intent it started last. */
	private static void answer(Activity parent, int code, Intent data) {
		shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivity(), code, data);
		idle();
	}

	/** The logged-in user's order on the server whose field has the value. */
	private static JsonObject serverOrder(String field, String value) throws Exception {
		URL url = new URL(HttpRestClient.BASE_URL + "expressorder/query?pageindex=0&pagedatacnt=500&key="
				+ AppContext.userkey);
		try (InputStream in = url.openStream()) {
			JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
					.getAsJsonObject();
			for (JsonElement e : reply.getAsJsonArray("data")) {
				if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
					return e.getAsJsonObject();
				}
			}
		}
		throw new AssertionError("no order with " + field + " " + value);
	}

	/** Picks the company with the code in the old company list (ExpressListActivity). */
	private static void pickCompany(Activity list, String code) {
		ListView lv = (ListView) list.findViewById(R.id.list_express);
		Host.waitFor(() -> lv.getAdapter() != null);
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
		assertEquals(Host.PHONE, text(form, R.id.et_sender));
		click(form, R.id.rl_express);
		Activity list = Host.follow(form);
		pickCompany(list, "YT");
		answer(form, list);
		assertEquals("圆通速递", text(form, R.id.et_express_company));
		// the favourite-courier list returns 李师傅 of 圆通
		click(form, R.id.btn_fill_more);
		answer(form, 17, new Intent().putExtra("Name", "圆通速递").putExtra("Courier", "李师傅")
				.putExtra("key", "ck2").putExtra("ExpressCode", "YT"));
		assertEquals("李师傅(圆通速递)", text(form, R.id.btn_fill_more));
		click(form, R.id.btn_add);
		click(form, R.id.btn_add);
		assertEquals("3", text(form, R.id.et_pgcount));
		click(form, R.id.rd_add3_1h);
		((TextView) form.findViewById(R.id.et_toaddress)).setText("上海市黄浦区南京东路6号");
		click(form, R.id.btn_send);
		Host.waitFor(form::isFinishing);
		assertEquals(32768, shadowOf(form).getResultCode());
		JsonObject reply = JsonParser.parseString(shadowOf(form).getResultIntent()
				.getStringExtra("CALLERRESPONSE")).getAsJsonObject();
		JsonObject order = serverOrder("callid", reply.get("callid").getAsString());
		assertEquals("ck2", order.get("receiveuser").getAsString());
		assertEquals("YT", order.get("expresscode").getAsString());
		assertEquals(3, order.get("addprice").getAsInt());
		assertEquals(3, order.get("packagecount").getAsInt());
	}

	/** Opens the form from the map screen, orders from the company and hands the reply back to the map. */
	private static MainActivity orderFromMap(String name, String code) {
		Host.login();
		MainActivity.gCallers.clear();
		MainActivity map = Host.start(MainActivity.class);
		click(map, R.id.mesgsender);
		FormActivity form = (FormActivity) Host.follow(map);
		click(form, R.id.rl_express);
		answer(form, 16, new Intent().putExtra("Name", name).putExtra("ExpressCode", code));
		click(form, R.id.btn_send);
		Host.waitFor(form::isFinishing);
		answer(map, form);
		return map;
	}

	@Test
	public void followPendingCalls() throws Exception {
		MainActivity map = orderFromMap("顺丰速运", "SF");
		Caller call = MainActivity.gCallers.get(0);
		assertEquals(0, new CallDAO(map).Find(call.getCallid()).getState());
		ListView lv = (ListView) shadowOf(map.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listorder);
		View row = lv.getAdapter().getView(0, null, lv);
		String id = String.valueOf(call.getCallid());
		assertEquals("呼叫编号：" + id.substring(id.length() - 4), text(row, R.id.tv_order_number));
		assertEquals("订单已推送到1个业务员", text(row, R.id.tv_pushinfo));
		assertTrue(text(row, R.id.tv_waittime).startsWith("已等待"));
		row.findViewById(R.id.btn_first).performClick();
		Host.waitFor(MainActivity.gCallers::isEmpty);
		assertEquals(1, new CallDAO(map).Find(call.getCallid()).getState());
		assertEquals("3", serverOrder("callid", id).get("orderstatus").getAsString());
	}

	@Test
	public void firstTimeHelpAfterCourierAccepts() {
		MainActivity first = orderFromMap("申通快递", "ST");
		long callid = MainActivity.gCallers.get(0).getCallid();
		assertFalse(Utils.isShow(first));
		// next start: the server has the order as accepted by a courier
		MainActivity map = Host.start(MainActivity.class);
		Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HelpDialog);
		assertEquals(2, new CallDAO(map).Find(callid).getState());
		assertEquals(View.VISIBLE, map.findViewById(R.id.imagenew).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Utils.isShow(map));
	}

	@Test
	public void recordVoiceOrderUploadAndCall() throws Exception {
		Host.login();
		MainActivity.gCallers.clear();
		MainActivity map = Host.start(MainActivity.class);
		click(map, R.id.voicesender);
		View hold = ShadowDialog.getLatestDialog().findViewById(R.id.btnDetermineVoice);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// the microphone stand-in: what the recorder would write into the output file
		byte[] sound = "stand-in voice".getBytes(StandardCharsets.UTF_8);
		Files.write(Paths.get(AppContext.AudioName), sound);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppContext.AudioName), new MediaInfo(3000, 0));
		Thread.sleep(1300);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		Activity voice = Host.follow(map);
		assertEquals("语音时长：3秒", text(voice, R.id.tv_voicetime));
		click(voice, R.id.btn_chose_express);
		answer(voice, 16, new Intent().putExtra("Name", "顺丰速运").putExtra("ExpressCode", "SF"));
		assertEquals("顺丰速运", text(voice, R.id.et_express_company));
		click(voice, R.id.send);
		Host.waitFor(voice::isFinishing);
		assertEquals(32768, shadowOf(voice).getResultCode());
		answer(map, voice);
		Caller call = MainActivity.gCallers.get(0);
		assertEquals("SF", serverOrder("callid", String.valueOf(call.getCallid())).get("expresscode").getAsString());
		try (InputStream in = new URL(HttpRestClient.BASE_URL + "file/download?key=" + call.getVoicefile()).openStream()) {
			assertArrayEquals(sound, in.readAllBytes());
		}
		assertArrayEquals(sound, Files.readAllBytes(Paths.get(AppContext.getInstance().mRecordsTable.get(call.getCallid()))));
		ListView lv = (ListView) shadowOf(map.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listorder);
		assertEquals("语音订单", text(lv.getAdapter().getView(0, null, lv), R.id.tv_address));
	}

	/** The old quick-send screen with its company strip loaded and the company chosen. */
	private static SendExpressActivity quickSendScreen(String code) {
		Host.login();
		SendExpressActivity send = Host.start(SendExpressActivity.class);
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
		return com.dorlevex.express.MainActivity.callBackInfo.getOrder().getCallid();
	}

	@Test
	public void quickSendWithReceiverData() throws Exception {
		SendExpressActivity send = quickSendScreen("SF");
		assertEquals("北京市-北京市-东城区", text(send, R.id.address));
		assertEquals("东长安街", text(send, R.id.et_info_address));
		click(send, R.id.rl_xt_head);
		assertEquals(View.VISIBLE, send.findViewById(R.id.more_content).getVisibility());
		((TextView) send.findViewById(R.id.et_send_name)).setText("赵先生");
		((TextView) send.findViewById(R.id.et_receive_address)).setText("上海市黄浦区南京东路6号");
		click(send, R.id.send);
		Host.waitFor(send::isFinishing);
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		JsonObject order = serverOrder("callid", com.dorlevex.express.MainActivity.callBackInfo.getOrder().getCallid());
		assertEquals("SF", order.get("expresscode").getAsString());
		assertEquals("赵先生", order.get("name").getAsString());
		assertEquals("北京市-北京市-东城区东长安街", URLDecoder.decode(order.get("address").getAsString(), "UTF-8"));
	}

	@Test
	public void waitForCouriersThenCancel() throws Exception {
		String callid = quickSend("YT");
		Activity wait = Host.start(WaitAnimActivity.class);
		// the animation runs 3 to 7 s (at most 8 s of 25 ms ticks), then shows the couriers
		for (int i = 0; i < 80 && shadowOf(wait).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertEquals("已经推送给2个快递员，请耐心等待...", text(wait, R.id.tv_courierCount));
		Activity res = Host.follow(wait);
		assertEquals("已经推送给2位快递员...", text(res, R.id.ts));
		ListView lv = (ListView) res.findViewById(R.id.list_couriser);
		assertEquals("王师傅", text(lv.getAdapter().getView(0, null, lv), R.id.tv_courier_name));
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
		assertEquals("", text(send, R.id.et_info_address));
	}
}
