/*
 * Turns a JSON reply into public fields: the top-level Status and FeedBackResult, the nested
 * BizResult status and text, and one PreOrder per entry of BizResult.Items. A missing key makes a
 * get call throw JSONException, which is printed and ends parsing. Fields set before the failure
 * keep their new values, and later ones keep their old ones.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreOrderHandler extends ApiResponse {
	public String FeedBackResult = null;
	public String resultcode = "";
	public String des = "";
	/**
	 * Built fresh on each parse that reaches the Items array, and null until a parse first gets
	 * that far.
	 */
	public ArrayList<PreOrder> preOrderList;
	public PreOrder preOrder;
	JSONArray objs;
	JSONObject obj;

	public class PreOrder {
		public String ItemName;
		public String ItemTitle;
		public String ItemType;
		public String ItemValue;
		public String ItemUnit;
	}

	@Override
	public void parse(JSONObject object) {
		try {
			Status = object.getString("Status");
			FeedBackResult = object.getString("FeedBackResult");

			obj = object.getJSONObject("BizResult");
			if (obj != null) {
				resultcode = obj.getString("Status");
				des = obj.getString("FeedBackResult");
				objs = obj.getJSONArray("Items");
			}
			if (objs != null) {
				preOrderList = new ArrayList<PreOrder>();
				for (int i = 0; i < objs.length(); i++) {
					// obj is reused as the loop cursor, so after the loop it holds the last item
					// rather than BizResult.
					obj = objs.getJSONObject(i);
					preOrder = new PreOrder();
					preOrder.ItemName = obj.getString("ItemName");
					preOrder.ItemTitle = obj.getString("ItemTitle");
					preOrder.ItemType = obj.getString("ItemType");
					preOrder.ItemValue = obj.getString("ItemValue");
					preOrder.ItemUnit = obj.getString("ItemUnit");
					preOrderList.add(preOrder);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parse(JSONArray array) {
	}

}
