/*
 * Stand-in for the app's HTTP API server (CommToolkit.ADDRESS_IP; shared/api.md lists what the app
 * calls). A small working replacement on 127.0.0.1: every answer is computed from an in-memory store
 * loaded from stubs/server/seed.json, and logins, profile edits, collections, comments and claimed
 * gifts change later answers. Pictures are solid-colour PNGs made here.
 * Run from the project root: java -cp <classes>:<android-all jar> stubserver.ApiServer <port>
 */
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every request on a cached pool of daemon threads, but answer is synchronized, so reads
 * and edits of db and the per-request host field happen one request at a time.
 */
public class ApiServer implements HttpHandler {
	/**
	 * Every API path must start with this prefix; any other path outside /img/ makes answer return
	 * null, which handle turns into a 404.
	 */
	static final String BASE = "/mobile/android_appgameportal_1.0_android/";
	/**
	 * Rows per page in page(): page n covers indexes (n-1)*10 to n*10-1, so with 25 rows page 2
	 * gives rows 10 to 19 and the page count is 3.
	 */
	static final int SIZE = 10;
	/**
	 * Labels for a gift's type field, indexed by type modulo 3 in giftPage.
	 */
	static final String[] GIFT_TYPES = {"手游礼包", "预定礼包", "淘号礼包"};
	private static ApiServer shared;
	private HttpServer http;
	private ExecutorService pool;
	/**
	 * The whole store as one JSON tree read from seed.json, with tables as arrays under keys such
	 * as users, games, arts, gifts and comments; handlers edit these rows in place, so changes
	 * last only as long as this object.
	 */
	private final JSONObject db;
	/**
	 * Scheme and host of the request being answered, set at the start of answer and read by img
	 * and link, so their URLs are only right while answer holds the lock.
	 */
	private String host;

	private ApiServer(JSONObject db) {
		this.db = db;
	}

	/**
	 * Reads the seed before binding the socket, so a broken seed file fails as an IOException and
	 * no port is taken; port 0 lets the system choose one, read back with port().
	 */
	public static ApiServer start(int port) throws IOException {
		ApiServer s;
		try {
			s = new ApiServer(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), UTF_8)));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		// Binds to the loopback address only, so the server cannot be reached from other machines.
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// One context covers every path; handle itself tells pictures from API calls.
		s.http.createContext("/", s);
		// Daemon threads do not keep the JVM alive once tests end; the pool is kept in a field so
		// stop() can shut it down.
		s.http.setExecutor(s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-api");
			t.setDaemon(true);
			return t;
		}));
		s.http.start();
		return s;
	}

	/** The one server of this JVM, started on a free port; sets gameportal.address to it. */
	public static synchronized ApiServer shared() throws IOException {
		// Only the first call starts a server and sets the property, so every later caller in the
		// JVM gets the same server and address.
		if (shared == null) {
			shared = start(0);
			System.setProperty("gameportal.address", "http://127.0.0.1:" + shared.port());
		}
		return shared;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/**
	 * Stops without waiting for open exchanges, then ends the pool threads; the shared field is
	 * not reset here.
	 */
	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("http://127.0.0.1:" + start(Integer.parseInt(args[0])).port());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			String path = ex.getRequestURI().getRawPath();
			// For /img/a12.png the name is a12; the picture depends only on that name, so one URL
			// always gives the same colour.
			if (path.startsWith("/img/")) {
				body = png(path.substring(5).replace(".png", ""));
				type = "image/png";
			} else {
				// answer returns a JSONObject or JSONArray for data calls and a String for HTML
				// pages; null means no route matched.
				Object r = answer(ex, path);
				if (r == null) {
					code = 404;
					r = res("0", "no such endpoint");
				}
				if (r instanceof String) type = "text/html; charset=utf-8";
				body = r.toString().getBytes(UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = String.valueOf(e).getBytes(UTF_8);
			type = "text/plain; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// The length is the byte count of the UTF-8 body, not its character count, which differ
		// for Chinese text.
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Path: BASE + module/action/token[/key/value]...; a POST adds its form fields. */
	private synchronized Object answer(HttpExchange ex, String path) throws IOException {
		// Paths look like BASE + news/getNewsContent/token/contentid/7: s[0] and s[1] form the
		// action, s[2] is skipped, and key/value pairs start at index 3.
		if (!path.startsWith(BASE)) return null;
		// Links in answers use the Host header the client sent, so pictures and page links point
		// back at the address the client actually used.
		String h = ex.getRequestHeaders().getFirst("Host");
		host = "http://" + (h != null ? h : "127.0.0.1:" + port());
		// Unescaped non-ASCII bytes in the raw path come through as one char per byte; re-reading
		// them as ISO-8859-1 bytes and decoding as UTF-8 gives back the Chinese text.
		if (path.chars().anyMatch(c -> c > 127)) path = new String(path.getBytes(ISO_8859_1), UTF_8);
		// The -1 limit keeps trailing empty segments, so a path ending in /type/ still gives key
		// type an empty value.
		String[] s = path.substring(BASE.length()).split("/", -1);
		Map<String, String> p = new HashMap<String, String>();
		// A key without a following value gets an empty string: .../page/2/type gives page=2 and
		// type="".
		for (int i = 3; i < s.length; i += 2) p.put(dec(s[i]), i + 1 < s.length ? dec(s[i + 1]) : "");
		// Form fields are read after the path pairs, so a POST field replaces a path pair of the
		// same name.
		if ("POST".equals(ex.getRequestMethod())) {
			for (String kv : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				int i = kv.indexOf('=');
				// Fields without '=' or with an empty name are dropped.
				if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		}
		return s.length < 2 ? null : route(s[0] + "/" + s[1], p);
	}

	private Object route(String act, Map<String, String> p) {
		// Missing parameters become empty strings, so lookups by them find nothing instead of
		// throwing; u is the user row for uid, or null.
		String id = p.getOrDefault("id", ""), cid = p.getOrDefault("contentid", ""), uid = p.getOrDefault("uid", "");
		JSONObject u = uid.isEmpty() ? null : find("users", "uid", uid);
		switch (act) {
		case "news/getTypes":
			return db.optJSONArray("cats");
		case "news/getNewsByType":
			return page(byDate(where("arts", "cat", p.get("type"))), p, "page", this::artRow);
		// Each focus row becomes one slide; if its art id matches no article it is sent as an ad
		// (ad 1) with its own title and url, otherwise with the article's title, page link and
		// comment count. i counts from 1, giving pictures focus1, focus2 and so on.
		case "news/photoNews": {
			JSONArray r = new JSONArray();
			int i = 0;
			for (JSONObject f : rows("focus")) {
				JSONObject a = find("arts", "id", str(f, "art"));
				i++;
				r.put(a == null ? obj("contentid", "", "title", str(f, "title"), "thumb", img("focus" + i), "url", str(f, "url"), "ad", "1", "total_comment", 0)
						: obj("contentid", a.opt("id"), "title", str(a, "title"), "thumb", img("focus" + i), "url", artUrl(str(a, "id")),
								"ad", "0", "total_comment", comments("cms", str(a, "id"), null).size()));
			}
			return r;
		}
		case "news/getNewsContent":
			// A missing or non-numeric page parameter means page 1.
			return article(find("arts", "id", cid), num(p.get("page"), 1));
		case "news/getCmsBaseComment":
			return commentPage(find("arts", "id", cid), "cms");
		case "apps/getAppComment":
			return commentPage(find("games", "id", cid), "app");
		case "news/submitCms":
		// Both comment actions share one body and store comments with the short keys k (kind), o
		// (item id), u (user id), n (name), d (time) and c (text) that comments() and author()
		// read.
		case "apps/submitApp": {
			boolean app = act.startsWith("apps");
			String o = p.getOrDefault("objid", ""), text = p.getOrDefault("content", "").trim();
			// Refused when the item id is unknown or the trimmed text is empty.
			if (find(app ? "games" : "arts", "id", o) == null || text.isEmpty()) return obj("status", "0", "info", "评论失败");
			JSONObject c = obj("k", app ? "app" : "cms", "o", o, "u", p.getOrDefault("user_id", "0"), "n", p.getOrDefault("user_name", ""), "d", now(), "c", text);
			// Only game comments keep a grade, clamped to 1..5: 9 is stored as 5, 0 as 1, and a
			// missing grade as 5.
			if (app) put(c, "g", Math.max(1, Math.min(5, num(p.get("grade"), 5))));
			// Appending keeps the comments table in posting order, which comments() reverses to
			// show newest first.
			db.optJSONArray("comments").put(c);
			return obj("status", "1", "info", "评论成功");
		}
		case "news/shareArticle": {
			JSONObject a = find("arts", "id", cid);
			if (a == null) return res("0", "文章不存在");
			// The summary is the first page with newlines removed, cut to at most 60 characters.
			String t = a.optJSONArray("pages").optString(0).replace("\n", "");
			return obj("title", str(a, "title"), "url", artUrl(cid), "image", img("a" + cid), "data", t.substring(0, Math.min(60, t.length())));
		}
		case "apps/shareApp": {
			JSONObject g = find("games", "id", id);
			if (g == null) return res("0", "游戏不存在");
			return obj("title", str(g, "title"), "url", link("apps/getAppsInfo", "/id/" + id), "image", img("g" + id), "data", str(g, "desc"));
		}
		case "apps/getList": {
			List<JSONObject> l = match(p);
			// Order publish_time sorts by the time text, latest first; any other order sorts by
			// rank ascending.
			l.sort("publish_time".equals(p.get("order")) ? (a, b) -> str(b, "time").compareTo(str(a, "time")) : Comparator.comparingInt(g -> g.optInt("rank")));
			return page(l, p, "pages", this::gameRow);
		}
		case "apps/countAppsByCondition":
			// Counts with the same filter as apps/getList, so the total agrees with that list.
			return obj("total", match(p).size());
		case "apps/appsCategory": {
			// One paragraph per filter row; each option links to apps/getList with its key/value
			// pair in the path, where match() uses it as a filter, and repeats the pair in the
			// query string.
			StringBuilder b = new StringBuilder();
			for (JSONObject f : rows("filters")) {
				String k = str(f, "key");
				b.append("<p><b>").append(esc(str(f, "name"))).append("</b>：");
				JSONArray o = f.optJSONArray("opts");
				for (int i = 0; i < o.length(); i++) {
					// Each option is a two-element array of value and label, the shape label()
					// also reads.
					String v = o.optJSONArray(i).optString(0);
					b.append("<a href=\"").append(link("apps/getList", "/" + k + "/" + v)).append("?key=").append(k).append("&value=").append(v)
							.append("\">").append(esc(o.optJSONArray(i).optString(1))).append("</a> ");
				}
				b.append("</p>");
			}
			return html("游戏分类", b.toString());
		}
		case "apps/getAppsInfoTitle":
			return gameTitle(find("games", "id", id));
		case "apps/getAppsInfo":
			return gamePage(find("games", "id", id));
		case "apps/getAppsGonglve":
			// Guides are articles in the seed's guideCat category that belong to this game id,
			// newest first.
			return page(byDate(arts(str(db, "guideCat"), id)), p, "page", this::artRow);
		case "apps/getGiftsById":
			return page(where("gifts", "app", id), p, "page", this::giftRow);
		case "gifts/getAppsgift":
			return page(where("gifts", "type", p.get("type")), p, "page", this::giftRow);
		case "gifts/giftIndex":
			return giftPage(find("gifts", "gid", p.getOrDefault("giftid", "")));
		case "user/setGiftCollect":
			return claim(u, find("gifts", "gid", p.getOrDefault("gid", "")));
		case "user/setCollect":
			// Games go into the user's apps list and articles into arts; both lists hold only ids.
			return collect(u, "apps", "games", id, "游戏");
		case "user/collectArticle":
			return collect(u, "arts", "arts", cid, "文章");
		case "userLogin/login":
			return login(p);
		case "user/getUserIndex": {
			// Offers up to four top-ranked games the user has not collected; with no user, mine is
			// empty, so the first four by rank are offered and the counts come out zero.
			List<JSONObject> games = rows("games"), mine = mine(u, "apps", "games");
			games.sort(Comparator.comparingInt(g -> g.optInt("rank")));
			JSONArray rec = new JSONArray();
			for (JSONObject g : games) {
				// contains compares row objects by identity, which works because mine() returns
				// the same row objects that rows() reads from db.
				if (rec.length() < 4 && !mine.contains(g)) rec.put(obj("id", g.opt("id"), "title", str(g, "title"), "thumb", img("g" + str(g, "id"))));
			}
			return obj("nickname", str(u, "name"), "avator", img("u" + uid), "appsCollect", mine.size(), "articleCollect", mine(u, "arts", "arts").size(),
					"appsComment", comments("app", null, uid).size(), "cmsComment", comments("cms", null, uid).size(), "gifts", mine(u, "gifts", null).size(), "recApps", rec);
		}
		case "user/getUserInfo":
			return obj("nickname", str(u, "name"), "email", str(u, "email"), "phone", str(u, "phone"), "place", str(u, "place"));
		case "user/changeUserInfo": {
			if (u == null) return res("0", "请先登录");
			String nick = p.get("nickname");
			JSONObject other = nick == null ? null : find("users", "name", nick.trim());
			// A blank nickname or one held by another user is refused; sending one's own current
			// name passes because then other is u.
			if (nick != null && (nick.trim().isEmpty() || other != null && other != u)) return res("0", "昵称已被使用");
			for (String k : new String[] {"nickname", "email", "phone", "place"}) {
				// Only the fields sent are changed; nickname is stored under the name key.
				if (p.containsKey(k)) put(u, k.equals("nickname") ? "name" : k, p.get(k).trim());
			}
			return res("1", "保存成功");
		}
		case "user/appsCollect":
			return page(mine(u, "apps", "games"), p, "pages", this::gameRow);
		case "user/listArticle":
			return page(mine(u, "arts", "arts"), p, "page", this::artRow);
		case "user/giftsCollect":
			// A claimed entry holds only gid and code; name and end date come from the gift row,
			// and str gives empty text if that row is gone.
			return page(mine(u, "gifts", null), p, "page", m -> {
				JSONObject g = find("gifts", "gid", str(m, "gid"));
				return obj("gid", m.opt("gid"), "name", str(g, "name"), "end_date", str(g, "end"), "cdkey", str(m, "code"));
			});
		case "user/articleComment":
			// Each row is the article's list row plus the comment's author, text and the
			// commenter's picture.
			return page(comments("cms", null, uid), p, "page",
					c -> put(artRow(find("arts", "id", str(c, "o"))), "name", author(c), "content", str(c, "c"), "avatar", img("u" + uid)));
		case "user/appsComment":
			return page(comments("app", null, uid), p, "pages",
					c -> put(gameRow(find("games", "id", str(c, "o"))), "name", author(c), "content", str(c, "c"), "avatar", img("u" + uid)));
		}
		// Unknown actions give null, which handle turns into a 404.
		return null;
	}

	// ---- answers that need more than a line

	private JSONObject login(Map<String, String> p) {
		// An account is identified by site and oauth id together; a returning user keeps the
		// stored name, and the name sent only matters for a new account.
		String site = p.getOrDefault("from_site", ""), oid = p.getOrDefault("oauth_id", ""), name = p.getOrDefault("name", "").trim();
		if (name.isEmpty()) return res("0", "请输入用户名");
		JSONObject u = null;
		// Floor for new uids: with no seeded uid above 1000, the first new account gets 1001;
		// otherwise one more than the highest uid.
		int max = 1000;
		for (JSONObject o : rows("users")) {
			if (str(o, "site").equals(site) && str(o, "oid").equals(oid)) u = o;
			max = Math.max(max, o.optInt("uid"));
		}
		if (u == null) {
			// A name already used by another account gives status 2 and creates nothing.
			if (find("users", "name", name) != null) return res("2", "用户名“" + name + "”已被使用，请换一个");
			u = obj("uid", String.valueOf(max + 1), "site", site, "oid", oid, "name", name, "email", "", "phone", "", "place", "",
					"apps", new JSONArray(), "arts", new JSONArray(), "gifts", new JSONArray());
			db.optJSONArray("users").put(u);
		}
		return put(res("1", "登录成功"), "uid", str(u, "uid"), "username", str(u, "name"), "avator", img("u" + str(u, "uid")));
	}

	private JSONObject claim(JSONObject u, JSONObject g) {
		// Every answer carries data, empty when nothing was claimed.
		if (u == null || g == null) return put(res("0", u == null ? "请先登录" : "礼包不存在"), "data", "");
		for (JSONObject m : mine(u, "gifts", null)) {
			// Claiming the same gift again returns the code already given, with status 0.
			if (str(m, "gid").equals(str(g, "gid"))) return put(res("0", "您已领取过该礼包"), "data", str(m, "code"));
		}
		int left = g.optInt("left");
		if (left <= 0) return put(res("0", "礼包已领完"), "data", "");
		// The code comes from the gift id and the count left before this claim: gift 7 with 12
		// left gives GP7-0012 and leaves 11, so one gift's codes differ from each other while left
		// only goes down.
		String code = "GP" + str(g, "gid") + "-" + String.format("%04d", left);
		put(g, "left", left - 1);
		u.optJSONArray("gifts").put(obj("gid", g.opt("gid"), "code", code));
		return put(res("1", "领取成功"), "data", code);
	}

	/**
	 * The login check comes before the existence check, so a user who is not signed in always gets
	 * the login message.
	 */
	private JSONObject collect(JSONObject u, String list, String table, String id, String what) {
		JSONObject item = find(table, "id", id);
		if (u == null) return res("0", "请先登录");
		if (item == null) return res("0", what + "不存在");
		if (mine(u, list, table).contains(item)) return res("0", "您已收藏过该" + what);
		// Stores the id as the item holds it; mine() later reads it back as text and looks the row
		// up again.
		u.optJSONArray(list).put(item.opt("id"));
		return res("1", "收藏成功");
	}

	private JSONObject gameTitle(JSONObject g) {
		if (g == null) return res("0", "游戏不存在");
		String id = str(g, "id");
		// gonglve and gift are "1" or "0" flags telling whether guides or gifts exist for this
		// game.
		JSONObject d = obj("title", str(g, "title"), "thumb", img("g" + id), "star", str(g, "star"), "size", sizeStr(g), "type", label("type", str(g, "type")),
				"comments", comments("app", id, null).size(), "gonglve", arts(str(db, "guideCat"), id).isEmpty() ? "0" : "1",
				"gift", where("gifts", "app", id).isEmpty() ? "0" : "1");
		// Only the first review article in table order becomes pingce, with the game's score and
		// that article's comment count.
		List<JSONObject> review = arts(str(db, "reviewCat"), id);
		if (!review.isEmpty()) {
			String rid = str(review.get(0), "id");
			put(d, "pingce", obj("total", str(g, "score") + "分", "contentid", rid, "sum", comments("cms", rid, null).size()));
		}
		JSONArray dl = new JSONArray(), ks = g.optJSONArray("dl");
		// dl holds indexes into the seed's companies array; each becomes one download entry with
		// an apk URL built from the index and game id.
		for (int i = 0; i < ks.length(); i++) {
			dl.put(obj("download", "http://download.example.com/" + ks.optInt(i) + "/game" + id + ".apk", "company", db.optJSONArray("companies").optString(ks.optInt(i))));
		}
		return obj("data", put(d, "download", dl));
	}

	private String article(JSONObject a, int n) {
		if (a == null) return html("文章不存在", "<p>没有这篇文章。</p>");
		String id = str(a, "id");
		JSONArray pages = a.optJSONArray("pages");
		// The page is clamped to 1..page count, so page 0 of a three-page article shows page 1 and
		// page 99 shows page 3.
		n = Math.max(1, Math.min(n, pages.length()));
		StringBuilder b = new StringBuilder("<p><small>" + str(a, "date") + " · " + esc(str(find("cats", "id", str(a, "cat")), "name")) + "</small></p>");
		for (String para : pages.optString(n - 1).split("\n")) b.append("<p>").append(esc(para)).append("</p>");
		// Page links appear only when there is more than one page: the current number is bold, the
		// others link through fenye, and a next link follows unless this is the last page.
		if (pages.length() > 1) {
			b.append("<p>");
			for (int i = 1; i <= pages.length(); i++) b.append(i == n ? "<b>" + i + "</b> " : "<a href=\"" + fenye(id, i) + "\">" + i + "</a> ");
			if (n < pages.length()) b.append("<a href=\"").append(fenye(id, n + 1)).append("\">下一页</a>");
			b.append("</p>");
		}
		// An article tied to a game ends with a link to that game's page.
		JSONObject g = find("games", "id", str(a, "app"));
		if (g != null) {
			b.append("<p><a href=\"").append(link("apps/getAppsInfo", "/id/" + str(g, "id"))).append("?type=game&app_id=").append(str(g, "id"))
					.append("\">进入《").append(esc(str(g, "title"))).append("》专区</a></p>");
		}
		return html(str(a, "title"), b.toString());
	}

	private String commentPage(JSONObject o, String kind) {
		if (o == null) return html("评论", "<p>没有这个内容。</p>");
		List<JSONObject> l = comments(kind, str(o, "id"), null);
		StringBuilder b = new StringBuilder("<p>共 " + l.size() + " 条评论</p>");
		if (l.isEmpty()) b.append("<p>暂无评论，快来抢沙发吧。</p>");
		for (JSONObject c : l) {
			// Only game comments carry g, so only they show stars.
			b.append("<div><img src=\"").append(img("u" + str(c, "u"))).append("\" width=\"32\"> <b>").append(esc(author(c))).append("</b> ")
					.append(c.has("g") ? stars(c.optInt("g")) + " " : "").append("<small>").append(str(c, "d")).append("</small><p>")
					.append(esc(str(c, "c"))).append("</p></div>");
		}
		return html(str(o, "title") + " 的评论", b.toString());
	}

	private String gamePage(JSONObject g) {
		if (g == null) return html("游戏不存在", "<p>没有这个游戏。</p>");
		String[][] rows = {{"类别", label("fenlei", str(g, "fenlei"))}, {"类型", label("type", str(g, "type"))}, {"大小", sizeStr(g)},
				{"语言", label("lang", str(g, "lang"))}, {"评分", stars(g.optInt("star"))}, {"更新", str(g, "time")}, {"开发商", str(g, "co")}};
		StringBuilder b = new StringBuilder("<p><img src=\"" + img("g" + str(g, "id")) + "\" width=\"64\"></p><table>");
		for (String[] r : rows) b.append("<tr><td>").append(r[0]).append("</td><td>").append(esc(r[1])).append("</td></tr>");
		return html(str(g, "title"), b.append("</table><p>").append(esc(str(g, "desc"))).append("</p>").toString());
	}

	private String giftPage(JSONObject g) {
		if (g == null) return html("礼包不存在", "<p>没有这个礼包。</p>");
		// The type label is chosen by type modulo 3, so any integer type maps onto one of the
		// three labels.
		return html(str(g, "name"), "<p>所属游戏：" + esc(str(find("games", "id", str(g, "app")), "title")) + "</p><p>类型：" + GIFT_TYPES[g.optInt("type") % 3]
				+ "</p><p>礼包内容：" + esc(str(g, "desc")) + "</p><p>剩余：" + g.optInt("left") + " 个</p><p>有效期至：" + str(g, "end")
				+ "</p><p>使用方法：进入游戏后在“设置-兑换码”中输入礼包码。</p>");
	}

	// ---- rows of the lists

	private JSONObject page(List<JSONObject> l, Map<String, String> p, String pagesKey, Function<JSONObject, JSONObject> row) {
		// Page 0 or below, or a page past the end, gives an empty data array, while total and the
		// page count stay correct.
		int n = num(p.get("page"), 1);
		JSONArray d = new JSONArray();
		for (int i = Math.max(0, (n - 1) * SIZE); i < Math.min(l.size(), n * SIZE); i++) d.put(row.apply(l.get(i)));
		// The page count is total divided by ten rounded up, and at least 1 for an empty list;
		// pagesKey lets each endpoint use its own name for it, page or pages.
		return obj("total", l.size(), pagesKey, Math.max(1, (l.size() + SIZE - 1) / SIZE), "data", d);
	}

	private JSONObject artRow(JSONObject a) {
		String id = str(a, "id");
		return obj("contentid", a.opt("id"), "title", str(a, "title"), "date", str(a, "date"), "icon", str(a, "icon"), "thumb", img("a" + id), "url", artUrl(id),
				"comments", comments("cms", id, null).size());
	}

	private JSONObject gameRow(JSONObject g) {
		return obj("id", g.opt("id"), "title", str(g, "title"), "thumb", img("g" + str(g, "id")), "star", str(g, "star"), "size_str", sizeStr(g),
				"type_str", label("type", str(g, "type")));
	}

	private JSONObject giftRow(JSONObject g) {
		return obj("gid", g.opt("gid"), "name", str(g, "name"), "company", str(find("games", "id", str(g, "app")), "co"), "remaining", g.optInt("left"),
				"thumb", img("g" + str(g, "app")), "app_id", g.opt("app"), "gift_type", g.opt("type"), "end_date", str(g, "end"));
	}

	// ---- store look-ups

	private List<JSONObject> rows(String table) {
		// Builds a new list of the same row objects, so sorting the list leaves the stored order
		// alone while edits to a row change the store.
		JSONArray a = db.optJSONArray(table);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	/**
	 * Compares text, so a numeric id 5 in the seed matches the parameter "5".
	 */
	private List<JSONObject> where(String table, String key, String value) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : rows(table)) if (str(o, key).equals(value)) l.add(o);
		return l;
	}

	/**
	 * The first match in table order, or null.
	 */
	private JSONObject find(String table, String key, String value) {
		List<JSONObject> l = where(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	private List<JSONObject> arts(String cat, String app) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : where("arts", "cat", cat)) if (str(a, "app").equals(app)) l.add(a);
		return l;
	}

	/** A user's list, newest first: ids looked up in table, or the entries themselves (table null). */
	private List<JSONObject> mine(JSONObject u, String list, String table) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = u == null ? new JSONArray() : u.optJSONArray(list);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = table == null ? a.optJSONObject(i) : find(table, "id", a.optString(i));
			if (o != null) l.add(0, o);
		}
		return l;
	}

	/** Comments of a kind (cms: article, app: game), on an item and/or by a user, newest first. */
	private List<JSONObject> comments(String kind, String on, String by) {
		// Either filter may be null to skip it; add(0, …) turns posting order into newest first.
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : where("comments", "k", kind)) {
			if ((on == null || str(c, "o").equals(on)) && (by == null || str(c, "u").equals(by))) l.add(0, c);
		}
		return l;
	}

	/**
	 * Every parameter other than order and page must equal the game's attribute; attr gives null
	 * for any other key, so an unknown parameter such as id leaves no game in the list.
	 */
	private List<JSONObject> match(Map<String, String> p) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject g : rows("games")) {
			boolean ok = true;
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (!e.getKey().matches("order|page") && !e.getValue().equals(attr(g, e.getKey()))) ok = false;
			}
			if (ok) l.add(g);
		}
		return l;
	}

	/** The filter page's attribute k of a game; size is a class of its megabytes. */
	private static String attr(JSONObject g, String k) {
		// Size classes: under 20 MB is "1", under 100 MB is "2", otherwise "3", so 45.5 MB gives
		// "2"; a missing mb reads as NaN, which fails both tests and gives "3".
		if (k.equals("size")) {
			double mb = g.optDouble("mb");
			return mb < 20 ? "1" : mb < 100 ? "2" : "3";
		}
		return k.matches("fenlei|type|star|lang") ? str(g, k) : null;
	}

	/**
	 * Turns a stored option value into its label using the filter row with that key; an unknown
	 * value gives an empty string.
	 */
	private String label(String key, String value) {
		for (JSONObject f : where("filters", "key", key)) {
			JSONArray o = f.optJSONArray("opts");
			for (int i = 0; i < o.length(); i++) if (o.optJSONArray(i).optString(0).equals(value)) return o.optJSONArray(i).optString(1);
		}
		return "";
	}

	private String author(JSONObject c) {
		JSONObject u = find("users", "uid", str(c, "u"));
		// Comments with an empty or 0 user id show as anonymous; otherwise the user's current name
		// is used, so a rename also changes older comments, and the name saved with the comment is
		// used only when no such user exists.
		return str(c, "u").matches("0?") ? "匿名网友" : u != null ? str(u, "name") : str(c, "n");
	}

	/**
	 * Sorts in place by comparing date text, latest first, which matches date order only while
	 * every date uses the same zero-padded format.
	 */
	private static List<JSONObject> byDate(List<JSONObject> l) {
		l.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
		return l;
	}

	// ---- small helpers

	private String img(String name) {
		// Relies on host, so it must run inside answer.
		return host + "/img/" + name + ".png";
	}

	private String link(String act, String pairs) {
		// Puts 0 where the token segment goes, which answer skips, then the key/value pairs.
		return host + BASE + act + "/0" + pairs;
	}

	private String artUrl(String id) {
		return link("news/getNewsContent", "/contentid/" + id);
	}

	private String fenye(String id, int page) {
		// Carries the page both as a path pair, which answer reads, and in the query string.
		return link("news/getNewsContent", "/contentid/" + id + "/page/" + page) + "?type=fenye&page=" + page;
	}

	private static String sizeStr(JSONObject g) {
		// 45.5 MB gives "45.5M".
		return String.format("%.1fM", g.optDouble("mb"));
	}

	private static String stars(int n) {
		// 3 gives three filled stars and then two empty ones; n must lie between 0 and 5 for both
		// substrings to exist.
		return "★★★★★".substring(0, n) + "☆☆☆☆☆".substring(n);
	}

	private static String str(JSONObject o, String k) {
		// A null row or a missing key gives an empty string, so chained calls such as
		// str(find(...), k) do not throw on missing data.
		return o == null || !o.has(k) ? "" : String.valueOf(o.opt(k));
	}

	/**
	 * Null, blank or non-numeric text gives def; null fails on trim, and that exception is caught
	 * here too.
	 */
	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String dec(String s) {
		try {
			// A plus is escaped before decoding so it stays a plus instead of becoming a space; a
			// broken % escape leaves the segment as sent.
			return URLDecoder.decode(s.replace("+", "%2B"), UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String now() {
		// Local time to the minute, stored as each comment's d and only shown; list order comes
		// from posting order, not from this text.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/**
	 * Status/message answer; callers add more keys with put.
	 */
	private static JSONObject res(String status, String message) {
		return obj("status", status, "message", message);
	}

	/**
	 * Arguments alternate key and value, for example obj("total", 3, "data", d).
	 */
	private static JSONObject obj(Object... kv) {
		return put(new JSONObject(), kv);
	}

	private static JSONObject put(JSONObject o, Object... kv) {
		try {
			// Keys must be Strings at even positions; a JSONException, for example for a NaN
			// value, becomes an IllegalStateException, which handle reports as a 500.
			for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	private static String esc(String s) {
		// & is replaced first so the entities added next are not escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The title is escaped, but body goes in as is, so callers escape their own text in it.
	 */
	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	/** A 48x48 PNG of one colour picked from the name, so different pictures differ. */
	static byte[] png(String name) throws IOException {
		// Each channel is 40 plus one byte of the hash modulo 180, giving 40 to 219, so no picture
		// is fully black or fully white.
		int h = name.hashCode();
		byte[] px = {(byte) (40 + (h & 255) % 180), (byte) (40 + (h >> 8 & 255) % 180), (byte) (40 + (h >> 16 & 255) % 180)};
		ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		for (int y = 0; y < 48; y++) {
			// Each scanline starts with filter type 0 (none), followed by 48 RGB triples.
			raw.write(0);
			for (int x = 0; x < 48; x++) raw.write(px);
		}
		// Closing the deflater flushes the last compressed bytes into z before they are read.
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			raw.writeTo(d);
		}
		// The fixed eight-byte PNG signature.
		out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
		// IHDR: width 48, height 48, bit depth 8, colour type 2 (RGB), then default compression,
		// filter and no interlacing.
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(48).putInt(48).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	/**
	 * The length counts only the data, while the CRC covers the type and the data, as the PNG
	 * format requires.
	 */
	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(ISO_8859_1);
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
