/*
 * Copies one order's fields from a response into an OrderDetail, along with its CardMember list.
 * parse reads Status and FeedBackResult from the top level, then copies BizResult keys into a new
 * OrderDetail. Keys read with getString are required: a missing one throws to the outer catch,
 * which prints it and leaves every later field null. Keys read with optString become "" when
 * absent. Groups wrapped in their own try, such as the card list, can fail without stopping the
 * rest.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailHandler extends ApiResponse {
	

	JSONArray jsonarray;
	JSONObject obj;
	JSONObject objs;
	/**
	 * Refers to the last CardMember built by parse, including one whose keys failed part way.
	 */
	public CardMember cardMember;
	public String FeedBackResult = null;
	/**
	 * Stays null until BizResult is read; it is assigned before its fields, so a failed parse can
	 * leave it partly filled.
	 */
	public OrderDetail orderDetail = null;

	@Override
	public void parse(JSONObject json) {
		try {
			Status = json.getString("Status");
			FeedBackResult = json.getString("FeedBackResult");
			obj = json.getJSONObject("BizResult");
			if (obj != null) {
				orderDetail = new OrderDetail();
				orderDetail.OrderId = obj.optString("OrderId");
				// CreatedDate is required; e.g. a BizResult without it leaves orderDetail holding
				// only OrderId, with every later field null.
				orderDetail.CreatedDate = obj.getString("CreatedDate");
				orderDetail.PayDate = obj.optString("PayDate");
				orderDetail.ConfirmDate =  obj.optString("ConfirmDate");
				orderDetail.GameName = obj.optString("GameName");
				orderDetail.AreaName = obj.optString("AreaName");
				orderDetail.Name = obj.optString("Name");
				orderDetail.RoleName = obj.optString("RoleName");
				orderDetail.ServerName = obj.optString("ServerName");
				// TotalPrice, Qty and OrderFlowStatus are required, as are OrderFlowStatusValue
				// and BizOfferContent below.
				orderDetail.TotalPrice = obj.getString("TotalPrice");
				orderDetail.Qty = obj.getString("Qty");
				orderDetail.OrderFlowStatus = obj.getString("OrderFlowStatus");
				orderDetail.CancelUnPaidTime = obj.optString("CancelUnPaidTime");
				orderDetail.chargeTime = obj.optString("ChargeTime");
				orderDetail.ReceiveTime = obj.optString("ReceiveTime");
				orderDetail.ServiceType = obj.optString("ServiceType");
				orderDetail.BasicType = obj.optString("BasicType");
				orderDetail.CardPwdChargeUrl = obj.optString("CardPwdChargeUrl");
				
				orderDetail.OrderFlowStatusValue = obj.getString("OrderFlowStatusValue");
				orderDetail.BizOfferContent = obj.getString("BizOfferContent");
				
				orderDetail.GameUserName = obj.optString("GameUserName");
				orderDetail.buyerCancelReason = obj.optString("BuyerCancelReason");
				orderDetail.sellerCancelReason = obj.optString("SellerCancelReason");
				
				orderDetail.FinishTime = obj.optString("FinishTime");
				
				// Each of these keys has its own try, so a missing one leaves just that field null
				// and the reads after it still run.
				try
				{
					orderDetail.BizOfferId = obj.getString("BizOfferId");
				}catch(Exception e){}
				try
				{
					orderDetail.CardType = obj.getString("CardType");
				}catch(Exception e){}
				try
				{
					// The OrderStatus key is stored in OrderStatusValue.
					orderDetail.OrderStatusValue = obj.getString("OrderStatus");
				}catch(Exception e){}
				try
				{
					orderDetail.PayStatus = obj.getString("PayStatus");
				}catch(Exception e){}
				
				try
				{
					orderDetail.TradeStatus = obj.getString("TradeStatus");
				}catch(Exception e){}
				try
				{
					orderDetail.CardStatus = obj.getString("CardStatus");
				}catch(Exception e){}
				try
				{
					orderDetail.TradeStatusDesc = obj.getString("TradeStatusDesc");
				}catch(Exception e){}
				try
				{
					orderDetail.SignKey = obj.getString("SignKey");
				}catch(Exception e){}
				
				try
				{
					// optString does not throw for a missing key, so these three become "" when
					// absent.
					orderDetail.BuyerGameRole =  obj.optString("BuyerGameRole");
					orderDetail.DeliverPlaceImageUrl = obj.optString("DeliverPlaceImageUrl");
					orderDetail.DeliverPlaceName = obj.optString("DeliverPlaceName");
				}catch(Exception e){}
				
				try {
					// CardMemberList is created only after the array is read, so a missing array
					// leaves it null rather than empty.
					jsonarray = obj.getJSONArray("CardMemberList");
					if (jsonarray != null && !"".equals(jsonarray)) {
						orderDetail.CardMemberList = new ArrayList<OrderDetailHandler.CardMember>();
						// A member is added only after all eight keys are read; e.g. if the third
						// lacks UsedTime, the list keeps the first two and the exception is
						// swallowed.
						for (int i = 0; i < jsonarray.length(); i++) {
							objs = jsonarray.getJSONObject(i);
							cardMember = new CardMember();
							cardMember.CardId = objs.getString("CardId");
							cardMember.CardNumber = objs.getString("CardNumber");
							cardMember.CardPwd = objs.getString("CardPwd");
							cardMember.BizOfferId = objs.getString("BizOfferId");
							cardMember.ExpireTime = objs.getString("ExpireTime");
							cardMember.IsUsed = objs.getString("IsUsed");
							cardMember.OrderId = objs.getString("OrderId");
							cardMember.UsedTime = objs.getString("UsedTime");
							orderDetail.CardMemberList.add(cardMember);
						}
					}
				} catch (Exception e) {
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void parse(JSONArray json) {

	}

	/**
	 * Holds one order; as a non-static inner class, code outside the handler needs a handler
	 * instance to create it.
	 */
	public class OrderDetail {
		public String OrderId;
		public String CreatedDate;
		public String PayDate;
		public String ConfirmDate;
		public String GameName;
		public String AreaName;
		public String Name;
		public String RoleName;
		public String ServerName;
		public String TotalPrice;
		public String Qty;
		public String OrderFlowStatus;
		public String CancelUnPaidTime;
		public String chargeTime;
		public String ReceiveTime;
		public String ServiceType;
		public String BasicType;
		public String BuyerBattleNetId;
		public String BuyerGameAccount;
		public String CardPwdChargeUrl;

		public String BizOfferId;
		public String CardType;
		public String OrderFlowStatusValue;
		public String OrderStatusValue;
		public String BizOfferContent;
		public String PayStatus;
		public String TradeStatus;
		public String CardStatus;
		public String TradeStatusDesc;
		public String SignKey;
		
        public String BuyerGameRole;
        
        public String DeliverPlaceImageUrl;
        public String DeliverPlaceName;
        public String GameUserName;
        
        public String buyerCancelReason; //买家取消订单返回的原因
        public String sellerCancelReason; //卖家取消订单返回的原因
        
		public List<CardMember> CardMemberList;
		
		public String FinishTime;
	}

	/**
	 * One entry from CardMemberList; it is also an inner class tied to a handler instance.
	 */
	public class CardMember {
		public String CardId;
		public String CardNumber;
		public String CardPwd;
		public String BizOfferId;
		public String ExpireTime;
		public String IsUsed;
		public String OrderId;
		public String UsedTime;
		
		/**
		 * Starts false for every parsed member; parse never changes it.
		 */
		public boolean isShow = false;
	}
}
