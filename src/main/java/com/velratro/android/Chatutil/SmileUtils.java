package com.velratro.android.Chatutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

/**
 * 表情工具：把文字里的表情代码换成表情图片。
 * CODES[i]对应drawable NAMES[i]。
 */
public final class SmileUtils {

	/** 表情代码 */
	public static final String[] CODES = { "[:)]", "[:D]", "[;)]", "[:(]", "[:O]", "[:P]", "[:@]", "[:*]" };
	/** 表情图片的drawable名称，可直接交给ExpressionAdapter */
	public static final String[] NAMES = { "ee_1", "ee_2", "ee_3", "ee_4", "ee_5", "ee_6", "ee_7", "ee_8" };

	private SmileUtils() {
	}

	public static Spannable getSmiledText(Context context, String text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
		String str = spannable.toString();
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < CODES.length; i++) {
			int id = context.getResources().getIdentifier(NAMES[i], "drawable", context.getPackageName());
			if (id == 0) {
				continue;
			}
			int start = str.indexOf(CODES[i]);
			while (start >= 0) {
				Drawable drawable = context.getResources().getDrawable(id);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start,
						start + CODES[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = str.indexOf(CODES[i], start + CODES[i].length());
			}
		}
		return spannable;
	}
}
