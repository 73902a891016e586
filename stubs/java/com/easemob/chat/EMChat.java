// Stand-in for the Easemob chat SDK 2.x class EMChat: keeps the application context the chat runs in.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	private Context appContext;
	private boolean debugMode;

	private EMChat() {
	}

	public static EMChat getInstance() {
		return instance;
	}

	/** A context other than the last one means the app runs in a new process: the chat starts afresh. */
	public void init(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (app != appContext) {
			appContext = app;
			EMChatManager.getInstance().restart();
		}
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/** The context given to init, or null before it. */
	public Context getAppContext() {
		return appContext;
	}
}
