/*
 * Fills Serverlist with a GameServerInfo for each BizResult entry, copying Id to serverId and Name
 * to serverName.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;
import com.britenix.android.game5173.model.GameServerInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerHandler extends ApiResponse {
	public String FeedBackResult = null;
	public List<GameServerInfo> Serverlist;
	public JSONArray objs;
	GameServerInfo server;
	JSONObject obj;

	public class Server {
		public String getTime;
		public String serverId;
		public String serverName;
	}

	@Override
	public void parse(JSONObject object) {
		try {
			// Status and FeedBackResult are set first and keep their values after a later failure
			// in the array.
			Status = object.getString("Status");
			FeedBackResult = object.getString("FeedBackResult");
			objs = object.getJSONArray("BizResult");
			if (objs != null) {
				// The list is replaced on every parse that finds the array, so a failure partway
				// leaves only the entries read before it.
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

	@Override
	public void parse(JSONArray array) {
	}

}
