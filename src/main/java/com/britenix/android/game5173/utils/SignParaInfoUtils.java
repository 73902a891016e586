/*
 * Builds signed parameter maps for three API flows: getRequestParas, getAccessParas (adds a
 * request token and secret) and getCommonParas (business calls with an AccessInfo). Each flow puts
 * timestamp, appid, format, authVers and signMethod into a HashMap, joins selected values with '&'
 * in a fixed order, and passes the string to signParas. The Base64 of that result is stored under
 * "sign". Constructors set method, paraInfo, fields and version, and setAccessToken must precede
 * getCommonParas.
 */
package com.britenix.android.game5173.utils;

import com.britenix.android.game5173.crypto.Base64Codec;
import com.britenix.android.game5173.model.AccessInfo;
import com.britenix.android.game5173.model.RequestInfo;

import java.util.HashMap;

public class SignParaInfoUtils {

	/**
	 * Read by getCommonParas for accessToken and accessSecret; null until setAccessToken is
	 * called.
	 */
	private AccessInfo accessinfo;

	private String appId = "YOUR_APP_ID";
	private String method = "";
	private String version = "1.0";
	private String authVersion = "1.0";
	private String format = "json";
	private String fields = "";
	private String userToken = "";
	/**
	 * Default paraInfo is an empty JSON object when the constructor gives none.
	 */
	private String parainfos = "{}";
	private String signMethod = "md5";

	public SignParaInfoUtils() {

	}

	public SignParaInfoUtils(String function) {
		this.method = function;

	}

	public SignParaInfoUtils(String function, String paramObject) {
		this.method = function;
		this.parainfos = paramObject;
		String paras = "paras:" + parainfos;

	}

	public SignParaInfoUtils(String function, String paramObject, String vers) {
		this.method = function;
		this.parainfos = paramObject;
		String paras = "paras:" + parainfos;
		this.version = vers;
	}

	public SignParaInfoUtils(String function, String paramObject, String f_v,
			String vers) {
		this.method = function;
		this.parainfos = paramObject;
		String paras = "paras:" + parainfos;
		this.version = vers;
		this.fields = f_v;
	}

	public void setAccessToken(AccessInfo token) {
		this.accessinfo = token;
	}

	public void setUserToken(String usertoken) {
		this.userToken = usertoken;
	}

	/**
	 * 业务接口调用
	 */
	public HashMap<String, String> getCommonParas() {
		HashMap<String, String> bizParas = new HashMap<String, String>();
		// Seconds since the epoch, stored as a string.
		bizParas.put("timestamp", System.currentTimeMillis() / 1000 + "");// 当前时间戳(秒)
		bizParas.put("appid", appId);
		bizParas.put("method", method);// 业务接口方法名称
		bizParas.put("vers", version);// 业务接口版本号
		bizParas.put("paraInfo", parainfos);
		bizParas.put("format", format);// 请求内容格式
		bizParas.put("fields", fields);
		// A null IP would appear as the text "null" in the signed string.
		bizParas.put("clientip", NetworkUtils.getLocalIpAddress());// 请求端ip
		bizParas.put("token", userToken);// 客户端的token标识
		bizParas.put("authVers", authVersion);

		bizParas.put("signMethod", signMethod);// 签名算法类型
		bizParas.put("accesstoken", accessinfo.accessToken);// 调用授权accesstoken

		// Signing must come after every other put, because getSign reads the values back from this
		// map.
		bizParas.put("sign", getSign(bizParas));
		return bizParas;
	}

	/**
	 * 计算签名
	 */
	private String getSign(HashMap<String, String> sparasBean) {

		StringBuffer tmp = new StringBuffer();
		// Values are joined in alphabetical key order, except that a fixed POST request-line
		// string sits just before vers, which comes last. Any null value is appended as "null".
		tmp.append(sparasBean.get("accesstoken")).append("&")
				.append(sparasBean.get("appid")).append("&")
				.append(sparasBean.get("authVers")).append("&")
				.append(sparasBean.get("clientip")).append("&")
				.append(sparasBean.get("fields")).append("&")
				.append(sparasBean.get("format")).append("&")
				.append(sparasBean.get("method")).append("&")
				.append(sparasBean.get("paraInfo")).append("&")
				.append(sparasBean.get("signMethod")).append("&")
				.append(sparasBean.get("timestamp")).append("&")
				.append(sparasBean.get("token")).append("&")
				.append("POST:http://routeapi.example/rest.do").append("&")
				.append(sparasBean.get("vers"));
		
		// The access secret becomes the last '&' part of the text passed to Base64.
		return Base64Codec.encode(signParas(tmp.toString(),
				accessinfo.accessSecret).getBytes());
	};

	/**
	 * 接入授权
	 */
	public HashMap<String, String> getRequestParas() {
		// Type 1 with an empty RequestInfo, so no request token is added and the secret is empty.
		return getParas(1,new RequestInfo("",""));
	}

	/**
	 * 接口认证
	 */
	public HashMap<String, String> getAccessParas(RequestInfo para) {
		return getParas(2,para);
	}

	// type为2时加入requesttoken,并以requestSecret签名
	private HashMap<String, String> getParas(int type,RequestInfo obj) {
		HashMap<String, String> sparasBean = new HashMap<String, String>();
		sparasBean.put("timestamp", System.currentTimeMillis() / 1000 + "");
		sparasBean.put("appid", appId);
		sparasBean.put("format", format);
		sparasBean.put("authVers", authVersion);
		sparasBean.put("signMethod", signMethod);
		// Only type 2 adds requesttoken, taken from the caller's RequestInfo.
		if (type==2){
			// 客户端的token标识
			sparasBean.put("requesttoken", obj.requestToken);;
		} 

		StringBuffer tmp = new StringBuffer();
		tmp.append(sparasBean.get("appid")).append("&")
				.append(sparasBean.get("authVers")).append("&")
				.append(sparasBean.get("format")).append("&");
		// In type 2 the token sits between format and signMethod:
		// appid&authVers&format&requesttoken&signMethod&timestamp.
		if (type==2)
			tmp.append(sparasBean.get("requesttoken")).append("&");
		
		tmp.append(sparasBean.get("signMethod")).append("&")
				.append(sparasBean.get("timestamp"));
		// The secret is requestSecret for type 2 and the empty string otherwise.
		sparasBean.put(
				"sign",
				Base64Codec.encode(
						signParas(tmp.toString(),(type==2)?obj.requestSecret:"").getBytes()));

		return sparasBean;
	}
	
	private String signParas(String paras,String secret){
		// Joins a fixed prefix, StringUtils.md5 of the parameter string and the secret with '&';
		// callers Base64-encode the result.
		return "YOUR_SIGN_SECRET"+"&"+StringUtils.md5(paras)+"&"+secret;
	};
}
