// Stand-in for the Easemob chat SDK 2.x interface OnMessageNotifyListener: texts of the new-message notification.
package com.easemob.chat;

public interface OnMessageNotifyListener {
	String onSetNotificationTitle(EMMessage message);

	String onNewMessageNotify(EMMessage message);

	String onLatestMessageNotify(EMMessage message, int fromUsersCount, int messageCount);
}
