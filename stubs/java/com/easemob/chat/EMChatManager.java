// Stand-in for the Easemob chat SDK 2.x class EMChatManager: a small relay through the replacement server's chat service (routeapi.url + "/chat/...").
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.easemob.EMCallBack;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.PathUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * Conversations are keyed by the peer's user name and kept in memory. While signed in, a thread
 * polls the server for the messages addressed to this account: those waiting at sign-in are
 * offline messages, only added to their conversations (the app replays them); later ones are
 * announced through the options' notify listener on the main thread. The last sign-in is kept
 * and signed in again when the chat is started in a new process.
 */
public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private static final String NEW_MESSAGE_ACTION = "com.easemob.chat.NEW_MESSAGE";

	private final EMChatOptions options = new EMChatOptions();
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final List<EMMessage> unannounced = new ArrayList<EMMessage>();
	private boolean announcing;
	volatile String currentUser;
	private volatile String password;
	/** Changes at every sign-in and sign-out; a poller whose session has passed stops. */
	private volatile int session;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Signs in at the chat service of the replacement server, on a worker thread. */
	public void login(final String userName, final String password, final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					if (!TextUtils.isEmpty(userName)
							&& "0".equals(post("login", "username", userName, "password", password).optString("Status"))) {
						int mine = signIn(userName, password);
						JSONArray offline = poll(mine, userName, password, 0, false);
						for (int i = 0; offline != null && i < offline.length(); i++) {
							receive(offline.getJSONObject(i));
						}
						callback.onSuccess();
						new Poller(mine, userName, password, offline).start();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				callback.onError(-1, "chat login failed");
			}
		}.start();
	}

	public void logout() {
		signOut();
		prefs().edit().clear().commit();
	}

	/** Hands the message to the server on a worker thread; a picture's file is uploaded with it. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final String user = currentUser, pwd = password;
		if (user == null) {
			callback.onError(-1, "not logged in");
			return;
		}
		conversation(message.getReceipt()).add(message);
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject attributes = new JSONObject(message.attributes);
					JSONObject reply;
					if (message.getBody() instanceof ImageMessageBody) {
						ImageMessageBody body = (ImageMessageBody) message.getBody();
						File file = new File(body.getLocalUrl());
						reply = post("send", "username", user, "password", pwd, "to", message.getReceipt(), "attributes",
								attributes.toString(), "filename", file.getName(), "image",
								Base64.encodeToString(read(file), Base64.NO_WRAP));
						body.remoteUrl = reply.optString("BizResult");
					} else {
						reply = post("send", "username", user, "password", pwd, "to", message.getReceipt(), "attributes",
								attributes.toString(), "text", ((TextMessageBody) message.getBody()).getMessage());
					}
					if ("0".equals(reply.optString("Status"))) {
						callback.onSuccess();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				callback.onError(-1, "send failed");
			}
		}.start();
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : getAllConversations().values()) {
			for (EMMessage message : conversation.getAllMessages()) {
				if (message.getMsgId().equals(msgId)) {
					return message;
				}
			}
		}
		return null;
	}

	/** A copy, so that it can be walked while messages arrive. */
	public Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversations);
	}

	/** No token service stands behind this stand-in. */
	public String getAccessToken() {
		return null;
	}

	/** The chat was started in a new process (EMChat.init): nothing of an earlier one is kept but its sign-in. */
	void restart() {
		signOut();
		SharedPreferences prefs = prefs();
		if (prefs.contains("user")) {
			login(prefs.getString("user", ""), prefs.getString("password", ""), new EMCallBack() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onError(int code, String message) {
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
		}
	}

	private synchronized int signIn(String userName, String pwd) {
		signOut();
		currentUser = userName;
		password = pwd;
		prefs().edit().putString("user", userName).putString("password", pwd).commit();
		return session;
	}

	private synchronized void signOut() {
		session++;
		currentUser = null;
		password = null;
		conversations.clear();
		synchronized (unannounced) {
			unannounced.clear();
			announcing = false;
		}
	}

	private SharedPreferences prefs() {
		return EMChat.getInstance().getAppContext().getSharedPreferences("easemob", Context.MODE_PRIVATE);
	}

	private EMConversation conversation(String peer) {
		synchronized (conversations) {
			EMConversation conversation = conversations.get(peer);
			if (conversation == null) {
				conversation = new EMConversation(peer);
				conversations.put(peer, conversation);
			}
			return conversation;
		}
	}

	/**
	 * The messages after the given one that wait for this account (after waiting up to ten seconds
	 * for one when wait is set), or null when the session has passed meanwhile.
	 */
	private JSONArray poll(int mine, String user, String pwd, long after, boolean wait) throws IOException,
			JSONException {
		JSONObject reply = post("poll", "username", user, "password", pwd, "after", String.valueOf(after), "wait",
				wait ? "1" : "0");
		return mine == session && "0".equals(reply.optString("Status")) ? reply.optJSONArray("BizResult") : null;
	}

	/** Adds a message from the server to its conversation; a picture is downloaded first. */
	private EMMessage receive(JSONObject m) throws JSONException {
		MessageBody body;
		if (m.has("url")) {
			String url = m.getString("url");
			final ImageMessageBody image = new ImageMessageBody(null, url);
			final String local = PathUtil.getInstance().getImagePath() + "/" + url.substring(url.lastIndexOf('/') + 1);
			new HttpFileManager(EMChat.getInstance().getAppContext(), null).downloadFile(url, local, null, null,
					new CloudOperationCallback() {
						@Override
						public void onSuccess(String result) {
							image.localUrl = local;
						}

						@Override
						public void onError(String message) {
						}

						@Override
						public void onProgress(int progress) {
						}
					});
			body = image;
		} else {
			body = new TextMessageBody(m.getString("text"));
		}
		EMMessage message = new EMMessage(EMMessage.Direct.RECEIVE, m.getString("from"), body, m.getLong("time"));
		message.setReceipt(m.getString("to"));
		JSONObject attributes = m.getJSONObject("attributes");
		for (Iterator<String> keys = attributes.keys(); keys.hasNext();) {
			String key = keys.next();
			message.setAttribute(key, attributes.getString(key));
		}
		conversation(message.getFrom()).add(message);
		return message;
	}

	/**
	 * Hands the message to the notify listener on the main thread, one per turn of its looper: the
	 * next is announced only after the broadcast the listener sent for this one has gone round.
	 */
	private void announce(EMMessage message) {
		synchronized (unannounced) {
			unannounced.add(message);
			if (announcing) {
				return;
			}
			announcing = true;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		final int mine = session;
		main.post(new Runnable() {
			@Override
			public void run() {
				EMMessage next;
				synchronized (unannounced) {
					if (mine != session) {
						return;
					}
					if (unannounced.isEmpty()) {
						announcing = false;
						return;
					}
					next = unannounced.remove(0);
				}
				if (options.notifyListener != null) {
					options.notifyListener.onSetNotificationTitle(next);
				}
				main.post(this);
			}
		});
	}

	/** Takes the messages that arrive while the session lasts and announces each on the main thread. */
	private class Poller extends Thread {
		private final int mine;
		private final String user, pwd;
		private long after;

		Poller(int mine, String user, String pwd, JSONArray offline) throws JSONException {
			this.mine = mine;
			this.user = user;
			this.pwd = pwd;
			after = offline == null || offline.length() == 0 ? 0 : offline.getJSONObject(offline.length() - 1).getLong("seq");
			setDaemon(true);
		}

		@Override
		public void run() {
			while (mine == session) {
				try {
					JSONArray messages = poll(mine, user, pwd, after, true);
					for (int i = 0; messages != null && i < messages.length() && mine == session; i++) {
						after = messages.getJSONObject(i).getLong("seq");
						announce(receive(messages.getJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						sleep(1000);
					} catch (InterruptedException ignored) {
						return;
					}
				}
			}
		}
	}

	private static byte[] read(File file) throws IOException {
		byte[] bytes = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			for (int n = 0; n < bytes.length;) {
				n += in.read(bytes, n, bytes.length - n);
			}
		} finally {
			in.close();
		}
		return bytes;
	}

	/** Posts form fields (name, value, ...) to the chat service and returns its reply. */
	private static JSONObject post(String path, String... fields) throws IOException, JSONException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("routeapi.url") + "/chat/" + path)
				.openConnection();
		c.setReadTimeout(30000);
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		Scanner reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new JSONObject(reply.hasNext() ? reply.next() : "{}");
	}
}
