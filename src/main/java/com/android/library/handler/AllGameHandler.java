/*
 * Reads a game catalogue into a full list and a list of hot games. Each BizResult entry becomes
 * one GameInfo that goes into allgamelist and, when its IsHot is "1", also into hotlist, so both
 * lists share the same objects. parse(JSONArray) does nothing.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;
import com.britenix.android.game5173.model.GameInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllGameHandler extends ApiResponse{
	
	public String FeedBackResult = null;
	public ArrayList<GameInfo> allgamelist;
	public ArrayList<GameInfo> hotlist;
	GameInfo allgame;
	JSONObject obj;
	JSONArray objs;
	
	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject object) {
		try {
			Status = object.getString("Status");
			FeedBackResult = object.getString("FeedBackResult");
			objs = object.getJSONArray("BizResult");
            // Both lists are rebuilt on each call, dropping the results of any earlier parse.
            allgamelist = new ArrayList<GameInfo>();
            hotlist = new ArrayList<GameInfo>();
            
			if (objs != null && !objs.equals("null")){
				for (int i = 0; i < objs.length(); i++) {
					obj = objs.getJSONObject(i);
					allgame = new GameInfo();
					// A missing key throws and ends the loop, leaving both lists with only the
					// games read so far.
					allgame.gameId = obj.getString("Id");
					allgame.gameName = obj.getString("Name");
					allgame.gameSpell = obj.getString("Spell");
					allgame.isHot = obj.getString("IsHot");
					allgame.SpellInitials = obj.getString("SpellInitials");
					if ("1".equals(allgame.isHot)) {
						hotlist.add(allgame);
					}
					allgamelist.add(allgame);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
