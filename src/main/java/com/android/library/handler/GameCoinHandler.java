/*
 * Builds gameCoinList from the BizResult array, one GameCoinInfo per element, and on first use
 * saves that list to the file hotjson.txt through FileUtils.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;
import com.britenix.android.game5173.model.GameCoinInfo;
import com.britenix.android.game5173.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameCoinHandler extends ApiResponse {
	public String FeedBackResult;
	JSONObject obj;
	public JSONArray objs;
	public List<GameCoinInfo> gameCoinList;
	public GameCoinInfo gameCoin;
	private String fileName = "hotjson.txt";
	@Override
	public void parse(JSONArray resData) {

	}

	@Override
	public void parse(JSONObject resData) {
		// The opt getters don't throw here: a missing key gives an empty string, and a missing
		// BizResult leaves gameCoinList empty.
		Status = resData.optString("Status");
		FeedBackResult = resData.optString("FeedBackResult");
		objs = resData.optJSONArray("BizResult");
		gameCoinList = new ArrayList<GameCoinInfo>();
		if (objs != null) {
			for (int i = 0; i < objs.length(); i++) {
				gameCoin = new GameCoinInfo();
				obj = objs.optJSONObject(i);
				gameCoin.Id = obj.optString("Id");
				gameCoin.gameId = obj.optString("GameId");
				gameCoin.gameName = obj.optString("Name");
				gameCoin.Type = obj.optString("Type");
				gameCoin.State = obj.optString("State");
				gameCoin.Introduction = obj.optString("Introduction");
				gameCoin.Sort = obj.optString("Sort");
				gameCoin.SmallPic = obj.optString("SmallPic");
				gameCoinList.add(gameCoin);
			}
		}

		// The file is written only when FileUtils.isExists reports it absent and the reply held at
		// least one item; once it exists this method never rewrites it, so later replies don't
		// change it.
		if (!FileUtils.isExists(fileName)) {
			if (gameCoinList != null && gameCoinList.size() > 0) {
				String jsonStr = FileUtils.setJsonString3(gameCoinList);
				try {
					FileUtils.writeTextFile(jsonStr, fileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
	}

}
