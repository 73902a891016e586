/*
 * Collects the MobileNum strings of the BizResult array into listMobles, read through
 * getListMobles, after reading top-level Status and FeedBackResult.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileHisHandler extends ApiResponse {
	public String FeedBackResult = null;

	JSONObject obj;
	JSONArray objs;
	public String resultcode = "";
	/**
	 * Created once with the handler and only appended to, so calling parse twice on one instance
	 * keeps the numbers of both replies.
	 */
	private List<String> listMobles = new ArrayList<String>();
	private String mobileNum;

	public String getMobileNum() {
		return mobileNum;
	}

	/**
	 * Returns the handler's own list, not a copy.
	 */
	public List<String> getListMobles() {
		return listMobles;
	}

	@Override
	public void parse(JSONArray resData) {

	}

	@Override
	public void parse(JSONObject resData) {
		try {
			Status = resData.getString("Status");
			FeedBackResult = resData.getString("FeedBackResult");
			objs = resData.getJSONArray("BizResult");
			if (objs != null) {
				for (int i = 0; i < objs.length(); i++) {
					obj = objs.getJSONObject(i);
					listMobles.add(obj.getString("MobileNum"));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
