// Replacement server methods for orders, checkout, top-ups, card secrets and payment; billing is a stand-in: a payment answers unpaid unless setPaid was called.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class OrderApi {

	private static final Map<ApiServer, OrderApi> all = new HashMap<ApiServer, OrderApi>();
	/** Role items of a coin/equipment offer and the order field that carries each. */
	private static final String[][] ROLES = { { "ReceivingRole", "BuyerGameRole" }, { "GameAccount", "GameAccount" },
			{ "RoleId", "BuyerRoleId" }, { "BuyerQQ", "BuyerQQ" }, { "BuyerTel", "BuyerTelephone" },
			{ "RoleGrade", "BuyerGameGrade" }, { "BattleNetId", "BattleNetId" } };
	private static final String[] STATES = { "", "待付款", "已付款", "卖家已发货", "交易成功", "交易取消" };
	/** The sub-state the order list shows per state (客服联系中, 卖家已发货, 交易成功, 交易取消). */
	private static final String[] PAY_STATES = { "", "0", "0", "3", "5", "2" };

	private final ApiServer s;
	private final JsonObject data;
	private final Map<String, JsonObject> offers = new LinkedHashMap<String, JsonObject>();
	private final List<JsonObject> orders = new ArrayList<JsonObject>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Random random = new Random();
	private int seq;

	/** The order state of a running server, for tests. */
	public static synchronized OrderApi of(ApiServer s) {
		return all.get(s);
	}

	static void register(ApiServer s) throws Exception {
		OrderApi o = new OrderApi(s);
		synchronized (OrderApi.class) {
			all.put(s, o);
		}
		o.registerOrders();
		o.registerTopUps();
		o.registerPayment();
	}

	private OrderApi(ApiServer s) throws Exception {
		this.s = s;
		data = ApiServer.load("orders.json").getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("Offers").entrySet()) {
			JsonObject o = e.getValue().getAsJsonObject().deepCopy();
			o.addProperty("GameName", gameName(o.get("GameId").getAsString()));
			o.addProperty("CardType", "");
			offer(e.getKey(), o);
		}
		// The catalogue's coin and equipment offers are bought here too.
		JsonObject catalog = ApiServer.load("catalog.json").getAsJsonObject();
		for (JsonElement e : catalog.getAsJsonArray("offers")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject game = catalog.getAsJsonObject("games").getAsJsonObject(str(c, "Game"));
			JsonObject area = null, server = null;
			for (JsonElement a : game.getAsJsonArray("areas")) {
				if (str(a.getAsJsonObject(), "Id").equals(str(c, "Area"))) {
					area = a.getAsJsonObject();
				}
			}
			for (JsonElement v : area.getAsJsonArray("servers")) {
				if (str(v.getAsJsonObject(), "Id").equals(str(c, "Server"))) {
					server = v.getAsJsonObject();
				}
			}
			boolean coin = c.has("Money");
			JsonObject o = new JsonObject();
			o.addProperty("GameId", str(c, "Game"));
			o.addProperty("GameName", gameName(str(c, "Game")));
			o.addProperty("AreaId", str(c, "Area"));
			o.addProperty("AreaName", str(area, "Name"));
			o.addProperty("ServerId", str(c, "Server"));
			o.addProperty("ServerName", str(server, "Name"));
			o.addProperty("Name", str(c, "Title"));
			o.addProperty("BasicType", coin ? "1" : "0");
			o.addProperty("ServiceType", "2");
			o.addProperty("Price", str(c, "Price"));
			o.addProperty("Stock", Integer.parseInt(str(c, "Qty")));
			o.addProperty("BuyMode", coin ? "邮寄交易" : "面对面交易");
			o.addProperty("Amount", coin ? str(c, "Money") : "1");
			o.addProperty("Unit", coin ? str(game, "Unit") : "件");
			o.add("Roles", new com.google.gson.Gson().toJsonTree(coin ? new String[] { "ReceivingRole", "RoleGrade" }
					: new String[] { "ReceivingRole", "GameAccount" }));
			o.addProperty("Place", "交易所");
			o.addProperty("PlaceImage", "/img/place" + str(c, "Id") + ".png");
			o.addProperty("CardType", "");
			offer(str(c, "Id"), o);
		}
		for (JsonElement e : data.getAsJsonArray("Cards")) {
			JsonObject c = e.getAsJsonObject();
			String game = c.get("GameId").getAsString();
			for (JsonElement f : c.getAsJsonArray("Faces")) {
				String face = f.getAsString(), sub = game + "-" + face;
				JsonObject auto = card(game, gameName(game), sub, face + "元", face, c.get("Crypto").getAsString(), "5", "2");
				auto.addProperty("Name", gameName(game) + face + "元点卡（自动卡密）");
				auto.addProperty("Stock", c.get("Stock").getAsInt());
				auto.addProperty("PriceName", "卡密价格");
				auto.addProperty("PriceType", "CryptoPrice");
				offer(sub + "-A", auto);
				JsonObject fast = card(game, gameName(game), sub, face + "元", face, c.get("Consign").getAsString(), "5", "3");
				fast.addProperty("Name", gameName(game) + face + "元点卡（客服快充）");
				fast.addProperty("PriceName", "代充价格");
				fast.addProperty("PriceType", "ConsignmentPrice");
				fast.add("Fields", fields("AccountCard", "游戏账号", "GameTempPwd", "游戏密码"));
				offer(sub + "-K", fast);
			}
		}
		for (JsonElement e : data.getAsJsonArray("Mobile")) {
			JsonObject m = e.getAsJsonObject();
			for (JsonElement f : data.getAsJsonArray("MobileFaces")) {
				String game = m.get("GameId").getAsString(), face = f.getAsString();
				JsonObject o = card(game, m.get("GameName").getAsString(), face, face + "元", face, m.get("Rate").getAsString(), "9", "1");
				o.addProperty("Name", m.get("GameName").getAsString() + "话费" + face + "元");
				o.addProperty("AreaId", m.get("AreaId").getAsString());
				o.addProperty("AreaName", m.get("AreaName").getAsString());
				o.add("Fields", fields("AccountCard", "充值号码"));
				offer(game + "-" + face, o);
			}
		}
		for (JsonElement e : data.getAsJsonArray("QQ")) {
			JsonObject q = e.getAsJsonObject();
			for (JsonElement f : q.getAsJsonArray("Faces")) {
				String game = q.get("GameId").getAsString(), face = f.getAsString();
				String category = face + q.get("Unit").getAsString();
				JsonObject o = card(game, q.get("GameName").getAsString(), game + "-" + face, category, face,
						q.get("UnitPrice").getAsString(), "5", "1");
				o.addProperty("Name", q.get("GameName").getAsString() + category);
				o.addProperty("Count", Integer.parseInt(face));
				o.add("Fields", fields("AccountCard", "QQ号码"));
				offer(game + "-" + face, o);
			}
		}
		long now = System.currentTimeMillis();
		for (JsonElement e : data.getAsJsonArray("Orders")) {
			JsonObject seed = e.getAsJsonObject();
			JsonObject offer = offers.get(seed.get("Offer").getAsString());
			JsonObject order = newOrder(seed.get("User").getAsString(), offer, seed.get("Qty").getAsInt(),
					now - seed.get("Age").getAsLong() * 60000, seed.get("Role").getAsString());
			if (seed.has("Id")) {
				order.add("Id", seed.get("Id"));
			}
			String state = seed.get("State").getAsString();
			if (!"1".equals(state) && !"5".equals(state)) {
				paid(order, order.get("Created").getAsLong() + 60000);
			}
			order.addProperty("State", state);
		}
	}

	private void offer(String id, JsonObject o) {
		o.addProperty("BizOfferId", id);
		offers.put(id, o);
	}

	/** A card, phone or QQ product: price per unit = face × rate. */
	private static JsonObject card(String game, String gameName, String sub, String category, String face, String rate,
			String basicType, String cardType) {
		JsonObject o = new JsonObject();
		o.addProperty("GameId", game);
		o.addProperty("GameName", gameName);
		o.addProperty("SubCateId", sub);
		o.addProperty("Category", category);
		o.addProperty("Price", money(Double.parseDouble(face) * Double.parseDouble(rate)));
		o.addProperty("BasicType", basicType);
		o.addProperty("CardType", cardType);
		o.addProperty("ServiceType", "4");
		o.addProperty("Stock", 1);
		return o;
	}

	private static JsonArray fields(String... nameTitle) {
		JsonArray a = new JsonArray();
		for (int i = 0; i < nameTitle.length; i += 2) {
			JsonArray f = new JsonArray();
			f.add(nameTitle[i]);
			f.add(nameTitle[i + 1]);
			a.add(f);
		}
		return a;
	}

	private String gameName(String id) {
		for (JsonElement g : s.data.getAsJsonArray("games")) {
			if (g.getAsJsonObject().get("Id").getAsString().equals(id)) {
				return g.getAsJsonObject().get("Name").getAsString();
			}
		}
		return id;
	}

	// ---- orders

	private JsonObject newOrder(String user, JsonObject offer, int qty, long created, String role) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", new SimpleDateFormat("yyyyMMdd").format(new Date(created)) + String.format("%06d", ++seq));
		o.addProperty("UserID", user);
		for (String k : new String[] { "BizOfferId", "Name", "GameId", "GameName", "AreaId", "AreaName", "ServerId", "ServerName",
				"BasicType", "ServiceType", "CardType" }) {
			o.add(k, offer.has(k) ? offer.get(k) : JsonNull.INSTANCE);
		}
		o.addProperty("Qty", offer.has("Count") ? offer.get("Count").getAsInt() * qty : qty);
		o.addProperty("Cards", qty);
		o.addProperty("TotalPrice", money(Double.parseDouble(offer.get("Price").getAsString()) * qty));
		o.addProperty("RoleName", role);
		o.addProperty("State", "1");
		o.addProperty("Created", created);
		orders.add(o);
		return o;
	}

	/** Billing stand-in: marks the order paid, as the payment service would; auto-card orders get their cards. */
	public void setPaid(String orderId) {
		synchronized (s) {
			JsonObject o = order(orderId);
			if (o != null && "1".equals(o.get("State").getAsString())) {
				paid(o, System.currentTimeMillis());
			}
		}
	}

	/** The order with this id, or null. */
	public JsonObject order(String orderId) {
		synchronized (s) {
			for (JsonObject o : orders) {
				if (o.get("Id").getAsString().equals(orderId)) {
					expire(o);
					return o;
				}
			}
			return null;
		}
	}

	private void paid(JsonObject o, long when) {
		o.addProperty("State", "2");
		o.addProperty("PayDate", time(when));
		o.addProperty("ChargeTime", time(when + data.get("DeliverMinutes").getAsLong() * 60000));
		if ("2".equals(o.get("CardType").getAsString())) {
			JsonArray cards = new JsonArray();
			for (int i = 0; i < o.get("Cards").getAsInt(); i++) {
				JsonObject c = new JsonObject();
				c.addProperty("CardId", o.get("Id").getAsString() + (i + 1));
				c.addProperty("CardNumber", digits(16));
				c.addProperty("CardPwd", digits(16));
				c.addProperty("ExpireTime", time(when + 2L * 365 * 24 * 3600 * 1000));
				cards.add(c);
			}
			o.add("CardMemberList", cards);
			o.addProperty("State", "3");
		}
	}

	private String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(random.nextInt(10));
		}
		return b.toString();
	}

	/** An unpaid order is cancelled when its time to pay has run out. */
	private void expire(JsonObject o) {
		if ("1".equals(o.get("State").getAsString()) && left(o) == 0) {
			o.addProperty("State", "5");
		}
	}

	private long left(JsonObject o) {
		if (!"1".equals(o.get("State").getAsString())) {
			return 0;
		}
		long end = o.get("Created").getAsLong() + data.get("UnpaidMinutes").getAsLong() * 60000;
		return Math.max(0, (end - System.currentTimeMillis()) / 1000);
	}

	/** The caller's own order named by the key in paraInfo, or null. */
	private JsonObject own(ApiServer.Call c, JsonObject account, String key) {
		JsonObject o = order(c.para(key));
		return o != null && o.get("UserID").getAsString().equals(account.get("UserID").getAsString()) ? o : null;
	}

	private static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	private static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonObject loggedOut() {
		return ApiServer.reply("50", "登录已失效，请重新登录", null);
	}

	/** A refused coin/equipment call: the app reads its BizResult.Succeed whatever the Status. */
	private static JsonObject goldRefused(String status, String error) {
		JsonObject biz = new JsonObject();
		biz.addProperty("ErrMessage", error);
		biz.addProperty("Succeed", "false");
		return ApiServer.reply(status, "0".equals(status) ? "" : error, biz);
	}

	/** BizResult {Status, FeedBackResult, ...} inside an accepted call. */
	private static JsonObject result(String status, String feedBack) {
		JsonObject b = new JsonObject();
		b.addProperty("Status", status);
		b.addProperty("FeedBackResult", feedBack);
		return b;
	}

	private void registerOrders() {
		s.register("velratro.trade.order.get", c -> {
			JsonObject account = s.loggedIn(c);
			if (account == null) {
				return loggedOut();
			}
			String oc = "|" + c.para("oc") + "|";
			long min = c.para("minDateStr").isEmpty() ? 0 : Long.parseLong(c.para("minDateStr"));
			long max = c.para("maxDateStr").isEmpty() ? Long.MAX_VALUE : Long.parseLong(c.para("maxDateStr"));
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject o : orders) {
				expire(o);
				long created = o.get("Created").getAsLong();
				if (o.get("UserID").getAsString().equals(account.get("UserID").getAsString())
						&& ("||".equals(oc) || oc.contains("|" + o.get("State").getAsString() + "|")) && created >= min && created <= max) {
					found.add(o);
				}
			}
			found.sort((a, b) -> Long.compare(b.get("Created").getAsLong(), a.get("Created").getAsLong()));
			int size = Integer.parseInt(c.para("ps")), page = Integer.parseInt(c.para("p"));
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
				JsonObject o = found.get(i);
				JsonObject row = new JsonObject();
				for (String k : new String[] { "Id", "Name", "GameId", "AreaId", "ServerId", "GameName", "AreaName", "ServerName",
						"BasicType", "ServiceType", "CardType" }) {
					row.add(k, o.get(k));
				}
				row.addProperty("RawSum", "￥" + o.get("TotalPrice").getAsString());
				row.addProperty("Quantity", o.get("Qty").getAsString());
				int state = o.get("State").getAsInt();
				row.addProperty("OrderFlowStatus", String.valueOf(state));
				row.addProperty("OrderFlowStatusValue", STATES[state]);
				row.addProperty("OrderPayStatusValue", PAY_STATES[state]);
				row.addProperty("CancelUnPaidTime", String.valueOf(left(o)));
				list.add(row);
			}
			JsonObject biz = new JsonObject();
			biz.addProperty("CurrentPage", String.valueOf(page));
			biz.addProperty("CurrentPageSize", String.valueOf(list.size()));
			biz.addProperty("TotalPage", String.valueOf((found.size() + size - 1) / size));
			biz.addProperty("TotalCount", String.valueOf(found.size()));
			biz.add("OrderList", list);
			return ApiServer.ok(biz);
		});
		s.register("Velratro.trade.order.detail.get", c -> {
			JsonObject account = s.loggedIn(c);
			if (account == null) {
				return loggedOut();
			}
			JsonObject o = own(c, account, "OrderId");
			if (o == null) {
				return ApiServer.reply("1", "订单不存在", null);
			}
			JsonObject b = new JsonObject();
			b.addProperty("OrderId", str(o, "Id"));
			b.addProperty("CreatedDate", time(o.get("Created").getAsLong()));
			for (String k : new String[] { "Name", "GameName", "AreaName", "ServerName", "RoleName", "TotalPrice", "Qty", "ServiceType",
					"BasicType", "CardType", "BizOfferId", "PayDate", "ChargeTime" }) {
				if (o.has(k)) {
					b.add(k, o.get(k));
				}
			}
			int state = o.get("State").getAsInt();
			b.addProperty("OrderFlowStatus", String.valueOf(state));
			b.addProperty("OrderFlowStatusValue", STATES[state]);
			b.addProperty("PayStatus", PAY_STATES[state]);
			b.addProperty("ReceiveTime", str(o, "ChargeTime"));
			b.addProperty("CancelUnPaidTime", left(o));
			b.addProperty("BizOfferContent", str(o, "Name") + " ×" + str(o, "Qty"));
			JsonObject offer = offers.get(str(o, "BizOfferId"));
			if (state >= 3 && offer.has("Place")) {
				// where and how the seller handed the goods over
				b.addProperty("BuyerGameRole", str(o, "RoleName"));
				b.addProperty("DeliverPlaceName", offer.get("Place").getAsString());
				b.addProperty("DeliverPlaceImageUrl", s.url(offer.get("PlaceImage").getAsString()));
			}
			if (o.has("CardMemberList")) {
				JsonArray cards = new JsonArray();
				for (JsonElement e : o.getAsJsonArray("CardMemberList")) {
					JsonObject card = e.getAsJsonObject().deepCopy();
					card.addProperty("CardPwd", "******");
					card.addProperty("BizOfferId", str(o, "BizOfferId"));
					card.addProperty("IsUsed", "false");
					card.addProperty("OrderId", str(o, "Id"));
					card.addProperty("UsedTime", "");
					cards.add(card);
				}
				b.add("CardMemberList", cards);
			}
			return ApiServer.ok(b);
		});
		s.register("velratro.trade.order.card.secret.get", c -> {
			JsonObject account = s.loggedIn(c);
			if (account == null) {
				return loggedOut();
			}
			JsonObject o = own(c, account, "OrderId");
			if (o != null && o.has("CardMemberList")) {
				for (JsonElement e : o.getAsJsonArray("CardMemberList")) {
					if (str(e.getAsJsonObject(), "CardId").equals(c.para("CardId"))) {
						return ApiServer.ok(result("0", str(e.getAsJsonObject(), "CardPwd")));
					}
				}
			}
			return ApiServer.reply("1", "没有这张卡", null);
		});
		s.register("Velratro.trade.order.card.rcv.confirm", c -> {
			JsonObject account = s.loggedIn(c);
			if (account == null) {
				return loggedOut();
			}
			JsonObject o = own(c, account, "OrderId");
			JsonObject reply;
			if (o != null && o.has("CardMemberList") && "3".equals(str(o, "State"))) {
				o.addProperty("State", "4");
				o.addProperty("FinishTime", time(System.currentTimeMillis()));
				reply = ApiServer.ok(result("0", "确认收货成功"));
			} else {
				reply = ApiServer.reply("1", "该订单不能确认收货", result("1", "该订单不能确认收货"));
			}
			reply.addProperty("Key", c.para("OrderId"));
			JsonObject b = reply.getAsJsonObject("BizResult");
			b.addProperty("ServiceType", o == null ? "" : str(o, "ServiceType"));
			b.addProperty("Key", c.para("OrderId"));
			b.addProperty("AdditionanInfo", "");
			return reply;
		});
		s.register("Velratro.trade.order.gold.desc", c -> {
			JsonObject offer = offers.get(c.para("bizofferId"));
			if (s.loggedIn(c) == null) {
				return goldRefused("50", "登录已失效，请重新登录");
			}
			if (offer == null || offer.has("SubCateId")) {
				return goldRefused("0", "商品不存在");
			}
			JsonArray items = new JsonArray();
			items.add(item("BizOfferName", "商品名称", "", offer.get("Name").getAsString(), ""));
			items.add(item("UnitPrice", "单价", "", offer.get("Price").getAsString(), "元"));
			items.add(item("GameInfo", "游戏区服", "", offer.get("GameName").getAsString() + "/" + str(offer, "AreaName") + "/"
					+ str(offer, "ServerName"), ""));
			items.add(item("BuyMode", "交易方式", "", offer.get("BuyMode").getAsString(), ""));
			items.add(item("Quantity", "库存", "", offer.get("Stock").getAsString(), "件"));
			items.add(item("UnitGameMoneyAmount", "每件数量", "", offer.get("Amount").getAsString(), offer.get("Unit").getAsString()));
			items.add(item("CategoryType", "商品类型", "", "1".equals(str(offer, "BasicType")) ? "游戏币" : "装备", ""));
			for (JsonElement r : offer.getAsJsonArray("Roles")) {
				items.add(item(r.getAsString(), r.getAsString(), "", "", ""));
			}
			if (offer.has("PostSale")) {
				JsonArray p = offer.getAsJsonArray("PostSale");
				items.add(item("PostSaleIndemnity", "购买保障", "", "1", ""));
				items.add(item("PostSaleIndemnityRate", "保障费率", "", p.get(0).getAsString(), ""));
				items.add(item("MaxPostSalePrice", "最高保障费", "", p.get(1).getAsString(), "元"));
				items.add(item("MinPostSalePrice", "最低保障费", "", p.get(2).getAsString(), "元"));
			}
			JsonObject object = result("0", "");
			object.add("Items", items);
			JsonObject biz = new JsonObject();
			biz.addProperty("ErrMessage", "");
			biz.addProperty("Succeed", "true");
			biz.addProperty("JsonData", "");
			biz.add("ObjectData", object);
			return ApiServer.ok(biz);
		});
		s.register("Velratro.trade.order.gold.post", c -> {
			JsonObject account = s.loggedIn(c);
			if (account == null) {
				return goldRefused("50", "登录已失效，请重新登录");
			}
			JsonObject offer = offers.get(c.para("BizOfferId"));
			int qty = c.para("Quantity").matches("\\d{1,6}") ? Integer.parseInt(c.para("Quantity")) : 0;
			String error = "";
			if (offer == null || offer.has("SubCateId")) {
				error = "商品不存在";
			} else if (qty < 1 || qty > offer.get("Stock").getAsInt()) {
				error = "购买数量超出库存";
			} else {
				for (JsonElement r : offer.getAsJsonArray("Roles")) {
					for (String[] role : ROLES) {
						if (role[0].equals(r.getAsString()) && c.para(role[1]).trim().isEmpty()) {
							error = "请填写收货信息";
						}
					}
				}
			}
			if (!error.isEmpty()) {
				return goldRefused("0", error);
			}
			String role = "";
			for (String[] r : ROLES) {
				role = role.isEmpty() ? c.para(r[1]) : role;
			}
			JsonObject o = newOrder(account.get("UserID").getAsString(), offer, qty, System.currentTimeMillis(), role);
			if ("true".equals(c.para("IsPostSaleIndemnity")) && offer.has("PostSale")) {
				// after-sale protection: total × rate, at most Max, at least Min, rounded up to the cent
				JsonArray p = offer.getAsJsonArray("PostSale");
				double total = Double.parseDouble(o.get("TotalPrice").getAsString());
				double premium = Math.min(total * p.get(0).getAsDouble(), p.get(1).getAsDouble());
				premium = Math.ceil(Math.round(Math.max(premium, p.get(2).getAsDouble()) * 10000) / 100.0) / 100;
				o.addProperty("TotalPrice", money(total + premium));
			}
			JsonObject object = new JsonObject();
			object.addProperty("OrderId", o.get("Id").getAsString());
			object.addProperty("ServiceType", offer.get("ServiceType").getAsString());
			object.addProperty("PayInfoSign", ApiServer.md5(o.get("Id").getAsString() + "&" + o.get("TotalPrice").getAsString()));
			JsonObject biz = new JsonObject();
			biz.addProperty("Succeed", "true");
			biz.addProperty("ErrMessage", "");
			biz.add("ObjectData", object);
			return ApiServer.ok(biz);
		});
	}

	private static JsonObject item(String name, String title, String type, String value, String unit) {
		JsonObject i = new JsonObject();
		i.addProperty("ItemName", name);
		i.addProperty("ItemTitle", title);
		i.addProperty("ItemType", type);
		i.addProperty("ItemValue", value);
		i.addProperty("ItemUnit", unit);
		i.addProperty("ItemCheckedValue", "");
		return i;
	}

	// ---- phone, QQ and point-card top-ups

	private void registerTopUps() {
		s.register("Velratro.trade.card.mobilehistory.get", c -> history(c, "9", null));
		s.register("Velratro.trade.card.qqhistory.get", c -> history(c, "5", c.para("gm")));
		s.register("Velratro.trade.order.card.fast.get", c -> {
			JsonObject b = new JsonObject();
			if (c.para.has("mobile")) {
				// a phone top-up: the operator comes from the number's first three digits
				String mobile = c.para("mobile");
				JsonObject offer = null;
				for (JsonElement e : data.getAsJsonArray("Mobile")) {
					for (JsonElement p : e.getAsJsonObject().getAsJsonArray("Prefixes")) {
						if (mobile.length() == 11 && mobile.startsWith(p.getAsString())) {
							offer = offers.get(e.getAsJsonObject().get("GameId").getAsString() + "-" + c.para("subCateValue"));
						}
					}
				}
				b.addProperty("IsMatchValue", offer != null);
				for (String k : new String[] { "GameId", "GameName", "AreaId", "AreaName", "SubCateId", "BizOfferId", "Price" }) {
					b.add("BizOfferId".equals(k) ? "BizofferId" : k, offer == null ? JsonNull.INSTANCE : offer.get(k));
				}
			} else {
				// a QQ face, priced for all its units
				JsonObject offer = offers.get(c.para("subCateId"));
				boolean known = offer != null && offer.has("Count") && str(offer, "GameId").equals(c.para("gm"));
				b.add(known ? "BizofferId" : "bizofferId", known ? offer.get("BizOfferId") : JsonNull.INSTANCE);
				b.add(known ? "Price" : "price", known ? offer.get("Price") : JsonNull.INSTANCE);
				b.addProperty("dueTime", "");
			}
			b.addProperty("DueTime", data.get("DeliverMinutes").getAsString() + "分钟内到账");
			b.addProperty("IsShowList", b.has("Price") && !b.get("Price").isJsonNull() ? "0" : "1");
			return ApiServer.ok(b);
		});
		final ApiServer.Api games = s.method("velratro.lm.game.get");
		s.register("velratro.lm.game.get", c -> {
			if (!"3.3".equals(c.vers)) {
				return games.call(c);
			}
			// the QQ services
			JsonArray out = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("QQ")) {
				JsonObject t = new JsonObject();
				t.add("GameName", e.getAsJsonObject().get("GameName"));
				t.add("GameId", e.getAsJsonObject().get("GameId"));
				out.add(t);
			}
			return ApiServer.ok(out);
		});
		s.register("Velratro.lm.card.categoryType.get", c -> {
			JsonArray out = new JsonArray();
			for (JsonObject o : offers.values()) {
				if (o.has("Count") && str(o, "GameId").equals(c.para("gm"))) {
					JsonObject t = new JsonObject();
					t.add("CateName", o.get("Category"));
					t.add("CateId", o.get("SubCateId"));
					out.add(t);
				}
			}
			return ApiServer.ok(out);
		});
		s.register("velratro.trade.order.category.get", c -> {
			JsonArray list = new JsonArray();
			for (JsonObject o : offers.values()) {
				if (o.has("PriceType") && "CryptoPrice".equals(str(o, "PriceType")) && str(o, "GameId").equals(c.para("gm"))) {
					JsonObject t = new JsonObject();
					t.add("Name", o.get("Category"));
					t.add("Id", o.get("SubCateId"));
					list.add(t);
				}
			}
			JsonObject b = new JsonObject();
			b.add("ListJson", list);
			return ApiServer.ok(b);
		});
		s.register("velratro.trade.order.card.fast2.get", c -> {
			JsonArray out = new JsonArray();
			for (JsonObject o : offers.values()) {
				if (o.has("PriceType") && str(o, "SubCateId").equals(c.para("subCateId"))) {
					JsonObject t = new JsonObject();
					t.add("Name", o.get("PriceName"));
					t.add("Type", o.get("PriceType"));
					t.add("BizOfferId", o.get("BizOfferId"));
					t.addProperty("Price", o.get("Price").getAsDouble());
					out.add(t);
				}
			}
			return ApiServer.ok(out);
		});
		s.register("Velratro.trade.order.card.desc", c -> {
			JsonObject offer = offers.get(c.para("bizofferId"));
			if (offer == null || !offer.has("SubCateId")) {
				return ApiServer.reply("1", "商品不存在", null);
			}
			JsonArray items = new JsonArray();
			items.add(item("BizOfferName", "商品名称", offer.get("ServiceType").getAsString(), offer.get("Name").getAsString(), ""));
			items.add(item("Icon", "图标", "", s.url("/img/card" + offer.get("GameId").getAsString() + ".png"), ""));
			items.add(item("Price", "售价", "", offer.get("Price").getAsString(), "元"));
			items.add(item("CategoryName", "面值", "", offer.get("Category").getAsString(), ""));
			items.add(item("BuyNum", "购买数量", "", offer.get("Stock").getAsString(), "件"));
			if (offer.has("Fields")) {
				for (JsonElement f : offer.getAsJsonArray("Fields")) {
					items.add(item(f.getAsJsonArray().get(0).getAsString(), f.getAsJsonArray().get(1).getAsString(), "1", "", ""));
				}
			}
			JsonObject b = result("0", "");
			b.add("Items", items);
			return ApiServer.ok(b);
		});
		s.register("Velratro.trade.order.card.post", c -> {
			JsonObject account = s.loggedIn(c);
			if (account == null) {
				return loggedOut();
			}
			JsonObject offer = offers.get(c.para("BizOfferId"));
			String buyNum = c.para("BuyNum").isEmpty() ? "1" : c.para("BuyNum");
			int qty = buyNum.matches("\\d{1,6}") ? Integer.parseInt(buyNum) : 0;
			String error = "";
			if (offer == null || !offer.has("SubCateId")) {
				error = "商品不存在";
			} else if (qty < 1 || qty > offer.get("Stock").getAsInt()) {
				error = "购买数量超出库存";
			} else if (offer.has("Fields")) {
				for (JsonElement f : offer.getAsJsonArray("Fields")) {
					if (c.para(f.getAsJsonArray().get(0).getAsString()).trim().isEmpty()) {
						error = "请填写" + f.getAsJsonArray().get(1).getAsString();
					}
				}
			}
			JsonObject b = result(error.isEmpty() ? "0" : "1", error);
			b.addProperty("AdditionalInfo", "");
			if (error.isEmpty()) {
				String role = c.para("AccountCard").isEmpty() ? c.para("Tel") : c.para("AccountCard");
				JsonObject o = newOrder(account.get("UserID").getAsString(), offer, qty, System.currentTimeMillis(), role);
				b.addProperty("Key", o.get("Id").getAsString());
				b.addProperty("ServiceType", offer.get("ServiceType").getAsString());
			} else {
				b.addProperty("Key", "");
			}
			return ApiServer.ok(b);
		});
	}

	/** The numbers the user topped up before, newest first, from orders of the given basic type (and game). */
	private JsonObject history(ApiServer.Call c, String basicType, String game) {
		JsonObject account = s.loggedIn(c);
		if (account == null) {
			return loggedOut();
		}
		List<String> seen = new ArrayList<String>();
		JsonArray out = new JsonArray();
		for (int i = orders.size() - 1; i >= 0; i--) {
			JsonObject o = orders.get(i);
			String number = str(o, "RoleName");
			if (o.get("UserID").getAsString().equals(account.get("UserID").getAsString()) && basicType.equals(str(o, "BasicType"))
					&& "1".equals(str(o, "CardType")) && (game == null || game.equals(str(o, "GameId"))) && !seen.contains(number)) {
				seen.add(number);
				JsonObject n = new JsonObject();
				n.addProperty(game == null ? "MobileNum" : "QqNum", number);
				out.add(n);
			}
		}
		return ApiServer.ok(out);
	}

	// ---- payment

	private JsonObject wallet(JsonObject account) {
		JsonObject w = data.getAsJsonObject("Wallets").getAsJsonObject(account.get("UserID").getAsString());
		if (w == null) {
			w = new JsonObject();
			w.addProperty("AvailMny", "0.00");
			w.add("Coupons", new JsonArray());
		}
		return w;
	}

	/** "1" pay password; above SmsAbove also an SMS code, or the security question when the account has no mobile. */
	private String validateType(JsonObject account, JsonObject order) {
		if (order.get("TotalPrice").getAsDouble() <= data.get("SmsAbove").getAsDouble()) {
			return "1";
		}
		return str(account, "Mobile").isEmpty() ? "3" : "2";
	}

	private void registerPayment() {
		s.register("Velratro.cbo.para.get", c -> {
			// The key itself, and with Level 1 the keys one level below it ("ShareParas.ShareTitle").
			JsonArray out = new JsonArray();
			for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("Paras").entrySet()) {
				String key = e.getKey();
				if (key.equals(c.para("key")) || "1".equals(c.para("Level")) && key.startsWith(c.para("key") + ".")) {
					JsonObject p = new JsonObject();
					p.addProperty("Key", key);
					p.add("Value", e.getValue());
					out.add(p);
				}
			}
			return ApiServer.ok(out);
		});
		s.register("velratro.mypay.hardinfo.get", c -> {
			JsonObject account = s.loggedIn(c);
			if (account == null) {
				return loggedOut();
			}
			JsonObject o = own(c, account, "orderId");
			if (o == null || "5".equals(str(o, "State"))) {
				return ApiServer.reply("1", o == null ? "订单不存在" : "订单已取消", null);
			}
			JsonObject w = wallet(account);
			JsonObject b = result("0", "");
			String type = validateType(account, o);
			b.addProperty("ValidateType", type);
			String mobile = str(account, "Mobile");
			b.addProperty("Mobile", mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile);
			JsonArray question = new JsonArray();
			question.add(str(account, "Question"));
			b.add("Question", "3".equals(type) ? question : JsonNull.INSTANCE);
			b.addProperty("IsEnableCoupon", w.getAsJsonArray("Coupons").size() > 0);
			b.add("CouponList", w.getAsJsonArray("Coupons").size() > 0 ? w.get("Coupons") : JsonNull.INSTANCE);
			b.add("OrderId", o.get("Id"));
			b.add("Name", o.get("Name"));
			b.add("RoleName", o.get("RoleName"));
			b.addProperty("Qty", o.get("Qty").getAsString());
			b.add("TotalPrice", o.get("TotalPrice"));
			b.add("AvailMny", w.get("AvailMny"));
			for (String k : new String[] { "GameId", "GameName", "AreaName", "ServerName" }) {
				b.add(k, o.get(k));
			}
			b.addProperty("MobileProvince", "");
			b.addProperty("MobileCity", "");
			b.addProperty("ServiceType", o.get("ServiceType").getAsInt());
			b.add("CardType", o.get("CardType"));
			JsonArray channels = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("Channels")) {
				JsonObject ch = new JsonObject();
				ch.add("Key", e.getAsJsonObject().get("Key"));
				ch.addProperty("Value", e.getAsJsonObject().get("Value").toString());
				channels.add(ch);
			}
			b.add("Channels", channels);
			return ApiServer.ok(b);
		});
		s.register("Velratro.mypay.sms.post", c -> {
			JsonObject account = s.loggedIn(c);
			if (account == null) {
				return loggedOut();
			}
			JsonObject o = own(c, account, "orderId");
			if (o == null || str(account, "Mobile").isEmpty()) {
				return ApiServer.reply("1", "无法发送验证码", null);
			}
			String code = digits(6);
			smsCodes.put(o.get("Id").getAsString(), code);
			System.out.println("[sms] " + str(account, "Mobile") + " 订单" + o.get("Id").getAsString() + "支付验证码：" + code);
			JsonObject b = new JsonObject();
			b.addProperty("FeedBackResult", "验证码已发送至您的手机");
			b.addProperty("Key", "");
			return ApiServer.ok(b);
		});
		s.register("Velratro.mypay.pay.post", c -> {
			JsonObject account = s.loggedIn(c);
			if (account == null) {
				return loggedOut();
			}
			JsonObject o = own(c, account, "orderId");
			String refused = check(c, account, o, 0);
			JsonObject b = result("0", "支付成功");
			if (refused != null) {
				b = result("1", refused);
			} else if ("1".equals(str(o, "State"))) {
				// billing stand-in: no payment is taken here
				b = result("2", "支付未完成，请稍后在订单中查看");
			}
			b.addProperty("ChargeTime", o == null ? "" : str(o, "ChargeTime"));
			b.addProperty("DelayCompensation", "");
			b.addProperty("OrderStatus", o == null ? "" : str(o, "State"));
			return ApiServer.ok(b);
		});
		s.register("Velratro.mypay.pay.direct.post", c -> {
			JsonObject account = s.loggedIn(c);
			if (account == null) {
				return loggedOut();
			}
			JsonObject o = own(c, account, "orderId");
			double channel = c.para.has("moneyRequest") ? c.para.get("moneyRequest").getAsDouble() : 0;
			String refused = check(c, account, o, channel);
			boolean known = false;
			for (JsonElement e : data.getAsJsonArray("Channels")) {
				known |= e.getAsJsonObject().getAsJsonObject("Value").get("channelid").getAsString().equals(c.para("channelId"));
			}
			JsonObject b = result(refused == null && known ? "0" : "1", refused == null ? (known ? "" : "支付方式不可用") : refused);
			String payNo = refused == null && known ? "P" + o.get("Id").getAsString() + digits(4) : "";
			b.addProperty("Key", payNo);
			// the channel's order string, which the channel's app would pay
			b.addProperty("InterfaceInfo", payNo.isEmpty() ? "" : URLEncoder.encode("partner=\"" + data.get("AlipayPartner").getAsString()
					+ "\"&out_trade_no=\"" + payNo + "\"&subject=\"" + o.get("Name").getAsString() + "\"&total_fee=\"" + money(channel) + "\"",
					"UTF-8"));
			return ApiServer.ok(b);
		});
	}

	/**
	 * The pay password, SMS code, security answer, coupon and balance checks of a payment; the rest (channel) is paid
	 * elsewhere. Returns why the payment is refused, or null.
	 */
	private String check(ApiServer.Call c, JsonObject account, JsonObject o, double channel) throws Exception {
		if (o == null) {
			return "订单不存在";
		}
		if ("5".equals(str(o, "State"))) {
			return "订单已取消";
		}
		JsonObject w = wallet(account);
		double pay = o.get("TotalPrice").getAsDouble();
		if (!c.para("couponNo").isEmpty()) {
			JsonElement coupon = null;
			for (JsonElement e : w.getAsJsonArray("Coupons")) {
				coupon = str(e.getAsJsonObject(), "Number").equals(c.para("couponNo")) ? e : coupon;
			}
			if (coupon == null) {
				return "红包不可用";
			}
			pay = Math.max(0, pay - coupon.getAsJsonObject().get("Mny").getAsDouble());
		}
		double balance = Math.round((pay - channel) * 100) / 100.0;
		if (balance < 0) {
			return "支付金额有误";
		}
		if (balance > w.get("AvailMny").getAsDouble()) {
			return "账户余额不足";
		}
		if (balance == 0) {
			return null;
		}
		String key = data.getAsJsonObject("Paras").get("MyPay.EncrKey").getAsString();
		String type = validateType(account, o);
		if (str(account, "PayPassword").isEmpty()) {
			return "请先设置支付密码";
		}
		if (c.para("PaymentPwd").isEmpty() || !ApiServer.rc4(c.para("PaymentPwd"), key).equals(str(account, "PayPassword"))) {
			return "支付密码错误";
		}
		if ("2".equals(type) && (c.para("SmsCode").isEmpty()
				|| !ApiServer.rc4(c.para("SmsCode"), key).equals(smsCodes.get(o.get("Id").getAsString())))) {
			return "短信验证码错误";
		}
		if ("3".equals(type) && (c.para("SecurityAnswer").isEmpty() || !ApiServer.rc4(c.para("SecurityQuestion"), key).equals(str(account, "Question"))
				|| !ApiServer.rc4(c.para("SecurityAnswer"), key).equals(str(account, "Answer")))) {
			return "密保答案错误";
		}
		return null;
	}
}
