/*
 * Parses a paged role list: BizResult is an array of page objects, each giving count, currentpage
 * and a list whose entries become Role items. Role extends SlidingItem and adds the role, game,
 * area and server names and ids.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;
import com.velratro.android.business.request.SlidingItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectRoleHandler extends ApiResponse {

	public String FeedBackResult;
	public String Count; // 共几条数据
	public String Currentpage; // 当前页
	/**
	 * Stays null when BizResult is an empty array, since the list is only created inside the loop.
	 */
	public List<Role> roles = null;
	JSONArray array = null;
	JSONArray obj = null;

	public class Role extends SlidingItem {
		public String Rolesname; // 角色名称
		public String Gamename; // 游戏名称
		public String Areaname; // 区域名称
		public String Servername; // 区服名称
		public String Gameid;
		public String Areaid;
		public String Serverid;
	}

	@Override
	public void parse(JSONObject object) {
		try {
			Status = object.getString("Status");
			FeedBackResult = object.getString("FeedBackResult");
			obj = object.getJSONArray("BizResult");
			if (obj != null) {

				// Each page object overwrites Count and Currentpage and replaces roles with a new
				// list. With several entries, only the last page's values and roles remain.
				for (int i = 0; i < obj.length(); i++) {
					JSONObject object1 = obj.getJSONObject(i);
					Count = object1.getString("count");// 共几条数据
					Currentpage = object1.getString("currentpage");// 当前页
					// 数据
					array = object1.getJSONArray("list");

					if (array != null) {
						roles = new ArrayList<Role>();
						for (int j = 0; j < array.length(); j++) {

							JSONObject jsno = array.getJSONObject(j);
							if (jsno != null) {
								Role RoleInfo = new Role();
								RoleInfo.Rolesname = jsno.getString("rolesname");
								RoleInfo.Gamename = jsno.getString("gamename");
								RoleInfo.Areaname = jsno.getString("areaname");
								RoleInfo.Servername = jsno
										.getString("servername");
								RoleInfo.Gameid = jsno.getString("gameid");
								RoleInfo.Areaid = jsno.getString("areaid");
								RoleInfo.Serverid = jsno.getString("serverid");
								roles.add(RoleInfo);
							}

						}
					}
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
