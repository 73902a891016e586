/*
 * Runs two API calls, the ad list and the hot-game list, each on a new thread, and reports back
 * through the Handler passed to the constructor. Each call builds a JSON parameter object and
 * sends it through HttpRequester.requestApi with a fresh response handler. It then reads
 * HttpRequester.resultCode to pick the message: 111 when that code is not 1, otherwise a success
 * code with the parsed list or a failure code with the Status string. The parsed handlers are kept
 * in fields, so each call overwrites the previous result.
 */
package com.velratro.android.business.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.library.handler.AdMessageHandler;
import com.android.library.handler.GameCoinHandler;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class AdsLogicUtils {
	// 子线程与主线程信息交互变量
	private Handler childHandler = null;
	// 广告接口的响应
	AdMessageHandler Adhandler = null;
	/** 热门游戏接口的响应 */
	GameCoinHandler gameCoinHandler = null;

	/**
	 * No shown code assigns context, so requestApi receives the field's default null.
	 */
	private Context context;

	public AdsLogicUtils(Handler childHandler) {
		this.childHandler = childHandler;
	}

	// 广告列表
	public void getIndexAds() {
		new Thread() {
			public void run() {
				Map<String, Object> paraMap = new HashMap<String, Object>();
				String paraInfo = "";
				try {
					JSONStringer jsStringer = new JSONStringer().object();
					jsStringer.key("device").value("1");
					jsStringer.endObject();
					paraInfo = jsStringer.toString();
				} catch (JSONException ex) {
					ex.printStackTrace();
				}

				String webUrl = AppConfig.restApiUrl;
				// 调用Handler
				Adhandler = (AdMessageHandler) HttpRequester
						.requestApi(context, new AdMessageHandler(),
								"Velratro.cbo.adcontent.get", paraInfo, null,
								null, null, webUrl);

				Message msg = childHandler.obtainMessage();
				// resultCode is a static value on HttpRequester, read right after requestApi
				// returns; only 1 leads on to checking the handler's Status.
				if (HttpRequester.resultCode.get() == 1) {

					// Status "0" sends 222 with Adhandler.ads; any other Status sends 333 with the
					// Status string itself.
					if ("0".equals(Adhandler.Status)) {
						msg.what = 222;
						msg.obj = Adhandler.ads;// 广告列表
						childHandler.sendMessage(msg);

					} else {
						// 表示请求失败，显示失败原因
						msg.what = 333;
						msg.obj = Adhandler.Status;
						childHandler.sendMessage(msg);
					}
				} else {

					childHandler.sendMessage(childHandler.obtainMessage(111));
				}

			}

		}.start();
	}

	// 热门游戏
	/**
	 * 获取游戏列表
	 */
	public void getHotGame() {
		new Thread() {
			public void run() {
				Map<String, Object> paraMap = new HashMap<String, Object>();
				String paraInfo = "";
				try {
					JSONStringer jsStringer = new JSONStringer().object();

					// The hot-game request always asks for recommended entries of the
					// android_hotgame biztype.
					jsStringer.key("biztype").value("android_hotgame");
					jsStringer.key("isrecommend").value(true);
					jsStringer.endObject();

					paraInfo = jsStringer.toString();
				} catch (JSONException ex) {
					ex.printStackTrace();
				}

				String webUrl = AppConfig.restApiUrl;
				// 调用Handler
				gameCoinHandler = (GameCoinHandler) HttpRequester.requestApi(
						context, new GameCoinHandler(), "velratro.lm.game.get",
						paraInfo, "3.1", null, null, webUrl);
				Message msg = childHandler.obtainMessage();
				if (HttpRequester.resultCode.get() == 1) {

					// Status "0" sends 444 with gameCoinList, anything else 555 with the Status
					// string; 111 is shared with getIndexAds for a failed request.
					if ("0".equals(gameCoinHandler.Status)) {
						msg.what = 444;
						msg.obj = gameCoinHandler.gameCoinList;// 游戏列表集合
						childHandler.sendMessage(msg);
					} else {
						// 表示请求失败，显示失败原因
						msg.what = 555;
						msg.obj = gameCoinHandler.Status;
						childHandler.sendMessage(msg);
					}
				} else {
					childHandler.sendMessage(childHandler.obtainMessage(111));
				}
			}
		}.start();
	}

}
