/*
 * Queries game-trading data from the REST API at AppConfig.restApiUrl: games, areas, servers,
 * races, trade types, seller remarks and offer details. Each public method starts a background
 * thread that builds a small JSON body and calls HttpRequester.requestApi with a response handler
 * of the matching type, then stores the parsed handler in a field. Where a Handler is passed in,
 * the thread then sends a Message. It uses one code with the parsed object when Status is "0",
 * another carrying the Status string otherwise, and a third when HttpRequester.resultCode is not
 * 1. Select_game, getGameArea and both detail methods call setVisibility on prog, so they need the
 * two-argument constructor; nothing here hides it again.
 */
package com.velratro.android.business.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.android.library.handler.EvaluationHandler;
import com.android.library.handler.GameCoinAreaHanler;
import com.android.library.handler.GameCoinServerHandler;
import com.android.library.handler.ProductDetaiHandler;
import com.android.library.handler.RaceHandler;
import com.android.library.handler.SupportGameCoinHandler;
import com.android.library.handler.TradeListHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

//  应用游戏逻辑层封装类

public class GameLogicUtils {

	/**
	 * Set by the two-argument constructor and made visible at the start of Select_game,
	 * getGameArea, getProductDetail and getProductDetail_equ.
	 */
	ProgressBar prog;
	/**
	 * Request body sent as-is by getProductRemarks. The other calls build their own body in a
	 * local variable inside their thread.
	 */
	String paraInfo = "{}";
	private int SERACH_SUCCESS = 102;

	/**
	 * Passed to every requestApi call made by this class.
	 */
	Context context;

	public GameLogicUtils(Context context) {

		this.context = context;

	}

	public GameLogicUtils(Context context, ProgressBar prog) {

		this.context = context;
		this.prog = prog;
	}

	/*
	 * 查询支持游戏币交易的游戏
	 * 
	 * 参数：CateType:要查询的分类
	 */

	public SupportGameCoinHandler allgamehandler;

	/**
	 * Sends {"CateType":...} with "1.0". It posts 101 with the parsed SupportGameCoinHandler when
	 * Status is "0", 201 with the Status string otherwise, and 301 when resultCode is not 1.
	 */
	public SupportGameCoinHandler Select_game(final Handler handler,
			final String CateType) {

		prog.setVisibility(View.VISIBLE);

		String AccessToken = ActivityManagerTool.commonPrefs.getString(
				"AccessToken", "");
		String AccessSecret = ActivityManagerTool.commonPrefs.getString(
				"AccessSecret", "");

		new Thread() {

			public void run() {
				HashMap<String, String> hashmap = new HashMap<String, String>();

				String paraInfo = "{}";
				try {

					paraInfo = new JSONStringer().object().key("CateType")
							.value(CateType).endObject().toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}

				String host = AppConfig.restApiUrl;

				// The field is written from the worker thread, and the Message sent below carries
				// this same object.
				allgamehandler = (SupportGameCoinHandler) HttpRequester
						.requestApi(context, new SupportGameCoinHandler(),

						"velratro.mobileservice.game.get", paraInfo, "1.0", null,
								null, host);

				int code = HttpRequester.resultCode.get();
				if (code == 1) {// 接口访问结果正确
					Message m = handler.obtainMessage();
					// Comparing from the literal side keeps a null Status out of the success
					// branch without a null check; it then goes to 201 with a null obj.
					if ("0".equals(allgamehandler.Status)) {
						m.what = 101;
						m.obj = allgamehandler;
						handler.sendMessage(m);

					} else {
						m.what = 201;
						m.obj = allgamehandler.Status;
						handler.sendMessage(m);

					}

				} else {// 接口访问失败
					handler.sendMessage(handler.obtainMessage(301));
				}

			}
		}.start();
		return allgamehandler;

	}

	/*
	 * 根据gameid查询相关游戏区组列表
	 * 
	 * 参数：gameId:游戏ID
	 */
	private GameCoinAreaHanler gameCoinAreahandler;

	/**
	 * Sends {"gm":gameId} with "1.0" and reports the way Select_game does, using 103, 203 and 303.
	 */
	public void getGameArea(final String gameId, final Handler handler) {

		prog.setVisibility(View.VISIBLE);

		String AccessToken = ActivityManagerTool.commonPrefs.getString(
				"AccessToken", "");
		String AccessSecret = ActivityManagerTool.commonPrefs.getString(
				"AccessSecret", "");

		new Thread() {

			public void run() {
				HashMap<String, String> hashmap = new HashMap<String, String>();

				String paraInfo = "{}";
				try {
					paraInfo = new JSONStringer().object().key("gm")
							.value(gameId).endObject().toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				String host = AppConfig.restApiUrl;
				// The parsed area list replaces gameCoinAreahandler on every call, so the field
				// holds whichever request finished last.
				gameCoinAreahandler = (GameCoinAreaHanler) HttpRequester
						.requestApi(context, new GameCoinAreaHanler(),
								"velratro.lm.game.Area.get", paraInfo, "1.0",
								null, null, host);

				int code = HttpRequester.resultCode.get();
				if (code == 1) {// 接口访问结果正确
					Message m = handler.obtainMessage();
					if ("0".equals(gameCoinAreahandler.Status)) {
						m.what = 103;
						m.obj = gameCoinAreahandler;
						handler.sendMessage(m);

					} else {
						m.what = 203;
						m.obj = gameCoinAreahandler.Status;
						handler.sendMessage(m);

					}

				} else {// 接口访问失败
					handler.sendMessage(handler.obtainMessage(303));
				}
			}

		}.start();

	}

	/*
	 * 获取游戏服务器
	 * 
	 * 参数：areaId:区域ID
	 * 
	 * updateTime:更新时间
	 */
	private GameCoinServerHandler gameserverhandler;

	/**
	 * Doesn't touch prog, so it works with either constructor; it reports with 104, 204 and 304.
	 */
	public void getGameServer(final String areaId, final String updateTime,
			final Handler handler) {

		String AccessToken = ActivityManagerTool.commonPrefs.getString(
				"AccessToken", "");
		String AccessSecret = ActivityManagerTool.commonPrefs.getString(
				"AccessSecret", "");

		new Thread() {

			public void run() {
				HashMap<String, String> hashmap = new HashMap<String, String>();

				String paraInfo = "{}";
				try {

					// For areaId "12" and updateTime "0", the body is
					// {"ga":"12","isOnlyNotSuspent":true,"updateDateTime":"0"}; the flag is always
					// sent as true.
					paraInfo = new JSONStringer().object().key("ga")
							.value(areaId).key("isOnlyNotSuspent").value(true)
							.key("updateDateTime").value(updateTime)
							.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String host = AppConfig.restApiUrl;
				gameserverhandler = (GameCoinServerHandler) HttpRequester
						.requestApi(context, new GameCoinServerHandler(),
								"velratro.lm.game.Server.get", paraInfo, "1.0",
								null, null, host);

				int code = HttpRequester.resultCode.get();
				if (code == 1) {// 接口访问结果正确
					Message m = handler.obtainMessage();
					if ("0".equals(gameserverhandler.Status)) {
						m.what = 104;
						m.obj = gameserverhandler;
						handler.sendMessage(m);
					} else {
						m.what = 204;
						m.obj = gameserverhandler.Status;
						handler.sendMessage(m);
					}

				} else {// 接口访问失败
					handler.sendMessage(handler.obtainMessage(304));
				}

			}

		}.start();

	}

	/*
	 * 根据游戏ID 获取种族列表
	 * 
	 * 参数：gameId:游戏ID
	 */
	RaceHandler racehandler;

	/**
	 * Sends {"gm":gameId,"isOnlyNotSuspent":true} with "2.0", where the other lookups use "1.0".
	 * It reports with 105, 205 and 305 and does not touch prog.
	 */
	public void getGameGrace(final String gameId, final String rc,
			final Handler handler) {
		String AccessToken = ActivityManagerTool.commonPrefs.getString(
				"AccessToken", "");
		String AccessSecret = ActivityManagerTool.commonPrefs.getString(
				"AccessSecret", "");

		new Thread() {

			public void run() {
				HashMap<String, String> hashmap = new HashMap<String, String>();

				String paraInfo = "{}";
				try {

					paraInfo = new JSONStringer().object().key("gm")
							.value(gameId).key("isOnlyNotSuspent")
							.value(true).endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String host = AppConfig.restApiUrl;

				racehandler = (RaceHandler) HttpRequester.requestApi(context,
						new RaceHandler(), "velratro.lm.game.Race.get", paraInfo,
						"2.0", null, null, host);

				int code = HttpRequester.resultCode.get();
				if (code == 1) {// 接口访问结果正确
					Message m = handler.obtainMessage();
					if ("0".equals(racehandler.Status)) {
						m.what = 105;
						m.obj = racehandler;
						handler.sendMessage(m);
						
					} else {
						m.what = 205;
						m.obj = racehandler.Status;
						handler.sendMessage(m);

						
					}

				} else {// 接口访问失败
					handler.sendMessage(handler.obtainMessage(305));
				}
			}

		}.start();

	}

	/*
	 * 查询交易类型
	 * 
	 * 参数：BasicType：基本游戏类别 
	 */
	private TradeListHandler tradelisthandler;

	/**
	 * No Handler is taken here, so the parsed TradeListHandler is kept in tradelisthandler and
	 * nothing is posted back when the request ends.
	 */
	public void getServiceTypes(final String basicType) {
		String AccessToken = ActivityManagerTool.commonPrefs.getString(
				"AccessToken", "");
		String AccessSecret = ActivityManagerTool.commonPrefs.getString(
				"AccessSecret", "");

		new Thread() {

			public void run() {
				HashMap<String, String> hashmap = new HashMap<String, String>();

				String paraInfo = "{}";
				try {

					// Body is {"bt":basicType}; null is passed in both the version slot and the
					// token slot of requestApi.
					paraInfo = new JSONStringer().object().key("bt")
							.value(basicType).endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String host = AppConfig.restApiUrl;
				tradelisthandler = (TradeListHandler) HttpRequester
						.requestApi(context, new TradeListHandler(),
								"Velratro.trade..get", paraInfo, null, null,null,host);
				int code = HttpRequester.resultCode.get();

			}

		}.start();

	}

	/*
	 * 获取卖家备注信息
	 */
	private EvaluationHandler evaluationhandler;

	public void getProductRemarks(final String sellerId) {
		String AccessToken = ActivityManagerTool.commonPrefs.getString(
				"AccessToken", "");
		String AccessSecret = ActivityManagerTool.commonPrefs.getString(
				"AccessSecret", "");

		new Thread() {

			public void run() {
				HashMap<String, String> hashmap = new HashMap<String, String>();

				String host = AppConfig.restApiUrl;
				// The parsed remarks are stored in evaluationhandler, and no Message is sent for
				// this request.
				evaluationhandler = (EvaluationHandler) HttpRequester
						.requestApi(context, new EvaluationHandler(),
								"velratro.trade.sellerRemark.get", paraInfo, null,
								null, null, host);

				int code = HttpRequester.resultCode.get();
			}

		}.start();

	}

	/*
	 * 出售id 获取出售详细信息
	 * 
	 * 参数：bizofferId：竞价标识 serviceType 服务类型
	 */
	private ProductDetaiHandler productdetailhandler;

	/**
	 * Sends {"BizOfferId":...,"ServiceType":...} with "3.0". It posts 207 with the parsed
	 * ProductDetaiHandler when Status is "0", 208 with the Status string otherwise, and 209 when
	 * resultCode is not 1.
	 */
	public void getProductDetail(final String bizofferId,
			final String serviceType, final Handler handler) {
		prog.setVisibility(View.VISIBLE);
		String AccessToken = ActivityManagerTool.commonPrefs.getString(
				"AccessToken", "");
		String AccessSecret = ActivityManagerTool.commonPrefs.getString(
				"AccessSecret", "");

		new Thread() {

			public void run() {
				HashMap<String, String> hashmap = new HashMap<String, String>();

				String paraInfo = "{}";
				try {

					paraInfo = new JSONStringer().object().key("BizOfferId")
							.value(bizofferId).key("ServiceType").value(serviceType).endObject()
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String host = AppConfig.restApiUrl;
				// Both detail methods write this one field, so after overlapping calls it holds
				// whichever response arrived last.
				productdetailhandler = (ProductDetaiHandler) HttpRequester
						.requestApi(context, new ProductDetaiHandler(),
								"Velratro.trade.bizoffer.detail.get", paraInfo,
								"3.0", null, null, host);

				int code = HttpRequester.resultCode.get();
				if (code == 1) {// 接口访问结果正确
					Message m = handler.obtainMessage();
					if ("0".equals(productdetailhandler.Status)) {
						m.what = 207;
						m.obj =productdetailhandler ;
						handler.sendMessage(m);
						
					} else {
			            m.what = 208;
			            m.obj = productdetailhandler.Status;
			            handler.sendMessage(m);
					
					}

				} else {// 接口访问失败
					 handler.sendMessage(handler.obtainMessage(209));
					
				}

			}

		}.start();

	}

	/*
	 * 出售id 获取出售详细信息
	 * 
	 * 参数：bizofferId：竞价标识 serviceType 服务类型
	 */
	public void getProductDetail_equ(final String bizofferId,
			final String serviceType, final Handler handler) {
		// Identical to getProductDetail except that it sends "4.0". It reuses productdetailhandler
		// and the codes 207, 208 and 209, so a receiving Handler cannot tell the two calls apart
		// by what.
		prog.setVisibility(View.VISIBLE);
		String AccessToken = ActivityManagerTool.commonPrefs.getString(
				"AccessToken", "");
		String AccessSecret = ActivityManagerTool.commonPrefs.getString(
				"AccessSecret", "");

		new Thread() {

			public void run() {
				HashMap<String, String> hashmap = new HashMap<String, String>();

				String paraInfo = "{}";
				try {

					paraInfo = new JSONStringer().object().key("BizOfferId")
							.value(bizofferId).key("ServiceType").value(serviceType).endObject()
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String host = AppConfig.restApiUrl;
				productdetailhandler = (ProductDetaiHandler) HttpRequester
						.requestApi(context, new ProductDetaiHandler(),
								"Velratro.trade.bizoffer.detail.get", paraInfo,
								"4.0", null, null, host);

				// The same resultCode check as the other lookups: only the value 1 leads on to
				// reading Status, and anything else posts 209 with no object attached.
				int code = HttpRequester.resultCode.get();
				if (code == 1) {// 接口访问结果正确
					Message m = handler.obtainMessage();
					if ("0".equals(productdetailhandler.Status)) {
						m.what = 207;
						m.obj =productdetailhandler ;
						handler.sendMessage(m);
						
					} else {
			            m.what = 208;
			            m.obj = productdetailhandler.Status;
			            handler.sendMessage(m);
					
					}

				} else {// 接口访问失败
					 handler.sendMessage(handler.obtainMessage(209));
					
				}

			}

		}.start();

	}
}
