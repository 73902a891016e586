/*
 * Turns a reply whose BizResult is an array of objects into Arealist, one GameAreaInfo per element
 * with areaId from Id and areaName from Name; Status and FeedBackResult come from the top level.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;
import com.britenix.android.game5173.model.GameAreaInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCoinAreaHanler extends ApiResponse implements Serializable {

	public String FeedBackResult = null;
	public JSONObject obj;
	public JSONArray objs;
	public List<GameAreaInfo> Arealist;
	GameAreaInfo area;

	@Override
	public void parse(JSONArray resData) {

	}

	@Override
	public void parse(JSONObject resData) {
		try {
			Status = resData.getString("Status");
			FeedBackResult = resData.getString("FeedBackResult");
			objs = resData.getJSONArray("BizResult");
			// The list is made before the loop, so if element i lacks Id or Name the JSONException
			// stops the loop and Arealist keeps only elements 0 to i-1.
			Arealist = new ArrayList<GameAreaInfo>();
			for (int i = 0; i < objs.length(); i++) {
				obj = objs.getJSONObject(i);
				area = new GameAreaInfo();
				area.areaId = obj.getString("Id");
				area.areaName = obj.getString("Name");
				Arealist.add(area);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
