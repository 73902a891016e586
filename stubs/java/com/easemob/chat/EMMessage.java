// Stand-in for the Easemob chat SDK 2.x class EMMessage: one chat message with its string attributes.
package com.easemob.chat;

import java.util.Hashtable;
import java.util.UUID;

public class EMMessage {
	public enum Type {
		TXT, IMAGE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;

	private final String msgId = UUID.randomUUID().toString();
	private Type type;
	private final String from;
	private final long msgTime;
	private MessageBody body;
	private String receipt;
	/**
	 * Attributes hold strings only in this stub, unlike the Easemob SDK, whose messages also take
	 * int, boolean and JSON attributes.
	 */
	final Hashtable<String, String> attributes = new Hashtable<String, String>();

	EMMessage(Direct direct, String from, MessageBody body, long msgTime) {
		this.direct = direct;
		this.from = from;
		this.body = body;
		this.msgTime = msgTime;
		this.type = body instanceof ImageMessageBody ? Type.IMAGE : Type.TXT;
	}

	/** A message from the signed-in user, filled by addBody, setReceipt and setAttribute. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(Direct.SEND, EMChatManager.getInstance().currentUser, null,
				System.currentTimeMillis());
		message.type = type;
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setReceipt(String to) {
		this.receipt = to;
	}

	String getReceipt() {
		return receipt;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public String getStringAttribute(String key, String defaultValue) {
		String value = attributes.get(key);
		return value != null ? value : defaultValue;
	}
}
