/*
 * Reads a logout reply: top-level Status and FeedBackResult, then ResultNo, ResultDescription,
 * Ticket and Validation from the BizResult object, all as strings.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogOutHandler extends ApiResponse {
	public String ResultDescription;
	public String ResultNo;
	public String FeedBackResult=null;
	
	public String Ticket;
	public String Validation;
	JSONObject obj;
	JSONArray objs;
	@Override
	public void parse(JSONArray resData) {
		
	}

	@Override
	public void parse(JSONObject resData) {
		try {
			Status = resData.getString("Status");
			FeedBackResult = resData.getString("FeedBackResult");
			// BizResult is held in a local; each get call throws on a missing member, and the
			// catch leaves the fields after it at their previous values.
			JSONObject data = resData.getJSONObject("BizResult");
			ResultNo = data.getString("ResultNo");
			ResultDescription = data.getString("ResultDescription");
			Ticket = data.getString("Ticket");
			Validation = data.getString("Validation");
			String statusValue =Status;
			String feedBackValue =FeedBackResult;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
