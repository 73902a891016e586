/*
 * Reads the top-level Status, FeedBackResult and Key. When BizResult is an object, it also reads
 * that object's ResultNo, ResultDescription, ResultData and ResultObj, all via optString so absent
 * keys yield empty strings.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SixPwdSendSucHandler extends ApiResponse {
	public String FeedBackResult = null;
	public String Status = null;
	public String Key;
	JSONObject BizResult;
	public String ResultNo;
	public String ResultDescription;
	public String ResultData;
	public String ResultObj;


	@Override
	public void parse(JSONObject object) {
		Status = object.optString("Status");
		FeedBackResult = object.optString("FeedBackResult");
		Key = object.optString("Key");

		BizResult=object.optJSONObject("BizResult");
		// optJSONObject gives null when BizResult is missing or not an object, which leaves the
		// four result fields unchanged.
		if (BizResult != null) {
			ResultNo = BizResult.optString("ResultNo");
			ResultDescription = BizResult.optString("ResultDescription");
			ResultData = BizResult.optString("ResultData");
			ResultObj = BizResult.optString("ResultObj");
		}
		
		
	}
	
	@Override
	public void parse(JSONArray array) {

	}

}
