/*
 * Reads only the top-level Status and FeedBackResult of a feedback reply; if Status is missing,
 * the error is printed and FeedBackResult stays unchanged.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackHandler extends ApiResponse{
	
	public String FeedBackResult = null;

	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject obj) {
		try {
			Status = obj.getString("Status");
			FeedBackResult = obj.getString("FeedBackResult");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

}
