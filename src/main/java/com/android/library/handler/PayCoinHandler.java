/*
 * Reads Status and FeedBackResult, then Succeed and ErrMessage from BizResult, then OrderId,
 * ServiceType and PayInfoSign from its ObjectData object; every key is required.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 */
public class PayCoinHandler extends ApiResponse {

	/**
	 * Hides the inherited Status, so parse sets this field.
	 */
	public String Status;
	public String FeedBackResult ;

	public String Succeed;
	public String ErrMessage;
	JSONObject obj;
	JSONArray objarray;
	public String OrderId;
	public String ServiceType;
	public String PayInfoSign;

	@Override
	public void parse(JSONObject json) {

		try {
			Status = json.getString("Status");
			FeedBackResult = json.getString("FeedBackResult");
			obj = json.getJSONObject("BizResult");
			if(obj != null)
			{
				
				Succeed = obj.getString("Succeed");
				ErrMessage = obj.getString("ErrMessage");
				// obj is replaced by the nested ObjectData; if ObjectData is missing, Succeed and
				// ErrMessage stay set while the three fields below stay null.
				obj = obj.getJSONObject("ObjectData");
				
				OrderId = obj.getString("OrderId");
				ServiceType = obj.getString("ServiceType");
				PayInfoSign = obj.getString("PayInfoSign");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parse(JSONArray json) {

	}
}
