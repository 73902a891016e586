/*
 * Reads Status, FeedBackResult and a BizResult object into one OrderPrice, accepting either
 * capitalized or lowercase names for the offer id, price and due time. Every read is required, so
 * a missing key throws, is printed, and leaves the remaining OrderPrice fields null.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值Handler
 */
public class OrderPriceHandler extends ApiResponse {

	JSONObject obj;
	JSONArray objs;
	public String FeedBackResult = null;

	public OrderPrice orderPrice;

	@Override
	public void parse(JSONObject json) {
		try {

			Status = json.getString("Status");

			FeedBackResult = json.getString("FeedBackResult");
			obj = json.getJSONObject("BizResult");

			if (obj != null) {
				orderPrice = new OrderPrice();
				
				// isNull is true for a missing key or a JSON null, so the capitalized keys are
				// used only when both BizofferId and Price hold values; e.g. a null Price sends
				// parsing to bizofferId, price and dueTime, while IsShowList has the same name in
				// both branches.
				if(!obj.isNull("BizofferId") && !obj.isNull("Price"))
				{
					orderPrice.bizofferId = obj.getString("BizofferId");
					orderPrice.price = obj.getString("Price");
					orderPrice.dueTime = obj.getString("DueTime");
					orderPrice.IsShowList = obj.getString("IsShowList");
				}else
				{
					orderPrice.bizofferId = obj.getString("bizofferId");
					orderPrice.price = obj.getString("price");
					orderPrice.dueTime = obj.getString("dueTime");
					orderPrice.IsShowList = obj.getString("IsShowList");
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void parse(JSONArray json) {
		
	}

	public class OrderPrice {

		public String bizofferId;
		public String price;
		public String dueTime;
		public String IsShowList;
	}

}
