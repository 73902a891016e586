/*
 * Reads top-level Status and FeedBackResult, then UserId and LoginName from the BizResult object.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTokenHandler extends ApiResponse {
	public String FeedBackResult=null;
	public String ResultNo=null;
	public String ResultDescription = null;
	public String Ticket=null;
	public String LoginToken=null;
	public String UserId=null;
	public String LoginName = null;
	JSONObject obj;
	@Override
	public void parse(JSONArray resData) {
		
	}

	@Override
	public void parse(JSONObject resData) {
		try {
			Status = resData.getString("Status");
			FeedBackResult = resData.getString("FeedBackResult");
			// parse fills only Status, FeedBackResult, obj, UserId and LoginName; ResultNo,
			// Ticket, LoginToken and the other declared fields keep their initial values.
			obj=resData.getJSONObject("BizResult");
			if (obj != null && !"".equals(obj)) {
				UserId=obj.getString("UserId");
				LoginName=obj.getString("LoginName");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
