// Stand-in for the Alipay SDK class PayTask: no payment service, so every payment answers unpaid (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={未支付};result={}";
	}
}
