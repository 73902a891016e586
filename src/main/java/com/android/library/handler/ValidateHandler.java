/*
 * Parses the login result: Status first, then ResultNo and ResultDescription from BizResult, then
 * the user id, name and token from the nested Ticket object.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录请求结果数据
 */
public class ValidateHandler extends ApiResponse {
	public int ResultNo;
	public String ResultDescription = null;
	JSONObject obj = null;
	JSONObject obj2 = null;

	public String UserID = null;
	public String UserName = null;
	public String token = null;

	@Override
	public void parse(JSONObject jsonObject) {
		try {
			this.Status = jsonObject.getString("Status");
			obj2 = jsonObject.getJSONObject("BizResult");
			this.ResultNo = obj2.getInt("ResultNo");
			this.ResultDescription = obj2.getString("ResultDescription");
			// If Ticket is missing, getJSONObject throws. The user fields then stay null, while
			// Status and the result fields above are already set.
			obj = obj2.getJSONObject("Ticket");
			if (obj != null && !"".equals(obj)) {
				this.UserID = obj.getString("UserID");
				this.UserName = obj.getString("UserName");
				this.token = obj.getString("Token");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void parse(JSONArray jsonArray) {
	}
}
