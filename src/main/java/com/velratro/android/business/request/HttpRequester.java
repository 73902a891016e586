/*
 * Builds, signs and sends form-encoded POST calls to a REST API, then parses the JSON reply into a
 * caller-supplied ApiResponse. requestApi takes default parameters from buildParams, overrides
 * vers, token and fields when they are given, signs the full map with signParams and drops null
 * values before posting. The outcome is left in the per-thread resultCode. Two reply statuses have
 * side effects: 63 starts a background token fetch and 50 clears the stored login. isTimeout is a
 * separate helper that checks a fetch-time string against a limit in minutes.
 */
package com.velratro.android.business.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.chat.EMChatManager;
import com.velratro.android.base.ActivityManagerTool;
import com.britenix.android.game5173.crypto.Base64Codec;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class HttpRequester {
	// 1: success, 2: request failed, 3: response could not be read or parsed. Every path of
	// requestApi sets it, and each thread keeps its own, so a call on another thread cannot change
	// it before a caller reads its own result.
	public static final ThreadLocal<Integer> resultCode = new ThreadLocal<Integer>() {
		@Override
		protected Integer initialValue() {
			return 0;
		}
	};
	/**
	 * Shared by all threads and requests. requestApi increments it on each status-63 reply and
	 * starts a token fetch only while the new value is below 3, so the first two such replies each
	 * start one.
	 */
	public static int retryCount = 0;

	public static ApiResponse requestApi(final Context context,
			ApiResponse jsonData, String method, String paraInfo, String vers,
			String token, String fields, String url) {
		Map<String, String> params = new HashMap<String, String>();
		params = buildParams(method, paraInfo);
		if (vers != null)
			params.put("vers", vers);
		if (token != null)
			params.put("token", token);
		if (fields != null)
			params.put("fields", fields);
		// Signing happens after the overrides, so the sign covers the vers, token and fields
		// values actually sent.
		signParams(params);
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		if (params != null) {
			Object synObj = new Object();
			synchronized (synObj) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// A null value, such as clientip when no IPv4 address is found, is left out of
					// the form even though it was part of the signed string.
					if (entry.getValue() == null)
						continue;
					requestParams.add(new BasicNameValuePair(entry.getKey(), entry
							.getValue()));
				}

			}
		}

		HttpPost httpRequest = new HttpPost(url);
		HttpResponse httpResponse = null;
		HttpParams connectionParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(connectionParams, 30000);
		HttpClient httpClient = new DefaultHttpClient(connectionParams);

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(requestParams,
					"UTF-8"));
			// Raises the connection timeout to 60 s on the same params object the client was built
			// with.
			HttpConnectionParams.setConnectionTimeout(connectionParams, 60000);
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200)
				resultCode.set(1);
			else {
				resultCode.set(2);
				// A non-200 reply is aborted and its response discarded, so the read step below is
				// skipped and resultCode stays 2.
				httpRequest.abort();
				httpResponse = null;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			resultCode.set(2);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			resultCode.set(2);
		} catch (IOException e) {
			e.printStackTrace();
			resultCode.set(2);
		}
		try {
			if (httpResponse != null) {
				InputStream inputStream = httpResponse.getEntity().getContent();
				StringBuffer sb = new StringBuffer();
				String jsonString = null;
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				try {
					for (jsonString = reader.readLine(); jsonString != null; jsonString = reader
							.readLine())
						sb.append(jsonString);
				} finally {
					reader.close();
				}
				String s = sb.toString();
				// A body that starts with neither brace nor bracket is not parsed, yet resultCode
				// still becomes 1; a JSON syntax error lands in the catch and sets 3.
				if (s.startsWith("{"))
					jsonData.parse(new JSONObject(sb.toString()));
				else if (s.startsWith("["))
					jsonData.parse(new JSONArray(sb.toString()));
				resultCode.set(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultCode.set(3);
		}
		httpClient.getConnectionManager().shutdown();
		// jsonData is the same object that was passed in, filled in place, so its Status here is
		// whatever parse set.
		if (jsonData != null)
			if (!"".equals(jsonData.Status) && "63".equals(jsonData.Status)) {
				// Status 63: fetch a new access token in the background
				retryCount++;
				if (retryCount < 3) {
					GetRequestAndAccessUtils.context = context;
					GetRequestAndAccessUtils.jsonData = jsonData;
					GetRequestAndAccessUtils.method = method;
					GetRequestAndAccessUtils.paraInfo = paraInfo;
					GetRequestAndAccessUtils.vers = vers;
					GetRequestAndAccessUtils.token = token;
					GetRequestAndAccessUtils.fields = fields;
					GetRequestAndAccessUtils.url = url;
					(new Thread() {
						@Override
						public final void run() {
							GetRequestAndAccessUtils.getToken(true, null);
						}

					}).start();
				}
			} else if (!"".equals(jsonData.Status)
					&& "50".equals(jsonData.Status)) {
				// Status 50: clear the stored login and log out of chat
				String h_username = ActivityManagerTool.userPrefs.getString("h_username", "");
				SharedPreferences.Editor editor = ActivityManagerTool.userPrefs
						.edit();
				editor.putString("userid", "");
				editor.putString("user", "");
				editor.putString("Token", "");
				editor.putString("h_username", "");
				editor.commit();
				if (!h_username.equals(""))
					EMChatManager.getInstance().logout();
			}

		// Returned even on failure; callers tell success from failure through resultCode, not by a
		// null return.
		return jsonData;
	}

	private static Map<String, String> params;

	public static Map<String, String> buildParams(String method, String paraInfo) {
		String ip = getClientIp();
		// One map per call: requests run on several threads at once.
		Map<String, String> params = new HashMap<String, String>();
		// Seconds since the epoch; for example, 12345678 ms becomes "12345".
		params.put("timestamp",
				(new StringBuilder()).append(System.currentTimeMillis() / 1000L)
						.toString());
		params.put("appid", "YOUR_APP_ID");
		params.put("method", method);
		params.put("vers", "1.0");
		params.put("paraInfo", paraInfo);
		params.put("format", "json");
		// The vers, fields and token entries set here are defaults that requestApi overwrites when
		// the caller passes non-null values.
		params.put("fields", "");
		params.put("clientip", ip);
		params.put("token", "");
		params.put("authVers", "1.0");
		params.put("signMethod", "md5");
		ActivityManagerTool.getInstance();
		// AccessToken defaults to an empty string when none is stored.
		params.put("accesstoken", ActivityManagerTool.commonPrefs
				.getString("AccessToken", ""));
		return params;
	}

	// Signs the request: MD5 over the parameters, then Base64 of key, hash and access secret.
	public static void signParams(Map<String, String> params) {
		// Values are joined with & in alphabetical key order, with a fixed POST-and-URL segment
		// placed before vers. A null value is appended as the text null. The url passed to
		// requestApi does not enter the signature.
		StringBuffer buffer5 = new StringBuffer();
		buffer5.append(params.get("accesstoken")).append("&")
				.append(params.get("appid")).append("&")
				.append(params.get("authVers")).append("&")
				.append(params.get("clientip")).append("&")
				.append(params.get("fields")).append("&")
				.append(params.get("format")).append("&")
				.append(params.get("method")).append("&")
				.append(params.get("paraInfo")).append("&")
				.append(params.get("signMethod")).append("&")
				.append(params.get("timestamp")).append("&")
				.append(params.get("token"))
				.append("&POST:http://routeapi.example/rest.do&")
				.append(params.get("vers"));
		String md5Str = StringUtils.md5(buffer5.toString());
		ActivityManagerTool.getInstance();
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append("YOUR_SIGN_KEY").append("&").append(md5Str).append("&")
				.append(
						ActivityManagerTool.commonPrefs
								.getString("AccessSecret", ""));
		// getBytes() uses the platform default charset, so non-ASCII characters in the access
		// secret encode differently on other charsets.
		String base6 = Base64Codec.encode(sbuffer.toString().getBytes());
		// Overwrites any earlier sign entry, so re-signing one map gives a single current value.
		params.put("sign", base6);
	}

	// Returns the first non-loopback IPv4 address, or null.
	public static String getClientIp() {
		try {
			Enumeration en = NetworkInterface.getNetworkInterfaces();
			// Interfaces are scanned in the order the system lists them, so which address wins
			// depends on that order when a device has several.
			for (Enumeration ipAddr; en.hasMoreElements(); ipAddr = null) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (ipAddr = intf.getInetAddresses(); ipAddr.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) ipAddr
							.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& (inetAddress instanceof Inet4Address))
						return inetAddress.getHostAddress().toString();
				}

			}

		} catch (SocketException ex) {
			String errorMessage = ex.toString();
		}
		return null;
	}

	@SuppressLint({ "NewApi" })
	public static String getMacAddress() {
		String macAddress = "";
		try {
			// Maps the client IP back to its interface. Any exception, including one from a
			// missing address or hardware address, is caught, and the method returns an empty
			// string.
			NetworkInterface networkInterface = NetworkInterface
					.getByInetAddress(InetAddress.getByName(getClientIp()));
			byte[] addr = networkInterface.getHardwareAddress();
			StringBuffer buf = new StringBuffer(addr.length);
			for (byte b : addr) {
				// Each byte becomes two lowercase hex digits with no separators; bytes 0x0A and
				// 0xFF give "0aff".
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1)
					buf.append("0").append(hex);
				else
					buf.append(hex);
			}

			macAddress = String.valueOf(buf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAddress;
	}

	// True if the date is missing, unparsable, or at least the given number of minutes old.
	public static boolean isTimeout(String jsDate, int currentTime) {
		if (jsDate == null || jsDate == "")
			return true;
		Date jsTime;
		try {
			// Parses with the device's default time zone and lenient SimpleDateFormat rules, so an
			// out-of-range field rolls over instead of failing.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			jsTime = null;
			jsTime = sf.parse(jsDate);
			if (jsTime == null)
				return true;
		} catch (ParseException e) {
			return true;
		} catch (java.text.ParseException e) {
			return true;
		}
		Date now = new Date();
		long diff = now.getTime() - jsTime.getTime();
		// Integer division truncates: at 29 min 59 s old, diffMinutes is 29, so a limit of 30
		// returns false; at exactly 30 min it returns true. A future time gives a negative value.
		int diffMinutes = (int) (diff / 60000);
		String elapsed = "已过：" + diffMinutes + "分";
		if (diffMinutes >= currentTime)
			return true;
		return false;
	}
}
