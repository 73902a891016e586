/*
 * Copies the top-level Status, FeedBackResult, BizResult and Key as strings via optString, so
 * missing keys give empty strings.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SixPwdHandler extends ApiResponse {

	public String BizResult;
	public String FeedBackResult = null;
	public String Key;
	/**
	 * Declared in this class, so parse assigns this field and not the one inherited from
	 * ApiResponse.
	 */
	public String Status = null;

	@Override
	public void parse(JSONObject object) {
		Status = object.optString("Status");
		FeedBackResult = object.optString("FeedBackResult");
		BizResult = object.optString("BizResult");
		Key = object.optString("Key");
	}

	@Override
	public void parse(JSONArray array) {

	}

}
