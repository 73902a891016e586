/*
 * Obtains API credentials through two chained form posts on a background thread: request.do
 * returns a request token and secret, which are signed into the access.do call that returns the
 * access token and secret. All four values are saved to commonPrefs only when both calls succeed
 * with Status "0". After saving, it either posts 999 to the caller's handler or, with no handler,
 * replays the request that HttpRequester stored in the static fields. Those fields are public and
 * static, so a request stored later replaces an earlier one.
 */
package com.britenix.android.game5173.utils;

import android.content.Context;
import android.os.Handler;

import com.android.library.handler.GetAccessHandler;
import com.android.library.handler.GetRequestHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.request.ApiResponse;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;
import com.britenix.android.game5173.model.RequestInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * 获取接口授权：先请求 request.do 取得 RequestToken，再请求 access.do 取得 AccessToken。
 */
public class GetRequestAndAccessUtils {

	/** HttpRequester 遇到状态 63 时记下的请求，换取新口令后重发 */
	public static Context context;
	public static ApiResponse jsonData;
	public static String method;
	public static String paraInfo;
	public static String vers;
	public static String token;
	public static String fields;
	public static String url;

	public GetRequestAndAccessUtils() {

	}

	/**
	 * 在后台线程中获取并保存 AccessToken/AccessSecret。成功后 h 收到 999；h 为空时重发记下的请求。
	 * 失败时什么也不发送。
	 */
	public static void getToken(boolean refresh, final Handler h) {
		new Thread() {
			@Override
			public void run() {
				SignParaInfoUtils signUtils = new SignParaInfoUtils();
				GetRequestHandler requesthandler = new GetRequestHandler();
				// post short-circuits the check: when the post fails, Status is never read, and
				// either failure ends the thread without a message.
				if (!post(AppConfig.requestApiUrl, signUtils.getRequestParas(),
						requesthandler) || !"0".equals(requesthandler.Status))
					return;
				GetAccessHandler accesshandler = new GetAccessHandler();
				// The request pair from the first call is wrapped so getAccessParas can sign the
				// second call with it.
				RequestInfo requestInfo = new RequestInfo(
						requesthandler.RequestToken, requesthandler.RequestSecret);
				if (!post(AppConfig.accessApiUrl,
						signUtils.getAccessParas(requestInfo), accesshandler)
						|| !"0".equals(accesshandler.Status))
					return;
				// Prefs are written only after both calls succeed, so a half-finished refresh
				// never replaces the stored tokens.
				ActivityManagerTool.commonPrefs.edit()
						.putString("RequestToken", requesthandler.RequestToken)
						.putString("RequestSecret", requesthandler.RequestSecret)
						.putString("AccessToken", accesshandler.AccessToken)
						.putString("AccessSecret", accesshandler.AccessSecret)
						.commit();
				// h takes priority: when a handler is given, the stored request is not replayed
				// even if method is set.
				if (h != null) {
					h.sendEmptyMessage(999);
				} else if (method != null) {
					// 重发的请求用新的解析对象，调用方可能仍在读取第一次的结果
					try {
						// newInstance needs the response class to have an accessible no-argument
						// constructor; otherwise the exception is printed and nothing is resent.
						HttpRequester.requestApi(context, jsonData.getClass().newInstance(),
								method, paraInfo, vers, token, fields, url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/** 以表单方式提交参数，并把返回的 JSON 交给 response 解析 */
	private static boolean post(String postUrl, Map<String, String> params,
			ApiResponse response) {
		// Entries with null values are skipped rather than sent as empty fields.
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null)
				requestParams.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
		}
		HttpParams connectionParams = new BasicHttpParams();
		// Only the connect timeout is set, to 30 s; no socket read timeout is set here.
		HttpConnectionParams.setConnectionTimeout(connectionParams, 30000);
		HttpClient httpClient = new DefaultHttpClient(connectionParams);
		HttpPost httpRequest = new HttpPost(postUrl);
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(requestParams,
					"UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Any status other than 200 aborts the request and reports failure without reading the
			// body.
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				httpRequest.abort();
				return false;
			}
			StringBuffer sb = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					httpResponse.getEntity().getContent(), "UTF-8"));
			// Lines are joined without separators, which JSON tolerates because line breaks
			// between tokens are only whitespace.
			for (String line = reader.readLine(); line != null; line = reader
					.readLine())
				sb.append(line);
			reader.close();
			// Parsing fills response in place; a JSON error lands in the catch and returns false.
			response.parse(new JSONObject(sb.toString()));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The client is shut down on every path, including the early return and exceptions.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
