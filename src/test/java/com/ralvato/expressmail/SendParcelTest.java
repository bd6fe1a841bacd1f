/*
 * Robolectric tests drive the new send-parcel and direct-delivery forms through the Host helpers.
 * Each test starts a screen, clicks views, follows the activity that was started and feeds results
 * back with answer. It then checks on-screen text, toasts, dialogs, the stub server's stored order
 * and the local address store. Static state is shared between tests: the form's selected company
 * index, AppContext's login flag and userkey, HttpRestClient.BASE_URL and the Contacts phone map.
 */
package com.ralvato.expressmail;

import static com.ralvato.expressmail.Host.answer;
import static com.ralvato.expressmail.Host.click;
import static com.ralvato.expressmail.Host.idle;
import static com.ralvato.expressmail.Host.next;
import static com.ralvato.expressmail.Host.text;
import static com.ralvato.expressmail.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevex.express.newsurface.NewSurfaceCommonSendAddress;
import com.dorlevex.express.newsurface.NewSurfaceDirectDeliveryActivity;
import com.dorlevex.express.newsurface.NewSurfaceJingJiPing;
import com.dorlevex.express.newsurface.NewSurfaceMainActivity;
import com.dorlevex.express.newsurface.NewSurfaceSendExpressActivity;
import com.google.gson.JsonObject;
import com.ralvato.db.surface.SurfaceAddressDao;
import com.ralvato.model.SurfaceCity;
import com.ralvato.utils.HttpRestClient;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Jobs 15–22: send a parcel / call a courier with the new send forms. */
@RunWith(RobolectricTestRunner.class)
public class SendParcelTest {

	@Before
	public void fresh() {
		// A company chosen in one test (chooseExpressCompanyFromDropDown sets it) would otherwise
		// carry over into the next, because the index is static.
		NewSurfaceSendExpressActivity.seletedItem = 0;
		idle();
	}

	/** Opens the screen the given one started and returns it. */
	private static Activity open(Activity from, int id) {
		// Host.follow resolves the activity the click started, so callers get the new screen
		// rather than an intent.
		click(from, id);
		return Host.follow(from);
	}

	/** Clicks the row of a list whose text contains the given text (the area rows listen on "item"). */
	private static void clickRow(ListView list, String text) {
		// Each row is built fresh with a null convertView, so the loop inspects the adapter's real
		// content even when no rows are attached to the ListView.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (rowText(row).contains(text)) {
				View item = row.findViewById(R.id.item);
				(item != null ? item : row).performClick();
				// Lets the handlers the click posted run before the caller checks the outcome.
				idle();
				return;
			}
		}
		// Fails the test when the text is in no row, instead of silently doing nothing.
		throw new AssertionError("no row " + text);
	}

	/**
	 * Flattens a view tree depth-first, appending every TextView's text followed by "|". For
	 * example, a row holding TextViews "顺丰速运" and "95338" gives "顺丰速运|95338|". A leaf that is not
	 * text contributes "".
	 */
	private static String rowText(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder s = new StringBuilder();
		// The instanceof check is part of the loop condition, so a non-group view ends the loop
		// immediately and adds nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(rowText(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	private static <T extends Activity> T form(Class<T> screen) {
		T a = Host.start(screen);
		// The company name is filled in only once the form has loaded its company data, so tests
		// act on a populated form.
		Host.waitFor(() -> text(a, R.id.tv_company_name).length() > 0);
		return a;
	}

	/** Types the phone and detail, presses 下单, confirms, and returns the toast shown. */
	private static String submit(Activity a, String phone, String detail) {
		type(a, R.id.et_ren_num, phone);
		type(a, R.id.et_detail_address, detail);
		// Clears earlier toasts so the wait below sees only a toast raised by this submission.
		ShadowToast.reset();
		click(a, R.id.btn_submit);
		// Pressing submit opens a confirmation dialog, and the order is placed only after its
		// positive button is pressed.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The order the stub server keeps for the logged-in user at the given pickup address. */
	private static JsonObject serverOrder(String address) throws Exception {
		// The pickup address contains Chinese characters, so it is URL-encoded as UTF-8 before
		// becoming the "address" query value.
		return Host.serverOrder("address", URLEncoder.encode(address, "UTF-8"));
	}

	private static boolean remembered(String sheng, String shi, String qu, String detail) {
		// Returns true only when the local store holds a row matching all four parts of the
		// address.
		SurfaceCity c = new SurfaceAddressDao(AppContext.getInstance()).query(sheng, shi, qu, detail);
		return c != null;
	}

	@Test
	public void orderCourierPickup() throws Exception {
		// Without a login, submit opens the login screen instead of placing an order (see
		// sendFormChecksPhoneAndAddress).
		Host.login();
		Activity main = Host.start(NewSurfaceMainActivity.class);
		Activity form = open(main, R.id.btn_fa);
		Host.waitFor(() -> text(form, R.id.tv_company_name).length() > 0);
		assertEquals("圆通速递", text(form, R.id.tv_company_name));
		assertEquals("北京市-北京市-东城区", text(form, R.id.tv_short_address));

		assertEquals("下单成功", submit(form, "13911110015", "东长安街15号"));
		// A successful order closes the form.
		assertTrue(form.isFinishing());
		JsonObject order = serverOrder("北京市-北京市-东城区东长安街15号");
		assertEquals("13911110015", order.get("senderphone").getAsString());
		// The server records the company as a code: "YT" for 圆通速递, and "JSKD" for 聚沙快递 in the next
		// test.
		assertEquals("YT", order.get("expresscode").getAsString());
		// After a successful order, the pickup address is also saved locally for reuse.
		assertTrue(remembered("北京市", "北京市", "东城区", "东长安街15号"));
	}

	@Test
	public void orderSameCityDirectDelivery() throws Exception {
		Host.login();
		Activity main = Host.start(NewSurfaceMainActivity.class);
		Activity form = open(main, R.id.btn_zhuan);
		assertEquals("聚沙快递", text(form, R.id.tv_company_name));

		assertEquals("下单成功", submit(form, "13911110016", "前门大街16号"));
		JsonObject order = serverOrder("北京市-北京市-东城区前门大街16号");
		assertEquals("JSKD", order.get("expresscode").getAsString());
		assertEquals("13911110016", order.get("senderphone").getAsString());
		assertTrue(remembered("北京市", "北京市", "东城区", "前门大街16号"));
	}

	/** Stands in for the phone's contacts provider: contact id -> phone numbers. */
	public static class Contacts extends ContentProvider {
		/**
		 * Keyed by contact id as a string. Tests fill it before delivering a pick result so that
		 * query can answer.
		 */
		static final Map<String, List<String>> PHONES = new HashMap<String, List<String>>();

		@Override
		public Cursor query(Uri uri, String[] p, String where, String[] args, String order) {
			// URIs whose first segment is "contacts" are looked up by id. For example, id "7",
			// which has one number, gives row ("7", 1), and id "8" with no numbers gives ("8", 0).
			if (uri.getPathSegments().get(0).equals("contacts")) {
				String id = uri.getLastPathSegment();
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "has_phone_number" });
				c.addRow(new Object[] { id, PHONES.get(id).isEmpty() ? 0 : 1 });
				return c;
			}
			// Any other URI is treated as a phone lookup with the contact id in args[0], returning
			// one (contact_id, data1) row per stored number.
			MatrixCursor c = new MatrixCursor(new String[] { "contact_id", "data1" });
			for (String n : PHONES.get(args[0])) {
				c.addRow(new Object[] { args[0], n });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void fillSenderPhoneFromContacts() {
		// Registers the provider under the contacts authority so the forms' contact queries reach
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Contacts.PHONES.put("7", Arrays.asList("13911110017"));
		Contacts.PHONES.put("8", Arrays.<String>asList());
		for (Class<? extends Activity> screen : Arrays.asList(NewSurfaceSendExpressActivity.class,
				NewSurfaceDirectDeliveryActivity.class)) {
			Activity form = Host.start(screen);
			click(form, R.id.iv_phone_select);
			// The phone icon must start a contact picker, and next returns the intent it started.
			Intent pick = next(form);
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
			Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
			// Delivers a pick result as if the user had chosen contact 7.
			shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
			assertEquals("13911110017", text(form, R.id.et_ren_num));
			contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8");
			shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
			// For a contact with no phone number, the form writes this notice into the phone field
			// itself.
			assertEquals("对应联系人没有存储手机号", text(form, R.id.et_ren_num));
		}
	}

	@Test
	public void reuseCommonPickupAddress() {
		// Stores one address locally first so the common-address list has a row to pick.
		SurfaceCity used = new SurfaceCity();
		used.setSheng("上海市");
		used.setShi("上海市");
		used.setQu("黄浦区");
		used.setDetail("南京东路18号");
		new SurfaceAddressDao(AppContext.getInstance()).save(used);
		Activity form = Host.start(NewSurfaceSendExpressActivity.class);
		Activity list = open(form, R.id.tv_common_address);
		assertTrue(list instanceof NewSurfaceCommonSendAddress);
		clickRow((ListView) list.findViewById(R.id.listView), "南京东路18号");
		assertTrue(list.isFinishing());
		// The list has finished, and answer hands its result to the form before the fields are
		// read.
		answer(form, list);
		assertEquals("上海市-上海市-黄浦区", text(form, R.id.tv_short_address));
		assertEquals("南京东路18号", text(form, R.id.et_detail_address));
	}

	@Test
	public void pickProvinceCityDistrict() {
		Activity form = Host.start(NewSurfaceDirectDeliveryActivity.class);
		// Each picker level starts the next one: province, then city, then district.
		Activity sheng = open(form, R.id.ll_address_select);
		clickRow((ListView) sheng.findViewById(R.id.city), "广东省");
		Activity shi = Host.follow(sheng);
		clickRow((ListView) shi.findViewById(R.id.city), "深圳市");
		Activity qu = Host.follow(shi);
		clickRow((ListView) qu.findViewById(R.id.city), "南山区");
		assertTrue(qu.isFinishing());
		// Results are handed back innermost first, because each level passes its choice up to the
		// screen that started it.
		answer(shi, qu);
		answer(sheng, shi);
		answer(form, sheng);
		assertEquals("广东省-深圳市-南山区", text(form, R.id.tv_short_address));
	}

	@Test
	public void chooseExpressCompanyFromDropDown() {
		Activity form = form(NewSurfaceSendExpressActivity.class);
		click(form, R.id.ll_company_open);
		// The drop-down is its own window, not part of the form's layout, so it is found among the
		// window manager's views, taking the last one added.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(form.getWindowManager())).getViews();
		ListView companies = windows.get(windows.size() - 1).findViewById(R.id.listView);
		// The first company row shows its pickup time window.
		assertTrue(rowText(companies.getAdapter().getView(0, null, companies)).contains("14:00-17:00"));
		// Looks up SF's position in the form's static company list. sf stays -1 if no entry has
		// that code.
		int sf = -1;
		for (int i = 0; i < NewSurfaceSendExpressActivity.lists.size(); i++) {
			if (NewSurfaceSendExpressActivity.lists.get(i).getmCode().equals("SF")) {
				sf = i;
			}
		}
		shadowOf(companies).performItemClick(sf);
		idle();
		assertEquals("顺丰速运", text(form, R.id.tv_company_name));
		assertEquals("2小时内受理并上门取件", text(form, R.id.tv_company_content));
		// Choosing a company also updates the static index that fresh() resets.
		assertEquals(sf, NewSurfaceSendExpressActivity.seletedItem);
	}

	@Test
	public void readTariffsAndPhoneHotline() {
		Activity money = open(Host.start(NewSurfaceSendExpressActivity.class), R.id.ll_express_detail);
		ListView cards = money.findViewById(R.id.listView);
		// The send form lists four tariff cards, with SF at index 1. The direct-delivery form
		// lists one.
		assertEquals(4, cards.getAdapter().getCount());
		View sf = cards.getAdapter().getView(1, null, cards);
		assertTrue(rowText(sf).contains("顺丰速运"));
		sf.findViewById(R.id.btn_company_phone).performClick();
		Intent call = next(money);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The hotline button dials directly with ACTION_CALL.
		assertEquals("tel:95338", call.getDataString());

		money = open(Host.start(NewSurfaceDirectDeliveryActivity.class), R.id.ll_express_detail);
		cards = money.findViewById(R.id.listView);
		assertEquals(1, cards.getAdapter().getCount());
		assertTrue(rowText(cards.getAdapter().getView(0, null, cards)).contains("4000545156"));
	}

	@Test
	public void readProhibitedGoods() {
		Activity page = open(Host.start(NewSurfaceSendExpressActivity.class), R.id.tv_zy);
		assertTrue(page instanceof NewSurfaceJingJiPing);
		assertEquals("禁运品", text(page, R.id.tv_title));
		assertTrue(text(page, R.id.tv_content1).contains("烈性毒药"));
		assertTrue(text(page, R.id.tv_content2).contains("10.化肥"));
	}

	@Test
	public void sendFormChecksPhoneAndAddress() {
		Activity form = Host.start(NewSurfaceSendExpressActivity.class);
		// When logged out, submit redirects to the login screen before any field is checked.
		AppContext.hasLoginSuccessed = false;
		click(form, R.id.btn_submit);
		assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		AppContext.hasLoginSuccessed = true;
		// Kept so the final assertion can show that no confirmation dialog opened while validation
		// failed.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		type(form, R.id.et_detail_address, "");
		// a phone number is 11 digits, starting 13 to 19
		for (String bad : new String[] { "1391111", "12911110023", "139111100231" }) {
			type(form, R.id.et_ren_num, bad);
			click(form, R.id.btn_submit);
			assertEquals(bad, "手机号格式不正确!", ShadowToast.getTextOfLatestToast());
		}
		type(form, R.id.et_ren_num, "13911110023");
		click(form, R.id.btn_submit);
		// A valid phone with an empty detail address is rejected for the address instead.
		assertEquals("请填写详细地址!", ShadowToast.getTextOfLatestToast());
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedCallShowsFailureToast() throws Exception {
		Host.login();
		// The stub server refuses this key, so the order call fails.
		AppContext.userkey = "expired";
		Activity form = form(NewSurfaceDirectDeliveryActivity.class);
		assertEquals("下单失败", submit(form, "13911110024", "前门大街24号"));
		// A failed order leaves the form open so the user can retry.
		assertFalse(form.isFinishing());
		// Logging in again restores a valid key so serverOrder can look up the user's orders.
		Host.login();
		assertNull(serverOrder("北京市-北京市-东城区前门大街24号"));
	}

	@Test
	public void unreachableServerShowsOrderFailure() throws Exception {
		Host.login();
		Activity form = form(NewSurfaceDirectDeliveryActivity.class);
		String url = HttpRestClient.BASE_URL;
		// Points the client at a path the stub server does not serve, so the order request fails.
		HttpRestClient.BASE_URL = url + "gone/";
		try {
			assertEquals("下单失败", submit(form, "13911110036", "前门大街36号"));
		} finally {
			// Restored in finally so later tests use the real base URL even if the assertion
			// fails.
			HttpRestClient.BASE_URL = url;
		}
		assertFalse(form.isFinishing());
	}
}
