/*
 * Takes the top-level Status and sets KEY from the Value members of the BizResult array.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKeyHandler extends ApiResponse {
	public String KEY = "";
	public JSONArray jsonArray;
	@Override
	public void parse(JSONArray resData) {
		
	}

	@Override
	public void parse(JSONObject resData) {
		jsonArray = resData.optJSONArray("BizResult");
		try {
			Status = resData.getString("Status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// KEY is overwritten on each pass, so it ends as the last element's Value: for
		// [{"Value":"a"},{"Value":"b"}] KEY is "b"; with no array it stays unchanged.
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			KEY = jsonArray.optJSONObject(i).optString("Value");
		}
		String str = KEY;
	}

}
