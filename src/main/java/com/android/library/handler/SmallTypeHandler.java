/*
 * Turns a response whose BizResult is an array into a list of SmallTypeInfo, adding one extra
 * entry ahead of the server items when the array is not empty. A missing key or a bad element
 * throws JSONException, which is printed, and whatever was set before that point stays set.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;
import com.britenix.android.game5173.model.SmallTypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallTypeHandler extends ApiResponse {
	SmallTypeInfo smalltype;
	public List<SmallTypeInfo> smalltypelist;
	JSONObject obj;
	public String FeedBackResult = null;
	public JSONArray objs;

	@Override
	public void parse(JSONObject jsonObject) {
		try {
			this.Status = jsonObject.getString("Status");
			this.FeedBackResult = jsonObject.getString("FeedBackResult");
			objs = jsonObject.getJSONArray("BizResult");
			smalltypelist = new ArrayList<SmallTypeInfo>();
			// For three server items the list holds four: the entry with id "0" and a fixed name,
			// then the three in array order. An empty array gives an empty list with no extra
			// entry.
			if (objs.length() > 0) {
				SmallTypeInfo smalltype = new SmallTypeInfo();
				smalltype.SmallId = "0";
				smalltype.SmallName = "全部";
				smalltypelist.add(smalltype);
			}
			for (int i = 0; i < objs.length(); i++) {
				obj = objs.getJSONObject(i);
				smalltype = new SmallTypeInfo();
				smalltype.SmallName = obj.getString("Name");
				smalltype.SmallId = obj.getString("StringId");
				smalltypelist.add(smalltype);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parse(JSONArray jsonArray) {
	}
}
