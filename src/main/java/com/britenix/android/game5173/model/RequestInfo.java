/*
 * Holds a request token and its secret as public fields, both set together by the only
 * constructor.
 */
package com.britenix.android.game5173.model;

/** 由服务器返回的请求口令实体信息 */
public class RequestInfo {
	public String requestToken;
	public String requestSecret;

	public RequestInfo(String requestToken, String requestSecret) {
		this.requestToken = requestToken;
		this.requestSecret = requestSecret;
	}
}
