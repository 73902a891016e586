package com.britenix.android.game5173;

import android.util.Base64;

import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.request.HttpRequester;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class RequestSignatureTest extends AppTest {

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}

	@Test
	public void theSignHashesEveryFieldInOrderAndCarriesTheAccessSecret() throws Exception {
		ActivityManagerTool.commonPrefs.edit().putString("AccessToken", "tok").putString("AccessSecret", "sec").commit();
		Map<String, String> params = HttpRequester.buildParams("velratro.cbo.mobileversion.get", "{\"Device\":\"1\"}");
		params.put("token", "user-token");
		HttpRequester.signParams(params);

		String hash = md5("tok&YOUR_APP_ID&1.0&" + params.get("clientip") + "&&json&velratro.cbo.mobileversion.get&{\"Device\":\"1\"}&md5&"
				+ params.get("timestamp") + "&user-token&POST:http://routeapi.example/rest.do&1.0");
		assertEquals("YOUR_SIGN_KEY&" + hash + "&sec", new String(Base64.decode(params.get("sign"), Base64.DEFAULT), "UTF-8"));

		String sign = params.get("sign");
		params.put("paraInfo", "{\"Device\":\"2\"}");
		HttpRequester.signParams(params);
		assertNotEquals(sign, params.get("sign"));
	}
}
