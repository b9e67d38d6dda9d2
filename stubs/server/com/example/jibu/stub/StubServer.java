/*
 * Stand-in for Jibu's backend server (the real one cannot be had). A small working replacement on the JDK's
 * HTTP server: it keeps what the app sends in memory and answers from that state, in the app's envelope
 * {"jsonStatus":200|300|301,"jsonResult":"<JSON text>"}. Operator data (pages, catalogues) comes from seed.json.
 * Each area registers its actions in a class of its own (see the list in the constructor).
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=com.example.jibu.stub.StubServer -Dexec.classpathScope=test
 */
package com.example.jibu.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	/** One API action: answers a request from the server's state. */
	public interface Action {
		Object handle(Request request) throws Exception;
	}

	/** A reply with a status other than 200. */
	public static class Reply {
		final int status;
		final Object result;

		public Reply(int status, Object result) {
			this.status = status;
			this.result = result;
		}
	}

	/** A posted form: its fields and its uploaded files. */
	public static class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		public String get(String name) {
			return params.get(name);
		}

		public int getInt(String name, int defaultValue) {
			String value = params.get(name);
			return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
		}

		public double getDouble(String name, double defaultValue) {
			String value = params.get(name);
			return value == null || value.isEmpty() ? defaultValue : Double.parseDouble(value);
		}
	}

	private final HttpServer http;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	/** Pages by name: the seed's, and those made from the state (an HTML string, or null when the asked item is not there). */
	private final Map<String, Action> pages = new HashMap<String, Action>();
	/** In-memory tables of stored rows, by name. */
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final JSONObject seed;
	private int nextId = 1;

	public StubServer(int port) throws IOException, JSONException {
		seed = new JSONObject(read(StubServer.class.getResourceAsStream("seed.json")));
		for (java.util.Iterator<String> it = seed.keys(); it.hasNext();) {
			String name = it.next();
			JSONArray rows = seed.optJSONArray(name);
			for (int i = 0; rows != null && i < rows.length(); i++) {
				insert(name, rows.getJSONObject(i));
			}
		}
		JSONObject seedPages = seed.getJSONObject("pages");
		for (java.util.Iterator<String> it = seedPages.keys(); it.hasNext();) {
			String name = it.next();
			String html = seedPages.getString(name);
			page(name, r -> html);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.createContext("/", this::serve);
		action("upload_image", r -> {
			String name = System.nanoTime() + "_" + r.get("uploadFileName");
			uploads.put(name, r.files.get("upload"));
			return new JSONObject().put("uploadPath", name);
		});
		new CoreApi().register(this);
		new AccountApi().register(this);
		new ActivityApi().register(this);
		new CircleApi().register(this);
		new SportApi().register(this);
		new UserApi().register(this);
		new PointsApi().register(this);
		new HealthApi().register(this);
		new HabitApi().register(this);
	}

	/** Starts a server on a free port of 127.0.0.1. */
	public static StubServer start() throws IOException, JSONException {
		StubServer server = new StubServer(0);
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8083);
		server.http.start();
		System.out.println("Jibu stub server on " + server.url());
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void action(String name, Action action) {
		actions.put(name, action);
	}

	public void page(String name, Action page) {
		pages.put(name, page);
	}

	public JSONObject seed() {
		return seed;
	}

	/** The stored rows of a table (created empty on first use). */
	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** Stores a row, giving it an "id" when it has none. */
	public synchronized JSONObject insert(String table, JSONObject row) throws JSONException {
		if (!row.has("id")) {
			row.put("id", nextId++);
		} else {
			nextId = Math.max(nextId, row.getInt("id") + 1);
		}
		table(table).add(row);
		return row;
	}

	/** The rows of a table whose field equals the value. */
	public synchronized List<JSONObject> where(String table, String field, Object value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (String.valueOf(row.opt(field)).equals(String.valueOf(value))) {
				found.add(row);
			}
		}
		return found;
	}

	/** The first row whose field equals the value, or null. */
	public JSONObject find(String table, String field, Object value) {
		List<JSONObject> found = where(table, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The user with this id, created with defaults the first time a client names it. */
	public synchronized JSONObject user(int id) throws JSONException {
		JSONObject user = find("users", "id", id);
		return user != null ? user : insert("users", new JSONObject().put("id", id).put("nickName", "用户" + id)
				.put("icon", "").put("createTime", now()));
	}

	/** Adds points to the user's ledger under a score rule of the seed. */
	public synchronized JSONObject score(int userId, int ruleId, int score) throws JSONException {
		return insert("scores", new JSONObject().put("userId", userId).put("shareRuleId", ruleId).put("score", score)
				.put("createTime", now()));
	}

	/** The user's points: the sum of the ledger. */
	public synchronized int totalScore(int userId) throws JSONException {
		int total = 0;
		for (JSONObject row : where("scores", "userId", userId)) {
			total += row.getInt("score");
		}
		return total;
	}

	/** The current time as the app writes it: yyyy-MM-dd HH:mm:ss. */
	public static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** One page of rows (page counts from 1). */
	public static JSONArray page(List<JSONObject> rows, int page, int size) {
		JSONArray array = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < rows.size() && i < page * size; i++) {
			array.put(rows.get(i));
		}
		return array;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			if (path.contains("/upload/images/")) {
				body = uploads.get(path.substring(path.lastIndexOf('/') + 1));
				type = "image/jpeg";
			} else if (path.startsWith("/hirun/api/") || path.startsWith("/app/api/") || path.startsWith("/service/api/")) {
				String name = path.substring(path.lastIndexOf('/') + 1).replace(".action", "");
				Request request = parse(exchange);
				if (pages.containsKey(name)) {
					String page = (String) pages.get(name).handle(request);
					body = page == null ? null : page.getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				} else {
					body = answer(actions.get(name), request).getBytes(StandardCharsets.UTF_8);
				}
			} else if (actions.containsKey(path)) {
				body = String.valueOf(actions.get(path).handle(parse(exchange))).getBytes(StandardCharsets.UTF_8);
			} else {
				body = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = ("{\"jsonStatus\":300,\"jsonResult\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String answer(Action action, Request request) throws JSONException {
		int status = 200;
		Object result = "";
		try {
			synchronized (this) {
				result = action == null ? "no such action" : action.handle(request);
			}
			if (action == null) {
				status = 300;
			} else if (result instanceof Reply) {
				status = ((Reply) result).status;
				result = ((Reply) result).result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 300;
			result = String.valueOf(e);
		}
		JSONObject envelope = new JSONObject().put("jsonStatus", status);
		envelope.put("jsonResult", result instanceof Boolean ? result : String.valueOf(result));
		return envelope.toString();
	}

	private static Request parse(HttpExchange exchange) throws IOException {
		Request request = new Request();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, request);
		}
		byte[] body = readBytes(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), request);
		}
		return request;
	}

	private static void parseForm(String form, Request request) throws IOException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				request.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4, part.length() - 2);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				request.files.put(name.group(1), bytes);
			} else {
				request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String read(InputStream in) throws IOException {
		return new String(readBytes(in), StandardCharsets.UTF_8);
	}
}
