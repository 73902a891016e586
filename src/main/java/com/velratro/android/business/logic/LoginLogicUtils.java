/*
 * Runs the passport calls behind login (pre-login request, sign-in, security validation, mobile
 * validation and binding, code resend, token validation and logout), each on a new thread, and
 * reports back by posting Messages to the caller's childHandler. Each call builds a JSON body with
 * JSONStringer and sends it through HttpRequester.requestApi with a method name and
 * AppConfig.restApiUrl. The result is kept in an instance field and also sent as message.obj. In
 * the facility, signin and securityvalidate calls, a static HttpRequester.resultCode other than 1
 * becomes message 5. SaveUserLoginInfo and saveUserPwd write outcomes back to
 * ActivityManagerTool.userPrefs, which the second constructor later reads.
 */
package com.velratro.android.business.logic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.library.handler.LogOutHandler;
import com.android.library.handler.LoginHandler;
import com.android.library.handler.LoginPreHandler;
import com.android.library.handler.LoginTokenHandler;
import com.android.library.handler.ReSendValidateCodeHandler;
import com.android.library.handler.SafeTipHandler;
import com.android.library.handler.ValidateHandler;
import com.android.library.handler.ValidateMobileHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.crypto.Rc4Cipher;
import com.britenix.android.game5173.info.AppConfig;
import com.britenix.android.game5173.utils.PhoneInfoUtils;
import com.britenix.android.game5173.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 登陆logic utils 封装所有的登陆参数 提交以及处理操作
 */
public class LoginLogicUtils {
	/**
	 * Message code posted by getLoginPre when the pre-login Status is not "0".
	 */
	private static final int ERROR = 222;
	/**
	 * Message code posted by securityvalidate when both Status and ResultNo are "0".
	 */
	private static final int VALIDATE_SUCCESS = 345;
	private Activity act;
	private SharedPreferences userpre;
	/**
	 * Message code posted by getLoginPre when Status is "0", with the LoginPreHandler as obj.
	 */
	private static final int GET_PARAINFOSUCCESS = 111;
	private LoginHandler loginhandler = null;
	/**
	 * Request body for getValidateToken and LoginOut; the other methods build their bodies in
	 * local variables of the same name, so in the shown code this field stays "{}".
	 */
	private String paraInfo = "{}";
	private SharedPreferences common;
	private Rc4Cipher rc4 = new Rc4Cipher();
	private String encrKey = "ENCRYPTION_KEY_PLACEHOLDER";
	private LoginPreHandler loginprehandler;
	private Thread thread = null;
	/**
	 * Session token sent by getValidateToken and LoginOut; set by either constructor.
	 */
	private String Token;
	private String AccessToken;
	private String AccessSecret;
	private ValidateHandler validateHandler;
	/**
	 * Receives every result Message; sendMessage is called from worker threads and the Handler
	 * delivers on its own Looper thread.
	 */
	Handler childHandler;
	LoginHandler loginHandler = null;
	SafeTipHandler safeHandler = null;
	private ValidateMobileHandler valHandler;
	private ValidateHandler bindHandler;
	private ReSendValidateCodeHandler resendHandler;
	LoginTokenHandler loginTokenHandler = null;
	LogOutHandler logOutHandler = null;

	/**
	 * Keeps the Activity passed to every HttpRequester.requestApi call, along with the caller's
	 * token and result handler.
	 */
	public LoginLogicUtils(Activity act, String Token,Handler childHandler){
		this.Token = Token;
		this.childHandler = childHandler;
		this.act = act;
	}

	
	/**
	 * Reads AccessSecret and AccessToken from commonPrefs and Token from userPrefs, each
	 * defaulting to an empty string; act is not assigned by this constructor.
	 */
	public LoginLogicUtils(Handler childHandler){
		AccessSecret=ActivityManagerTool.getInstance().commonPrefs.getString("AccessSecret", "");
		AccessToken=ActivityManagerTool.getInstance().commonPrefs.getString("AccessToken", "");
		Token = ActivityManagerTool.getInstance().userPrefs.getString("Token", "");
		this.childHandler = childHandler;
	}

	public interface ResultCallback {
		public void requestResultCallback(LoginHandler result);

		public void requestResultPreCallBack(LoginPreHandler lph);
	}

	private ResultCallback callback;

	/**
	 * Asks the server to resend the mobile validation code for token; posts 888 when Status is
	 * "0", 998 with the handler otherwise, and 5 when resultCode is not 1.
	 */
	public void FacilityReSendValidateMobile(final String token) {
		new Thread() {

			@Override
			public void run() {
				String paraInfo = "{}";
				// On a JSONException the body stays "{}" and the request is still sent.
				try {
					paraInfo = new JSONStringer().object()
							.key("token").value(token)
							.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data = paraInfo;
				String restApiUrl = AppConfig.restApiUrl;
				resendHandler = (ReSendValidateCodeHandler) HttpRequester
						.requestApi(act, new ReSendValidateCodeHandler(),
								"velratro.passport.facility.resendvalidatemobile",
								paraInfo, null,null, null,
								restApiUrl);
				// resultCode is a static shared by all requests and is read right after this
				// thread's request returns.
				if (HttpRequester.resultCode.get() == 1) {
					if ("0".equals(resendHandler.Status)) {
						Message message = childHandler.obtainMessage();
						message.what = 888;
						childHandler.sendMessage(message);
					} else {
						Message message = childHandler.obtainMessage();
						message.what = 998;
						message.obj = resendHandler;
						childHandler.sendMessage(message);
					}
				} else {
					childHandler.sendMessage(childHandler.obtainMessage(5));
				}
			}

		}.start();
	}
	
	/**
	 * Submits a validation code with token; ResultNo 0 posts what 0, any other ResultNo posts 112,
	 * both with the ValidateHandler as obj.
	 */
	public void FacilityValidate(final String token,final String code) {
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
				String data = paraInfo;
				String restApiUrl = AppConfig.restApiUrl;
				validateHandler = (ValidateHandler) HttpRequester
						.requestApi(act, new ValidateHandler(),
								"velratro.passport.facility.validate", paraInfo, null,null,
								null, restApiUrl);
				if (HttpRequester.resultCode.get() == 1) {
					if (validateHandler.ResultNo == 0) {
						Message message = childHandler.obtainMessage();
						message.what = 0;
						message.obj = validateHandler;
						childHandler.sendMessage(message);
					} else {
						Message message = childHandler.obtainMessage();
						message.what = 112;
						message.obj = validateHandler;
						childHandler.sendMessage(message);
					}
				} else {
					childHandler.sendMessage(childHandler.obtainMessage(5));
				}
			}

		}.start();
	}
	
	/**
	 * Sends mobile, passpod, the checkMobileUnique flag and token to the validatemobile call.
	 */
	public void FacilityValidateMobile(final String mobile, final String passpod,final boolean checkMobileUnique,final String token) {
		new Thread() {

			@Override
			public void run() {
				String paraInfo = "{}";
				try {
					paraInfo = new JSONStringer().object()
							.key("mobile").value(mobile)
							.key("passpod").value(passpod)
							.key("checkMobileUnique").value(checkMobileUnique)
							.key("token").value(token)
							.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data = paraInfo;
				String restApiUrl = AppConfig.restApiUrl;
				valHandler = (ValidateMobileHandler) HttpRequester
						.requestApi(act, new ValidateMobileHandler(),
								"velratro.passport.facility.validatemobile", paraInfo, null,null,
								null, restApiUrl);
				if (HttpRequester.resultCode.get() == 1) {
						// One Message is obtained here and sent in exactly one of the branches
						// below.
						Message message = childHandler.obtainMessage();
						// Maps ResultNo 0 to 113, -500 to 115, 8 to 114, -503 to 116, -504 to 117
						// and anything else to 118, always with the handler as obj; for example,
						// ResultNo -504 fails the first four tests and posts 117.
						if (valHandler.ResultNo == 0) {
							message.what = 113;
							message.obj = valHandler;
							childHandler.sendMessage(message);
						}else if (-500 == valHandler.ResultNo) {
							message.what = 115;
							message.obj = valHandler;
							childHandler.sendMessage(message);
						}else if (8 == valHandler.ResultNo) {
							message.what = 114;
							message.obj = valHandler;
							childHandler.sendMessage(message);
						}else if (-503 == valHandler.ResultNo) {
							message.what = 116;
							message.obj = valHandler;
							childHandler.sendMessage(message);
						}else if (-504 == valHandler.ResultNo) {
							message.what = 117;
							message.obj = valHandler;
							childHandler.sendMessage(message);
						} else {
							message.what = 118;
							message.obj = valHandler;
							childHandler.sendMessage(message);
						}
				} else {
					childHandler.sendMessage(childHandler.obtainMessage(5));
				}
			}

		}.start();
	}
	

	/**
	 * Binds the mobile using code and token; ResultNo 0 posts 119, -500 posts 120, -501 posts 121
	 * and any other value posts 122.
	 */
	public void FacilityBindMobile(final String code, final String token) {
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
				String data = paraInfo;
				String restApiUrl = AppConfig.restApiUrl;
				bindHandler = (ValidateHandler) HttpRequester
						.requestApi(act, new ValidateHandler(),
								"velratro.passport.facility.bindmobile", paraInfo, null,null,
								null, restApiUrl);
				if (HttpRequester.resultCode.get() == 1) {
						Message message = childHandler.obtainMessage();
						if (bindHandler.ResultNo == 0) {
							message.what = 119;
							message.obj = bindHandler;
							childHandler.sendMessage(message);
						}else if (-500 == bindHandler.ResultNo) {
							message.what = 120;
							message.obj = bindHandler;
							childHandler.sendMessage(message);
						}else if (-501 == bindHandler.ResultNo) {
							message.what = 121;
							message.obj = bindHandler;
							childHandler.sendMessage(message);
						} else {
							message.what = 122;
							message.obj = bindHandler;
							childHandler.sendMessage(message);
						}
				} else {
					childHandler.sendMessage(childHandler.obtainMessage(5));
				}
			}

		}.start();
	}

	/**
	 * 登陆前数据请求
	 */
	public void getLoginPre() {
		// Resets the shared AppConfig.errorCode to 1; saveUserPwd refuses to store the password
		// only while it equals 3.
		AppConfig.errorCode = 1;
		// Unlike the other methods' threads, this one is kept in the thread field.
		thread = new Thread() {
			@Override
			public void run() {
				super.run();
				String paraInfo = "{}";
				String restApiUrl = AppConfig.restApiUrl;
				// Sends an empty JSON object with no token argument.
				loginprehandler = (LoginPreHandler) HttpRequester.requestApi(
						act, new LoginPreHandler(), "velratro.passport.request",
						paraInfo, null,null, null, restApiUrl);

				// Branches on Status alone, without reading HttpRequester.resultCode.
				if ("0".equals(loginprehandler.Status)) {
					Message message = childHandler.obtainMessage();
					message.what = GET_PARAINFOSUCCESS;
					message.obj = loginprehandler;
					childHandler.sendMessage(message);
				} else {
					childHandler.sendMessage(childHandler.obtainMessage(ERROR));
				}

			}

		};
		thread.start();

	}

	/**
	 * 登陆
	 */
	public void signin(final String facilityId,final String facilityName,final String appNo,final String category,
			final String userName,final String password,final String passpod,final boolean persist,final boolean needCookie,
			final String clientIP,final String validationToken,final String validateValue) {
		new Thread() {

			@Override
			public void run() {
				String paraInfo = "{}";
				try {
					paraInfo = new JSONStringer().object()
							.key("facilityId").value(facilityId)
							.key("facilityName").value(facilityName)
							.key("appNo").value(appNo)
							.key("category").value(category)
							.key("userName").value(userName)
							.key("password").value(password)
							.key("passpod").value(passpod)
							.key("persist").value(persist)
							.key("needCookie").value(needCookie)
							.key("clientIP").value(clientIP)
							.key("validationToken").value(validationToken)
							.key("validateValue").value(validateValue)
							.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data = paraInfo;
				String restApiUrl = AppConfig.restApiUrl;
				// validationToken goes both into the body and as the token argument of requestApi.
				loginHandler = (LoginHandler) HttpRequester
						.requestApi(act, new LoginHandler(),
								"velratro.passport.facility.signin", paraInfo, null,validationToken,
								null, restApiUrl);
				if (HttpRequester.resultCode.get() == 1) {
						Message message = childHandler.obtainMessage();
						// ResultNo 0 posts 333, 5 posts 444, 6 posts 555 and any other value posts
						// 666; for example, ResultNo 6 fails the first two tests and posts 555.
						if (loginHandler.ResultNo == 0) {
							message.what = 333;
							message.obj = loginHandler;
							childHandler.sendMessage(message);
						}else if (5 == loginHandler.ResultNo) {
							message.what = 444;
							message.obj = loginHandler;
							childHandler.sendMessage(message);
						}else if (6 == loginHandler.ResultNo) {
							message.what = 555;
							message.obj = loginHandler;
							childHandler.sendMessage(message);
						} else {
							message.what = 666;
							message.obj = loginHandler;
							childHandler.sendMessage(message);
						}
				} else {
					childHandler.sendMessage(childHandler.obtainMessage(5));
				}
			}

		}.start();
	}
	
	
	/**
	 * Checks the pay password and security question answer; the parameter Token shadows the field
	 * of the same name.
	 */
	public void securityvalidate(final String Token, 
			final String SecurityQuestion,final String SecurityAnswer,final String PayPassword ) {
		new Thread() {

			@Override
			public void run() {
				String paraInfo = "{}";
				try {
					paraInfo = new JSONStringer().object()
							.key("PayPassword").value(PayPassword)
							.key("SecurityQuestion").value(SecurityQuestion)
							.key("SecurityAnswer").value(SecurityAnswer)
							.key("token").value(Token)
							.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data = paraInfo;
				String restApiUrl = AppConfig.restApiUrl;
				safeHandler = (SafeTipHandler) HttpRequester
						.requestApi(act, new SafeTipHandler(),
								"velratro.passport.facility.securityvalidate", paraInfo, null,Token,
								null, restApiUrl);
				if (HttpRequester.resultCode.get() == 1) {
					Message message = childHandler.obtainMessage();
						// Status and ResultNo are compared as strings here: both "0" gives
						// VALIDATE_SUCCESS (345), Status "0" with another ResultNo gives 118, and
						// any other Status gives 121.
						if ("0".equals(safeHandler.Status)) {
							if("0".equals(safeHandler.ResultNo)){
								message.obj = safeHandler;
								message.what = VALIDATE_SUCCESS;
								childHandler.sendMessage(message);
							}else{
								message.what = 118;
								message.obj = safeHandler;
								childHandler.sendMessage(message);
							}
							
						} else {
							message.what = 121;
							message.obj = safeHandler;
							childHandler.sendMessage(message);
						}
				} else {
					childHandler.sendMessage(childHandler.obtainMessage(5));
				}
			}

		}.start();
	}

	/**
	 * 记录用户登录信息
	 */
	public void SaveUserLoginInfo(ValidateHandler validateResult,
			Activity act, LoginHandler loginResult) {

		// validateResult takes precedence: when both arguments are non-null only it is saved, and
		// when both are null nothing is written.
		if (validateResult != null) {
			// Stores the IMEI read from act under uuid and the result's token under Token, the key
			// the second constructor reads back.
			ActivityManagerTool.userPrefs.edit()
					.putString("userid", validateResult.UserID)
					.putString("user", validateResult.UserName)
					.putString("uuid", PhoneInfoUtils.getPhoneIMEI(act))
					.putString("Token", validateResult.token)
					.commit();
		} else if (loginResult != null) {
			// A sign-in result's LoginToken is stored under the same Token key.
			ActivityManagerTool.userPrefs.edit()
					.putString("userid", loginResult.UserID)
					.putString("user", loginResult.UserName)
					.putString("uuid", PhoneInfoUtils.getPhoneIMEI(act))
					.putString("Token", loginResult.LoginToken)
					.commit();
		}
	}

	/**
	 * 记录用户密码
	 * 
	 * @param savepwdcb
	 *            是否记忆密码
	 * @param pwd
	 *            密码所在的控件
	 */
	public void saveUserPwd(boolean savepwdcb, EditText pwd) {

		// Saving needs both the checkbox flag and errorCode not equal to 3; otherwise userloginpwd
		// is set to an empty string and userloginpwdlength keeps its old value.
		if (savepwdcb && AppConfig.errorCode != 3) {
			// Stores characters 8 to 23 (16 characters) of StringUtils.md5 of the trimmed
			// password, plus the trimmed length; for " abc " the stored length is 3.
			ActivityManagerTool.userPrefs.edit()
					.putString(
							"userloginpwd",
							StringUtils.md5(
									pwd.getText().toString().trim())
									.substring(8, 24))
					// 16位加密
					.putInt("userloginpwdlength",
							pwd.getText().toString().trim()
									.length()).commit();
		} else {
			ActivityManagerTool.userPrefs.edit().putString("userloginpwd", "").commit();
		}

	}
	
	/**
	 * Validates the stored Token through passport.validate; posts empty message 1 only when
	 * resultCode is 1 and Status is "0", and posts 0 for an empty Status, any other Status or a
	 * failed request.
	 */
	public void getValidateToken() {
		new Thread(){
			public void run() {
				String restApiUrl = AppConfig.restApiUrl;
				loginTokenHandler = (LoginTokenHandler) HttpRequester.requestApi(act,
						new LoginTokenHandler(),
						"velratro.passport.validate", paraInfo, null,Token,
						null, restApiUrl);
				
				if (HttpRequester.resultCode.get() == 1) {
				if(!TextUtils.isEmpty(loginTokenHandler.Status)){
						if("0".equals(loginTokenHandler.Status)) {
							childHandler.sendEmptyMessage(1);
						} else {
							childHandler.sendEmptyMessage(0);
						}
					} else {
						childHandler.sendEmptyMessage(0);
					}
					
				} else {
					childHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}



	/**
	 * 退出登陆
	 */
	public void LoginOut() {
		// Logs out with Token; Status "0" posts 1, another Status posts 2 with the Status string
		// as obj, and a resultCode other than 1 posts 3.
		new Thread() {

			@Override
			public void run() {
				String restApiUrl = AppConfig.restApiUrl;
				logOutHandler = (LogOutHandler) HttpRequester.requestApi(act,
						new LogOutHandler(),
						"velratro.passport.logout", paraInfo, null,Token,
						null, restApiUrl);
				if (HttpRequester.resultCode.get() == 1) {
					if ("0".equals(logOutHandler.Status)) {
						childHandler.sendEmptyMessage(1);
					} else {
						Message message = childHandler
								.obtainMessage();
						message.obj = logOutHandler.Status;
						message.what = 2;
						childHandler
								.sendMessage(message);
					}
				}else {
					childHandler.sendEmptyMessage(3);
				}

			}

		}.start();

	}

}
