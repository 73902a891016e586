/*
 * Turns a BizResult object into flat order fields plus three lists: questions, coupons and enabled
 * charge channels. parse reads top-level Status and FeedBackResult, then walks BizResult in a
 * fixed order. Every getString key is required, so one missing key throws to the outer catch and
 * leaves every field after it unset. obj and objs are reused as cursors throughout, so their
 * values after parse reflect the last step reached.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 */
public class PayInfoHandler extends ApiResponse {

	public String FeedBackResult = null;
	public String resultNo = null;
	public String des = null;
	public String validateType = null;
	public String mobile = null;
	public boolean isCoupon = false;
	JSONObject obj;
	JSONArray objs;

	public ArrayList<ChargeConfig> chargeConfigList = null;
	public ChargeConfig chargeConfig;
	public ConfigValue configValue;

	public String orderId = null;
	public String name = null;
	public String qty = null;
	public String totalPrice = null;
	public String availMny = null;
	public String cardtype = null;
	public String RoleName = null;
	public String areaName = null;
	public String gameName = null;
	public String serverName = null;
	public String typeName = null;
	public String provinceName;
	public String cityName;
	public String gameid = null;
	public ArrayList<KeyValue> couponList;
	public ArrayList<String> questionList;
	String buffData;
	public String couponJsonString;

	@Override
	public void parse(JSONObject json) {

		try {
			Status = json.getString("Status");
			FeedBackResult = json.getString("FeedBackResult");
			obj = json.getJSONObject("BizResult");
			if (obj != null) {

				// BizResult carries its own Status and FeedBackResult, which are kept apart in
				// resultNo and des.
				resultNo = obj.getString("Status");
				des = obj.getString("FeedBackResult");
				validateType = obj.getString("ValidateType");
				mobile = obj.getString("Mobile");
				// optJSONArray gives null for a missing or non-array Question, which leaves
				// questionList empty rather than null.
				objs = obj.optJSONArray("Question");
				questionList = new ArrayList<String>();
				if (objs != null && !("null".equals(objs))) {
					for (int i = 0; i < objs.length(); i++) {
						questionList.add(objs.optString(i));
					}
				}
				isCoupon = obj.getBoolean("IsEnableCoupon");

				// Whenever the coupon list is built, its first entry is a fixed one with number
				// "0", placed ahead of any coupons from the response.
				couponList = new ArrayList<PayInfoHandler.KeyValue>();
				KeyValue coupn0 = new KeyValue();
				coupn0.number = "0";

				coupn0.mny = "自定义红包";
				couponList.add(coupn0);
				// The text of CouponList is compared with "null" before it is read as an array;
				// when it matches, only the fixed entry remains.
				String couponString = obj.getString("CouponList");
				if (couponString != null && !("null".equals(couponString))) {
					objs = obj.getJSONArray("CouponList");

					if (objs != null) {
						for (int i = 0; i < objs.length(); i++) {
							JSONObject jsonobj = objs.getJSONObject(i);
							KeyValue coupn = new KeyValue();
							coupn.number = jsonobj.getString("Number");
							coupn.mny = jsonobj.getString("Mny");
							couponList.add(coupn);
						}
					}
					objs = null;
				}

				orderId = obj.getString("OrderId");
				name = obj.getString("Name");
				// RoleName is the one optional key here; when absent it becomes "".
				RoleName = obj.optString("RoleName");
				qty = obj.getString("Qty");
				totalPrice = obj.getString("TotalPrice");
				availMny = obj.getString("AvailMny");

				gameid = obj.getString("GameId");
				gameName = obj.getString("GameName");
				areaName = obj.getString("AreaName");
				serverName = obj.getString("ServerName");
				provinceName = obj.getString("MobileProvince");
				cityName = obj.getString("MobileCity");

				// ServiceType must be an int; e.g. 4 gives 点卡, while 3 or any other unlisted value
				// gives an empty typeName.
				int type = obj.getInt("ServiceType");

				switch (type) {
				case 1:
					typeName = "担保";
					break;
				case 2:
					typeName = "寄售";
					break;

				case 4:
					typeName = "点卡";
					break;

				case 5:
					typeName = "帐号";
					break;

				default:
					typeName = "";
					break;
				}

				cardtype = obj.getString("CardType");

				// chargeConfigList is built only when the Channels text is not "null"; otherwise
				// it keeps its earlier value, which is null on a fresh handler.
				String Channels = obj.getString("Channels");
				if (Channels != null && !("null".equals(Channels))) {
					objs = obj.getJSONArray("Channels");
					chargeConfigList = new ArrayList<PayInfoHandler.ChargeConfig>();
					for (int i = 0; i < objs.length(); i++) {

						// obj is reused for each entry and then for its parsed Value, so after the
						// loop it no longer refers to BizResult; nothing later reads it.
						obj = objs.optJSONObject(i);
						chargeConfig = new ChargeConfig();
						chargeConfig.Key = obj.optString("Key");
						// Only the tenpay, unitPay and alipay keys are considered; entries with
						// any other key are dropped.
						if (chargeConfig.Key.equals("ChargeConfig.tenpay")
								|| chargeConfig.Key.equals("ChargeConfig.unitPay")
								|| chargeConfig.Key.equals("ChargeConfig.alipay")) {

							buffData = obj.optString("Value");

							// This inner catch confines a malformed Value to its own channel, so
							// the remaining channels still load; a Value not starting with "{" is
							// skipped.
							try {
								configValue = new ConfigValue();

								if (buffData != null && !("".equals(buffData))) {

									if (buffData.toString().startsWith("{")) {

										obj = new JSONObject(buffData.toString());

										if (obj != null && !("".equals(obj))) {

											// Only enabled channels are listed, each starting
											// unselected; e.g. a Value of {"enable":false} adds
											// nothing.
											if (obj.optBoolean("enable")) {
												configValue.enable = obj.optBoolean("enable");
												configValue.channeId = obj.optString("channelid");
												configValue.sortIndex = obj.optString("sortIndex");
												configValue.ishot = obj.optBoolean("ishot");
												configValue.des = obj.optString("des");

												chargeConfig.isSelectedState = false;
												chargeConfig.configValue = configValue;
												chargeConfigList.add(chargeConfig);
											}
										}
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void parse(JSONArray json) {

	}

	public class KeyValue {
		public String number;
		public String mny;
	}

	public class ChargeConfig {
		public String Key;

		public ConfigValue configValue;

		public boolean isSelectedState;
	}

	public class ConfigValue {

		public boolean enable;
		public String channeId;
		public String sortIndex;
		public boolean ishot;

		public String des;
	}

}
