/*
 * Reads Status and FeedBackResult at the top level and the same two keys inside BizResult, kept as
 * resultcode and des.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostCollectHandler extends ApiResponse {

	
	/**
	 * This field, resultcode and des start as "", so any that parse never reaches read as ""
	 * rather than null.
	 */
	public String FeedBackResult = "";
	JSONObject obj;
	JSONArray objs;

	public String resultcode = "";
	public String des = "";
	@Override
	public void parse(JSONObject json) {

		try {

			Status = json.getString("Status");
			FeedBackResult = json.getString("FeedBackResult");
			obj = json.getJSONObject("BizResult");
			if(obj != null)
			{
				resultcode = obj.getString("Status");
				des = obj.getString("FeedBackResult");
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void parse(JSONArray json) {
		
	}

}
