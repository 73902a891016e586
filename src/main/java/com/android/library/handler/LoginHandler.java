/*
 * Reads a login reply from its BizResult object, where ResultNo decides which extra parts are
 * read: user id, name and token from the nested Ticket object when it is 0, and MaskedMobile or
 * SecurityType from ResultData when it is 5 or 6.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandler extends ApiResponse {
	public String FeedBackResult = null;
	public String ResultDescription = null;
	public String Ticket = null;
	public int ResultNo;
	JSONObject data;
	public String LoginToken = null;
	public String UserID = null;
	public String UserName = null;
	public String SignNo = null;
	public String Mobile = null;
	public String MaskedMobile = null;
	public String SecurityType = null;
	public String ticket;

	JSONObject obj;
	private JSONObject obj2 = null;

	@Override
	public void parse(JSONArray resData) {

	}

	@Override
	public void parse(JSONObject resData) {
		try {
			obj2 = resData.getJSONObject("BizResult");
			ResultNo = obj2.getInt("ResultNo");
			Status = resData.getString("Status");
			// FeedBackResult takes BizResult's ResultDescription here, not a top-level member.
			FeedBackResult = obj2.getString("ResultDescription");
			ticket = obj2.getString("Ticket");
			if (ResultNo == 0) {
				obj = obj2.getJSONObject("Ticket");
				if (obj != null && !"".equals(obj)) {
					UserID = obj.getString("UserID");
					UserName = obj.getString("UserName");
					LoginToken = obj.getString("Token");
				}
			}
			// SignNo and ResultData are read for every ResultNo; a missing ResultData throws, so
			// Mobile and the later fields stay null.
			SignNo = obj2.getString("SignNo");
			data = obj2.getJSONObject("ResultData");
			if (data != null && !"".equals(data)) {
				Mobile = data.getString("Mobile");
					if (5 == ResultNo) {
						MaskedMobile = data.getString("MaskedMobile");
					} else if (6 == ResultNo) {
						SecurityType = data.getString("SecurityType");
					}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
