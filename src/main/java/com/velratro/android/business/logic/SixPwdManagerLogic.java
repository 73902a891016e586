/*
 * Sends trade-password and payment requests to the REST API, each on its own worker thread, and
 * reports outcomes as Messages to the Handler given at construction. Every public method rereads
 * Token, AccessToken and AccessSecret from preferences on the calling thread, then starts a
 * thread. That thread builds a JSON body from the non-null arguments, calls
 * HttpRequester.requestApi with the stored token and picks one of three what codes. It uses a
 * success code with the response object when resultCode is 1 and Status is "0", a failure code
 * with the Status string, or an empty error message when resultCode is not 1. Each method has its
 * own triple of codes; topaypassword uses the class constants instead of literals.
 */
package com.velratro.android.business.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.library.handler.PayResultHandler;
import com.android.library.handler.SixPwdHandler;
import com.android.library.handler.SixPwdSendSucHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;

import org.json.JSONException;
import org.json.JSONStringer;

public class SixPwdManagerLogic {
	Context context;
	Handler handler;
	/**
	 * Body field shared by the workers of isshowforapp, ispaypasswordcheck, setpaypassword,
	 * topaypassword and getlocktime; getpaypasswordsend and checkpaypassword build theirs in a
	 * local instead.
	 */
	String paraInfo;
	/**
	 * Reassigned by each public method before its thread starts; the worker reads this field, not
	 * a captured copy, when it makes the request.
	 */
	String token;
	String AccessToken;
	String AccessSecret;
	/**
	 * FAILURE, ERROR and PAYPOSTSUC are the what codes used only by topaypassword; ERROR is public
	 * so callers can match it.
	 */
	private final static int FAILURE = 33333;
	public final static int ERROR = 444;
	private static final int PAYPOSTSUC = 555;

	/**
	 * Context and Handler are fixed for the instance; the context goes to every request and the
	 * handler receives every result.
	 */
	public SixPwdManagerLogic(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;

	}

	/* 是否可以使用交易密码。 */
	public void isshowforapp(String versionForApp) {
		token = ActivityManagerTool.userPrefs.getString("Token", "");
		AccessToken = ActivityManagerTool.commonPrefs.getString("AccessToken",
				"");
		AccessSecret = ActivityManagerTool.commonPrefs.getString(
				"AccessSecret", "");
		new Thread() {
			public void run() {
				try {
					// No arguments are added, so the body is always the empty object "{}".
					JSONStringer js = new JSONStringer().object();
					paraInfo = js.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String ApiUrl = AppConfig.restApiUrl;
				// Passes null for version and field list and the user token, the same argument
				// pattern every request in this class uses.
				SixPwdHandler sixpwdHandler = (SixPwdHandler) HttpRequester
						.requestApi(context, new SixPwdHandler(),
								"velratro.security.isshowforapp.get", paraInfo,
								null, token, null, ApiUrl);
				// Posts 136 with the SixPwdHandler, 137 with its Status, or an empty 138 on a
				// resultCode other than 1.
				if (HttpRequester.resultCode.get() == 1) {
					Message message = handler.obtainMessage();
					if ("0".equals(sixpwdHandler.Status)) {
						message.what = 136;
						message.obj = sixpwdHandler;
						handler.sendMessage(message);
					} else {
						message.what = 137;
						message.obj = sixpwdHandler.Status;
						handler.sendMessage(message);
					}
				} else {
					handler.sendMessage(handler
							.obtainMessage(138));
				}
			}
		}.start();
	}

	/* 是否已经设置交易密码 */
	public void ispaypasswordcheck(String value) {

		token = ActivityManagerTool.userPrefs.getString("Token", "");
		AccessToken = ActivityManagerTool.commonPrefs.getString("AccessToken",
				"");
		AccessSecret = ActivityManagerTool.commonPrefs.getString(
				"AccessSecret", "");
		new Thread() {
			public void run() {
				try {
					// As in isshowforapp, the body is always "{}" and only the API method name
					// differs.
					JSONStringer js = new JSONStringer().object();
					paraInfo = js.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String ApiUrl = AppConfig.restApiUrl;
				SixPwdHandler sixpwdHandler = (SixPwdHandler) HttpRequester
						.requestApi(context, new SixPwdHandler(),
								"velratro.security.issetpasswordforappbasic.get",
								paraInfo, null, token, null, ApiUrl);
				// Codes for this check are 140 on success, 141 with the Status, and 142 for a
				// request failure.
				if (HttpRequester.resultCode.get() == 1) {
					Message message = handler.obtainMessage();
					if ("0".equals(sixpwdHandler.Status)) {
						message.what = 140;
						message.obj = sixpwdHandler;
						handler.sendMessage(message);
					} else {
						message.what = 141;
						message.obj = sixpwdHandler.Status;
						handler.sendMessage(message);
					}
				} else {
					handler.sendMessage(handler
							.obtainMessage(142));
				}
			}
		}.start();

	}

	/* 获取交易密码短信验证码 */
	public void getpaypasswordsend(final String options) {

		token = ActivityManagerTool.userPrefs.getString("Token", "");
		AccessToken = ActivityManagerTool.commonPrefs.getString("AccessToken",
				"");
		AccessSecret = ActivityManagerTool.commonPrefs.getString(
				"AccessSecret", "");
		new Thread() {
			public void run() {
				String paraInfo = null;
				try {
					JSONStringer js = new JSONStringer().object();
					// A null options gives an empty body "{}" instead of a JSON null value.
					if (options != null) {
						js.key("Options").value(options);
					}
					paraInfo = js.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String ApiUrl = AppConfig.restApiUrl;
				SixPwdSendSucHandler sixpwdsendsucHandler = (SixPwdSendSucHandler) HttpRequester
						.requestApi(context, new SixPwdSendSucHandler(),
								"velratro.security.paypasswordsend.post",
								paraInfo, null, token, null, ApiUrl);
				// Posts 143 with the SixPwdSendSucHandler, 144 with its Status, or an empty 145.
				if (HttpRequester.resultCode.get() == 1) {
					Message message = handler.obtainMessage();
					if ("0".equals(sixpwdsendsucHandler.Status)) {
						message.what = 143;
						message.obj = sixpwdsendsucHandler;
						handler.sendMessage(message);
					} else {
						message.what = 144;
						message.obj = sixpwdsendsucHandler.Status;
						handler.sendMessage(message);
					}
				} else {
					handler.sendMessage(handler
							.obtainMessage(145));
				}
			}
		}.start();

	}

	/* 验证交易密码 */
	public void checkpaypassword(final String ValidateMethod,
			final String ValidateCode) {

		token = ActivityManagerTool.userPrefs.getString("Token", "");
		AccessToken = ActivityManagerTool.commonPrefs.getString("AccessToken",
				"");
		AccessSecret = ActivityManagerTool.commonPrefs.getString(
				"AccessSecret", "");
		new Thread() {
			public void run() {
				String paraInfo = null;
				try {
					JSONStringer js = new JSONStringer().object();
					// Either key may be omitted; a null ValidateCode sends only
					// {"ValidateMethod":...}.
					if (ValidateMethod != null) {
						js.key("ValidateMethod").value(ValidateMethod);
					}
					if (ValidateCode != null) {
						js.key("ValidateCode").value(ValidateCode);
					}
					paraInfo = js.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String ApiUrl = AppConfig.restApiUrl;
				// Parses the reply with the same SixPwdSendSucHandler type as the SMS send and the
				// password set calls.
				SixPwdSendSucHandler sixpwdsendsucHandler = (SixPwdSendSucHandler) HttpRequester
						.requestApi(context, new SixPwdSendSucHandler(),
								"velratro.security.checkpasswordforapp.post",
								paraInfo, null, token, null, ApiUrl);
				// Codes here are 150, 151 and 152, in the same success, Status and failure order
				// as the other methods.
				if (HttpRequester.resultCode.get() == 1) {
					Message message = handler.obtainMessage();
					if ("0".equals(sixpwdsendsucHandler.Status)) {
						message.what = 150;
						message.obj = sixpwdsendsucHandler;
						handler.sendMessage(message);
					} else {
						message.what = 151;
						message.obj = sixpwdsendsucHandler.Status;
						handler.sendMessage(message);
					}
				} else {
					handler.sendMessage(handler
							.obtainMessage(152));
				}
			}
		}.start();

	}

	/* 设置交易密码 */
	public void setpaypassword(final String ValidateCode,
			final String NewPassword, final String Remark) {
		token = ActivityManagerTool.userPrefs.getString("Token", "");
		AccessToken = ActivityManagerTool.commonPrefs.getString("AccessToken",
				"");
		AccessSecret = ActivityManagerTool.commonPrefs.getString(
				"AccessSecret", "");
		new Thread() {
			public void run() {
				try {
					JSONStringer js = new JSONStringer().object();
					// Keys are written in this fixed order, each only when its argument is
					// non-null.
					if (ValidateCode != null) {
						js.key("ValidateCode").value(ValidateCode);
					}
					if (NewPassword != null) {
						js.key("NewPassword").value(NewPassword);
					}
					if(Remark!=null){
						js.key("Remark").value(Remark);
					}
					paraInfo = js.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String ApiUrl = AppConfig.restApiUrl;
				SixPwdSendSucHandler sixpwdsendsucHandler = (SixPwdSendSucHandler) HttpRequester
						.requestApi(context, new SixPwdSendSucHandler(),
								"velratro.security.setpasswordforapp.post",
								paraInfo, null, token, null, ApiUrl);
				// Posts 146 with the handler, 147 with its Status, or an empty 148; these sit
				// below the 150 range used by checkpaypassword.
				if (HttpRequester.resultCode.get() == 1) {
					Message message = handler.obtainMessage();
					if ("0".equals(sixpwdsendsucHandler.Status)) {
						message.what = 146;
						message.obj = sixpwdsendsucHandler;
						handler.sendMessage(message);
					} else {
						message.what = 147;
						message.obj = sixpwdsendsucHandler.Status;
						handler.sendMessage(message);
					}
				} else {
					handler.sendMessage(handler
							.obtainMessage(148));
				}
			}
		}.start();
	}
	// 交易密码支付
		public void topaypassword(final String validatetype, final String OrderId,
				final String ServiceType, final String SmsCode,final String PaymentPwd,final String SecurityQuestion,final String SecurityAnswer,final String mobilePassword,final String CouponNo) {
			token = ActivityManagerTool.userPrefs.getString("Token", "");
			AccessToken = ActivityManagerTool.commonPrefs.getString("AccessToken",
					"");
			AccessSecret = ActivityManagerTool.commonPrefs.getString(
					"AccessSecret", "");
			new Thread() {
				public void run() {
					try {
						// Keys go in this order, OrderId first though validatetype is the first
						// parameter; any null argument is left out entirely.
						JSONStringer js = new JSONStringer().object();
						if(OrderId!=null){
							js.key("OrderId").value(OrderId);
						}
						if (validatetype != null) {
							js.key("ValidateType").value(validatetype);
						}
						if (ServiceType != null) {
							js.key("ServiceType").value(ServiceType);
						}
						if (SmsCode != null) {
							js.key("SmsCode").value(SmsCode);
						}
						if(PaymentPwd!=null){
							js.key("PaymentPwd").value(PaymentPwd);
						}
						if(SecurityQuestion!=null){
							js.key("SecurityQuestion").value(SecurityQuestion);
						}
						if(SecurityAnswer!=null){
							js.key("SecurityAnswer").value(SecurityAnswer);
						}
						if(mobilePassword!=null){
							js.key("mobilePassword").value(mobilePassword);
						}
						if(CouponNo!=null){
							js.key("CouponNo").value(CouponNo);
						}
						paraInfo = js.endObject().toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String ApiUrl = AppConfig.restApiUrl;
					// The reply is parsed as a PayResultHandler and named handler2 so the Handler
					// field keeps its name.
					PayResultHandler handler2 = (PayResultHandler) HttpRequester
							.requestApi(context, new PayResultHandler(),
									"velratro.mypay.hardpay.post", paraInfo, null,
									token, null, ApiUrl);
					// Obtained before the resultCode test; the error branch ignores it and posts a
					// fresh ERROR message.
					Message message = handler.obtainMessage();
					// Posts PAYPOSTSUC with the PayResultHandler, FAILURE with its Status, or
					// ERROR when resultCode is not 1.
					if (HttpRequester.resultCode.get() == 1) {
						if ("0".equals(handler2.Status)) {
							message.what = PAYPOSTSUC;
							message.obj = handler2;
							handler.sendMessage(message);
						} else {
							message.what = FAILURE;
							message.obj = handler2.Status;
							handler.sendMessage(message);
						}
					} else {
						handler.sendMessage(handler
								.obtainMessage(ERROR));
					}
				}
			}.start();
		}
		
		/* 获取交易密码锁定时间 */
		public void getlocktime() {

			token = ActivityManagerTool.userPrefs.getString("Token", "");
			AccessToken = ActivityManagerTool.commonPrefs.getString("AccessToken",
					"");
			AccessSecret = ActivityManagerTool.commonPrefs.getString(
					"AccessSecret", "");
			new Thread() {
				public void run() {
					try {
						// The lock-time query takes no arguments, so its body is always "{}".
						JSONStringer js = new JSONStringer().object();
						paraInfo = js.endObject().toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String ApiUrl = AppConfig.restApiUrl;
					SixPwdHandler sixpwdHandler = (SixPwdHandler) HttpRequester
							.requestApi(context, new SixPwdHandler(),
									"velratro.security.locktime.get",
									paraInfo, null, token, null, ApiUrl);
					// Posts 153 with the SixPwdHandler, 154 with its Status, or an empty 155.
					if (HttpRequester.resultCode.get() == 1) {
						Message message = handler.obtainMessage();
						if ("0".equals(sixpwdHandler.Status)) {
							message.what = 153;
							message.obj = sixpwdHandler;
							handler.sendMessage(message);
						} else {
							message.what = 154;
							message.obj = sixpwdHandler.Status;
							handler.sendMessage(message);
						}
					} else {
						handler.sendMessage(handler
								.obtainMessage(155));
					}
				}
			}.start();

		}

}
