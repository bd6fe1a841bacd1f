/*
 * Robolectric tests of waybill tracking, the local query history, and the customer's orders with
 * their waybills, run against the stub server. Helpers place orders through CallExpressService,
 * attach waybills through InvoiceService and read back the server's own copy of an order or
 * waybill, so each test can compare what a screen shows with what the server holds. Screens are
 * driven as a user would: each started activity is followed through Host, a finished child's
 * result is handed back with back, and asynchronous replies are awaited with Host.waitFor. Tests
 * that point HttpRestClient's URLs at a failing path put them back in a finally block.
 */
package com.ralvato.expressmail;

import static com.ralvato.expressmail.Host.idle;
import static com.ralvato.expressmail.Host.next;
import static com.ralvato.expressmail.Host.text;
import static com.ralvato.expressmail.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorlevex.express.newsurface.NewSurfaceChaExpressActivity;
import com.dorlevex.express.newsurface.NewSurfaceQueryHistoryExpressActivity;
import com.dorlevex.express.newsurface.NewSurfaceRecordTrailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralvato.dao.CheckRecordDAO;
import com.ralvato.dao.CourierDAO;
import com.ralvato.model.CheckRecord;
import com.ralvato.model.Caller;
import com.ralvato.model.Courier;
import com.ralvato.model.ExpressCompany;
import com.ralvato.model.Order;
import com.ralvato.service.CallExpressService;
import com.ralvato.service.InvoiceService;
import com.ralvato.service.UpdateOrderService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.TransferUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 36–47: query/track a waybill, my orders and their waybills. */
@RunWith(RobolectricTestRunner.class)
public class TrackOrderTest {

	/** The items of a list without its header and footer rows. */
	private static ListAdapter items(ListView list) {
		// Lists with header or footer views wrap their adapter in a HeaderViewListAdapter.
		// Unwrapping it gives positions that count only data rows, so item 0 is the first order
		// and not the header.
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The text of a view in the list's row at the item position. */
	private static String row(ListView list, int position, int id) {
		// Builds a fresh row view from the unwrapped adapter rather than reading an on-screen
		// child, so it works before the list is laid out. The position is a data index.
		return text(items(list).getView(position, null, list), id);
	}

	/** Waits until the screen's list has an adapter and returns the list. */
	private static ListView loaded(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		// The screens set their list's adapter only once the reply has arrived, so a non-null
		// adapter means the data is in.
		Host.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** Hands the result the finished child set back to the screen that started it. */
	private static void back(Activity from, Activity child) {
		// A child that is still open has set no final result, so the assert stops the test before
		// handing back nothing.
		assertTrue(child.isFinishing());
		Host.answer(from, child);
	}

	/** Reads the code with the scanner the screen opened. */
	private static void scan(Activity from, String code) {
		Activity capture = Host.follow(from);
		// The scanner's content root holds a form whose first child is the code field and whose
		// second child is the button that submits it, so a code is typed in instead of read from
		// the camera.
		ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(code);
		form.getChildAt(1).performClick();
		back(from, capture);
	}

	/** Picks the company in the ExpressListActivity the screen opened. */
	private static void choose(Activity from, String name) {
		Activity pick = Host.follow(from);
		ListView list = loaded(pick, R.id.list_express);
		// Linear search for the company by its display name, which is expected to be in the list.
		int i = 0;
		while (!((ExpressCompany) list.getAdapter().getItem(i)).getName().equals(name)) {
			i++;
		}
		shadowOf(list).performItemClick(i);
		back(from, pick);
	}

	/** Places an order as the logged-in customer through the app's call/express path. */
	private static String newOrder() throws Exception {
		// The order is sent from the seed phone with a fixed address, coordinates, company code
		// and goods description.
		Caller c = new Caller();
		c.setSenderphone(Host.PHONE);
		c.setSendaddress("北京市东城区东长安街1号");
		c.setCalllat(39.915);
		c.setCalllng(116.404);
		c.setExpresscode("YT");
		c.setGoodsdesc("书");
		JSONObject[] data = new JSONObject[1];
		// The callback stores the reply object, and the wait below polls until it is there.
		new CallExpressService().callExpress(c, 1, 0, (ok, obj) -> data[0] = (JSONObject) obj);
		Host.waitFor(() -> data[0] != null);
		return data[0].getString("orderno");
	}

	/** Asks the stub server directly, as the logged-in customer. */
	private static JSONObject server(String call) {
		// The customer's key is appended with an ampersand, so call must already contain a query
		// string.
		return Host.server(call + "&key=" + AppContext.userkey);
	}

	/** The order as the server now holds it. */
	private static Order serverOrder(String orderno) {
		// Returns null when the server holds no such order, otherwise its JSON mapped onto the
		// app's Order model.
		JsonObject o = Host.serverOrder("orderno", orderno);
		return o == null ? null : new Gson().fromJson(o, Order.class);
	}

	/** The state the server holds for the order's waybill at the index. */
	private static String invoiceStatus(String orderno, int index) {
		try {
			// index picks one entry of the order's waybill array; in these tests index 1 is the
			// second waybill added.
			return server("expressorder/invoice?cmd=get&orderno=" + orderno).getJSONArray("data").getJSONObject(index)
					.getString("invoicestatus");
		} catch (JSONException e) {
			// Wrapped unchecked so that lambdas passed to Host.waitFor can call this helper.
			throw new IllegalStateException(e);
		}
	}

	private static void addWaybill(String orderno, String bill, String code) {
		boolean[] done = new boolean[1];
		// Only success sets the flag, so a refused add makes the wait below give up.
		new InvoiceService().add(orderno, bill, code, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				done[0] = true;
			}
		});
		Host.waitFor(() -> done[0]);
	}

	private static Intent withOrder(Class<?> screen, Order order) {
		// The order goes in under orderinfo, where the detail screens read it as a serializable
		// extra.
		return new Intent(AppContext.getInstance(), screen).putExtra("orderinfo", order);
	}

	// ---------------- query / track a waybill ----------------

	@Test
	public void trackWaybillByNumber() {
		Host.login();
		Activity cha = Host.start(NewSurfaceChaExpressActivity.class);
		type(cha, R.id.et_input, "880000000001");
		cha.findViewById(R.id.btn_query).performClick();
		Activity trail = Host.follow(cha);
		assertTrue(trail instanceof NewSurfaceRecordTrailActivity);
		ListView list = loaded(trail, R.id.listtrail);
		assertEquals("圆通速递", text(trail, R.id.tv_title));
		// The stub server holds four trail entries for this number.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("已签收\n签收人：本人", row(list, 0, R.id.trail_state));
		// The history record keeps the server's raw status, with its HTML line break and space
		// entity, while the list row shows it converted to a newline. The lookup is by number and
		// the customer's key.
		assertEquals("已签收<br/>签收人：本人&nbsp;",
				new CheckRecordDAO(cha).find("880000000001", AppContext.userinfo.getUserkey()).getStatus());
	}

	@Test
	public void scanWaybillInsteadOfTyping() {
		Host.login();
		Activity cha = Host.start(NewSurfaceChaExpressActivity.class);
		cha.findViewById(R.id.iv_scan).performClick();
		scan(cha, "990000000002");
		Activity trail = Host.follow(cha);
		// The scanned number reaches the trail screen as its recordno extra.
		assertEquals("990000000002", trail.getIntent().getStringExtra("recordno"));
		assertEquals(2, loaded(trail, R.id.listtrail).getAdapter().getCount());
		assertEquals("顺丰速运", text(trail, R.id.tv_title));
		// the query history hands a scanned number to the number screen
		Activity his = Host.start(NewSurfaceQueryHistoryExpressActivity.class);
		his.findViewById(R.id.btnscan).performClick();
		scan(his, "660000000003");
		assertEquals("660000000003", Host.follow(his).getIntent().getStringExtra("recordno"));
	}

	@Test
	public void browseReopenAndDeleteQueryHistory() {
		Host.login();
		String key = AppContext.userinfo.getUserkey();
		CheckRecordDAO dao = new CheckRecordDAO(AppContext.getInstance());
		// a number tracked from Home 查快递 is kept with the state it showed
		Activity cha = Host.start(NewSurfaceChaExpressActivity.class);
		type(cha, R.id.et_input, "660000000003");
		cha.findViewById(R.id.btn_query).performClick();
		Host.follow(cha);
		// The tracked number's status is stored once the trail reply is in, so the test waits for
		// it before opening the history.
		Host.waitFor(() -> !dao.find("660000000003", key).getStatus().isEmpty());
		// A second record with an empty status is added directly; being added last, it is listed
		// as row 0.
		dao.Add(new CheckRecord(0, "SF", "顺丰速运", "990000000002", "", "", 0, key));
		Activity his = Host.start(NewSurfaceQueryHistoryExpressActivity.class);
		ListView list = (ListView) his.findViewById(R.id.list_checkexpress);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("PP速达", row(list, 1, R.id.express_company));
		assertEquals("已送达\n签收人：前台", row(list, 1, R.id.record_status));
		assertEquals("990000000002", row(list, 0, R.id.express_no));
		// Opening row 0 fetches its trail, and coming back must show the newly stored state in
		// that row.
		shadowOf(list).performItemClick(0);
		Activity trail = Host.follow(his);
		loaded(trail, R.id.listtrail);
		trail.findViewById(R.id.btn_back).performClick();
		back(his, trail);
		assertEquals("北京顺义集散中心 已发出", row(list, 0, R.id.record_status));
		// The listener is called directly for position and id 1, so no row view is needed.
		// Confirming the dialog deletes the tracked number.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the deletion and the list refresh run before the count is checked.
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertNull(dao.find("660000000003", key));
		// the older history screen opens its trails in RecordTrailActivity
		Activity old = Host.start(QueryExpressActivity.class);
		ListView oldList = (ListView) old.findViewById(R.id.list_checkexpress);
		assertEquals("北京顺义集散中心 已发出", row(oldList, 0, R.id.record_status));
		shadowOf(oldList).performItemClick(0);
		// The older history screen lists the same stored state, and its row opens a trail with two
		// entries.
		assertEquals(2, loaded(Host.follow(old), R.id.listtrail).getAdapter().getCount());
	}

	@Test
	public void trackNumberChoosingCompanyFromList() {
		Host.login();
		Activity his = Host.start(NewSurfaceQueryHistoryExpressActivity.class);
		his.findViewById(R.id.et_exprss_no).performClick();
		Activity input = Host.follow(his);
		// Tapping the number field opens the older query screen, which also lists the companies.
		assertTrue(input instanceof InputRecordQueryActivity);
		ListView companies = loaded(input, R.id.list_express);
		type(input, R.id.txt_packageno, "660000000003");
		input.findViewById(R.id.btn_query).performClick();
		Activity trail = Host.follow(input);
		assertTrue(trail instanceof RecordTrailActivity);
		assertEquals(2, loaded(trail, R.id.listtrail).getAdapter().getCount());
		// With no company chosen, the stub server's trail names its own company for this number.
		assertEquals("示例快运", text(trail, R.id.express_company));
		// the same screen with the company tapped in its list
		type(input, R.id.txt_packageno, "990000000002");
		int sf = 0;
		// Finds the row whose company code is SF; that code is expected to be in the list.
		while (!((ExpressCompany) companies.getAdapter().getItem(sf)).getmCode().equals("SF")) {
			sf++;
		}
		shadowOf(companies).performItemClick(sf);
		// Tapping a company with a number typed starts the next screen with that company's code.
		Intent next = next(input);
		assertEquals("SF", next.getStringExtra("expresscode"));
		// The history record for the number is saved with the company that was tapped.
		assertEquals("顺丰速运",
				new CheckRecordDAO(input).find("990000000002", AppContext.userinfo.getUserkey()).getExpressname());
	}

	@Test
	public void trackWithOldCompanyAndNumberForm() {
		Host.login();
		Activity form = Host.start(InputRecordActivity.class);
		form.findViewById(R.id.btn_chose_express).performClick();
		choose(form, "圆通速递");
		form.findViewById(R.id.btnscan).performClick();
		scan(form, "880000000001");
		// With a company chosen and a number scanned, the add button opens that number's trail.
		form.findViewById(R.id.pakage_add).performClick();
		Activity trail = Host.follow(form);
		assertEquals("YT", trail.getIntent().getStringExtra("expresscode"));
		assertEquals(4, loaded(trail, R.id.listtrail).getAdapter().getCount());
		trail.findViewById(R.id.btn_back).performClick();
		back(form, trail);
		// Once its trail returns, the form closes itself and reports the number it tracked.
		assertTrue(form.isFinishing());
		assertEquals(24, shadowOf(form).getResultCode());
		assertEquals("880000000001", shadowOf(form).getResultIntent().getStringExtra("recordno"));
	}

	@Test
	public void queryHistoryDaoFindAndPaging() {
		CheckRecordDAO dao = new CheckRecordDAO(AppContext.getInstance());
		for (String no : new String[] { "11111", "22222", "33333" }) {
			// Three records in insertion order; 22222 belongs to the key other and the other two
			// to me.
			dao.Add(new CheckRecord(0, "YT", "", no, "", "", 0, no.equals("22222") ? "other" : "me"));
		}
		// GetCount counts records of every key.
		assertEquals(3, dao.GetCount());
		// GetScrollData(1, 2) skips one record and returns the next two, so of the three above it
		// yields 22222 and 33333.
		List<CheckRecord> page = dao.GetScrollData(1, 2);
		assertEquals("22222", page.get(0).getRecordno());
		assertEquals("33333", page.get(1).getRecordno());
		// find matches the key as well as the number, so another customer's record is not found.
		assertNull(dao.find("22222", "me"));
		assertEquals(2, dao.GetAllData("me").size());
		// A delete with the wrong key leaves 11111 alone, and only the second delete removes it:
		// the count falls from 3 to 2, not to 1.
		dao.delete("other", "11111");
		dao.delete("me", "11111");
		assertNull(dao.find("11111", "me"));
		assertEquals(2, dao.GetCount());
	}

	@Test
	public void waybillTooShortOrNotFoundOrUnreachable() {
		Host.login();
		Activity cha = Host.start(NewSurfaceChaExpressActivity.class);
		EditText number = (EditText) cha.findViewById(R.id.et_input);
		// Four digits fail the five-digit minimum, so no request is made and no screen is started.
		number.setText("1234");
		cha.findViewById(R.id.btn_query).performClick();
		assertEquals("订单号不能少于5位", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cha).getNextStartedActivity());
		// Nine digits pass the length check, but the stub server has no trail for this number, so
		// the trail screen shows a toast and no list.
		number.setText("123456789");
		cha.findViewById(R.id.btn_query).performClick();
		Activity trail = Host.follow(cha);
		Host.waitFor(() -> "订单已过期或暂不支持该订单查询！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) trail.findViewById(R.id.listtrail)).getAdapter());
		trail.findViewById(R.id.btn_back).performClick();
		// Going back from a failed trail sets no result.
		assertNull(shadowOf(trail).getResultIntent());
		String url = HttpRestClient.EXPRESS_URL;
		// Queries go to EXPRESS_URL, so only that field is pointed at the failing path here.
		HttpRestClient.EXPRESS_URL = url + "gone/";
		try {
			cha.findViewById(R.id.btn_query).performClick();
			Host.follow(cha);
			Host.waitFor(() -> "请求失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			HttpRestClient.EXPRESS_URL = url;
		}
	}

	// ---------------- orders ----------------

	@Test
	public void listMyOrdersPageRefreshAndCall() throws Exception {
		Host.login();
		List<String> mine = new ArrayList<String>();
		// Eleven orders, each put at the front, so mine.get(0) is the newest and mine.get(10) the
		// oldest: one more than the ten rows a page holds.
		for (int i = 0; i < 11; i++) {
			mine.add(0, newOrder());
		}
		ListView before = (ListView) Host.start(MyOrderActivity.class).findViewById(R.id.listorder);
		Host.waitFor(() -> items(before).getCount() >= 10);
		// The row object from the first visit, kept to tell apart a list that still shows those
		// rows.
		Object seen = items(before).getItem(0);
		// the next visit lists the first page once, not after the rows seen before
		Activity a = Host.start(MyOrderActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listorder);
		// Waits past a list that still shows the earlier visit's row objects. If a new page were
		// appended after them, the count check below would fail.
		Host.waitFor(() -> items(list).getCount() >= 10 && items(list).getItem(items(list).getCount() - 10) != seen);
		assertEquals(10, items(list).getCount());
		assertEquals(mine.get(0), ((Order) items(list).getItem(0)).getOrderno());
		Object first = items(list).getItem(0);
		// Position 0 of the wrapped adapter is the header; tapping it reloads the first page,
		// which the wait sees as a new object at item 0.
		list.getAdapter().getView(0, null, list).performClick();
		Host.waitFor(() -> items(list).getCount() == 10 && items(list).getItem(0) != first);
		assertEquals(mine.get(0), ((Order) items(list).getItem(0)).getOrderno());
		((ViewGroup) list.getAdapter().getView(11, null, list)).getChildAt(0).performClick();
		Host.waitFor(() -> items(list).getCount() > 10);
		// The second page brings the oldest order, at item 10.
		assertEquals(mine.get(10), ((Order) items(list).getItem(10)).getOrderno());
		items(list).getView(0, null, list).findViewById(R.id.btncall).performClick();
		// The call button dials the phone of the courier on the order.
		assertEquals("tel:13900000001", shadowOf(a).getNextStartedActivity().getData().toString());
		// Item position 1 is the first data row, because the header takes position 0.
		shadowOf(list).performItemClick(1);
		Activity detail = Host.follow(a);
		assertEquals(mine.get(0), ((Order) detail.getIntent().getSerializableExtra("orderinfo")).getOrderno());
	}

	@Test
	public void seeOrderDetailsComplainAndSaveCourier() throws Exception {
		Host.login();
		String no = newOrder();
		Activity detail = Host.start(MyOrderDetailActivity.class, withOrder(MyOrderDetailActivity.class, serverOrder(no)));
		assertEquals("订单" + no, text(detail, R.id.tv_title));
		assertTrue(text(detail, R.id.tv_order_info).contains("圆通速递"));
		// The waybill count is filled in only after the server's reply.
		Host.waitFor(() -> text(detail, R.id.package_count).length() > 0);
		assertEquals("订单" + no + "包含0个货单", text(detail, R.id.package_count));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_scan).getVisibility());
		detail.findViewById(R.id.complain).performClick();
		Intent call = next(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000001", call.getData().toString());
		// The private courier field is read by reflection to wait until the courier lookup has
		// filled it; before then the favourite button shows a toast instead of saving.
		Field courier = MyOrderDetailActivity.class.getDeclaredField("courier");
		courier.setAccessible(true);
		Host.waitFor(() -> {
			try {
				return courier.get(detail) != null;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		detail.findViewById(R.id.btn_fav).performClick();
		assertEquals("添加到常用快递员成功！", ShadowToast.getTextOfLatestToast());
		// The saved favourite is stored under the customer's key.
		assertEquals("王师傅", new CourierDAO(detail).GetAllData(AppContext.userinfo.getUserkey()).get(0).getName());
		detail.findViewById(R.id.btn_zhifu).performClick();
		assertEquals("此功能暂未开启", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rateOrderMarksItEvaluated() throws Exception {
		Host.login();
		String no = newOrder();
		Activity detail = Host.start(MyOrderDetailActivity.class, withOrder(MyOrderDetailActivity.class, serverOrder(no)));
		detail.findViewById(R.id.follow).performClick();
		Activity rate = Host.follow(detail);
		((android.widget.RatingBar) rate.findViewById(R.id.ratingBar_speed)).setRating(3);
		type(rate, R.id.txt_des, "很快");
		rate.findViewById(R.id.sugget_send).performClick();
		Host.waitFor(rate::isFinishing);
		assertEquals(14, shadowOf(rate).getResultCode());
		back(detail, rate);
		// After the rating comes back, the detail screen disables the follow button and relabels
		// it.
		assertFalse(detail.findViewById(R.id.follow).isEnabled());
		assertEquals("已评价", text(detail, R.id.follow));
		// The server has moved the order to status 5.
		assertEquals("5", serverOrder(no).getOrderstatus());
		// The rating is stored for the courier ck1, with the speed value sent.
		JSONObject praise = server("expressorder/evaluation?cmd=getlist&usercode=ck1").getJSONArray("data")
				.getJSONObject(0);
		assertEquals(3, praise.getInt("cvalue1"));
	}

	@Test
	public void attachScannedWaybillToOrder() throws Exception {
		Host.login();
		String no = newOrder();
		Activity detail = Host.start(MyOrderDetailActivity.class, withOrder(MyOrderDetailActivity.class, serverOrder(no)));
		detail.findViewById(R.id.btn_addpackage).performClick();
		Activity add = Host.follow(detail);
		add.findViewById(R.id.btn_chose_express).performClick();
		choose(add, "顺丰速运");
		add.findViewById(R.id.btnscan).performClick();
		scan(add, "990000000002");
		add.findViewById(R.id.pakage_add).performClick();
		// The add form closes only after the server has taken the waybill.
		Host.waitFor(add::isFinishing);
		back(detail, add);
		ListView list = (ListView) detail.findViewById(R.id.listpackage);
		assertEquals("990000000002", row(list, 0, R.id.package_no));
		assertEquals("订单" + no + "包含1个货单", text(detail, R.id.package_count));
		JSONObject inv = server("expressorder/invoice?cmd=get&orderno=" + no).getJSONArray("data").getJSONObject(0);
		// The server holds the scanned number with the chosen company's code.
		assertEquals("990000000002", inv.getString("invoiceno"));
		assertEquals("SF", inv.getString("orgcode"));
	}

	@Test
	public void seeAllWaybillsOfOrder() throws Exception {
		Host.login();
		String no = newOrder();
		addWaybill(no, "880000000001", "YT");
		addWaybill(no, "990000000002", "SF");
		Activity follow = Host.start(FollowOrderActivity.class,
				new Intent(AppContext.getInstance(), FollowOrderActivity.class).putExtra("orderno", no));
		Host.waitFor(() -> text(follow, R.id.package_count).length() > 0);
		assertEquals("订单" + no + "包含2个货单", text(follow, R.id.package_count));
		ListView list = (ListView) follow.findViewById(R.id.listpackage);
		assertEquals("990000000002", row(list, 1, R.id.package_no));
		// Position 1 is the second waybill added, so the list has no header row before its items.
		shadowOf(list).performItemClick(1);
		Activity trail = Host.follow(follow);
		assertTrue(trail instanceof OrderTrailActivity);
		// orderno carries the waybill number and orderinfo the order number.
		assertEquals("990000000002", trail.getIntent().getStringExtra("orderno"));
		assertEquals(no, trail.getIntent().getStringExtra("orderinfo"));
		assertEquals("SF", trail.getIntent().getStringExtra("expresscode"));
		// the trail screen stores the waybill's latest state; the next visit shows it as text
		Host.waitFor(() -> invoiceStatus(no, 1).length() > 0);
		ListView again = (ListView) Host.start(FollowOrderActivity.class,
				new Intent(AppContext.getInstance(), FollowOrderActivity.class).putExtra("orderno", no))
				.findViewById(R.id.listpackage);
		// A new visit must list both waybills again before the stored state is read.
		Host.waitFor(() -> again.getAdapter().getCount() == 2);
		assertEquals("北京顺义集散中心 已发出", row(again, 1, R.id.express_state));
	}

	@Test
	public void trackOrderWaybillAndStoreItsState() throws Exception {
		Host.login();
		String no = newOrder();
		addWaybill(no, "990000000002", "SF");
		Activity trail = Host.start(OrderTrailActivity.class, new Intent(AppContext.getInstance(), OrderTrailActivity.class)
				.putExtra("orderno", "990000000002").putExtra("orderinfo", no).putExtra("expresscode", "SF"));
		ListView list = loaded(trail, R.id.listtrail);
		assertEquals("顺丰速运", text(trail, R.id.express_company));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("北京顺义集散中心 已发出", row(list, 0, R.id.trail_state));
		// The server keeps the status in encoded form, so it is decoded before comparing.
		Host.waitFor(() -> TransferUtils.Decode(invoiceStatus(no, 0)).equals("北京顺义集散中心 已发出"));
		trail.findViewById(R.id.btn_back).performClick();
		assertEquals(23, shadowOf(trail).getResultCode());
		// Going back returns the waybill's latest state and number to the caller.
		assertEquals("北京顺义集散中心 已发出", shadowOf(trail).getResultIntent().getStringExtra("orderstatus"));
		assertEquals("990000000002", shadowOf(trail).getResultIntent().getStringExtra("orderno"));
	}

	@Test
	public void seeCurrentAndFinishedOrders() throws Exception {
		Host.login();
		String current = newOrder();
		String done = newOrder();
		boolean[] updated = new boolean[1];
		// Moves the second order to status 4, after which it is listed among the Type 0 orders
		// below.
		new UpdateOrderService().updateOrder(done, "4", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				updated[0] = true;
			}
		});
		Host.waitFor(() -> updated[0]);
		// Type 1 lists the current orders and puts the count of them in the header label.
		Activity cur = Host.start(OrderActivity.class, new Intent(AppContext.getInstance(), OrderActivity.class).putExtra("Type", 1));
		ListView curList = loaded(cur, R.id.listorder);
		int n = items(curList).getCount();
		assertEquals("您有" + n + "笔未完成的订单", text(cur, R.id.order_count));
		// The order placed first, and still open, is the last item.
		assertEquals(current, ((Order) items(curList).getItem(n - 1)).getOrderno());
		Activity his = Host.start(OrderActivity.class, new Intent(AppContext.getInstance(), OrderActivity.class).putExtra("Type", 0));
		ListView hisList = loaded(his, R.id.listorder);
		int pos = 0;
		// Searches for the finished order; it is expected to be in the list.
		while (!((Order) items(hisList).getItem(pos)).getOrderno().equals(done)) {
			pos++;
		}
		// pos + 1 skips the header row that precedes the items.
		shadowOf(hisList).performItemClick(pos + 1);
		Activity hisDetail = Host.follow(his);
		assertEquals("订单" + done, text(hisDetail, R.id.tv_title));
		hisDetail.findViewById(R.id.btnfollowpackage).performClick();
		// The follow button starts the waybill screen for this order.
		assertEquals(done, shadowOf(hisDetail).getNextStartedActivity().getStringExtra("orderno"));
		Activity detail = Host.start(OrderDetailActivity.class, withOrder(OrderDetailActivity.class, serverOrder(done)));
		assertTrue(text(detail, R.id.tv_order_info).contains(done));
	}

	@Test
	public void orderFormsRefuseMissingInputAndFailedReplies() throws Exception {
		Host.login();
		// nosuchorder is not an order of the logged-in customer.
		Intent intent = new Intent(AppContext.getInstance(), AddPackageActivity.class).putExtra("orderno", "nosuchorder");
		Activity add = Host.start(AddPackageActivity.class, intent);
		add.findViewById(R.id.pakage_add).performClick();
		// With no company the add is refused before any request; the number is checked next.
		assertEquals("请选择快递公司！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_express_company, "圆通速递");
		add.findViewById(R.id.pakage_add).performClick();
		assertEquals("请输入运单号！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.txt_packageno, "880000000001");
		add.findViewById(R.id.pakage_add).performClick();
		// an order that is not mine: the server refuses and the form stays open
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(add.isFinishing());
		// a rating the server refuses: once the reply is in (the service logs each reply), the
		// progress dialog is gone and the failure shown, the screen is still open, has set no result
		// and has not asked to mark the order evaluated
		Activity rate = Host.start(EvaluateActivity.class,
				new Intent(AppContext.getInstance(), EvaluateActivity.class).putExtra("orderno", "nosuchorder"));
		rate.findViewById(R.id.sugget_send).performClick();
		Host.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("订单评价成功：")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("评价提交失败", ShadowToast.getTextOfLatestToast());
		assertFalse(rate.isFinishing());
		assertNull(shadowOf(rate).getResultIntent());
		// The refusal must not go on to the order-status update that a successful rating makes.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.equals("进入更新订单状态服务")));
	}

	@Test
	public void trackedNumberStaysWithEachCustomer() {
		Host.login();
		String seed = AppContext.userinfo.getUserkey();
		// The seed customer tracks the number on the first pass and a new customer on the second.
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				// a second customer tracks the same number
				Host.freshUser();
			}
			Activity cha = Host.start(NewSurfaceChaExpressActivity.class);
			type(cha, R.id.et_input, "880000000001");
			cha.findViewById(R.id.btn_query).performClick();
			loaded(Host.follow(cha), R.id.listtrail);
		}
		// Logs the seed customer back in before reading that customer's history.
		Host.login();
		ListView list = (ListView) Host.start(NewSurfaceQueryHistoryExpressActivity.class).findViewById(R.id.list_checkexpress);
		// The seed customer sees the number once, even though the second customer tracked it too.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("880000000001", row(list, 0, R.id.express_no));
		// The stored record carries the seed customer's key.
		assertEquals(seed, new CheckRecordDAO(AppContext.getInstance()).find("880000000001", seed).getKey());
	}

	@Test
	public void myOrdersStarOwnFavouriteCourier() throws Exception {
		// The seed courier the orders are placed with.
		Courier ck1 = new Courier("ck1", "139000000012", "王师傅", "北京市东城区东长安街1号", "13900000001", "YT", "圆通速递", 4, 0,
				"");
		// The first pass expects the starred drawable and the second pass the unstarred one.
		for (int fav : new int[] { R.drawable.fav, R.drawable.unfav }) {
			// A new customer on each pass, so each list holds exactly the one order placed next.
			Host.freshUser();
			newOrder();
			if (fav == R.drawable.fav) {
				Activity card = Host.start(CourierActivity.class,
						new Intent(AppContext.getInstance(), CourierActivity.class).putExtra("courierinfo", ck1));
				// Only the first customer marks the courier as a favourite on the courier card.
				card.findViewById(R.id.check_fav).performClick();
				idle();
			}
			// the first customer's favourite is starred in its list, and not in the second customer's
			ListView list = (ListView) Host.start(MyOrderActivity.class).findViewById(R.id.listorder);
			Host.waitFor(() -> items(list).getCount() == 1);
			ImageView star = (ImageView) items(list).getView(0, null, list).findViewById(R.id.iv_fav);
			assertEquals(fav, shadowOf(star.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void waybillsOfOrderUnreadableReply() throws Exception {
		Host.login();
		String no = newOrder();
		// the setting points at a page that is not the service: a picture comes back, not JSON
		String url = HttpRestClient.BASE_URL;
		// The base now ends in a question mark, so any path added after it becomes a query string
		// and every call fetches the picture.
		HttpRestClient.BASE_URL = HttpRestClient.APP_URL + "banner.png?";
		try {
			Host.start(FollowOrderActivity.class,
					new Intent(AppContext.getInstance(), FollowOrderActivity.class).putExtra("orderno", no));
			// The check is that the loading dialog closes even though the reply cannot be read.
			Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			HttpRestClient.BASE_URL = url;
		}
	}

	@Test
	public void ordersRefusedOrUnreadableReply() throws Exception {
		Host.login();
		// a stale key: the server refuses the query
		AppContext.userkey = "expired";
		Activity cur = Host.start(OrderActivity.class, new Intent(AppContext.getInstance(), OrderActivity.class).putExtra("Type", 1));
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Host.waitFor(() -> "当前没有订单".equals(text(cur, R.id.order_count)));
		// a picture where JSON was expected: the dialog closes and no count of none is shown
		Host.login();
		String url = HttpRestClient.BASE_URL;
		HttpRestClient.BASE_URL = HttpRestClient.APP_URL + "banner.png?";
		try {
			Activity his = Host.start(OrderActivity.class,
					new Intent(AppContext.getInstance(), OrderActivity.class).putExtra("Type", 0));
			Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			// Gives a reply still in flight time to be posted, then idle runs it, so the labels
			// are checked after any late update.
			Thread.sleep(200);
			idle();
			assertEquals("", text(his, R.id.order_count));
			// No adapter is set when the reply cannot be read.
			assertNull(((ListView) his.findViewById(R.id.listorder)).getAdapter());
		} finally {
			HttpRestClient.BASE_URL = url;
		}
	}

	@Test
	public void historyRowShowsStateAfterReopeningTrail() {
		Host.login();
		new CheckRecordDAO(AppContext.getInstance()).Add(new CheckRecord(0, "SF", "顺丰速运", "990000000002", "", "", 0,
				AppContext.userinfo.getUserkey()));
		Activity his = Host.start(NewSurfaceQueryHistoryExpressActivity.class);
		ListView list = (ListView) his.findViewById(R.id.list_checkexpress);
		// Lets the list lay out its rows, so getChildAt(0) exists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The record was added with an empty status, and the row shows that before the trail is
		// opened.
		assertEquals("", text(list.getChildAt(0), R.id.record_status));
		shadowOf(list).performItemClick(0);
		Activity trail = Host.follow(his);
		loaded(trail, R.id.listtrail);
		trail.findViewById(R.id.btn_back).performClick();
		back(his, trail);
		// the row on the screen, not only the adapter's item, shows the new state
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("北京顺义集散中心 已发出", text(list.getChildAt(0), R.id.record_status));
	}

	@Test
	public void companyListShownForTypedNumber() {
		Host.login();
		Activity his = Host.start(NewSurfaceQueryHistoryExpressActivity.class);
		his.findViewById(R.id.et_exprss_no).performClick();
		Activity input = Host.follow(his);
		ListView companies = loaded(input, R.id.list_express);
		type(input, R.id.txt_packageno, "990000000002");
		assertEquals(View.VISIBLE, companies.getVisibility());
	}

	@Test
	public void saveCourierOnlyOnceLookedUpAndWithItsNumber() throws Exception {
		Host.login();
		Order order = serverOrder(newOrder());
		String url = HttpRestClient.BASE_URL;
		HttpRestClient.BASE_URL = url + "gone/"; // the courier lookup fails
		try {
			Activity offline = Host.start(MyOrderDetailActivity.class, withOrder(MyOrderDetailActivity.class, order));
			offline.findViewById(R.id.btn_fav).performClick();
			// The lookup has failed, so the button shows this toast, stays visible and saves
			// nothing.
			assertEquals("未获取到快递员信息，请稍后再试", ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, offline.findViewById(R.id.btn_fav).getVisibility());
			assertTrue(new CourierDAO(offline).GetAllData(AppContext.userinfo.getUserkey()).isEmpty());
		} finally {
			HttpRestClient.BASE_URL = url;
		}
		Activity detail = Host.start(MyOrderDetailActivity.class, withOrder(MyOrderDetailActivity.class, order));
		View fav = detail.findViewById(R.id.btn_fav);
		Host.waitFor(() -> { // tapped again until the lookup is in and the courier is taken
			fav.performClick();
			return fav.getVisibility() == View.GONE;
		});
		// The courier is saved with its phone number.
		assertEquals("13900000001", new CourierDAO(detail).GetAllData(AppContext.userinfo.getUserkey()).get(0).getTelphoneNumber());
	}

	@Test
	public void orderScreensEndTheirWaitWhenServerFails() throws Exception {
		Host.login();
		String no = newOrder();
		String url = HttpRestClient.BASE_URL;
		String express = HttpRestClient.EXPRESS_URL;
		HttpRestClient.BASE_URL = url + "gone/";
		HttpRestClient.EXPRESS_URL = express + "gone/";
		try {
			// the waybills of an order
			Host.start(FollowOrderActivity.class,
					new Intent(AppContext.getInstance(), FollowOrderActivity.class).putExtra("orderno", no));
			// Captured right after the screen starts, so the wait watches this screen's dialog and
			// not one opened later.
			Dialog loading = ShadowDialog.getLatestDialog();
			Host.waitFor(() -> !loading.isShowing());
			// the trail of one of its waybills
			Host.start(OrderTrailActivity.class, new Intent(AppContext.getInstance(), OrderTrailActivity.class)
					.putExtra("orderno", "990000000002").putExtra("orderinfo", no).putExtra("expresscode", "SF"));
			Dialog tracing = ShadowDialog.getLatestDialog();
			Host.waitFor(() -> !tracing.isShowing());
			// a rating of it
			Activity rate = Host.start(EvaluateActivity.class,
					new Intent(AppContext.getInstance(), EvaluateActivity.class).putExtra("orderno", no));
			rate.findViewById(R.id.sugget_send).performClick();
			Dialog sending = ShadowDialog.getLatestDialog();
			Host.waitFor(() -> !sending.isShowing());
			// A failed rating shows this toast and leaves the screen open.
			assertEquals("评价提交失败", ShadowToast.getTextOfLatestToast());
			assertFalse(rate.isFinishing());
		} finally {
			HttpRestClient.BASE_URL = url;
			// Both URLs are restored whether or not the checks passed.
			HttpRestClient.EXPRESS_URL = express;
		}
	}
}
