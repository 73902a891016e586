/*
 * When the top-level Status is "0", reads count and maxid from BizResult.Response into a new
 * Investigation_count held in in_c.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class Investigation_countHandler extends ApiResponse {

	public String FeedBackResult = "";
	public String Status = "";
	public Investigation_count in_c;
	JSONObject Response;
	JSONObject BizResult;

	@Override
	public void parse(JSONArray resData) {
	}
	@Override
	public void parse(JSONObject resData) {
		FeedBackResult = resData.optString("FeedBackResult");
		Status = resData.optString("Status");
		BizResult = resData.optJSONObject("BizResult");
	
			if (Status.equals("0")) {
				// For any other Status in_c is not replaced, so it stays null on a fresh handler;
				// optInt gives 0 for a missing count or maxid.
				in_c = new Investigation_count();
				Response = BizResult.optJSONObject("Response");
				in_c.count = Response.optInt("count");
				in_c.maxid = Response.optInt("maxid");
		}
	}

	public class Investigation_count {
		public int count;
		public int maxid;
	}

}
