// Stand-in for the Easemob chat SDK 2.x class EMChatOptions: how new messages are announced.
package com.easemob.chat;

public class EMChatOptions {
	boolean showNotificationInBackground;
	OnMessageNotifyListener notifyListener;

	EMChatOptions() {
	}

	public void setShowNotificationInBackgroud(boolean show) {
		showNotificationInBackground = show;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}
}
