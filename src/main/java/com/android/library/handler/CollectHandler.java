/*
 * Reads one page of a user's collected items: the outer Status and FeedBackResult, then from
 * BizResult the paging values CurrentPage, CurrentPageSize, TotalPage and TotalCount, and the List
 * array turned into Collect objects in collectList. Every value is read with get*, so the first
 * missing key or wrong type ends parsing and keeps whatever was set so far. The paging numbers
 * stay as strings.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectHandler extends ApiResponse{
	
	public String FeedBackResult = null;
	public List<Collect> collectList = null;//收藏商品
	public String TotalPage;//页数
	public String TotalCount;//订单总数
	public String CurrentPageSize;//每页的订单数
	public String CurrentPage;//当前页码
	public Collect collect;
	
	JSONObject obj;
	JSONArray objs;
	
	@Override
	public void parse(JSONArray json) {
		
	}

	/*
	 * Collect 商品属性
	 */
	@Override
	public void parse(JSONObject obj) { 
		try {
			Status = obj.getString("Status");
			FeedBackResult = obj.getString("FeedBackResult");
			// A missing BizResult throws here and is caught below, so collectList and the paging
			// fields keep their earlier values.
			if(obj.getJSONObject("BizResult") != null){
				JSONObject pageObj = obj.getJSONObject("BizResult");
				CurrentPage = pageObj.getString("CurrentPage");
				CurrentPageSize = pageObj.getString("CurrentPageSize");
				TotalPage = pageObj.getString("TotalPage");
				TotalCount = pageObj.getString("TotalCount");
				objs = pageObj.getJSONArray("List");
				collectList = new ArrayList<Collect>();
			}
				
			// Reached only after List was read, since any earlier failure jumps to the catch; an
			// empty List leaves collectList empty.
			if (objs != null){
				for (int i = 0; i < objs.length(); i++) {
					collect = new Collect();
					// Each element is also stored in the obj field, which ends up holding the last
					// item parsed.
					JSONObject collectObj = this.obj = objs.getJSONObject(i);
					collect.Id = collectObj.getString("Id");
					collect.BizofferId = collectObj.getString("BizofferId");
					collect.BizofferName = collectObj.getString("BizofferName");
					collect.AreaName = collectObj.getString("AreaName");
					collect.CateId = collectObj.getString("CateId");
					collect.CateName = collectObj.getString("CateName");
					collect.ServiceType = collectObj.getString("ServiceType");
					collect.CreatedDate = collectObj.getString("CreatedDate");
					collect.DueDate = collectObj.getString("DueDate");
					collect.GameId = collectObj.getString("GameId");
					collect.ServerName = collectObj.getString("ServerName");
					collect.GameName = collectObj.getString("GameName");
					collect.Price = collectObj.getString("Price");
					collect.Quantity = collectObj.getString("Quantity");
					collect.RaceId = collectObj.getString("RaceId");
					collect.RaceName = collectObj.getString("RaceName");
					collect.RaceName = collectObj.getString("RaceName");
					collect.ServerId = collectObj.getString("ServerId");
					collect.ServerName = collectObj.getString("ServerName");
					collect.Sign = collectObj.getString("Sign");
					collect.TotalMny = collectObj.getString("TotalMny");
					
					collectList.add(collect);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	/**
	 * One collected item as read from the List array; every value stays as the server's string,
	 * including Price, Quantity and TotalMny, and isSelect is not taken from the JSON.
	 */
	public class Collect{
		public String Id;
		public String BizofferId;//商品ID
		public String BizofferName;//商品Name
		public String CateId;//游戏类型ID
		public String CateName;//游戏类型名称
		public String ServiceType;//服务类型
		public String CreatedDate;//开始时间
		public String DueDate;//结束时间
		public String GameName;
		public String GameId;
		public String ServerName;//服名称
		public String ServerId;//服ID
		public String Quantity;//数量
		public String Price;//单价
		public String TotalMny;//总金额
		public String Sign;//标记
		public String RaceId;				//职业ID	
		public String RaceName;				//职业名称
		public String AreaName;
		public String AreaId;
		
		public boolean isSelect = false;//选择
	}
}
