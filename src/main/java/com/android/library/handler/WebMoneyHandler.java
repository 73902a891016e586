/*
 * Reads BizResult as an object holding a ListJson array and turns each element into a WebMoney,
 * taking its Name and storing its Id as SubCateId.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebMoneyHandler extends ApiResponse {
	public WebMoney webmoney;
	public List<WebMoney> webmoneylist;
	JSONObject obj;
	JSONObject objs;
	public String FeedBackResult = null;
	JSONArray ListJson = null;

	@Override
	public void parse(JSONObject jsonObject) {
		try {
			this.Status = jsonObject.getString("Status");
			this.FeedBackResult = jsonObject.getString("FeedBackResult");
			objs = jsonObject.getJSONObject("BizResult");
			webmoneylist = new ArrayList<WebMoney>();
			if (objs != null) {
				ListJson = objs.getJSONArray("ListJson");
				// An empty ListJson gives an empty webmoneylist. A missing Name or Id in any
				// element stops the loop, and the items before it are already added.
				for (int i = 0; i < ListJson.length(); i++) {
					webmoney = new WebMoney();
					obj = ListJson.getJSONObject(i);
					webmoney.Name = obj.getString("Name");
					webmoney.SubCateId = obj.getString("Id");
					webmoneylist.add(webmoney);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parse(JSONArray jsonArray) {
	}

	/**
	 * parse sets only Name and SubCateId, so getTime, StringId and BizCategoryId stay null
	 * afterwards.
	 */
	public class WebMoney {
		public String Name;
		public String SubCateId;
		public String getTime;
		public String StringId;
		public String BizCategoryId;
	}
}
