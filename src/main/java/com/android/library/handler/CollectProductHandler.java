/*
 * Parses a collected-products response in which each list entry carries a category id and a JSON
 * Content string. parse(JSONObject) always resets collectlist and only when Status is "0" walks
 * BizResult.Response.list. For category 1, 3 or 4, JsonUtil.StringToObject turns Content into a
 * CollectCoinInfo, CollectEquInfo or CollectEquDetailInfo, which is attached with UID to a
 * CollectlistPro and added to the list. Entries of any other category are left out.
 */
package com.android.library.handler;

import com.velratro.android.business.request.SlidingItem;
import com.velratro.android.business.request.ApiResponse;
import com.britenix.android.game5173.model.CollectCoinInfo;
import com.britenix.android.game5173.model.CollectEquDetailInfo;
import com.britenix.android.game5173.model.CollectEquInfo;
import com.britenix.android.game5173.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectProductHandler extends ApiResponse {
	public String FeedBackResult = "";
	public String Status = "";
	public String pagecount = "";
	public String signtime = "";
	public CollectEquInfo collectequ_info;
	public CollectCoinInfo collectcoin_info;
	public CollectEquDetailInfo collectequdetail_info;
	public List<CollectlistPro> collectlist;

	CollectlistPro collectpro;
	JSONObject BizResult;
	JSONObject Response;
	JSONArray json_array;
	JSONObject json_obj;

	@Override
	public void parse(JSONArray json) {

	}

	@Override
	public void parse(JSONObject obj) {
		// Created before any check, so callers get an empty list, not null, when Status is not "0"
		// or Response is missing.
		collectlist = new ArrayList<CollectProductHandler.CollectlistPro>();
		FeedBackResult = obj.optString("FeedBackResult");
		Status = obj.optString("Status");
		BizResult = obj.optJSONObject("BizResult");
		// Status comes from optString, so a missing Status reads as "" and the list stays empty.
		if (Status.equals("0")) {
			Response = BizResult.optJSONObject("Response");
			if (Response != null) {
				signtime = Response.optString("signtime");
				// pagecount and signtime stay as strings.
				pagecount = Response.optString("pagecount");// 总页数
				json_array = Response.optJSONArray("list");
				for (int i = 0; i < json_array.length(); i++) {// 收藏商品
					collectpro = new CollectlistPro();
					collectequ_info = new CollectEquInfo();
					collectequdetail_info = new CollectEquDetailInfo();
					json_obj = json_array.optJSONObject(i);
					collectpro.Id = json_obj.optInt("Id");
					collectpro.CategroyId = json_obj.optInt("CategoryId");
					collectpro.Content = json_obj.optString("Content");
					// The three tests check different values, so at most one adds the entry; for
					// example, CategoryId 3 yields an item with only collectequ_info filled.
					if (collectpro.CategroyId == 1) {
						collectcoin_info = (CollectCoinInfo) JsonUtil.StringToObject(
								collectpro.Content, CollectCoinInfo.class);
						collectpro.collectcoin_info = collectcoin_info;
						collectpro.UID = json_obj.optString("UID");
						collectlist.add(collectpro);
					}
					if (collectpro.CategroyId == 3) {
						collectequ_info = (CollectEquInfo) JsonUtil.StringToObject(
								collectpro.Content, CollectEquInfo.class);
						collectpro.collectequ_info = collectequ_info;
						collectpro.UID = json_obj.optString("UID");
						collectlist.add(collectpro);
					}
					if (collectpro.CategroyId == 4) {
						collectequdetail_info = (CollectEquDetailInfo) JsonUtil.StringToObject(
								collectpro.Content, CollectEquDetailInfo.class);
						collectpro.collectequdetail_info = collectequdetail_info;
						collectpro.UID = json_obj.optString("UID");
						collectlist.add(collectpro);
					}
				}
			}

		}
	}

	/**
	 * One saved product, extending SlidingItem; CategroyId holds the JSON CategoryId, and parse
	 * assigns only the info field that matches it.
	 */
	public class CollectlistPro extends SlidingItem{// 收藏
		public int Id;
		public int CategroyId;// 收藏分类
		public String Content;
		public String UID;
		public CollectCoinInfo collectcoin_info;
		public CollectEquInfo collectequ_info;
		public CollectEquDetailInfo collectequdetail_info;

	}
}
