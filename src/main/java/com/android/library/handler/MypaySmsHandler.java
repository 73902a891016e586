/*
 * Reads top-level Status, then FeedBackResult and Key from BizResult; a missing key throws, is
 * printed, and leaves the later fields unset.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态密码
 */
public class MypaySmsHandler extends ApiResponse {
	
	/**
	 * Hides the inherited Status, so parse fills this field and not the inherited one.
	 */
	public String Status;
	public String FeedBackResult;
	public String Key;
	
	JSONObject obj = null;
	@Override
	public void parse(JSONObject json) {
		try {

			Status = json.getString("Status");
			
			obj = json.getJSONObject("BizResult");
			
			if(obj != null)
			{
				FeedBackResult = obj.getString("FeedBackResult");
				Key = obj.getString("Key");
			}
		

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}
	@Override
	public void parse(JSONArray json) {
		
	}

}
