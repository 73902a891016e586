/*
 * Marks the app as being in the background when the system closes dialogs because the Home key was
 * pressed, both in the static flag and in exitPrefs.
 */
package com.britenix.android.game5173.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velratro.android.base.ActivityManagerTool;

/**
 * 监听Home键：按下Home键时记下应用已进入后台
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& "homekey".equals(intent.getStringExtra("reason"))) {
			ActivityManagerTool.isBackground = true;
			// commit writes synchronously, so the flag is saved before onReceive returns.
			ActivityManagerTool.exitPrefs.edit()
					.putBoolean("is_background", true).commit();
		}
	}
}
