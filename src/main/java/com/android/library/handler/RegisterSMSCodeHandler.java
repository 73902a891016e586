/*
 * Reads Status and the BizResult object's integer ResultNo and its ResultDescription.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSMSCodeHandler extends ApiResponse {

	public int ResultNo;
	public String ResultDescription = null;
	JSONObject obj;

	@Override
	public void parse(JSONObject object) {
		try {
			// BizResult comes first, so a reply lacking it stops parsing before Status is
			// assigned.
			obj = object.getJSONObject("BizResult");
			Status = object.getString("Status");
			ResultNo = obj.getInt("ResultNo");
			ResultDescription = obj.getString("ResultDescription");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parse(JSONArray array) {
	}

}
