/*
 * Reads buyer evaluations from BizResult.RemarkList into a list of Evaluation records. The handler
 * and Evaluation both implement Serializable, and the JSON working fields are transient, so a
 * serialized handler carries FeedBackResult, the list and item but not the JSON objects.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationHandler extends ApiResponse implements Serializable{

	public String FeedBackResult = null;
	public ArrayList<Evaluation> EvaluationList;
	public Evaluation item;
	transient JSONObject obj;
	transient JSONArray objs;

	/**
	 * Static, so it holds no reference to an enclosing handler; every field stays as the server's
	 * string, including BuyerGrade and Datetime.
	 */
	public static class Evaluation implements Serializable{
		public String UserId;
		public String UserName;
		public String BuyerGrade;
		public String Content;
		public String Datetime;
		public String bizofferId;
		public String bizofferName;
	}

	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject object) {
		try {
			// The list is created before any key is read, so callers get an empty list rather than
			// null when parsing fails early.
			EvaluationList = new ArrayList<EvaluationHandler.Evaluation>();
			Status = object.getString("Status");
			FeedBackResult = object.getString("FeedBackResult");
			
			obj = object.getJSONObject("BizResult");
			if (obj != null){
				objs = obj.getJSONArray("RemarkList");
				if (objs != null) {
					for (int i = 0; i < objs.length(); i++) {
						// obj is reused: it first holds BizResult, then each remark in turn.
						obj = objs.getJSONObject(i);
						item = new Evaluation();
						item.UserId = obj.getString("UserId");
						item.UserName = obj.getString("UserName");
						item.BuyerGrade = obj.getString("BuyerGrade");
						item.Content = obj.getString("Content");
						item.Datetime = obj.getString("Datetime");
						item.bizofferId = obj.getString("bizofferId");
						item.bizofferName = obj.getString("bizofferName");
						EvaluationList.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

}
