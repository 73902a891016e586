/*
 * Reads a recharge response: the top-level Status and FeedBackResult, then from the BizResult
 * object a result status, a title, a key and the recharge interface details. InterfaceInfo may
 * come as an object, from which url, token_id and bargainor_id are taken, or as a URL-encoded
 * string, decoded as UTF-8 into interfaceInfo. Without a BizResult object the method returns after
 * the top-level fields.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeInfoHandler extends ApiResponse{
	
	public String FeedBackResult = null;
	public String resultNo = null;
	public String title = null;
	public String key = null;
	public String interfaceInfo = null; //充值链接
	public String token_id = null;
	public String bargainor_id=null;
	JSONObject obj;
	JSONArray objs;
	
	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject obj) {
		Status = obj.optString("Status");
		FeedBackResult = obj.optString("FeedBackResult");
		this.obj = obj.optJSONObject("BizResult");
		if(this.obj == null)
			return;
		// optString gives "" rather than null for a missing key, so these checks always pass and a
		// missing value becomes an empty string.
		if(this.obj.optString("Status") != null)
			resultNo = this.obj.optString("Status");
		if(this.obj.optString("FeedBackResult") != null)
			title = this.obj.optString("FeedBackResult");
		if(this.obj.optString("Key") != null)
			key = this.obj.optString("Key");
		
		if(this.obj.optJSONObject("InterfaceInfo") != null){
			JSONObject interfaceInfo_obj = this.obj.optJSONObject("InterfaceInfo");
			interfaceInfo = interfaceInfo_obj.optString("url");
			token_id = interfaceInfo_obj.optString("token_id");
			bargainor_id = interfaceInfo_obj.optString("bargainor_id");
		}else{
			try {
				// URLDecoder turns, for example, "a%3Db" into "a=b"; a missing InterfaceInfo
				// decodes to "". An encoding error is only printed.
				interfaceInfo = URLDecoder.decode(this.obj.optString("InterfaceInfo"),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		
		
	}
}
