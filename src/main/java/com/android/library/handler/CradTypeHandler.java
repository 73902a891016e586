/*
 * Reads the recharge card types in the BizResult array into CradType objects, each holding a name,
 * type, offer id and numeric price. parse(JSONArray) does nothing.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CradTypeHandler extends ApiResponse{
	public JSONArray array = null;//充值卡列表
	public String FeedBackResult = "";
	public JSONObject obj = null;
	public List<CradType> cradList = null;
	

	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject ob) {
		try {
			Status = ob.getString("Status");
			FeedBackResult = ob.getString("FeedBackResult");
			// A missing BizResult array throws and is caught, leaving cradList as it was.
			array = ob.getJSONArray("BizResult");
				
			if (array != null){
				// A new list on each call; if a later entry lacks a key, the entries already read
				// stay in it.
				cradList =new ArrayList<CradTypeHandler.CradType>();
				for (int i = 0; i < array.length(); i++) {
					obj = array.getJSONObject(i);
					if(obj != null && !"".equals(obj)){
						CradType cr = new CradType();
						cr.Name = obj.getString("Name");
						cr.Type = obj.getString("Type");
						cr.BizOfferId = obj.getString("BizOfferId");
						// getDouble also accepts a numeric string such as "50.00", giving 50.0;
						// other text throws and ends the loop.
						cr.Price = obj.getDouble("Price");
						cradList.add(cr);
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class CradType{
		public String Name;//充值卡名称
		public String Type;//充值卡类型
		public String BizOfferId;//卖提商品ID
		public double Price;//充值卡商品价格
	}
}
