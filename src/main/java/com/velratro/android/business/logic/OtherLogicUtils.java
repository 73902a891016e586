/*
 * Sends feedback and manages entries through the shopcart API methods, each call on its own
 * background thread whose outcome reaches the caller's Handler as a Message. Every method builds
 * its JSON parameters into the paraInfo instance field, calls HttpRequester.requestApi, then
 * checks the requester's shared result code and the returned Status. Feedback is posted without a
 * token; the shopcart calls pass the Token given to the constructor. Adding and fetching both post
 * 701 on success and share 33333 for a bad Status and 444 for a failed request, while delete uses
 * its own codes 9, 10 and 11 and treats Status "1" as success.
 */
package com.velratro.android.business.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.library.handler.CollectHandler;
import com.android.library.handler.FeedbackHandler;
import com.android.library.handler.PostCollectHandler;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class OtherLogicUtils {
	/**
	 * paraInfo is an instance field, not a local, written by each method's worker thread just
	 * before its request; Token is the credential the shopcart requests send.
	 */
	String paraInfo, accesstoken, AccessSecret, Token;
	Context context;
	FeedbackHandler feedbackHandler;// 提交问题的返回数据
	PostCollectHandler postHandler;
	CollectHandler collectHandler, delCollectHandler;
	/**
	 * Delete-only codes, kept apart from the 701/33333/444 codes the other methods post.
	 */
	private static final int DEL_SUCCESS = 9;
	private static final int DEL_FAILURE = 10;
	private static final int DEL_ERROR = 11;

	Handler childHandler;

	public OtherLogicUtils(String accesstoken, String AccessSecret,
			String Token, Handler childHandler) {

		this.accesstoken = accesstoken;
		this.AccessSecret = AccessSecret;
		this.Token = Token;
		this.childHandler = childHandler;

	}

	/**
	 * Posts one feedback entry; device is fixed at "1", and content travels under the key info.
	 */
	public void SubmitFeedback(final String type, final String content,
			final String vers) {
		new Thread() {
			@Override
			public void run() {
				Map<String, String> res = new HashMap<String, String>();

				try {
					JSONStringer jsonStringer = new JSONStringer().object();

					jsonStringer.key("device").value("1");
					jsonStringer.key("type").value(type);
					jsonStringer.key("vers").value(vers);
					jsonStringer.key("info").value(content);

					paraInfo = jsonStringer.endObject().toString();

				} catch (JSONException e) {
					e.printStackTrace();

				}
				final String requestUrl = AppConfig.restApiUrl;

				// The token argument is null here, unlike the shopcart calls, which pass Token.
				feedbackHandler = (FeedbackHandler) HttpRequester.requestApi(
						context, new FeedbackHandler(), "Velratro.cbo.feedback.post",
						paraInfo, null, null, null, requestUrl);
				// Posts 555 on Status "0", 33333 with the Status string otherwise, and 444 with no
				// obj when the result code is not 1.
				if (1 == HttpRequester.resultCode.get()) {

					Message message = childHandler.obtainMessage();
					if ("0".equals(feedbackHandler.Status)) {
						message.what = 555;
						message.obj = feedbackHandler;
						childHandler.sendMessage(message);
					} else {
						message.what = 33333;
						message.obj = feedbackHandler.Status;
						childHandler.sendMessage(message);
					}
				} else {
					childHandler.sendMessage(childHandler
							.obtainMessage(444));
				}

			}

		}.start();

	}

	/**
	 * Adds one bizofferid; reports through the same 701/33333/444 codes as getCollect, so the
	 * receiver cannot tell the two apart by code alone.
	 */
	public void addCollect(final String bizofferid)

	{

		new Thread() {
			@Override
			public void run() {
				Map<String, String> res = new HashMap<String, String>();

				try {
					JSONStringer jsonStringer = new JSONStringer().object();

					jsonStringer.key("bizofferid").value(bizofferid);

					paraInfo = jsonStringer.endObject().toString();

				} catch (JSONException e) {
					e.printStackTrace();

				}
				final String requestUrl = AppConfig.restApiUrl;

				postHandler = (PostCollectHandler) HttpRequester.requestApi(
						context, new PostCollectHandler(),
						"velratro.trade.shopcart.post", paraInfo, null, Token,
						null, requestUrl);
				if (1 == HttpRequester.resultCode.get()) {

					Message message = childHandler.obtainMessage();
					if ("0".equals(postHandler.Status)) {
						message.what = 701;
						message.obj = postHandler;
						childHandler.sendMessage(message);
					} else {
						message.what = 33333;
						message.obj = postHandler.Status;
						childHandler.sendMessage(message);
					}
				} else {
					childHandler.sendMessage(childHandler
							.obtainMessage(444));
				}

			}

		}.start();

	}

	/**
	 * Requests shopcart entries, passing p and ps through unchanged as strings.
	 */
	public void getCollect(final String p, final String ps)

	{

		new Thread() {
			@Override
			public void run() {
				Map<String, String> res = new HashMap<String, String>();

				try {
					JSONStringer jsonStringer = new JSONStringer().object();

					jsonStringer.key("p").value(p);
					jsonStringer.key("ps").value(ps);

					paraInfo = jsonStringer.endObject().toString();

				} catch (JSONException e) {
					e.printStackTrace();

				}
				final String requestUrl = AppConfig.restApiUrl;

				collectHandler = (CollectHandler) HttpRequester.requestApi(
						context, new CollectHandler(), "Velratro.trade.shopcart.get",
						paraInfo, null, Token, null, requestUrl);
				if (1 == HttpRequester.resultCode.get()) {

					Message message = childHandler.obtainMessage();
					// Example: Status "0" posts 701 with collectHandler as obj, the same code
					// addCollect posts with a PostCollectHandler, so a receiver must check obj's
					// type or track which call it made.
					if ("0".equals(collectHandler.Status)) {
						message.what = 701;
						message.obj = collectHandler;
						childHandler.sendMessage(message);
					} else {
						message.what = 33333;
						message.obj = collectHandler.Status;
						childHandler.sendMessage(message);
					}
				} else {
					childHandler.sendMessage(childHandler
							.obtainMessage(444));
				}

			}

		}.start();
	}

	/**
	 * Sends ids as one string under the key Ids, so any list format inside it is left to the
	 * caller.
	 */
	public void delCollect(final String ids)

	{

		new Thread() {
			@Override
			public void run() {
				Map<String, String> res = new HashMap<String, String>();

				try {
					JSONStringer jsonStringer = new JSONStringer().object();

					jsonStringer.key("Ids").value(ids);

					paraInfo = jsonStringer.endObject().toString();

				} catch (JSONException e) {
					e.printStackTrace();

				}
				final String requestUrl = AppConfig.restApiUrl;

				delCollectHandler = (CollectHandler) HttpRequester.requestApi(
						context, new CollectHandler(),
						"Velratro.trade.shopcart.delete", paraInfo, null, Token, null,
						requestUrl);
				if (1 == HttpRequester.resultCode.get()) {

					Message message = childHandler.obtainMessage();
					// Success here is Status "1", not "0" as in the other calls: Status "1" posts
					// DEL_SUCCESS with the handler, while Status "0" posts DEL_FAILURE with obj
					// "0".
					if ("1".equals(delCollectHandler.Status)) {
						message.what = DEL_SUCCESS;
						message.obj = delCollectHandler;
						childHandler.sendMessage(message);
					} else {
						message.what = DEL_FAILURE;
						message.obj = delCollectHandler.Status;
						childHandler.sendMessage(message);
					}
				} else {
					// A failed request posts DEL_ERROR with no obj.
					childHandler.sendMessage(childHandler
							.obtainMessage(DEL_ERROR));
				}

			}

		}.start();
	}
}
