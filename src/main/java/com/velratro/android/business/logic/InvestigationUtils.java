/*
 * Sends survey ("investigation") API calls on background threads and posts each result to the
 * caller's Handler as a Message. Each public method builds a JSON parameter string with
 * JSONStringer, passes it with an API method name, a token and AppConfig.restApiUrl to
 * HttpRequester.requestApi, then checks HttpRequester.resultCode before reading the returned
 * handler's Status. User id and credentials are read from ActivityManagerTool preferences in the
 * constructors. The fields paraInfo, token, investigation and in_count are written from the worker
 * threads, so threads started by the same instance share them.
 */
package com.velratro.android.business.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.android.library.handler.InvestigationHandler;
import com.android.library.handler.Investigation_countHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class InvestigationUtils {

/**
 * Message code sent by get_investigation_count when the server Status is "0"; msg.obj then carries
 * the parsed Investigation_countHandler.
 */
int GETINVESTIGATION_SUCCESS = 211;
final int GETINVESTIGATION_NULL = 212;

/**
 * Message code sent by get_investigation_count for any Status other than "0"; msg.obj then carries
 * that Status string.
 */
int GET_FAIL = 214;
Handler childHandler;
InvestigationHandler investigation;
Investigation_countHandler in_count;
/**
 * Written by the threads of get_investigation_count and get_investigation_infolist just before
 * their request, so overlapping calls on one instance write the same field.
 */
String paraInfo;
String token, AccessToken, AccessSecret,userid;
Context context;
	/**
	 * Loaded only by the first constructor; an instance built with the ProgressBar constructor
	 * keeps 0 here, and get_investigation_count sends that value as investigationId.
	 */
	int invercount;
	
	/**
	 * Assigned only by the second constructor, and get_investigation_infolist calls setVisibility
	 * on it, so that method needs an instance built with a ProgressBar.
	 */
	ProgressBar prob;
public InvestigationUtils(Context context, Handler childHandler) {
	super();
	this.childHandler = childHandler;
	this.token = ActivityManagerTool.userPrefs.getString("Token", "");
	this.AccessToken = ActivityManagerTool.commonPrefs.getString("AccessToken", "");
	this.AccessSecret = ActivityManagerTool.commonPrefs.getString("AccessSecret", "");
	this.userid = ActivityManagerTool.userPrefs.getString("userid", "");
	this.context = context;
	invercount=ActivityManagerTool.userPrefs.getInt("investigation_count", 0);
	}

public InvestigationUtils(Context context, Handler childHandler, ProgressBar prob) {
	super();
	this.childHandler = childHandler;
	this.token = ActivityManagerTool.userPrefs.getString("Token", "");
	this.AccessToken = ActivityManagerTool.commonPrefs.getString("AccessToken", "");
	this.AccessSecret = ActivityManagerTool.commonPrefs.getString("AccessSecret", "");
	this.userid = ActivityManagerTool.userPrefs.getString("userid", "");
	this.context = context;
	this.prob=prob;
	}
	
	//查看此问卷调查用户是否参加过
	public void get_investigation_count(final int CategoryId,final String SignTime){
		new Thread(){
			@Override
			public void run() {
				
				HashMap<String, String> attachments = new HashMap<String, String>();
				try {
					JSONStringer appInfo = new JSONStringer().object();
					
					appInfo.key("CategoryId").value(CategoryId);
					appInfo.key("SignTime").value(SignTime);
					appInfo.key("Uid").value(userid);
					appInfo.key("investigationId").value(invercount);
					appInfo.endObject();
					paraInfo = appInfo.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String ting = paraInfo;
				ActivityManagerTool.getInstance();
				// Re-reads the token on every call, so a token saved after this object was built
				// is still used.
				token = ActivityManagerTool.userPrefs.getString("Token", "");
				String BASE_URL = AppConfig.restApiUrl;
				in_count = (Investigation_countHandler) HttpRequester
				.requestApi(context, new Investigation_countHandler(),
						"velratro.mobileservice.investigation.count", paraInfo, null, token,
						null, BASE_URL);
				// The request counts as answered only when resultCode is 1; for any other value
				// this method posts nothing, so the caller gets no callback.
				if (HttpRequester.resultCode.get() == 1) {
					
					if (in_count.Status.equals("0")) {
						Message msg = childHandler.obtainMessage();
						msg.what = GETINVESTIGATION_SUCCESS;
						msg.obj =in_count ;
						childHandler.sendMessage(msg);

					} else {
						Message msg = childHandler.obtainMessage();
						msg.what =GET_FAIL ;
						msg.obj = in_count.Status;
						childHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	
	public void get_investigation_infolist( final int CategoryId,final String SignTime,final int investigationId){
		// Touches a View before starting the thread, so this call is expected on the UI thread;
		// the worker thread never hides the bar.
		prob.setVisibility(View.VISIBLE);
		new Thread(){
			@Override
			public void run() {
				HashMap<String, String> attachments = new HashMap<String, String>();
				try {
					JSONStringer appInfo = new JSONStringer().object();
					
					appInfo.key("CategoryId").value(CategoryId);
					appInfo.key("SignTime").value(SignTime);
					appInfo.key("Uid").value(userid);
					appInfo.key("investigationId").value(investigationId);
					appInfo.endObject();
					paraInfo = appInfo.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String ting = paraInfo;
				// Unlike the other two methods, this one does not refresh the token, so it sends
				// the value from construction or the last refresh by another method on this
				// instance.
				String BASE_URL = AppConfig.restApiUrl;
				investigation = (InvestigationHandler) HttpRequester
				.requestApi(context, new InvestigationHandler(),
						"velratro.mobileservice.investigation.infolist.get", paraInfo, null, token,
						null, BASE_URL);
				// Codes: 401 with the parsed InvestigationHandler when Status is "0", 402 with the
				// Status string otherwise, and 403 with no obj when the request itself did not
				// succeed.
				if (HttpRequester.resultCode.get() == 1) {
					Message msg = childHandler.obtainMessage();
					if ("0".equals(investigation.Status)) {
						msg.what = 401;
						msg.obj = investigation;
						childHandler.sendMessage(msg);
						
					} else {

						msg.what = 402;
						msg.obj = investigation.Status;
						childHandler.sendMessage(msg);
					}
				} else {

					Message msg = childHandler.obtainMessage(403);
					childHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	public void create_investigation(final int InvestigationId,final int InvestigationItemId){
		new Thread(){
			
			@Override
			public void run() {
				
				HashMap<String, String> attachments = new HashMap<String, String>();
				// This local hides the field, so concurrent calls do not share it; it stays null
				// if building the JSON throws.
				String paraInfo = null;
				try {
					JSONStringer appInfo = new JSONStringer().object();
					
					appInfo.key("InvestigationId").value(InvestigationId);
					appInfo.key("InvestigationItemId").value(InvestigationItemId);
					appInfo.key("Uid").value(userid);
					
					appInfo.endObject();
					paraInfo = appInfo.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String ting = paraInfo;
				token = ActivityManagerTool.userPrefs.getString("Token", "");
				String BASE_URL = AppConfig.restApiUrl;
				investigation = (InvestigationHandler) HttpRequester
				.requestApi(context, new InvestigationHandler(),
						"velratro.mobileservice.investigation.create", paraInfo, null, token,
						null, BASE_URL);
				// Same pattern as the info list call: 501 on Status "0", 502 with the Status
				// string, 503 when resultCode is not 1.
				if (HttpRequester.resultCode.get() == 1) {
					Message msg = childHandler.obtainMessage();
					if ("0".equals(investigation.Status)) {
						msg.what = 501;
						msg.obj = investigation;
						childHandler.sendMessage(msg);
						
					} else {

						msg.what = 502;
						msg.obj = investigation.Status;
						childHandler.sendMessage(msg);
					}
				} else {

					Message msg = childHandler.obtainMessage(503);
					childHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	
}
