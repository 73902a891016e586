// Stand-in for the Easemob chat SDK 2.x class EMChatConfig: the app key and file storage address (none configured).
package com.easemob.chat;

public class EMChatConfig {
	private static final EMChatConfig instance = new EMChatConfig();

	public String APPKEY;

	private EMChatConfig() {
	}

	public static EMChatConfig getInstance() {
		return instance;
	}

	/** No file storage server stands behind this stand-in: remote paths must be full URLs. */
	public String getStorageUrl() {
		return null;
	}
}
