/*
 * Stand-in for the product's web API server, its content host and its sign-on service, for runs
 * and tests only. It answers the wire protocol the app speaks (see the project's notes,
 * server-protocol.md) from a small in-memory store seeded from stubs/server/data/store.json, and
 * zips content on request from the plain files under stubs/server/content/.
 *
 *   POST /webapi/<Method>                 UTF-8 JSON body; JSON envelope, always HTTP 200 and gzip-compressed
 *   GET  /webapi/ListOfAvailableCacheForProductGrades/<code>/<district>   JSON, gzip-compressed when asked
 *   GET  /content/<path>.zip              the folder content/<path> zipped (Content-Length sent,
 *                                         unless a test has it stream them)
 *   GET  /sso/login?service=<url>         stand-in sign-on page; its link carries ticket=ST-<n>
 *   GET  /webclient/sso.html              the sign-on's landing page
 *
 * Endpoints are public methods "Object <Method>(StubServer.Call)" of the handler classes listed in
 * HANDLERS; the value returned becomes the envelope's Content, an ApiError its Error.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	/** Objects whose public methods "Object Name(Call)" answer POST /webapi/Name. */
	private static final Object[] HANDLERS = { new LoginApi(), new SessionApi() };

	/** Endpoints answered without a service token. */
	private static final List<String> OPEN = Arrays.asList("GetServiceTokenID", "ListOfAvailableCacheForProductGrades");

	private final HttpServer server;
	private final ExecutorService executor;
	/** The records the endpoints read and change; a test may change them (holding its lock) as another client would. */
	public final Store store;
	/** The name of every method called, in order. */
	public final List<String> calls = new CopyOnWriteArrayList<>();
	/** Set by a test: each reply breaks off halfway and the connection drops, as on a failing network. */
	public volatile boolean cutReplies;
	/** Zips go out chunked with no Content-Length, as a server streaming them sends them; only a test sets it. */
	public volatile boolean streamZips;
	private final File contentDir;

	private StubServer(int port) throws IOException {
		File dir = new File(System.getProperty("stubserver.dir", "stubs/server"));
		contentDir = new File(dir, "content");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		store = new Store(new File(dir, "data/store.json"), "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The app's BASE_URL: "http://127.0.0.1:<port>/webapi/". */
	public String baseUrl() {
		return store.host + "webapi/";
	}

	/** The sign-on page the app's URLType.SSO should point at. */
	public String ssoUrl() {
		return store.host + "sso/login?service=" + store.host + "webclient/sso.html";
	}

	/** Every issued token becomes unknown, so the next call answers U1065 (session timeout). */
	public void expireTokens() {
		synchronized (store) {
			store.tokens.clear();
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Serves until the process ends. */
	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server on " + s.baseUrl());
		System.out.println("  -Dilit.url.PROD=" + s.baseUrl());
		System.out.println("  -Dilit.url.SSO=" + s.ssoUrl());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- request context

	/** One POST: its JSON body, the store, and the caller's token. */
	public static final class Call {
		public final JSONObject body;
		public final Store store;
		public final Store.Token token;

		Call(JSONObject body, Store store, Store.Token token) {
			this.body = body;
			this.store = store;
			this.token = token;
		}

		/** The signed-in user; a token with no user (never logged in, or logged out) is U1065. */
		public JSONObject user() throws ApiError {
			JSONObject u = token == null || token.userId == null ? null : store.find("users", "UserID", token.userId);
			if (u == null)
				throw ApiError.token();
			return u;
		}

		public String userId() throws ApiError {
			return user().optString("UserID");
		}

		/** A required request key. */
		public String str(String key) throws ApiError {
			if (!body.has(key) || body.isNull(key))
				throw new ApiError("U1003", "Missing request value " + key + ".");
			return body.optString(key);
		}

		public String opt(String key) {
			return body.isNull(key) ? "" : body.optString(key, "");
		}

		/** A request value that holds a JSON array as text. */
		public JSONArray array(String key) throws ApiError {
			try {
				return new JSONArray(str(key));
			} catch (JSONException e) {
				throw new ApiError("U1003", key + " is not a JSON array.");
			}
		}

		/** A class of the signed-in instructor. */
		public JSONObject myClass(String classId) throws ApiError {
			JSONObject c = store.find("classes", "ClassID", classId);
			if (c == null || !c.optString("InstructorUserID").equals(userId()))
				throw new ApiError("U1004", "Class " + classId + " was not found.");
			return c;
		}

		/** The class named by CallerClassID. */
		public JSONObject callerClass() throws ApiError {
			return myClass(str("CallerClassID"));
		}
	}

	/** An error answer: Status 500 (401 for tokens) with Error {ErrorCode, ErrorUserDescription}. */
	public static final class ApiError extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;
		final String code;

		public ApiError(String code, String description) {
			this(500, code, description);
		}

		ApiError(int status, String code, String description) {
			super(description);
			this.status = status;
			this.code = code;
		}

		static ApiError token() {
			return new ApiError(401, "U1065", "Your session has expired. Please log in again.");
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (path.startsWith("/webapi/") && method.equals("POST")) {
				byte[] raw = ex.getRequestBody().readAllBytes();
				String answer = post(path.substring("/webapi/".length()), new String(raw, StandardCharsets.UTF_8));
				send(ex, 200, "application/json; charset=utf-8", gzip(answer.getBytes(StandardCharsets.UTF_8)), true);
			} else if (path.startsWith("/webapi/ListOfAvailableCacheForProductGrades/") && method.equals("GET")) {
				String[] parts = path.split("/");
				String answer = parts.length == 5 ? post("ListOfAvailableCacheForProductGrades", "{\"ProductCode\":"
						+ JSONObject.quote(parts[3]) + ",\"DistrictID\":" + JSONObject.quote(parts[4]) + "}") : null;
				boolean gz = String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip");
				if (answer == null)
					send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), false);
				else
					send(ex, 200, "application/json; charset=utf-8", gz ? gzip(answer.getBytes(StandardCharsets.UTF_8))
							: answer.getBytes(StandardCharsets.UTF_8), gz);
			} else if (path.startsWith("/content/") && path.endsWith(".zip") && method.equals("GET")) {
				byte[] zip = zipFor(URLDecoder.decode(path.substring("/content/".length(), path.length() - 4), "UTF-8"));
				if (zip == null)
					send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), false);
				else if (streamZips) {
					ex.getResponseHeaders().set("Content-Type", "application/zip");
					ex.sendResponseHeaders(200, 0);
					ex.getResponseBody().write(zip);
				} else
					send(ex, 200, "application/zip", zip, false);
			} else if (path.equals("/sso/login") && method.equals("GET")) {
				send(ex, 200, "text/html; charset=utf-8", signOnPage(query(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8), false);
			} else if (path.equals("/webclient/sso.html") && method.equals("GET")) {
				send(ex, 200, "text/html; charset=utf-8", "<html><body><p>Signed in.</p></body></html>".getBytes(StandardCharsets.UTF_8), false);
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), false);
		} finally {
			ex.close();
		}
	}

	private void send(HttpExchange ex, int code, String type, byte[] body, boolean gzipped) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (gzipped)
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		// handle's ex.close() ends the reply, or drops the connection when the reply is cut short
		ex.getResponseBody().write(body, 0, cutReplies ? body.length / 2 : body.length);
	}

	private static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
			gz.write(data);
		}
		return bos.toByteArray();
	}

	/** Runs one endpoint and returns the envelope's text. */
	String post(String name, String text) {
		calls.add(name);
		JSONObject env = new JSONObject();
		try {
			Object content;
			try {
				JSONObject body;
				try {
					body = new JSONObject(text);
				} catch (JSONException e) {
					throw new ApiError(400, "U1003", "The request is not a JSON object.");
				}
				Method m = endpoint(name);
				if (m == null)
					throw new ApiError(404, "U1404", "Unknown method " + name + ".");
				synchronized (store) {
					Store.Token token = null;
					if (!OPEN.contains(name)) {
						String id = body.optString("TokenID", "");
						if (id.isEmpty() && body.optJSONObject("Prologue") != null)
							id = body.optJSONObject("Prologue").optString("TokenID", "");
						token = store.token(id);
						if (token == null)
							throw ApiError.token();
					}
					Object handler = null;
					for (Object h : HANDLERS)
						if (h.getClass() == m.getDeclaringClass())
							handler = h;
					try {
						content = m.invoke(handler, new Call(body, store, token));
					} catch (InvocationTargetException e) {
						if (e.getCause() instanceof ApiError)
							throw (ApiError) e.getCause();
						throw new ApiError(500, "U1500", "Server error: " + e.getCause());
					}
				}
				env.put("Status", 200);
				env.put("Error", JSONObject.NULL);
				env.put("Content", content == null ? JSONObject.NULL : content);
			} catch (ApiError e) {
				JSONObject err = new JSONObject();
				err.put("ErrorCode", e.code);
				err.put("ErrorUserDescription", e.getMessage());
				env.put("Status", e.status);
				env.put("Error", err);
				env.put("Content", JSONObject.NULL);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return json(env);
	}

	private static Method endpoint(String name) {
		for (Object h : HANDLERS) {
			try {
				Method m = h.getClass().getMethod(name, Call.class);
				if (m.getDeclaringClass() == h.getClass())
					return m;
			} catch (NoSuchMethodException e) {
				// try the next handler
			}
		}
		return null;
	}

	/** org.json text without its "\/" escapes, so URLs reach page scripts as plain text. */
	static String json(Object value) {
		String s = value.toString();
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\\' && i + 1 < s.length()) {
				char next = s.charAt(++i);
				if (next != '/')
					b.append(ch);
				b.append(next);
			} else {
				b.append(ch);
			}
		}
		return b.toString();
	}

	// ---------------------------------------------------------------- content zips

	/**
	 * The zip for content/<rel>: the folder's files under names relative to it, with no entries of
	 * their own for subfolders (as many zip tools write them). A grade's JSON zip also gets
	 * grade_items.js, written from the store. Null when there is nothing to serve.
	 */
	private byte[] zipFor(String rel) throws IOException {
		if (rel.contains(".."))
			return null;
		File dir = new File(contentDir, rel);
		String gradeItems;
		synchronized (store) {
			gradeItems = store.gradeItemsJsFor(rel);
		}
		if (!dir.isDirectory() && gradeItems == null)
			return null;
		List<File> files = new ArrayList<>();
		if (dir.isDirectory())
			walk(dir, files);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bos)) {
			String base = dir.getPath() + File.separator;
			for (File f : files) {
				zos.putNextEntry(new ZipEntry(f.getPath().substring(base.length()).replace(File.separatorChar, '/')));
				zos.write(Files.readAllBytes(f.toPath()));
				zos.closeEntry();
			}
			if (gradeItems != null) {
				zos.putNextEntry(new ZipEntry("grade_items.js"));
				zos.write(gradeItems.getBytes(StandardCharsets.UTF_8));
				zos.closeEntry();
			}
		}
		return bos.toByteArray();
	}

	private static void walk(File dir, List<File> files) {
		File[] list = dir.listFiles();
		if (list == null)
			return;
		Arrays.sort(list);
		for (File f : list) {
			if (f.isDirectory()) {
				walk(f, files);
			} else {
				files.add(f);
			}
		}
	}

	// ---------------------------------------------------------------- sign-on stand-in

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	/**
	 * Without credentials: a form asking for user name and password. With valid instructor
	 * credentials: a page whose link goes to the service URL with ticket=ST-<n>, a one-time
	 * ticket that ValidateLoginForInstructorUsingSAML accepts for that service.
	 */
	private String signOnPage(Map<String, String> q) {
		String service = q.getOrDefault("service", "");
		String message = "";
		if (q.containsKey("UserName")) {
			synchronized (store) {
				JSONObject user = store.signOn(q.get("UserName"), q.getOrDefault("Password", ""));
				if (user != null && store.isInstructor(user)) {
					String ticket = store.issueTicket(user.optString("UserID"), service);
					String link = service + (service.contains("?") ? "&" : "?") + "ticket=" + ticket;
					return "<html><body><p>Signed in as " + html(user.optString("UserFullName")) + ".</p>"
							+ "<p><a id=\"continue\" href=\"" + html(link) + "\">Continue</a></p></body></html>";
				}
			}
			message = "<p id=\"error\">Unknown user name or password.</p>";
		}
		return "<html><body><h1>Sign in</h1>" + message
				+ "<form method=\"get\" action=\"/sso/login\">"
				+ "<input type=\"hidden\" name=\"service\" value=\"" + html(service) + "\"/>"
				+ "<p>User name <input type=\"text\" name=\"UserName\"/></p>"
				+ "<p>Password <input type=\"password\" name=\"Password\"/></p>"
				+ "<p><input type=\"submit\" value=\"Sign in\"/></p></form></body></html>";
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
