// Stand-in for the app's HTTP backend: the endpoints and their in-memory state (accounts, children, images, health
// data, notes, coupons, feedback), seeded from stubs/server/data.json. Sign-in is a plain stand-in: login, register
// and resetPwd carry data encrypted for the real server's key, which this one lacks, so register makes a new account
// and signs it in, login signs in as the account last registered (making one when there is none), resetPwd says yes.
// One account is signed in per process, whatever the cookie host; before that, the other endpoints answer
// ERROR "NoLogin" (ERRORCODE 1001) so the app's own re-login runs.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

final class Api {

	/** A user or a child (UserRelation): the bean fields the app reads. */
	static final class P {
		String id, userId, userRelation, areaCode, phone, name, headIcon, sex, birthday, address, gmtCreate, gmtModify,
				isDeleted = "n";
		float fatherHeight, motherHeight, height, weight;
	}

	static final class Account {
		P me;
		transient String pwd;
		final List<P> kids = new ArrayList<P>();
		/** child id ("" = own) -> day yyyyMMdd -> {height, weight, fat, time ms} */
		final Map<String, TreeMap<Integer, double[]>> health = new HashMap<String, TreeMap<Integer, double[]>>();
		final List<JsonObject> feedback = new ArrayList<JsonObject>(), coupons = new ArrayList<JsonObject>();
		long lastRead;
	}

	static final class Img {
		String name, gif;
		int width, height;
	}

	static final class Reply {
		String id, userId, userName, toUserId, toUserName, replyContent;
	}

	static final class Note {
		String id, userId, content, address;
		long create;
		final List<Img> imgs = new ArrayList<Img>();
		final List<Reply> replys = new ArrayList<Reply>();
		final List<String> likes = new ArrayList<String>();
	}

	/** something another account did to a note: {noteId, to, from, replyId or "like"} with its time */
	static final class Event {
		String note, to, from, what;
		long time;
	}

	private static final Gson GSON = new Gson();
	private static JsonObject data;
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private static final List<Note> notes = new ArrayList<Note>();
	private static final List<Event> events = new ArrayList<Event>();
	private static final List<JsonObject> reports = new ArrayList<JsonObject>();
	private static Account current, lastRegistered;
	/** the saved password no longer holds (changed elsewhere): login answers ERRORCODE 1008 */
	private static boolean loginRefused;
	private static int ids;
	private static long clock;

	private Api() {
	}

	// ---------------------------------------------------------------- state

	static synchronized void reset() {
		try {
			File f = new File(System.getProperty("stubserver.data", "stubs/server/data.json"));
			data = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
					.getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("stand-in backend: no data file", e);
		}
		files.clear();
		accounts.clear();
		notes.clear();
		events.clear();
		reports.clear();
		current = lastRegistered = null;
		loginRefused = false;
		ids = 3000;
		clock = 0;
		files.put("cover.png", image(160, 90, new Color(0x4a90d9), "png"));
		files.put("photo.jpg", image(120, 160, new Color(0xe8a33d), "jpg"));
		files.put("anim.gif", image(80, 80, new Color(0x6abf69), "gif"));
		files.put("clip.mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p',
				'4', '2', 'i', 's', 'o', 'm' });
		files.put("growup.apk", "PK stand-in package".getBytes(StandardCharsets.UTF_8));

		for (JsonElement e : data.getAsJsonArray("users")) {
			Account a = new Account();
			a.me = GSON.fromJson(e, P.class);
			accounts.put(a.me.id, a);
		}
		long now = System.currentTimeMillis();
		int k = 0;
		for (JsonObject o : expand("notes", "content")) {
			Note n = new Note();
			n.id = id();
			n.userId = str(o, "userId");
			n.content = str(o, "content");
			n.address = str(o, "address");
			n.create = now - 3600000L * ++k;
			if (o.has("images"))
				for (JsonElement i : o.getAsJsonArray("images"))
					n.imgs.add(img(i.getAsString()));
			if (o.has("likes"))
				for (JsonElement i : o.getAsJsonArray("likes"))
					n.likes.add(i.getAsString());
			if (o.has("replys"))
				for (JsonElement i : o.getAsJsonArray("replys"))
					n.replys.add(newReply(str(i.getAsJsonObject(), "userId"), str(i.getAsJsonObject(), "content"), null,
							null));
			notes.add(n);
		}
	}

	static synchronized void setVersion(String ver) {
		data.getAsJsonObject("version").addProperty("ver", ver);
	}

	static synchronized void refuseLogin(boolean refuse) {
		loginRefused = refuse;
	}

	static synchronized byte[] file(String name) {
		return name == null ? null : files.get(name);
	}

	private static String id() {
		return String.valueOf(++ids);
	}

	/** strictly increasing time, so notes never share a gmtModify cursor */
	private static long now() {
		return clock = Math.max(System.currentTimeMillis(), clock + 1);
	}

	/** a data-file list in which {"count": n} stands for n copies numbered in the given text field */
	private static List<JsonObject> expand(String list, String field) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray(list)) {
			JsonObject o = e.getAsJsonObject();
			int n = o.has("count") ? o.get("count").getAsInt() : 0;
			for (int i = 1; i <= Math.max(1, n); i++) {
				JsonObject c = o.deepCopy();
				if (n > 0)
					c.addProperty(field, str(o, field) + " " + i);
				out.add(c);
			}
		}
		return out;
	}

	private static byte[] image(int w, int h, Color c, String format) {
		try {
			BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = b.createGraphics();
			g.setColor(c);
			g.fillRect(0, 0, w, h);
			g.setColor(Color.WHITE);
			g.fillOval(w / 4, h / 4, w / 2, h / 2);
			g.dispose();
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(b, format, o);
			return o.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** a stored image's NoteImage: sizes read from its bytes, gif = its name when it is a GIF */
	private static Img img(String name) {
		Img i = new Img();
		i.name = name;
		byte[] b = files.get(name);
		if (b != null && StubServer.mime(b).equals("image/gif"))
			i.gif = name;
		try {
			BufferedImage bi = ImageIO.read(new ByteArrayInputStream(b));
			i.width = bi.getWidth();
			i.height = bi.getHeight();
		} catch (Exception e) {
			// not an image the JDK reads: sizes stay 0
		}
		return i;
	}

	private static String store(byte[] b) {
		String m = StubServer.mime(b);
		String name = "img" + id() + (m.endsWith("gif") ? ".gif" : m.endsWith("png") ? ".png" : ".jpg");
		files.put(name, b);
		return name;
	}

	private static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static float num(String s) {
		try {
			return Float.parseFloat(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** "yyyy-MM-dd" (or epoch ms) -> epoch ms string; null when it is neither */
	private static String day(String s) {
		if (empty(s))
			return null;
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(s).getTime());
		} catch (Exception e) {
			return s.matches("\\d+") ? s : null;
		}
	}

	// ---------------------------------------------------------------- replies

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("STATUS", true);
		return o;
	}

	private static JsonObject fail(int code, String info) {
		JsonObject o = new JsonObject();
		o.addProperty("STATUS", false);
		o.addProperty("ERRORCODE", code);
		o.addProperty("INFO", info);
		return o;
	}

	private static JsonObject ok(String key, Object value) {
		JsonObject o = ok();
		o.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
		return o;
	}

	// ---------------------------------------------------------------- endpoints

	static synchronized JsonObject handle(String action, StubServer.Req r) {
		String a = action.toLowerCase();
		switch (a) {
		case "loginaction!time":
			JsonObject t = ok();
			t.addProperty("INFO", String.valueOf(System.currentTimeMillis()));
			return t;
		case "loginaction!register":
			current = lastRegistered = newAccount();
			return ok("user", current.me);
		case "loginaction!login":
			if (loginRefused)
				return fail(1008, "wrong password");
			if (lastRegistered == null)
				lastRegistered = newAccount();
			current = lastRegistered;
			return ok("user", current.me);
		case "loginaction!resetpwd":
			return ok();
		case "useraction!exist":
			if (empty(r.get("phone")))
				return fail(1000, "phone missing");
			return ok("exist", lastRegistered != null);
		case "filecenter!uploadimage":
			for (Object[] f : r.files) // the app names the part head_icon
				if (((byte[]) f[2]).length > 0)
					return ok("head_icon", store((byte[]) f[2]));
			return fail(1010, "no head_icon");
		case "versionaction":
			JsonArray v = new JsonArray();
			v.add(data.getAsJsonObject("version").deepCopy());
			return need(r) != null ? ok("version", v) : noLogin();
		}
		Account me = need(r);
		if (me == null)
			return noLogin();
		switch (a) {
		case "useraction!userpage": {
			Account u = accounts.get(String.valueOf(r.get("userId")));
			return u == null ? fail(1005, "no such user") : ok("user", u.me);
		}
		case "useraction!update": {
			JsonObject bad = edit(me.me, r);
			return bad != null ? bad : ok("user", me.me);
		}
		case "useraction!updatepwd":
			if (empty(r.get("newpwd")))
				return fail(1000, "newpwd missing");
			if (me.pwd != null && !me.pwd.equals(r.get("oldpwd")))
				return fail(1009, "old password wrong");
			me.pwd = r.get("newpwd");
			return ok();
		case "userrelationaction!add": {
			P k = new P();
			k.userId = me.me.id;
			JsonObject bad = edit(k, r);
			if (bad != null)
				return bad;
			k.id = id();
			k.gmtCreate = k.gmtModify = String.valueOf(now());
			me.kids.add(k);
			return ok("userRelation", k);
		}
		case "userrelationaction!update": {
			P k = kid(me, r.get("id"));
			if (k == null)
				return fail(1006, "no such child");
			JsonObject bad = edit(k, r);
			return bad != null ? bad : ok("userRelation", k);
		}
		case "userrelationaction!delete": {
			P k = kid(me, r.get("id"));
			if (k == null)
				return fail(1006, "no such child");
			me.kids.remove(k);
			me.health.remove(k.id);
			return ok();
		}
		case "userrelationaction!listall":
			return ok("userRelations", me.kids);
		case "userdataaction!upload":
			return upload(me, r);
		case "userdataaction!load":
			return load(me, r);
		case "videoaction!list": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject o : expand("videos", "title"))
				if (o.get("type").getAsString().equals(r.get("type"))) {
					o.addProperty("videoUrl", "http://www.growup-api.example/growth/files/" + str(o, "file"));
					o.remove("file");
					o.remove("count");
					l.add(o);
				}
			return ok("videos", page(l, r.get("page"), r.get("pageSize")));
		}
		case "articleaction!pull": {
			// minAge (the children's ages) is taken but every seed article suits every age
			List<JsonObject> l = new ArrayList<JsonObject>();
			long when = System.currentTimeMillis();
			for (JsonObject o : expand("articles", "subject")) {
				String n = String.valueOf(l.size() + 1);
				o.remove("count");
				o.addProperty("url", "http://www.growup.example/growth/article/" + n + ".html");
				o.addProperty("imageUrl", "http://images.example/growth/FileCenter!showImage2.zk?name=cover.png");
				o.addProperty("gmtCreate", when - 86400000L * l.size());
				l.add(o);
			}
			return ok("articles", page(l, r.get("pageIndex"), r.get("pageSize")));
		}
		case "couponaction!list":
			return ok("data", me.coupons);
		case "couponaction!get": {
			if (me.coupons.size() >= 10)
				return fail(1012, "no codes left");
			JsonObject c = new JsonObject();
			c.addProperty("code", "GU" + id());
			c.addProperty("used", false);
			c.addProperty("isUsed", false);
			me.coupons.add(0, c);
			return ok("code", c.get("code"));
		}
		case "feedbackaction!dofeedback": {
			if (empty(r.get("content")))
				return fail(1000, "content missing");
			JsonObject s = new JsonObject();
			String when = String.valueOf(now());
			s.addProperty("_id", Integer.parseInt(id()));
			s.addProperty("userId", me.me.id);
			s.addProperty("content", r.get("content"));
			s.addProperty("typeContent", r.get("type_content"));
			s.addProperty("replyContent", str(data, "feedbackReply"));
			s.addProperty("isSending", false);
			s.addProperty("isFailed", false);
			s.addProperty("gmtCreate", when);
			s.addProperty("gmtModify", when);
			s.addProperty("isDeleted", "n");
			me.feedback.add(s);
			return ok();
		}
		case "feedbackaction!getreply":
			return ok("replys", me.feedback);
		default:
			return notes(me, a, r);
		}
	}

	private static JsonObject noLogin() {
		JsonObject o = fail(1001, "NoLogin");
		o.addProperty("ERROR", "NoLogin");
		return o;
	}

	private static Account need(StubServer.Req r) {
		return r.as != null ? accounts.get(r.as) : current;
	}

	private static Account newAccount() {
		Account a = new Account();
		a.me = new P();
		a.me.id = id();
		a.me.areaCode = "86";
		a.me.name = "Baby" + a.me.id;
		a.me.sex = "M";
		a.me.birthday = String.valueOf(System.currentTimeMillis() - 3L * 365 * 86400000L);
		a.me.fatherHeight = 175;
		a.me.motherHeight = 162;
		a.me.gmtCreate = a.me.gmtModify = String.valueOf(now());
		accounts.put(a.me.id, a);
		return a;
	}

	private static P kid(Account me, String id) {
		for (P k : me.kids)
			if (k.id.equals(id))
				return k;
		return null;
	}

	/** profile fields of UserAction!update and UserRelationAction!add/update; name and birthday are required */
	private static JsonObject edit(P p, StubServer.Req r) {
		String birthday = day(r.get("birthday"));
		if (empty(r.get("name")) || birthday == null)
			return fail(1000, "name and birthday are required");
		p.name = r.get("name");
		if (!empty(r.get("headIcon")))
			p.headIcon = r.get("headIcon");
		if (!empty(r.get("sex")))
			p.sex = r.get("sex");
		p.birthday = birthday;
		if (num(r.get("fatherHeight")) > 0)
			p.fatherHeight = num(r.get("fatherHeight"));
		if (num(r.get("motherHeight")) > 0)
			p.motherHeight = num(r.get("motherHeight"));
		p.gmtModify = String.valueOf(now());
		return null;
	}

	private static <T> List<T> page(List<T> l, String page, String size) {
		int s = (int) num(size), p = Math.max(1, (int) num(page));
		if (s <= 0)
			s = 10;
		int from = Math.min(l.size(), (p - 1) * s);
		return new ArrayList<T>(l.subList(from, Math.min(l.size(), from + s)));
	}

	// ---------------------------------------------------------------- health data

	private static JsonObject upload(Account me, StubServer.Req r) {
		JsonArray a;
		try {
			a = JsonParser.parseString(r.get("data")).getAsJsonArray();
		} catch (Exception e) {
			return fail(1000, "data must be a JSON list of records");
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (JsonElement e : a) {
			JsonObject o = e.getAsJsonObject();
			String kid = str(o, "userRelationId");
			int d = o.has("uploadTime") ? o.get("uploadTime").getAsInt() : 0;
			if (d <= 0)
				continue;
			double time;
			try {
				time = df.parse(str(o, "gmtCreate")).getTime();
			} catch (Exception x) {
				time = dayTime(d);
			}
			double[] v = { num(str(o, "height")), num(str(o, "weight")), num(str(o, "fat")), time };
			String key = kid == null ? "" : kid;
			TreeMap<Integer, double[]> m = me.health.get(key);
			if (m == null)
				me.health.put(key, m = new TreeMap<Integer, double[]>());
			m.put(d, v);
			P p = key.isEmpty() ? me.me : kid(me, key);
			if (p != null && d == m.lastKey()) {
				if (v[0] > 0)
					p.height = (float) v[0];
				if (v[1] > 0)
					p.weight = (float) v[1];
			}
		}
		JsonObject o = ok();
		o.addProperty("INFO", a.size() + " records");
		return o;
	}

	private static long dayTime(int d) {
		try {
			return new SimpleDateFormat("yyyyMMdd").parse(String.valueOf(d)).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	private static JsonObject load(Account me, StubServer.Req r) {
		String kid = r.get("relationUserId");
		TreeMap<Integer, double[]> m = me.health.get(kid == null ? "" : kid);
		List<double[]> all = new ArrayList<double[]>();
		if (m != null) {
			boolean month = "m".equals(r.get("dataType"));
			int last = -1;
			// newest first; by month only the month's newest day counts
			for (Map.Entry<Integer, double[]> e : m.descendingMap().entrySet()) {
				if (month && e.getKey() / 100 == last)
					continue;
				last = e.getKey() / 100;
				all.add(e.getValue());
			}
		}
		JsonObject o = ok();
		if (all.isEmpty())
			return o;
		JsonObject extra = new JsonObject();
		extra.addProperty("heightIncrease", increase(all, 0));
		extra.addProperty("weightIncrease", increase(all, 1));
		o.add("extra", extra);
		JsonArray out = new JsonArray();
		for (double[] v : page(all, r.get("page"), r.get("pageSize"))) {
			JsonObject h = new JsonObject();
			h.addProperty("height", (float) v[0]);
			h.addProperty("weight", (float) v[1]);
			h.addProperty("precent", (float) v[2]);
			h.addProperty("gmtCreate", (long) v[3]);
			out.add(h);
		}
		if (out.size() > 0)
			o.add("datas", out);
		return o;
	}

	/** newest measured value minus the one measured before it (0 with fewer than two) */
	private static float increase(List<double[]> newestFirst, int i) {
		List<Double> l = new ArrayList<Double>();
		for (double[] v : newestFirst)
			if (v[i] > 0 && l.size() < 2)
				l.add(v[i]);
		return l.size() < 2 ? 0 : Math.round((l.get(0) - l.get(1)) * 100) / 100f;
	}

	// ---------------------------------------------------------------- notes

	private static Note note(String id) {
		for (Note n : notes)
			if (n.id.equals(id))
				return n;
		return null;
	}

	private static String name(String userId) {
		Account a = accounts.get(userId);
		return a == null ? null : a.me.name;
	}

	private static Reply newReply(String from, String content, String toUserId, String toUserName) {
		Reply y = new Reply();
		y.id = id();
		y.userId = from;
		y.userName = name(from);
		y.toUserId = toUserId;
		y.toUserName = toUserName;
		y.replyContent = content;
		return y;
	}

	private static void event(Note n, String to, String from, String what) {
		if (to == null || to.equals(from))
			return;
		Event e = new Event();
		e.note = n.id;
		e.to = to;
		e.from = from;
		e.what = what;
		e.time = now();
		events.add(e);
	}

	private static JsonObject json(Note n, Account viewer) {
		P u = accounts.containsKey(n.userId) ? accounts.get(n.userId).me : new P();
		JsonObject o = new JsonObject();
		o.addProperty("id", n.id);
		o.addProperty("userId", n.userId);
		o.addProperty("userSex", u.sex);
		o.addProperty("userName", u.name);
		o.addProperty("userIcon", u.headIcon);
		o.addProperty("noteContent", n.content);
		o.add("noteImages", GSON.toJsonTree(n.imgs));
		o.add("replys", GSON.toJsonTree(n.replys));
		o.addProperty("address", n.address);
		o.addProperty("gmtCreate", String.valueOf(n.create));
		o.addProperty("gmtModify", String.valueOf(n.create));
		o.addProperty("isDeleted", "n");
		o.addProperty("isLike", n.likes.contains(viewer.me.id) ? 1 : 0);
		JsonArray names = new JsonArray();
		for (String l : n.likes)
			names.add(name(l));
		o.add("topLikes", names);
		o.addProperty("totalLike", n.likes.size());
		return o;
	}

	private static JsonObject list(Account me, List<Note> l, StubServer.Req r) {
		List<Note> s = new ArrayList<Note>(l);
		Collections.sort(s, (x, y) -> Long.compare(y.create, x.create));
		String cursor = r.get("gmtModify");
		long c = Long.MAX_VALUE;
		try {
			c = Long.parseLong(cursor);
		} catch (Exception e) {
			cursor = null;
		}
		List<Note> l2 = new ArrayList<Note>();
		for (Note n : s)
			if (n.create < c)
				l2.add(n);
		// with a cursor the page starts after it; without, pageIndex counts pages
		List<Note> p = cursor != null ? page(l2, "1", r.get("pageSize")) : page(l2, r.get("pageIndex"), r.get("pageSize"));
		JsonArray a = new JsonArray();
		for (Note n : p)
			a.add(json(n, me));
		return ok("notes", a);
	}

	private static JsonObject notes(Account me, String a, StubServer.Req r) {
		String uid = me.me.id;
		Note n = note(String.valueOf(r.get("noteId")));
		switch (a) {
		case "noteaction!list7":
			return list(me, notes, r);
		case "noteaction!listbyuserid": {
			List<Note> l = new ArrayList<Note>();
			for (Note x : notes)
				if (x.userId.equals(r.get("userId")))
					l.add(x);
			return list(me, l, r);
		}
		case "noteaction!like":
			if (n == null)
				return fail(1006, "no such note");
			if (!n.likes.contains(uid)) {
				n.likes.add(0, uid);
				event(n, n.userId, uid, "like");
			}
			return ok();
		case "noteaction!unlike":
			if (n == null)
				return fail(1006, "no such note");
			n.likes.remove(uid);
			events.removeIf(e -> e.note.equals(n.id) && e.from.equals(uid) && e.what.equals("like"));
			return ok();
		case "noteaction!reply": {
			if (n == null)
				return fail(1006, "no such note");
			if (empty(r.get("content")))
				return fail(1000, "content missing");
			String to = r.get("toUserId"), toName = r.get("toUserName");
			int at = n.replys.size();
			for (Reply x : n.replys)
				if (x.id.equals(r.get("replyId"))) {
					// an answer goes right after the reply it answers, as the app shows it
					at = n.replys.indexOf(x) + 1;
					if (to == null) {
						to = x.userId;
						toName = x.userName;
					}
				}
			Reply y = newReply(uid, r.get("content"), to, to == null ? null : toName != null ? toName : name(to));
			n.replys.add(at, y);
			event(n, n.userId, uid, y.id);
			if (to != null && !to.equals(n.userId))
				event(n, to, uid, y.id);
			return ok("reply", y);
		}
		case "noteaction!delete": {
			String id = r.get("id");
			if ("y".equals(r.get("isReply"))) {
				for (Note x : notes)
					for (Reply y : x.replys)
						if (y.id.equals(id)) {
							if (!uid.equals(y.userId) && !uid.equals(x.userId))
								return fail(1007, "not your reply");
							x.replys.remove(y);
							events.removeIf(e -> e.what.equals(id));
							return ok();
						}
				return fail(1006, "no such reply");
			}
			Note x = note(id);
			if (x == null)
				return fail(1006, "no such note");
			if (!uid.equals(x.userId))
				return fail(1007, "not your note");
			notes.remove(x);
			events.removeIf(e -> e.note.equals(id));
			return ok();
		}
		case "noteaction!report": {
			if (n == null)
				return fail(1006, "no such note");
			JsonObject o = new JsonObject();
			o.addProperty("noteId", n.id);
			o.addProperty("userId", uid);
			o.addProperty("reason", r.get("reason"));
			reports.add(o);
			return ok();
		}
		case "noteaction!unreadcount":
			return ok("count", unread(me).size());
		case "noteaction!listunread": {
			List<Note> l = unread(me);
			me.lastRead = now();
			JsonArray arr = new JsonArray();
			for (Note x : l)
				arr.add(json(x, me));
			return ok("notes", arr);
		}
		case "noteaction!release": {
			if (empty(r.get("content")))
				return fail(1000, "content missing");
			Note x = new Note();
			x.id = id();
			x.userId = uid;
			x.content = r.get("content");
			x.address = r.get("city") + "-" + r.get("district");
			x.create = now();
			for (Object[] f : r.files)
				if (((byte[]) f[2]).length > 0)
					x.imgs.add(img(store((byte[]) f[2])));
			notes.add(x);
			JsonObject o = ok("note", json(x, me));
			o.addProperty("id", x.id);
			return o;
		}
		default:
			return fail(400, "unknown action " + a);
		}
	}

	/** notes that others liked or answered (the account's own, or its replies) since the last unread list */
	private static List<Note> unread(Account me) {
		List<Note> l = new ArrayList<Note>();
		for (Event e : events) {
			Note n = note(e.note);
			if (e.to.equals(me.me.id) && e.time > me.lastRead && n != null && !l.contains(n))
				l.add(n);
		}
		Collections.reverse(l);
		return l;
	}
}
