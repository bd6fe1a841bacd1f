/*
 * Robolectric tests for the address book, contact import and courier screens. A test usually makes
 * a fresh user key, seeds the server through Host.server, starts a screen and acts on its views,
 * then checks the screen, the local DAOs and the server's copy. Server replies arrive
 * asynchronously, so checks that depend on them poll with Host.waitFor. Results passed between
 * screens are fed back by hand with receiveResult, because only the intents each screen produces
 * are captured.
 */
package com.ralvato.expressmail;

import static com.ralvato.expressmail.Host.click;
import static com.ralvato.expressmail.Host.freshUser;
import static com.ralvato.expressmail.Host.idle;
import static com.ralvato.expressmail.Host.next;
import static com.ralvato.expressmail.Host.server;
import static com.ralvato.expressmail.Host.text;
import static com.ralvato.expressmail.Host.type;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.ralvato.adapter.HistoryReciverDBAdapterOperate;
import com.ralvato.adapter.HistorySenderDBAdapterOperate;
import com.ralvato.dao.AddressDAO;
import com.ralvato.dao.CommonAddressDao;
import com.ralvato.dao.CourierDAO;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.model.Address;
import com.ralvato.model.Courier;
import com.ralvato.utils.Utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Jobs 48–61: common addresses and contacts; couriers (nearby map, profile, favourites, companies). */
@RunWith(RobolectricTestRunner.class)
public class AddressCourierTest {
	/**
	 * Shaken or defaulted addresses start with this area.
	 */
	private static final String HERE = "北京市东城区"; // the area the location stand-in reports

	// ---------------- helpers ----------------

	private static String enc(String s) {
		// Single UTF-8 URL encoding; URLEncoder turns spaces into plus signs.
		return URLEncoder.encode(s, UTF_8);
	}

	/** Address (decoded) → isdefault, of the user's addresses of the type on the server. */
	private static Map<String, Integer> serverAddresses(String key, int type) {
		// Keys are the addresses decoded once, and a repeated address keeps the last isdefault
		// seen; a reply without a data array makes a.length() throw NullPointerException.
		JSONArray a = server("address?cmd=get&type=" + type + "&key=" + key).optJSONArray("data");
		Map<String, Integer> m = new HashMap<String, Integer>();
		for (int i = 0; i < a.length(); i++) {
			m.put(URLDecoder.decode(a.optJSONObject(i).optString("address"), UTF_8), a.optJSONObject(i).optInt("isdefault"));
		}
		return m;
	}

	private static void addServerAddress(String key, int type, String address) {
		// Encoded twice so that, after the query string is decoded once, the address stays in the
		// once-encoded form that serverAddresses decodes back.
		server("address?cmd=add&type=" + type + "&key=" + key + "&addr=" + enc(enc(address)));
	}

	private static String serverCouriers(String key) {
		// Returns the whole reply as text; callers test for a courier's usercode by substring
		// match.
		return server("mycourier?cmd=get&key=" + key).toString();
	}

	private static void dialogButton(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		idle();
	}

	/** The list in the view tree whose adapter is of the given class. */
	private static ListView listOf(View v, Class<?> adapter) {
		// Depth-first search that returns the first list in child order whose adapter matches, or
		// null when none does.
		if (v instanceof ListView && adapter.isInstance(((ListView) v).getAdapter())) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = listOf(((ViewGroup) v).getChildAt(i), adapter);
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	private static int count(ListView list) {
		// A list without an adapter counts as empty instead of throwing.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static View row(ListView list, int i) {
		// Builds a fresh row with no view to recycle, so its text reflects position i at call
		// time.
		return list.getAdapter().getView(i, null, list);
	}

	/** The row of the list showing the text in the view with the id. */
	private static int rowOf(ListView list, int id, String shown) {
		// Throws an AssertionError naming the missing text rather than returning -1.
		for (int i = 0; i < count(list); i++) {
			if (text(row(list, i), id).equals(shown)) {
				return i;
			}
		}
		throw new AssertionError(shown + " not listed");
	}

	private static int position(ListView list, String shown) {
		// Matches adapter items by equals, so it finds only lists whose items are the strings
		// themselves.
		for (int i = 0; i < count(list); i++) {
			if (shown.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError(shown + " not listed");
	}

	private static Intent start(Class<?> screen) {
		// Intent aimed at the screen from the application context, for tests to add extras to.
		return new Intent(AppContext.getInstance(), screen);
	}

	// ---------------- addresses and contacts ----------------

	@Test
	public void manageCommonAddresses() {
		// Setting a default updates the local DAO, the row's default icon and the server's
		// isdefault flag; deleting removes the row both locally and on the server.
		String key = freshUser();
		addServerAddress(key, 2, "北京市东城区东长安街1号");
		addServerAddress(key, 2, "北京市西城区西单2号");
		Activity book = Host.start(ComonAddressActivity.class);
		View root = book.getWindow().getDecorView();
		// Waits until the sender list exists and holds both seeded addresses, which arrive from
		// the server after the screen starts.
		Host.waitFor(() -> listOf(root, HistorySenderDBAdapterOperate.class) != null
				&& count(listOf(root, HistorySenderDBAdapterOperate.class)) == 2);
		ListView list = listOf(root, HistorySenderDBAdapterOperate.class);
		row(list, rowOf(list, R.id.tv_history_address, "北京市西城区西单2号")).performClick();
		dialogButton(AlertDialog.BUTTON_NEUTRAL); // 设为默认地址
		// The "1" passed here is the flag value that marks a default, the same value UpdateDefault
		// writes in the DAO test.
		assertEquals("北京市西城区西单2号", new AddressDAO(book).getSelectedDefault(2, key, "1").getAddress());
		assertEquals(View.VISIBLE, row(list, rowOf(list, R.id.tv_history_address, "北京市西城区西单2号"))
				.findViewById(R.id.iv_isdefault_address).getVisibility());
		Host.waitFor(() -> serverAddresses(key, 2).get("北京市西城区西单2号") == 1);
		row(list, rowOf(list, R.id.tv_history_address, "北京市东城区东长安街1号")).performClick();
		dialogButton(AlertDialog.BUTTON_NEGATIVE); // 删除地址
		assertEquals(1, count(list));
		assertEquals(1, new AddressDAO(book).getData(2, key).size());
		Host.waitFor(() -> !serverAddresses(key, 2).containsKey("北京市东城区东长安街1号"));
	}

	/**
	 * Spinner position 1 makes the new address a receiver address, type 1; the saved address joins
	 * the area button text to the typed street, and a non-empty name shows that the server id was
	 * kept locally.
	 */
	@Test
	public void addCommonAddress() {
		String key = freshUser();
		ComonAddressActivity book = Host.start(ComonAddressActivity.class);
		click(book, R.id.btn_add_address);
		Activity add = Host.follow(book);
		assertEquals(HERE, text(add, R.id.btn_area));
		assertEquals("东长安街", text(add, R.id.et_suggest)); // a sender address starts at my street
		((Spinner) add.findViewById(R.id.sp_address_type)).setSelection(1); // 收件地址
		idle();
		type(add, R.id.et_suggest, "王府井大街8号");
		click(add, R.id.btn_add);
		Host.waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals(Integer.valueOf(0), serverAddresses(key, 1).get(HERE + "王府井大街8号"));
		Address stored = new AddressDAO(add).getData(1, key).get(0);
		assertEquals(HERE + "王府井大街8号", stored.getAddress());
		assertFalse("server id kept", stored.getName().isEmpty());
		// Returning the add screen's result makes the book reload, and the receiver list then
		// shows the one address.
		shadowOf(book).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
		View root = book.getWindow().getDecorView();
		Host.waitFor(() -> listOf(root, HistoryReciverDBAdapterOperate.class) != null
				&& count(listOf(root, HistoryReciverDBAdapterOperate.class)) == 1);
	}

	/**
	 * A shake with an acceleration of 25 on the third axis fills in the street. OK returns the
	 * whole address with the caller's FromUIID as the result code and stores it as a sender
	 * address, type 2, locally and on the server.
	 */
	@Test
	public void chooseOrTypeSenderAddress() {
		String key = freshUser();
		Activity screen = Host.start(HistorySenderActivity.class,
				start(HistorySenderActivity.class).putExtra("FromUIID", R.id.btn_fill_fromaddress));
		assertEquals(HERE, text(screen, R.id.tv_baseaddress));
		SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(null, 3, 0, new float[] { 0, 0, 25 }));
		idle();
		assertEquals("东长安街", text(screen, R.id.suggest)); // shaken: my street
		click(screen, R.id.btn_ok);
		assertEquals(R.id.btn_fill_fromaddress, shadowOf(screen).getResultCode());
		// The returned address is the base area followed by the suggested street.
		assertEquals(HERE + "东长安街", shadowOf(screen).getResultIntent().getStringExtra("Address"));
		Host.waitFor(() -> serverAddresses(key, 2).containsKey(HERE + "东长安街"));
		Host.waitFor(() -> new AddressDAO(screen).getData(2, key).size() == 1);
	}

	/**
	 * Tapping a receiver row returns its address with the caller's FromUIID as the result code,
	 * after the one server address has been copied into the local DAO.
	 */
	@Test
	public void chooseReceiverAddress() {
		String key = freshUser();
		addServerAddress(key, 1, "上海市黄浦区南京东路6号");
		Activity screen = Host.start(HistoryReciverActivity.class,
				start(HistoryReciverActivity.class).putExtra("FromUIID", R.id.btn_fill_toaddress));
		ListView list = (ListView) screen.findViewById(R.id.list_history);
		Host.waitFor(() -> count(list) == 1);
		row(list, 0).performClick();
		assertEquals(R.id.btn_fill_toaddress, shadowOf(screen).getResultCode());
		assertEquals("上海市黄浦区南京东路6号", shadowOf(screen).getResultIntent().getStringExtra("Address"));
		assertEquals(1, new AddressDAO(screen).getData(1, key).size());
	}

	/**
	 * A 7-digit phone is rejected with a toast; with 11 digits the customer is saved in the
	 * HistorySender preferences as JSON keyed by the phone number.
	 */
	@Test
	public void addNewCustomer() throws Exception {
		Activity screen = Host.start(HistorySenderActivity.class,
				start(HistorySenderActivity.class).putExtra("FromUIID", R.id.btn_fill_fromaddress));
		click(screen, R.id.btn_add);
		Activity form = Host.follow(screen);
		type(form, R.id.et_addnew_name, "张三");
		type(form, R.id.et_addnew_phone, "1371234");
		type(form, R.id.et_addnew_address, "朝阳区建国路1号");
		click(form, R.id.btn_addnew_ok);
		assertEquals("信息错误,请完整填写!", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_addnew_phone, "13712345678");
		click(form, R.id.btn_addnew_ok);
		assertEquals(R.id.btn_add, shadowOf(form).getResultCode());
		shadowOf(screen).receiveResult(form.getIntent(), R.id.btn_add, shadowOf(form).getResultIntent());
		MySharedPreferences.getInstance().open("HistorySender");
		JSONObject c = new JSONObject(MySharedPreferences.getInstance().getString("13712345678"));
		assertEquals("张三", c.getString("Name"));
		assertEquals("朝阳区建国路1号", c.getString("Address"));
	}

	@Test
	public void importCustomerFromContacts() {
		// Every query gets the same single row; in the column order PhoneUtils asks for, it reads
		// as name, number, contact id 1 and photo id 0, so no photo stream is opened.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(columns);
				c.addRow(new Object[] { "李四", "13698765432", 1, 0 });
				return c;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String where, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String where, String[] args) {
				return 0;
			}
		});
		Activity form = Host.start(NewCustomerActivity.class,
				start(NewCustomerActivity.class).putExtra("FromUIID", R.id.btn_add));
		click(form, R.id.btn_addnew_readcontacts);
		Activity contacts = Host.follow(form);
		ListView list = (ListView) contacts.findViewById(R.id.list_contacts);
		Host.waitFor(() -> count(list) == 1);
		assertEquals("李四", text(row(list, 0), R.id.tv_contact_name));
		row(list, 0).performClick();
		// The contacts screen's own result code and intent are fed back to the form, which then
		// fills in name and phone.
		shadowOf(form).receiveResult(contacts.getIntent(), shadowOf(contacts).getResultCode(),
				shadowOf(contacts).getResultIntent());
		assertEquals("李四", text(form, R.id.et_addnew_name));
		assertEquals("13698765432", text(form, R.id.et_addnew_phone));
	}

	/**
	 * A province lists only its cities, and the chosen city comes back as province plus city; a
	 * municipality lists its districts instead and returns them in separate extras.
	 */
	@Test
	public void chooseProvinceAndCity() {
		Activity add = Host.start(AddAddressActivity.class);
		click(add, R.id.btn_area);
		Activity cities = Host.follow(add);
		ListView list = (ListView) cities.findViewById(R.id.list_city);
		shadowOf(list).performItemClick(position(list, "广东省"));
		assertEquals(3, count(list)); // the cities only, not their districts
		shadowOf(list).performItemClick(position(list, "深圳市"));
		Intent picked = shadowOf(cities).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		shadowOf(add).receiveResult(cities.getIntent(), Activity.RESULT_OK, picked);
		assertEquals("广东省深圳市", text(add, R.id.btn_area));
		assertEquals("广东省深圳市", text(add, R.id.tv_base_address));
		// a municipality lists its districts
		Activity again = Host.start(SelectCityActivity.class, cities.getIntent());
		ListView list2 = (ListView) again.findViewById(R.id.list_city);
		shadowOf(list2).performItemClick(position(list2, "北京市"));
		assertEquals(4, count(list2));
		shadowOf(list2).performItemClick(position(list2, "东城区"));
		assertEquals("北京市", shadowOf(again).getResultIntent().getStringExtra("ProvinceName"));
		assertEquals("东城区", shadowOf(again).getResultIntent().getStringExtra("AdminName"));
	}

	// ---------------- couriers ----------------

	@Test
	public void seeNearbyCouriersOnMap() {
		// The map starts with an empty marker overlay and a location overlay; markers fill only
		// after the AlarmReceiver broadcast triggers a nearby-courier fetch.
		Host.login();
		MainActivity map = Host.start(MainActivity.class);
		MapView view = (MapView) map.findViewById(R.id.bmapView);
		ItemizedOverlay<?> markers = null;
		MyLocationOverlay me = null;
		for (Object o : view.getOverlays()) {
			markers = o instanceof ItemizedOverlay ? (ItemizedOverlay<?>) o : markers;
			me = o instanceof MyLocationOverlay ? (MyLocationOverlay) o : me;
		}
		assertEquals(0, markers.size());
		new AlarmReceiver().onReceive(AppContext.getInstance(), new Intent("TimerTask")); // the 30 s timer
		ItemizedOverlay<?> shown = markers;
		Host.waitFor(() -> shown.size() == 5); // ck1–ck5 are near, ck6 is in Shanghai
		for (int i = 0; i < shown.size(); i++) {
			OverlayItem item = shown.getItem(i);
			// The snippet holds the courier's usercode, which picks out the marker to check and
			// tap.
			if (item.getSnippet().equals("139000000012")) {
				// the server's point of 王师傅 (39.916, 116.405) is shown in Baidu coordinates
				assertEquals(39922332, item.getPoint().getLatitudeE6(), 50);
				assertEquals(116411370, item.getPoint().getLongitudeE6(), 50);
				view.tap(item.getPoint());
			}
		}
		// The tapped marker's card is the map's last child; its phone icon starts a call intent,
		// and the card itself opens the profile with the Courier extra.
		View card = view.getChildAt(view.getChildCount() - 1);
		assertEquals("王师傅", text(card, R.id.tv_courier_name));
		assertEquals("圆通速递", text(card, R.id.tv_express_name));
		card.findViewById(R.id.iv_phone).performClick();
		Intent call = next(map);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
		card.performClick();
		Courier courier = (Courier) next(map).getSerializableExtra("courierinfo");
		assertEquals("ck1", courier.getUserkey());
		// The test sets this property and then expects the location overlay to show 39.93 after
		// the locate button; the finally block clears it so later tests see the default.
		System.setProperty("stub.location.lat", "39.93");
		try {
			click(map, R.id.btn_loc);
			assertEquals(39.93, me.getData().latitude, 1e-9);
		} finally {
			System.clearProperty("stub.location.lat");
		}
	}

	/**
	 * Courier shown on the profile; setOrderCount(86) is what the profile prints as the completed
	 * count.
	 */
	private static Courier ck2() {
		Courier c = new Courier("ck2", "139000000022", "李师傅", "北京市东城区王府井大街8号", "139000000022", "YT", "圆通速递",
				5, 0, "");
		c.setOrderCount(86);
		return c;
	}

	/**
	 * The server order to ck2 and its evaluation give the profile a praise row to show; the
	 * favourite checkbox adds ck2 and then removes it, both locally and on the server.
	 */
	@Test
	public void viewCourierAndMarkFavourite() {
		String key = freshUser();
		String order = server("call/express?pushtype=1&pushto=ck2&express=YT&key=" + key)
				.optJSONObject("data").optString("orderno");
		server("expressorder/evaluation?cmd=add&remark=polite&v2=4&orderno=" + order + "&key=" + key);
		Activity screen = Host.start(CourierActivity.class, start(CourierActivity.class).putExtra("courierinfo", ck2()));
		assertEquals("李师傅", text(screen, R.id.tv_courier_name));
		assertEquals("完成单数：86", text(screen, R.id.tv_courier_order_count));
		ListView praises = (ListView) screen.findViewById(R.id.list_history_score);
		Host.waitFor(() -> count(praises) > 0);
		assertEquals("polite", text(row(praises, count(praises) - 1), R.id.tv_item_praise));
		click(screen, R.id.check_fav);
		assertEquals("添加到常用快递员成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(new CourierDAO(screen).isExist("ck2"));
		Host.waitFor(() -> serverCouriers(key).contains("139000000022"));
		click(screen, R.id.check_fav);
		assertFalse(new CourierDAO(screen).isExist("ck2"));
		Host.waitFor(() -> !serverCouriers(key).contains("139000000022"));
		click(screen, R.id.btn_chose_this_courier); // a registered customer: the courier is chosen
		assertTrue(screen.isFinishing());
	}

	@Test
	public void manageFavouriteCouriers() {
		String key = freshUser();
		server("mycourier?cmd=add&usercode=139000000012&key=" + key);
		server("mycourier?cmd=add&usercode=139000000032&key=" + key);
		Activity screen = Host.start(FavCourierActivity.class,
				start(FavCourierActivity.class).putExtra("coursiertype", "coursiermanage"));
		ListView list = (ListView) screen.findViewById(R.id.list_courier);
		Host.waitFor(() -> count(list) == 2);
		CourierDAO local = new CourierDAO(screen);
		assertEquals(2, local.GetAllData(key).size());
		shadowOf(list).performItemClick(1);
		dialogButton(AlertDialog.BUTTON_NEUTRAL); // 设为默认
		assertEquals("139000000032", local.find(1, key).getUsercode());
		shadowOf(list).performItemClick(0);
		dialogButton(AlertDialog.BUTTON_NEGATIVE); // 移除
		assertEquals(1, count(list));
		assertEquals(1, local.GetAllData(key).size());
		Host.waitFor(() -> !serverCouriers(key).contains("139000000012"));
	}

	@Test
	public void pickFavouriteCourierForOrder() {
		String key = freshUser();
		server("mycourier?cmd=add&usercode=139000000032&key=" + key);
		Activity screen = Host.start(FavCourierActivity.class,
				start(FavCourierActivity.class).putExtra("coursiertype", "coursierselect"));
		ListView list = (ListView) screen.findViewById(R.id.list_courier);
		Host.waitFor(() -> count(list) == 1);
		shadowOf(list).performItemClick(0);
		Intent picked = shadowOf(screen).getResultIntent();
		assertEquals(17, shadowOf(screen).getResultCode());
		assertEquals("张师傅", picked.getStringExtra("Courier"));
		assertEquals("顺丰速运", picked.getStringExtra("Name"));
		assertEquals("ck3", picked.getStringExtra("key"));
		assertEquals("SF", picked.getStringExtra("ExpressCode"));
	}

	@Test
	public void addCourierByHand() {
		Activity screen = Host.start(AddCourierActivity.class);
		click(screen, R.id.btn_add);
		assertEquals("快递员的手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_phone, "13911112222");
		click(screen, R.id.btn_add);
		assertEquals("快递员的名字不能为空", ShadowToast.getTextOfLatestToast());
		click(screen, R.id.rl_addCourier);
		Intent list = next(screen);
		assertEquals(ExpressListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("1", list.getStringExtra("FromUIID"));
		shadowOf(screen).receiveResult(list, 16, new Intent().putExtra("Name", "申通快递"));
		type(screen, R.id.et_name, "周师傅");
		click(screen, R.id.btn_add);
		Intent added = shadowOf(screen).getResultIntent();
		assertEquals(20, shadowOf(screen).getResultCode());
		assertEquals("13911112222", added.getStringExtra("phone"));
		assertEquals("周师傅", added.getStringExtra("name"));
		assertEquals("申通快递", added.getStringExtra("Organization"));
	}

	@Test
	public void pickExpressCompanies() {
		Activity one = Host.start(ExpressListActivity.class, start(ExpressListActivity.class).putExtra("FromUIID", "2"));
		ListView list = (ListView) one.findViewById(R.id.list_express);
		Host.waitFor(() -> count(list) > 0);
		int st = 0;
		while (!"ST".equals(((com.ralvato.model.ExpressCompany) list.getAdapter().getItem(st)).getmCode())) {
			st++;
		}
		shadowOf(list).performItemClick(st);
		assertEquals(16, shadowOf(one).getResultCode());
		assertEquals("申通快递", shadowOf(one).getResultIntent().getStringExtra("Name"));
		assertEquals("ST", shadowOf(one).getResultIntent().getStringExtra("ExpressCode"));
		// several companies at once
		Activity many = Host.start(ExpressActivity.class,
				start(ExpressActivity.class).putExtra("FromUIID", R.id.btn_chose_express).putExtra("Express", ""));
		ListView all = (ListView) many.findViewById(R.id.list_express);
		((CheckBox) row(all, 0).findViewById(R.id.check_express)).setChecked(true);
		((CheckBox) row(all, 2).findViewById(R.id.check_express)).setChecked(true);
		click(many, R.id.btn_ok);
		String[] names = many.getResources().getStringArray(R.array.Express);
		// R.array.Express holds the names in list order, so rows 0 and 2 map to names[0] and
		// names[2].
		assertEquals(R.id.btn_chose_express, shadowOf(many).getResultCode());
		assertEquals(Arrays.asList(names[0], names[2]), shadowOf(many).getResultIntent().getStringArrayListExtra("Name"));
	}

	@Test
	public void syncFavouriteCouriersWithServer() {
		String key = freshUser();
		Courier mine = ck2();
		mine.setKey(key);
		new CourierDAO(AppContext.getInstance()).Add(mine);
		Utils.saveSynchronousFavCouriers(AppContext.getInstance(), true); // an earlier change did not reach the server
		Host.start(MainActivity.class);
		Host.waitFor(() -> serverCouriers(key).contains("139000000022"));
		Host.waitFor(() -> !Utils.isSynchronousFavCouriers(AppContext.getInstance()));
		// removed on the phone only: the server follows
		new CourierDAO(AppContext.getInstance()).delete("139000000022", key);
		Utils.saveSynchronousFavCouriers(AppContext.getInstance(), true);
		Host.start(MainActivity.class);
		Host.waitFor(() -> !serverCouriers(key).contains("139000000022"));
	}

	// ---------------- rules ----------------

	@Test
	public void addressDaoFindDefaultAndDelete() {
		// Four rows go in: two sender rows for k1, one receiver row for k1 and one sender row for
		// k2, so getData(2, "k1") must filter on both type and key.
		AddressDAO dao = new AddressDAO(AppContext.getInstance());
		for (String[] a : new String[][] { { "2", "k1", "甲" }, { "2", "k1", "乙" }, { "1", "k1", "丙" }, { "2", "k2", "丁" } }) {
			dao.Add(new Address(0, 0, Integer.parseInt(a[0]), 0, "", a[2], 1000, "", a[1], ""));
		}
		List<Address> sent = dao.getData(2, "k1");
		assertEquals(2, sent.size());
		assertEquals("乙", sent.get(0).getAddress()); // newest first
		assertNull(dao.getSelectedDefault(2, "k1", "1"));
		// Setting the older row as the default and then deleting it leaves k1 with no default.
		dao.UpdateDefault(sent.get(1).getID(), "1");
		assertEquals("甲", dao.getSelectedDefault(2, "k1", "1").getAddress());
		dao.delete(sent.get(1).getID());
		assertEquals(1, dao.getData(2, "k1").size());
		assertNull(dao.getSelectedDefault(2, "k1", "1"));
		CommonAddressDao common = new CommonAddressDao(AppContext.getInstance());
		// The assertions expect the common-address DAO to count the three rows left after the
		// delete; GetScrollData takes an offset and then a count, so offset 1 with count 5 yields
		// the last two.
		assertEquals(3, common.GetCount());
		assertEquals(2, common.GetScrollData(1, 5).size()); // offset, then count
		assertNull(common.find(1));
		common.delete(String.valueOf(common.GetScrollData(0, 1).get(0).getId()));
		assertEquals(2, common.GetCount());
	}

	@Test
	public void addressServiceFailureReply() {
		// With an invalid key the server refuses, yet the address is still kept locally with an
		// empty name, because no server id came back, and the screen finishes with RESULT_OK.
		AppContext.userkey = "no-such-key"; // the server refuses: result 0, 密钥无效
		AppContext.userinfo.setUserkey("no-such-key");
		Activity add = Host.start(AddAddressActivity.class);
		type(add, R.id.et_suggest, "东长安街9号");
		click(add, R.id.btn_add);
		Host.waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Address stored = new AddressDAO(add).getData(2, "no-such-key").get(0);
		assertEquals(HERE + "东长安街9号", stored.getAddress());
		assertEquals("", stored.getName()); // no server id
	}

	@Test
	public void closedMapStopsWatchingNearbyCouriers() {
		Host.login();
		// Each open map screen adds one observer to AppContext.serviceWatched and one location
		// listener. The counts are compared with those taken before the screen existed, so
		// observers left by other tests do not matter.
		int watching = AppContext.serviceWatched.countObservers();
		int listening = Host.locationListeners();
		ActivityController<MainActivity> map = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(watching + 1, AppContext.serviceWatched.countObservers());
		assertEquals(listening + 1, Host.locationListeners());
		// Pause, stop and destroy run in lifecycle order, and afterwards both counts must be back
		// where they started.
		map.pause().stop().destroy();
		assertEquals(watching, AppContext.serviceWatched.countObservers());
		assertEquals(listening, Host.locationListeners());
	}

	@Test
	public void shakeAfterPickingAnAreaSendsTheCurrentArea() {
		String key = freshUser();
		Activity screen = Host.start(HistorySenderActivity.class,
				start(HistorySenderActivity.class).putExtra("FromUIID", R.id.btn_fill_fromaddress));
		click(screen, R.id.btn_other);
		shadowOf(screen).receiveResult(next(screen), Activity.RESULT_OK,
				new Intent().putExtra("ProvinceName", "上海市").putExtra("AdminName", "黄浦区"));
		SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(null, 3, 0, new float[] { 0, 0, 25 }));
		idle();
		click(screen, R.id.btn_ok);
		assertEquals(HERE + "东长安街", shadowOf(screen).getResultIntent().getStringExtra("Address"));
		Host.waitFor(() -> new AddressDAO(screen).getData(2, key).size() == 1);
		assertEquals(HERE, new AddressDAO(screen).getData(2, key).get(0).getArea());
		assertTrue(serverAddresses(key, 2).containsKey(HERE + "东长安街"));
	}

	@Test
	public void favouriteCouriersFetchedFirstKeepTheirNumbers() {
		String key = freshUser();
		server("mycourier?cmd=add&usercode=139000000032&key=" + key);
		Activity screen = Host.start(FavCourierActivity.class,
				start(FavCourierActivity.class).putExtra("coursiertype", "coursiermanage"));
		Host.waitFor(() -> new CourierDAO(screen).GetAllData(key).size() == 1);
		assertEquals("13900000003", new CourierDAO(screen).GetAllData(key).get(0).getTelphoneNumber());
	}

	@Test
	public void recycledAddressRowsShowAndActOnTheirOwnAddress() {
		String key = freshUser();
		addServerAddress(key, 1, "上海市黄浦区南京东路6号");
		addServerAddress(key, 1, "上海市静安区南京西路8号");
		// Only this sender address gets a city, so the two sender rows differ in whether they show
		// an area.
		server("address?cmd=add&type=2&key=" + key + "&city=" + enc(enc(HERE)) + "&addr=" + enc(enc(HERE + "东长安街1号")));
		addServerAddress(key, 2, "北京市西城区西单2号");
		Activity book = Host.start(ComonAddressActivity.class);
		View root = book.getWindow().getDecorView();
		Host.waitFor(() -> count(listOf(root, HistorySenderDBAdapterOperate.class)) == 2
				&& count(listOf(root, HistoryReciverDBAdapterOperate.class)) == 2);
		// a sender row recycled for the address without an area shows no area or date
		ListView senders = listOf(root, HistorySenderDBAdapterOperate.class);
		View row = row(senders, rowOf(senders, R.id.tv_history_address, HERE + "东长安街1号"));
		senders.getAdapter().getView(rowOf(senders, R.id.tv_history_address, "北京市西城区西单2号"), row, senders);
		// These must be empty rather than keep the previous address's area and date.
		assertEquals("", text(row, R.id.tv_area));
		assertEquals("", text(row, R.id.tv_date));
		// a receiver row recycled for the other address deletes the address it shows
		ListView recivers = listOf(root, HistoryReciverDBAdapterOperate.class);
		row = row(recivers, 0);
		recivers.getAdapter().getView(1, row, recivers);
		String shown = text(row, R.id.tv_history_address);
		row.performClick();
		dialogButton(AlertDialog.BUTTON_NEGATIVE); // 删除地址
		assertEquals(1, new AddressDAO(book).getData(1, key).size());
		assertFalse(shown.equals(new AddressDAO(book).getData(1, key).get(0).getAddress()));
		Host.waitFor(() -> !serverAddresses(key, 1).containsKey(shown));
	}

	@Test
	public void senderAddressesFromServerPickAndDeleteTheRowShown() {
		String key = freshUser();
		addServerAddress(key, 1, "上海市黄浦区南京东路6号"); // a receiver first: server ids are not the local ones
		addServerAddress(key, 2, "北京市东城区东长安街1号");
		addServerAddress(key, 2, "北京市西城区西单2号A+B座");
		Activity screen = Host.start(HistorySenderActivity.class,
				start(HistorySenderActivity.class).putExtra("FromUIID", R.id.btn_fill_fromaddress));
		ListView list = (ListView) screen.findViewById(R.id.list_history);
		Host.waitFor(() -> count(list) == 2);
		// Addresses copied from the server also keep the address text in bak.
		for (Address a : new AddressDAO(screen).getData(2, key)) {
			assertEquals(a.getAddress(), a.getBak());
		}
		// the row of the first address, recycled for the second
		View row = row(list, 0);
		list.getAdapter().getView(1, row, list);
		String shown = text(row, R.id.tv_history_address);
		row.performClick();
		assertEquals(shown, shadowOf(screen).getResultIntent().getStringExtra("Address"));
		row.performLongClick();
		dialogButton(AlertDialog.BUTTON_NEGATIVE); // 确定
		assertEquals(1, new AddressDAO(screen).getData(2, key).size());
		assertFalse(shown.equals(new AddressDAO(screen).getData(2, key).get(0).getAddress()));
	}

	@Test
	public void receiverAddressesFromServerDeleteTheirLocalRow() {
		String key = freshUser();
		addServerAddress(key, 2, "北京市东城区东长安街1号"); // a sender first: server ids are not the local ones
		addServerAddress(key, 1, "上海市黄浦区南京东路6号");
		addServerAddress(key, 1, "上海市静安区南京西路8号");
		Activity screen = Host.start(HistoryReciverActivity.class,
				start(HistoryReciverActivity.class).putExtra("FromUIID", R.id.btn_fill_toaddress));
		ListView list = (ListView) screen.findViewById(R.id.list_history);
		Host.waitFor(() -> count(list) == 2);
		View row = row(list, 0);
		String shown = text(row, R.id.tv_history_address);
		row.performLongClick();
		dialogButton(AlertDialog.BUTTON_NEGATIVE); // 确定
		assertEquals(1, new AddressDAO(screen).getData(1, key).size());
		assertFalse(shown.equals(new AddressDAO(screen).getData(1, key).get(0).getAddress()));
	}
}
