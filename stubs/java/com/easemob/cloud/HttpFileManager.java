// Stand-in for the Easemob chat SDK 2.x class HttpFileManager: downloads a file over HTTP to a local path.
package com.easemob.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpFileManager {
	private final String storageUrl;

	public HttpFileManager(Context context, String storageUrl) {
		this.storageUrl = storageUrl;
	}

	/**
	 * Runs on the caller's thread. A remote path without a scheme is taken relative to the storage
	 * URL. Progress is reported in percent when the length is known; success passes the local path.
	 */
	public void downloadFile(String remotePath, String localPath, String appKey, Map<String, String> headers,
			CloudOperationCallback callback) {
		HttpURLConnection conn = null;
		try {
			String url = remotePath;
			if (!remotePath.startsWith("http://") && !remotePath.startsWith("https://")) {
				if (storageUrl == null) {
					callback.onError("no storage url for " + remotePath);
					return;
				}
				url = storageUrl + (remotePath.startsWith("/") ? "" : "/") + remotePath;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				callback.onError("http status " + code);
				return;
			}
			File file = new File(localPath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0) {
						callback.onProgress((int) (done * 100 / total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			callback.onSuccess(localPath);
		} catch (Exception e) {
			callback.onError(String.valueOf(e.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
