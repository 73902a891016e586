/*
 * Reads Status and the BizResult object's integer ResultNo and ResultDescription into public
 * fields.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegValidateCodeHandler extends ApiResponse {

	public int ResultNo;
	private JSONObject obj = null;
	public String ResultDescription = null;

	@Override
	public void parse(JSONObject object) {
		try {
			// BizResult is fetched before Status, so a reply without a BizResult object leaves
			// Status unset as well.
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
