/*
 * Shows one image full-screen in a PhotoView, taking its source from intent extras in a fixed
 * order: an existing local file from "uri", then a server download for "remotepath", then
 * "originalurl" through an ImageLoadTask, then "chat_receiveurl" or "chat_sendurl" through the
 * Universal Image Loader, and otherwise the "default_image" resource. The remote case downloads on
 * a background thread into the chat image directory. Its callbacks hop to the UI thread to update
 * a spinner dialog and to show a screen-sized decode, which is also put in the shared image cache.
 * A tap on the image closes the activity, and Back returns RESULT_OK only after a successful
 * download.
 */
package com.britenix.android.game5173.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.ImageUtils;
import com.easemob.util.PathUtil;
import com.velratro.android.Chatwidget.PhotoView;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.image.ImageLoadTask;
import com.britenix.android.game5173.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChatShowBigImage extends BaseActivity{
	/**
	 * Set by downloadImage before the download thread starts, then read by the success and error
	 * callbacks, so it must be assigned first.
	 */
	private String localFilePath;
	private Bitmap bitmap;
	private PhotoView image;
	private int default_res = R.drawable.default_avatar;
	private ProgressBar loadLocalPb;
	private boolean showAvator=false;
	private ProgressDialog progressDialog;
	private String username;
	private boolean deleteAfterDownload;
	/**
	 * Becomes true only when a downloaded file decodes to a non-null bitmap; onBackPressed reports
	 * RESULT_OK from it.
	 */
	private boolean isDownloaded;
	Build build;
	
	private ImageLoader imageLoader;
	ImageLoaderConfiguration imageLoaderConfig;
	DisplayImageOptions options;
	ImageLoadTask loadingUrl;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		
		ActivityManagerTool.getInstance().addActivity(this);
		
		// Used only to init the singleton ImageLoader in the two chat URL branches.
		imageLoaderConfig = new ImageLoaderConfiguration.Builder(this).writeDebugLogs().build();
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).showImageOnLoading(R.drawable.signin_local_gallry).showImageOnFail(R.drawable.signin_local_gallry).cacheInMemory(true).cacheOnDisk(true).build();
		
		image = (PhotoView) findViewById(R.id.image);
		loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);
		// Shown when no source extra matches, and also when a download fails or its file cannot be
		// decoded.
		default_res=getIntent().getIntExtra("default_image", R.drawable.default_avatar);
		showAvator=getIntent().getBooleanExtra("showAvator", false);
		username=getIntent().getStringExtra("username");
		deleteAfterDownload=getIntent().getBooleanExtra("delete", false);
		
		Uri uri = getIntent().getParcelableExtra("uri");
		String remotePath = getIntent().getExtras().getString("remotepath");
		String secret = getIntent().getExtras().getString("secret");
		String originalUrl = getIntent().getExtras().getString("originalurl");
		String chat_RecUrl = getIntent().getExtras().getString("chat_receiveurl");
		String chat_SendUrl = getIntent().getExtras().getString("chat_sendurl");
		//show the local file directly
		if (uri != null && new File(uri.getPath()).exists()) {
			System.err.println("showbigimage file exists. directly show it");
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The cache is keyed by file path, the same key the download success path uses, so a
			// previously downloaded image shows without decoding again.
			bitmap = com.velratro.android.Chatutil.ImageCache.getInstance().get(uri.getPath());
			if(bitmap==null){
				com.velratro.android.image.ImageLoadTask mTask = new com.velratro.android.image.ImageLoadTask(this,uri.getPath(),image,loadLocalPb);
				// Above API 10 the task runs on the thread pool, so it is not queued behind other
				// AsyncTasks on the serial executor.
				if (Build.VERSION.SDK_INT > 10) {
					mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);	
				} else {
					mTask.execute(new Void[0]);
				}
			}else{
				image.setImageBitmap(bitmap);
			}
			
			
		} else if (remotePath != null) { // download from server
			System.err.println("download remote image");
			Map<String, String> maps = new HashMap<String, String>();
			// The chat SDK's current access token is sent as a bearer token, and share-secret is
			// added only when a non-empty secret was passed.
			maps.put("Authorization", "Bearer " + EMChatManager.getInstance().getAccessToken());
			if (!TextUtils.isEmpty(secret)) {
				maps.put("share-secret", secret);
			}
			maps.put("Accept", "application/octet-stream");
			downloadImage(remotePath, maps);
			
		}else if( originalUrl!= null){
			loadingUrl = new ImageLoadTask(image,loadLocalPb);
			loadingUrl.execute(originalUrl);
		}else if(chat_RecUrl!=null){
			loadLocalPb.setVisibility(View.GONE);
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(imageLoaderConfig);
			imageLoader.displayImage(chat_RecUrl, image);
			
		}else if(chat_SendUrl!=null){
			loadLocalPb.setVisibility(View.GONE);
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(imageLoaderConfig);
			imageLoader.displayImage(chat_SendUrl, image);
		} 
		else { // show the default image
			image.setImageResource(default_res);
		}

		// Any tap on the image closes the viewer, whichever branch loaded it.
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
 
	}

	/**
	 * 下载图片
	 * 
	 * @param remoteFilePath
	 */
	private void downloadImage(final String remoteFilePath, final Map<String, String> headers) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("下载图片: 0%");
		progressDialog.show();

		// Both branches build the same path from the text after the last slash; for example
		// "chat/files/abc.jpg" becomes the image directory plus "/abc.jpg", and a path without a
		// slash is appended whole.
		if (!showAvator) {
			if (remoteFilePath.contains("/"))
				localFilePath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/"
						+ remoteFilePath.substring(remoteFilePath.lastIndexOf("/") + 1);
			else
				localFilePath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteFilePath;
		} else {
			if (remoteFilePath.contains("/"))
				localFilePath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/"
						+ remoteFilePath.substring(remoteFilePath.lastIndexOf("/") + 1);
			else
				localFilePath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteFilePath;
		}


		final HttpFileManager httpFileMgr = new HttpFileManager(this, EMChatConfig.getInstance().getStorageUrl());
		final CloudOperationCallback callback = new CloudOperationCallback() {
			public void onSuccess(String resultMsg) {
				// The callbacks can arrive off the main thread, so all view and dialog work is
				// posted with runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);
						int screenWidth = metrics.widthPixels;
						int screenHeight = metrics.heightPixels;
						// Decoding is bounded by the screen size in pixels, which keeps large
						// downloads from being loaded at full resolution; a null result falls back
						// to default_res.
						bitmap = ImageUtils.decodeScaleImage(localFilePath, screenWidth, screenHeight);
						if (bitmap == null) {
							image.setImageResource(default_res);

						} else {
							image.setImageBitmap(bitmap);
							com.velratro.android.Chatutil.ImageCache.getInstance().put(localFilePath,
									bitmap);
							isDownloaded = true;
						}
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
			}

			public void onError(final String msg) {
				// Any partly written file at localFilePath is deleted before the default image is
				// shown.
				String errorMsg = "offline file transfer error:" + msg;
				File file = new File(localFilePath);
				if (file.exists()) {
					// delete the file if can not download form server
					file.delete();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						image.setImageResource(default_res);

					}
				});

			}

			@Override
			public void onProgress(final int progress) {
				String str2 = "Progress: " + progress;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog message is refreshed with each reported percentage, starting
						// from the 0% text set above.
						progressDialog.setMessage("下载图片: " + progress + "%");
					}
				});
			}
		};
		// The download blocks, so it runs on a plain thread; results come back only through the
		// callback.
		new Thread(new Runnable() {

			@Override
			public void run() {
				httpFileMgr.downloadFile(remoteFilePath, localFilePath, EMChatConfig.getInstance().APPKEY, headers,
						callback);

			}
		}).start();
	}

	
	public void onBackPressed() {
		// Back reports success to the caller only after a download decoded, while closing by
		// tapping the image sets no result.
		if(isDownloaded){
			setResult(RESULT_OK);
		}
		finish();
	}
	@Override
	public void initPages() {
		
	}
	@Override
	public void onClickListener(View v) {
		
	}
	@Override
	public void getAccessSucCallback() {
		
	}

}
