// Stand-in for the Easemob chat SDK 2.x class EMConversation: the messages exchanged with one peer.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	final String peer;
	final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String peer) {
		this.peer = peer;
	}

	void add(EMMessage message) {
		synchronized (messages) {
			messages.add(message);
		}
	}

	public List<EMMessage> getAllMessages() {
		synchronized (messages) {
			return new ArrayList<EMMessage>(messages);
		}
	}
}
