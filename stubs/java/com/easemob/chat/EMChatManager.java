// Stand-in for the Easemob chat SDK 2.x class EMChatManager: sign-in and the conversations, kept in memory (no chat server).
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.util.Hashtable;

/**
 * Conversations are keyed by the peer's user name. Nothing delivers messages yet: a relay would
 * add them to a conversation and announce them through the options' notify listener.
 */
public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private static final String NEW_MESSAGE_ACTION = "com.easemob.chat.NEW_MESSAGE";

	private final EMChatOptions options = new EMChatOptions();
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	String currentUser;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String userName, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(userName)) {
			callback.onError(-1, "user name is empty");
			return;
		}
		currentUser = userName;
		callback.onSuccess();
	}

	public void logout() {
		currentUser = null;
		conversations.clear();
	}

	/** Keeps the message in the conversation with its receiver; there is no server to hand it to yet. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (currentUser == null) {
			callback.onError(-1, "not logged in");
			return;
		}
		EMConversation conversation = conversations.get(message.getReceipt());
		if (conversation == null) {
			conversation = new EMConversation(message.getReceipt());
			conversations.put(message.getReceipt(), conversation);
		}
		synchronized (conversation.messages) {
			conversation.messages.add(message);
		}
		callback.onSuccess();
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations.values()) {
			for (EMMessage message : conversation.getAllMessages()) {
				if (message.getMsgId().equals(msgId)) {
					return message;
				}
			}
		}
		return null;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** No token service stands behind this stand-in. */
	public String getAccessToken() {
		return null;
	}
}
