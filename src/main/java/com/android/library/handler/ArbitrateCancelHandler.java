/*
 * Reads the reply to an arbitration-cancel request: the outer Status, FeedBackResult and Key, then
 * the BizResult object's own Status, ServiceType, FeedBackResult, Key and AdditionanInfo. Each
 * value is read with getString, so the first missing key stops parsing and leaves the fields after
 * it unchanged.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArbitrateCancelHandler extends ApiResponse{
	
	public String FeedBackResult = null;
	public String NewStatus = null;
	public String NewFeedBackResult = null;
	public String Key;
	public String NewKey;
	public String ServiceType;
	public String AdditionanInfo;
	JSONObject obj;
	JSONObject objs;

	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject object) {
		try {
			Status = object.getString("Status");
			FeedBackResult = object.getString("FeedBackResult");
			Key = object.getString("Key");
			
			obj = object.getJSONObject("BizResult");
			//BizResult数据
			NewStatus = obj.getString("Status");
			ServiceType = obj.getString("ServiceType");
			NewFeedBackResult = obj.getString("FeedBackResult");
			NewKey = obj.getString("Key");
			AdditionanInfo = obj.getString("AdditionanInfo");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

}
