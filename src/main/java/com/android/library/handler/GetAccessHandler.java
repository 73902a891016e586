/*
 * Reads top-level Status and FeedBackResult from a reply, then AccessToken and AccessSecret from
 * its BizResult object.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAccessHandler extends ApiResponse {
	public String FeedBackResult=null;
	public String AccessToken=null;
	public String AccessSecret = null;
	JSONObject obj;
	JSONArray objs;
	@Override
	public void parse(JSONArray resData) {
		
	}

	@Override
	public void parse(JSONObject resData) {
		try {
			// Each get call throws on a missing key and the catch stops the parse, so a reply
			// without BizResult leaves both token fields null.
			Status = resData.getString("Status");
			FeedBackResult = resData.getString("FeedBackResult");
			obj = resData.getJSONObject("BizResult");
			AccessToken=obj.getString("AccessToken");
			AccessSecret=obj.getString("AccessSecret");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
