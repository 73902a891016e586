/*
 * Reads top-level Status and FeedBackResult, then from the BizResult object its own Status,
 * FeedBackResult, Key and AdditionalInfo into resultcode, des, orderId and orderInfo.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPayInfoHandler extends ApiResponse {
	public String FeedBackResult = null;
	JSONObject obj;
	JSONArray objs;
	public String resultcode = "";
	public String des = "";
	public String orderId = "";
	public String orderInfo = "";
	public String serviceType = "";

	@Override
	public void parse(JSONArray resData) {

	}

	@Override
	public void parse(JSONObject resData) {
		try {
			Status = resData.getString("Status");
			FeedBackResult = resData.getString("FeedBackResult");
			obj = resData.getJSONObject("BizResult");

			if (obj != null) {
				// A missing member throws, and the catch leaves the fields after it at their
				// previous values.
				resultcode = obj.getString("Status");
				des = obj.getString("FeedBackResult");
				orderId = obj.getString("Key");
				orderInfo = obj.getString("AdditionalInfo");
				// serviceType stays "" unless BizResult has a non-empty ServiceType, which is then
				// copied; optString gives "" when the key is missing.
				if (obj.optString("serviceType") != null
						&& !"".equals(obj.optString("ServiceType")))
					serviceType = obj.optString("ServiceType");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
