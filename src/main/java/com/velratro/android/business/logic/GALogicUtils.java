/*
 * Reports user behaviour and order events to the stats API, each on its own background thread.
 * Each public method starts a new Thread that builds a flat JSONObject from its arguments and adds
 * device and session data: device id, phone number, model, OS version, screen size, MAC, network
 * type, time zone, IP, location and city. It then wraps that object under one top-level key and
 * sends it through HttpRequester.requestApi with the Token from ActivityManagerTool's userPrefs.
 * Both methods read the Activity given to the constructor from their worker threads, and they
 * return to the caller at once with no result.
 */
package com.velratro.android.business.logic;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;

import com.android.library.handler.OrderPhoneParaHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

//  应用数据统计逻辑层封装类

public class GALogicUtils {
	/**
	 * An Activity rather than a plain Context is needed because getWindowManager is called on it
	 * to read the display size; the phone and network queries also receive it.
	 */
	private Activity context;
	Handler childHandler = null;

	public GALogicUtils(Activity context, Handler mHandler) {
		this.context = context;
		this.childHandler = mHandler;
	}

	/*
	 * 用户行为统计
	 * 
	 * 参数： BehaviorFirst:一级行为
	 * 
	 * BehaviorSecond：二级行为
	 * 
	 * BehaviorThird：三级行为
	 */
	public void userbehaviorstat(final String BehaviorFirst,
			final String BehaviorSecond, final String BehaviorThird) {

		// A fresh Thread keeps the phone queries and the network request off the caller's thread;
		// each call starts its own thread, with no queue or limit on how many run at once.
		new Thread() {
			public void run() {
				// Kept as "{}" until the JSON is fully built, so a failure part-way never leaves a
				// half-built body.
				String paraInfo = "{}";

				try {
					JSONObject e = new JSONObject();

					// Null arguments are left out rather than written as JSON null; every optional
					// field below follows the same rule, so the server receives only the keys that
					// had a value.
					if (BehaviorFirst != null)
						e.put("BehaviorFirst", BehaviorFirst);
					if (BehaviorSecond != null)
						e.put("BehaviorSecond", BehaviorSecond);
					if (BehaviorThird != null)
						e.put("BehaviorThird", BehaviorThird);

					// Each getter is called once for the null test and again for the value, so the
					// two calls must return the same thing for the check to hold.
					if (PhoneInfoUtils.getPhoneIMEI(context) != null)
						e.put("Uuid", PhoneInfoUtils.getPhoneIMEI(context)); // 设备ID
					if (PhoneInfoUtils.getNativePhoneNumber(context) != null)
						e.put("Mobile_number",
								PhoneInfoUtils.getNativePhoneNumber(context)); // 手机号
					if (PhoneInfoUtils.DeviceName() != null)
						e.put("Device_model", PhoneInfoUtils.DeviceName()); // 机型

					if (PhoneInfoUtils.SysVersion() != null)
						e.put("SysVersion", PhoneInfoUtils.SysVersion());// 系统版本

					Display display = context.getWindowManager()
							.getDefaultDisplay();
					// Metrics is added only when both sizes are non-zero; for example, width 720
					// and height 1280 give "屏幕宽度=720,屏幕高度=1280".
					int screenWidth = display.getWidth();
					int screenHeight = display.getHeight();
					if (screenWidth != 0 && screenHeight != 0) {
						StringBuffer stringbuffer = new StringBuffer();
						stringbuffer.append("屏幕宽度=").append(screenWidth)
								.append(",屏幕高度=").append(screenHeight);

						e.put("Metrics", stringbuffer.toString());// 分辨率
					}

					if (HttpRequester.getMacAddress() != null)
						e.put("WifiInfo_mac",
								HttpRequester.getMacAddress());// mac地址

					if (NetworkUtils.getAccessNetworkType(context) != null)
						e.put("Network",
								NetworkUtils.getAccessNetworkType(context));// 连接类型

					String nameStr = "";
					String idStr = "";
					TimeZone tz = TimeZone.getDefault();
					// The short, non-daylight display name and the zone ID are joined as "时区:" +
					// name + ",时区id： " + id, using whatever default zone the device has when the
					// thread runs.
					nameStr = tz.getDisplayName(false, TimeZone.SHORT);
					idStr = tz.getID();

					if (nameStr != null && idStr != null) {
						StringBuffer stringbuffer = new StringBuffer();
						stringbuffer.append("时区:").append(nameStr)
								.append(",时区id： ").append(idStr);
						e.put("Timezone", stringbuffer.toString());// 时区
					}

					if (PhoneInfoUtils.SysType() != null)
						e.put("SysType", PhoneInfoUtils.SysType());// 操作系统

					if (HttpRequester.getClientIp() != null)
						e.put("Ip", HttpRequester.getClientIp());// ip

					// Longitude and latitude are each appended only when non-empty. With both set,
					// the value reads "经度=121.4,纬度=31.2". With only latitude, it starts with
					// ",纬度=". With neither, the buffer stays empty and Local is omitted.
					StringBuffer stringbuffer = new StringBuffer();
					if (!TextUtils.isEmpty(ActivityManagerTool.getInstance().longitude)) {
						stringbuffer.append("经度=")
								.append(ActivityManagerTool.getInstance().longitude);
					}
					if (!TextUtils.isEmpty(ActivityManagerTool.getInstance().latitude)) {
						stringbuffer.append(",纬度=")
								.append(ActivityManagerTool.getInstance().latitude);
					}
					String localValues = stringbuffer.toString();
					if (!TextUtils.isEmpty(localValues))
						e.put("Local", localValues);// 定位信息

					// The city from the shared session is sent under the key Country, and only
					// when it is non-empty.
					if (!TextUtils.isEmpty(ActivityManagerTool.getInstance().city))
						e.put("Country", ActivityManagerTool.getInstance().city);// 地区

					// The flat object is nested so that the body becomes
					// {"BehaviorStatistics":{...}}.
					paraInfo = new JSONStringer().object()
							.key("BehaviorStatistics").value(e).endObject()
							.toString();

				} catch (JSONException e) {
					// The request below is still sent after this, with paraInfo still "{}".
					e.printStackTrace();
				}

				String host = AppConfig.restApiUrl;

				// Null is passed where GameLogicUtils passes strings such as "1.0". The Token is
				// read from userPrefs at send time and falls back to "" when none is stored.
				HttpRequester.requestApi(
						context,
						new OrderPhoneParaHandler(),
						"velratro.mobileservice.userbehaviorstat.create",
						paraInfo,
						null,
						ActivityManagerTool.getInstance().userPrefs.getString("Token", ""), null, host);

				int code = HttpRequester.resultCode.get();
			}
		}.start();
	}

	/*
	 * 用户订单数据统计
	 * 
	 * 参数：TradeType：交易类型
	 * 
	 * OrderNo:编号
	 * 
	 * UsedTime； TotalPrice:总金额 BehaviorFirst:一级行为
	 * 
	 * BehaviorSecond：二级行为
	 * 
	 * BehaviorThird：三级行为
	 */
	public void userorderstat(final String TradeType, final String OrderNo,
			final String UsedTime, final String TotalPrice,
			final String BehaviorFirst, final String BehaviorSecond,
			final String BehaviorThird) {

		// Follows the same thread-and-build flow as userbehaviorstat, with the order fields
		// written before the device data.
		new Thread() {
			public void run() {
				String paraInfo = "{}";

				try {
					JSONObject e = new JSONObject();

					if (TradeType != null)
						e.put("TradeType", TradeType);
					// UID comes from the shared ActivityManagerTool session rather than from the
					// arguments, and it is left out when no user id is set.
					if (ActivityManagerTool.getInstance().userId != null)
						e.put("UID", ActivityManagerTool.getInstance().userId);
					if (OrderNo != null)
						e.put("OrderNo", OrderNo);
					// UsedTime and TotalPrice go out exactly as the strings given; nothing here
					// parses or formats them as numbers.
					if (UsedTime != null)
						e.put("UsedTime", UsedTime);

					if (TotalPrice != null)
						e.put("TotalPrice", TotalPrice);

					if (BehaviorFirst != null)
						e.put("BehaviorFirst", BehaviorFirst);
					if (BehaviorSecond != null)
						e.put("BehaviorSecond", BehaviorSecond);
					if (BehaviorThird != null)
						e.put("BehaviorThird", BehaviorThird);

					if (PhoneInfoUtils.getPhoneIMEI(context) != null)
						e.put("Uuid", PhoneInfoUtils.getPhoneIMEI(context)); // 设备ID
					if (PhoneInfoUtils.getNativePhoneNumber(context) != null)
						e.put("Mobile_number",
								PhoneInfoUtils.getNativePhoneNumber(context)); // 手机号
					if (PhoneInfoUtils.DeviceName() != null)
						e.put("Device_model", PhoneInfoUtils.DeviceName()); // 机型

					if (PhoneInfoUtils.SysVersion() != null)
						e.put("SysVersion", PhoneInfoUtils.SysVersion());// 系统版本

					Display display = context.getWindowManager()
							.getDefaultDisplay();
					int screenWidth = display.getWidth();
					int screenHeight = display.getHeight();
					if (screenWidth != 0 && screenHeight != 0) {
						StringBuffer stringbuffer = new StringBuffer();
						stringbuffer.append("屏幕宽度=").append(screenWidth)
								.append(",屏幕高度=").append(screenHeight);

						e.put("Metrics", stringbuffer.toString());// 分辨率
					}

					if (HttpRequester.getMacAddress() != null)
						e.put("WifiInfo_mac",
								HttpRequester.getMacAddress());// mac地址

					if (NetworkUtils.getAccessNetworkType(context) != null)
						e.put("Network",
								NetworkUtils.getAccessNetworkType(context));// 连接类型

					String nameStr = "";
					String idStr = "";
					TimeZone tz = TimeZone.getDefault();
					nameStr = tz.getDisplayName(false, TimeZone.SHORT);
					idStr = tz.getID();

					if (nameStr != null && idStr != null) {
						StringBuffer stringbuffer = new StringBuffer();
						stringbuffer.append("时区:").append(nameStr)
								.append(",时区id： ").append(idStr);
						e.put("Timezone", stringbuffer.toString());// 时区
					}

					if (PhoneInfoUtils.SysType() != null)
						e.put("SysType", PhoneInfoUtils.SysType());// 操作系统

					if (HttpRequester.getClientIp() != null)
						e.put("Ip", HttpRequester.getClientIp());// ip

					StringBuffer stringbuffer = new StringBuffer();
					if (!TextUtils.isEmpty(ActivityManagerTool.getInstance().longitude)) {
						stringbuffer.append("经度=")
								.append(ActivityManagerTool.getInstance().longitude);
					}
					if (!TextUtils.isEmpty(ActivityManagerTool.getInstance().latitude)) {
						stringbuffer.append(",纬度=")
								.append(ActivityManagerTool.getInstance().latitude);
					}
					String localValues = stringbuffer.toString();
					if (!TextUtils.isEmpty(localValues))
						e.put("Local", localValues);// 定位信息

					if (!TextUtils.isEmpty(ActivityManagerTool.getInstance().city))
						e.put("Country", ActivityManagerTool.getInstance().city);// 地区

					// Wrapped under "OrderStatistics" instead of "BehaviorStatistics"; apart from
					// the order fields, the body matches the behaviour report.
					paraInfo = new JSONStringer().object()
							.key("OrderStatistics").value(e).endObject()
							.toString();

				} catch (JSONException e) {
					// After this, the request below still goes out, with "{}" as its body.
					e.printStackTrace();
				}

				String host = AppConfig.restApiUrl;

				// Sends the Token read from prefs at send time.
				HttpRequester.requestApi(context, new OrderPhoneParaHandler(),
						"velratro.mobileservice.userorderstat.create", paraInfo,
						null, ActivityManagerTool.getInstance().userPrefs.getString("Token", ""), null, host);

				int code = HttpRequester.resultCode.get();

			}
		}.start();
	}
}
