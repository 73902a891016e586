/*
 * Shows short-duration toasts at the screen center, at the bottom or at the default position; each
 * call builds and shows a new Toast.
 */
package com.britenix.android.game5173.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Method;

public class ToastUtil {
	public static Method showMethod;
	public static Method hideMethod;  
	public static Object obj;
	
    /**
     * 中心 显示
     */
    public static void ToastCenter(Context mContext, String mString) {
        final Toast mToast = Toast.makeText(mContext, mString, Toast.LENGTH_SHORT);
        // Zero x and y offsets keep the toast exactly at the centre.
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();

    }

    /**
     * 底部 显示
     */
    public static void ToastBottow(Context mContext, String mString) {
        final Toast mToast = Toast.makeText(mContext, mString, Toast.LENGTH_SHORT);
        // BOTTOM gravity with no offset places the toast against the bottom edge.
        mToast.setGravity(Gravity.BOTTOM, 0, 0);
        mToast.show();
    }

    /**
     * 默认位置 显示
     */
    public static void ToastDefult(Context context, String text) {
        // Keeps the platform's default toast position.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

   

}
