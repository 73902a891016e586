/*
 * Wraps three collection API calls (create, list and delete), each run on a new thread. Each
 * thread builds a JSON parameter object, calls HttpRequester.requestApi with a fresh response
 * handler and the Token read from userPrefs at that moment, and posts one Message to the Handler
 * from the constructor. Codes follow one pattern per call: x3 with no obj when
 * HttpRequester.resultCode is not 1, x2 with the Status string when Status is not "0", otherwise
 * x1 with the handler, giving 701–703, 711–713 and 721–723; create adds 704. Only get_collection
 * uses the optional progress bar, and only to show it.
 */
package com.velratro.android.business.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.android.library.handler.CollectProductHandler;
import com.android.library.handler.CreateCollectHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;
import com.britenix.android.game5173.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class CollectGameLogicUtils {
	Context context;
	// 子线程与主线程信息交互变量
	Handler childHandler = null;
	// 添加收藏
	CreateCollectHandler createcollecthandler;
	// 收藏
	CollectProductHandler collectproducthandler;

	/**
	 * This field is written by both the create and the list threads; delete builds its parameters
	 * in a local variable instead.
	 */
	String paraInfo;
	String username;

	private int GETCOLLECT_SUCCESS = 201;// 成功

	String token;
	/**
	 * userid only decides whether a UID key is written; the value itself is read again from
	 * userPrefs when each request is built.
	 */
	String userid;

	String AccessToken = ActivityManagerTool.commonPrefs.getString(
			"AccessToken", "");
	String AccessSecret = ActivityManagerTool.commonPrefs.getString(
			"AccessSecret", "");

	private ProgressBar prb;

	/**
	 * Without a progress bar, prb stays null and get_collection skips showing one.
	 */
	public CollectGameLogicUtils(Handler childHandler) {
		this.childHandler = childHandler;
		this.token = ActivityManagerTool.userPrefs.getString("Token", "");
		this.userid = ActivityManagerTool.userPrefs.getString("userid", "");

	}

	public CollectGameLogicUtils(Handler childHandler, ProgressBar prb) {
		this.childHandler = childHandler;
		this.token = ActivityManagerTool.userPrefs.getString("Token", "");
		this.userid = ActivityManagerTool.userPrefs.getString("userid", "");
		this.prb = prb;
	}

	/**
	 * 添加到收藏
	 * 
	 * @param CategoryId
	 *            收藏类型
	 * @param Content
	 *            收藏内容
	 */
	public void create_collection(final String CategoryId,
			final String Content) {
		new Thread() {
			public void run() {
				Map<String, Object> paraMap = new HashMap<String, Object>();
				try {
					JSONStringer jsStringer = new JSONStringer().object();
					// Null arguments are left out of the JSON instead of being sent as null.
					if (CategoryId != null) {
						jsStringer.key("CategoryId").value(CategoryId);
					}
					if (Content != null) {
						jsStringer.key("Content").value(Content);
					}
					if (userid != null) {
						jsStringer.key("UID").value(
								ActivityManagerTool.userPrefs.getString(
										"userid", ""));
					}
					// name is StringUtils.md5 of Content and is added whatever Content is, null
					// included.
					jsStringer.key("name").value(StringUtils.md5(Content));

					jsStringer.endObject();
					paraInfo = jsStringer.toString();
				} catch (JSONException ex) {
					ex.printStackTrace();

				}

				String webUrl = AppConfig.restApiUrl;

				createcollecthandler = (CreateCollectHandler) HttpRequester
						.requestApi(
								context,
								new CreateCollectHandler(),
								"velratro.mobileservice.collection.create",
								paraInfo,
								null,
								ActivityManagerTool.userPrefs.getString(
										"Token", ""), null, webUrl);
				if (HttpRequester.resultCode.get() == 1) {
					Message msg = childHandler.obtainMessage();
					if ("0".equals(createcollecthandler.Status)) {
						// Within a Status "0" reply, code decides the result: "0" sends 701 with
						// the handler, anything else sends 704 with the handler's message text.
						if (createcollecthandler.code.equals("0")) {
							msg.what = 701;
							msg.obj = createcollecthandler;
							childHandler.sendMessage(msg);
						} else {
							msg.what = 704;
							msg.obj = createcollecthandler.message;
							childHandler.sendMessage(msg);
						}

					} else {
						// 表示请求失败，显示失败原因
						msg.what = 702;
						msg.obj = createcollecthandler.Status;
						childHandler.sendMessage(msg);

					}
				} else {

					childHandler.sendMessage(childHandler.obtainMessage(703));
				}

			}

		}.start();
	}

	public void get_collection(final String PS, final String SearchType,
			final int[] CategoryId, final String Signtime) {
		// The bar is shown on the calling thread before the work starts, so call this from the UI
		// thread when a bar was given.
		if (prb != null) {
			prb.setVisibility(View.VISIBLE);
		}

		new Thread() {
			public void run() {
				Map<String, Object> paraMap = new HashMap<String, Object>();
				try {
					JSONStringer jsStringer = new JSONStringer().object();
					if (userid != null) {
						jsStringer
								.key("UId")
								.value(ActivityManagerTool.userPrefs.getString(
										"userid", ""));
					}
					if (SearchType != null) {
						jsStringer.key("SearchType").value(SearchType);
					}

					if (CategoryId != null) {
						JSONArray jsonArray = new JSONArray();
						// Each id becomes one JSON number, so {3, 7} gives "CategoryIds":[3,7].
						for (int i = 0; i < CategoryId.length; i++) {
							jsonArray.put(CategoryId[i]);
						}
						jsStringer.key("CategoryIds").value(jsonArray);

					}
					// JSONStringer writes a JSON null here, so every list request carries
					// "options":null.
					jsStringer.key("options").value(null);

					if (Signtime != null) {
						jsStringer.key("Signtime").value(Signtime);
					}
					if (PS != null) {
						jsStringer.key("PS").value(PS);
					}

					jsStringer.endObject();

					paraInfo = jsStringer.toString();

				} catch (JSONException ex) {
					ex.printStackTrace();

				}

				String webUrl = AppConfig.restApiUrl;
				collectproducthandler = (CollectProductHandler) HttpRequester
						.requestApi(
								context,
								new CollectProductHandler(),
								"velratro.mobileservice.collection.infolist.get",
								paraInfo,
								"2.0",
								ActivityManagerTool.userPrefs.getString(
										"Token", ""), null, webUrl);
				if (HttpRequester.resultCode.get() == 1) {
					Message msg = childHandler.obtainMessage();
					// 711 carries the parsed handler for the receiver to read the list from; 712
					// carries only the Status string.
					if ("0".equals(collectproducthandler.Status)) {
						msg.what = 711;
						msg.obj = collectproducthandler;
						childHandler.sendMessage(msg);
					} else {

						msg.what = 712;
						msg.obj = collectproducthandler.Status;
						childHandler.sendMessage(msg);

					}
				} else {

					// 713 is sent with no obj when the request itself did not succeed.
					childHandler.sendMessage(childHandler.obtainMessage(713));
				}

			}

		}.start();
	}

	public void delete_collect(final List<String> Ids) {
		new Thread() {
			public void run() {
				Map<String, Object> paraMap = new HashMap<String, Object>();
				String paraInfo = null;
				try {
					JSONStringer jsStringer = new JSONStringer().object();
					if (Ids != null) {
						// Each string in Ids becomes one array element, so ["a","b"] is sent as
						// "Ids":["a","b"]; a null list leaves the key out.
						JSONArray jsonArray = new JSONArray(Ids);
						jsStringer.key("Ids").value(jsonArray);
					}
					if (userid != null) {
						jsStringer.key("UId").value(
								ActivityManagerTool.userPrefs.getString(
										"userid", ""));
					}

					jsStringer.endObject();
					paraInfo = jsStringer.toString();
				} catch (JSONException ex) {
					ex.printStackTrace();

				}

				String webUrl = AppConfig.restApiUrl;

				// Delete parses its reply with CollectProductHandler, like get_collection, but keeps
				// it in a local variable.
				CollectProductHandler collectproducthandler = (CollectProductHandler) HttpRequester
						.requestApi(
								context,
								new CollectProductHandler(),
								"velratro.mobileservice.collection.delete",
								paraInfo,
								null,
								ActivityManagerTool.userPrefs.getString(
										"Token", ""), null, webUrl);
				if (HttpRequester.resultCode.get() == 1) {
					Message msg = childHandler.obtainMessage();
					// 721 carries the handler, 722 the Status string, and 723 (below) has no obj.
					if ("0".equals(collectproducthandler.Status)) {
						msg.what = 721;
						msg.obj = collectproducthandler;
						childHandler.sendMessage(msg);
					} else {

						msg.what = 722;
						msg.obj = collectproducthandler.Status;
						childHandler.sendMessage(msg);

					}
				} else {

					childHandler.sendMessage(childHandler.obtainMessage(723));
				}

			}

		}.start();
	}

}
