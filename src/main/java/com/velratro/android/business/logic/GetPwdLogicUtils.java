/*
 * Runs password-recovery and password-change requests against the REST API, each on a new
 * background thread, and reports each outcome to the caller's Handler as a Message whose what code
 * names the result. Every method builds a JSON parameter string with JSONStringer and passes it
 * with an API method name to HttpRequester.requestApi. It then reads the shared
 * HttpRequester.resultCode to decide whether the transport succeeded before it inspects ResultNo
 * and Status on the parsed handler object. The parsed object is kept in a field and, on success,
 * also sent as msg.obj. A transport failure in any method is reported as what 5.
 */
package com.velratro.android.business.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.library.handler.FindPwdSendSmsHandler;
import com.android.library.handler.ForGetUserHandler;
import com.android.library.handler.UpdatePwdHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetPwdLogicUtils {

	private String Token;
	Handler childHandler;
	Context context;
	ForGetUserHandler userHandler = null;
	FindPwdSendSmsHandler smsHandler = null;
	FindPwdSendSmsHandler validateHandler = null;
	FindPwdSendSmsHandler resetHandler = null;
	UpdatePwdHandler updatePwdHandler = null;
	

	/**
	 * Keeps the Handler that receives every result message; the background threads post to it, so
	 * the caller reads results on the Handler's own thread.
	 */
	public GetPwdLogicUtils(String Token,Handler childHandler) {
		this.Token = Token;
		this.childHandler = childHandler;
	}

	public void CheckUser(final String UserName) {
		new Thread() {
			@Override
			public void run() {
				String method = "velratro.passport.facility.checkuser.get";
				String paraInfo = "";
				HashMap<String, String> fileUpload = new HashMap<String, String>();
				// If building the JSON throws, paraInfo keeps its empty string and the request is
				// still sent with it.
				try {
					paraInfo = new JSONStringer().object().key("UserName")
							.value(UserName).endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String url = paraInfo;
				String apiUrl = AppConfig.restApiUrl;
				userHandler = (ForGetUserHandler) HttpRequester.requestApi(
						context, new ForGetUserHandler(), method, paraInfo, null,
						null, null, apiUrl);
				// Mapping: ResultNo 0 gives what 1 with the handler as obj, -512 gives 2, -513
				// gives 3, and Status "63" gives 4. For example, ResultNo -513 posts an empty
				// message with what 3. Any other result posts nothing, and a transport failure
				// posts 5.
				if (1 == HttpRequester.resultCode.get()) {
					if (userHandler.ResultNo == 0) {
						Message msg = childHandler.obtainMessage();
						msg.what = 1;
						msg.obj = userHandler;
						childHandler.sendMessage(msg);
					}else if(-512==userHandler.ResultNo){
						childHandler.sendMessage(childHandler
								.obtainMessage(2));
					}else if(-513==userHandler.ResultNo){
						childHandler.sendMessage(childHandler
								.obtainMessage(3));
					}else if("63".equals(userHandler.Status)){
						childHandler.sendMessage(childHandler
								.obtainMessage(4));
					}
				} else {
					childHandler.sendMessage(childHandler
							.obtainMessage(5));
				}
			}
		}.start();
	}

	public void findPwdSendSms(final String Token) {
		new Thread() {
			@Override
			public void run() {
				String method = "velratro.passport.facility.findpwd.sendsms";
				String paraInfo = "";
				HashMap<String, String> fileUpload = new HashMap<String, String>();
				try {
					paraInfo = new JSONStringer().object().key("Token")
							.value(Token).endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String url = paraInfo;
				String apiUrl = AppConfig.restApiUrl;
				smsHandler = (FindPwdSendSmsHandler) HttpRequester
						.requestApi(context, new FindPwdSendSmsHandler(), method,
								paraInfo, null, null, null, apiUrl);
				// The message is obtained once here and filled in only by the success and -2
				// branches; the other branches post fresh messages.
				if (1 == HttpRequester.resultCode.get()) {
					Message msg = childHandler.obtainMessage();
					if (smsHandler.ResultNo == 0) {
						msg.what = 6;
						msg.obj = smsHandler;
						childHandler.sendMessage(msg);
					}else if(-514==smsHandler.ResultNo){
						childHandler.sendMessage(childHandler
								.obtainMessage(7));
					}else if(-515==smsHandler.ResultNo){
						childHandler.sendMessage(childHandler
								.obtainMessage(8));
					}else if("63".equals(smsHandler.Status)){
						childHandler.sendMessage(childHandler
								.obtainMessage(4));
					}else if(-2==smsHandler.ResultNo){
						msg.what = -2;
						msg.obj =smsHandler.ResultDescription;
						childHandler.sendMessage(msg);
					}
				} else {
					childHandler.sendMessage(childHandler
							.obtainMessage(5));
				}
			}
		}.start();
	}

	public void findPwdValidateSms(final String Token,final String Code) {
		new Thread() {
			@Override
			public void run() {
				String method = "velratro.passport.facility.findpwd.validatesms";
				String paraInfo = "";
				HashMap<String, String> fileUpload = new HashMap<String, String>();
				try {
					paraInfo = new JSONStringer().object().key("Token")
							.value(Token).key("Code").value(Code).endObject()
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String url = paraInfo;
				String apiUrl = AppConfig.restApiUrl;
				validateHandler = (FindPwdSendSmsHandler) HttpRequester
						.requestApi(context, new FindPwdSendSmsHandler(), method,
								paraInfo, null, null, null, apiUrl);
				if (1 == HttpRequester.resultCode.get()) {
					Message msg = childHandler.obtainMessage();
					// Mapping: 0 gives 9 with the handler, -4 and -1 give a what equal to ResultNo
					// with ResultDescription as obj, -514 gives 10, -516 gives 11, and Status "63"
					// gives 4. Any other result posts no message.
					if (validateHandler.ResultNo == 0) {
						msg.what = 9;
						msg.obj = validateHandler;
						childHandler.sendMessage(msg);
					}else if(-4==validateHandler.ResultNo){
						msg.what = -4;
						msg.obj = validateHandler.ResultDescription;
						childHandler.sendMessage(msg);
					}else if(-1==validateHandler.ResultNo){
						msg.what = -1;
						msg.obj = validateHandler.ResultDescription;
						childHandler.sendMessage(msg);
					}else if(-514==validateHandler.ResultNo){
						childHandler.sendMessage(childHandler
								.obtainMessage(10));
					}else if(-516==validateHandler.ResultNo){
						childHandler.sendMessage(childHandler
								.obtainMessage(11));
					}else if("63".equals(validateHandler.Status)){
						childHandler.sendMessage(childHandler
								.obtainMessage(4));
					}
				} else {
					childHandler.sendMessage(childHandler
							.obtainMessage(5));
				}
			}
		}.start();
	}
	
	public void ResetPwd(final String Token,final String pwd) {
		new Thread() {
			@Override
			public void run() {
				String method = "velratro.passport.facility.resetpwd.post";
				String paraInfo = "";
				HashMap<String, String> fileUpload = new HashMap<String, String>();
				try {
					// The body pairs the Token passed to this call with the new password under the
					// key "Password".
					paraInfo = new JSONStringer().object().key("Token")
							.value(Token).key("Password").value(pwd).endObject()
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String url = paraInfo;
				String apiUrl = AppConfig.restApiUrl;
				resetHandler = (FindPwdSendSmsHandler) HttpRequester
						.requestApi(context, new FindPwdSendSmsHandler(), method,
								paraInfo, null, null, null, apiUrl);
				if (1 == HttpRequester.resultCode.get()) {
					Message msg = childHandler.obtainMessage();
					if (resetHandler.ResultNo == 0) {
						msg.what = 12;
						msg.obj = resetHandler;
						childHandler.sendMessage(msg);
					}else if(-514==resetHandler.ResultNo){
						childHandler.sendMessage(childHandler
								.obtainMessage(13));
					}else if(-1==resetHandler.ResultNo){
						msg.what = -1;
						msg.obj = resetHandler.ResultDescription;
						childHandler.sendMessage(msg);
					}else if("63".equals(resetHandler.Status)){
						childHandler.sendMessage(childHandler
								.obtainMessage(4));
					}else{
						childHandler.sendMessage(childHandler
								.obtainMessage(304));
					}
				} else {
					childHandler.sendMessage(childHandler
							.obtainMessage(5));
				}
			}
		}.start();
	}
	public void changePwd(final String oldPwd,final String newPwd,final String extra){
		new Thread(){
			@Override
			public void run() {
				String method ="velratro.passport.changepwd.post";
				String paraInfo = "";
				HashMap<String, String> fileUpload = new HashMap<String, String>();
				try{
					paraInfo = new JSONStringer().object().key("oldpwd")
							.value(oldPwd).key("newPwd").value(newPwd).endObject().toString();
				}catch(JSONException e){
					e.printStackTrace();
				}
				String url = paraInfo;
				String apiUrl = AppConfig.restApiUrl;
				// The Token from userPrefs goes in the sixth argument, not in the JSON body; the
				// body holds only the old and new passwords.
				updatePwdHandler = (UpdatePwdHandler) HttpRequester.requestApi(context, new UpdatePwdHandler(), method, paraInfo, null, ActivityManagerTool.getInstance().userPrefs.getString("Token", ""), null, apiUrl);
				Message msg = childHandler.obtainMessage();
				// Here Status and ResultNo are compared as strings, not as integers. Only both
				// equal to "0" gives 15. Every other combination gives 16 with the whole handler
				// as obj, so the caller reads the failure details from it.
				if (HttpRequester.resultCode.get() == 1) {
						if("0".equals(updatePwdHandler.Status)){
							if("0".equals(updatePwdHandler.ResultNo)){
								msg.obj = updatePwdHandler;
								msg.what = 15;
								childHandler.sendMessage(msg);
							}else{
								String a = updatePwdHandler.ResultNo;
								msg.what = 16;
								msg.obj =updatePwdHandler;
								childHandler.sendMessage(msg);
							}
						}else{
							msg.what = 16;
							msg.obj =updatePwdHandler;
							childHandler.sendMessage(msg);
						}
				} else {
					childHandler.sendMessage(childHandler
							.obtainMessage(5));
				}
			}
		}.start();
	}
}
