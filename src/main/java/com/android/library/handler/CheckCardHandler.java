/*
 * Reads a card-check response: the top-level Status and FeedBackResult, then a CheckCard built
 * from BizResult's Status and FeedBackResult, the latter stored as cardSecret. parse(JSONArray)
 * does nothing.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckCardHandler extends ApiResponse{
	
	public String FeedBackResult = null;
	public CheckCard checkCard;

	JSONArray jsonarray;
	JSONObject obj;
	JSONObject objs;
	
	@Override
	public void parse(JSONArray json) {
	}

	@Override
	public void parse(JSONObject obj) {
		try {
			Status = obj.getString("Status");
			FeedBackResult = obj.getString("FeedBackResult");
			// The inner try swallows any BizResult failure, so the outer fields stay set while
			// checkCard is left as before or only partly filled.
			try{
				this.obj = obj.getJSONObject("BizResult");
				checkCard = new CheckCard();
				checkCard.Status = this.obj.getString("Status");
				checkCard.cardSecret = this.obj.getString("FeedBackResult");
			}catch(Exception e){}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public class CheckCard{
		public String Status;							//验证充值卡状态	
        public String CardId;
        public String OrderId;							//订单号
        public String cardSecret;						//解密密码
		
	}


	
}
