/*
 * Stands in for the app's own HTTP backend (shipper service, waybill trace, poster monitor and
 * update servers), which cannot be had. One port serves the base URLs of HttpRestClient that the
 * app requests; the seed data comes from seed.json beside this class and all state is kept in
 * memory.
 */
package com.ralvato.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	/** The keys of PREF_CONFIG_INFO, in the order of Utils.saveConfigInfo's array. */
	public static final String[] URL_NAMES = { "BASE_URL", "APP_URL", "LBS_BASE_URL", "PLATEFPRM_URL",
			"EXPRESS_URL", "DOWNLOAD_URL", "BASE_UPDATE_URL", "PLATE_URL" };
	private static final String[] URL_PATHS = { "shipper/service/", "", "shipper/service/", "postermonitor/service/",
			"waybilltrace/service/", "shipperupdate/", "shipperupdate/service/", "postermonitor/" };
	/** Calls that act for a logged-in user: their key must belong to one. */
	private static final Set<String> NEED_KEY = Set.of("call/express", "call/cancelexpress", "expressorder/query",
			"expressorder/evaluation", "expressorder/invoice", "expressorder/update", "address", "msg/get",
			"msg/session", "CreditServlet.do", "file/upload", "user/resetpassword", "mycourier", "addlocation");
	private static final Map<String, String> STATUS = Map.of("0", "快递员已接单", "1", "快递员已揽件", "3", "订单已取消",
			"4", "订单已完成", "5", "订单已评价", "21", "订单已签收");
	private static final String SYSTEM = "user_system_id";
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Gson gson = new Gson();

	private HttpServer server;
	private ExecutorService executor;
	private final JsonObject seed;
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>(); // usercode -> user
	private final Map<String, Set<String>> favs = new HashMap<String, Set<String>>(); // usercode -> couriers
	private final Map<String, List<JsonObject>> messages = new HashMap<String, List<JsonObject>>(); // orderno
	private final List<JsonObject> couriers = new ArrayList<JsonObject>();
	private final List<JsonObject> orders = new ArrayList<JsonObject>();
	private final List<JsonObject> invoices = new ArrayList<JsonObject>();
	private final List<JsonObject> addresses = new ArrayList<JsonObject>();
	private final List<JsonObject> praises = new ArrayList<JsonObject>();
	private final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
	private final Map<String, String> smsCodes = new HashMap<String, String>(); // cellphone -> code
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private final long startTime = System.currentTimeMillis();
	private String latestVersion;
	private int seq = 0;

	private StubServer() throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("seed.json");
		if (in == null) {
			in = new FileInputStream("stubs/server/com/ralvato/stubserver/seed.json");
		}
		try (Reader reader = new InputStreamReader(in, UTF_8)) {
			seed = JsonParser.parseReader(reader).getAsJsonObject();
		}
		latestVersion = str(seed.getAsJsonObject("version"), "v");
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			createUser(str(u, "cellphone"), str(u, "password")).addProperty("score", u.get("score").getAsInt());
		}
		for (JsonElement e : seed.getAsJsonArray("couriers")) {
			couriers.add(e.getAsJsonObject());
		}
		int id = 0;
		for (JsonElement e : seed.getAsJsonArray("notices")) {
			JsonObject n = e.getAsJsonObject();
			put(n, "ID", ++id, "msgcontent", str(n, "content"), "msgdatetime", startTime);
		}
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free port. */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s::handle);
		s.executor = Executors.newCachedThreadPool();
		s.server.setExecutor(s.executor);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The 8 server URLs in the order of URL_NAMES, e.g. for Utils.saveConfigInfo(context, urls). */
	public static String[] configUrls(int port) {
		String[] urls = new String[URL_PATHS.length];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = "http://127.0.0.1:" + port + "/" + URL_PATHS[i];
		}
		return urls;
	}

	public String[] configUrls() {
		return configUrls(getPort());
	}

	/** Makes appupdate offer the given version as the newest one. */
	public synchronized void setLatestVersion(String version) {
		latestVersion = version;
	}

	/** Makes update hand out the content lot of the type with these images (none: an empty list). */
	public synchronized void setContentImages(String type, String... images) {
		for (JsonElement e : seed.getAsJsonArray("content")) {
			if (str(e.getAsJsonObject(), "type").equals(type)) {
				e.getAsJsonObject().add("images", gson.toJsonTree(images));
			}
		}
	}

	/** A copy of the stored user with the given phone number (e.g. its last uploaded lat/lng). */
	public synchronized JsonObject user(String cellphone) {
		return users.get(cellphone + "3").deepCopy();
	}

	/** The bytes uploaded by file/upload under the id, or null. */
	public synchronized byte[] file(String id) {
		return files.get(id);
	}

	/** Copies of the feedback received so far, oldest first. */
	public synchronized List<JsonObject> feedbacks() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject fb : feedbacks) {
			list.add(fb.deepCopy());
		}
		return list;
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("StubServer: http://127.0.0.1:" + s.getPort() + "/");
	}

	// ---------------- HTTP ----------------

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, UTF_8), p);
			} else if (type != null && type.startsWith("multipart/form-data")) {
				body = parseMultipart(type, body, p);
			}
			String path = ex.getRequestURI().getPath();
			Object reply;
			synchronized (this) {
				reply = route(path, p, body);
			}
			if (reply instanceof JsonObject) {
				send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(UTF_8));
			} else if (reply instanceof byte[]) {
				send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive"
						: path.endsWith(".html") ? "text/html;charset=UTF-8" : "image/png", (byte[]) reply);
			} else {
				send(ex, 404, "application/json;charset=UTF-8", fail("no such path: " + path).toString().getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8", fail(e.toString()).toString().getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void parseForm(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			// loopj may send RequestParams.add values as "name[]"
			p.put(k.endsWith("[]") ? k.substring(0, k.length() - 2) : k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/** Puts the text parts into p and returns the bytes of the part named "data" (or the body). */
	private static byte[] parseMultipart(String type, byte[] body, Map<String, String> p) {
		byte[] data = body;
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = PART_NAME.matcher(part);
			if (head < 0 || !m.find() || m.start() > head || !part.endsWith("\r\n")) {
				continue;
			}
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
			if (m.group(1).equals("data")) {
				data = value;
			} else {
				p.put(m.group(1), new String(value, UTF_8));
			}
		}
		return data;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private Object route(String path, Map<String, String> p, byte[] body) throws IOException {
		for (int i : new int[] { 0, 4 }) {
			String prefix = "/" + URL_PATHS[i];
			if (path.startsWith(prefix)) {
				return service(path.substring(prefix.length()), p, body);
			}
		}
		if (path.startsWith("/notice/")) {
			return noticePage(path);
		}
		if (path.endsWith(".png") || path.endsWith(".jpg")) { // avatars, banners, splash
			return png(path);
		}
		if (path.endsWith(".apk")) { // the app package
			// Every .apk path gets only this line of text naming latestVersion, not an installable
			// package as the app's real update server would send; handle still labels it with the
			// Android package content type.
			return ("stub package of version " + latestVersion).getBytes(UTF_8);
		}
		return null;
	}

	private Object service(String name, Map<String, String> p, byte[] body) {
		JsonObject u = userByKey(p.get("key"));
		if (u == null && name.equals("user/resetpassword")) { // forgotten password: the SMS code stands for the old one
			u = userBySms(p.get("oldpassword"));
			p.put("oldpassword", str(u, "password"));
		}
		if (u == null && NEED_KEY.contains(name)) {
			return fail("密钥无效，请重新登录");
		}
		switch (name) {
		case "user/login":
			return login(p);
		case "user/smscheck":
			return smsCheck(p.get("cellphone"));
		case "user/usercodeverify":
			return users.containsKey(p.get("usercode")) ? result(0, "该手机号已注册") : result(1, "该手机号未注册");
		case "user/register":
			return smsRegister(p);
		case "user/newregister":
			return newRegister(p);
		case "user/resetpassword":
			if (!str(u, "password").equals(p.get("oldpassword"))) {
				return fail("原密码错误");
			}
			u.addProperty("password", p.get("newpassword"));
			return ok(null);
		case "user/detail":
			return courierDetail(p.get("key"));
		case "call/express":
			return callExpress(u, p);
		case "call/cancelexpress":
			return cancel(u, p.get("callid"));
		case "expressorder/query":
			return queryOrders(u, p);
		case "expressorder/update":
			return updateOrder(u, p.get("orderno"), p.get("status"));
		case "expressorder/evaluation":
			return evaluation(u, p);
		case "expressorder/invoice":
			return invoice(u, p);
		case "address":
			return address(u, p);
		case "corporation":
			return corporation(p.get("usetype"));
		case "msg/session":
			return sessions(u);
		case "msg/get":
			return messages(u, p.get("from"), num(p.get("fromdt"), 0));
		case "update":
			return contentUpdate(p);
		case "appupdate":
			return appUpdate(p.get("v"));
		case "getnearbyuser":
			return nearby(dbl(p.get("lat")), dbl(p.get("lng")));
		case "CreditServlet.do":
			return ok(obj("score", u.get("score")));
		case "file/upload":
			String id = "voice" + (++seq);
			files.put(id, body);
			return ok(id);
		case "feedback":
			try {
				JsonObject fb = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
				feedbacks.add(put(fb, "cdatetime", System.currentTimeMillis()));
				return ok(null);
			} catch (RuntimeException e) {
				return fail("反馈内容格式错误");
			}
		case "addlocation":
			put(u, "lat", dbl(p.get("lat")), "lng", dbl(p.get("lng")), "locationtime", System.currentTimeMillis());
			return ok(null);
		case "waybillTrace.q":
			return trace(p.get("bill"), p.get("code"), true);
		case "waybillQuery.q":
			return trace(p.get("bill"), p.get("code"), false);
		case "mycourier":
			return myCourier(u, p.get("cmd"), p.get("usercode"));
		default:
			return null;
		}
	}

	// ---------------- accounts ----------------

	private JsonObject createUser(String cellphone, String password) {
		JsonObject u = obj("usercode", cellphone + "3", "cellphone", cellphone, "password", password,
				"userkey", UUID.randomUUID().toString().replace("-", ""), "score", 0);
		users.put(cellphone + "3", u);
		return u;
	}

	private JsonObject userByKey(String key) {
		for (JsonObject u : users.values()) {
			if (str(u, "userkey").equals(key)) {
				return u;
			}
		}
		return null;
	}

	private JsonObject login(Map<String, String> p) {
		JsonObject u = users.get(p.get("usercode"));
		if (u == null || !str(u, "password").equals(p.get("password"))) {
			return fail("用户名或密码错误");
		}
		return ok(obj("usercode", u.get("usercode"), "userkey", u.get("userkey"), "organization", "",
				"cellphone", u.get("cellphone")));
	}

	private JsonObject smsCheck(String cellphone) {
		if (cellphone == null || !cellphone.matches("\\d{11}")) {
			return fail("手机号码格式不正确");
		}
		String code;
		do { // a code outstanding for one phone at a time, so that it names the phone
			code = String.format("%04d", random.nextInt(10000));
		} while (smsCodes.containsValue(code));
		smsCodes.put(cellphone, code);
		return ok(code);
	}

	/** The user the code was last sent to by SMS (the code is used up), or null. */
	private JsonObject userBySms(String code) {
		for (Map.Entry<String, String> e : smsCodes.entrySet()) {
			if (e.getValue().equals(code) && users.containsKey(e.getKey() + "3")) {
				smsCodes.remove(e.getKey());
				return users.get(e.getKey() + "3");
			}
		}
		return null;
	}

	/** The code last sent to the phone by SMS, as its owner reads it, or null. */
	public synchronized String sms(String cellphone) {
		return smsCodes.get(cellphone);
	}

	/** Makes the account (user/register, once its SMS code is checked, and user/newregister). */
	private JsonObject register(String usercode, String password) {
		if (usercode == null || usercode.length() < 2 || users.containsKey(usercode)) {
			return fail("该手机号已注册");
		}
		createUser(usercode.substring(0, usercode.length() - 1), password);
		return ok(null);
	}

	/**
	 * user/register (the older path) and user/newregister: need the code that user/smscheck
	 * issued for the phone.
	 */
	private JsonObject smsRegister(Map<String, String> p) {
		String usercode = p.getOrDefault("usercode", "");
		String phone = usercode.isEmpty() ? "" : usercode.substring(0, usercode.length() - 1);
		if (smsCodes.get(phone) == null || !smsCodes.get(phone).equals(p.get("smscode"))) {
			return fail("验证码错误");
		}
		JsonObject done = register(usercode, p.get("password"));
		if (done.get("result").getAsInt() == 1) {
			smsCodes.remove(phone);
		}
		return done;
	}

	/** user/newregister: registers as user/register does, then names the recommending courier. */
	private JsonObject newRegister(Map<String, String> p) {
		JsonObject done = smsRegister(p);
		if (done.get("result").getAsInt() != 1) {
			return done;
		}
		JsonObject c = courier("usercode", p.get("recommander"));
		if (c == null) {
			c = courier("cellphone", p.get("recommander"));
		}
		return ok(c == null ? "" : str(c, "usercode"));
	}

	// ---------------- couriers ----------------

	private JsonObject courier(String field, String value) {
		for (JsonObject c : couriers) {
			if (str(c, field).equals(value)) {
				return c;
			}
		}
		return null;
	}

	/** user/detail (A6, M6): the courier whose userkey is given. */
	private JsonObject courierDetail(String key) {
		JsonObject c = courier("userkey", key);
		if (c == null) {
			return fail("没有该快递员");
		}
		return ok(obj("id", c.get("id"), "usercode", c.get("usercode"), "userkey", c.get("userkey"),
				"cellphone", c.get("cellphone"), "alias", encode(str(c, "name")), "organization", c.get("organization"),
				"ordercount", c.get("ordercount")));
	}

	/** getnearbyuser: the couriers within the seed's range (metres) of the point. */
	private JsonObject nearby(double lat, double lng) {
		JsonArray list = new JsonArray();
		for (JsonObject c : couriers) {
			if (distance(lat, lng, c) > seed.get("range").getAsDouble()) {
				continue;
			}
			JsonObject info = obj("address", c.get("address"), "id", c.get("id"), "userkey", c.get("userkey"),
					"name", c.get("name"), "imgpath", c.get("imgpath"), "value1", c.get("level"),
					"usercode", c.get("usercode"), "ordercount", c.get("ordercount"), "postcode", c.get("organization"),
					"expressCorpName", company(str(c, "organization")).get("name"));
			list.add(obj("baseUserInfo", info, "location", obj("x", c.get("lng"), "y", c.get("lat")),
					"locationString", c.get("address")));
		}
		return ok(list);
	}

	/** mycourier (M3): the user's favourite couriers, by courier usercode. */
	private JsonObject myCourier(JsonObject u, String cmd, String usercode) {
		Set<String> mine = favs.computeIfAbsent(str(u, "usercode"), k -> new LinkedHashSet<String>());
		if ("add".equals(cmd) || "remove".equals(cmd)) {
			if (courier("usercode", usercode) == null) {
				return fail("没有该快递员");
			}
			if (cmd.equals("add")) {
				mine.add(usercode);
			} else {
				mine.remove(usercode);
			}
			return ok(null);
		}
		if (!"get".equals(cmd)) {
			return fail("未知命令");
		}
		JsonArray list = new JsonArray();
		for (String code : mine) {
			list.add(courierInfo(courier("usercode", code)));
		}
		return ok(list);
	}

	/** A courier with the keys of the app's Courier model. */
	private JsonObject courierInfo(JsonObject c) {
		return obj("ID", c.get("id"), "userkey", c.get("userkey"), "usercode", c.get("usercode"), "alias", c.get("name"),
				"cellphone", c.get("cellphone"), "region", c.get("address"), "imgpath", c.get("imgpath"),
				"mLevel", c.get("level"), "ordercount", c.get("ordercount"), "organization", c.get("organization"),
				"org_name", company(str(c, "organization")).get("name"), "isdefault", 0, "lat", c.get("lat"),
				"lon", c.get("lng"));
	}

	private JsonObject company(String code) {
		for (JsonElement e : seed.getAsJsonArray("companies")) {
			if (str(e.getAsJsonObject(), "code").equals(code)) {
				return e.getAsJsonObject();
			}
		}
		return new JsonObject();
	}

	/** corporation: usetype 1 lists the companies open for orders, otherwise all of them. */
	private JsonObject corporation(String usetype) {
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("companies")) {
			if (!"1".equals(usetype) || e.getAsJsonObject().get("isenable").getAsBoolean()) {
				list.add(e);
			}
		}
		return ok(list);
	}

	// ---------------- orders ----------------

	/**
	 * call/express: pushes the call to the chosen courier (pushtype 1) or to every courier of the
	 * chosen company (all couriers when none is chosen); the nearest of them takes the order. With
	 * nobody to push to the reply is type 3, asking the user to phone the company.
	 */
	private JsonObject callExpress(JsonObject u, Map<String, String> p) {
		long now = System.currentTimeMillis();
		String code = p.getOrDefault("express", "");
		double lat = dbl(p.get("sendlat")), lng = dbl(p.get("sendlng"));
		JsonObject taker = null;
		int count = 0;
		JsonArray pushedTo = new JsonArray();
		for (JsonObject c : couriers) {
			boolean pushed = "1".equals(p.get("pushtype")) ? str(c, "userkey").equals(p.get("pushto"))
					: code.isEmpty() || str(c, "organization").equals(code);
			if (pushed) {
				count++;
				pushedTo.add(courierInfo(c));
				if (taker == null || distance(lat, lng, c) < distance(lat, lng, taker)) {
					taker = c;
				}
			}
		}
		JsonObject data = obj("count", count, "pushcount", count);
		if (taker == null) {
			JsonObject company = company(code);
			return ok(put(data, "type", "3", "tips", "附近暂无" + str(company, "name") + "快递员接单，请电话下单",
					"tel", "tel:0:" + str(company, "url")));
		}
		long callid = now * 1000 + (++seq % 1000);
		// Order fields as the app's Order model names them; address and goods text stay URL-encoded.
		JsonObject o = obj("ID", orders.size() + 1, "orderno", String.valueOf(20000000 + seq),
				"callid", String.valueOf(callid), "usercode", u.get("usercode"), "orderstatus", "0",
				"expresscode", taker.get("organization"), "receiveuser", taker.get("userkey"),
				"alias", encode(str(taker, "name")), "cellphone", taker.get("cellphone"),
				"complainttel", company(str(taker, "organization")).get("phone"),
				"address", p.getOrDefault("sendaddress", ""), "gooddesc", p.getOrDefault("goodsdesc", ""),
				"goodsname", p.getOrDefault("googsname", ""), "name", p.getOrDefault("sendername", ""),
				"remark", p.getOrDefault("remark", ""), "specialrequire", p.getOrDefault("specialrequire", ""),
				"weight", p.getOrDefault("weight", "0"), "valume", "0", "sid", "", "lat", lat, "lng", lng,
				"addprice", num(p.get("addprice"), 0), "price", 0, "packagecount", num(p.get("packagecount"), 0), "idatetime", now, "updatetime", now);
		put(o, "senderphone", p.getOrDefault("senderphone", ""));
		orders.add(o);
		put(taker, "ordercount", taker.get("ordercount").getAsInt() + 1);
		put(u, "score", u.get("score").getAsInt() + 10);
		event(o, "订单已提交，已推送给" + count + "位快递员");
		event(o, str(taker, "name") + "已接单，电话" + str(taker, "cellphone"));
		return ok(put(data, "type", "2".equals(p.get("calltype")) ? "2" : "1", "callid", callid, "orderdt", now,
				"orderno", o.get("orderno"), "voicefile", p.getOrDefault("voicefile", ""), "order", o.deepCopy(),
				"couriers", pushedTo));
	}

	private JsonObject order(JsonObject u, String field, String value) {
		for (JsonObject o : orders) {
			if (str(o, "usercode").equals(str(u, "usercode")) && str(o, field).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** call/cancelexpress: only an order that is not yet picked up or finished can be cancelled. */
	private JsonObject cancel(JsonObject u, String callid) {
		JsonObject o = order(u, "callid", callid);
		if (o == null) {
			return fail("订单不存在");
		}
		if (!str(o, "orderstatus").equals("0")) {
			return fail("订单已无法取消");
		}
		return updateOrder(u, str(o, "orderno"), "3");
	}

	/** expressorder/update (M7) */
	private JsonObject updateOrder(JsonObject u, String orderno, String status) {
		JsonObject o = order(u, "orderno", orderno);
		if (o == null || status == null || status.isEmpty()) {
			return fail("订单不存在");
		}
		put(o, "orderstatus", status, "updatetime", System.currentTimeMillis());
		event(o, STATUS.getOrDefault(status, "订单状态已更新"));
		return ok(null);
	}

	/** expressorder/query: by date range (fdt, edt) or by page (pageindex, pagedatacnt); newest first. */
	private JsonObject queryOrders(JsonObject u, Map<String, String> p) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : orders) {
			long t = o.get("idatetime").getAsLong();
			if (str(o, "usercode").equals(str(u, "usercode")) && (p.containsKey("pageindex")
					|| t >= num(p.get("fdt"), 0) && t <= num(p.get("edt"), Long.MAX_VALUE))) {
				list.add(0, o);
			}
		}
		if (p.containsKey("pageindex")) {
			int size = (int) num(p.get("pagedatacnt"), 10), from = (int) num(p.get("pageindex"), 0) * size;
			list = list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
		}
		return ok(gson.toJsonTree(list));
	}

	/** expressorder/evaluation: cmd add (by the user, for an order) or getlist (of one courier). */
	private JsonObject evaluation(JsonObject u, Map<String, String> p) {
		if ("getlist".equals(p.get("cmd"))) {
			JsonArray list = new JsonArray();
			for (JsonObject pr : praises) {
				long t = pr.get("cdatetime").getAsLong();
				if (str(pr, "vuser").equals(p.get("usercode")) && t >= num(p.get("fdt"), 0)
						&& t <= num(p.get("edt"), Long.MAX_VALUE)) {
					list.add(pr);
				}
			}
			return ok(list);
		}
		JsonObject o = order(u, "orderno", p.get("orderno"));
		if (!"add".equals(p.get("cmd")) || o == null) {
			return fail("订单不存在");
		}
		// the remark arrives URL-encoded and is kept so; the app decodes cremark
		JsonObject pr = obj("id", praises.size() + 1, "sid", "", "cuser", u.get("usercode"), "vuser", o.get("receiveuser"),
				"orderno", o.get("orderno"), "ordertype", num(p.get("type"), 0), "name", u.get("cellphone"),
				"cdatetime", System.currentTimeMillis(), "cremark", p.getOrDefault("remark", ""), "cenable", true,
				"rremark", "", "renable", false);
		for (int i = 1; i <= 5; i++) {
			put(pr, "cvalue" + i, num(p.get("v" + i), 5));
		}
		praises.add(pr);
		put(u, "score", u.get("score").getAsInt() + 5);
		return ok(null);
	}

	/** expressorder/invoice: the waybills attached to one of the user's orders. */
	private JsonObject invoice(JsonObject u, Map<String, String> p) {
		JsonObject o = order(u, "orderno", p.get("orderno"));
		if (o == null) {
			return fail("订单不存在");
		}
		String cmd = p.getOrDefault("cmd", "");
		JsonArray list = new JsonArray();
		JsonObject found = null;
		for (JsonObject inv : invoices) {
			if (str(inv, "orderno").equals(str(o, "orderno"))) {
				list.add(inv);
				if (str(inv, "invoiceno").equals(p.get("invoiceno"))) {
					found = inv;
				}
			}
		}
		if (cmd.equals("get")) {
			return ok(list);
		} else if (cmd.equals("add")) {
			invoices.add(obj("orderno", o.get("orderno"), "invoiceno", p.getOrDefault("invoiceno", ""),
					"orgcode", p.getOrDefault("orgcode", ""), "orgCode", p.getOrDefault("orgcode", ""),
					"invoicestatus", p.getOrDefault("invoicestatus", "")));
			put(o, "packagecount", list.size() + 1);
			return ok(null);
		} else if (found == null) {
			return fail("货单不存在");
		} else if (cmd.equals("update")) {
			put(found, "invoicestatus", p.getOrDefault("invoicestatus", ""));
			return ok(null);
		}
		return fail("未知命令");
	}

	/**
	 * The trail held for the company and waybill number (any company when the pair is unknown).
	 * waybillTrace.q (an order's waybill, OrderTrailActivity) answers [[steps]] oldest first;
	 * waybillQuery.q (tracking by number) answers [{expressCode, expressName, wayBills newest
	 * first}], or [null] when the number is unknown.
	 */
	private JsonObject trace(String bill, String code, boolean ofOrder) {
		JsonObject trail = null;
		for (JsonElement e : seed.getAsJsonArray("trails")) {
			JsonObject t = e.getAsJsonObject();
			if (str(t, "bill").equals(bill) && (trail == null || str(t, "code").equals(code))) {
				trail = t;
			}
		}
		JsonArray data = new JsonArray();
		if (trail == null) {
			data.add(JsonNull.INSTANCE);
			return ofOrder ? fail("没有该货单的轨迹") : ok(data);
		}
		List<JsonObject> steps = new ArrayList<JsonObject>();
		for (JsonElement e : trail.getAsJsonArray("steps")) {
			JsonArray step = e.getAsJsonArray();
			steps.add(obj("Upload_Time", step.get(0), "ProcessInfo", step.get(1), "Waybill_No", bill));
		}
		if (ofOrder) {
			data.add(gson.toJsonTree(steps));
		} else {
			Collections.reverse(steps);
			data.add(obj("expressCode", trail.get("code"), "expressName", company(str(trail, "code")).get("name"),
					"wayBills", steps));
		}
		return ok(data);
	}

	// ---------------- addresses ----------------

	private JsonObject address(JsonObject u, Map<String, String> p) {
		String cmd = p.getOrDefault("cmd", "");
		int type = (int) num(p.get("type"), 0);
		if (cmd.equals("add")) {
			// addr and city arrive URL-encoded and are kept so; the app decodes them
			addresses.add(obj("id", ++seq, "isdefault", num(p.get("isdefalut"), 0), "type", type, "issync", 1,
					"city", p.getOrDefault("city", ""), "address", p.getOrDefault("addr", ""),
					"cdatetime", System.currentTimeMillis(), "bak", "", "key", u.get("userkey"),
					"name", p.getOrDefault("name", ""), "phone", p.getOrDefault("phone", "")));
			return ok(obj("id", seq));
		}
		JsonArray list = new JsonArray();
		JsonObject found = null;
		for (JsonObject a : addresses) {
			if (str(a, "key").equals(str(u, "userkey"))) {
				if (a.get("type").getAsInt() == type) {
					list.add(a);
				}
				if (String.valueOf(a.get("id").getAsInt()).equals(p.get("id"))) {
					found = a;
				}
			}
		}
		if (cmd.equals("get")) {
			return ok(list);
		} else if (found == null) {
			return fail("地址不存在");
		} else if (cmd.equals("setdefault")) {
			for (JsonObject a : addresses) {
				if (str(a, "key").equals(str(u, "userkey")) && a.get("type").equals(found.get("type"))) {
					put(a, "isdefault", a == found ? 1 : 0);
				}
			}
			return ok(null);
		} else if (cmd.equals("del")) {
			addresses.remove(found);
			return ok(null);
		}
		return fail("未知命令");
	}

	// ---------------- messages ----------------

	/** Adds a message about the order to the order's conversation. */
	private void event(JsonObject o, String text) {
		List<JsonObject> list = messages.computeIfAbsent(str(o, "orderno"), k -> new ArrayList<JsonObject>());
		JsonObject c = courier("userkey", str(o, "receiveuser"));
		list.add(obj("ID", list.size() + 1, "usercode", o.get("orderno"), "userkey", str(c, "userkey"),
				"username", str(c, "name"), "usertype", 2, "phone", str(c, "cellphone"), "msgcontent", text,
				"msgdatetime", System.currentTimeMillis(), "eventcontent", o.get("orderstatus")));
	}

	private JsonObject sessions(JsonObject u) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : orders) {
			List<JsonObject> ms = messages.get(str(o, "orderno"));
			if (ms != null && str(o, "usercode").equals(str(u, "usercode"))) {
				JsonObject last = ms.get(ms.size() - 1);
				list.add(session("order", str(o, "orderno"), str(company(str(o, "expresscode")), "name"), ms.size(),
						last, "订单" + str(o, "orderno"), str(o, "orderstatus"), str(o, "expresscode")));
			}
		}
		JsonArray notices = seed.getAsJsonArray("notices");
		if (notices.size() > 0) {
			JsonObject last = notices.get(notices.size() - 1).getAsJsonObject();
			list.add(session("system", SYSTEM, "系统通知", notices.size(), last, str(last, "title"), "", ""));
		}
		list.sort((a, b) -> Long.compare(b.get("lastmsgtime").getAsLong(), a.get("lastmsgtime").getAsLong()));
		return ok(gson.toJsonTree(list));
	}

	private static JsonObject session(String usertype, String usercode, String alias, int count, JsonObject last,
			String title, String status, String express) {
		return obj("usercode", usercode, "msgcount", count, "lasttime", last.get("msgdatetime"),
				"lastmsgtime", last.get("msgdatetime"), "lastMsgTitle", title, "lastMsgAbtract", last.get("msgcontent"),
				"lastMsgImg", "", "msgtype", usertype.equals("order") ? 1 : 0, "status", status, "items01", express,
				"user", obj("usertype", usertype, "usercode", usercode, "alias", alias));
	}

	/** msg/get: the messages of an order since fromdt, or the system notices. */
	private JsonObject messages(JsonObject u, String from, long fromdt) {
		if (SYSTEM.equals(from)) {
			JsonArray notices = seed.getAsJsonArray("notices").deepCopy();
			for (JsonElement n : notices) { // each notice's web page, served by noticePage
				put(n.getAsJsonObject(), "url", configUrls()[1] + "notice/" + n.getAsJsonObject().get("ID") + ".html");
			}
			return ok(notices);
		}
		if (order(u, "orderno", from) == null) {
			return fail("没有该会话");
		}
		JsonArray list = new JsonArray();
		for (JsonObject m : messages.getOrDefault(from, new ArrayList<JsonObject>())) {
			if (m.get("msgdatetime").getAsLong() >= fromdt) {
				list.add(m);
			}
		}
		return ok(list);
	}

	// ---------------- updates and content ----------------

	/** appupdate (M1): [newer version or null, {downloadurl: the server URLs as JSON text}] */
	private JsonObject appUpdate(String v) {
		JsonArray data = new JsonArray();
		JsonObject newer = versionCheck(v);
		data.add(newer.get("result").getAsInt() == 1 ? newer.get("data") : JsonNull.INSTANCE);
		JsonObject urls = new JsonObject();
		for (int i = 0; i < URL_NAMES.length; i++) {
			urls.addProperty(URL_NAMES[i], configUrls()[i]);
		}
		data.add(obj("downloadurl", urls.toString()));
		return ok(data);
	}

	/** The newest version as {downloadurl, title} when it is newer than v. */
	private JsonObject versionCheck(String v) {
		String[] have = (v == null ? "0" : v).split("\\."), latest = latestVersion.split("\\.");
		for (int i = 0; i < Math.max(have.length, latest.length); i++) {
			long a = i < have.length ? num(have[i], 0) : 0, b = i < latest.length ? num(latest[i], 0) : 0;
			if (a != b) {
				if (a > b) {
					break;
				}
				JsonObject version = seed.getAsJsonObject("version");
				return ok(obj("downloadurl", version.get("downloadurl"), "title", version.get("title")));
			}
		}
		return fail("已是最新版本");
	}

	/** update: the banner (bn), splash (sp) and express-state (ex) lots newer than the client's. */
	private JsonObject contentUpdate(Map<String, String> p) {
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("content")) {
			JsonObject item = e.getAsJsonObject();
			if (num(p.get(str(item, "type") + "v"), 0) >= item.get("lotno").getAsLong()) {
				continue;
			}
			JsonObject info = item.deepCopy();
			info.remove("images");
			put(info, "app", p.getOrDefault("app", ""), "updatetime", startTime);
			if (item.has("images")) {
				info.add("updateList", images(item));
			}
			list.add(info);
		}
		return ok(list);
	}

	/** [{downloadurl, lotno}] with absolute URLs of this server. */
	private JsonArray images(JsonObject item) {
		JsonArray list = new JsonArray();
		for (JsonElement img : item.getAsJsonArray("images")) {
			list.add(obj("downloadurl", configUrls()[1] + img.getAsString(), "lotno", item.get("lotno")));
		}
		return list;
	}

	/** /notice/<ID>.html: the web page of a system notice, or null when there is none. */
	private byte[] noticePage(String path) {
		for (JsonElement e : seed.getAsJsonArray("notices")) {
			JsonObject n = e.getAsJsonObject();
			if (path.equals("/notice/" + n.get("ID") + ".html")) {
				return ("<html><body><h3>" + str(n, "title") + "</h3><p>" + str(n, "content") + "</p></body></html>")
						.getBytes(UTF_8);
			}
		}
		return null;
	}

	/** A small one-colour PNG, its colour taken from the name. */
	private static byte[] png(String name) throws IOException {
		// Any .png or .jpg path, whatever picture it names, gets a 16 by 16 PNG in one colour
		// taken from the low 24 bits of the path's hashCode, where the real server would send the
		// stored image; .jpg paths get PNG bytes too.
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[16 * 16];
		Arrays.fill(pixels, name.hashCode() & 0xffffff);
		img.setRGB(0, 0, 16, 16, pixels, 0, 16);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------------- helpers ----------------

	/** Sets key/value pairs on o; values are Gson-converted unless already JSON. */
	private static JsonObject put(JsonObject o, Object... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
		}
		return o;
	}

	private static JsonObject obj(Object... pairs) {
		return put(new JsonObject(), pairs);
	}

	private static JsonObject result(int result, String error, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		if (error != null) {
			o.addProperty("error", error);
		}
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}

	private static JsonObject result(int result, String error) {
		return result(result, error, null);
	}

	private static JsonObject ok(Object data) {
		return result(1, null, data == null || data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
	}

	private static JsonObject fail(String error) {
		return result(0, error);
	}

	private static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
	}

	private static long num(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, UTF_8);
	}

	/** Metres between the point and a courier. */
	private static double distance(double lat, double lng, JsonObject c) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(c.get("lat").getAsDouble());
		double dLat = la2 - la1, dLng = Math.toRadians(c.get("lng").getAsDouble() - lng);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
