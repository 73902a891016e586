// Stand-in for an obfuscated Umeng analytics class (com.umeng.a.h): runs the SDK's tasks one by one on a worker thread.
package com.umeng.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import d.a.ai;

public class h {
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	/** A task's exception is logged and goes no further. */
	public static void a(final i task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.a();
				} catch (Exception e) {
					ai.b("", e);
				}
			}
		});
	}

	/** Called after a crash: nothing is waiting to be flushed here. */
	public static void a() {
	}
}
