/*
 * Converts a BizResult array of Key/Value objects into parasList, one paras entry per element in
 * array order.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数handler
 */
public class ParasHandler extends ApiResponse {

	JSONObject obj;
	JSONArray objs;
	public String FeedBackResult = null;
	public ArrayList<paras> parasList;
	public paras para;

	@Override
	public void parse(JSONObject json) {
		try {

			Status = json.getString("Status");

			FeedBackResult = json.getString("FeedBackResult");
			objs = json.getJSONArray("BizResult");
			if (objs != null) {
				parasList = new ArrayList<paras>();
				for (int i = 0; i < objs.length(); i++) {
					para = new paras();
					obj = objs.getJSONObject(i);
					// Keys are trimmed, so " Rate " is stored as "Rate", while values are kept as
					// given; an element missing either key stops the loop and keeps the earlier
					// pairs.
					para.key = obj.getString("Key").trim();
					para.value = obj.getString("Value");
					parasList.add(para);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Static, so callers can create entries without a handler instance.
	 */
	public static class paras {
		public String key;
		public String value;
	}

	@Override
	public void parse(JSONArray json) {

	}

}
