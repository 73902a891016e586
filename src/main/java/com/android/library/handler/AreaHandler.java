/*
 * Converts an area-list response into GameAreaInfo objects holding each entry's Id and Name, along
 * with the outer Status and FeedBackResult. parse(JSONArray) does nothing.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;
import com.britenix.android.game5173.model.GameAreaInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaHandler extends ApiResponse{
	
	public String FeedBackResult = null;
	public List<GameAreaInfo> Arealist;
	GameAreaInfo area;
	public JSONObject obj;
	public JSONArray objs;
	
	public class Area{
		public String areaId;
		public String areaName;
		public String getTime;
	}
	
	
	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject object) {
		try {
			Status = object.getString("Status");
			FeedBackResult = object.getString("FeedBackResult");
			// getJSONArray throws when BizResult is missing or not an array, so Arealist then
			// keeps its value from before the call.
			objs = object.getJSONArray("BizResult");
			// The list is created fresh on each call; an entry lacking Id or Name ends the loop,
			// keeping the entries already added.
			Arealist =new ArrayList<GameAreaInfo>();
				for (int i = 0; i <objs.length(); i++) {
					obj = objs.getJSONObject(i);
					area = new GameAreaInfo();
					area.areaId=obj.getString("Id");
					area.areaName=obj.getString("Name");
					Arealist.add(area);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

}
