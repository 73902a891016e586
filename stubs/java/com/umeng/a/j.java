// Stand-in for an obfuscated Umeng analytics class (com.umeng.a.j): the screen size (height, width) in pixels.
package com.umeng.a;

import android.content.Context;
import android.util.DisplayMetrics;

public class j {
	private static int[] size;

	public static void a(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		size = new int[] { metrics.heightPixels, metrics.widthPixels };
	}

	public static int[] a() {
		return size;
	}
}
