// Replacement for the app's unavailable server: a small loopback HTTP server answering every HttpURL path.
package com.selrito.androidtv.server;

import com.selrito.androidtv.util.HttpURL;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zhy.bylife.Sign;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * The server the app talks to, rebuilt for this machine. It answers the signed form POSTs of
 * HttpUtility ({return_code, return_msg, ...}, 0 = success) for every path in HttpURL, computed
 * from data.json beside this file and from the request, and keeps per-user state (favourites,
 * play logs / recent records, orders, points) while it runs. A user is the one its token was
 * issued to, or the device (device_id) when the token is unknown.
 * Billing answers unpaid and QR login stays pending unless a test calls markOrderPaid / completeQrLogin.
 * GET serves /img/* (placeholder PNGs), /video/* (a few bytes), /page* (plain HTML pages).
 */
public class StubServer {

	/** The parameters HttpUtility signs, in the same sense (Sign sorts them). */
	private static final String[] SIGNED = {"token", "channel_id", "device_id", "category_id", "app_version",
			"device_manufacturer", "device_model", "timestamp"};
	private static final String DATA_PATH = "stubs/com/selrito/androidtv/server/";

	private HttpServer server;
	private File dir;
	private JSONObject data;
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> tokens = new HashMap<String, String>(); // token → user key
	private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private String qrLoginUser; // set by completeQrLogin
	private String qrLoginStart; // the start_time of the QR login it completed; null: the next one polled
	private int orderSeq = 1000;
	private String lastOrderId;

	/** State of one user (or one anonymous device). */
	private static class User {
		String key, userId, userName, password, nickName, phone, headImage;
		boolean anon;
		int points, signPoint, signCount;
		boolean signed;
		JSONArray cards = new JSONArray();
		final Map<String, String> favorites = new LinkedHashMap<String, String>(); // program_id → column
		final Map<String, JSONObject> recent = new LinkedHashMap<String, JSONObject>(); // program_id → record
		final List<JSONObject> orders = new ArrayList<JSONObject>();
		final List<String> pointPrograms = new ArrayList<String>();
	}

	// ------------------------------------------------------------------ life cycle

	public synchronized StubServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		dir = findDataDir();
		reset();
		return this;
	}

	/** Base URL with a trailing slash, e.g. http://127.0.0.1:40123/ */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private static File findDataDir() {
		File f = new File(DATA_PATH);
		if (!new File(f, "data.json").isFile()) {
			throw new IllegalStateException("data.json not found in " + f.getAbsolutePath() + " (run from the project root)");
		}
		return f;
	}

	// ------------------------------------------------------------------ test-only calls

	/** Reloads data.json and forgets all users, orders, reports and QR logins. */
	public synchronized void reset() {
		try {
			String text = new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8);
			data = new JSONObject(text.replace("${base}", url()));
		} catch (Exception e) {
			throw new IllegalStateException("bad data.json", e);
		}
		users.clear();
		tokens.clear();
		reports.clear();
		requests.clear();
		qrLoginUser = null;
		qrLoginStart = null;
		lastOrderId = null;
	}

	/** The loaded data (mutable: a test may change e.g. enter.latest_version.version_number). */
	public JSONObject data() {
		return data;
	}

	public String signKey() {
		return data.optString("sign_key");
	}

	/** The gateway reports (event=record) received: report_type_id, data_id, data_name. */
	public List<Map<String, String>> reports() {
		return new ArrayList<Map<String, String>>(reports);
	}

	/** Every accepted request's parameters, with the path under "_path". */
	public List<Map<String, String>> requests() {
		return new ArrayList<Map<String, String>>(requests);
	}

	/** Completes the QR login polled next (the one on screen) as this user (created if unknown); later QR codes stay pending. */
	public synchronized void completeQrLogin(String userName) {
		qrLoginUser = userName;
		qrLoginStart = null;
	}

	public synchronized String lastOrderId() {
		return lastOrderId;
	}

	/** Marks an order paid (it then counts for permissions and order history). */
	public synchronized boolean markOrderPaid(String orderId) throws JSONException {
		for (User u : users.values()) {
			for (JSONObject o : u.orders) {
				if (orderId.equals(o.optString("order_id"))) {
					o.put("status", 1);
					return true;
				}
			}
		}
		return false;
	}

	/** Points of a user by user name, or -1. */
	public synchronized int points(String userName) {
		User u = users.get("user:" + userName);
		return u == null ? -1 : u.points;
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				serveGet(ex, path);
				return;
			}
			Map<String, String> p = parseForm(readAll(ex.getRequestBody()));
			JSONObject reply;
			synchronized (this) {
				reply = answer(path, p);
			}
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			String msg = "{\"return_code\":500,\"return_msg\":" + JSONObject.quote("server error: " + e) + "}";
			send(ex, 500, "application/json; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serveGet(HttpExchange ex, String path) throws IOException {
		if (path.startsWith("img/")) {
			File f = new File(new File(dir, "img"), new File(path.substring(4)).getName());
			if (f.isFile()) {
				send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
				return;
			}
		} else if (path.startsWith("video/") || path.startsWith("download/")) {
			send(ex, 200, "application/octet-stream", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
			return;
		} else if (path.startsWith(HttpURL.URL_PAGE_SERVLET) || path.startsWith("pay")) {
			String q = ex.getRequestURI().getQuery();
			String html = "<html><head><meta charset=\"utf-8\"></head><body><h1>" + path + "</h1><p>" + (q == null ? "" : q) + "</p></body></html>";
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static Map<String, String> parseForm(byte[] body) throws IOException {
		Map<String, String> map = new TreeMap<String, String>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}

	// ------------------------------------------------------------------ answers

	private static JSONObject result(int code, String msg) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("return_code", code);
		o.put("return_msg", msg);
		return o;
	}

	private static JSONObject ok() throws JSONException {
		return result(0, "");
	}

	private JSONObject answer(String path, Map<String, String> p) throws JSONException {
		Map<String, String> signed = new TreeMap<String, String>();
		for (String k : SIGNED) {
			if (!p.containsKey(k)) {
				return result(403, "签名错误：缺少参数 " + k);
			}
			signed.put(k, p.get(k));
		}
		if (!Sign.get(signed, signKey()).equals(p.get("sign"))) {
			return result(403, "签名错误");
		}
		Map<String, String> logged = new TreeMap<String, String>(p);
		logged.put("_path", path);
		requests.add(logged);
		String method = str(p, "method");

		if (path.equals(HttpURL.ENTER_DATA_URL)) {
			if ("record".equals(p.get("event"))) {
				Map<String, String> r = new TreeMap<String, String>();
				r.put("report_type_id", str(p, "report_type_id"));
				r.put("data_id", str(p, "data_id"));
				r.put("data_name", str(p, "data_name"));
				reports.add(r);
				return ok();
			}
			if ("enter".equals(p.get("event"))) {
				return enter(p);
			}
			return result(600, "未知事件");
		}
		User u = user(p);
		if (path.equals(HttpURL.QR_LOGIN_STATUS_URL)) {
			JSONObject o = ok();
			String start = str(p, "start_time");
			if (qrLoginUser != null && qrLoginStart == null) {
				qrLoginStart = start;
			}
			if (qrLoginUser == null || !start.equals(qrLoginStart)) {
				o.put("status", 0);
				return o;
			}
			User loginUser = namedUser(qrLoginUser, null);
			o.put("status", 1);
			o.put("login_result", loginResult(loginUser, false));
			return o;
		}
		if (path.equals(HttpURL.TOPIC_LIST_URL)) {
			return ok().put("topic_list", data.getJSONArray("topics"));
		}
		if (path.equals(HttpURL.PROGRAM_LIST_URL)) {
			return programList(u, str(p, "column_id"), p);
		}
		if (path.equals(HttpURL.SEARCH_PROGRAM_URL)) {
			// the on-screen keys type the initials of a name (A-Z, 0-9), or a part of the name itself
			String keyword = str(p, "keyword").trim().toUpperCase();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject prog : objects(data.getJSONArray("programs"))) {
				if (keyword.length() > 0 && (prog.optString("program_name").contains(keyword) || prog.optString("initials").contains(keyword))) {
					found.add(programItem(prog));
				}
			}
			JSONArray rows = page(found, p);
			return ok().put("total", found.size()).put("list", new JSONObject().put("row", rows).put("total", found.size()));
		}
		if (path.equals(HttpURL.PROGRAM_DETAIL_URL)) {
			JSONObject prog = program(str(p, "program_id"));
			if (prog == null) {
				return result(404, "节目不存在");
			}
			JSONObject o = copy(prog);
			o.remove("position_type");
			boolean ordered = isOrdered(u, prog.optString("column_id"));
			o.put("is_ordered", ordered);
			o.put("has_permission", prog.optInt("fee_type") != 2 || ordered);
			o.put("is_favorite", u.favorites.containsKey(prog.optString("program_id")));
			return o.put("return_code", 0).put("return_msg", "");
		}
		if (path.equals(HttpURL.RELATED_PROGRAM_URL)) {
			// related programs: the other programs of the program's own column
			JSONObject prog = program(str(p, "program_id"));
			if (prog == null) {
				return result(404, "节目不存在");
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject other : programsOf(prog.optString("column_id"))) {
				if (other != prog) {
					list.add(programItem(other));
				}
			}
			return ok().put("program_list", new JSONArray(list));
		}
		if (path.equals(HttpURL.HOTSPOT_LIST_URL)) {
			JSONArray list = data.getJSONObject("hotspots").optJSONArray(str(p, "page_type"));
			return list == null ? result(1, "没有海报") : ok().put("hotspot_list", list);
		}
		if (path.equals(HttpURL.PROGRAM_FAVORITE_URL)) {
			if ("get_list".equals(method)) {
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (String id : u.favorites.keySet()) {
					list.add(0, programItem(program(id)));
				}
				return ok().put("program_list", page(list, p));
			}
			String id = str(p, "program_id");
			if (program(id) == null) {
				return result(404, "节目不存在");
			}
			if ("0".equals(p.get("status"))) {
				u.favorites.remove(id);
				u.favorites.put(id, str(p, "from_column_id"));
				return result(0, "收藏成功");
			}
			u.favorites.remove(id);
			return result(0, "已取消收藏");
		}
		if (path.equals(HttpURL.USER_INFO_URL)) {
			JSONObject o = ok().put("user_id", u.userId).put("user_name", u.userName).put("nick_name", u.nickName)
					.put("head_image", u.headImage).put("phone", u.phone).put("available_points", u.points);
			String finish = null;
			for (JSONObject order : u.orders) {
				if (order.optInt("status") == 1 && !order.optBoolean("out_of_date")) {
					finish = order.optString("time_finish");
				}
			}
			return o.put("is_member", finish != null).put("member_time_finish", finish == null ? "" : finish);
		}
		if (path.equals(HttpURL.CARD_URL)) {
			return ok().put("card_list", u.cards);
		}
		if (path.equals(HttpURL.ORDER_URL)) {
			return order(u, method, p);
		}
		if (path.equals(HttpURL.ORDER_STATUS_URL)) {
			for (JSONObject o : u.orders) {
				if (o.optString("order_id").equals(p.get("order_id"))) {
					return orderInfo(o);
				}
			}
			return result(404, "订单不存在");
		}
		if (path.equals(HttpURL.ORDER_LIST_URL)) {
			JSONArray list = new JSONArray();
			for (int i = u.orders.size() - 1; i >= 0; i--) {
				if (u.orders.get(i).optInt("status") == 1) {
					list.put(u.orders.get(i));
				}
			}
			return ok().put("order_list", list);
		}
		if (path.equals(HttpURL.FRESH_EXPRESS_URL)) {
			return ok().put("fresh_list", data.getJSONArray("fresh_list"));
		}
		if (path.equals(HttpURL.SAVE_PLAY_LOG)) {
			JSONObject prog = program(str(p, "program_id"));
			if (prog == null) {
				return result(404, "节目不存在");
			}
			JSONObject r = new JSONObject();
			for (String k : new String[]{"program_id", "program_name", "image"}) {
				r.put(k, prog.get(k));
			}
			r.put("from_column_id", str(p, "from_column_id"));
			r.put("video_id", str(p, "video_id"));
			r.put("video_index", toInt(p.get("video_index"), 1));
			r.put("play_time", toInt(p.get("play_time"), 0));
			for (JSONObject v : objects(prog.getJSONArray("video_list"))) {
				if (v.optString("video_id").equals(p.get("video_id"))) {
					r.put("video_name", v.optString("video_name"));
				}
			}
			r.put("time_added", today(0));
			u.recent.remove(prog.optString("program_id"));
			u.recent.put(prog.optString("program_id"), r);
			return ok();
		}
		if (path.equals(HttpURL.RECENT_HISTORY_URL)) {
			if ("get_program".equals(method)) {
				List<JSONObject> list = new ArrayList<JSONObject>(u.recent.values());
				Collections.reverse(list);
				return ok().put("recent_list", new JSONArray(list));
			}
			if ("delete_program".equals(method)) {
				return u.recent.remove(str(p, "program_id")) != null ? result(0, "删除成功") : result(404, "记录不存在");
			}
			if ("point".equals(method)) {
				if (u.anon) {
					return result(401, "请先登录");
				}
				if (u.pointPrograms.contains(str(p, "program_id"))) {
					return result(1, "今日已获得该节目的观看积分");
				}
				int n = data.optInt("watch_point", 5);
				u.pointPrograms.add(str(p, "program_id"));
				u.points += n;
				return ok().put("point", n).put("available_points", u.points).put("point_message", "观看节目获得" + n + "积分");
			}
			return result(600, "未知方法");
		}
		return result(404, "未知接口 " + path);
	}

	private JSONObject enter(Map<String, String> p) throws JSONException {
		String name = str(p, "user_name");
		User u;
		if (name.length() == 0 || name.equals(p.get("device_id"))) {
			u = deviceUser(str(p, "device_id"));
		} else {
			u = namedUser(name, null);
			if (u.password != null && !u.password.equals(p.get("password"))) {
				return result(1002, "用户名或密码错误");
			}
		}
		JSONObject o = copy(data.getJSONObject("enter"));
		o.put("login_result", loginResult(u, true));
		return o.put("return_code", 0).put("return_msg", "");
	}

	/** Issues a token for the user; sign-in points are given once per server run (not to devices). */
	private JSONObject loginResult(User u, boolean signIn) throws JSONException {
		String token = "T" + Integer.toHexString(u.key.hashCode()) + "-" + (tokens.size() + 1);
		tokens.put(token, u.key);
		JSONObject r = new JSONObject().put("token", token).put("user_id", u.userId).put("user_name", u.userName)
				.put("password", u.password == null ? "" : u.password);
		int signPoint = 0, signCount = 0;
		if (signIn && !u.anon && !u.signed) {
			u.signed = true;
			signPoint = u.signPoint;
			signCount = u.signCount;
			u.points += signPoint;
		}
		return r.put("available_points", u.points).put("sign_point", signPoint).put("sign_count", signCount);
	}

	private User user(Map<String, String> p) throws JSONException {
		String key = tokens.get(str(p, "token"));
		return key != null ? users.get(key) : deviceUser(str(p, "device_id"));
	}

	private User deviceUser(String deviceId) throws JSONException {
		String key = "device:" + deviceId;
		User u = users.get(key);
		if (u == null) {
			u = new User();
			u.key = key;
			u.anon = true;
			u.userId = "D" + Integer.toHexString(deviceId.hashCode());
			u.userName = deviceId;
			u.nickName = "游客";
			u.phone = "";
			u.headImage = url() + "img/head.png";
			u.points = data.optInt("default_points", 0);
			users.put(key, u);
		}
		return u;
	}

	/** A named user: from data.json's users when listed, else created (a new registration). */
	private User namedUser(String name, String password) throws JSONException {
		String key = "user:" + name;
		User u = users.get(key);
		if (u != null) {
			return u;
		}
		u = new User();
		u.key = key;
		u.userName = name;
		u.password = password;
		u.userId = "U" + (10000 + users.size() + 100);
		u.nickName = name;
		u.phone = name;
		u.headImage = url() + "img/head.png";
		u.points = data.optInt("default_points", 0);
		for (JSONObject d : objects(data.getJSONArray("users"))) {
			if (name.equals(d.optString("user_name"))) {
				u.userId = d.optString("user_id");
				u.password = d.optString("password");
				u.nickName = d.optString("nick_name");
				u.phone = d.optString("phone");
				u.headImage = d.optString("head_image");
				u.points = d.optInt("available_points");
				u.signPoint = d.optInt("sign_point");
				u.signCount = d.optInt("sign_count");
				u.cards = d.optJSONArray("cards");
				for (JSONObject o : objects(d.optJSONArray("orders"))) {
					u.orders.add(copy(o));
				}
			}
		}
		users.put(key, u);
		return u;
	}

	private JSONObject programList(User u, String columnId, Map<String, String> p) throws JSONException {
		boolean all = columnId.length() == 0 || "30".equals(columnId);
		JSONObject topic = null;
		for (JSONObject t : objects(data.getJSONArray("topics"))) {
			if (t.optString("column_id").equals(columnId)) {
				topic = t;
			}
		}
		if (topic == null && !all) {
			return result(404, "主题不存在");
		}
		List<JSONObject> progs = new ArrayList<JSONObject>();
		for (JSONObject prog : all ? objects(data.getJSONArray("programs")) : programsOf(columnId)) {
			progs.add(programItem(prog));
		}
		// recommend_list: 0 the first program's video, 1 the second program, 2 the order spot
		JSONArray rec = new JSONArray();
		if (progs.size() > 0) {
			JSONObject first = program(progs.get(0).optString("program_id"));
			JSONObject second = program(progs.get(progs.size() > 1 ? 1 : 0).optString("program_id"));
			rec.put(spot(1, 0, first.optString("program_name"), first.getJSONArray("video_list").getJSONObject(0).optString("video_url"),
					first.optString("image"), first.optString("program_id"), true));
			rec.put(spot(2, 0, second.optString("program_name"), second.optString("image"), "", second.optString("program_id"), false));
			rec.put(spot(3, 15, "我要订购", url() + "img/tile_order.png", "", "", false));
		}
		JSONObject o = ok().put("name", topic == null ? "全部" : topic.optString("name"));
		return o.put("program_list", page(progs, p)).put("recommend_list", rec);
	}

	private static JSONObject spot(int priority, int type, String name, String image, String vert, String id, boolean video) throws JSONException {
		return new JSONObject().put("priority", priority).put("hotspot_type", type).put("ext_name", name).put("image_url", image)
				.put("image_vert_url", vert).put("hotspot_id", id).put("is_video", video).put("recommand_url", "").put("ext2", "")
				.put("coordinate_position", "").put("next_focus_ids", "");
	}

	private JSONObject order(User u, String method, Map<String, String> p) throws JSONException {
		if ("get_product".equals(method)) {
			JSONObject prog = program(str(p, "program_id"));
			String column = prog != null ? prog.optString("column_id") : str(p, "column_id");
			String productId = str(p, "product_id");
			boolean includeAll = "1".equals(p.get("include_all"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject pr : objects(data.getJSONArray("products"))) {
				boolean match = pr.optString("product_id").equals(productId) || pr.optString("column_id").equals(column);
				if (match) {
					list.add(0, pr);
				} else if (includeAll || (prog != null || column.length() > 0) && pr.optInt("column_id") == 30) {
					list.add(pr);
				}
			}
			return list.isEmpty() ? result(404, "没有可订购的产品") : ok().put("product_list", new JSONArray(list));
		}
		JSONObject product = product(str(p, "product_id"));
		if (product == null) {
			return result(404, "产品不存在");
		}
		if ("create_order".equals(method)) {
			JSONObject o = newOrder(u, product, 0, product.optInt("month", 1) * 30);
			o.put("status", 0);
			if (p.containsKey("sale_price")) {
				o.put("price", str(p, "sale_price"));
			}
			u.orders.add(o);
			return orderInfo(o);
		}
		if ("pay_by_score".equals(method) || "point_exchange".equals(method)) {
			int cost = product.optInt("point_price");
			if (u.points < cost) {
				return result(402, "积分不足");
			}
			u.points -= cost;
			JSONObject o = newOrder(u, product, 101, toInt(p.get("days"), 30));
			o.put("status", 1);
			u.orders.add(o);
			return orderInfo(o).put("available_points", u.points).put("return_msg", "兑换成功");
		}
		return result(600, "未知方法");
	}

	private JSONObject newOrder(User u, JSONObject product, int orderType, int days) throws JSONException {
		lastOrderId = "O" + (++orderSeq);
		return new JSONObject().put("order_id", lastOrderId).put("item_id", product.optInt("product_id")).put("item_type", 4)
				.put("image", product.optString("image"))
				.put("price", product.optString("price")).put("order_type", orderType).put("item_time", days)
				.put("time_added", today(0)).put("time_finish", today(days)).put("out_of_date", false).put("channel_type", 1)
				.put("sign_status", "0").put("column_id", product.optString("column_id"));
	}

	private JSONObject orderInfo(JSONObject o) throws JSONException {
		JSONObject r = ok().put("order_id", o.optString("order_id")).put("price", o.optString("price")).put("status", o.optInt("status"));
		return r.put("pay_url", url() + "pay?order_id=" + o.optString("order_id"));
	}

	private boolean isOrdered(User u, String columnId) throws JSONException {
		for (JSONObject o : u.orders) {
			String c = o.optString("column_id");
			if (o.optInt("status") == 1 && !o.optBoolean("out_of_date") && (c.equals(columnId) || "30".equals(c))) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ data helpers

	private JSONObject program(String id) throws JSONException {
		for (JSONObject prog : objects(data.getJSONArray("programs"))) {
			if (prog.optString("program_id").equals(id)) {
				return prog;
			}
		}
		return null;
	}

	private JSONObject product(String id) throws JSONException {
		for (JSONObject pr : objects(data.getJSONArray("products"))) {
			if (pr.optString("product_id").equals(id)) {
				return pr;
			}
		}
		return null;
	}

	private List<JSONObject> programsOf(String columnId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject prog : objects(data.getJSONArray("programs"))) {
			if (prog.optString("column_id").equals(columnId)) {
				list.add(prog);
			}
		}
		return list;
	}

	private static JSONObject programItem(JSONObject prog) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : new String[]{"program_id", "program_name", "image", "column_id", "position_type"}) {
			o.put(k, prog.opt(k));
		}
		return o;
	}

	/** One page of a list when the request has page (from 1) and size; the whole list otherwise. */
	private static JSONArray page(List<JSONObject> list, Map<String, String> p) throws JSONException {
		int size = toInt(p.get("size"), 0);
		int page = Math.max(1, toInt(p.get("page"), 1));
		if (size <= 0) {
			return new JSONArray(list);
		}
		int from = Math.min(list.size(), (page - 1) * size);
		return new JSONArray(list.subList(from, Math.min(list.size(), from + size)));
	}

	private static List<JSONObject> objects(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String today(int plusDays) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + plusDays * 86400000L));
	}
}
