/*
 * Shows the crash toast on a new thread that needs its own looper for Toast to work. Clearing the
 * shared flag makes the toast show at most once.
 */
package com.britenix.android.game5173.crash;

import android.os.Looper;
import android.widget.Toast;

import com.velratro.android.base.ActivityManagerTool;

final class CrashToastThread extends Thread {
	final CrashHandler handler;

	CrashToastThread(CrashHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		Looper.prepare();
		if (ActivityManagerTool.showErrorToast) {
			ActivityManagerTool.showErrorToast = false;
			// Duration 1 is Toast.LENGTH_LONG.
			Toast.makeText(this.handler.context, "对不起，程序出现异常！", 1).show();
		}
		Looper.loop();
	}
}
