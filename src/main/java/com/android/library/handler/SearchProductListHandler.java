/*
 * Parses a paged product search reply: page receives the paging counters from BizResult, and
 * productlist receives one ProductListPojo per OfferList entry. Both objects stay on the handler
 * and are reused, so getPage and getProductlist return the same instances, whose contents each
 * parse overwrites. Parsing returns early, leaving them untouched, when BizResult is null. A
 * missing required key throws JSONException, which is printed and ends parsing with whatever was
 * filled so far.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductListHandler extends ApiResponse {
	List<ProductListPojo> productlist;
	public String FeedBackResult="";
	ProductListPojo productPojo;
	JSONArray objs;
	JSONObject obj;
	/**
	 * Zero counts and a page size of 10 are what getPage reports before any parse succeeds.
	 */
	Page page = new Page();

	public class Page {
		public int totalcount = 0;
		public int totalpage = 0;
		public int currentpage = 0;
		public int currentpagesize = 10;
	}

	public class ProductListPojo {
		public String id;
		public String Name;
		public String gameId;
		public String areaId;
		public String serverId;
		public String raceId;
		public String GameName;
		public String AreaName;
		public String ServerName;
		public String RaceName;
		public String CateName;
		public String SubCateName;
		public String Sign;
		public String SellerCreditGrade;
		public String Price;
		public String Quantity;
		public String ServiceType;
		public String RealItemPrice;
		public String UnitName;
		public String PriceDescribe;
		public String MobileIconUrl;
		public String BizofferBasicType;
	}

	@Override
	public void parse(JSONObject object) {
		try {
			Status = object.getString("Status");
			FeedBackResult = object.getString("FeedBackResult");
			// isNull covers both a missing key and a JSON null; the string check also catches a
			// BizResult whose text is null.
			if (object.isNull("BizResult")||"null".equals(object.getString("BizResult"))) {
				return;
			}
			JSONObject temp = object.getJSONObject("BizResult");
			if ("null".equals(temp)||"".equals(temp)||temp==null) {
				return;
			}
			if (page == null) {
				page = new Page();
			}

			// The four counters are read before OfferList, so a reply with paging but no OfferList
			// updates page yet keeps the old product list.
			page.totalcount = temp.getInt("TotalCount");
			page.totalpage = temp.getInt("TotalPage");
			page.currentpage = temp.getInt("CurrentPage");
			page.currentpagesize = temp.getInt("CurrentPageSize");

			objs = temp.getJSONArray("OfferList");
			
			if (productlist == null) {
				productlist = new ArrayList<ProductListPojo>();
			}
			productlist.removeAll(productlist);// 清空
			for (int i = 0; i < objs.length(); i++) {
				obj = objs.getJSONObject(i);
				productPojo = new ProductListPojo();
				productPojo.id = obj.getString("Id");
				productPojo.Name = obj.getString("Name");
				productPojo.gameId = obj.getString("GameId");
				productPojo.areaId = obj.getString("AreaId");
				productPojo.serverId = obj.getString("ServerId");
				productPojo.raceId = obj.getString("RaceId");
				productPojo.GameName = obj.getString("GameName");
				productPojo.AreaName = obj.getString("AreaName");
				productPojo.ServerName = obj.getString("ServerName");
				productPojo.RaceName = obj.getString("RaceName");
				// CateName and BizofferBasicType use optString and may be absent. Every other
				// field except MobileIconUrl is required, and a missing one aborts the rest of the
				// list.
				productPojo.CateName = obj.optString("CateName");
				productPojo.SubCateName = obj.getString("SubCateName");
				productPojo.Sign = obj.getString("Sign");
				productPojo.SellerCreditGrade = obj
						.getString("SellerCreditGrade");
				productPojo.Price = obj.getString("Price");
				productPojo.Quantity = obj.getString("Quantity");
				productPojo.ServiceType = obj.getString("ServiceType");
				productPojo.RealItemPrice = obj.getString("RealItemPrice");
				productPojo.UnitName = obj.getString("UnitName");
				productPojo.PriceDescribe = obj.getString("PriceDescribe");
				productPojo.BizofferBasicType = obj.optString("BizofferBasicType");
				// A missing or null MobileIconUrl becomes an empty string, so callers need no null
				// check.
				if (!obj.isNull("MobileIconUrl")) {
					productPojo.MobileIconUrl = obj.getString("MobileIconUrl");
				} else {
					productPojo.MobileIconUrl = "";
				}
				productlist.add(productPojo);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override

	public void parse(JSONArray array) {
	}

	/**
	 * Returns null until a parse first reaches OfferList.
	 */
	public List<ProductListPojo> getProductlist() {
		return productlist;
	}

	public Page getPage() {

		return page;
	}

}
