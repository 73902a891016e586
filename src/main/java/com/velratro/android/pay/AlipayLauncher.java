/*
 * Runs an Alipay PayTask.pay call for payInfo on a new thread and hands the returned result string
 * to the given Handler as a message, so the blocking pay call stays off the calling thread.
 */
package com.velratro.android.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝启动器
 */
public final class AlipayLauncher {
	/**
	 * 启动支付宝快捷支付，结果以 what == 119 的消息发给 hander
	 * @param activity 发起支付的Activity
	 */
	public final void startPay(final Activity activity, final String payInfo, final Handler hander) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				// 调用支付接口
				String result = alipay.pay(payInfo);
				Message message = new Message();
				message.what = 119;
				message.obj = result;
				// The Handler delivers this on its own looper's thread, not on the pay thread.
				hander.sendMessage(message);
			}
		};
		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
