/*
 * Turns an ad-list response into AdInfo objects and, the first time such a list arrives, saves it
 * to a local text file. parse(JSONObject) reads the top-level Status and FeedBackResult, builds
 * ads from the BizResult array, then hands the list to FileUtils to serialize and write. The file
 * is written only when it does not yet exist, so later responses leave the saved copy as it is.
 * parse(JSONArray) does nothing.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;
import com.britenix.android.game5173.model.AdInfo;
import com.britenix.android.game5173.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMessageHandler extends ApiResponse{
	
	public String FeedBackResult = null;
	public ArrayList<AdInfo> ads;
	AdInfo ad;
	JSONArray objs;
	JSONObject obj, obj2;
	private String fileName = "adjson.txt";
	
	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject object) {
		try {
			Status = object.getString("Status");
			FeedBackResult = object.getString("FeedBackResult");
			// optJSONArray yields null when BizResult is missing or not an array; ads then keeps
			// its previous value.
			objs = object.optJSONArray("BizResult");
				
			if (objs != null){
				ads = new ArrayList<AdInfo>();

				for (int i = 0; i < objs.length(); i++) {
					obj = objs.getJSONObject(i);
					ad = new AdInfo();
					ad.PicUrl = obj.optString("PicUrl");
					ad.LinkUrl = obj.optString("LinkUrl");
					ad.LinkName = obj.optString("LinkName");
					ad.ADName = obj.optString("ADName");
					ad.AddressValues = obj.optString("AddressValues");
					
					// optString gives the text "null" for a JSON null, which is stored as is; any
					// other value is read as an object whose KeyValue becomes the address.
					if(obj.optString("ADAddress").equals("null")){
						ad.ADAddress = "null";
					}else{
						obj2 = obj.getJSONObject("ADAddress");
						ad.ADAddress = obj2.optString("KeyValue");
					}
					ads.add(ad);
				}
				
			}
			
			// Writes only when no saved file exists and at least one ad was parsed; an IOException
			// is printed and parse still returns normally.
			if(!FileUtils.isExists(fileName) && ads != null && ads.size() > 0){
				String json_str = FileUtils.setJsonString2(ads);
				try {
					FileUtils.writeTextFile(json_str, fileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	

}
