// Replacement server methods for customer-service chat: the customer-service account of an order group and a small message relay between chat accounts.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Messages are kept in the order they came, numbered by seq, with their sender, receiver, text or
 * picture URL and the app's attributes (bizType, bizId, bizGroup, serverType). A chat client takes
 * the messages addressed to its account from /chat/poll; each poll acknowledges those up to "after"
 * and answers the later ones, waiting up to ten seconds for one when "wait" is 1. A picture a client
 * sends is kept and served under /chat/files/. A customer-service reply is what a person posts to
 * /chat/reply (from, to, bizId, text or image = a URL or a path on this server) or a test hands to
 * {@link #reply}; it takes the attributes of the user's last message to that account about the
 * order, unless it names them. Every message is printed: "[chat] from -> to (order id): text".
 */
public final class ChatApi {

	private static final List<JsonObject> messages = new ArrayList<JsonObject>();
	/** Chat name -> the last seq its client acknowledged. */
	private static final Map<String, Long> taken = new HashMap<String, Long>();
	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private static ApiServer server;
	/** Order group -> customer-service chat account. */
	private static JsonObject service;

	static void register(final ApiServer s) throws Exception {
		server = s;
		service = ApiServer.load("chat.json").getAsJsonObject().getAsJsonObject("service");
		s.register("velratro.mobile.internalclient.csaccount.get", c -> {
			if (s.loggedIn(c) == null) {
				return ApiServer.reply("50", "登录已过期", null);
			}
			JsonElement cs = service.get(c.para("Group"));
			if (cs == null) {
				return ApiServer.reply("1", "没有这类订单的客服", null);
			}
			JsonObject o = ApiServer.ok(null);
			o.addProperty("BizResult", cs.getAsString());
			o.addProperty("Key", "");
			return o;
		});
		s.register("/chat/send", c -> {
			if (!user(c.form.get("username"), c.form.get("password"))) {
				return ApiServer.reply("1", "聊天未登录", null);
			}
			JsonObject m = new JsonObject();
			m.addProperty("from", c.form.get("username"));
			m.addProperty("to", c.form.get("to"));
			m.add("attributes", JsonParser.parseString(c.form.get("attributes")));
			if (c.form.containsKey("image")) {
				String name = UUID.randomUUID().toString().substring(0, 8) + "-" + c.form.get("filename");
				files.put(name, Base64.getDecoder().decode(c.form.get("image")));
				m.addProperty("url", s.url("/chat/files/" + name));
			} else {
				m.addProperty("text", c.form.get("text"));
			}
			relay(m);
			JsonObject o = ApiServer.ok(null);
			o.addProperty("BizResult", m.has("url") ? m.get("url").getAsString() : "");
			return o;
		});
		s.register("/chat/reply", c -> reply(c.form));
		s.register("/chat/poll", c -> {
			String name = c.form.get("username");
			if (!user(name, c.form.get("password"))) {
				return ApiServer.reply("1", "聊天未登录", null);
			}
			long after = Math.max(Long.parseLong(c.form.get("after")), taken.containsKey(name) ? taken.get(name) : 0);
			taken.put(name, after);
			long end = System.currentTimeMillis() + 10000;
			while (true) {
				JsonArray out = new JsonArray();
				for (JsonObject m : messages) {
					if (m.get("seq").getAsLong() > after && m.get("to").getAsString().equals(name)) {
						out.add(m);
					}
				}
				long left = end - System.currentTimeMillis();
				if (out.size() > 0 || !"1".equals(c.form.get("wait")) || left <= 0) {
					return ApiServer.ok(out);
				}
				s.wait(left); // the server's calls run one at a time: this lets them go on meanwhile
			}
		});
		s.http.createContext("/chat/files/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/chat/files/".length());
			byte[] b = files.get(name);
			String type = URLConnection.guessContentTypeFromName(name);
			ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
			ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
			if (b != null) {
				ex.getResponseBody().write(b);
			}
			ex.close();
		});
	}

	/**
	 * Sends a message from a customer-service account. Fields: from, to, bizId, text or image, and
	 * optionally bizType, bizGroup, serverType.
	 */
	public static JsonObject reply(Map<String, String> fields) {
		synchronized (server) {
			String from = fields.get("from"), to = fields.get("to"), bizId = fields.get("bizId");
			boolean cs = false;
			for (Map.Entry<String, JsonElement> e : service.entrySet()) {
				cs |= e.getValue().getAsString().equals(from);
			}
			if (!cs || !user(to, AccountApi.CHAT_PASSWORD) || bizId == null
					|| (fields.get("text") == null && fields.get("image") == null)) {
				return ApiServer.reply("1", "需要客服账号 from、用户 to、订单 bizId 和 text 或 image", null);
			}
			JsonObject attributes = new JsonObject();
			for (int i = messages.size() - 1; i >= 0; i--) {
				JsonObject m = messages.get(i);
				JsonObject a = m.getAsJsonObject("attributes");
				if (m.get("from").getAsString().equals(to) && m.get("to").getAsString().equals(from) && a.has("bizId")
						&& a.get("bizId").getAsString().equals(bizId)) {
					attributes = a.deepCopy();
					break;
				}
			}
			for (String key : new String[] { "bizType", "bizId", "bizGroup", "serverType" }) {
				if (fields.get(key) != null) {
					attributes.addProperty(key, fields.get(key));
				}
			}
			JsonObject m = new JsonObject();
			m.addProperty("from", from);
			m.addProperty("to", to);
			m.add("attributes", attributes);
			if (fields.get("text") != null) {
				m.addProperty("text", fields.get("text"));
			} else {
				m.addProperty("url", server.url(fields.get("image")));
			}
			relay(m);
			return ApiServer.ok(null);
		}
	}

	/** The messages relayed to an account so far. */
	public static List<JsonObject> sentTo(String account) {
		synchronized (server) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject m : messages) {
				if (m.get("to").getAsString().equals(account)) {
					list.add(m);
				}
			}
			return list;
		}
	}

	/** A chat account the server handed out (useraccount.get: "hx" + UserID) with the chat password. */
	private static boolean user(String name, String password) {
		return AccountApi.CHAT_PASSWORD.equals(password) && name != null && name.startsWith("hx")
				&& server.account("UserID", name.substring(2)) != null;
	}

	private static void relay(JsonObject m) {
		synchronized (server) {
			m.addProperty("seq", messages.size() + 1);
			m.addProperty("time", System.currentTimeMillis());
			messages.add(m);
			JsonObject a = m.getAsJsonObject("attributes");
			System.out.println("[chat] " + m.get("from").getAsString() + " -> " + m.get("to").getAsString() + " (order "
					+ (a.has("bizId") ? a.get("bizId").getAsString() : "") + "): "
					+ (m.has("text") ? m.get("text").getAsString() : m.get("url").getAsString()));
			server.notifyAll();
		}
	}
}
