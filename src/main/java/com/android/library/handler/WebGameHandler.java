/*
 * Maps a BizResult array into WebGame items with Id and Name, then saves the list to save_path
 * through FileUtils unless that file already exists. A JSONException anywhere stops parsing before
 * the save. A write failure is caught on its own and does not affect the parsed list.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;
import com.britenix.android.game5173.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebGameHandler extends ApiResponse {
	public WebGame webgame;
	public List<WebGame> webgamelist;
	JSONObject obj;
	public String FeedBackResult = null;
	public String save_path = "webgame.json";
	JSONArray objs;

	@Override
	public void parse(JSONObject jsonObject) {
		try {
			this.Status = jsonObject.getString("Status");
			this.FeedBackResult = jsonObject.getString("FeedBackResult");
			objs = jsonObject.getJSONArray("BizResult");
			webgamelist = new ArrayList<WebGame>();
			if (objs != null) {
				for (int i = 0; i < objs.length(); i++) {
					webgame = new WebGame();
					obj = objs.getJSONObject(i);
					webgame.Id = obj.getString("Id");
					webgame.Name = obj.getString("Name");
					webgamelist.add(webgame);
				}

			}
			// Because of the existence check, the first parse that reaches this point writes the
			// file. Later parses rebuild webgamelist but leave the saved copy as it was.
			boolean isFileExists = FileUtils.isExists(save_path);
			if (!isFileExists) {
				String json = FileUtils.setJsonString4(webgamelist);
				try {
					FileUtils.writeTextFile(json, save_path);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parse(JSONArray jsonArray) {
	}

	public class WebGame {
		public String Id;
		public String Name;
		/**
		 * parse never fills getTime.
		 */
		public String getTime;

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}
	}
}
