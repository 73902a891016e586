/*
 * Holds process-wide settings and session values as public static fields. The four endpoint URLs
 * are built from routeApiUrl and passportUrl when the class loads, so later changes to those two
 * fields do not reach them.
 */
package com.britenix.android.game5173.info;

public final class AppConfig {

	public static boolean debugEnabled = false;
	public static boolean testEnabled = false;

	public static String routeApiUrl = System.getProperty("routeapi.url", "http://routeapi.gamemarket.example");

	public static String passportUrl = "http://passport.gamemarket.example";

	public static final String restApiUrl = routeApiUrl + "/rest.do?";
	public static final String requestApiUrl = routeApiUrl + "/request.do?";
	public static final String accessApiUrl = routeApiUrl + "/access.do?";
	public static final String passportApiUrl = passportUrl + "/passport/";

	public static String sessionId = "";
	public static String userId = "";
	public static String accountName = "";
	public static String password = "";
	public static String cookie = "";
	public static String deviceId = "";
	public static String channelId = "";
	public static String appKey = "";
	public static int loginState = 0;

	public static int errorCode = 0;

	/**
	 * Paging starts at page 1, not 0.
	 */
	public static int pageIndex = 1;
	public static int pageSize = 10;
}
