/*
 * Reads a mobile-number check reply: Status from the top level, and ResultNo, SignNo and
 * ResultDescription from BizResult. Only when ResultNo is 9 does it copy the ResultData.Users
 * array into lists; otherwise lists stays as it was.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckMobileHandler extends ApiResponse {
	
	private JSONObject obj = null;
	public String Status;
	public int ResultNo;
	public String SignNo = null;//标签
	public String ResultDescription = null;
	private JSONObject ResultData = null;
	private JSONArray Users  = null;
	public List<String> lists = null;
	
	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject obj) {
		try {
			// BizResult is read first, so when it is missing no field is set, not even Status.
			this.obj = obj.getJSONObject("BizResult");
			Status = obj.getString("Status");
			ResultNo = this.obj.getInt("ResultNo");
			SignNo = this.obj.getString("SignNo");
			ResultDescription = this.obj.getString("ResultDescription");
			if(9 == ResultNo){
				ResultData = this.obj.getJSONObject("ResultData");
				if(ResultData != null && !"".equals(ResultData)){
					Users = ResultData.getJSONArray("Users");
					lists = new ArrayList<String>();
					for(int i = 0;i<Users.length();i++){
						// Elements must be JSON strings, since each is cast straight to String.
						String s = (String) Users.get(i);
						lists.add(s);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
