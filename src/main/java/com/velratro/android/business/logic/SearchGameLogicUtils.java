/*
 * Runs game-catalogue and product-search requests against the REST API on worker threads, so every
 * public method returns at once and reports only through Messages posted to the Handler given to
 * the constructor. Each worker builds a JSON parameter object from its non-null arguments with
 * JSONStringer and calls HttpRequester.requestApi with a method name and a response handler type.
 * It then branches on HttpRequester.resultCode and, when that is 1, on the response's Status
 * string, taking the success branch only for "0". The latest response is also kept in an instance
 * field (bigtypehandler, searchHandler or hotGameHandler). getHotGame2 pairs a retry loop with a
 * watcher thread that stops it after a fixed wait.
 */
package com.velratro.android.business.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.android.library.handler.BigTypeHandler;
import com.android.library.handler.HotforGameHandler;
import com.android.library.handler.SearchProductListHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 搜索功能
 */
public class SearchGameLogicUtils {
	/**
	 * Target of every result Message; both constructors set it, so any request method can post to
	 * it.
	 */
	Handler childHandler;
	Context context;
	SearchProductListHandler searchHandler;
	HotforGameHandler hotGameHandler = null;
	private BigTypeHandler bigtypehandler;
	/**
	 * These are the what codes posted by getHotGame2; callers compare msg.what against these
	 * fields.
	 */
	public static int GET_HOTGAME_SUC = 555;// 获取热门游戏数据成功
	public static int GET_HOTGAME_FAIL = 666;// 获取热门游戏数据失败
	public static int GET_ERROR = 777;// 网络异常
	/**
	 * Set only by the two-argument constructor; searchGameByKeyWord makes it visible before
	 * starting its request.
	 */
	ProgressBar prob;
	/**
	 * Holds the getHotGame2 loop thread; the watcher thread reads it to decide whether to
	 * interrupt.
	 */
	private Thread thread = null;

	/**
	 * Read from preferences once, when the instance is created, so later preference changes are
	 * not seen by this instance.
	 */
	String AccessToken = ActivityManagerTool.commonPrefs.getString(
			"AccessToken", ""), AccessSecret = ActivityManagerTool.commonPrefs
			.getString("AccessSecret", ""),
			Token = ActivityManagerTool.userPrefs.getString("Token", "");

	public SearchGameLogicUtils(Handler h, ProgressBar progessBar) {
		this.childHandler = h;
		this.prob = progessBar;
	}

	public SearchGameLogicUtils(Handler childHandler2) {
		this.childHandler = childHandler2;
	}

	/* 根据游戏ID获取游戏的交易分类信息 */
	public void getGameClass(final String gameid) {
		// Result arrives as what 102 with the BigTypeHandler, 202 with its Status string, or 8
		// with no obj when resultCode is not 1.
		new Thread() {
			@Override
			public void run() {
				String paraInfo = null;
				try {
					JSONStringer js = new JSONStringer().object();
					// A null gameid leaves the object empty, so paraInfo is "{}"; gameid "12"
					// gives {"gm":"12"}.
					if (gameid != null) {
						js.key("gm").value(gameid);
					}
					paraInfo = js.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String ApiUrl = AppConfig.restApiUrl;
				// Same API method, version and field list as getGameEquClass, so both fill a
				// BigTypeHandler of the same shape.
				bigtypehandler = (BigTypeHandler) HttpRequester.requestApi(
						context, new BigTypeHandler(),
						"Velratro.cbo.bizCategory.get", paraInfo, "3.0", null,
						"GameId,Id,BizOfferTypeId,Name,BasicType,IsDiffGameArea,IsDiffGameServer,IsDiffGameRace,IsBuyMail",
						ApiUrl);
				// resultCode is a static on HttpRequester, read right after the call returns
				// rather than taken from the response.
				if (HttpRequester.resultCode.get() == 1) {
					if (bigtypehandler.Status.equals("0")) {
						Message message = childHandler.obtainMessage();
						message.what = 102;
						message.obj = bigtypehandler;
						childHandler.sendMessage(message);

					} else {
						Message message = childHandler.obtainMessage();
						message.what = 202;
						message.obj = bigtypehandler.Status;
						childHandler.sendMessage(message);
					}
				} else {
					childHandler.sendMessage(childHandler
							.obtainMessage(8));
				}

			}
		}.start();

	}
 
	/* 根据游戏ID获取游戏的交易分类信息 */
	public void getGameEquClass(final String gameid) {
		// Sends the same request and posts the same codes 102, 202 and 8 as getGameClass; here
		// "0".equals(...) sends a null Status to the 202 branch.
		new Thread() {
			@Override
			public void run() {
				String paraInfo = null;
				try {
					JSONStringer js = new JSONStringer().object();
					if (gameid != null) {
						js.key("gm").value(gameid);
					}
					paraInfo = js.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String ApiUrl = AppConfig.restApiUrl;
				bigtypehandler = (BigTypeHandler) HttpRequester.requestApi(
						context, new BigTypeHandler(),
						"Velratro.cbo.bizCategory.get", paraInfo, "3.0", null,
						"GameId,Id,BizOfferTypeId,Name,BasicType,IsDiffGameArea,IsDiffGameServer,IsDiffGameRace,IsBuyMail",
						ApiUrl);
				if (HttpRequester.resultCode.get() == 1) {
					// One message is obtained up front and filled in by whichever Status branch
					// runs.
					Message message = childHandler.obtainMessage();

					if ("0".equals(bigtypehandler.Status)) {
						message.what = 102;
						message.obj = bigtypehandler;
						childHandler.sendMessage(message);
					} else {
						message.what = 202;
						message.obj = bigtypehandler.Status;
						childHandler.sendMessage(message);
					}
				} else {
					childHandler.sendMessage(childHandler
							.obtainMessage(8));
				}

			}
		}.start();

	}

	/**
	 * 根据关键字查询游戏
	 * 
	 * @param keyword
	 *            查询关键字
	 * @param gameId
	 *            游戏ID
	 * @param gameAreaId
	 *            游戏分区ID
	 * @param gameServerId
	 *            游戏服务器ID
	 * @param raceId
	 *            游戏种族ID
	 * @param cateId
	 *            游戏分类ID
	 * @param subcateId
	 *            游戏子分类ID
	 * @param dkType
	 *            交易类型
	 * @param serverType
	 *            请求参数 ts
	 * @param curPageNum
	 *            页数
	 * @param smallPrice
	 *            最低价格
	 * @param bigPrice
	 *            最高价格
	 */
	public void searchGameByKeyWord(final Context context,
			final String keyword, final String basictype, final String gameId,
			final String gameAreaId, final String gameServerId,
			final String raceId, final String cateId, final String subcateId,
			final String dkType, final String serverType,
			final int curPageNum, final String smallPrice,
			final String bigPrice, final String sort) {
		// Runs on the caller's thread before the worker starts; 0 is View.VISIBLE, and nothing in
		// this class hides the bar again.
		prob.setVisibility(0);
		new Thread() {
			@Override
			public void run() {
				String paraInfo = null;
				try {
					JSONStringer js = new JSONStringer().object();
					// Each filter is written only when non-null, so an unused filter is an absent
					// key, not a JSON null.
					if (keyword != null) {
						js.key("keyword").value(keyword);
					}
					if (basictype != null) {
						js.key("basictype").value(basictype);
					}
					if (gameId != null) {
						js.key("gm").value(gameId);
					}
					if (gameAreaId != null) {
						js.key("ga").value(gameAreaId);
					}
					if (gameServerId != null) {
						js.key("gs").value(gameServerId);
					}
					if (raceId != null) {
						js.key("raceid").value(raceId);
					}
					if (cateId != null) {
						js.key("cate").value(cateId);
					}
					if (subcateId != null) {
						js.key("subcate").value(subcateId);
					}
					if (dkType != null) {
						js.key("dktype").value(dkType);
					}
					if (serverType != null) {
						js.key("ts").value(serverType);
					}

					// Page number and page size are always sent, the size as the string "15";
					// curPageNum 2 gives "p":2,"ps":"15".
					js.key("p").value(curPageNum).key("ps")
							.value("15");
					// The price range is sent only when both bounds are non-null; a single bound
					// is dropped.
					if (smallPrice != null && bigPrice != null) {
						js.key("lp").value(smallPrice).key("hp").value(bigPrice);
					}
					if (sort != null) {
						js.key("sort").value(sort);
					}
					paraInfo = js.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String ApiUrl = AppConfig.restApiUrl;

				// Uses API version "3.1" and no field list, unlike the category requests above.
				searchHandler = (SearchProductListHandler) HttpRequester
						.requestApi(context, new SearchProductListHandler(),
								"velratro.trade.bizoffer.get", paraInfo, "3.1",
								null, null, ApiUrl);
				// Posts 107 with the SearchProductListHandler, 108 with its Status, or an empty
				// 109 when resultCode is not 1.
				if (HttpRequester.resultCode.get() == 1) {
					Message message = childHandler.obtainMessage();
					if ("0".equals(searchHandler.Status)) {
						message.what = 107;
						message.obj = searchHandler;
						childHandler.sendMessage(message);
					} else {
						message.what = 108;
						message.obj = searchHandler.Status;
						childHandler.sendMessage(message);
					}
				} else {
					childHandler.sendMessage(childHandler
							.obtainMessage(109));
				}
			}
		}.start();
	}

	/**
	 * 获取热门推荐游戏列表
	 */

	public synchronized void getHotGame2(final String curTime) {
		// thread is never cleared, so only the first call on an instance starts the loop. Later
		// calls do nothing. The caller's thread is not held: a watcher thread ends the loop.
		if (thread == null) {
			thread = new Thread() {
				@Override
				public void run() {
					super.run();
					// The loop repeats the request until a reply is posted or it is interrupted.
					// Interruption is seen only between requests, so a request already in flight
					// still completes and posts its result.
					while (!isInterrupted()) {
						String paraInfo = null;
						try {
							// With no curTime, paraInfo stays null, so the request carries no
							// parameter body.
							if (curTime != null && !"".equals(curTime)) {
								paraInfo = new JSONStringer().object().key("UpdateDateTime")
										.value(curTime).endObject().toString();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						String ApiUrl = AppConfig.restApiUrl;
						// With a non-empty curTime the request names version "3.0" and a field
						// list; otherwise version and fields are passed as null.
						if (curTime != null && !"".equals(curTime)) {
							hotGameHandler = (HotforGameHandler) HttpRequester
									.requestApi(context, new HotforGameHandler(),
											"velratro.lm.game.get", paraInfo, "3.0",
											null, "Id,Name,Spell,IsHot,IsImportant", ApiUrl);
						}else {
							hotGameHandler = (HotforGameHandler) HttpRequester
									.requestApi(context, new HotforGameHandler(),
											"velratro.lm.game.get", paraInfo, null,
											null, null, ApiUrl);
						}
						Message message = childHandler.obtainMessage();
						if (HttpRequester.resultCode.get() == 1) {
							if ("0".equals(hotGameHandler.Status)) {
								message.what = GET_HOTGAME_SUC;
								message.obj = hotGameHandler;
								childHandler.sendMessage(message);
							} else {
								message.obj = hotGameHandler.Status;
								message.what = GET_HOTGAME_FAIL;
								childHandler.sendMessage(message);
							}
							// The loop ends after any response with resultCode 1, whatever its
							// Status, so a non-"0" Status stops retrying too.
							break;
						} else {
							// A failed attempt posts GET_ERROR and loops again with no delay, so
							// several GET_ERROR messages can arrive within one window.
							childHandler.sendMessage(childHandler
									.obtainMessage(GET_ERROR));
						}
					}
				}
			};
			thread.start();
			// The watcher runs separately so getHotGame2 returns at once instead of sleeping on
			// the caller's thread.
			new Thread() {
				@Override
				public void run() {
					try {
						// The polling window is 10000 ms.
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 888 marks the end of the polling window while no reply has been posted. A
					// result from a request still in flight can arrive after it.
					if (thread.isAlive()) {
						thread.interrupt();
						childHandler.sendEmptyMessage(888);
					}
				}
			}.start();
		}
	}

}
