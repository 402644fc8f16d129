// Stand-in for the app's HTTP backend: serves /growth/<Action>!<verb>.zk (and versionAction.zk) on 127.0.0.1:80 for
// whatever Host the app's URLs name (stubs/server/hosts maps them all here). State lives in memory (Api.java); seed
// content comes from stubs/server/data.json. This file is the HTTP part: it parses query strings, urlencoded and
// multipart bodies, and writes JSON or bytes.
//
// Parameters and reply fields of the endpoints whose request classes are still to be written (same envelope as the
// others: STATUS, ERROR "NoLogin" + ERRORCODE 1001 before sign-in, ERRORCODE, INFO; POST form fields):
//   UserCheckExistRequest    http://www.server.example/growth/UserAction!exist.zk       areaCode, phone
//                            -> "exist": true|false (no sign-in needed; true when the stand-in holds any account)
//   UserDataUploadRequest    http://www.server.example/growth/UserDataAction!upload.zk  data = Gson JSON of the
//                            List<HealthRecord> (fields uploadTime yyyyMMdd, userRelationId (null/"" = own), height,
//                            weight, fat, gmtCreate "yyyy-MM-dd HH:mm:ss", ...) -> STATUS only
//   UserDataLoadRequest      http://www.server.example/growth/UserDataAction!load.zk    dataType "d"|"m",
//                            relationUserId (omitted for the account's own data), page (1-based), pageSize
//                            -> "datas": [HealthData {height, weight, precent, gmtCreate (long ms), heightIncrease,
//                            weightIncrease}] newest first, absent when the page is empty; "extra": {heightIncrease,
//                            weightIncrease} (newest minus the one before), absent when there are no records
//   NoteReplyRequest         http://www.server.example/growth/noteAction!reply.zk       noteId, content, and when
//                            answering someone: toUserId, toUserName, replyId (the reply answered)
//                            -> "reply": NoteReply {id, userId, userName, toUserId, toUserName, replyContent}
//   NoteUnFavorRequest       .../growth/noteAction!unlike.zk       noteId
//   NoteReportRequest        .../growth/noteAction!report.zk       noteId, reason
//   NoteUnReadNumberRequest  .../growth/noteAction!unreadCount.zk  (none) -> "count": int
//   NoteLoadUnReadRequest    .../growth/noteAction!listUnread.zk   (none) -> "notes": [Note] (then counted as read)
//   NoteReleaseRequest       .../growth/noteAction!release.zk      multipart: content, the image files (any part
//                            names, e.g. image0..image5, kept in order; sizes and GIF-ness read from the bytes),
//                            optional x (latitude), y (longitude), province, city, district, street, address,
//                            cityCode -> "id": new note id, "note": the Note
// JSON of beans still to be written: Note {id, userId, userSex, userName, userIcon, noteContent, noteImages[],
// replys[], address ("city-district"), gmtCreate, gmtModify (ms strings), isDeleted, isLike 0|1, topLikes[],
// totalLike}; NoteImage {name, gif (the GIF's name, absent if none), width, height}; Article {url, subject, summary,
// imageUrl, gmtCreate (long)}; Video {title, videoLength (s), cover, videoUrl}; Coupon {code, used, isUsed}.
//
// Run on its own (from the repo root): mvn -q -B test-compile exec:java -Dexec.mainClass=stubserver.StubServer
// -Dexec.classpathScope=test
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

	/** One request: form fields (query and body) and uploaded files (field, file name, bytes). */
	static final class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final List<Object[]> files = new ArrayList<Object[]>();
		/** set by the test hook call(): act as this account instead of the signed-in one */
		String as;

		String get(String k) {
			String v = p.get(k);
			return v == null || v.equals("null") ? null : v;
		}
	}

	private static HttpServer server;

	public static void main(String[] args) throws Exception {
		start(false);
		System.out.println("stand-in backend on http://127.0.0.1:80/growth/");
	}

	/** Idempotent start for tests: its threads are daemons, so the JVM can end. */
	public static synchronized void startDaemon() throws Exception {
		start(true);
	}

	static synchronized void start(boolean daemon) throws Exception {
		if (server != null)
			return;
		Api.reset();
		final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 50);
		s.createContext("/", StubServer::serve);
		s.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-backend");
			t.setDaemon(daemon);
			return t;
		}));
		// the dispatcher thread takes its daemon flag from the thread that starts it
		Thread t = new Thread(s::start);
		t.setDaemon(daemon);
		t.start();
		t.join();
		server = s;
	}

	/** Test hook: back to the seed state, nobody signed in. */
	public static void reset() {
		Api.reset();
	}

	/** Test hook: the version record's "ver". */
	public static void setVersion(String ver) {
		Api.setVersion(ver);
	}

	/** Test hook: login answers "wrong password" (ERRORCODE 1008) until reset or refuseLogin(false). */
	public static void refuseLogin(boolean refuse) {
		Api.refuseLogin(refuse);
	}

	/** Test hook: run an endpoint (e.g. "noteAction!like", "noteId", "3001") as another account; returns the JSON. */
	public static String call(String asUserId, String action, String... kv) {
		Req r = new Req();
		r.as = asUserId;
		for (int i = 0; i + 1 < kv.length; i += 2)
			r.p.put(kv[i], kv[i + 1]);
		return String.valueOf(Api.handle(action, r));
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Req r = new Req();
			form(r, ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/"))
				multipart(r, body, type);
			else if (body.length > 0)
				form(r, new String(body, StandardCharsets.UTF_8));

			Object out;
			if (path.startsWith("/growth/files/")) {
				out = Api.file(path.substring(14));
			} else if (path.startsWith("/growth/") && path.endsWith(".zk")) {
				String action = path.substring(8, path.length() - 3);
				out = action.equalsIgnoreCase("FileCenter!showImage2") ? Api.file(r.get("name")) : Api.handle(action, r);
			} else if (path.endsWith(".html")) {
				out = ("<html><body><h1>GrowUp</h1><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
			} else {
				out = null;
			}
			if (out == null) {
				reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (out instanceof byte[]) {
				byte[] b = (byte[]) out;
				reply(ex, 200, path.endsWith(".html") ? "text/html;charset=UTF-8" : mime(b), b);
			} else {
				reply(ex, 200, "application/json;charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			OutputStream o = ex.getResponseBody();
			o.write(b);
			o.close();
		}
	}

	static String mime(byte[] b) {
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
			return "image/gif";
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P')
			return "image/png";
		if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8)
			return "image/jpeg";
		if (b.length > 8 && b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p')
			return "video/mp4";
		return "application/octet-stream";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			o.write(buf, 0, n);
		return o.toByteArray();
	}

	private static void form(Req r, String s) {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				r.p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** multipart/form-data: text parts become fields, parts with a file name become files. */
	private static void multipart(Req r, byte[] body, String type) {
		Matcher m = BOUNDARY.matcher(type);
		if (!m.find())
			return;
		byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
				break;
			start += 2;
			int next = indexOf(body, delim, start);
			int head = indexOf(body, gap, start);
			if (next < 0 || head < 0 || head > next)
				break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers);
			if (n.find()) {
				if (f.find())
					r.files.add(new Object[] { n.group(1), f.group(1), content });
				else
					r.p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
