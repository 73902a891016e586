/*
 * Runs buyer-side order requests on background threads and reports each outcome to the caller's
 * Handler as a Message. Each public method builds a JSON parameter object with JSONStringer, calls
 * HttpRequester.requestApi with an API method name and the user token, then checks the requester's
 * shared result code and the parsed handler's Status. A Status of "0" sends the parsed handler
 * with a success code, any other Status sends the Status string with a failure code, and a result
 * code other than 1 sends a bare error code. The token is read from user preferences when the
 * object is built, and the detail request reads it again just before sending.
 */
package com.velratro.android.business.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.android.library.handler.ArbitrateCancelHandler;
import com.android.library.handler.OrderDetailHandler;
import com.android.library.handler.OrderHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class OrderManagerLogicUtils {
	/**
	 * Receives every result; callers switch on what: 801/802/803 for the order list, 601/602/603
	 * for the detail, 8/9 for the confirm call.
	 */
	Handler childHandler;
	Context context;

	/**
	 * Taken from userPrefs under "Token" in either constructor; get_OrderDetailInfo overwrites it
	 * from the same key on its worker thread.
	 */
	String token;
	/**
	 * Read once from commonPrefs when the object is created, defaulting to an empty string when
	 * the key is absent.
	 */
	String AccessToken = ActivityManagerTool.commonPrefs.getString(
			"AccessToken", "");
	String AccessSecret = ActivityManagerTool.commonPrefs.getString(
			"AccessSecret", "");

	OrderHandler orderhandler;
	OrderDetailHandler orderdetailhandler;
	ArbitrateCancelHandler arbitraHandler = null;
	/**
	 * Optional; the two query methods make it visible only when it is non-null, and confirm never
	 * touches it.
	 */
	ProgressBar prob;
	int CONFIRM_SUC = 8;// 确认收货成功
	int CONFIRM_FIAL = 9;// 确认收货失败

	public OrderManagerLogicUtils(Handler childHandler, ProgressBar prob) {
		this.childHandler = childHandler;
		this.token = ActivityManagerTool.userPrefs.getString("Token", "");
		this.prob = prob;
	}

	/**
	 * Leaves prob null, so the query methods skip showing a progress bar.
	 */
	public OrderManagerLogicUtils(Handler childHandler) {
		this.childHandler = childHandler;
		this.token = ActivityManagerTool.userPrefs.getString("Token", "");

	}

	/**
	 * Fetches the buyer order list off the calling thread; a null oc, minDateStr or maxDateStr
	 * simply omits that key, while p is always written.
	 */
	public void get_Orderinfo(final String oc, final String minDateStr,
			final String maxDateStr, final String p) {
		if (prob != null) {
			prob.setVisibility(View.VISIBLE);
		}
		new Thread() {
			@Override
			public void run() {
				Map<String, String> res = new HashMap<String, String>();
				String paraInfo = null;

				try {
					JSONStringer jsonStringer = new JSONStringer().object();
					if (oc != null) {
						jsonStringer.key("oc").value(oc);
					}

					// orderType is always "buyer" and ps is fixed at "15"; gm, ga, raceid and ts
					// are always sent as empty strings.
					jsonStringer.key("orderType").value("buyer");
					if (minDateStr != null) {
						jsonStringer.key("minDateStr").value(minDateStr);
					}

					if (maxDateStr != null) {
						jsonStringer.key("maxDateStr").value(maxDateStr);
					}

					jsonStringer.key("ps").value("15");
					jsonStringer.key("p").value(p);
					jsonStringer.key("gm").value("");
					jsonStringer.key("ga").value("");
					jsonStringer.key("raceid").value("");
					jsonStringer.key("ts").value("");
					paraInfo = jsonStringer.endObject().toString();

				} catch (JSONException e) {
					e.printStackTrace();

				}
				final String requestUrl = AppConfig.restApiUrl;

				// Blocks this worker thread until the call returns; the result is kept in the
				// orderhandler field as well as posted in the message.
				orderhandler = (OrderHandler) HttpRequester.requestApi(context,
						new OrderHandler(), "velratro.trade.order.get",
						paraInfo, null, token, null, requestUrl);
				// The shared result code is read after the call: 1 leads to the Status check,
				// anything else posts 803 with no obj.
				if (1 == HttpRequester.resultCode.get()) {

					Message message = childHandler.obtainMessage();
					// Example: Status "0" posts 801 with the handler as obj; Status "5" posts 802
					// with the string "5" as obj.
					if ("0".equals(orderhandler.Status)) {
						message.what = 801;
						message.obj = orderhandler;
						childHandler.sendMessage(message);
					} else {
						message.what = 802;
						message.obj = orderhandler.Status;
						childHandler.sendMessage(message);
					}
				} else {
					childHandler.sendMessage(childHandler
							.obtainMessage(803));
				}

			}

		}.start();

	}

	/**
	 * Fetches one order's detail at API version "3.0"; a null OrderId or ServiceType drops that
	 * key, and orderType is always "buyer".
	 */
	public void get_OrderDetailInfo(final String OrderId,final String ServiceType) {
		if(prob != null){
			prob.setVisibility(View.VISIBLE);
		}
		new Thread() {
			@Override
			public void run() {
				Map<String, String> res = new HashMap<String, String>();
				String paraInfo = null;

				try {
					JSONStringer jsonStringer = new JSONStringer().object();
					if (OrderId != null) {
						jsonStringer.key("OrderId").value(OrderId);
					}
					jsonStringer.key("orderType").value("buyer");
					if (ServiceType != null) {
						jsonStringer.key("ServiceType").value(ServiceType);
					}
					paraInfo = jsonStringer.endObject().toString();

				} catch (JSONException e) {
					e.printStackTrace();

				}
				final String requestUrl = AppConfig.restApiUrl;
				// Re-read on the worker thread so that a token saved after construction is the one
				// sent.
				token = ActivityManagerTool.userPrefs.getString("Token", "");
				orderdetailhandler = (OrderDetailHandler) HttpRequester
						.requestApi(context, new OrderDetailHandler(),
								"Velratro.trade.order.detail.get", paraInfo, "3.0",
								token, null, requestUrl);
				// Posts 601 with the handler on Status "0", 602 with the Status string otherwise,
				// and 603 with no obj when the result code is not 1.
				if (1 == HttpRequester.resultCode.get()) {
					Message message = childHandler.obtainMessage();
					if ("0".equals(orderdetailhandler.Status)) {
						message.what = 601;
						message.obj = orderdetailhandler;
						childHandler.sendMessage(message);
					} else {
						message.what = 602;
						message.obj = orderdetailhandler.Status;
						childHandler.sendMessage(message);
					}
				} else {
					childHandler.sendMessage(childHandler
							.obtainMessage(603));
				}

			}

		}.start();

	}
	/**
	 * Confirms receipt for one order without a progress bar; a result code other than 1 posts
	 * CONFIRM_FIAL with no obj, so receivers of code 9 must allow obj to be either a Status string
	 * or null.
	 */
	public void confirm(final String orderId)

	{

		new Thread() {
			@Override
			public void run() {
				Map<String, String> res = new HashMap<String, String>();
				String paraInfo = null;

				try {
					JSONStringer jsonStringer = new JSONStringer().object();

					// Written unconditionally, so a null orderId is still sent under OrderId.
					jsonStringer.key("OrderId").value(orderId);

					paraInfo = jsonStringer.endObject().toString();

				} catch (JSONException e) {
					e.printStackTrace();

				}
				final String requestUrl = AppConfig.restApiUrl;

				arbitraHandler = (ArbitrateCancelHandler) HttpRequester
						.requestApi(context, new ArbitrateCancelHandler(),
								"Velratro.trade.order.card.rcv.confirm",
								paraInfo, null, token, null, requestUrl);
				if (1 == HttpRequester.resultCode.get()) {

					Message message = childHandler.obtainMessage();
					if ("0".equals(arbitraHandler.Status)) {
						message.what = CONFIRM_SUC;
						message.obj = arbitraHandler;
						childHandler.sendMessage(message);
					} else {
						message.what = CONFIRM_FIAL;
						message.obj = arbitraHandler.Status;
						childHandler.sendMessage(message);
					}
				} else {
					childHandler.sendMessage(childHandler
							.obtainMessage(CONFIRM_FIAL));
				}

			}

		}.start();

	}
}
