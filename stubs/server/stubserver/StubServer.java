/*
 * Stand-in for the shop's server: the shop API (www.shop-api.example, /api/api.php?act=... and
 * /api/apiV2.php?act=...), its upload (/receive.php) and files (/uploads/...), the image and voice
 * hosts (www.store.example, www.shop-portal.example, ... see stubs/hosts) and the SMS gateway
 * (jiekou.56dxw.com/sms/HttpInterface.aspx). stubs/hosts maps all those names to 127.0.0.1, and
 * this server answers them all on 127.0.0.1:80, telling them apart by path. Its answers are
 * computed from the request and an in-memory store seeded from stubs/seed.json (path can be set
 * with -Dstubserver.seed=...). The token parameter is accepted as it comes. Renren's sign-in
 * (graph.renren.com/oauth/..., https) is answered on 127.0.0.1:443 with the self-signed certificate in
 * stubs/renren.p12, which start() makes this JVM's https connections trust.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer implements HttpHandler {
	static final int PAGE_SIZE = 10;
	static final String[] USER_KEYS = { "mid", "mtype", "userid", "uname", "sex", "rank", "uptime",
			"exptime", "money", "email", "scores", "matt", "spacesta", "face", "safequestion",
			"safeanswer", "jointime", "joinip", "logintime", "loginip", "checkmail", "pai_num",
			"win_num", "lejuan_sum", "lejuan_num", "leb_num", "m_type", "m_versions" };
	static final String[] LQ_KEYS = { "zk", "aid", "z_type", "endtime", "note", "title", "le_bh",
			"num", "phone", "zhekou", "address", "litpic", "zk_name", "leinfo", "notice", "weidu",
			"jingdu" };

	JSONObject seed;
	List<JSONObject> cates, areas, merchants, acts, coupons, adverts, topics, goods, users,
			messages, comments, apps;
	List<JSONObject> lequans = new ArrayList<JSONObject>(), addresses = new ArrayList<JSONObject>(),
			orders = new ArrayList<JSONObject>(), suggests = new ArrayList<JSONObject>(),
			asks = new ArrayList<JSONObject>();
	Map<String, List<String>> stows = new HashMap<String, List<String>>();
	Map<String, byte[]> files = new HashMap<String, byte[]>();
	Map<String, Integer> counters = new HashMap<String, Integer>();
	Map<String, String> scratch = new HashMap<String, String>();
	Set<String> once = new HashSet<String>();
	int nextId = 1000;
	Map<String, String> p;

	/** Starts the server once per JVM (also across Robolectric class loaders); threads are daemons. */
	public static void start() {
		synchronized (System.class) {
			if (System.getProperty("stubserver.running") != null)
				return;
			try {
				final StubServer handler = new StubServer();
				handler.load(new String(Files.readAllBytes(Paths.get(
						System.getProperty("stubserver.seed", "stubs/seed.json"))), StandardCharsets.UTF_8));
				final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
						Integer.getInteger("stubserver.port", 80)), 50);
				server.createContext("/", handler);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stubserver");
					t.setDaemon(true);
					return t;
				}));
				char[] pw = "stubserver".toCharArray();
				KeyStore ks = KeyStore.getInstance("PKCS12");
				ks.load(new FileInputStream("stubs/renren.p12"), pw);
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
				kmf.init(ks, pw);
				TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
				tmf.init(ks);
				SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
				ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
				// Unlike a real server, this swaps the default socket factory of every
				// HttpsURLConnection in this JVM for one whose trust comes only from
				// stubs/renren.p12, so while it runs, https hosts whose certificates are not in
				// that keystore fail verification.
				HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
				final HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1",
						Integer.getInteger("stubserver.tlsport", 443)), 50);
				tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
				tls.createContext("/", handler);
				tls.setExecutor(server.getExecutor());
				// started from a daemon thread, so the dispatcher threads are daemons too
				Thread t = new Thread(() -> {
					server.start();
					tls.start();
				});
				t.setDaemon(true);
				t.start();
				t.join();
				System.setProperty("stubserver.running", server.getAddress().toString());
			} catch (Exception e) {
				throw new RuntimeException("stand-in server did not start", e);
			}
		}
	}

	/** Hands the Renren stand-in the account that signs in; null id = none (authorize is denied). */
	public static void setRenrenAccount(String id, String name) {
		if (id == null)
			System.clearProperty("stubserver.renren");
		else
			System.setProperty("stubserver.renren", id + "," + name);
	}

	/** The last SMS text sent through the gateway to this number (GBK-decoded), or null. */
	public static String lastSms(String phone) {
		return System.getProperty("stubserver.sms." + phone);
	}

	// ------------------------------------------------------------------ store
	void load(String json) throws Exception {
		seed = new JSONObject(json);
		cates = list("categories"); areas = list("areas"); merchants = list("merchants");
		acts = list("acts"); coupons = list("coupons"); adverts = list("adverts");
		topics = list("topics"); goods = list("goods"); users = list("users");
		messages = list("messages"); comments = list("comments"); apps = list("apps");
		for (JSONObject u : users)
			fillUser(u);
		// seeded comments and messages are an hour apart, the last one an hour ago
		long t = now() - 3600 * (comments.size() + messages.size() + 1);
		for (JSONObject c : comments)
			c.put("id", id()).put("dtime", String.valueOf(t += 3600));
		for (JSONObject m : messages)
			m.put("sendtime", String.valueOf(t += 3600)).put("read", false);
	}

	List<JSONObject> list(String key) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = seed.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	void fillUser(JSONObject u) throws Exception {
		String[][] d = { { "mtype", "个人" }, { "rank", "0" }, { "money", "0" }, { "email", "" },
				{ "scores", "0" }, { "matt", "0" }, { "spacesta", "2" }, { "face", "/uploads/face/default.png" },
				{ "safequestion", "0" }, { "safeanswer", "" }, { "joinip", "127.0.0.1" },
				{ "loginip", "127.0.0.1" }, { "checkmail", "-1" }, { "pai_num", "0" }, { "win_num", "0" },
				{ "leb_num", "0" }, { "m_type", "android" }, { "m_versions", "" }, { "pwd", "" },
				{ "type", "" }, { "mobile", "" }, { "sex", "" }, { "birthday", "" }, { "vocation", "0" },
				{ "education", "0" }, { "qq", "" }, { "uname", u.optString("userid") } };
		for (String[] kv : d)
			if (!u.has(kv[0]))
				u.put(kv[0], kv[1]);
		String t = String.valueOf(now());
		for (String k : new String[] { "uptime", "exptime", "jointime", "logintime" })
			if (!u.has(k))
				u.put(k, t);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	String id() {
		return String.valueOf(++nextId);
	}

	static JSONObject find(List<JSONObject> l, String key, String value) {
		for (JSONObject o : l)
			if (o.optString(key).equals(value) && !value.equals(""))
				return o;
		return null;
	}

	static int num(JSONObject o, String key) {
		return toInt(o.optString(key, "0"));
	}

	static int toInt(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static void add(JSONObject o, String key, int delta) throws Exception {
		o.put(key, String.valueOf(num(o, key) + delta));
	}

	static JSONObject pick(JSONObject src, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys)
			o.put(k, src.has(k) ? src.get(k) : "");
		return o;
	}

	static JSONObject result(int success, String msg) throws Exception {
		return new JSONObject().put("success", success).put("msg", msg);
	}

	String p(String key) {
		String v = p.get(key);
		return v == null || v.equals("null") ? "" : v.trim();
	}

	int count(String key) {
		Integer n = counters.get(key);
		counters.put(key, n == null ? 1 : n + 1);
		return n == null ? 0 : n;
	}

	JSONObject user() {
		return find(users, "mid", p("mid"));
	}

	JSONObject merchant(String aid) {
		return find(merchants, "aid", aid);
	}

	JSONObject page(List<JSONObject> all, String limit) throws Exception {
		int page = Math.max(1, toInt(limit));
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < all.size() && i < page * PAGE_SIZE; i++)
			a.put(all.get(i));
		return new JSONObject().put("sumpage", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE)
				.put("count", all.size()).put("pagelist", a);
	}

	// ------------------------------------------------------------------ merchants
	int actCount(JSONObject m) {
		int n = 0;
		for (JSONObject a : acts)
			if (a.optString("aid").equals(m.optString("aid")) && num(a, "num") > 0)
				n++;
		return n;
	}

	String litpic(JSONObject m) {
		return m.optString("litpic", "/uploads/shop/" + m.optString("aid") + ".jpg");
	}

	JSONObject row(JSONObject m) throws Exception {
		JSONObject o = pick(m, "aid", "zhekou", "title", "virtual", "address", "reservation", "rjxf",
				"click", "jingdu", "weidu");
		return o.put("litpic", litpic(m)).put("is_pass", "1").put("count", actCount(m))
				.put("demanded", num(m, "demanded"));
	}

	String parentOf(String typeid) throws Exception {
		for (JSONObject c : cates) {
			JSONArray son = c.getJSONArray("son");
			for (int i = 0; i < son.length(); i++)
				if (son.getJSONObject(i).optString("id").equals(typeid))
					return c.optString("id");
		}
		return typeid;
	}

	static int distance(double lat1, double lon1, double lat2, double lon2) {
		double r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLon = (lon2 - lon1) * r;
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/**
	 * Filters and sorts merchants. key: text in title, address or category name; area: area evalue;
	 * typeid+type: type "son" = that sub-category, otherwise the category and its sub-categories;
	 * price: lower bound of the average spend (1, 101, ... 401 span 100; 501 and up); all: "1" only
	 * merchants with coupons, "0" only merchants without (to ask for one), else all; distence:
	 * metres from lat1/lng1 ("-1" or "" = whole city); order: click (most first), zhekou (lowest
	 * first), distence (nearest first), otherwise aid.
	 */
	List<JSONObject> search(boolean near) throws Exception {
		String key = p("key"), area = p("area"), typeid = p("typeid"), price = p("price"), all = p("all");
		boolean son = p("type").equals("son");
		int maxDist = toInt(p("distence")), low = toInt(price);
		double lat = 0, lon = 0;
		try {
			lat = Double.parseDouble(p("lat1"));
			lon = Double.parseDouble(p("lng1"));
		} catch (NumberFormatException e) {
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : merchants) {
			String t = m.optString("typeid");
			if (!typeid.equals("") && !t.equals(typeid) && (son || !parentOf(t).equals(typeid)))
				continue;
			if (!area.equals("") && !m.optString("area").equals(area))
				continue;
			if (!key.equals("") && !(m.optString("title") + m.optString("address") + typeName(t)).contains(key))
				continue;
			int rj = num(m, "rjxf");
			if (low > 0 && (rj < low || (low < 501 && rj > low + 99)))
				continue;
			int c = actCount(m);
			if ((all.equals("1") && c == 0) || (all.equals("0") && c > 0))
				continue;
			JSONObject r = row(m);
			if (near) {
				int d = distance(lat, lon, m.getDouble("weidu"), m.getDouble("jingdu"));
				if (maxDist > 0 && d > maxDist)
					continue;
				r.put("distence", String.valueOf(d));
			}
			out.add(r);
		}
		final String order = p("order");
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				if (order.equals("click"))
					return num(b, "click") - num(a, "click");
				if (order.equals("zhekou"))
					return Double.compare(zk(a), zk(b));
				if (order.equals("distence") && a.has("distence"))
					return num(a, "distence") - num(b, "distence");
				return a.optString("aid").compareTo(b.optString("aid"));
			}
		});
		return out;
	}

	static double zk(JSONObject m) {
		double z = m.optDouble("zhekou", 0);
		return z <= 0 ? 99 : z;
	}

	String typeName(String typeid) throws Exception {
		for (JSONObject c : cates) {
			if (c.optString("id").equals(typeid))
				return c.optString("typename");
			JSONArray son = c.getJSONArray("son");
			for (int i = 0; i < son.length(); i++)
				if (son.getJSONObject(i).optString("id").equals(typeid))
					return son.getJSONObject(i).optString("typename") + c.optString("typename");
		}
		return "";
	}

	// ------------------------------------------------------------------ coupons (lequan)
	JSONObject act(String id) {
		return find(acts, "id", id);
	}

	/** Issues one coupon of the act to the user, or null when none are left. */
	JSONObject issue(JSONObject u, JSONObject act) throws Exception {
		if (act == null || num(act, "num") <= 0)
			return null;
		add(act, "num", -1);
		add(u, "win_num", 1);
		JSONObject lq = new JSONObject().put("id", id()).put("mid", u.optString("mid"))
				.put("act", act.optString("id")).put("used", "0").put("saved", false);
		lq.put("le_bh", "LQ" + lq.optString("id"));
		lequans.add(lq);
		return lq;
	}

	/** The coupon fields the app reads (shake, guajiang, yaoTag), from the act and its merchant. */
	JSONObject lqFields(JSONObject act, JSONObject lq) throws Exception {
		JSONObject m = merchant(act.optString("aid"));
		JSONObject o = pick(act, LQ_KEYS);
		o.put("aid", act.optString("id")).put("le_bh", lq == null ? "" : lq.optString("le_bh"))
				.put("num", String.valueOf(num(act, "num")));
		if (m != null)
			o.put("phone", m.optString("phone")).put("address", m.optString("address"))
					.put("weidu", m.optString("weidu")).put("jingdu", m.optString("jingdu"));
		return o;
	}

	JSONObject lqByCode(String code) {
		for (JSONObject lq : lequans)
			if (lq.optString("id").equals(code) || lq.optString("le_bh").equals(code))
				return lq;
		return null;
	}

	boolean expired(JSONObject lq) {
		return act(lq.optString("act")).optString("endtime").compareTo(LocalDate.now().toString()) < 0;
	}

	// ------------------------------------------------------------------ users
	JSONObject userJson(JSONObject u) throws Exception {
		int sum = 0, unused = 0;
		for (JSONObject lq : lequans)
			if (lq.optString("mid").equals(u.optString("mid")) && lq.optBoolean("saved")) {
				sum++;
				if (lq.optString("used").equals("0"))
					unused++;
			}
		u.put("lejuan_sum", String.valueOf(sum)).put("lejuan_num", String.valueOf(unused));
		return pick(u, USER_KEYS);
	}

	JSONObject newUser(String userid, String type) throws Exception {
		JSONObject u = new JSONObject().put("mid", id()).put("userid", userid).put("type", type);
		users.add(u);
		fillUser(u);
		message(u, "注册成功", "欢迎加入，摇一摇赢取乐券", "0",
				"http://www.shop-api.example/api/api.php?act=gethd_detail&id=" + seed.optString("shakeAct"));
		return u;
	}

	void message(JSONObject u, String subject, String text, String actId, String url) throws Exception {
		messages.add(new JSONObject().put("id", id()).put("mid", u.optString("mid")).put("act_id", actId)
				.put("subject", subject).put("message", text).put("url", url)
				.put("sendtime", String.valueOf(now())).put("read", false));
	}

	JSONObject pwdUser(String userid) {
		for (JSONObject u : users)
			if (u.optString("type").equals("") && !userid.equals("")
					&& (u.optString("userid").equals(userid) || u.optString("mobile").equals(userid)))
				return u;
		return null;
	}

	String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}

	// ------------------------------------------------------------------ the API
	Object api(String act, String contentType, byte[] body) throws Exception {
		JSONObject u = user();
		String today = LocalDate.now().toString();
		switch (act) {
		case "getCategory":
			return new JSONArray(cates);
		case "getcity":
			return new JSONArray(areas);
		case "searchkeywords": {
			JSONArray a = new JSONArray();
			JSONArray k = seed.getJSONArray("keywords");
			for (int i = 0; i < k.length(); i++)
				a.put(new JSONObject().put("keyword", k.getString(i)));
			return a;
		}
		case "searchMerchant":
			return page(search(false), p("limit"));
		case "nearby":
			return page(search(true), p("limit"));
		case "getmerchant": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject r : search(false))
				l.add(pick(r, "aid", "zhekou", "title", "click", "litpic"));
			return page(l, p("limit"));
		}
		case "getTuiMerchant": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject m : merchants)
				if (num(m, "tui") == 1)
					l.add(row(m));
			// the app asks without a limit and pages nothing: every hot merchant in one page
			return new JSONObject().put("sumpage", 1).put("count", l.size()).put("pagelist", new JSONArray(l));
		}
		case "ShList": {
			JSONArray a = new JSONArray();
			JSONObject t = find(topics, "aid", p("aid"));
			JSONArray ids = t == null ? new JSONArray() : t.getJSONArray("merchants");
			for (int i = 0; i < ids.length(); i++)
				a.put(row(merchant(ids.getString(i))));
			return a;
		}
		case "getHotSh": {
			JSONArray a = new JSONArray();
			for (JSONObject t : topics)
				a.put(pick(t, "aid", "title", "litpic", "hd_id"));
			return a;
		}
		case "tuijian": {
			List<String> saved = u == null ? new ArrayList<String>() : stows(u);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject m : merchants)
				if (!saved.contains(m.optString("aid")) && actCount(m) > 0)
					l.add(row(m));
			Collections.sort(l, (a, b) -> num(b, "click") - num(a, "click"));
			JSONArray a = new JSONArray();
			for (int i = 0; i < l.size() && i < 4; i++)
				a.put(pick(l.get(i), "aid", "litpic", "title"));
			return a;
		}
		case "detail": {
			JSONObject m = merchant(p("aid"));
			if (m == null && act(p("id")) != null)
				m = merchant(act(p("id")).optString("aid"));
			if (m == null)
				return "0";
			add(m, "click", 1);
			int wins = 0;
			JSONArray actList = new JSONArray(), photos = new JSONArray(), related = new JSONArray();
			for (JSONObject a : acts)
				if (a.optString("aid").equals(m.optString("aid"))) {
					actList.put(pick(a, "id", "title"));
					for (JSONObject lq : lequans)
						if (lq.optString("act").equals(a.optString("id")))
							wins++;
				}
			JSONArray ph = m.optJSONArray("photos");
			for (int i = 0; ph != null && i < ph.length(); i++)
				photos.put(ph.getString(i));
			String parent = parentOf(m.optString("typeid"));
			for (JSONObject o : merchants)
				if (o != m && parentOf(o.optString("typeid")).equals(parent))
					related.put(pick(o, "aid", "title"));
			JSONObject d = pick(m, "aid", "title", "phone", "address", "virtual", "descri", "jingdu", "weidu",
					"buses", "wwz_url");
			d.put("litpic", litpic(m)).put("win_num", String.valueOf(wins)).put("is_pass", "1")
					.put("banner", "/uploads/banner/shop" + m.optString("aid") + ".jpg");
			return new JSONObject().put("detail", d).put("activity", actList).put("photo", photos)
					.put("related", related);
		}
		case "actdetail":
		case "gethd_detail": {
			JSONObject a = act(p("id"));
			if (a == null)
				return html("活动", "<p>活动不存在</p>");
			JSONObject m = merchant(a.optString("aid"));
			return html(a.optString("title"), "<p>" + a.optString("note") + "</p><p>" + a.optString("leinfo")
					+ "</p><p>" + m.optString("title") + " " + m.optString("address") + "</p><p>剩余"
					+ num(a, "num") + "张，有效期至" + a.optString("endtime") + "</p>");
		}
		case "getbanner":
		case "getbanner2": {
			JSONArray a = new JSONArray();
			for (JSONObject ad : adverts)
				if (act.equals("getbanner") || !ad.optString("category").equals("商户"))
					a.put(ad);
			return a;
		}
		case "getCouponList": {
			JSONArray a = new JSONArray();
			for (JSONObject c : coupons)
				if ((p("id").equals("") || c.optString("id").equals(p("id")))
						&& c.optString("title").contains(p("title")))
					a.put(pick(c, "litpic", "title", "id"));
			return a;
		}
		case "getCouponDetail": {
			JSONObject c = find(coupons, "id", p("aid"));
			return c == null ? new JSONArray() : c.getJSONArray("images");
		}
		case "getActs": {
			JSONArray a = new JSONArray();
			for (JSONObject x : acts)
				if (num(x, "hot") == 1)
					a.put(new JSONObject().put("aid", x.optString("id")).put("title", x.optString("title"))
							.put("litpic", x.optString("litpic"))
							.put("url", "http://www.shop-api.example/api/api.php?act=actdetail&id=" + x.optString("id")));
			return a;
		}
		case "getversion":
			return seed.getJSONObject("version");
		case "tuijianapps":
			return new JSONArray(apps);

		// ---- accounts
		case "reguser": {
			if (p("userid").equals("") || p("pwd").equals(""))
				return "0";
			if (!p("pwd").equals(p("pwdc")))
				return "两次输入的密码不一致";
			if (pwdUser(p("userid")) != null)
				return "用户名已存在";
			if (!p("mobile").equals("") && pwdUser(p("mobile")) != null)
				return "该手机号已注册";
			JSONObject n = newUser(p("userid"), "");
			n.put("pwd", p("pwd")).put("email", p("email")).put("mobile", p("mobile"))
					.put("m_type", p("m_type")).put("m_versions", p("m_versions"));
			return "1";
		}
		case "login": {
			JSONObject x = pwdUser(p("userid"));
			if (x == null || !x.optString("pwd").equals(p("pwd")))
				return "false";
			x.put("logintime", String.valueOf(now()));
			return userJson(x);
		}
		case "login2": {
			if (p("userid").equals("") || p("type").equals(""))
				return "";
			JSONObject x = null;
			for (JSONObject o : users)
				if (o.optString("userid").equals(p("userid")) && o.optString("type").equals(p("type")))
					x = o;
			if (x == null) {
				x = newUser(p("userid"), p("type"));
				x.put("mtype", p("type")).put("uname", p("uname").equals("") ? p("userid") : p("uname"));
			}
			x.put("m_type", p("m_type")).put("m_versions", p("m_versions")).put("logintime", String.valueOf(now()));
			return userJson(x);
		}
		case "isreg": {
			JSONObject x = pwdUser(p("mobile"));
			return x == null || !x.optString("mobile").equals(p("mobile")) ? "0" : x.optString("mid");
		}
		case "updateuname":
			if (u == null || p("uname").equals(""))
				return "0";
			u.put("uname", p("uname"));
			return "1";
		case "updatepwd":
			if (u == null || p("newPwd").equals(""))
				return "0";
			if (!u.optString("pwd").equals(p("oldpwd")))
				return "原密码错误";
			u.put("pwd", p("newPwd"));
			return "1";
		case "resetpwd":
			if (u == null || p("pwd").equals(""))
				return "0";
			u.put("pwd", p("pwd"));
			return "1";
		case "userdetail":
			return pick(u == null ? new JSONObject().put("vocation", "0").put("education", "0") : u, "sex",
					"birthday", "vocation", "education", "mobile", "qq");
		case "regdetail":
			if (u == null)
				return "0";
			for (String k : new String[] { "sex", "birthday", "vocation", "education", "mobile", "qq" }) {
				// 5 coins for each detail filled for the first time
				if ((u.optString(k).equals("") || u.optString(k).equals("0")) && !p(k).equals("") && !p(k).equals("0"))
					add(u, "leb_num", 5);
				u.put(k, p(k));
			}
			return "1";
		case "daylogin":
			if (u == null || !once.add("day|" + u.optString("mid") + "|" + today))
				return "0";
			add(u, "leb_num", 10);
			return "1";
		case "share":
			if (u == null)
				return "请先登录";
			if (!once.add("share|" + u.optString("mid") + "|" + p("aid")))
				return "已分享过";
			add(u, "leb_num", 10);
			return "分享成功，乐币+10";
		case "suggest":
			if (p("msg").equals(""))
				return "0";
			suggests.add(new JSONObject().put("mid", p("mid")).put("msg", p("msg")).put("email", p("email")));
			if (u != null && once.add("suggest|" + u.optString("mid") + "|" + today))
				add(u, "leb_num", 10);
			return "1";

		// ---- favourites, comments, asking for a discount
		case "addstow": {
			if (u == null || merchant(p("aid")) == null)
				return "0";
			List<String> s = stows(u);
			if (s.contains(p("aid")))
				return "2";
			s.add(0, p("aid"));
			return "1";
		}
		case "getStow": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			if (u != null)
				for (String aid : stows(u)) {
					JSONObject r = row(merchant(aid));
					if (r.optString("rjxf").equals("0"))
						r.put("rjxf", "");
					l.add(r);
				}
			return page(l, p("limit"));
		}
		case "delstow":
			return u != null && stows(u).remove(p("aid")) ? "1" : "0";
		case "getfeedback": {
			JSONArray a = new JSONArray();
			for (int i = comments.size() - 1; i >= 0; i--) {
				JSONObject c = comments.get(i);
				if (!c.optString("aid").equals(p("aid")))
					continue;
				JSONObject w = find(users, "mid", c.optString("mid"));
				if (w == null)
					w = new JSONObject();
				a.put(pick(c, "id", "dtime", "msg", "type", "voice").put("username", w.optString("uname"))
						.put("leb_num", w.optString("leb_num")).put("face", w.optString("face")));
			}
			return a;
		}
		case "feedbackV2": {
			JSONObject r = new JSONObject().put("success", 0);
			String voice = "";
			if (p("type").equals("voice")) {
				Object[] f = multipart(contentType, body);
				if (f != null) {
					voice = "/uploads/voice/" + f[0];
					files.put(voice, (byte[]) f[1]);
				}
			}
			if (u == null)
				return r.put("message", "请先登录");
			if (merchant(p("aid")) == null)
				return r.put("message", "商户不存在");
			if (p("type").equals("voice") ? voice.equals("") : p("msg").equals(""))
				return r.put("message", "评论内容不能为空");
			comments.add(new JSONObject().put("id", id()).put("aid", p("aid")).put("mid", u.optString("mid"))
					.put("msg", p("msg")).put("type", p("type").equals("voice") ? "voice" : "msg")
					.put("voice", voice).put("dtime", String.valueOf(now())));
			add(u, "leb_num", 10);
			return r.put("success", 1).put("message", "评论成功，乐币+10");
		}
		case "askForDiscount": {
			JSONObject m = merchant(p("aid"));
			if (m == null)
				return result(0, "商户不存在");
			add(m, "demanded", 1);
			asks.add(new JSONObject().put("aid", p("aid")).put("mid", p("mid")).put("msg", p("msg")));
			return result(1, "索要成功，商家已收到");
		}

		// ---- coupons
		case "choujiang": {
			JSONObject a = act(p("aid"));
			if (u == null)
				return "请先登录";
			if (a == null)
				return "活动不存在";
			if (num(u, "leb_num") < 5)
				return "乐币不足";
			add(u, "leb_num", -5);
			add(u, "pai_num", 1);
			// the 1st, 3rd, 5th ... draw of a user at an act wins while coupons are left
			JSONObject lq = count("draw|" + u.optString("mid") + "|" + a.optString("id")) % 2 == 0 ? issue(u, a) : null;
			return lqFields(a, lq).put("flag", lq == null ? 0 : 1);
		}
		case "guajiang": {
			JSONObject a = act(seed.optString("guajiangAct"));
			if (u == null)
				return lqFields(a, null).put("flag", 0);
			String k = u.optString("mid") + "|" + today;
			JSONObject lq = lqByCode(scratch.containsKey(k) ? scratch.get(k) : "");
			if (!scratch.containsKey(k)) {
				lq = issue(u, a);
				scratch.put(k, lq == null ? "" : lq.optString("id"));
			}
			// one card a day: shown until its coupon is saved
			boolean win = lq != null && !lq.optBoolean("saved");
			return lqFields(a, win ? lq : null).put("flag", win ? 1 : 0);
		}
		case "yaoTag": {
			if (u == null)
				return result(0, "请先登录");
			// kinds in turn per user: lequan, commodity, points, leb, nothing
			int n = count("shake|" + u.optString("mid"));
			JSONObject msg = null;
			if (n % 5 == 0) {
				JSONObject a = act(seed.optString("shakeAct")), lq = issue(u, a);
				if (lq != null)
					msg = lqFields(a, lq).put("tag", "lequan");
			} else if (n % 5 == 1) {
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (JSONObject g : goods)
					if (num(g, "surplus") > 0)
						l.add(g);
				if (l.size() > 0) {
					JSONObject g = l.get(n / 5 % l.size());
					msg = new JSONObject().put("tag", "commodity").put("id", g.optString("aid")).put("title", g.optString("title"));
				}
			} else if (n % 5 == 2) {
				add(u, "scores", 20);
				msg = new JSONObject().put("tag", "points").put("message", "20");
			} else if (n % 5 == 3) {
				add(u, "leb_num", 10);
				msg = new JSONObject().put("tag", "leb").put("message", "10");
			}
			return msg == null ? result(0, "很遗憾，什么也没摇到") : new JSONObject().put("success", 1).put("msg", msg);
		}
		case "addlejuan": {
			JSONObject lq = lqByCode(p("le_bh"));
			if (u == null || lq == null || !lq.optString("mid").equals(u.optString("mid")))
				return "0";
			if (lq.optBoolean("saved"))
				return "2";
			lq.put("saved", true).put("dtime", String.valueOf(now()));
			return "1";
		}
		case "getlejuan": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			String order = p("order");
			for (int i = lequans.size() - 1; u != null && i >= 0; i--) {
				JSONObject lq = lequans.get(i);
				if (!lq.optBoolean("saved") || !lq.optString("mid").equals(u.optString("mid")))
					continue;
				boolean used = lq.optString("used").equals("1"), exp = !used && expired(lq);
				if ((order.equals("未使用") && (used || exp)) || (order.equals("已使用") && !used)
						|| (order.equals("已过期") && !exp))
					continue;
				JSONObject a = act(lq.optString("act")), f = lqFields(a, lq);
				l.add(pick(f, "le_bh", "aid", "z_type", "title", "address", "phone", "note", "litpic", "zk_name",
						"leinfo", "notice", "weidu", "jingdu").put("id", lq.optString("id"))
						.put("used", lq.optString("used")).put("zhekou", a.optString("zk"))
						.put("le_end", a.optString("endtime")));
			}
			return page(l, p("limit"));
		}
		case "dellejuan": {
			JSONObject lq = lqByCode(p("id"));
			return u != null && lq != null && lq.optString("mid").equals(u.optString("mid")) && lequans.remove(lq)
					? "1" : "0";
		}
		case "yanzhenglq": {
			// "1" checked (now used), "0" wrong shop password, "2" already used, "3" expired, "-1" no such coupon
			JSONObject lq = lqByCode(p("id"));
			if (lq == null)
				return "-1";
			if (lq.optString("used").equals("1"))
				return "2";
			if (expired(lq))
				return "3";
			if (!merchant(act(lq.optString("act")).optString("aid")).optString("pwd").equals(p("pwd")))
				return "0";
			lq.put("used", "1").put("price", p("price"));
			return "1";
		}

		// ---- messages
		case "getmsgnum": {
			int n = 0;
			for (JSONObject m : messages)
				if (u != null && m.optString("mid").equals(u.optString("mid")) && !m.optBoolean("read"))
					n++;
			return String.valueOf(n);
		}
		case "shortmsg": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int i = messages.size() - 1; u != null && i >= 0; i--)
				if (messages.get(i).optString("mid").equals(u.optString("mid")))
					l.add(messages.get(i));
			JSONObject pg = page(l, p("limit"));
			JSONArray a = pg.getJSONArray("pagelist"), out = new JSONArray();
			for (int i = 0; i < a.length(); i++) {
				a.getJSONObject(i).put("read", true); // listed = read
				out.put(pick(a.getJSONObject(i), "id", "act_id", "subject", "sendtime", "message", "url"));
			}
			return pg.put("pagelist", out);
		}
		case "delmsg":
			return messages.remove(find(messages, "id", p("id"))) ? "1" : "0";

		// ---- points shop, coins, addresses, orders
		case "commodityList": {
			int low = toInt(p("points")), have = u == null ? 0 : num(u, "scores");
			int high = low >= 3001 ? Integer.MAX_VALUE : low == 1 ? 1000 : low + 999;
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject g : goods) {
				int pts = num(g, "points");
				if ((low > 0 && (pts < low || pts > high))
						|| (p("me").equals("1") && (pts > have || num(g, "surplus") <= 0)))
					continue;
				l.add(pick(g, "aid", "points", "price", "brand", "total", "surplus", "title", "litpic"));
			}
			if (p("order").equals("points"))
				Collections.sort(l, (a, b) -> num(a, "points") - num(b, "points"));
			return page(l, p("limit"));
		}
		case "commodityDetail": {
			JSONObject g = find(goods, "aid", p("cid"));
			return g == null ? "0" : pick(g, "aid", "title", "litpic", "body", "points", "price", "brand", "total",
					"surplus", "imgurls");
		}
		case "Leb2Score": {
			int leb = toInt(p("leb"));
			if (u == null)
				return result(0, "请先登录");
			if (leb < 10)
				return result(0, "至少兑换10乐币");
			if (leb > num(u, "leb_num"))
				return result(0, "乐币不足");
			add(u, "leb_num", -leb / 10 * 10);
			add(u, "scores", leb / 10);
			return result(1, "兑换成功，积分+" + leb / 10);
		}
		case "invite2Score": {
			int nums = Math.max(0, toInt(p("nums")));
			if (u == null)
				return result(0, "请先登录");
			add(u, "scores", 5 * nums);
			return result(1, "邀请成功，积分+" + 5 * nums);
		}
		case "getUserinfos": {
			JSONArray a = new JSONArray();
			for (JSONObject x : addresses)
				if (u != null && x.optString("mid").equals(u.optString("mid")))
					a.put(x);
			return a;
		}
		case "addUserinfos":
		case "updateUserinfos": {
			if (u == null)
				return result(0, "请先登录");
			if (p("consignee").equals("") || p("address").equals("") || p("tel").equals(""))
				return result(0, "请填写收货人、地址和电话");
			JSONObject x = act.equals("addUserinfos") ? null : address(u, p("id"));
			if (x == null && act.equals("updateUserinfos"))
				return result(0, "地址不存在");
			if (x == null) {
				x = new JSONObject().put("id", id()).put("mid", u.optString("mid")).put("email", u.optString("email"))
						.put("tag", firstAddress(u) == null ? 1 : 0);
				addresses.add(x);
			}
			for (String k : new String[] { "consignee", "address", "zip", "tel" })
				x.put(k, p(k));
			return result(1, act.equals("addUserinfos") ? "添加成功" : "修改成功");
		}
		case "delUserinfos": {
			JSONObject x = u == null ? null : address(u, p("id"));
			if (x == null)
				return result(0, "地址不存在");
			addresses.remove(x);
			JSONObject first = firstAddress(u);
			if (x.optInt("tag") == 1 && first != null)
				first.put("tag", 1);
			return result(1, "删除成功");
		}
		case "commodityOrder": {
			JSONObject g = find(goods, "aid", p("cid")), x = u == null ? null : address(u, p("uid"));
			if (u == null)
				return result(0, "请先登录");
			if (g == null || num(g, "surplus") <= 0)
				return result(0, "商品已兑完");
			if (x == null)
				return result(0, "请选择收货地址");
			if (num(u, "scores") < num(g, "points"))
				return result(0, "积分不足");
			add(u, "scores", -num(g, "points"));
			add(g, "surplus", -1);
			orders.add(new JSONObject().put("oid", id()).put("mid", u.optString("mid")).put("stime", String.valueOf(now()))
					.put("aid", g.optString("aid")).put("title", g.optString("title")).put("scores", g.optString("points"))
					.put("consignee", x.optString("consignee")).put("address", x.optString("address"))
					.put("litpic", g.optString("litpic")).put("state", 1));
			return result(1, "兑换成功");
		}
		case "getOrderList": {
			JSONArray a = new JSONArray();
			for (int i = orders.size() - 1; i >= 0; i--)
				if (u != null && orders.get(i).optString("mid").equals(u.optString("mid")))
					a.put(orders.get(i));
			return a;
		}
		}
		return null;
	}

	List<String> stows(JSONObject u) {
		List<String> s = stows.get(u.optString("mid"));
		if (s == null)
			stows.put(u.optString("mid"), s = new ArrayList<String>());
		return s;
	}

	JSONObject address(JSONObject u, String id) {
		for (JSONObject x : addresses)
			if (x.optString("mid").equals(u.optString("mid")) && x.optString("id").equals(id))
				return x;
		return null;
	}

	JSONObject firstAddress(JSONObject u) {
		for (JSONObject x : addresses)
			if (x.optString("mid").equals(u.optString("mid")))
				return x;
		return null;
	}

	// ------------------------------------------------------------------ HTTP
	public void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getRawPath(), q = ex.getRequestURI().getRawQuery();
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (path.startsWith("/api/")) {
				Object out;
				synchronized (this) {
					p = query(q, "UTF-8");
					out = api(p("act"), ct, body);
				}
				if (out == null)
					send(ex, 404, "text/plain", "unknown act".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "text/html; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/receive.php")) {
				send(ex, 200, "text/html; charset=utf-8", upload(ct, body).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/oauth/")) {
				renren(ex, path, query(path.equals("/oauth/token") ? new String(body, StandardCharsets.UTF_8) : q, "UTF-8"));
			} else if (path.startsWith("/sms/")) {
				Map<String, String> sp = query(q, "GBK");
				String phone = sp.get("handtel"), text = sp.get("sendcontent");
				boolean ok = phone != null && !phone.equals("") && text != null && !text.equals("");
				// Unlike the gateway, no message goes out: the text is kept only as a JVM system
				// property, so a later send to the same number overwrites it and lastSms sees just
				// the newest one.
				if (ok)
					System.setProperty("stubserver.sms." + phone, text);
				send(ex, 200, "text/plain", (ok ? "1" : "-2").getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] f;
				synchronized (this) {
					f = files.get(path);
				}
				// Paths that were not uploaded in this run are never fetched from the real hosts.
				// Any .amr path gets the same half second of silence, and a missing file under
				// /uploads/userup/ gets 404. Every other path gets a 64x64 PNG whose single colour
				// comes from the path's hash, with each channel masked into 0x40..0x7f, so those
				// image URLs answer 200 even when no such image exists.
				if (f != null)
					send(ex, 200, path.endsWith(".amr") ? "audio/amr" : "image/jpeg", f);
				else if (path.endsWith(".amr"))
					send(ex, 200, "audio/amr", amr());
				else if (path.startsWith("/uploads/userup/"))
					send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "image/png", png(path.hashCode() & 0x7f7f7f | 0x404040));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception e2) {
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * Renren OAuth: authorize redirects to redirect_uri with a code for the handed account (or with
	 * error=access_denied when none); token trades that code for a token and the account's id and name.
	 */
	synchronized void renren(HttpExchange ex, String path, Map<String, String> m) throws Exception {
		// Unlike a real OAuth authorize page, nothing is shown to the user. The answer is an
		// immediate 302 to redirect_uri. The code stays in scratch until /oauth/token removes it,
		// so each code can be traded only once, and a code issued while no account was handed is
		// refused with 401.
		if (path.equals("/oauth/authorize")) {
			String account = System.getProperty("stubserver.renren"), code = "rr" + id();
			if (account != null)
				scratch.put("renren|" + code, account);
			ex.getResponseHeaders().set("Location", m.get("redirect_uri")
					+ (account == null ? "?error=access_denied" : "?code=" + code));
			send(ex, 302, "text/plain", new byte[0]);
			return;
		}
		String account = scratch.remove("renren|" + m.get("code"));
		if (account == null) {
			send(ex, 401, "application/json", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String[] a = account.split(",", 2);
		JSONObject out = new JSONObject().put("access_token", "renren-token-" + a[0]).put("expires_in", 2592000)
				.put("refresh_token", "renren-refresh-" + a[0])
				.put("user", new JSONObject().put("id", Long.parseLong(a[0])).put("name", a[1]));
		send(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Avatar upload: the file (named "<mid>.jpg" by the app) is kept as /uploads/userup/<name> and, for a member, /uploads/userup/<mid>/myface.jpg. */
	synchronized String upload(String ct, byte[] body) throws Exception {
		Object[] f = multipart(ct, body);
		if (f == null)
			return "0";
		String name = (String) f[0];
		files.put("/uploads/userup/" + name, (byte[]) f[1]);
		JSONObject u = find(users, "mid", name.replaceAll("\\.[^.]*$", ""));
		if (u != null) {
			files.put("/uploads/userup/" + u.optString("mid") + "/myface.jpg", (byte[]) f[1]);
			u.put("face", "/uploads/userup/" + u.optString("mid") + "/myface.jpg");
		}
		return "1";
	}

	/** The first file part of a multipart body: { file name, bytes }, or null. */
	static Object[] multipart(String ct, byte[] body) {
		if (ct == null || !ct.contains("boundary="))
			return null;
		String b = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
		String s = new String(body, StandardCharsets.ISO_8859_1);
		for (int i = s.indexOf(b); i >= 0;) {
			int h = s.indexOf("\r\n\r\n", i), next = s.indexOf("\r\n" + b, h);
			if (h < 0 || next < 0)
				return null;
			String head = s.substring(i, h);
			int fn = head.indexOf("filename=\"");
			if (fn >= 0) {
				String name = head.substring(fn + 10, head.indexOf('"', fn + 10));
				name = name.substring(name.lastIndexOf('/') + 1);
				byte[] data = new byte[next - h - 4];
				System.arraycopy(body, h + 4, data, 0, data.length);
				return name.equals("") ? null : new Object[] { name, data };
			}
			i = next + 2;
		}
		return null;
	}

	static Map<String, String> query(String q, String charset) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : q == null ? new String[0] : q.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0)
				m.put(URLDecoder.decode(kv.substring(0, e), charset), URLDecoder.decode(kv.substring(e + 1), charset));
		}
		return m;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}

	/** A 64x64 one-colour PNG. */
	static byte[] png(int rgb) throws Exception {
		int w = 64;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < w; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		byte[] buf = new byte[65536];
		byte[] z = java.util.Arrays.copyOf(buf, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream i = new DataOutputStream(ihdr);
		i.writeInt(w);
		i.writeInt(w);
		i.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(o, "IHDR", ihdr.toByteArray());
		chunk(o, "IDAT", z);
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(DataOutputStream o, String type, byte[] data) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		o.writeInt(data.length);
		o.write(type.getBytes(StandardCharsets.US_ASCII));
		o.write(data);
		o.writeInt((int) crc.getValue());
	}

	/** A short AMR-NB file: the header and 25 silent 4.75 kbit/s frames (half a second). */
	static byte[] amr() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
		for (int f = 0; f < 25; f++) {
			out.write(0x04);
			out.writeBytes(new byte[12]);
		}
		return out.toByteArray();
	}
}
