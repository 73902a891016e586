/*
 * Parses a list of hot games from BizResult into hotlist and merges it into the file json.txt
 * through FileUtils: the first reply creates the file, and later replies append only games whose
 * Name the file doesn't hold yet.
 */
package com.android.library.handler;

import android.content.SharedPreferences;

import com.velratro.android.business.request.ApiResponse;
import com.britenix.android.game5173.model.GameHotInfo;
import com.britenix.android.game5173.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotforGameHandler extends ApiResponse {
	public String FeedBackResult = null;
	JSONObject obj;
	JSONArray objs;
	public ArrayList<GameHotInfo> hotlist;
	GameHotInfo hotgame;
	private SharedPreferences lastAccessTime;
	private String fileName = "json.txt";
	String curTime = "";

	@Override
	public void parse(JSONArray resData) {

	}

	@Override
	public void parse(JSONObject resData) {
		try {
			Status = resData.getString("Status");
			FeedBackResult = resData.getString("FeedBackResult");
			hotlist = new ArrayList<GameHotInfo>();
			// ParseJsonObj catches its own JSONException, so a bad element leaves hotlist partial
			// and the file step still runs with what was parsed.
			ParseJsonObj(resData, hotlist);
			if (!FileUtils.isExists(fileName)) {
				if (hotlist != null && hotlist.size() > 0) {
					String jsonStr = FileUtils.setJsonString(hotlist);
					try {
						FileUtils.writeTextFile(jsonStr, fileName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					String jsonStr = FileUtils.readTextFile(fileName);
					List<GameHotInfo> filehotInfo = FileUtils
							.getJsonString(jsonStr);// 原文件数据
					// Stays null when the reply had no games; the file is then rewritten with its
					// own content unchanged.
					ArrayList<GameHotInfo> afterhotInfo = null;
					if (hotlist != null && hotlist.size() > 0) {
						// A copy, so hotlist keeps every game of the reply.
						afterhotInfo = new ArrayList<GameHotInfo>(hotlist);
						// drop games already stored in the file
						for (int i = 0; i < afterhotInfo.size(); i++) {
							String name = afterhotInfo.get(i).Name;
							for (int k = 0; k < filehotInfo.size(); k++) {
								String filename = filehotInfo.get(k).Name;
								if (filename.equals(name)) {
									// After removal the next game shifts into slot i, so i-- makes
									// the outer loop test that slot again instead of skipping it.
									afterhotInfo.remove(i);
									i--;
									break;
								}
							}
						}
					}
					if (afterhotInfo != null) {
						// Example: the file holds A and B and the reply holds B and C;
						// afterhotInfo keeps only C, and the file is rewritten as A, B, C.
						filehotInfo.addAll(afterhotInfo);
					}
					String newjsonStr = FileUtils
							.setJsonString(filehotInfo);
					FileUtils.writeTextFile(newjsonStr, fileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void ParseJsonObj(JSONObject resData, List<GameHotInfo> list) {

		try {
			// Each element needs Id, Name and Spell; these become GameId, Name and Spell of a
			// GameHotInfo added to the caller's list.
			objs = resData.getJSONArray("BizResult");
			if (objs != null && !objs.equals("null"))
				for (int i = 0; i < objs.length(); i++) {
					obj = objs.getJSONObject(i);
					hotgame = new GameHotInfo();
					hotgame.GameId = obj.getString("Id");
					hotgame.Name = obj.getString("Name");
					hotgame.Spell = obj.getString("Spell");
					list.add(hotgame);
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
