/*
 * Reads Status, FeedBackResult and a set of game and price fields from BizResult using only opt
 * methods, so no JSONException can arise and no try is needed. Missing strings become "" and a
 * missing flag becomes false. orderPrice is built only when BizResult is a JSON object; otherwise
 * it keeps its previous value, which is null on a fresh handler.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话费充值Handler
 */
public class OrderPhoneParaHandler extends ApiResponse {

	public String FeedBackResult = null;
	JSONObject obj;
	JSONArray objs;
	public OrderPrice orderPrice;

	@Override
	public void parse(JSONObject json) {

		Status =json.optString("Status");
		FeedBackResult = json.optString("FeedBackResult");
		obj = json.optJSONObject("BizResult");
		if (obj != null) {

			orderPrice =  new OrderPrice();
			// The response key IsMatchValue feeds the IsMatch flag; when absent it is false.
			orderPrice.IsMatch = obj.optBoolean("IsMatchValue");
			orderPrice.GameId = obj.optString("GameId");
			orderPrice.GameName = obj.optString("GameName");
			orderPrice.AreaId = obj.optString("AreaId");
			orderPrice.AreaName =  obj.optString("AreaName");
			orderPrice.SubCateId = obj.optString("SubCateId");
			orderPrice.bizofferId = obj.optString("BizofferId");
			orderPrice.price =  obj.optString("Price");
			orderPrice.dueTime =  obj.optString("DueTime");
			orderPrice.IsShowList = obj.optString("IsShowList");
		}
	}

	@Override
	public void parse(JSONArray json) {
		
	}

	public class OrderPrice {
        public boolean IsMatch;
        public String GameId;
        public String GameName;
        public String AreaId;
        public String AreaName;
        public String SubCateId;
		public String bizofferId;
		public String price;
		public String dueTime;
		public String IsShowList;
	}

}
