// Replacement of the app's remote HTTP API (request.do, access.do, rest.do) on 127.0.0.1, kept in memory and seeded from stubs/server/data/seed.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {

	/** One API method: gets the call, returns the whole reply object. */
	public interface Api {
		JsonObject call(Call call) throws Exception;
	}

	/** The form fields of one rest.do call. */
	public static class Call {
		public Map<String, String> form;
		public JsonObject para;
		public String method, vers, token, fields;

		public String para(String key) {
			JsonElement e = para.get(key);
			return e == null || e.isJsonNull() ? "" : e.getAsString();
		}
	}

	public final JsonObject data;
	public final String base;
	public final Map<String, String> requestTokens = new ConcurrentHashMap<String, String>();
	public final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
	public final List<JsonObject> stats = new ArrayList<JsonObject>();
	/** The accounts (seeded from accounts.json) and the login tokens issued for them. */
	public final JsonArray accounts;
	public final Map<String, JsonObject> logins = new ConcurrentHashMap<String, JsonObject>();
	private final Map<String, Api> methods = new HashMap<String, Api>();
	final HttpServer http;

	private static ApiServer shared;

	/** The server the tests and the launcher share, started once on a free port; sets routeapi.url. */
	public static synchronized ApiServer shared() throws Exception {
		if (shared == null) {
			shared = new ApiServer(0);
			System.setProperty("routeapi.url", shared.base);
		}
		return shared;
	}

	public static void main(String[] args) throws Exception {
		ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("API server on " + server.base);
	}

	public ApiServer(int port) throws Exception {
		data = load("seed.json").getAsJsonObject();
		accounts = load("accounts.json").getAsJsonArray();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				serve(ex);
			}
		});
		registerStartup();
		AccountApi.register(this);
		CatalogApi.register(this);
		OrderApi.register(this);
		SecurityApi.register(this);
		ChatApi.register(this);
		http.start();
	}

	/** Reads one of the data files beside the server (stubs/server/data, or the folder named by seed.dir). */
	public static JsonElement load(String name) throws Exception {
		File dir = new File(System.getProperty("seed.dir", "stubs/server/data"));
		return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
	}

	public void register(String method, Api api) {
		methods.put(method.toLowerCase(), api);
	}

	/** The method registered under the name, or null; lets an area answer one more shape of a shared method. */
	public Api method(String method) {
		return methods.get(method.toLowerCase());
	}

	/** Drops every access token, so the next rest.do call gets Status "63". */
	public void revokeAccessTokens() {
		accessTokens.clear();
	}

	// ---- replies

	public static JsonObject reply(String status, String feedBack, JsonElement biz) {
		JsonObject o = new JsonObject();
		o.addProperty("Status", status);
		o.addProperty("FeedBackResult", feedBack);
		o.add("BizResult", biz == null ? JsonNull.INSTANCE : biz);
		return o;
	}

	public static JsonObject ok(JsonElement biz) {
		return reply("0", "", biz);
	}

	// ---- accounts

	public JsonObject account(String field, String value) {
		for (JsonElement e : accounts) {
			JsonElement v = e.getAsJsonObject().get(field);
			if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Issues a login token for the account; the app sends it as the form field token. */
	public String signIn(JsonObject account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		logins.put(token, account);
		return token;
	}

	/** The account logged in with the call's token, or null (answer Status "50"). */
	public JsonObject loggedIn(Call call) {
		return call.token == null ? null : logins.get(call.token);
	}

	public static String md5(String text) {
		try {
			byte[] d = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new java.math.BigInteger(1, d));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Decrypts a field the app sent as Base64(RC4(UTF-8 text, UTF-8 key)). */
	public static String rc4(String base64, String key) {
		byte[] in = java.util.Base64.getDecoder().decode(base64);
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		int[] box = new int[256];
		for (int i = 0; i < 256; i++) {
			box[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + box[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = box[i];
			box[i] = box[j];
			box[j] = t;
		}
		byte[] out = new byte[in.length];
		for (int n = 0, i = 0, j = 0; n < in.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + box[i]) & 0xff;
			int t = box[i];
			box[i] = box[j];
			box[j] = t;
			out[n] = (byte) (in[n] ^ box[(box[i] + box[j]) & 0xff]);
		}
		return new String(out, StandardCharsets.UTF_8);
	}

	/** A relative path in the seed data ("/img/x.png") becomes a URL on this server. */
	public String url(String path) {
		return path.startsWith("/") ? base + path : path;
	}

	// ---- HTTP

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", png(path));
				return;
			}
			if (path.startsWith("/files/")) {
				send(ex, 200, "application/vnd.android.package-archive", file(path));
				return;
			}
			Map<String, String> form = form(ex);
			JsonObject out;
			if (path.endsWith("/request.do")) {
				out = request();
			} else if (path.endsWith("/access.do")) {
				out = access(form.get("requesttoken"));
			} else if (path.endsWith("/rest.do") || path.startsWith("/chat/")) {
				if (path.startsWith("/chat/")) {
					form.put("method", path); // the chat service's calls, which carry no access token
				}
				out = rest(form);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static Map<String, String> form(HttpExchange ex) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		String query = ex.getRequestURI().getRawQuery();
		String all = new String(buf.toByteArray(), StandardCharsets.UTF_8) + (query == null ? "" : "&" + query);
		for (String pair : all.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	// ---- tokens

	private JsonObject request() {
		String token = UUID.randomUUID().toString().replace("-", "");
		String secret = UUID.randomUUID().toString().replace("-", "");
		requestTokens.put(token, secret);
		JsonObject biz = new JsonObject();
		biz.addProperty("RequestToken", token);
		biz.addProperty("RequestSecret", secret);
		return ok(biz);
	}

	private JsonObject access(String requestToken) {
		if (requestToken == null || requestTokens.remove(requestToken) == null) {
			return reply("61", "请求令牌无效", null);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		String secret = UUID.randomUUID().toString().replace("-", "");
		accessTokens.put(token, secret);
		JsonObject biz = new JsonObject();
		biz.addProperty("AccessToken", token);
		biz.addProperty("AccessSecret", secret);
		return ok(biz);
	}

	private JsonObject rest(Map<String, String> form) throws Exception {
		String method = form.get("method");
		System.out.println("[api] " + method + " " + form.get("paraInfo"));
		if (!String.valueOf(method).startsWith("/chat/") && !accessTokens.containsKey(String.valueOf(form.get("accesstoken")))) {
			return reply("63", "访问令牌无效", null);
		}
		Api api = method == null ? null : methods.get(method.toLowerCase());
		if (api == null) {
			return reply("51", "未知的方法" + method, null);
		}
		Call call = new Call();
		call.form = form;
		call.method = method;
		call.vers = form.get("vers");
		call.token = form.get("token");
		call.fields = form.get("fields");
		String para = form.get("paraInfo");
		JsonElement p = para == null || para.length() == 0 ? null : JsonParser.parseString(para);
		call.para = p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
		synchronized (this) {
			return api.call(call);
		}
	}

	// ---- files named by the data

	private static byte[] png(String path) throws Exception {
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static byte[] file(String path) {
		byte[] b = new byte[256 * 1024];
		new Random(path.hashCode()).nextBytes(b);
		return b;
	}

	// ---- start-up methods

	private void registerStartup() {
		register("velratro.cbo.mobileversion.get", c -> {
			JsonObject v = data.getAsJsonObject("version").deepCopy();
			v.addProperty("UpdateUrl", url(v.get("UpdateUrl").getAsString()));
			return ok(v);
		});
		register("velratro.lm.game.get", c -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("games")) {
				JsonObject g = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				if ("3.1".equals(c.vers)) {
					// the home page's hot games
					if (!g.get("IsHot").getAsBoolean()) {
						continue;
					}
					o.addProperty("Id", g.get("Id").getAsString());
					o.addProperty("GameId", g.get("Id").getAsString());
					o.addProperty("Name", g.get("Name").getAsString());
					o.addProperty("Type", g.get("Type").getAsString());
					o.addProperty("State", "1");
					o.addProperty("Introduction", g.get("Name").getAsString());
					o.addProperty("Sort", g.get("Sort").getAsString());
					o.addProperty("SmallPic", url(g.get("SmallPic").getAsString()));
				} else {
					// games changed since UpdateDateTime (all when it is missing)
					String since = c.para("UpdateDateTime");
					if (since.length() > 0 && g.get("UpdateDateTime").getAsString().compareTo(since) <= 0) {
						continue;
					}
					o.addProperty("Id", g.get("Id").getAsString());
					o.addProperty("Name", g.get("Name").getAsString());
					o.addProperty("Spell", g.get("Spell").getAsString());
					o.addProperty("IsHot", g.get("IsHot").getAsBoolean());
					o.addProperty("IsImportant", g.get("IsHot").getAsBoolean());
				}
				out.add(o);
			}
			return ok(out);
		});
		register("Velratro.cbo.adcontent.get", c -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("ads")) {
				JsonObject ad = e.getAsJsonObject().deepCopy();
				ad.addProperty("PicUrl", url(ad.get("PicUrl").getAsString()));
				ad.addProperty("LinkUrl", url(ad.get("LinkUrl").getAsString()));
				ad.add("ADAddress", JsonNull.INSTANCE);
				out.add(ad);
			}
			return ok(out);
		});
		register("velratro.mobileservice.investigation.count", c -> {
			// surveys newer than the one the app last saw
			int seen = c.para.has("investigationId") ? c.para.get("investigationId").getAsInt() : 0;
			int count = 0, max = 0;
			for (JsonElement e : data.getAsJsonArray("surveys")) {
				int id = e.getAsJsonObject().get("Id").getAsInt();
				max = Math.max(max, id);
				if (id > seen) {
					count++;
				}
			}
			JsonObject response = new JsonObject();
			response.addProperty("count", count);
			response.addProperty("maxid", max);
			JsonObject biz = new JsonObject();
			biz.add("Response", response);
			return ok(biz);
		});
		Api stat = c -> {
			JsonObject s = new JsonObject();
			s.addProperty("method", c.method);
			s.add("paraInfo", c.para);
			s.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			stats.add(s);
			return ok(null);
		};
		register("velratro.mobileservice.userbehaviorstat.create", stat);
		register("velratro.mobileservice.userorderstat.create", stat);
	}

}
