/*
 * Downloads an update APK from a URL passed in the start intent and reports progress through a
 * single status-bar notification. onStartCommand picks the target file, posts a 0% notification
 * and starts a worker thread running DownloadRunnable. That thread calls downloadFile, which
 * streams the body to disk and redraws the notification's progress layout about every ten percent.
 * The thread then sends one message to the main-thread handler. The handler swaps the notification
 * to a tap-to-install or failure message and stops the service.
 */
package com.britenix.android.game5173.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.britenix.android.game5173.R;
import com.britenix.android.game5173.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新安装包,并在通知栏显示下载进度
 * 
 * */
public class UpdateService extends Service {
	/* 通知刷新的handler的msg常量 */
	private static final int DOWNLOAD_FINISH = 0;

	/**
	 * Message codes passed from the worker thread to the handler; each download sends exactly one
	 * of them.
	 */
	private static final int DOWNLOAD_ERROR = 1;

	private String downloadUrl;

	private int progress = 0;

	private File saveDir = null;

	private File apkFile = null;

	private NotificationManager notificationManager = null;

	private Notification notification = null;

	private Intent mainIntent = null;

	private PendingIntent contentIntent = null;

	private File tempFile = null;
	private RemoteViews remoteViews = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound, so no binder is returned.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a system restart of the service, starts no download at all.
		if (intent != null) {
			remoteViews = new RemoteViews(this.getPackageName(), R.layout.downnoti);
			downloadUrl = intent.getStringExtra("downloadURL");
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				saveDir = new File(Environment.getExternalStorageDirectory(), "/apks");
				apkFile = new File(Environment.getExternalStorageDirectory(),
						"/apks/" + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));

			} else {
				saveDir = new File("/data/apks/");
				apkFile = new File(saveDir.getPath(), downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
			}
			String s = "updateDir=" + saveDir + "*&*&updateFile=" + apkFile + "*&*&updateDir.getPath()=" + saveDir.getPath();
			notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			notification = new Notification();
			mainIntent = new Intent(UpdateService.this, MainActivity.class);
			// Until the download finishes, tapping the notification opens MainActivity.
			contentIntent = PendingIntent.getActivity(UpdateService.this, 0, mainIntent, 0);
			notification.icon = R.drawable.download_icon;
			notification.tickerText = "开始下载";

			setLatestEventInfo("5173游戏交易", "0%", contentIntent);

			// Every notify call in this class uses id 0, so each progress or result update
			// replaces this same notification.
			notificationManager.notify(0, notification);
			/* 开启一个新的子线程下载安装包 */
			new Thread(new DownloadRunnable()).start();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Notification.setLatestEventInfo is gone from the framework: the title, text and intent are
	 * set on the notification directly.
	 */
	private void setLatestEventInfo(CharSequence title, CharSequence text, PendingIntent intent) {
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		notification.contentIntent = intent;
	}

	/**
	 * 下载模块，下载完成判断成功失败
	 */
	final class DownloadRunnable implements Runnable {
		/**
		 * The message is obtained when the runnable is constructed, then only its code is changed
		 * before the single send.
		 */
		Message message = handler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_FINISH;
			try {
				// 创建下载目录和文件
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}
				if (!apkFile.exists())
					apkFile.createNewFile();
				// 下载函数
				long downloadSize = downloadFile(downloadUrl, apkFile);
				// A download that wrote zero bytes, such as an empty response body, is reported as
				// a failure.
				if (downloadSize > 0) {
					// 下载成功
					handler.sendMessage(message);
				} else {
					message.what = DOWNLOAD_ERROR;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = DOWNLOAD_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Created with the no-argument constructor while the service is constructed, so it binds to
	 * the main looper and handleMessage runs on the main thread, not on the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_FINISH:
				Uri uri = Uri.fromFile(apkFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				// Replaces contentIntent so tapping the notification opens the package installer
				// on the saved APK.
				contentIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
				notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// Dropping the progress layout makes the notification show the title and text set
				// just below instead.
				notification.contentView = null;
				setLatestEventInfo("5173游戏交易", "下载完成,点击安装", contentIntent);
				notificationManager.notify(0, notification);
				stopSelf();
				break;
			case DOWNLOAD_ERROR:
				notification.contentView = null;
				// contentIntent still points at MainActivity here, since only the success branch
				// replaces it.
				setLatestEventInfo("5173游戏交易", "下载失败,点击进入", contentIntent);
				notificationManager.notify(0, notification);
				stopSelf();
				break;
			default:
				stopSelf();
				break;
			}

		};
	};

	/**
	 * 文件下载,更新通知栏进度条
	 * 
	 * @return 已下载的字节数
	 */
	public long downloadFile(String downloadUrl, File file) throws Exception {
		int count = 0;
		
		InputStream is = null;
		FileOutputStream fos = null;

		HttpURLConnection urlConn = null;
		try {
			URL url = new URL(downloadUrl);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestProperty("User-Agent", "PacificHttpClient");
			// Fails after 10 s without a connection or 20 s without data; either timeout surfaces
			// as an exception in run().
			urlConn.setConnectTimeout(10000);
			urlConn.setReadTimeout(20000);

			// The length is -1 when the server sends none; the fileSize > 0 guard then skips every
			// progress update.
			int fileSize = urlConn.getContentLength();
			// Only 404 is rejected here; for other error statuses getInputStream throws instead.
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			is = urlConn.getInputStream();
			// Opened without append, so a partial file from an earlier attempt is overwritten.
			fos = new FileOutputStream(file, false);
			byte[] buff = new byte[4096];
			long downLoadFileSize = 0;

			int numread = 0;

			while ((numread = is.read(buff)) > 0) {
				fos.write(buff, 0, numread);
				downLoadFileSize += numread;

				// 每增加10%刷新一次通知栏
				if (fileSize > 0 && (count == 0
						|| (int) ((downLoadFileSize * 100) / fileSize) - 10 > count)) {

					count += 10;
					// downLoadFileSize is a long, so multiplying by 100 before dividing does not
					// overflow for large files.
					remoteViews.setProgressBar(R.id.pb, 100, (int) (downLoadFileSize * 100 / fileSize), false);
					remoteViews.setTextViewText(R.id.tv, "正在下载    5173游戏交易     " + (int) (downLoadFileSize * 100 / fileSize) + "%");
					notification.contentView = remoteViews;
					notification.contentIntent = contentIntent;
					notificationManager.notify(0, notification);
				}
			}
			return downLoadFileSize;
		} finally {
			if (urlConn != null)
				urlConn.disconnect();
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
		}
	}
}
