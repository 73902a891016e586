/*
 * Runs the four registration requests (phone check, SMS send, SMS check, account creation), each
 * on its own thread: it builds a JSON parameter string, calls HttpRequester.requestApi with a
 * method name and AppConfig.restApiUrl, and turns the parsed reply into a Message on childHandler.
 * Every request method first calls noAccessToken, which reports NO_ACCESSTOKEN and skips the
 * request when no token is held. A reply with Status "63" is mapped to the same code. A failed
 * transport, seen as HttpRequester.resultCode not being 1, is reported as what 5 with no obj.
 * saveLoginInfo stores a register reply's user data in userPrefs.
 */
package com.velratro.android.business.logic;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.library.handler.CheckMobileHandler;
import com.android.library.handler.RegValidateCodeHandler;
import com.android.library.handler.RegisterResultHandler;
import com.android.library.handler.RegisterSMSCodeHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;
import com.britenix.android.game5173.utils.PhoneInfoUtils;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 注册logic utils 封装注册的参数 提交以及处理操作
 */
public class RegisterLogicUtils {
	/**
	 * Sent in two cases: when no token is held locally, and when the server answers with Status
	 * "63".
	 */
	private static final int NO_ACCESSTOKEN = 2014;// 没有AccessToken或者令牌过期
	private Activity act;
	private String AccessToken;
	private String AccessSecret;
	/**
	 * Receives every result; messages are handled on this Handler's looper, not on the worker
	 * thread that sends them.
	 */
	Handler childHandler;
	private CheckMobileHandler checkMobileHandler;
	private RegisterSMSCodeHandler smsCodeHandler;
	private RegValidateCodeHandler validateCodeHandler;
	private RegisterResultHandler registerResultHandler;

	/**
	 * Only stores its arguments; no request is made until one of the public methods is called.
	 */
	public RegisterLogicUtils(Activity act, String AccessToken,
			String AccessSecret, Handler childHandler) {
		this.act = act;
		this.AccessToken = AccessToken;
		this.AccessSecret = AccessSecret;
		this.childHandler = childHandler;
	}

	/**
	 * 没有AccessToken时先重新获取令牌
	 */
	private boolean noAccessToken() {
		// TextUtils.isEmpty is true for both null and "", so a null token also stops the request
		// before any thread starts.
		if (TextUtils.isEmpty(AccessToken)) {
			childHandler.sendEmptyMessage(NO_ACCESSTOKEN);
			return true;
		}
		return false;
	}

	/**
	 * 检查手机号是否可以注册
	 */
	public void CheckMobile(final String mobile) {
		if (noAccessToken()) {
			return;
		}
		new Thread() {

			@Override
			public void run() {
				// Default kept if JSONStringer throws, so the request still goes out with an empty
				// JSON object instead of being dropped.
				String paraInfo = "{}";
				try {
					paraInfo = new JSONStringer().object()
							.key("mobile").value(mobile)
							.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String restApiUrl = AppConfig.restApiUrl;
				// The returned object is cast back to the handler type passed in; the Status,
				// ResultNo and ResultDescription fields read below come from it.
				checkMobileHandler = (CheckMobileHandler) HttpRequester
						.requestApi(act, new CheckMobileHandler(),
								"velratro.passport.facility.checkmobile",
								paraInfo, null, null, null, restApiUrl);
				// Read after requestApi returns; only the value 1 leads to the reply being read,
				// any other value gives message 5.
				if (HttpRequester.resultCode.get() == 1) {
					Message message = childHandler.obtainMessage();
					// Status is tested before ResultNo, so a "63" reply counts as a token problem
					// whatever its ResultNo: Status "63" with ResultNo 0 gives NO_ACCESSTOKEN, not
					// 2005.
					if ("63".equals(checkMobileHandler.Status)) {
						message.what = NO_ACCESSTOKEN;
					} else if (checkMobileHandler.ResultNo == 0) {// 手机号可用
						// Only 2005 and 2006 carry the handler as obj; 2008 carries nothing, and
						// -1 and the catch-all -2 carry the server's ResultDescription text.
						message.what = 2005;
						message.obj = checkMobileHandler;
					} else if (9 == checkMobileHandler.ResultNo) {// 手机号已绑定其他账号
						message.what = 2006;
						message.obj = checkMobileHandler;
					} else if (8 == checkMobileHandler.ResultNo) {// 手机号已被使用
						message.what = 2008;
					} else if (-1 == checkMobileHandler.ResultNo) {
						message.what = -1;
						message.obj = checkMobileHandler.ResultDescription;
					} else {
						message.what = -2;
						message.obj = checkMobileHandler.ResultDescription;
					}
					childHandler.sendMessage(message);
				} else {
					childHandler.sendMessage(childHandler.obtainMessage(5));
				}
			}

		}.start();
	}

	/**
	 * 发送注册短信验证码
	 */
	public void Reg_sendSms(final String token) {
		if (noAccessToken()) {
			return;
		}
		new Thread() {

			@Override
			public void run() {
				String paraInfo = "{}";
				try {
					paraInfo = new JSONStringer().object()
							.key("token").value(token)
							.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String restApiUrl = AppConfig.restApiUrl;
				smsCodeHandler = (RegisterSMSCodeHandler) HttpRequester
						.requestApi(act, new RegisterSMSCodeHandler(),
								"velratro.passport.facility.register.sendsms",
								paraInfo, null, null, null, restApiUrl);
				if (HttpRequester.resultCode.get() == 1) {
					Message message = childHandler.obtainMessage();
					// Same order as in CheckMobile: the "63" test wins over any ResultNo.
					if ("63".equals(smsCodeHandler.Status)) {
						message.what = NO_ACCESSTOKEN;
					} else if (smsCodeHandler.ResultNo == 0) {// 发送成功，开始倒计时
						message.what = 2004;
						message.obj = smsCodeHandler;
					} else if (-507 == smsCodeHandler.ResultNo) {// 注册票据无效
						message.what = -507;
					} else {
						// Every ResultNo other than 0 and -507 ends here, with the handler as obj
						// so the receiver can read its fields.
						message.what = 197;
						message.obj = smsCodeHandler;
					}
					childHandler.sendMessage(message);
				} else {
					childHandler.sendMessage(childHandler.obtainMessage(5));
				}
			}

		}.start();
	}

	/**
	 * 验证注册短信验证码
	 */
	public void Reg_validatesms(final String token, final String code) {
		if (noAccessToken()) {
			return;
		}
		new Thread() {

			@Override
			public void run() {
				String paraInfo = "{}";
				try {
					paraInfo = new JSONStringer().object()
							.key("token").value(token)
							.key("code").value(code)
							.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String restApiUrl = AppConfig.restApiUrl;
				validateCodeHandler = (RegValidateCodeHandler) HttpRequester
						.requestApi(act, new RegValidateCodeHandler(),
								"velratro.passport.facility.register.validatesms",
								paraInfo, null, null, null, restApiUrl);
				if (HttpRequester.resultCode.get() == 1) {
					Message message = childHandler.obtainMessage();
					if ("63".equals(validateCodeHandler.Status)) {
						message.what = NO_ACCESSTOKEN;
					} else if (validateCodeHandler.ResultNo == 0) {// 验证成功
						// A wrong code (-501) becomes 121 with no obj; -1 and the catch-all -2
						// pass on ResultDescription.
						message.what = 9;
						message.obj = validateCodeHandler;
					} else if (-501 == validateCodeHandler.ResultNo) {// 验证码错误
						message.what = 121;
					} else if (-507 == validateCodeHandler.ResultNo) {// 注册票据无效
						message.what = -507;
					} else if (-1 == validateCodeHandler.ResultNo) {
						message.what = -1;
						message.obj = validateCodeHandler.ResultDescription;
					} else {
						message.what = -2;
						message.obj = validateCodeHandler.ResultDescription;
					}
					childHandler.sendMessage(message);
				} else {
					childHandler.sendMessage(childHandler.obtainMessage(5));
				}
			}

		}.start();
	}

	/**
	 * 注册
	 */
	public void registerUser(final String token, final String facilityId,
			final String facilityName, final String registerType,
			final String mobile, final String userName, final String password,
			final String passpod, final String appNo,
			final String securityQuestion, final String securityAnswer,
			final String clientIP, final String email, final boolean persist) {
		if (noAccessToken()) {
			return;
		}
		new Thread() {

			@Override
			public void run() {
				String paraInfo = "{}";
				try {
					paraInfo = new JSONStringer().object()
							.key("token").value(token)
							.key("facilityId").value(facilityId)
							.key("facilityName").value(facilityName)
							.key("registerType").value(registerType)
							.key("mobile").value(mobile)
							.key("userName").value(userName)
							.key("password").value(password)
							.key("passpod").value(passpod)
							.key("appNo").value(appNo)
							.key("securityQuestion").value(securityQuestion)
							.key("securityAnswer").value(securityAnswer)
							.key("clientIP").value(clientIP)
							.key("email").value(email)
							.key("persist").value(persist)
							.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String restApiUrl = AppConfig.restApiUrl;
				registerResultHandler = (RegisterResultHandler) HttpRequester
						.requestApi(act, new RegisterResultHandler(),
								"velratro.passport.facility.register.post",
								paraInfo, null, null, null, restApiUrl);
				if (HttpRequester.resultCode.get() == 1) {
					Message message = childHandler.obtainMessage();
					// Unlike the other requests, Status "0" is tested first and ResultNo is
					// compared as a string; both 2015 and 2017 carry the handler, while any Status
					// other than "0" or "63" gives 2016 with no obj.
					if ("0".equals(registerResultHandler.Status)) {
						if ("0".equals(registerResultHandler.ResultNo)) {// 注册成功
							message.what = 2015;
						} else {// 注册失败
							message.what = 2017;
						}
						message.obj = registerResultHandler;
					} else if ("63".equals(registerResultHandler.Status)) {
						message.what = NO_ACCESSTOKEN;
					} else {// 访问超时或者系统异常
						message.what = 2016;
					}
					childHandler.sendMessage(message);
				} else {
					childHandler.sendMessage(childHandler.obtainMessage(5));
				}
			}

		}.start();
	}

	/**
	 * 记录注册后的登录信息
	 */
	public void saveLoginInfo(RegisterResultHandler registerResult,
			Activity act) {
		// A null result writes nothing. commit writes the four keys at once; the uuid comes from
		// the act parameter, which hides the field of the same name.
		if (registerResult != null) {
			ActivityManagerTool.userPrefs.edit()
					.putString("userid", registerResult.UserID)
					.putString("user", registerResult.UserName)
					.putString("uuid", PhoneInfoUtils.getPhoneIMEI(act))
					.putString("Token", registerResult.Token)
					.commit();
		}
	}

}
