/*
 * Parses a JSON array into a typed list with one shared Gson instance, using TypeToken to keep the
 * element type that erasure would drop.
 */
package com.britenix.android.game5173.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class FastJsonUtil {
	private static Gson gson = new Gson();

	/**
	 * 把JSON数组字符串转为实体列表，空串时返回null
	 */
	public static <T> List<T> jsonString2Beans(String json, Class<T> cls) {
		return gson.fromJson(json, TypeToken.getParameterized(List.class, cls)
				.getType());
	}
}
