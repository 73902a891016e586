/*
 * Reads Status and FeedBackResult, then builds a RechargeInfo from BizResult. Four optional keys
 * are read first, and BizResult's Status and FeedBackResult are required.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值结果handler
 */
public class PayResultHandler extends ApiResponse {
	
	public String FeedBackResult = null;
	public RechargeInfo rechargeinfo;
	
	@Override
	public void parse(JSONObject json) {
		try {

			Status = json.getString("Status");
			FeedBackResult = json.getString("FeedBackResult");
			JSONObject obj = json.getJSONObject("BizResult");
			// Created before any BizResult key is read, so once BizResult exists rechargeinfo is
			// non-null even if later reads fail.
			rechargeinfo = new RechargeInfo();
			// These four reads share one try. Each key is read only when present, so a missing
			// key does not skip the others.
			try
			{
				if(obj.has("ChargeTime"))
				rechargeinfo.receiveTime = obj.getString("ChargeTime");
				if(obj.has("DelayCompensation"))
				rechargeinfo.delayCompensation = obj.getString("DelayCompensation");
				// BizResult's Status is stored twice: here in payStatus when present, and below in
				// Status, where it is required.
				if(obj.has("Status"))
				rechargeinfo.payStatus = obj.getString("Status");
				if(obj.has("OrderStatus"))
				rechargeinfo.orderStatus = obj.getString("OrderStatus");
				
			}catch(Exception e)
			{
			}
			// A missing Status or FeedBackResult here throws to the outer catch, which prints it;
			// the optional values already read are kept.
			rechargeinfo.Status = obj.getString("Status");
			rechargeinfo.FeedBackResult = obj.getString("FeedBackResult");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void parse(JSONArray json) {

	}
	
	public class RechargeInfo {
		public String receiveTime;
		public String delayCompensation;
		public String payStatus;
		public String orderStatus;
		public String Status;
		public String FeedBackResult;
	}

}
