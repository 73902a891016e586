/*
 * Bitmap helpers that work independently of each other: download over HttpURLConnection, save to a
 * directory, size an ImageView, shrink JPEG output by lowering quality, and mask a bitmap to
 * rounded corners. None of them keeps state; failures in download and save are printed and turned
 * into a null result or a silent return.
 */
package com.britenix.android.game5173.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {

	/**
	 * 从网络下载图片，失败时返回null
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Both timeouts are 30 s; decodeStream returns null for data it cannot decode, which
			// the caller sees the same way as a failure.
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 把图片保存到SD卡目录dir下，文件名以.png结尾时存为PNG，否则存为JPEG
	 */
	public static void saveImageToSD(Bitmap bitmap, String dir, String fileName) {
		if (bitmap == null)
			return;
		File folder = new File(dir);
		// A folder that cannot be created shows up as an exception from FileOutputStream, which is
		// printed.
		if (!folder.exists())
			folder.mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(folder, fileName));
			// Only the file name's suffix picks the format, case-insensitively: "a.PNG" is saved
			// as PNG, while "a.webp" gets JPEG bytes. The quality of 100 has no effect for PNG.
			bitmap.compress(fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 按图片宽高设置ImageView大小，长边最多为屏幕宽度的1/3
	 */
	public static void imageViewAdapt(ImageView imageView, int width, int height) {
		// Scales both sides by the same factor, so the aspect ratio holds: on a 1080-pixel-wide
		// screen max is 360, and 720x480 becomes 360x240. Images within the limit keep their size,
		// and smaller ones are never enlarged.
		int max = imageView.getResources().getDisplayMetrics().widthPixels / 3;
		int longSide = Math.max(width, height);
		if (longSide > max) {
			width = width * max / longSide;
			height = height * max / longSide;
		}
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// A view with no layout params yet gets a new plain LayoutParams.
		if (params == null)
			params = new ViewGroup.LayoutParams(width, height);
		params.width = width;
		params.height = height;
		imageView.setLayoutParams(params);
	}

	/**
	 * 质量压缩，直到图片不大于100KB
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Quality drops by 10 per pass and stops at 10 even if the output is still over 100 KB, so
		// at most nine re-encodes run. Sizes are counted in whole KB by integer division, so up to
		// 103,423 bytes already passes.
		while (baos.toByteArray().length / 1024 > 100 && options > 10) {
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		// Returns a new bitmap decoded from the final JPEG bytes, so any transparency is lost.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos
				.toByteArray()));
	}

	/**
	 * 生成圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Clears the new ARGB_8888 canvas to transparent, so only the rounded shape becomes
		// opaque.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, which cuts the
		// corners out of the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
