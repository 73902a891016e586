/*
 * Builds Racelist of GameRaceInfo from the BizResult array, taking each entry's Id and Name as
 * raceId and raceName.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;
import com.britenix.android.game5173.model.GameRaceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceHandler extends ApiResponse implements Serializable {
	public String FeedBackResult = null;
	public List<GameRaceInfo> Racelist;
	public JSONArray objs;
	GameRaceInfo race;
	JSONObject obj;

	@Override
	public void parse(JSONObject object) {
		try {
			Status = object.getString("Status");
			FeedBackResult = object.getString("FeedBackResult");
			objs = object.getJSONArray("BizResult");
			// A new list is made on each parse before the loop. A failure midway therefore leaves
			// a partial list rather than the previous one.
			Racelist = new ArrayList<GameRaceInfo>();
			for (int i = 0; i < objs.length(); i++) {
				obj = objs.getJSONObject(i);
				race = new GameRaceInfo();
				race.raceId = obj.getString("Id");
				race.raceName = obj.getString("Name");
				Racelist.add(race);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parse(JSONArray array) {
	}

}
