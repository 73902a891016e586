/*
 * Reads Status, then the BizResult object's ResultNo and ResultDescription.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReSendValidateCodeHandler extends ApiResponse {
	public String ResultDescription = null;
	public int ResultNo;
	JSONObject myObj = null;

	@Override
	public void parse(JSONObject object) {
		try {
			Status = object.getString("Status");
			myObj = object.getJSONObject("BizResult");
			// ResultNo must convert to an int. If it doesn't, it keeps its previous value (0 on a
			// fresh handler) and ResultDescription is not read.
			ResultNo = myObj.getInt("ResultNo");
			ResultDescription = myObj.getString("ResultDescription");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void parse(JSONArray array) {
	}
}
