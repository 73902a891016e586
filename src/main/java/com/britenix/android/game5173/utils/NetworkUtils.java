package com.britenix.android.game5173.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.velratro.android.business.request.HttpRequester;

public class NetworkUtils {

	/**
	 * 判断当前是否有可用的网络连接
	 */
	public static boolean isAccessNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 网络错误提示
	 */
	public static void netError(Context context) {
		Toast.makeText(context, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取本机ip（第一个非回环的IPv4地址），没有时为null
	 */
	public static String getLocalIpAddress() {
		return HttpRequester.getClientIp();
	}

	/**
	 * 获取连接类型：wifi、2g、3g、4g、5g，其他连接为其类型名，无连接时为null
	 */
	public static String getAccessNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected())
			return null;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		if (info.getType() != ConnectivityManager.TYPE_MOBILE)
			return info.getTypeName().toLowerCase();
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5g";
		default:
			return "3g";
		}
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
