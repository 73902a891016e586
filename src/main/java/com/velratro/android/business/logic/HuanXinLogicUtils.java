/*
 * Fetches chat-service account details from the REST API on background threads and logs in to the
 * Easemob chat server, reporting results to a Handler by what codes. The constructor reads the
 * access token and secret from commonPrefs, and the token, user id and user name from userPrefs.
 * getMyHXaccount sends the stored name and id; getcs_account sends a caller-supplied account and
 * group. Both write the shared paraInfo and huanxinuser fields. login passes a given account name
 * and the fixed h_password to EMChatManager and posts 202 or 203 from its callback.
 */
package com.velratro.android.business.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.library.handler.HuanxinUseraccountHandler;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class HuanXinLogicUtils {
	Context context;
	Handler childHandler;
	String AccessToken, AccessSecret;
	String username;
	String userid;
	String token;
	String paraInfo;
	HuanxinUseraccountHandler huanxinuser;
	
	/**
	 * Password sent with every chat login; only the account name passed to login varies.
	 */
	String h_password="YOUR_CHAT_PASSWORD";

	public HuanXinLogicUtils(Context context, Handler childHandler) {
		this.context = context;
		this.childHandler = childHandler;
		this.AccessToken = ActivityManagerTool.commonPrefs
				.getString("AccessToken", "");
		this.AccessSecret = ActivityManagerTool.commonPrefs
				.getString("AccessSecret", "");
		this.childHandler = childHandler;
		token = ActivityManagerTool.userPrefs.getString(
				"Token", "");
		userid = ActivityManagerTool.userPrefs.getString(
				"userid", "");
		username = ActivityManagerTool.userPrefs.getString(
				"user", "");
		String kkk="有值吗？？？？？"+userid+username;
		
	}

	public void getMyHXaccount() {
		new Thread() {
			public void run() {
				HashMap<String, String> fileUpload = new HashMap<String, String>();
				try {
					JSONStringer js = new JSONStringer().object();
					// A key is left out of the body only when its value is null, so an empty user
					// name or id is still sent.
					if (username != null) {
						js.key("UserName").value(username);
					}
					if (userid != null) {
						js.key("UId").value(userid);
					}
					paraInfo = js.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String url = paraInfo;
				token=ActivityManagerTool.userPrefs.getString("Token", "");
				String apiUrl = AppConfig.restApiUrl;
				huanxinuser=(HuanxinUseraccountHandler) HttpRequester.requestApi(
						context, new HuanxinUseraccountHandler(), "velratro.mobile.internalclient.useraccount.get", paraInfo, null,
						ActivityManagerTool.userPrefs.getString("Token", ""), null,
						apiUrl);	
				// Only a transport success with Status "0" posts 1211 with the handler. A
				// transport failure or any other Status posts nothing, so the caller gets no reply
				// in those cases.
				if (1==HttpRequester.resultCode.get()&& huanxinuser.Status.equals("0")) {
					Message msg = childHandler.obtainMessage();
					msg.what=1211;
					msg.obj=huanxinuser;
					childHandler.sendMessage(msg);

				}
			}
		}.start();
	}
	//获取客服账号
		public void getcs_account(final String UserAccount,final String Group) {
			new Thread() {
				public void run() {
					HashMap<String, String> fileUpload = new HashMap<String, String>();
					try {
						JSONStringer js = new JSONStringer().object();
						if (UserAccount != null) {
							js.key("UserAccount").value(UserAccount);
						}
						if (Group != null) {
							js.key("Group").value(Group);
						}
						
						paraInfo = js.endObject().toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String url = paraInfo;
					String apiUrl = AppConfig.restApiUrl;
					huanxinuser=(HuanxinUseraccountHandler) HttpRequester.requestApi(
							context, new HuanxinUseraccountHandler(), "velratro.mobile.internalclient.csaccount.get", paraInfo, null,
							ActivityManagerTool.userPrefs.getString("Token", ""), null,
							apiUrl);
					// Mapping: Status "0" gives 115 with the handler, any other Status gives 114
					// with the Status string as obj, and a transport failure gives 113 with no
					// obj.
					if (1==HttpRequester.resultCode.get()) {
						Message msg = childHandler.obtainMessage();
						if(huanxinuser.Status.equals("0")){
							msg.what=115;
							msg.obj=huanxinuser;
							childHandler.sendMessage(msg);
						}else{
							msg.what=114;
							msg.obj=huanxinuser.Status;
							childHandler.sendMessage(msg);
						}
					}else{
						Message msg = childHandler.obtainMessage();
						msg.what=113;
						childHandler.sendMessage(msg);
					}
				}
			}.start();
		}
	
	
	public void login(String huanxinName) {
		//调用sdk登陆方法登陆聊天服务器
		 if (!TextUtils.isEmpty(huanxinName) && !TextUtils.isEmpty(h_password)) {
			EMChatManager.getInstance().login(huanxinName, h_password, new EMCallBack() {
				@Override
				public void onSuccess() {
					// The callback posts through the Handler, which delivers 202 on its own
					// thread; onProgress posts nothing.
					childHandler.sendEmptyMessage(202);
				}
				@Override
				public void onProgress(int progress, String status) {
				}
				@Override
				public void onError(final int code, final String message) {
					// The SDK's error code and message are not forwarded; the caller receives only
					// 203.
					childHandler.sendEmptyMessage(203);
				}
			});
		}
	}
}
