package com.britenix.android.game5173.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * 类名称：MyWebView
 * 类描述：可执行JS并取回结果的WebView。
 */
public class MyWebView extends WebView {

	/** 每段JS最近一次得到的结果 */
	private Map<String, String> jsResults = new HashMap<String, String>();

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 执行js，返回这段js最近一次已知的结果（字符串去掉JSON引号），还没有结果时返回null。
	 * 不在主线程上等待，本次执行的结果在回调后更新。
	 */
	public String evaluateJs(final String js) {
		if (Build.VERSION.SDK_INT >= 19) {
			evaluateJavascript(js, new ValueCallback<String>() {

				@Override
				public void onReceiveValue(String value) {
					jsResults.put(js, unquote(value));
				}
			});
		}
		return jsResults.get(js);
	}

	private static String unquote(String value) {
		if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			try {
				return new JSONArray("[" + value + "]").getString(0);
			} catch (JSONException e) {
				return value;
			}
		}
		return value;
	}
}
