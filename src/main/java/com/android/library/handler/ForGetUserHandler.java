/*
 * Reads a JSON reply into public fields: top-level Status, then ResultNo, ResultDescription and
 * SignNo from the BizResult object, and MaskedMobile from ResultData only when ResultNo is 0.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForGetUserHandler extends ApiResponse {
	public String Status;
	public int ResultNo;
	public String ResultDescription;
	public String SignNo;
	JSONObject obj = null;
	JSONObject ResultData = null;
	public String MaskedMobile;

	@Override
	public void parse(JSONArray resData) {

	}

	@Override
	public void parse(JSONObject resData) {
		// Any missing key or wrong type throws JSONException and ends parsing, so fields read
		// before it keep their new values and later ones keep their old ones.
		try {
			Status = resData.getString("Status");
			obj=resData.getJSONObject("BizResult");
			ResultNo=obj.getInt("ResultNo");
			ResultDescription=obj.getString("ResultDescription");
			SignNo=obj.getString("SignNo");
			if (ResultNo==0) {
				ResultData=obj.getJSONObject("ResultData");
				if (ResultData != null && !"".equals(ResultData)) {
					MaskedMobile=ResultData.getString("MaskedMobile");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
