/*
 * Parses a BizResult array of key/value pairs into tradeList, one Trade per element in array
 * order. After the loop, trade refers to the last element built.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeListHandler extends ApiResponse {
	// 交易流水
	public Trade trade;
	public List<Trade> tradeList;

	/**
	 * Trade is an inner, non-static class, so each Trade is created through an enclosing handler
	 * instance, as parse does.
	 */
	public class Trade {
		public String Key;
		public String Value;
	}

	JSONObject obj;
	public String FeedBackResult = null;
	JSONArray objs;

	@Override
	public void parse(JSONObject jsonObject) {
		try {
			this.Status = jsonObject.getString("Status");
			this.FeedBackResult = jsonObject.getString("FeedBackResult");
			objs = jsonObject.getJSONArray("BizResult");
			tradeList = new ArrayList<Trade>();
			for (int i = 0; i < objs.length(); i++) {
				trade = new Trade();
				obj = objs.getJSONObject(i);
				trade.Key = obj.getString("Key");
				trade.Value = obj.getString("Value");
				tradeList.add(trade);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The array form is empty, so only parse(JSONObject) fills tradeList.
	 */
	@Override
	public void parse(JSONArray jsonArray) {
	}
}
