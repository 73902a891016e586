/*
 * Fetches one order's detail after a fixed delay, keeping a progress dialog open until the request
 * returns, and reports the outcome to the caller's Handler. getOrderDetail opens the dialog on the
 * calling thread; a worker thread then sleeps 5 seconds, builds OrderId and ServiceType into JSON
 * and calls the detail API at version "3.0" with the constructor's token. The dialog is closed in
 * both result-code branches, before any message is sent.
 */
package com.velratro.android.business.logic;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.android.library.handler.OrderDetailHandler;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;
import com.britenix.android.game5173.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class PayLogicUtils {
	DialogUtils dialogUtils = null;

	private String paraInfo;
	/**
	 * count is incremented and type set to 5 on the worker thread at each getOrderDetail call.
	 */
	private int count = 0;
	private int type = 0;
	Handler childHandler = null;

	/**
	 * Message codes: 119 for Status "0" with a non-null orderDetail, 331 for any other Status, 444
	 * when the request fails.
	 */
	private static final int ORDERDETAILSUCCESS = 119;
	private static final int ERROR = 444;
	private static final int FAILURE = 331;

	private String token;
	private Activity act;
	private String AccessSecret;
	private String AccessToken;
	private String orderIdValue;
	private String serviceType;
	

	/**
	 * act serves both as the owner of the progress dialog and as the request context passed to
	 * requestApi.
	 */
	public PayLogicUtils(Activity act, String AccessSecret,
			String token, String AccessToken, String orderIdValue,String serviceType,
			Handler childHandler) {
		super();
		this.act = act;
		dialogUtils = new DialogUtils(act);
		this.AccessSecret = AccessSecret;
		this.token = token;
		this.AccessToken = AccessToken;
		this.orderIdValue = orderIdValue;
		this.serviceType = serviceType;
		this.childHandler = childHandler;
	}

	public void getOrderDetail() {

		dialogUtils.openProgressDialog("正在加载数据，请稍候...");
		new Thread() {
			@Override
			public void run() {
				count++;
				try {
					// The 5000 ms wait comes before the request is built; an interrupt is only
					// printed, and the request then goes ahead at once.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				type = 5;
				Map<String, String> res = new HashMap<String, String>();
				try {
					JSONStringer jsonStringer = new JSONStringer().object();
					jsonStringer.key("OrderId").value(orderIdValue);
					jsonStringer.key("ServiceType").value(serviceType);
					paraInfo = jsonStringer.endObject().toString();

				} catch (JSONException e) {
					e.printStackTrace();

				}
				final String requestUrl = AppConfig.restApiUrl;

				OrderDetailHandler orderDetailHandler = (OrderDetailHandler) HttpRequester
						.requestApi(act, new OrderDetailHandler(),
								"Velratro.trade.order.detail.get", paraInfo, "3.0",
								token, null, requestUrl);
				if (1 == HttpRequester.resultCode.get()) {
					dialogUtils.closeProgressDialog();
					if ("0".equals(orderDetailHandler.Status)) {

						Message message;
						// When Status is "0" but orderDetail is null, the dialog is closed and no
						// message is sent at all.
						if (orderDetailHandler.orderDetail != null) {
							message = childHandler.obtainMessage();
							message.obj = orderDetailHandler;
							message.what = ORDERDETAILSUCCESS;
							childHandler.sendMessage(message);
						}

					} else {
						// Unlike the other logic classes, a bad Status passes the whole handler as
						// obj rather than just its Status string.
						Message message = childHandler.obtainMessage();
						message.obj = orderDetailHandler;
						message.what = FAILURE;
						childHandler.sendMessage(message);
					}

				} else {
					// A result code other than 1 closes the dialog and posts 444 with no obj.
					dialogUtils.closeProgressDialog();
					childHandler.sendMessage(childHandler
							.obtainMessage(ERROR));
				}

			}
		}.start();

	};
}
