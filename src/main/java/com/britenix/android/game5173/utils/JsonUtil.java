package com.britenix.android.game5173.utils;

import com.google.gson.Gson;

import java.util.List;

/**
 * 实体与JSON字符串互转，JSON的键为实体的字段名
 */
public class JsonUtil {
	private static Gson gson = new Gson();

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object StringToObject(String json, Class cls) {
		return gson.fromJson(json, cls);
	}

	@SuppressWarnings("rawtypes")
	public static String objectToString(Object obj, Class cls) {
		return gson.toJson(obj, cls);
	}

	@SuppressWarnings("rawtypes")
	public static String objectArrayToString(List list) {
		return gson.toJson(list);
	}
}
