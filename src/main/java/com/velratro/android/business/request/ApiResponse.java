/*
 * Base for reply objects that requestApi fills from JSON and reads Status from.
 */
package com.velratro.android.business.request;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ApiResponse {
	public String Status;

	/**
	 * requestApi calls this variant when the reply body starts with an opening brace.
	 */
	public abstract void parse(JSONObject obj);

	public abstract void parse(JSONArray arr);
}
