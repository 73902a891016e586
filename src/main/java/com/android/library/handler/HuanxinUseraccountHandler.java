/*
 * Copies four top-level members of a reply, BizResult, Status, FeedBackResult and Key, as strings
 * into public fields.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuanxinUseraccountHandler extends ApiResponse {
	public String Key;
	public String BizResult;
	public String FeedBackResult;

	@Override
	public void parse(JSONArray resData) {

	}

	@Override
	public void parse(JSONObject resData) {

		// optString doesn't throw, so any missing member becomes an empty string.
		BizResult = resData.optString("BizResult");
		Status = resData.optString("Status");
		FeedBackResult = resData.optString("FeedBackResult");
		Key = resData.optString("Key");
	}

}
