/*
 * Reads a response whose BizResult is an object holding a code string and a Response array, and
 * maps each array element to a SupportGameCoin in SupportGCList. Status and FeedBackResult are
 * read before BizResult, so they stay set even if the nested parse throws. The class also
 * implements Serializable.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;
import com.britenix.android.game5173.model.SupportGameCoin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportGameCoinHandler extends ApiResponse implements
		Serializable {
	public SupportGameCoin supportTras;
	public List<SupportGameCoin> SupportGCList;
	JSONObject obj;
	public JSONObject objs;
	JSONArray arrays;

	public String FeedBackResult;
	String code;

	@Override
	public void parse(JSONObject jsonObject) {
		try {
			Status = jsonObject.getString("Status");
			FeedBackResult = jsonObject.getString("FeedBackResult");
	
			objs = jsonObject.getJSONObject("BizResult");
			arrays = objs.getJSONArray("Response");
			code = objs.getString("code");
			String msg = code + "请求正常";
			SupportGCList = new ArrayList<SupportGameCoin>();
			if (objs != null) {
				// Each element needs all six keys. The first missing key throws, so the list keeps
				// only the elements parsed before it.
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject object = new JSONObject();
					supportTras = new SupportGameCoin();
					obj = arrays.getJSONObject(i);
					supportTras.GameId = obj.getString("Id");
					supportTras.GameName = obj.getString("Name");
					supportTras.OpCompany = obj.getString("OpCompany");
					supportTras.Spell = obj.getString("Spell");
					supportTras.SpellInitials = obj
							.getString("SpellInitials");
					supportTras.IsCannotTrade = obj
							.getString("IsCannotTrade");

					SupportGCList.add(supportTras);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parse(JSONArray jsonArray) {
	}

}
