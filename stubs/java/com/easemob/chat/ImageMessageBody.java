// Stand-in for the Easemob chat SDK 2.x class ImageMessageBody: a picture message's local file and remote URL.
package com.easemob.chat;

public class ImageMessageBody extends MessageBody {
	/** Set once the picture is downloaded (received) or uploaded (sent). */
	String localUrl, remoteUrl;

	ImageMessageBody(String localUrl, String remoteUrl) {
		this.localUrl = localUrl;
		this.remoteUrl = remoteUrl;
	}

	public ImageMessageBody(java.io.File file) {
		this(file.getAbsolutePath(), null);
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	@Override
	public String toString() {
		return "image:" + remoteUrl + ",localurl:" + localUrl;
	}
}
