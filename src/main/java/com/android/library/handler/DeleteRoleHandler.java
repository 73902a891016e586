/*
 * Reads the reply to a delete-role request, where BizResult is a plain string code rather than an
 * object. BizResult is read first, so if it is missing, Status, FeedBackResult and Key are not
 * set.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteRoleHandler extends ApiResponse{
	public String BizResult = ""; //返回code 
	public String FeedBackResult = "";
	public String Key = "";
	

	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject obj) {
		try {
			BizResult = obj.getString("BizResult");
			Status = obj.getString("Status");
			FeedBackResult = obj.getString("FeedBackResult");
			Key = obj.getString("Key");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
