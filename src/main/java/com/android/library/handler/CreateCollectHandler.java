/*
 * Reads the reply to a create-collection request with opt* calls: Status and FeedBackResult from
 * the top level, then code and message from BizResult. When BizResult is absent or not an object,
 * code and message stay unchanged.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateCollectHandler extends ApiResponse{
	public String FeedBackResult = null;
	public String Status = null;



	JSONObject BizResult;
	public String code;
	public String message;
	
	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject obj) { 
			Status = obj.optString("Status");
			FeedBackResult = obj.optString("FeedBackResult");
			BizResult = obj.optJSONObject("BizResult");
			if (BizResult == null)
				return;
			code = BizResult.optString("code");
			message = BizResult.optString("message");
			
			
	}



	
}
