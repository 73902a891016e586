/*
 * Reads the IsExists boolean from the BizResult object, along with the reply's Status and
 * FeedBackResult.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterHandler extends ApiResponse {
	/**
	 * Declared here as well as in ApiResponse; parse assigns both fields.
	 */
	public String Status;
	public String FeedBackResult;
	public boolean IsExists;
	public JSONObject obj;

	@Override
	public void parse(JSONObject object) {
		try {
			Status = object.getString("Status");
			// This class's Status hides the inherited one, so copying it to super.Status keeps
			// code that reads the ApiResponse field in step.
			super.Status = Status;
			FeedBackResult = object.getString("FeedBackResult");
			obj = object.getJSONObject("BizResult");
			if (null==obj||"".equals(obj)) {
				
				return;
				
			}
			// If BizResult lacks IsExists, the field keeps its previous value, which is false on a
			// fresh handler.
			IsExists = obj.getBoolean("IsExists");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parse(JSONArray array) {
	}

}
