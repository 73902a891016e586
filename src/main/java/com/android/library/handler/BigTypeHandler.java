/*
 * Builds the list of big types from a response, reading every value with opt* calls so missing
 * keys give defaults instead of exceptions. When BizResult holds at least one entry, an extra
 * entry with Id "0" and name "全部" is put first, followed by one BigTypeInfo per entry.
 * parse(JSONArray) does nothing.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;
import com.britenix.android.game5173.model.BigTypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BigTypeHandler extends ApiResponse{
	
	public String FeedBackResult = null;

	public List<BigTypeInfo> bigtypelist;
	BigTypeInfo bigtype;
	JSONObject obj;
	JSONArray objs;
	
	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject object) {
		Status = object.optString("Status");
		FeedBackResult = object.optString("FeedBackResult");
		objs = object.optJSONArray("BizResult");
		// A missing or non-array BizResult is treated as empty, giving an empty list rather than
		// null.
		if (objs == null) objs = new JSONArray();
		bigtypelist= new ArrayList<BigTypeInfo>();
		// For example, three entries from the server yield four items, the first being the Id "0"
		// entry; zero entries yield an empty list.
		if (objs.length() > 0) {
			BigTypeInfo bigTypeInfo = new BigTypeInfo();
			bigTypeInfo.BigId = "0";
			bigTypeInfo.BigName = "全部";
			bigtypelist.add(bigTypeInfo);
		}
			
		for (int i = 0; i < objs.length(); i++) {
			obj = objs.optJSONObject(i);
			bigtype = new BigTypeInfo();
			bigtype.BasicType = obj.optString("BasicType");
			bigtype.IsDiffGameArea= obj.optBoolean("IsDiffGameArea");
			bigtype.IsDiffGameServer=obj.optBoolean("IsDiffGameServer");
			bigtype.IsDiffGameRace=obj.optBoolean("IsDiffGameRace");
			bigtype.BigName=obj.optString("Name");
			bigtype.BigId=obj.optString("Id");
			bigtypelist.add(bigtype);
				
			}	
	}
	

}
