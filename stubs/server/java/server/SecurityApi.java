// Replacement server methods for the pay password: kept as the field "PayPassword" of the accounts ("" = not set), set after an SMS code or the old password.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class SecurityApi {

	/** Wrong old passwords in a row that lock the pay password, and for how long. */
	private static final int MAX_ERRORS = 5;
	private static final long LOCK_MS = 3 * 60 * 60 * 1000L;
	private static final long SMS_MS = 15 * 60 * 1000L;

	/** Per user id: the SMS code sent and when it expires, the tickets a check gave, wrong tries, lock end. */
	public static final Map<String, String> smsCodes = new HashMap<String, String>();
	static final Map<String, Long> smsExpiry = new HashMap<String, Long>();
	static final Map<String, String> tickets = new HashMap<String, String>();
	static final Map<String, Integer> errors = new HashMap<String, Integer>();
	static final Map<String, Long> lockedUntil = new HashMap<String, Long>();

	static void register(final ApiServer s) {
		s.register("velratro.security.issetpasswordforappbasic.get", c -> {
			JsonObject a = s.loggedIn(c);
			return a == null ? loggedOut() : flag(!a.get("PayPassword").getAsString().isEmpty());
		});
		s.register("velratro.security.isshowforapp.get", c -> {
			// the pay password is set through an SMS code, so it needs a bound mobile
			JsonObject a = s.loggedIn(c);
			return a == null ? loggedOut() : flag(!a.get("Mobile").getAsString().isEmpty());
		});
		s.register("velratro.security.locktime.get", c -> {
			// seconds until the pay password unlocks, "0" when it is not locked
			JsonObject a = s.loggedIn(c);
			return a == null ? loggedOut() : ApiServer.ok(new JsonPrimitive(String.valueOf(lockLeft(id(a)) / 1000)));
		});
		s.register("velratro.security.paypasswordsend.post", c -> {
			JsonObject a = s.loggedIn(c);
			if (a == null) {
				return loggedOut();
			}
			String mobile = a.get("Mobile").getAsString();
			if (mobile.isEmpty()) {
				return result("1", "未绑定手机");
			}
			String code = String.format("%06d", new Random().nextInt(1000000));
			smsCodes.put(id(a), code);
			smsExpiry.put(id(a), System.currentTimeMillis() + SMS_MS);
			System.out.println("[sms] " + mobile + " 支付密码验证码 " + code);
			return result("0", "成功");
		});
		s.register("velratro.security.checkpasswordforapp.post", c -> {
			JsonObject a = s.loggedIn(c);
			if (a == null) {
				return loggedOut();
			}
			String id = id(a);
			String code = c.para("ValidateCode");
			if ("0".equals(c.para("ValidateMethod"))) {
				// the SMS code sent by paypasswordsend, once, within 15 minutes
				Long expiry = smsExpiry.get(id);
				if (code.isEmpty() || !code.equals(smsCodes.get(id)) || expiry < System.currentTimeMillis()) {
					return result("1", "验证码错误");
				}
				smsCodes.remove(id);
				return ticket(id);
			}
			// "1": the old pay password
			if (lockLeft(id) > 0) {
				return result("2", "支付密码已锁定");
			}
			String pay = a.get("PayPassword").getAsString();
			if (pay.isEmpty() || !pay.equals(code)) {
				int n = errors.containsKey(id) ? errors.get(id) + 1 : 1;
				if (n >= MAX_ERRORS) {
					errors.remove(id);
					lockedUntil.put(id, System.currentTimeMillis() + LOCK_MS);
					return result("2", "支付密码已锁定");
				}
				errors.put(id, n);
				return result("1", "支付密码错误，还可以再输入" + (MAX_ERRORS - n) + "次");
			}
			errors.remove(id);
			return ticket(id);
		});
		s.register("velratro.security.setpasswordforapp.post", c -> {
			JsonObject a = s.loggedIn(c);
			if (a == null) {
				return loggedOut();
			}
			String id = id(a);
			String ticket = c.para("ValidateCode");
			String pwd = c.para("NewPassword");
			if (ticket.isEmpty() || !ticket.equals(tickets.get(id))) {
				return result("1", "验证已失效，请重新验证");
			}
			if (!pwd.matches("[0-9]{6}")) {
				return result("1", "支付密码须为6位数字");
			}
			tickets.remove(id);
			a.addProperty("PayPassword", pwd);
			errors.remove(id);
			lockedUntil.remove(id);
			return result("0", "成功");
		});
	}

	private static String id(JsonObject account) {
		return account.get("UserID").getAsString();
	}

	private static long lockLeft(String id) {
		Long until = lockedUntil.get(id);
		return until == null ? 0 : Math.max(0, until - System.currentTimeMillis());
	}

	/** A passed check: the ticket that setpasswordforapp takes as ValidateCode. */
	private static JsonObject ticket(String id) {
		String ticket = UUID.randomUUID().toString().replace("-", "");
		tickets.put(id, ticket);
		return result("0", ticket);
	}

	private static JsonObject flag(boolean value) {
		return ApiServer.ok(new JsonPrimitive(value ? "True" : "False"));
	}

	private static JsonObject loggedOut() {
		return ApiServer.reply("50", "请重新登录", null);
	}

	private static JsonObject result(String no, String description) {
		JsonObject biz = new JsonObject();
		biz.addProperty("ResultNo", no);
		biz.addProperty("ResultDescription", description);
		biz.addProperty("ResultData", "");
		biz.addProperty("ResultObj", "");
		return ApiServer.ok(biz);
	}
}
