// Replacement server methods for games, areas, servers, camps, offers, collections, roles and the web pages, seeded from stubs/server/data/catalog.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class CatalogApi {

	private final ApiServer s;
	private final JsonObject catalog;
	/** Every account's collections, oldest first; Id grows with each new one. */
	private final List<JsonObject> collections = new ArrayList<JsonObject>();
	private int lastCollectionId;
	private final JsonArray roles;
	/** Lottery site: authorization codes and signed-in sessions (cookie cpsid), each to an account. */
	private final Map<String, JsonObject> codes = new HashMap<String, JsonObject>();
	private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();

	private CatalogApi(ApiServer s) throws Exception {
		this.s = s;
		catalog = ApiServer.load("catalog.json").getAsJsonObject();
		roles = catalog.getAsJsonArray("roles");
	}

	static void register(ApiServer s) throws Exception {
		final CatalogApi c = new CatalogApi(s);
		s.register("velratro.lm.game.Area.get", call -> ApiServer.ok(c.idNames(c.info(call.para("gm")), "areas")));
		s.register("velratro.lm.game.Server.get", call -> {
			JsonArray out = new JsonArray();
			JsonObject area = c.area(call.para("ga"));
			boolean running = call.para.has("isOnlyNotSuspent") && call.para.get("isOnlyNotSuspent").getAsBoolean();
			for (JsonElement e : area == null ? new JsonArray() : area.getAsJsonArray("servers")) {
				if (!(running && e.getAsJsonObject().has("Suspended"))) {
					out.add(idName(e.getAsJsonObject()));
				}
			}
			return ApiServer.ok(out);
		});
		s.register("velratro.lm.game.Race.get", call -> ApiServer.ok(c.idNames(c.info(call.para("gm")), "races")));
		s.register("Velratro.cbo.bizCategory.get", call -> ApiServer.ok(c.categories(call.para("gm"))));
		s.register("velratro.mobileservice.game.get", call -> c.games(call.para("CateType")));
		s.register("velratro.trade.bizoffer.get", c::offers);
		s.register("Velratro.trade.bizoffer.detail.get", c::detail);
		s.register("velratro.mobileservice.collection.create", c::collect);
		s.register("velratro.mobileservice.collection.infolist.get", c::collections);
		s.register("velratro.mobileservice.collection.delete", c::uncollect);
		s.register("velratro.mobileservice.roles.get", c::roles);
		s.register("velratro.mobileservice.roles.create", call -> c.changeRole(call, true));
		s.register("velratro.mobileservice.roles.delete", call -> c.changeRole(call, false));
		s.http.createContext("/web/", ex -> c.page(ex));
		s.http.createContext("/oauth2/", ex -> c.page(ex));
		s.http.createContext("/t/", ex -> c.page(ex));
	}

	// ---- games

	/** A seed game (Id, Name, Spell) or null. */
	private JsonObject game(String id) {
		for (JsonElement e : s.data.getAsJsonArray("games")) {
			if (e.getAsJsonObject().get("Id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A game's areas, races, categories and coin unit, or null. */
	private JsonObject info(String gameId) {
		JsonElement e = catalog.getAsJsonObject("games").get(gameId);
		return e == null ? null : e.getAsJsonObject();
	}

	private JsonObject area(String areaId) {
		for (Map.Entry<String, JsonElement> g : catalog.getAsJsonObject("games").entrySet()) {
			JsonObject a = byId(g.getValue().getAsJsonObject().getAsJsonArray("areas"), areaId);
			if (a != null) {
				return a;
			}
		}
		return null;
	}

	private static JsonObject byId(JsonArray list, String id) {
		for (JsonElement e : list) {
			if (e.getAsJsonObject().get("Id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject idName(JsonObject o) {
		JsonObject r = new JsonObject();
		r.addProperty("Id", o.get("Id").getAsString());
		r.addProperty("Name", o.get("Name").getAsString());
		return r;
	}

	private JsonArray idNames(JsonObject info, String list) {
		JsonArray out = new JsonArray();
		for (JsonElement e : info == null ? new JsonArray() : info.getAsJsonArray(list)) {
			out.add(idName(e.getAsJsonObject()));
		}
		return out;
	}

	private String basicType(String categoryName) {
		return catalog.getAsJsonObject("basicTypes").get(categoryName).getAsString();
	}

	private JsonArray categories(String gameId) {
		JsonArray out = new JsonArray();
		JsonObject info = info(gameId);
		if (info == null) {
			return out;
		}
		for (Map.Entry<String, JsonElement> e : info.getAsJsonObject("categories").entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("Id", e.getKey());
			o.addProperty("Name", e.getValue().getAsString());
			o.addProperty("BasicType", basicType(e.getValue().getAsString()));
			o.addProperty("IsDiffGameArea", info.getAsJsonArray("areas").size() > 0);
			o.addProperty("IsDiffGameServer", true);
			o.addProperty("IsDiffGameRace", info.getAsJsonArray("races").size() > 0);
			out.add(o);
		}
		return out;
	}

	/** The games that trade coins (CateType 8), equipment (9) or either (8|9). */
	private JsonObject games(String cateType) {
		List<String> wanted = new ArrayList<String>();
		for (String t : cateType.split("\\|")) {
			wanted.add("8".equals(t) ? "1" : "9".equals(t) ? "0" : t);
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : s.data.getAsJsonArray("games")) {
			JsonObject g = e.getAsJsonObject();
			JsonObject info = info(g.get("Id").getAsString());
			boolean trades = false;
			for (JsonElement c : categories(g.get("Id").getAsString())) {
				trades |= wanted.contains(c.getAsJsonObject().get("BasicType").getAsString());
			}
			if (trades) {
				JsonObject o = new JsonObject();
				o.addProperty("Id", g.get("Id").getAsString());
				o.addProperty("Name", g.get("Name").getAsString());
				o.addProperty("OpCompany", info.get("OpCompany").getAsString());
				o.addProperty("Spell", g.get("Spell").getAsString());
				o.addProperty("SpellInitials", info.get("SpellInitials").getAsString());
				o.addProperty("IsCannotTrade", "false");
				list.add(o);
			}
		}
		JsonObject biz = new JsonObject();
		biz.addProperty("code", "0");
		biz.add("Response", list);
		return ApiServer.ok(biz);
	}

	// ---- offers

	/** An offer as the list shows it: the seed entry with its names, type and prices worked out. */
	private JsonObject offer(JsonObject o) {
		JsonObject info = info(o.get("Game").getAsString());
		JsonObject area = byId(info.getAsJsonArray("areas"), o.get("Area").getAsString());
		JsonObject race = byId(info.getAsJsonArray("races"), o.get("Race").getAsString());
		String cateName = info.getAsJsonObject("categories").get(o.get("Cate").getAsString()).getAsString();
		String basic = basicType(cateName);
		double price = Double.parseDouble(o.get("Price").getAsString());
		JsonArray signs = o.getAsJsonArray("Signs");
		JsonObject r = new JsonObject();
		r.addProperty("Id", o.get("Id").getAsString());
		r.addProperty("Name", o.get("Title").getAsString());
		r.addProperty("GameId", o.get("Game").getAsString());
		r.addProperty("AreaId", o.get("Area").getAsString());
		r.addProperty("ServerId", o.get("Server").getAsString());
		r.addProperty("RaceId", o.get("Race").getAsString());
		r.addProperty("GameName", game(o.get("Game").getAsString()).get("Name").getAsString());
		r.addProperty("AreaName", area.get("Name").getAsString());
		r.addProperty("ServerName", byId(area.getAsJsonArray("servers"), o.get("Server").getAsString()).get("Name").getAsString());
		r.addProperty("RaceName", race == null ? "" : race.get("Name").getAsString());
		r.addProperty("CateName", cateName);
		r.addProperty("SubCateName", "");
		r.addProperty("Sign", signs.size() > 0 ? signs.get(0).getAsString() : "");
		r.addProperty("SellerCreditGrade", seller(o).get("Credit").getAsString());
		r.addProperty("Price", o.get("Price").getAsString());
		r.addProperty("Quantity", o.get("Qty").getAsString());
		r.addProperty("ServiceType", "2");
		if (o.has("Money")) {
			// coins: what one yuan buys, and the yuan one unit costs
			double money = Double.parseDouble(o.get("Money").getAsString());
			r.addProperty("RealItemPrice", String.format("%.6f", price / money));
			r.addProperty("UnitName", info.get("Unit").getAsString());
			r.addProperty("PriceDescribe", String.format("1元=%.2f%s", money / price, info.get("Unit").getAsString()));
		} else {
			r.addProperty("RealItemPrice", o.get("Price").getAsString());
			r.addProperty("UnitName", "件");
			r.addProperty("PriceDescribe", "");
		}
		r.addProperty("BizofferBasicType", basic);
		r.addProperty("MobileIconUrl", s.url("/img/offer/" + o.get("Id").getAsString() + ".png"));
		return r;
	}

	private JsonObject seller(JsonObject o) {
		return catalog.getAsJsonObject("sellers").getAsJsonObject(o.get("Seller").getAsString());
	}

	/** The offers that match every filter given, sorted and cut to the page asked for. */
	private JsonObject offers(ApiServer.Call call) {
		String keyword = call.para("keyword"), lp = call.para("lp"), hp = call.para("hp");
		List<String> cates = new ArrayList<String>();
		for (String c : call.para("cate").split("\\|")) {
			if (c.length() > 0) {
				cates.add(c);
			}
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : catalog.getAsJsonArray("offers")) {
			JsonObject o = offer(e.getAsJsonObject());
			String cate = e.getAsJsonObject().get("Cate").getAsString();
			double price = Double.parseDouble(o.get("Price").getAsString());
			if ((keyword.length() == 0 || o.get("Name").getAsString().contains(keyword) || o.get("GameName").getAsString().contains(keyword))
					&& matches(call, "basictype", o, "BizofferBasicType") && matches(call, "gm", o, "GameId")
					&& matches(call, "ga", o, "AreaId") && matches(call, "gs", o, "ServerId")
					&& matches(call, "raceid", o, "RaceId") && matches(call, "ts", o, "ServiceType")
					&& (cates.isEmpty() || cates.contains(cate))
					&& (lp.length() == 0 || price >= Double.parseDouble(lp))
					&& (hp.length() == 0 || price < Double.parseDouble(hp))) {
				found.add(o);
			}
		}
		String sort = call.para("sort");
		if (sort.startsWith("MoneyAveragePrice")) {
			found.sort(Comparator.comparingDouble(o -> Double.parseDouble(o.get("RealItemPrice").getAsString())));
		} else if (sort.startsWith("UnitPrice")) {
			found.sort(Comparator.comparingDouble(o -> Double.parseDouble(o.get("Price").getAsString())));
		}
		if (sort.endsWith("_desc")) {
			java.util.Collections.reverse(found);
		}
		int size = Integer.parseInt(call.para("ps"));
		int page = Math.max(1, call.para.get("p").getAsInt());
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			list.add(found.get(i));
		}
		JsonObject biz = new JsonObject();
		biz.addProperty("TotalCount", found.size());
		biz.addProperty("TotalPage", (found.size() + size - 1) / size);
		biz.addProperty("CurrentPage", page);
		biz.addProperty("CurrentPageSize", list.size());
		biz.add("OfferList", list);
		return ApiServer.ok(biz);
	}

	private static boolean matches(ApiServer.Call call, String key, JsonObject offer, String field) {
		return call.para(key).length() == 0 || call.para(key).equals(offer.get(field).getAsString());
	}

	private JsonObject detail(ApiServer.Call call) {
		for (JsonElement e : catalog.getAsJsonArray("offers")) {
			JsonObject seed = e.getAsJsonObject();
			if (!seed.get("Id").getAsString().equals(call.para("BizOfferId"))) {
				continue;
			}
			JsonObject o = offer(seed);
			if (!o.get("ServiceType").getAsString().equals(call.para("ServiceType"))) {
				break;
			}
			JsonObject seller = seller(seed);
			JsonObject d = new JsonObject();
			d.addProperty("BasicType", o.get("BizofferBasicType").getAsString());
			d.addProperty("PostUserName", seller.get("Name").getAsString());
			d.addProperty("BizOfferId", o.get("Id").getAsString());
			d.addProperty("Title", o.get("Name").getAsString());
			d.addProperty("Price", o.get("Price").getAsString());
			d.addProperty("StoreQty", o.get("Quantity").getAsString());
			d.addProperty("GameId", o.get("GameId").getAsString());
			d.addProperty("GameName", o.get("GameName").getAsString());
			d.addProperty("GuaranteeService", "1".equals(o.get("BizofferBasicType").getAsString()) ? "邮寄交易" : "面对面交易");
			d.addProperty("CreditValue", seller.get("Credit").getAsString());
			d.addProperty("TotalCreditGrade", seller.get("Credit").getAsString());
			d.addProperty("TransQty", seller.get("Trans").getAsString());
			d.addProperty("CancelQty", seller.get("Cancel").getAsString());
			d.addProperty("HighRatio", seller.get("High").getAsString());
			d.addProperty("MidRatio", seller.get("Mid").getAsString());
			d.addProperty("LowRatio", seller.get("Low").getAsString());
			d.addProperty("AreaName", o.get("AreaName").getAsString());
			d.addProperty("ServerName", o.get("ServerName").getAsString());
			d.addProperty("MobileIconUrl", o.get("MobileIconUrl").getAsString());
			d.addProperty("PostUserId", seed.get("Seller").getAsString());
			d.addProperty("BizofferProperty", "");
			d.addProperty("NotBuyStatus", seed.has("NotBuy") ? seed.get("NotBuy").getAsString() : "0");
			JsonArray signs = new JsonArray();
			for (JsonElement id : seed.getAsJsonArray("Signs")) {
				JsonObject sign = new JsonObject();
				sign.addProperty("Id", id.getAsString());
				sign.addProperty("Value", catalog.getAsJsonObject("signs").get(id.getAsString()).getAsString());
				signs.add(sign);
			}
			d.add("Signs", signs);
			JsonArray images = new JsonArray();
			for (int i = 1; seed.has("Images") && i <= seed.get("Images").getAsInt(); i++) {
				JsonObject image = new JsonObject();
				image.addProperty("OriginalUrl", s.url("/img/offer/" + o.get("Id").getAsString() + "-" + i + ".png"));
				image.addProperty("ThumbnailUrl", s.url("/img/offer/" + o.get("Id").getAsString() + "-" + i + "-s.png"));
				images.add(image);
			}
			d.add("TCImagePaths", images);
			return ApiServer.ok(d);
		}
		return ApiServer.reply("1", "商品不存在", null);
	}

	// ---- collections

	private JsonObject collect(ApiServer.Call call) {
		JsonObject account = s.loggedIn(call);
		if (account == null) {
			return ApiServer.reply("50", "登录已过期", new JsonObject());
		}
		String uid = account.get("UserID").getAsString(), content = call.para("Content");
		JsonObject result = new JsonObject();
		if (!ApiServer.md5(content).equals(call.para("name"))) {
			result.addProperty("code", "2");
			result.addProperty("message", "收藏内容有误");
			return ApiServer.ok(result);
		}
		for (JsonObject c : collections) {
			if (c.get("UID").getAsString().equals(uid) && c.get("name").getAsString().equals(call.para("name"))) {
				result.addProperty("code", "1");
				result.addProperty("message", "您已经收藏过了");
				return ApiServer.ok(result);
			}
		}
		JsonObject c = new JsonObject();
		c.addProperty("Id", ++lastCollectionId);
		c.addProperty("CategoryId", Integer.parseInt(call.para("CategoryId")));
		c.addProperty("Content", content);
		c.addProperty("UID", uid);
		c.addProperty("name", call.para("name"));
		collections.add(c);
		result.addProperty("code", "0");
		result.addProperty("message", "收藏成功");
		return ApiServer.ok(result);
	}

	/** Newest first, PS a page; SearchType 2 goes on after the cursor (signtime) the last page gave. */
	private JsonObject collections(ApiServer.Call call) {
		JsonObject account = s.loggedIn(call);
		if (account == null) {
			return ApiServer.reply("50", "登录已过期", null);
		}
		List<Integer> categories = new ArrayList<Integer>();
		for (JsonElement e : call.para.getAsJsonArray("CategoryIds")) {
			categories.add(e.getAsInt());
		}
		int after = "2".equals(call.para("SearchType")) && call.para("Signtime").length() > 0
				? Integer.parseInt(call.para("Signtime")) : Integer.MAX_VALUE;
		int size = Integer.parseInt(call.para("PS"));
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (int i = collections.size() - 1; i >= 0; i--) {
			JsonObject c = collections.get(i);
			if (c.get("UID").getAsString().equals(account.get("UserID").getAsString())
					&& categories.contains(c.get("CategoryId").getAsInt())) {
				mine.add(c);
			}
		}
		JsonArray list = new JsonArray();
		String cursor = "";
		for (JsonObject c : mine) {
			if (c.get("Id").getAsInt() < after && list.size() < size) {
				JsonObject o = c.deepCopy();
				o.remove("name");
				list.add(o);
				cursor = c.get("Id").getAsString();
			}
		}
		JsonObject response = new JsonObject();
		response.addProperty("signtime", cursor);
		response.addProperty("pagecount", String.valueOf((mine.size() + size - 1) / size));
		response.add("list", list);
		JsonObject biz = new JsonObject();
		biz.add("Response", response);
		return ApiServer.ok(biz);
	}

	private JsonObject uncollect(ApiServer.Call call) {
		JsonObject account = s.loggedIn(call);
		if (account == null) {
			return ApiServer.reply("50", "登录已过期", null);
		}
		List<String> ids = new ArrayList<String>();
		for (JsonElement e : call.para.getAsJsonArray("Ids")) {
			ids.add(e.getAsString());
		}
		boolean removed = collections.removeIf(c -> ids.contains(c.get("Id").getAsString())
				&& c.get("UID").getAsString().equals(account.get("UserID").getAsString()));
		return removed ? ApiServer.ok(new JsonObject()) : ApiServer.reply("1", "收藏不存在", new JsonObject());
	}

	// ---- receiving roles

	private JsonObject roles(ApiServer.Call call) {
		JsonObject account = s.loggedIn(call);
		if (account == null) {
			return ApiServer.reply("50", "登录已过期", null);
		}
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonElement e : roles) {
			if (e.getAsJsonObject().get("uid").getAsString().equals(account.get("UserID").getAsString())) {
				mine.add(e.getAsJsonObject());
			}
		}
		int page = Integer.parseInt(call.para("pageindex")), size = Integer.parseInt(call.para("pagesize"));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
			JsonObject r = mine.get(i);
			JsonObject area = area(r.get("areaid").getAsString());
			JsonObject o = new JsonObject();
			o.addProperty("rolesname", r.get("rolesname").getAsString());
			o.addProperty("gamename", game(r.get("gameid").getAsString()).get("Name").getAsString());
			o.addProperty("areaname", area.get("Name").getAsString());
			o.addProperty("servername", byId(area.getAsJsonArray("servers"), r.get("serverid").getAsString()).get("Name").getAsString());
			o.addProperty("gameid", r.get("gameid").getAsString());
			o.addProperty("areaid", r.get("areaid").getAsString());
			o.addProperty("serverid", r.get("serverid").getAsString());
			list.add(o);
		}
		JsonObject result = new JsonObject();
		result.addProperty("count", String.valueOf(mine.size()));
		result.addProperty("currentpage", String.valueOf(page));
		result.add("list", list);
		JsonArray biz = new JsonArray();
		biz.add(result);
		return ApiServer.ok(biz);
	}

	/** Adds or deletes one role of the account; BizResult "true" when that changed the list. */
	private JsonObject changeRole(ApiServer.Call call, boolean add) {
		JsonObject account = s.loggedIn(call);
		JsonObject out;
		if (account == null) {
			out = ApiServer.reply("50", "登录已过期", new JsonPrimitive("false"));
		} else {
			JsonObject role = new JsonObject();
			role.addProperty("uid", account.get("UserID").getAsString());
			for (String key : Arrays.asList("gameid", "areaid", "serverid", "rolesname")) {
				role.addProperty(key, call.para(key));
			}
			boolean changed;
			if (add) {
				JsonObject area = area(call.para("areaid"));
				changed = !roles.contains(role) && call.para("rolesname").length() > 0 && area != null
						&& byId(area.getAsJsonArray("servers"), call.para("serverid")) != null;
				if (changed) {
					roles.add(role);
				}
			} else {
				changed = roles.remove(role);
			}
			out = ApiServer.ok(new JsonPrimitive(String.valueOf(changed)));
		}
		out.addProperty("Key", call.para("key"));
		return out;
	}

	// ---- web pages: the ads' pages (files in data/web) and the lottery site

	private void page(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = new HashMap<String, String>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			String sid = cookie != null && cookie.contains("cpsid=") ? cookie.replaceAll(".*cpsid=([^;]*).*", "$1") : "";
			JsonObject user;
			synchronized (s) {
				user = sessions.get(sid);
			}
			if (path.startsWith("/web/")) {
				File file = new File(new File(System.getProperty("seed.dir", "stubs/server/data"), "web"), path.substring(5));
				if (!file.isFile()) {
					send(ex, 404, "找不到页面");
					return;
				}
				send(ex, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			} else if (path.equals("/oauth2/authorize")) {
				// signed in by the app: uid is the login token, sign its md5 with the sign key
				String token = query.containsKey("uid") ? query.get("uid") : "";
				JsonObject account = s.logins.get(token);
				if (account == null || !ApiServer.md5(token + "&YOUR_SIGN_KEY").equals(query.get("sign"))) {
					send(ex, 200, html("授权失败", "<p>登录信息无效，请重新登录。</p>"
							+ "<a href=\"" + s.url("/t/cngsIndex.do?agentId=233592&vt=5") + "\">返回彩票首页</a>"));
					return;
				}
				String code = UUID.randomUUID().toString().replace("-", "");
				synchronized (s) {
					codes.put(code, account);
				}
				String back = query.get("redirect_uri");
				redirect(ex, back + (back.contains("?") ? "&" : "?") + "code=" + code, null);
			} else if (path.equals("/t/cngsIndex!returnLogin.do")) {
				JsonObject account;
				synchronized (s) {
					account = codes.remove(query.get("code"));
					if (account != null) {
						sid = UUID.randomUUID().toString().replace("-", "");
						sessions.put(sid, account);
					}
				}
				redirect(ex, "/t/cngsIndex.do?agentId=233592&vt=5", account == null ? null : "cpsid=" + sid + "; Path=/t");
			} else if (path.equals("/t/cngsIndex.do")) {
				if ("1".equals(query.get("logout"))) {
					synchronized (s) {
						sessions.remove(sid);
					}
					user = null;
					ex.getResponseHeaders().add("Set-Cookie", "cpsid=; Path=/t; Max-Age=0");
				}
				StringBuilder body = new StringBuilder(user == null ? login() : "<p>欢迎您，" + user.get("UserName").getAsString() + "</p>");
				body.append("<ul>");
				for (JsonElement e : catalog.getAsJsonArray("lotteries")) {
					JsonObject l = e.getAsJsonObject();
					body.append("<li>").append(l.get("Name").getAsString()).append(" 第").append(l.get("Issue").getAsString())
							.append("期 开奖号码：").append(l.get("Numbers").getAsString()).append("</li>");
				}
				send(ex, 200, html("彩票", body.append("</ul>").toString()));
			} else if (path.equals("/t/cngsIndex!userCenter.do")) {
				send(ex, 200, html("我的彩票", user == null ? login()
						: "<p>账户：" + user.get("UserName").getAsString() + "</p><p>暂无投注记录</p>"
								+ "<a href=\"http://m.shop.example/user/index\">返回会员中心</a>"));
			} else {
				send(ex, 404, "找不到页面");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	/** The sign-in link; the app catches it and signs in with its own login. */
	private static String login() {
		return "<p>您还没有登录。</p><a href=\"http://openapi.shop.example/oauth2/authorize?login=cp&client_id=YOUR_CLIENT_ID"
				+ "&response_type=code&display=mobile\">登录</a>";
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}

	private static void redirect(HttpExchange ex, String location, String cookie) throws Exception {
		ex.getResponseHeaders().set("Location", location);
		if (cookie != null) {
			ex.getResponseHeaders().add("Set-Cookie", cookie);
		}
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private static void send(HttpExchange ex, int status, String text) throws Exception {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", status == 200 ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
