// Replacement server methods for passport, registration, password, device and phone binding, feedback, survey and the chat account.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sign-in is a stand-in: no SMS leaves the server, each code is printed to the log ("[sms] phone
 * code 123456", "[captcha] ...") and kept for {@link #lastCode}. The accounts are the server's
 * accounts; a registered user is added to them, and a changed, reset or bound field replaces the
 * stored one.
 */
public final class AccountApi {

	/** The keys the screens encrypt with (ChangePwdActivity; SetPwd, PwdTipQuestion, AliapayValidate). */
	static final String CHANGE_KEY = "YOUR_RC4_KEY", RC4_KEY = "RC4_KEY_PLACEHOLDER";
	/** The password every chat account gets; the app logs in to chat with the same one. */
	static final String CHAT_PASSWORD = "YOUR_CHAT_PASSWORD";

	/** A flow started by a passport call and named by its SignNo: reg, find, device or bind. */
	static class Ticket {
		String kind, phone, code, facility;
		JsonObject account;
		boolean verified;
	}

	private static final Random random = new Random();
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final Map<String, Ticket> tickets = new ConcurrentHashMap<String, Ticket>();
	/** validationToken of velratro.passport.request -> {PasswordKey, Captcha code or absent}. */
	private static final Map<String, JsonObject> validations = new ConcurrentHashMap<String, JsonObject>();
	/** Failed sign-ins per client address; after one, the next sign-in needs a captcha. */
	private static final Map<String, Integer> failures = new ConcurrentHashMap<String, Integer>();
	/** Chat names handed out by useraccount.get, with their passwords. */
	private static final Map<String, String> chatUsers = new ConcurrentHashMap<String, String>();
	public static final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
	/** UserID -> (survey Id -> chosen item Id). */
	public static final Map<String, Map<Integer, Integer>> answers = new ConcurrentHashMap<String, Map<Integer, Integer>>();

	/** The last SMS code sent to a phone, or the last captcha of a validation token. */
	public static String lastCode(String phoneOrToken) {
		return codes.get(phoneOrToken);
	}

	static void register(final ApiServer s) {
		// ---- login
		s.register("velratro.passport.request", c -> {
			String token = id(), key = id().substring(0, 8);
			JsonObject v = new JsonObject();
			v.addProperty("PasswordKey", key);
			String captcha = "";
			if (failures.containsKey(client(c))) {
				String code = digits(4);
				v.addProperty("Captcha", code);
				codes.put(token, code);
				System.out.println("[captcha] " + token + " code " + code);
				captcha = s.url("/img/captcha-" + token + ".png");
			}
			validations.put(token, v);
			JsonObject validation = new JsonObject();
			validation.addProperty("Token", token);
			validation.addProperty("PasswordKey", key);
			validation.addProperty("Captcha", captcha);
			JsonObject biz = result("0", "");
			biz.addProperty("Ticket", "");
			biz.add("Validation", validation);
			return ApiServer.ok(biz);
		});
		s.register("velratro.passport.facility.signin", c -> {
			JsonObject v = validations.remove(c.para("validationToken"));
			JsonObject account = s.account("UserName", c.para("userName"));
			String fail = null;
			if (v == null) {
				fail = "登录已失效，请重新登录";
			} else if (v.has("Captcha") && !v.get("Captcha").getAsString().equalsIgnoreCase(c.para("validateValue"))) {
				fail = "验证码错误";
			} else if (account == null) {
				fail = "用户不存在";
			} else if (!ApiServer.md5(ApiServer.md5(field(account, "Password")).substring(8, 24) + v.get("PasswordKey").getAsString())
					.equals(c.para("password"))) {
				fail = "用户名或密码错误";
			}
			JsonObject data = new JsonObject();
			if (fail != null) {
				if (v != null) {
					failures.put(client(c), 1);
				}
				data.addProperty("Mobile", "");
				return login(result(-2, fail), "", data);
			}
			failures.remove(client(c));
			String mobile = field(account, "Mobile");
			data.addProperty("Mobile", mobile);
			if ("device".equals(field(account, "Verify")) && !devices(account).contains(c.para.get("facilityId"))) {
				// a device the account has not used: verified by an SMS to its phone
				Ticket t = ticket("device", account, mobile);
				t.facility = c.para("facilityId");
				String signNo = sign(t);
				sms(t);
				data.addProperty("MaskedMobile", mask(mobile));
				return login(result(5, "请验证新设备"), signNo, data);
			}
			if ("phone".equals(field(account, "Verify")) && mobile.isEmpty()) {
				String signNo = sign(ticket("bind", account, ""));
				data.addProperty("SecurityType", securityType(account));
				return login(result(6, "请绑定手机"), signNo, data);
			}
			JsonObject biz = result(0, "");
			biz.add("Ticket", loginTicket(s, account));
			biz.addProperty("SignNo", "");
			biz.add("ResultData", data);
			return status(biz);
		});
		s.register("velratro.passport.validate", c -> {
			JsonObject account = s.loggedIn(c);
			if (account == null) {
				return ApiServer.reply("50", "登录已过期", null);
			}
			JsonObject biz = new JsonObject();
			biz.addProperty("UserId", field(account, "UserID"));
			biz.addProperty("LoginName", field(account, "UserName"));
			return ApiServer.ok(biz);
		});
		s.register("velratro.passport.logout", c -> {
			if (c.token != null) {
				s.logins.remove(c.token);
			}
			JsonObject biz = result("0", "");
			biz.addProperty("Ticket", "");
			biz.addProperty("Validation", "");
			return ApiServer.ok(biz);
		});
		s.register("velratro.mobile.internalclient.useraccount.get", c -> {
			JsonObject account = s.loggedIn(c);
			if (account == null) {
				return ApiServer.reply("50", "登录已过期", null);
			}
			String name = "hx" + field(account, "UserID");
			chatUsers.put(name, CHAT_PASSWORD);
			JsonObject o = ApiServer.ok(null);
			o.addProperty("BizResult", name);
			o.addProperty("Key", "");
			return o;
		});
		// the chat service's own sign-in (the chat SDK stand-in posts username and password)
		s.register("/chat/login", c -> {
			String password = chatUsers.get(String.valueOf(c.form.get("username")));
			return password != null && password.equals(c.form.get("password")) ? ApiServer.ok(null)
					: ApiServer.reply("1", "聊天账号或密码错误", null);
		});

		// ---- new device, phone binding
		s.register("velratro.passport.facility.validate", c -> {
			Ticket t = ticket(c.para("token"), "device");
			if (t == null) {
				return validated(result(-500, "票据无效"), JsonNull.INSTANCE);
			}
			if (!c.para("code").equals(t.code)) {
				return validated(result(-501, "短信验证码错误"), JsonNull.INSTANCE);
			}
			tickets.remove(c.para("token"));
			devices(t.account).add(t.facility);
			return validated(result(0, ""), loginTicket(s, t.account));
		});
		s.register("velratro.passport.facility.resendvalidatemobile", c -> {
			Ticket t = tickets.get(c.para("token"));
			// a new device's ticket, or a phone binding once verified and given the phone
			if (t == null || !("device".equals(t.kind) || "bind".equals(t.kind) && t.verified && !t.phone.isEmpty())) {
				JsonObject o = ApiServer.reply("1", "", null);
				o.add("BizResult", result(-500, "票据无效"));
				return o;
			}
			sms(t);
			return ApiServer.ok(result(0, ""));
		});
		s.register("velratro.passport.facility.validatemobile", c -> {
			Ticket t = ticket(c.para("token"), "bind");
			String mobile = c.para("mobile");
			JsonObject data = new JsonObject();
			data.addProperty("UsedBy", "");
			JsonObject biz;
			if (t == null) {
				biz = result(-500, "票据无效");
			} else if (!mobile.matches("1\\d{10}")) {
				biz = result(-504, "号码无效");
			} else if (c.para.has("checkMobileUnique") && c.para.get("checkMobileUnique").getAsBoolean()
					&& s.account("Mobile", mobile) != null) {
				biz = result(8, "该手机号已绑定其他账号");
				data.addProperty("UsedBy", mask(field(s.account("Mobile", mobile), "UserName")));
			} else {
				t.phone = mobile;
				biz = result(0, "");
			}
			biz.add("ResultData", data);
			return ApiServer.ok(biz);
		});
		s.register("velratro.passport.facility.securityvalidate", c -> {
			Ticket t = ticket(c.para("token"), "bind");
			JsonObject biz;
			if (t == null) {
				biz = result("-500", "票据无效");
			} else if ("1".equals(securityType(t.account))
					? c.para("PayPassword").length() > 0 && field(t.account, "PayPassword").equals(ApiServer.rc4(c.para("PayPassword"), RC4_KEY))
					: c.para("SecurityQuestion").length() > 0 && c.para("SecurityAnswer").length() > 0
							&& field(t.account, "Question").equals(ApiServer.rc4(c.para("SecurityQuestion"), RC4_KEY))
							&& field(t.account, "Answer").equals(ApiServer.rc4(c.para("SecurityAnswer"), RC4_KEY))) {
				t.verified = true;
				biz = result("0", "");
			} else {
				biz = result("-519", "1".equals(securityType(t.account)) ? "支付密码错误" : "密码提示问题或答案错误");
			}
			biz.add("ResultData", new JsonObject());
			return ApiServer.ok(biz);
		});
		s.register("velratro.passport.facility.bindmobile", c -> {
			Ticket t = ticket(c.para("token"), "bind");
			if (t == null) {
				return validated(result(-500, "票据无效"), JsonNull.INSTANCE);
			}
			if (!t.verified || t.code == null) {
				return validated(result(-1, "请先完成身份验证并获取验证码"), JsonNull.INSTANCE);
			}
			if (!c.para("code").equals(t.code)) {
				return validated(result(-501, "短信验证码错误"), JsonNull.INSTANCE);
			}
			tickets.remove(c.para("token"));
			t.account.addProperty("Mobile", t.phone);
			return validated(result(0, ""), loginTicket(s, t.account));
		});

		// ---- find, reset and change the password
		s.register("velratro.passport.facility.checkuser.get", c -> {
			JsonObject account = s.account("UserName", c.para("UserName"));
			JsonObject biz;
			if (account == null) {
				biz = result(-512, "用户不存在");
				biz.addProperty("SignNo", "");
			} else if (field(account, "Mobile").isEmpty()) {
				biz = result(-513, "该账号未绑定手机");
				biz.addProperty("SignNo", "");
			} else {
				biz = result(0, "");
				biz.addProperty("SignNo", sign(ticket("find", account, field(account, "Mobile"))));
				JsonObject data = new JsonObject();
				data.addProperty("MaskedMobile", mask(field(account, "Mobile")));
				biz.add("ResultData", data);
			}
			return ApiServer.ok(biz);
		});
		s.register("velratro.passport.facility.findpwd.sendsms", c -> {
			Ticket t = ticket(c.para("Token"), "find");
			if (t == null) {
				return ApiServer.ok(result(-514, "找回票据不合法"));
			}
			sms(t);
			return ApiServer.ok(result(0, ""));
		});
		s.register("velratro.passport.facility.findpwd.validatesms", c -> {
			Ticket t = ticket(c.para("Token"), "find");
			if (t == null) {
				return ApiServer.ok(result(-514, "票据无效"));
			}
			if (t.code == null || !t.code.equals(c.para("Code"))) {
				return ApiServer.ok(result(-516, "验证码错误"));
			}
			t.verified = true;
			return ApiServer.ok(result(0, ""));
		});
		s.register("velratro.passport.facility.resetpwd.post", c -> {
			Ticket t = ticket(c.para("Token"), "find");
			if (t == null || !t.verified) {
				return ApiServer.ok(result(-514, "票据无效"));
			}
			String password = ApiServer.rc4(c.para("Password"), RC4_KEY);
			if (password.length() < 6 || password.length() > 20) {
				return ApiServer.ok(result(-1, "请输入6-20位的密码"));
			}
			tickets.remove(c.para("Token"));
			t.account.addProperty("Password", password);
			return ApiServer.ok(result(0, ""));
		});
		s.register("velratro.passport.changepwd.post", c -> {
			JsonObject account = s.loggedIn(c);
			if (account == null) {
				return ApiServer.reply("50", "登录已过期", null);
			}
			JsonObject biz;
			String newPwd = ApiServer.rc4(c.para("newPwd"), CHANGE_KEY);
			if (!field(account, "Password").equals(ApiServer.rc4(c.para("oldpwd"), CHANGE_KEY))) {
				biz = result("-1", "原密码错误");
			} else if (newPwd.length() < 6 || newPwd.length() > 20) {
				biz = result("-1", "请输入6-20位的密码");
			} else {
				account.addProperty("Password", newPwd);
				biz = result("0", "");
			}
			biz.addProperty("ResultAttachObject", "");
			biz.addProperty("InnerAOPResult", "");
			biz.addProperty("Handled", "true");
			biz.add("ResultData", new JsonObject());
			return ApiServer.ok(biz);
		});

		// ---- registration
		s.register("velratro.passport.facility.checkmobile", c -> {
			String mobile = c.para("mobile");
			JsonObject biz;
			if (!mobile.matches("1\\d{10}")) {
				biz = result(-1, "手机号码格式错误");
				biz.addProperty("SignNo", "");
			} else if (s.account("UserName", mobile) != null) {
				biz = result(8, "该手机号已被使用");
				biz.addProperty("SignNo", "");
			} else {
				JsonArray users = new JsonArray();
				for (JsonElement e : s.accounts) {
					if (mobile.equals(field(e.getAsJsonObject(), "Mobile"))) {
						users.add(mask(field(e.getAsJsonObject(), "UserName")));
					}
				}
				biz = result(users.size() > 0 ? 9 : 0, "");
				biz.addProperty("SignNo", sign(ticket("reg", null, mobile)));
				JsonObject data = new JsonObject();
				data.add("Users", users);
				biz.add("ResultData", data);
			}
			return status(biz);
		});
		s.register("velratro.passport.facility.register.sendsms", c -> {
			Ticket t = ticket(c.para("token"), "reg");
			if (t == null) {
				return status(result(-507, "注册票据无效"));
			}
			sms(t);
			return status(result(0, ""));
		});
		s.register("velratro.passport.facility.register.validatesms", c -> {
			Ticket t = ticket(c.para("token"), "reg");
			if (t == null) {
				return status(result(-507, "注册票据无效"));
			}
			if (t.code == null || !t.code.equals(c.para("code"))) {
				return status(result(-501, "验证码错误"));
			}
			t.verified = true;
			return status(result(0, ""));
		});
		s.register("velratro.passport.facility.register.post", c -> {
			Ticket t = ticket(c.para("token"), "reg");
			String name = c.para("userName"), password = c.para("password");
			JsonObject biz;
			if (t == null || !t.verified) {
				biz = result("-507", "注册票据无效");
			} else if (!name.matches("[A-Za-z0-9_]{5,20}") || s.account("UserName", name) != null) {
				biz = result("-1", "用户名不可用");
			} else if (password.length() < 6 || password.length() > 20) {
				biz = result("-1", "请输入6-20位的密码");
			} else {
				tickets.remove(c.para("token"));
				int id = 0;
				for (JsonElement e : s.accounts) {
					id = Math.max(id, Integer.parseInt(field(e.getAsJsonObject(), "UserID")));
				}
				JsonObject account = new JsonObject();
				account.addProperty("UserID", String.valueOf(id + 1));
				account.addProperty("UserName", name);
				account.addProperty("Password", password);
				account.addProperty("Mobile", t.phone);
				account.addProperty("Question", c.para("securityQuestion"));
				account.addProperty("Answer", c.para("securityAnswer"));
				account.addProperty("PayPassword", "");
				account.addProperty("Verify", "");
				s.accounts.add(account);
				System.out.println("[account] registered " + name + " (" + t.phone + ")");
				biz = result("0", "");
				biz.add("Ticket", loginTicket(s, account));
			}
			return ApiServer.ok(biz);
		});

		// ---- feedback and survey
		s.register("Velratro.cbo.feedback.post", c -> {
			if (!c.para("type").matches("[012]") || c.para("info").trim().isEmpty()) {
				return ApiServer.reply("41", "反馈内容不完整", null);
			}
			feedbacks.add(c.para);
			System.out.println("[feedback] type " + c.para("type") + ": " + c.para("info"));
			return ApiServer.ok(null);
		});
		s.register("velratro.mobileservice.investigation.infolist.get", c -> {
			if (s.loggedIn(c) == null) {
				return ApiServer.reply("50", "登录已过期", null);
			}
			int after = c.para.has("investigationId") ? c.para.get("investigationId").getAsInt() : 0;
			JsonArray list = new JsonArray();
			for (JsonElement e : s.data.getAsJsonArray("surveys")) {
				JsonObject survey = e.getAsJsonObject();
				if (survey.get("Id").getAsInt() > after) {
					JsonObject o = new JsonObject();
					o.add("Id", survey.get("Id"));
					o.addProperty("Categoryid", c.para.has("CategoryId") ? c.para.get("CategoryId").getAsInt() : 1);
					o.add("Name", survey.get("Name"));
					o.add("InvestigationItemInfos", survey.get("Items"));
					list.add(o);
				}
			}
			JsonObject biz = new JsonObject();
			biz.add("Response", list);
			return ApiServer.ok(biz);
		});
		s.register("velratro.mobileservice.investigation.create", c -> {
			JsonObject account = s.loggedIn(c);
			if (account == null) {
				return ApiServer.reply("50", "登录已过期", null);
			}
			int survey = c.para.get("InvestigationId").getAsInt(), item = c.para.get("InvestigationItemId").getAsInt();
			for (JsonElement e : s.data.getAsJsonArray("surveys")) {
				if (e.getAsJsonObject().get("Id").getAsInt() == survey) {
					for (JsonElement i : e.getAsJsonObject().getAsJsonArray("Items")) {
						if (i.getAsJsonObject().get("Id").getAsInt() == item) {
							String user = field(account, "UserID");
							if (!answers.containsKey(user)) {
								answers.put(user, new ConcurrentHashMap<Integer, Integer>());
							}
							answers.get(user).put(survey, item);
							return ApiServer.ok(new JsonObject());
						}
					}
				}
			}
			return ApiServer.reply("41", "问卷或选项不存在", null);
		});
	}

	// ---- helpers

	private static String id() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(random.nextInt(10));
		}
		return b.toString();
	}

	private static String client(ApiServer.Call c) {
		return String.valueOf(c.form.get("clientip"));
	}

	static String field(JsonObject account, String name) {
		JsonElement e = account.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String mask(String text) {
		return text.length() < 7 ? text.charAt(0) + "****" : text.substring(0, 3) + "****" + text.substring(text.length() - 4);
	}

	/** "1" (the pay password) when the account has one, else "0" (the hint question). */
	private static String securityType(JsonObject account) {
		return field(account, "PayPassword").isEmpty() ? "0" : "1";
	}

	/** The devices (facilityId) the account has been verified on. */
	private static JsonArray devices(JsonObject account) {
		if (!account.has("Devices")) {
			account.add("Devices", new JsonArray());
		}
		return account.getAsJsonArray("Devices");
	}

	private static Ticket ticket(String kind, JsonObject account, String phone) {
		Ticket t = new Ticket();
		t.kind = kind;
		t.account = account;
		t.phone = phone;
		return t;
	}

	private static String sign(Ticket t) {
		String signNo = id();
		tickets.put(signNo, t);
		return signNo;
	}

	/** The ticket named by signNo when it is of the given kind, else null. */
	private static Ticket ticket(String signNo, String kind) {
		Ticket t = tickets.get(signNo);
		return t != null && t.kind.equals(kind) ? t : null;
	}

	private static void sms(Ticket t) {
		t.code = digits(6);
		codes.put(t.phone, t.code);
		System.out.println("[sms] " + t.phone + " code " + t.code);
	}

	private static JsonObject result(Object resultNo, String description) {
		JsonObject biz = new JsonObject();
		if (resultNo instanceof Integer) {
			biz.addProperty("ResultNo", (Integer) resultNo);
		} else {
			biz.addProperty("ResultNo", (String) resultNo);
		}
		biz.addProperty("ResultDescription", description);
		return biz;
	}

	/** Status after BizResult: the handlers that read BizResult first. */
	private static JsonObject status(JsonObject biz) {
		JsonObject o = new JsonObject();
		o.add("BizResult", biz);
		o.addProperty("Status", "0");
		o.addProperty("FeedBackResult", "");
		return o;
	}

	private static JsonObject login(JsonObject biz, String signNo, JsonObject data) {
		biz.addProperty("Ticket", "");
		biz.addProperty("SignNo", signNo);
		biz.add("ResultData", data);
		return status(biz);
	}

	private static JsonObject validated(JsonObject biz, JsonElement ticket) {
		biz.add("Ticket", ticket);
		return ApiServer.ok(biz);
	}

	private static JsonObject loginTicket(ApiServer s, JsonObject account) {
		JsonObject ticket = new JsonObject();
		ticket.addProperty("UserID", field(account, "UserID"));
		ticket.addProperty("UserName", field(account, "UserName"));
		ticket.addProperty("Token", s.signIn(account));
		return ticket;
	}
}
