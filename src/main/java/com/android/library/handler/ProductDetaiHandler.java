/*
 * Reads a product detail reply into flat public String fields, using optString so missing keys
 * become empty strings rather than errors. The fields under BizResult are filled only when
 * BizResult is an object; the Signs and TCImagePaths arrays are then turned into signList and
 * equlist. The class and its nested types are Serializable and the JSON holders are transient, so
 * a serialized copy keeps the parsed strings and lists but not the JSON objects.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetaiHandler extends ApiResponse implements Serializable {

	public String BasicType;
	public String PostUserName;
	public String BizOfferId;
	public String Title;
	public String Price;
	public String StoreQty;
	public String GameId;
	public String GameName;
	public String GuaranteeService;
	public String CreditValue;
	public String TotalCreditGrade;
	public String TransQty;
	public String CancelQty;
	public String HighRatio;
	public String MidRatio;
	public String LowRatio;
	public String AreaName;
	public String ServerName;
	public String MobileIconUrl;
	public String PostUserId;
	public String BizofferProperty;
	// 采用不参与结算的状态值
	public String notBuyStatu;
	public String FeedBackResult;
	public String ChargeType; // 收费规范
	public String ChargeDate;// 收费日期
	/**
	 * Transient, so serialization carries only the parsed lists in equlist and signList.
	 */
	public transient JSONArray Tcimagepaths;
	public transient JSONArray Sings;
	public ArrayList<TCImagePaths> equlist;
	public ArrayList<Sign> signList;
	public transient JSONObject obj_equ;
	public transient JSONObject obj;
	transient JSONObject jsonOb;
	// 点卡游戏信息
	public String FaceValue;// 卡类面值
	public String GameMoneyQuantity;// 成交后游戏币数量
	public String GameMoneyUnit;// 游戏币单位
	public String TransactionRecords; // 交易说明
	public String gameRestoreInfo; // 游戏所属区服信息
	public String SignClew; // 商品属性特征

	public class TCImagePaths implements Serializable {
		public String OriginalUrl;
		public String ThumbnailUrl;
	}

	public class Sign implements Serializable {
		public String Id;
		public String Value;
	}

	@Override
	public void parse(JSONObject object) {
		// Status is inherited from ApiResponse; optString here and below means a missing top-level
		// key yields an empty string, and JSONException never escapes this method.
		Status = object.optString("Status");
		FeedBackResult = object.optString("FeedBackResult");
		jsonOb = object.optJSONObject("BizResult");
		if (jsonOb != null) {
			BasicType = jsonOb.optString("BasicType");
			PostUserName = jsonOb.optString("PostUserName"); // 卖家名称
			BizOfferId = jsonOb.optString("BizOfferId"); // 商品id
			Title = jsonOb.optString("Title"); // 商品名称
			Price = jsonOb.optString("Price"); // 商品单价
			StoreQty = jsonOb.optString("StoreQty"); // 商品库存数量
			GameId = jsonOb.optString("GameId"); // 游戏id
			GameName = jsonOb.optString("GameName"); // 游戏名称
			GuaranteeService = jsonOb.optString("GuaranteeService"); // 发货方式
			CreditValue = jsonOb.optString("CreditValue");
			TotalCreditGrade = jsonOb.optString("TotalCreditGrade"); // 卖家信用等级
			TransQty = jsonOb.optString("TransQty"); // 成交数量
			CancelQty = jsonOb.optString("CancelQty"); // 撤销数量
			HighRatio = jsonOb.optString("HighRatio"); // 好评率
			MidRatio = jsonOb.optString("MidRatio"); // 中评率
			LowRatio = jsonOb.optString("LowRatio"); // 差评率
			AreaName = jsonOb.optString("AreaName"); // 区域名称
			ServerName = jsonOb.optString("ServerName"); // 区服名称

			MobileIconUrl = jsonOb.optString("MobileIconUrl");
			PostUserId = jsonOb.optString("PostUserId");
			BizofferProperty = jsonOb.optString("BizofferProperty");
			notBuyStatu = jsonOb.optString("NotBuyStatus");

			// getJSONArray throws when Signs is missing or not an array, and the empty catch then
			// leaves signList as it was; an exception inside the loop keeps the signs already
			// added. In both cases parsing goes on to the image paths.
			try {
				Sings = jsonOb.getJSONArray("Signs");
				if (Sings != null) {
					signList = new ArrayList<ProductDetaiHandler.Sign>();
					for (int i = 0; i < Sings.length(); i++) {
						obj = Sings.optJSONObject(i);
						Sign sign = new Sign();
						sign.Id = obj.optString("Id");
						sign.Value = obj.optString("Value");
						signList.add(sign);
					}
				}
			} catch (Exception ex) {

			}

			// optJSONArray returns null when TCImagePaths is absent, so equlist is left untouched
			// rather than replaced. This block has no try, so an exception raised in its loop
			// propagates to the caller of parse.
			Tcimagepaths = jsonOb.optJSONArray("TCImagePaths");
			if (Tcimagepaths != null) {
				equlist = new ArrayList<ProductDetaiHandler.TCImagePaths>();
				for (int i = 0; i < Tcimagepaths.length(); i++) {
					obj_equ = Tcimagepaths.optJSONObject(i);
					TCImagePaths paths = new TCImagePaths();
					paths.OriginalUrl = obj_equ.optString("OriginalUrl");
					paths.ThumbnailUrl = obj_equ.optString("ThumbnailUrl");
					equlist.add(paths);
				}
			}
		}

	}

	@Override
	public void parse(JSONArray array) {
	}

}
