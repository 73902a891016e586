/*
 * Parses a mobile check result: ResultNo as an int and ResultDescription from BizResult, then
 * UsedBy from the nested ResultData object.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateMobileHandler extends ApiResponse {
	public int ResultNo;
	JSONObject obj = null;
	JSONObject obj2 = null;
	public String ResultDescription = null;
	public String UsedBy = null;

	@Override
	public void parse(JSONObject jsonObject) {
		try {
			this.Status = jsonObject.getString("Status");
			obj2 = jsonObject.getJSONObject("BizResult");
			// getInt also accepts a numeric string. A non-numeric value throws, so
			// ResultDescription and UsedBy stay null.
			this.ResultNo = obj2.getInt("ResultNo");
			this.ResultDescription = obj2.getString("ResultDescription");
			obj = obj2.getJSONObject("ResultData");
			if (obj != null && !"".equals(obj)) {
				this.UsedBy = obj.getString("UsedBy");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parse(JSONArray arg0) {
	}
}
