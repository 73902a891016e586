/*
 * Builds investigalist, a list of InvestigationInfo each carrying its list of
 * InvestigationItemInfos, from BizResult.Response when the top-level Status is "0".
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvestigationHandler extends ApiResponse {

	public String FeedBackResult = "";
	public String Status = "";

	JSONArray Response;
	JSONArray Investigationinfos;
	JSONObject BizResult;
	public List<InvestigationInfo> investigalist;
	InvestigationInfo investinfo;
	public List<InvestigationItemInfos> ininfo;
	InvestigationItemInfos tabinfo;
	JSONObject response_b;
	JSONObject intabsinfo;

	@Override
	public void parse(JSONArray resData) {

	}

	@Override
	public void parse(JSONObject resData) {
		// Made anew on each call, so a reply with another Status, or without Response, yields an
		// empty list.
		investigalist = new ArrayList<InvestigationInfo>();
		FeedBackResult = resData.optString("FeedBackResult");
		Status = resData.optString("Status");
		BizResult = resData.optJSONObject("BizResult");
		if (Status.equals("0")) {
			Response = BizResult.optJSONArray("Response");
			if (Response != null) {
				for (int i = 0; i < Response.length(); i++) {
					investinfo = new InvestigationInfo();
					// Each survey gets its own item list; after the loop the ininfo field refers
					// to the last survey's list.
					ininfo = new ArrayList<InvestigationItemInfos>();
					response_b = Response.optJSONObject(i);
					investinfo.Id = response_b.optInt("Id");
					investinfo.Categoryid = response_b.optInt("Categoryid");
					investinfo.Instruction = response_b
							.optString("Instruction");
					investinfo.Name = response_b.optString("Name");
					investinfo.publishtime = response_b
							.optString("publishtime");

					Investigationinfos = response_b
							.optJSONArray("InvestigationItemInfos");
					// Loops over the survey's InvestigationItemInfos array, taking Id as an int
					// and Instruction as a string for each item; optInt gives 0 when Id is
					// missing.
					for (int k = 0; k < Investigationinfos.length(); k++) {
						tabinfo = new InvestigationItemInfos();
						intabsinfo = Investigationinfos.optJSONObject(k);
						tabinfo.Id = intabsinfo.optInt("Id");
						tabinfo.Instruction = intabsinfo
								.optString("Instruction");
						ininfo.add(tabinfo);
					}
					investinfo.ininfo = ininfo;
					investigalist.add(investinfo);
				}
			}
		}
	}

	/**
	 * One survey from Response with its items in ininfo; as a non-static inner class it needs a
	 * handler instance to be created.
	 */
	public class InvestigationInfo {
		public String Name;
		public String publishtime;
		public String Instruction;
		public int Categoryid;
		public int Id;
		public List<InvestigationItemInfos> ininfo;

	}

	public class InvestigationItemInfos {
		public String Instruction;
		public int Id;

	}
}
