/*
 * Parses Status and FeedBackResult, then BizResult's ResultNo and ResultDescription, then the
 * Token, UserID and UserName held in BizResult's Ticket object.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterResultHandler extends ApiResponse {

	public String FeedBackResult=null;
	public String ResultDescription=null;
	public String ResultObj=null;
	public String ResultNo;
	public String Token;
	public String UserName;
	public String UserID;
	public String SignNo;
	
	JSONObject Tikect;
	JSONObject obj;
	
	@Override
	public void parse(JSONObject object) {
		try {
		  Status =object.getString("Status");
		  FeedBackResult=object.getString("FeedBackResult");
		  obj =object.getJSONObject("BizResult");
		  if(null!=obj&&!"".equals(obj)){
		   ResultNo=obj.getString("ResultNo");
		   ResultDescription=obj.getString("ResultDescription");
		   // Ticket is read after the result fields. A reply without a Ticket object therefore
		   // still yields ResultNo and ResultDescription, while Token, UserID and UserName stay
		   // unchanged.
		   Tikect=obj.getJSONObject("Ticket");
		   if(null!=Tikect&&!"".equals(Tikect)){
		    Token=Tikect.getString("Token");
		    UserID=Tikect.getString("UserID");
		    UserName=Tikect.getString("UserName");
		   }
		 }
		}catch (JSONException e) {
		  e.printStackTrace();
		}
		}

	@Override
	public void parse(JSONArray array) {
	}
	
}
