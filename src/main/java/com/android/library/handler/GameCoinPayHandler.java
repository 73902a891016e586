/*
 * Reads a payment reply: top-level Status and FeedBackResult, then ErrMessage, Succeed and
 * JsonData from BizResult, and from its nested ObjectData a status, a description and an Items
 * array turned into PayOrder entries.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCoinPayHandler extends ApiResponse {
	public String ErrMessage=null;
	public String Succeed=null;
	public String JsonData;
	public String FeedBackResult = null;
	public JSONObject obj;
	public JSONObject ObjectData;
	JSONArray objs;
	JSONArray objsitem11;
	public ArrayList<PayOrder> preOrderList;
	public PayOrder preOrder;
	public String resultcode = "";
	public String des = "";
	@Override
	public void parse(JSONArray resData) {

	}

	@Override
	public void parse(JSONObject resData) {
		try {
			Status = resData.optString("Status");
			FeedBackResult = resData.optString("FeedBackResult");
			// optJSONObject yields null when BizResult is absent, and then every field keeps its
			// initial value.
			obj = resData.optJSONObject("BizResult");
			if (null != obj) {
				ErrMessage=obj.getString("ErrMessage");
				Succeed=obj.getString("Succeed");
				JsonData=obj.optString("JsonData");
				ObjectData=obj.optJSONObject("ObjectData");
				if (null != ObjectData) {
					// ObjectData's own Status and FeedBackResult go to resultcode and des, kept
					// apart from the top-level Status and FeedBackResult.
					resultcode = ObjectData.getString("Status");
					des = ObjectData.getString("FeedBackResult");
					objs = ObjectData.getJSONArray("Items");
				}
				if (objs != null) {
					preOrderList = new ArrayList<PayOrder>();
					for (int i = 0; i < objs.length(); i++) {
						// obj is reused for each item, so after the loop it refers to the last
						// item rather than to BizResult.
						obj = objs.getJSONObject(i);
						preOrder=new PayOrder();
						preOrder.ItemName = obj.getString("ItemName");
						preOrder.ItemTitle = obj.getString("ItemTitle");
						preOrder.ItemType = obj.getString("ItemType");
						preOrder.ItemValue = obj.getString("ItemValue");
						preOrder.ItemUnit= obj.getString("ItemUnit");
						preOrder.ItemCheckedValue= obj.getString("ItemCheckedValue");
						preOrderList.add(preOrder);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * One entry of ObjectData.Items; as a non-static inner class it is created through a handler
	 * instance.
	 */
	public class PayOrder{
		public String ItemName;
		public String ItemTitle;
		public String ItemType;
		public String ItemValue;
		public String ItemUnit;
		public String ItemCheckedValue;
	}

}
