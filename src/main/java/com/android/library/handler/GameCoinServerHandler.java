/*
 * Turns a reply whose BizResult is an array into Serverlist, one GameServerInfo per element with
 * serverId from Id and serverName from Name, after reading top-level Status and FeedBackResult.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;
import com.britenix.android.game5173.model.GameServerInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCoinServerHandler extends ApiResponse implements Serializable {

	public String FeedBackResult = null;
	JSONObject obj;
	public JSONArray objs;
	public List<GameServerInfo> Serverlist;
	GameServerInfo server;

	@Override
	public void parse(JSONArray resData) {

	}

	@Override
	public void parse(JSONObject resData) {
		try {
			Status = resData.getString("Status");
			FeedBackResult = resData.getString("FeedBackResult");
			// getJSONArray throws when BizResult is missing or not an array, so Serverlist then
			// stays as it was; a bad element part-way leaves the earlier servers in the fresh
			// list.
			objs = resData.getJSONArray("BizResult");
			if (objs != null) {
				Serverlist = new ArrayList<GameServerInfo>();
				for (int i = 0; i < objs.length(); i++) {
					obj = objs.getJSONObject(i);
					server = new GameServerInfo();
					server.serverId = obj.getString("Id");
					server.serverName = obj.getString("Name");
					Serverlist.add(server);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
