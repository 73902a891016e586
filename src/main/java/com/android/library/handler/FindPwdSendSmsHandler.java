/*
 * Reads the reply to a password-recovery SMS request: the top-level Status, then ResultNo as an
 * int and ResultDescription from BizResult. getInt also accepts a numeric string such as "3"; a
 * missing key ends parsing with the fields read before it already set.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdSendSmsHandler extends ApiResponse {

	public int ResultNo;
	public String ResultDescription;
	JSONObject obj = null;
	
	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject obj) {
		try {
			Status = obj.getString("Status");
			this.obj = obj.getJSONObject("BizResult");
			ResultNo = this.obj.getInt("ResultNo");
			ResultDescription = this.obj.getString("ResultDescription");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
