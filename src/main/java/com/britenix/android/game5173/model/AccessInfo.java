/*
 * Holds an access token and its secret as a pair, both set together by the only constructor.
 */
package com.britenix.android.game5173.model;

public class AccessInfo {
	public String accessToken;
	public String accessSecret;

	public AccessInfo(String accessToken, String accessSecret) {
		this.accessToken = accessToken;
		this.accessSecret = accessSecret;
	}
}
