/*
 * Reads Status and the BizResult object's ResultNo and ResultDescription as strings, then keeps
 * its ResultData object in a private field.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeTipHandler extends ApiResponse {
	private JSONObject obj = null;
	public String Ticket;
	private JSONObject ResultData;
	public String ResultNo = null;
	public String ResultDescription = null;
	public String SignNo = null;

	@Override
	public void parse(JSONObject object) {
		try {
			Status = object.getString("Status");
			obj = object.getJSONObject("BizResult");
			ResultNo = obj.getString("ResultNo");
			ResultDescription = obj.getString("ResultDescription");
			// ResultData is required. If it is missing or not an object, the exception is printed,
			// but ResultNo and ResultDescription are already set.
			ResultData = obj.getJSONObject("ResultData");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void parse(JSONArray array) {
	}
}
