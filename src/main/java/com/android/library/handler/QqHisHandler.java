/*
 * Collects the QqNum string from each object in the BizResult array into qqlist, alongside the
 * top-level Status and FeedBackResult.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QqHisHandler extends ApiResponse {
	public String FeedBackResult = null;
	public String resultcode = "";
	/**
	 * Created once with the handler and only appended to, so parsing twice with the same instance
	 * accumulates numbers from both replies.
	 */
	public List<String> qqlist = new ArrayList<String>();
	public String getMobileNum() {
		return mobileNum;
	}

	public List<String> getQqList() {
		return qqlist;
	}

	JSONArray objs;
	JSONObject obj;
	private String mobileNum;

	@Override
	public void parse(JSONObject object) {
		try {
			Status = object.getString("Status");
			FeedBackResult = object.getString("FeedBackResult");
			objs = object.getJSONArray("BizResult");
			if (objs != null) {
				for (int i = 0; i < objs.length(); i++) {
					obj = objs.getJSONObject(i);
					qqlist.add(obj.getString("QqNum"));
				}
			}
		} catch (JSONException e) {
			// A missing key stops the loop, and numbers added before it stay in qqlist.
			e.printStackTrace();
		}
	}

	@Override
	public void parse(JSONArray array) {

	}

}
