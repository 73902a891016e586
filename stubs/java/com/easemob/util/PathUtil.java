// Stand-in for the Easemob chat SDK 2.x class PathUtil: where chat pictures are kept.
package com.easemob.util;

import android.content.Context;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {
	private static final PathUtil instance = new PathUtil();

	private PathUtil() {
	}

	public static PathUtil getInstance() {
		return instance;
	}

	/** "chat/image" under the app's files folder (the temp folder before EMChat.init), created if missing. */
	public File getImagePath() {
		Context context = EMChat.getInstance().getAppContext();
		File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
		File dir = new File(base, "chat/image");
		dir.mkdirs();
		return dir;
	}
}
