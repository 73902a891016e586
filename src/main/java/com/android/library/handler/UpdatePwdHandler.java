/*
 * Parses a response whose BizResult object carries a result record: number, description, attached
 * object, AOP result and handled flag, all read as strings, plus a nested ResultData object.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdHandler extends ApiResponse {

	JSONObject BizResult;
	public String FeedBackResult;
	public String ResultNo;
	public String ResultDescription;
	public String ResultAttachObject;
	public String Key;
	public String InnerAOPResult;
	public String Handled;
	public JSONObject ResultData;

	@Override
	public void parse(JSONObject jsonObject) {
		try {
			String s = "Status=" + jsonObject.getString("Status");
			this.Status = jsonObject.getString("Status");
			this.FeedBackResult = jsonObject.getString("FeedBackResult");
			BizResult = jsonObject.getJSONObject("BizResult");

			if (BizResult != null) {
				// Every key is read as a string, so a numeric ResultNo arrives as its text form.
				// Keys are read in order, and the first missing one stops the rest, leaving the
				// later fields null.
				ResultNo = BizResult.getString("ResultNo");
				ResultDescription = BizResult.getString("ResultDescription");
				ResultAttachObject = BizResult.getString("ResultAttachObject");
				InnerAOPResult = BizResult.getString("InnerAOPResult");
				Handled = BizResult.getString("Handled");
				ResultData = BizResult.getJSONObject("ResultData");

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void parse(JSONArray jsonArray) {
	}
}
