/*
 * Reads top-level Status and FeedBackResult, then ResultNo, ResultDescription and Ticket from
 * BizResult, and Token, PasswordKey and Captcha from BizResult's nested Validation object.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPreHandler extends ApiResponse {
	public String FeedBackResult = null;
	public String ResultNo = null;
	public String ResultDescription = null;
	public String Ticket = null;
	public String Token = null;
	public String PasswordKey = null;
	public String Captcha = null;

	JSONObject obj;

	@Override
	public void parse(JSONArray resData) {

	}

	@Override
	public void parse(JSONObject resData) {
		try {
			Status = resData.getString("Status");
			FeedBackResult = resData.getString("FeedBackResult");
			obj = resData.getJSONObject("BizResult");
			if (obj != null && !"".equals(obj)) {
				ResultNo = obj.getString("ResultNo");
				ResultDescription = obj.getString("ResultDescription");
				Ticket = obj.getString("Ticket");
				// obj is reused: from here on it refers to Validation, so after parse the field no
				// longer holds BizResult; a missing Validation throws and leaves the three login
				// fields null.
				obj = obj.getJSONObject("Validation");
				Token = obj.getString("Token");
				PasswordKey = obj.getString("PasswordKey");
				Captcha = obj.getString("Captcha");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
