// Stand-in for the obfuscated Umeng push class PushAgent (com.umeng.message.f): no push service, nothing arrives.
package com.umeng.message;

import android.content.Context;

public class f {
	private static f instance;

	private j handler;

	private f() {
	}

	public static synchronized f a(Context context) {
		if (instance == null) {
			instance = new f();
		}
		return instance;
	}

	/** Enables push: nothing to enable. */
	public void a() {
	}

	/** Reports the app start: nothing to report to. */
	public void g() {
	}

	public void a(j handler) {
		this.handler = handler;
	}
}
