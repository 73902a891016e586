/*
 * Reads top-level Status and FeedBackResult, then RequestToken and RequestSecret from the
 * BizResult object, into public fields.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRequestHandler extends ApiResponse {
	public String FeedBackResult=null;
	public String RequestToken=null;
	public String RequestSecret = null;
	JSONObject obj;
	JSONArray objs;
	@Override
	public void parse(JSONArray resData) {
		
	}

	@Override
	public void parse(JSONObject resData) {
		try {
			Status = resData.getString("Status");
			FeedBackResult = resData.getString("FeedBackResult");
			// getJSONObject throws when BizResult is missing, and the catch then leaves both
			// request fields null on a fresh handler.
			obj = resData.getJSONObject("BizResult");
			RequestToken=obj.getString("RequestToken");
			RequestSecret=obj.getString("RequestSecret");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
