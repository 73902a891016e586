/*
 * Parses one page of orders: Status and FeedBackResult, then paging counts and OrderList from
 * BizResult, building one Order per array entry. Every Order key except CancelUnPaidTime is
 * required. A missing key throws to the single catch, which prints it and stops the loop, so
 * orderList keeps only the orders completed before it.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHandler extends ApiResponse {

    /**
     * Assigned only inside the BizResult branch; on a fresh handler with no BizResult it stays
     * null, the loop is skipped and orderList stays null.
     */
    JSONArray objs;
    JSONObject obj;
    public String FeedBackResult = null;
    /**
     * Paging values are kept as the strings the response gives.
     */
    public String CurrentPage;
    public String CurrentPageSize;
    public String TotalPage;
    public String TotalCount;
    public ArrayList<Order> orderList = null;
    /**
     * Refers to the last Order built, which may be one abandoned part way after a missing key.
     */
    public Order buyOrder;

    @Override
    public void parse(JSONObject json) {
        try {
            Status = json.getString("Status");
            FeedBackResult = json.getString("FeedBackResult");
            // optJSONObject returns null when BizResult is absent or not an object, so such a
            // response skips paging without throwing.
            if (json.optJSONObject("BizResult") != null) {
                JSONObject js = json.getJSONObject("BizResult");
                // All four paging keys are required; a missing one throws before OrderList is
                // read, leaving orderList null.
                CurrentPage = js.getString("CurrentPage");
                CurrentPageSize = js.getString("CurrentPageSize");
                TotalPage = js.getString("TotalPage");
                TotalCount = js.getString("TotalCount");
                objs = js.getJSONArray("OrderList");
            }
            if (objs != null) {
                // The list exists before the loop, so an empty OrderList gives an empty list; e.g.
                // if entry 3 lacks CardType, the list holds entries 1 and 2.
                orderList = new ArrayList<Order>();
                for (int i = 0; i < objs.length(); i++) {
                    buyOrder = new Order();
                    obj = objs.getJSONObject(i);
                    buyOrder.Id = obj.getString("Id");
                    buyOrder.Name = obj.getString("Name");
                    buyOrder.RawSum = obj.getString("RawSum");
                    buyOrder.Quantity = obj.getString("Quantity");
                    buyOrder.OrderFlowStatus = obj.getString("OrderFlowStatus");
                    buyOrder.OrderFlowStatusValue = obj.getString("OrderFlowStatusValue");
                    buyOrder.OrderPayStatusValue = obj.getString("OrderPayStatusValue");
                    buyOrder.GameId = obj.getString("GameId");
                    buyOrder.AreaId = obj.getString("AreaId");
                    buyOrder.ServerId = obj.getString("ServerId");
                    buyOrder.GameName = obj.getString("GameName");
                    buyOrder.AreaName = obj.getString("AreaName");
                    buyOrder.ServerName = obj.getString("ServerName");
                    buyOrder.BasicType = obj.getString("BasicType");
                    buyOrder.ServiceType = obj.getString("ServiceType");
                    buyOrder.CardType = obj.getString("CardType");
                    // The only optional key per order; when absent it becomes "".
                    buyOrder.CancelUnPaidTime = obj.optString("CancelUnPaidTime");
                    orderList.add(buyOrder);
                }
            }

            String status = Status;
            String feedBackResult = FeedBackResult;

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void parse(JSONArray json) {
    }

    public class Order {
        public String Id;
        public String Name;
        public String RawSum;
        public String Quantity;
        public String OrderFlowStatus;
        public String OrderFlowStatusValue;
        public String OrderPayStatusValue;
        public String GameId;
        public String AreaId;
        public String ServerId;
        public String GameName;
        public String AreaName;
        public String ServerName;
        public String ServiceType;
        public String BasicType;
        public String CancelUnPaidTime;

        public String CardType;
    }

}
