// Stand-in for the Easemob chat SDK 2.x class EMChatManager: signs in at the replacement server's chat service; conversations kept in memory.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Scanner;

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

	/** Signs in at the chat service of the replacement server (routeapi.url + "/chat/login"), on a worker thread. */
	public void login(final String userName, final String password, final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("routeapi.url") + "/chat/login").openConnection();
					c.setDoOutput(true);
					c.getOutputStream().write(("username=" + URLEncoder.encode(String.valueOf(userName), "UTF-8") + "&password="
							+ URLEncoder.encode(String.valueOf(password), "UTF-8")).getBytes("UTF-8"));
					Scanner reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
					if (!TextUtils.isEmpty(userName) && reply.hasNext() && reply.next().contains("\"Status\":\"0\"")) {
						currentUser = userName;
						callback.onSuccess();
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				callback.onError(-1, "chat login failed");
			}
		}.start();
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
