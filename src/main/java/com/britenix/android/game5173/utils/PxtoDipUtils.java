/*
 * Display helpers: reads the screen size in pixels, sizes views by scaling base dimensions, and
 * converts between dp and px using the display density.
 */
package com.britenix.android.game5173.utils;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class PxtoDipUtils {
	/**
	 * 获取屏幕的宽和高(像素)
	 */
	public static int[] getScreenDispaly(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// Returns {width, height} in pixels from the default display.
		int screenWidth = windowManager.getDefaultDisplay().getWidth(); // 手机屏幕的宽度
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		return new int[] { screenWidth, screenHeight };
	}

	/**
	 * Instance method that sets FrameLayout params of width*w by height*w, truncated to int, with
	 * an optional 5dp top margin; a null marginTop throws on unboxing.
	 */
	public void setSize(final View view, int width, int height,
			Boolean marginTop, double w, Context context) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (width * w), (int) (height * w));
		if (marginTop) {
			params.topMargin = dip2px(context, 5);
		}

		view.setLayoutParams(params);
	}

	/**
	 * LinearLayout variant that scales width by w and height by h separately, e.g. width 100 with
	 * w 1.5 gives 150 px.
	 */
	public void setSize(final View view, double width, int height,
			Boolean marginTop, double w,double h, Context context) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (width * w),(int)( height * h));
		if (marginTop) {
			params.topMargin = dip2px(context, 5);
		}

		view.setLayoutParams(params);
	}

	/**
	 * dp转成px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds the result: 7 dp at density 1.5 gives 10.5 + 0.5 =
		// 11 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px转成dip
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 30 px at density 2.0 gives 15 + 0.5 → 15 dp.
		return (int) (pxValue / scale + 0.5f);
	}
}
