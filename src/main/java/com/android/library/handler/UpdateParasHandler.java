/*
 * Reads the update check response: BizResult is a single object whose LatestVersion, Info, IsForce
 * and UpdateUrl strings go into a new UpdateParas held in paras.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateParasHandler extends ApiResponse {

	public UpdateParas paras;
	JSONObject obj;
	public String FeedBackResult = null;
	JSONArray objs;

	@Override
	public void parse(JSONObject jsonObject) {
		try {
			this.Status = jsonObject.getString("Status");
			this.FeedBackResult = jsonObject.getString("FeedBackResult");
			obj = jsonObject.getJSONObject("BizResult");
			// paras is created only after BizResult is found, so a response without it leaves
			// paras null. A later missing key leaves paras partly filled.
			paras = new UpdateParas();
			paras.latestVersion = obj.getString("LatestVersion");
			paras.info = obj.getString("Info");
			paras.isForce = obj.getString("IsForce");
			paras.updateUrl = obj.getString("UpdateUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parse(JSONArray jsonArray) {
	}

	public class UpdateParas {
		public String latestVersion;
		public String info;
		public String isForce;
		public String updateUrl;
	}
}
