/*
 * Checks how API requests are built and what result code each thread reads back. The first test
 * checks the signature: it hashes every request field in a fixed order, then combines the hash
 * with the stored access token and secret. The second test checks that each thread reads the
 * result of its own last request. Both tests go through HttpRequester's static methods and the
 * shared preferences, so they depend on the state those hold.
 */
package com.britenix.android.game5173;

import android.util.Base64;

import com.android.library.handler.ParasHandler;
import com.britenix.android.game5173.info.AppConfig;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.request.HttpRequester;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class RequestSignatureTest extends AppTest {

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		// Formats the digest as 32 lowercase hex digits with leading zeros kept, which a plain
		// BigInteger toString would drop.
		return String.format("%032x", new BigInteger(1, digest));
	}

	@Test
	public void theSignHashesEveryFieldInOrderAndCarriesTheAccessSecret() throws Exception {
		ActivityManagerTool.commonPrefs.edit().putString("AccessToken", "tok").putString("AccessSecret", "sec").commit();
		Map<String, String> params = HttpRequester.buildParams("velratro.cbo.mobileversion.get", "{\"Device\":\"1\"}");
		params.put("token", "user-token");
		HttpRequester.signParams(params);

		// The expected hash input joins the fields with "&" in this fixed order; clientip and
		// timestamp are taken from the built params because they change from run to run.
		String hash = md5("tok&YOUR_APP_ID&1.0&" + params.get("clientip") + "&&json&velratro.cbo.mobileversion.get&{\"Device\":\"1\"}&md5&"
				+ params.get("timestamp") + "&user-token&POST:http://routeapi.example/rest.do&1.0");
		// The decoded sign is the sign key, the hash and the access secret joined by "&".
		assertEquals("YOUR_SIGN_KEY&" + hash + "&sec", new String(Base64.decode(params.get("sign"), Base64.DEFAULT), "UTF-8"));

		String sign = params.get("sign");
		// Changing one field and signing again must give a different sign, so the sign is
		// recomputed from the current params rather than kept.
		params.put("paraInfo", "{\"Device\":\"2\"}");
		HttpRequester.signParams(params);
		assertNotEquals(sign, params.get("sign"));
	}

	@Test
	public void eachThreadReadsTheOutcomeOfItsOwnRequest() throws Exception {
		final CountDownLatch failed = new CountDownLatch(1);
		final CountDownLatch answered = new CountDownLatch(1);
		// A one-element array lets the lambda hand the other thread's reading back to the test.
		final int[] seen = new int[1];
		Thread other = new Thread(() -> {
			// The other thread's request goes to a missing path and fails first; the latch then
			// holds that thread until the main thread's request has succeeded, so both outcomes
			// exist at the same time.
			HttpRequester.requestApi(RuntimeEnvironment.getApplication(), new ParasHandler(), "Velratro.cbo.para.get",
					"{}", null, null, null, server.base + "/missing");
			failed.countDown();
			try {
				answered.await();
			} catch (InterruptedException e) {
				return;
			}
			seen[0] = HttpRequester.resultCode.get();
		});
		other.start();
		failed.await();
		HttpRequester.requestApi(RuntimeEnvironment.getApplication(), new ParasHandler(), "Velratro.cbo.para.get",
				"{\"key\":\"MyPay.EncrKey\"}", null, null, null, AppConfig.restApiUrl);
		answered.countDown();
		other.join();
		// The main thread reads 1 for its answered request while the other thread read 2 for its
		// failed one, so neither request overwrote the other's outcome.
		assertEquals(1, (int) HttpRequester.resultCode.get());
		assertEquals(2, seen[0]);
	}
}
