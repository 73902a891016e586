/*
 * Fetches the gold-coin order description for one bizofferId on a new thread and reports through
 * the given Handler, using the codes held in the three int fields. The progress bar is made
 * visible on the calling thread before the thread starts, and nothing in this class hides it
 * again. The token and user id are read from userPrefs once, in the constructor.
 */
package com.velratro.android.business.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.android.library.handler.GameCoinPayHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class CoinPayInfoLogicUtils {
	Context context;
	// 子线程与主线程信息交互变量
	Handler childHandler = null;
	// 金币订单说明接口的响应
	private GameCoinPayHandler coinpayinfo;
	ProgressBar prob;
	String paraInfo;

	private int GECOIN_SUCCESS = 201;// 成功
	private int GETCOIN_FAILUE = 211;// 服务器错误
	private int GETCOIN_ERROR = 221;// 系统错误

	String token;
	String userid;

	String AccessToken = ActivityManagerTool.commonPrefs.getString(
			"AccessToken", "");
	String AccessSecret = ActivityManagerTool.commonPrefs.getString(
			"AccessSecret", "");

	public CoinPayInfoLogicUtils(Handler childHandler, ProgressBar prob) {
		this.childHandler = childHandler;
		this.token = ActivityManagerTool.userPrefs.getString("Token", "");
		this.userid = ActivityManagerTool.userPrefs.getString("userid", "");
		this.prob = prob;
	}

	public void topay_info(final String bizofferId) {
		// This view change happens before the thread starts, so topay_info has to be called on the
		// UI thread.
		prob.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Map<String, Object> paraMap = new HashMap<String, Object>();
				try {
					JSONStringer jsStringer = new JSONStringer().object();
					// A null bizofferId gives an empty object, {}.
					if (bizofferId != null) {
						jsStringer.key("bizofferId").value(bizofferId);
					}

					jsStringer.endObject();
					paraInfo = jsStringer.toString();

				} catch (JSONException ex) {
					ex.printStackTrace();
				}

				String webUrl = AppConfig.restApiUrl;
				coinpayinfo = (GameCoinPayHandler) HttpRequester.requestApi(
						context, new GameCoinPayHandler(),
						"Velratro.trade.order.gold.desc", paraInfo, "2.0", token,
						null, webUrl);
				if (HttpRequester.resultCode.get() == 1) {
					// Success here is judged by the Succeed field being "true", not by Status; 201
					// carries the whole handler and 211 carries only its Status.
					if ("true".equals(coinpayinfo.Succeed)) {
						Message msg = childHandler.obtainMessage();
						msg.what = GECOIN_SUCCESS;
						msg.obj = coinpayinfo;
						childHandler.sendMessage(msg);
					} else {
						Message msg = childHandler.obtainMessage();
						msg.what = GETCOIN_FAILUE;
						msg.obj = coinpayinfo.Status;
						childHandler.sendMessage(msg);

					}
				} else {
					// 221 is sent with no obj when HttpRequester.resultCode is not 1.
					childHandler.sendMessage(childHandler
							.obtainMessage(GETCOIN_ERROR));

				}
			}
		}.start();
	}

}
