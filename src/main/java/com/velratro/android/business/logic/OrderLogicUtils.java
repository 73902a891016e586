/*
 * Runs the app's order, payment, card-lookup and game area/server requests on background threads
 * and reports each outcome to the one Handler given to the constructor. Every public method starts
 * a new thread, and most of them build a JSON body with JSONStringer. Each thread then calls
 * HttpRequester.requestApi with an API name, an optional version, an optional token and a parser
 * object, and most store that parser in an instance field. The thread then checks
 * HttpRequester.resultCode and the parser's Status, and posts a success code, a failure code or
 * ERROR to childHandler. The area and server methods also write the fetched lists into a
 * GameDbHelper database and record a fetch time in SharedPreferences. The methods return before
 * their request runs, so callers only learn results by matching msg.what in childHandler.
 */
package com.velratro.android.business.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.android.library.handler.AreaHandler;
import com.android.library.handler.ChargeInfoHandler;
import com.android.library.handler.CheckCardHandler;
import com.android.library.handler.CradTypeHandler;
import com.android.library.handler.GetKeyHandler;
import com.android.library.handler.MobileHisHandler;
import com.android.library.handler.MyPayInfoHandler;
import com.android.library.handler.MypaySmsHandler;
import com.android.library.handler.OrderPhoneParaHandler;
import com.android.library.handler.OrderPriceHandler;
import com.android.library.handler.PayInfoHandler;
import com.android.library.handler.PayResultHandler;
import com.android.library.handler.PreOrderHandler;
import com.android.library.handler.QqHisHandler;
import com.android.library.handler.QqServiceHandler;
import com.android.library.handler.ServerHandler;
import com.android.library.handler.WebGameHandler;
import com.android.library.handler.WebMoneyHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.db.GameDbHelper;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;
import com.britenix.android.game5173.model.GameAreaInfo;
import com.britenix.android.game5173.model.GameServerInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class OrderLogicUtils{
	//消息码

	private static final int GET_CRAD_SUC = 223;
	/**
	 * Sent only by telephone_charge on success. A Message from obtainMessage() also has what 0
	 * until it is set.
	 */
	protected static final int PHONE_SUCCESS = 0;
	/**
	 * Shared failure code for several methods. Most of them send the server Status string as obj,
	 * but getWebGameNames sends it with no obj.
	 */
	private static final int FAILURE = 33333;
	/**
	 * Sent with obj null when the request layer does not report resultCode 1. searchCardPwd also
	 * uses the literal 444 for a non-"0" status, so there only obj (null or a status string) tells
	 * the two apart.
	 */
	public static final int ERROR = 444;
	/**
	 * All results are posted here from worker threads, so the receiving code runs on this
	 * Handler's looper thread, not on the request thread.
	 */
	Handler childHandler;
	/**
	 * Each parser field is replaced every time its method runs. It holds the result of the latest
	 * call, not of any particular caller.
	 */
	MobileHisHandler mobileHisHandler;
	QqHisHandler qqHisHandler;
	WebGameHandler webGameHandler;
	QqServiceHandler qqServiceHandler;
	QqServiceHandler qqServiceVHandler;
	MyPayInfoHandler postOrderHandler;
	WebMoneyHandler webMoneyHandler;
	MypaySmsHandler myPaySmsHandler;
	PayResultHandler payPostHandler=null;
	Context context;
	private AreaHandler areaHandler;
	private ServerHandler serverHandler;
	OrderPriceHandler orderPriceHandler;
	ChargeInfoHandler chargeInfoHandler=null;
	PreOrderHandler preHandler;
	private PayInfoHandler payInfoHandler;
	private GetKeyHandler getKeyHandler;
	/**
	 * Written by several failure branches with the server Status before the message is sent. It
	 * holds the most recent failing status from whichever method set it last.
	 */
	private String requeststatu;
	/**
	 * Instance field used only by getWebmoneys as its failure code.
	 */
	int WEB_FAILURE = 303;
	CradTypeHandler cradtypeHandler=null;
	/**
	 * Counter read and incremented on the caller's thread in searchCardPwd. It is not reset.
	 */
	int searchCount = 0;
	CheckCardHandler cardHandler=null;
	/**
	 * The Handler must be non-null, since every worker thread calls obtainMessage or sendMessage
	 * on it.
	 */
	public OrderLogicUtils(Handler childHandler){
		this.childHandler = childHandler;
	}
	/**
	 * 功能：获取充值历史记录
	 */
	public void getMobliHisMessages(){
		new Thread(){
			public void run() {
				final String id = ActivityManagerTool.getInstance().userPrefs.getString("Token", "");
				final String apiName = "Velratro.trade.card.mobilehistory.get";
				String url = 	AppConfig.restApiUrl;
				// Sends no version and the saved login token. With no token in preferences, the
				// token argument is "".
				mobileHisHandler  = (MobileHisHandler)HttpRequester.requestApi(context,new MobileHisHandler(),apiName, "{}", null, ActivityManagerTool.getInstance().userPrefs.getString("Token", ""), null, url);
				// resultCode is this thread's, read right after the call. 1 takes the status path;
				// any other value sends ERROR with obj null.
				if(HttpRequester.resultCode.get() == 1){
					Message msg = childHandler.obtainMessage();
					// The literal is compared against Status, so a null Status falls into the
					// error branch instead of throwing.
					if("0".equals(mobileHisHandler.Status)){
						//服务器返回的信息
						String te = "mobileHis"+mobileHisHandler.FeedBackResult;
						// On success obj is the whole parser, so the receiver reads FeedBackResult
						// and the other fields from it.
						msg.what = 0x000000dd;
						msg.obj = mobileHisHandler;
						childHandler.sendMessage(msg);
					}else{
						//服务器返回错误
						requeststatu = mobileHisHandler.Status;
						// The error code carries the raw Status string as obj, for the receiver to
						// interpret.
						msg.what = 0x000000E0;
						msg.obj  = requeststatu;
						childHandler.sendMessage(msg);
					}
				}else{
					childHandler.sendMessage(childHandler.obtainMessage(ERROR));
				}
			};
		}.start();
	}
	
	/**
	 * The synchronized keyword only covers creating and starting the thread. The request itself
	 * runs after this method returns, outside the lock.
	 */
	public synchronized void telephone_charge(final String phonenum, final String costvalue_selected){  
		/**
		 * 请求下单
		 */
		new Thread(){
			public void run() {
				String paraInfo = "{}";
				try {
					// If building the JSON throws, paraInfo stays "{}", and that body is sent.
					paraInfo = new JSONStringer().object().key("mobile").value(phonenum)
							.key("subCateValue").value(costvalue_selected).endObject()
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String apiName = "Velratro.trade.order.card.fast.get";
				String url = 	AppConfig.restApiUrl;
				// Uses version "2.0" and no token. Unlike most methods, the parser here is kept in
				// a local, not in a field.
				OrderPhoneParaHandler orderPhoneHandler = (OrderPhoneParaHandler)HttpRequester.requestApi(context, new OrderPhoneParaHandler(), apiName, paraInfo, "2.0", null, null, url);
				Message msg = childHandler.obtainMessage();
				if(HttpRequester.resultCode.get() == 1){
					if("0".equals(orderPhoneHandler.Status)){
						String te = "orderPhoneHandler.orderPrice="+orderPhoneHandler.orderPrice;
						// Success needs both a parsed orderPrice and a price that is not the text
						// "null". For example, Status "0" with price "null" sends 0x000000EA
						// carrying "0". A Java null price passes this test, because
						// "null".equals(null) is false.
						if(orderPhoneHandler.orderPrice != null && !"null".equals(orderPhoneHandler.orderPrice.price)){
							//服务器返回的信息
							msg.what = PHONE_SUCCESS;
							msg.obj = orderPhoneHandler;
							childHandler.sendMessage(msg);
						}
						else{
							//服务器返回错误
							requeststatu = orderPhoneHandler.Status;
							// Both failure branches send 0x000000EA. In this inner branch the obj
							// is "0", because Status was "0" but no usable price came back.
							msg.what = 0x000000EA;
							msg.obj  = requeststatu;
							childHandler.sendMessage(msg);
						}
					}else{
						//服务器返回错误
						requeststatu = orderPhoneHandler.Status;
						msg.what = 0x000000EA;
						msg.obj  = requeststatu;
						childHandler.sendMessage(msg);
					}
				}else{
					childHandler.sendMessage(childHandler.obtainMessage(ERROR));
				}
			};
		}.start();
	}
	
	
	/**
	 * 功能：获取大的网游名称
	 */
	public void getWebGameNames(){
		new Thread(){
			public void run() {
				final HashMap<String, String> data = new HashMap<String, String>();
				String paraInfo = "{}";
				final String apiName = "Velratro.lm.game.get";
				String url = 	AppConfig.restApiUrl;
				// This method never sets paraInfo, so the body is "{}".
				webGameHandler  = (WebGameHandler)HttpRequester.requestApi(context,new WebGameHandler(),apiName, paraInfo, "2.1", null, null, url);
				Message msg = childHandler.obtainMessage();
				if(HttpRequester.resultCode.get() == 1){
					if("0".equals(webGameHandler.Status)){
						//服务器返回的信息
						msg.what = 0x000000E6;
						// Unlike the other success branches, obj is the parsed game list itself,
						// not the parser.
						msg.obj = webGameHandler.webgamelist;
						childHandler.sendMessage(msg);
					}else{
						requeststatu = webGameHandler.Status;
						// The failing status is only kept in requeststatu. The message carries no
						// obj.
						childHandler.sendMessage(childHandler.obtainMessage(FAILURE));
					}
				}else{
					childHandler.sendMessage(childHandler.obtainMessage(ERROR));
				}
			};
		}.start();
	}
	/**
	 * 功能：获取游戏点卡类型
	 */
	public void getWebmoneys(final String webgameid_selected){
		new Thread(){
			public void run() {
				String paraInfo = "{}";
				try {
					// The body is {"gm": <game id>}. A JSONException leaves the "{}" default in
					// place.
					paraInfo = new JSONStringer().object().key("gm").value(webgameid_selected).endObject()
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String apiName = "velratro.trade.order.category.get";
				String url = 	AppConfig.restApiUrl;
				// No version and no token. The string "Name,Id,CacheKeyId" goes in the slot that
				// other calls leave null.
				webMoneyHandler  = (WebMoneyHandler)HttpRequester.requestApi(context,new WebMoneyHandler(),apiName, paraInfo, null, null, "Name,Id,CacheKeyId", url);
				Message msg = childHandler.obtainMessage();
				if(HttpRequester.resultCode.get() == 1){
					if("0".equals(webMoneyHandler.Status)){
						msg.what = 0x000000E7;
						msg.obj = webMoneyHandler;
						childHandler.sendMessage(msg);
					}else{
						requeststatu = webMoneyHandler.Status;
						// Failure uses the instance code WEB_FAILURE (303), with the status as
						// obj.
						msg.what = WEB_FAILURE;
						msg.obj = requeststatu;
						childHandler.sendMessage(msg);
					}
				}else{
					childHandler.sendMessage(childHandler.obtainMessage(ERROR));
				}
			};
		}.start();
	}
	
	/**
	 * 功能：获取QQ充值历史记录
	 */
	public void getQqHisMessages(final String qservertype_selected){
		new Thread(){
			public void run() {
				final HashMap<String, String> dataqqHis = new HashMap<String, String>();
				String paraInfo = "{}";
				try {
					// Same {"gm": ...} body shape as getWebmoneys, but sent to the QQ history API
					// with the saved token.
					paraInfo = new JSONStringer().object().key("gm").value(qservertype_selected).endObject()
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String id = ActivityManagerTool.getInstance().userPrefs.getString("Token", "");
				final String apiName = "Velratro.trade.card.qqhistory.get";
				String url = 	AppConfig.restApiUrl;
				qqHisHandler = (QqHisHandler)HttpRequester.requestApi(context,new QqHisHandler(),apiName, paraInfo, null, id, null, url);
				Message msg = childHandler.obtainMessage();
				if(HttpRequester.resultCode.get() == 1){
					if("0".equals(qqHisHandler.Status)){
						//服务器返回的信息
						String te = "qqHisHandler"+qqHisHandler.FeedBackResult;
						msg.what = 0x000000dc;
						msg.obj = qqHisHandler;
						childHandler.sendMessage(msg);
					}else{
						//服务器返回错误
						requeststatu = qqHisHandler.Status;
						// History failures here use their own code, distinct from the mobile
						// history error code 0x000000E0.
						msg.what = 0x00000016;
						msg.obj  = requeststatu;
						childHandler.sendMessage(msg);
					}
				}else{
					childHandler.sendMessage(childHandler.obtainMessage(ERROR));
				}
			};
		}.start();
	}
	
	
	/**
	 * 获取qq点卡大的分类
	 */
	public void QQchargeType(){
		new Thread(){
			public void run() {
				final HashMap<String, String> dataqqService = new HashMap<String, String>();
				String paraInfo = "{}";
				final String apiName = "Velratro.lm.game.get";
				String url = 	AppConfig.restApiUrl;
				// Same API name as getWebGameNames, but with version "3.3" and "" in place of
				// null. Like that method, it sends "{}" as the body.
				qqServiceHandler  = (QqServiceHandler)HttpRequester.requestApi(context,new QqServiceHandler(),apiName, paraInfo, "3.3", null, "", url);
				Message msg = childHandler.obtainMessage();
				if(HttpRequester.resultCode.get() == 1){
					// Success posts the parser with 0x0000014c. Failure posts the shared FAILURE
					// code with the status.
					if("0".equals(qqServiceHandler.Status)){
						//服务器返回的信息
						msg.what = 0x0000014c;
						msg.obj = qqServiceHandler;
						childHandler.sendMessage(msg);
					}else{
						requeststatu = qqServiceHandler.Status;
						msg.what = FAILURE;
						msg.obj  = requeststatu;
						childHandler.sendMessage(msg);
					}
				}else{
					childHandler.sendMessage(childHandler.obtainMessage(ERROR));
				}
			};
		}.start();
	}
	
	
	/**
	 * 请求QQ类型
	 */
	public void getQserverValues(final String qservertype_selected){
		new Thread(){
			public void run() {
				final HashMap<String, String> dataService = new HashMap<String, String>();
				String paraInfo = "{}";
				final String apiName = "Velratro.lm.card.categoryType.get";
				try {
					// Builds the body before the URL is read; the order has no effect on the
					// request.
					paraInfo = new JSONStringer().object().key("gm").value(qservertype_selected).endObject()
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String url = 	AppConfig.restApiUrl;
				// The result goes into qqServiceVHandler, a separate field from QQchargeType's
				// qqServiceHandler, so the two results don't replace each other. Version "1.2".
				qqServiceVHandler  = (QqServiceHandler)HttpRequester.requestApi(context,new QqServiceHandler(),apiName, paraInfo, "1.2", null, null, url);
				Message msg = childHandler.obtainMessage();
				if(HttpRequester.resultCode.get() == 1){
					if("0".equals(qqServiceVHandler.Status)){
						//服务器返回的信息
						msg.what = 0x0000014d;
						msg.obj = qqServiceVHandler;
						childHandler.sendMessage(msg);
					}else{
						//服务器返回错误
						requeststatu = qqServiceVHandler.Status;
						msg.what = 0x0000014e;
						msg.obj  = requeststatu;
						childHandler.sendMessage(msg);
					}
				}else{
					childHandler.sendMessage(childHandler.obtainMessage(ERROR));
				}
			};
		}.start();
	}

	/**
	 * 根据gameid编号获得卡类型
	 */
	public void getWebType(final String p_gameid,final String p_subcateid){
		new Thread(){
			public void run() {
				final HashMap<String, String> dataWebType = new HashMap<String, String>();
				String paraInfo = "{}";
				try {
					// "ga" is sent as a single space. getOrderprice sends the same three keys in
					// its type 1 branch.
					paraInfo = new JSONStringer().object().key("gm").value(p_gameid).key("ga").value(" ").key("subCateId").value(p_subcateid).endObject()
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String apiName = "velratro.trade.order.card.fast2.get";
				String url = 	AppConfig.restApiUrl;
				// No version, no token and no extra argument. The parser is also kept in
				// cradtypeHandler.
				cradtypeHandler   = (CradTypeHandler)HttpRequester.requestApi(context,new CradTypeHandler(),apiName, paraInfo, null, null, null, url);
				Message msg = childHandler.obtainMessage();
				if(HttpRequester.resultCode.get() == 1){ 
					if("0".equals(cradtypeHandler.Status)){
						//服务器返回的信息
						msg.what = GET_CRAD_SUC;
						msg.obj = cradtypeHandler;
						childHandler.sendMessage(msg);
					}else{
						//服务器返回错误
						msg.what = FAILURE;
						msg.obj  = cradtypeHandler.Status;
						childHandler.sendMessage(msg);
					} 
				}else{
					childHandler.sendMessage(childHandler.obtainMessage(ERROR));
				}
			};
		}.start();
	}
	
	
	/**
	 * 请求点卡档位价格
	 */
	public void getOrderprice(final int type,final String p_gameid,final String p_subcateid,final String p_bizcateid){
		new Thread(){
			public void run() {
				final HashMap<String, String> dataOrderp = new HashMap<String, String>();
				String paraInfo = "{}";
					try {
						// type 1 sends gm, ga " " and subCateId. Any other type sends gm, an empty
						// ga, cate from p_bizcateid and subCate from p_subcateid. For example,
						// type 2 gives {"gm":..,"ga":"","cate":..,"subCate":..}.
						if(type==1) {
							paraInfo = new JSONStringer().object().key("gm").value(p_gameid).key("ga").value(" ").key("subCateId").value(p_subcateid).endObject().toString();
						}else {
							paraInfo = new JSONStringer().object().key("gm").value(p_gameid).key("ga").value("").key("cate").value(p_bizcateid).key("subCate").value(p_subcateid).endObject().toString();
						}
						} catch (JSONException e) {
						e.printStackTrace();
					}
				final String apiName = "Velratro.trade.order.card.fast.get";
				String url = 	AppConfig.restApiUrl;
				// Only type 1 adds version "2.2". Both branches call the same API with no token.
				if(type==1)
					orderPriceHandler = (OrderPriceHandler)HttpRequester.requestApi(context,new OrderPriceHandler(),apiName, paraInfo, "2.2", null, null, url);
				else
					orderPriceHandler = (OrderPriceHandler)HttpRequester.requestApi(context,new OrderPriceHandler(),apiName, paraInfo, null, null, null, url);
					
				Message msg = childHandler.obtainMessage();
				if(HttpRequester.resultCode.get() == 1){
					
					if("0".equals(orderPriceHandler.Status)){
						// When IsShowList is "1", only the bare code 0x000000e9 is sent, with no
						// obj. Any other value sends 0x000000e8 with the parser. The check reads
						// orderPrice directly, so it expects the parser to have filled it in when
						// Status is "0".
						if(orderPriceHandler.orderPrice.IsShowList.equals("1"))
						{
							childHandler.sendMessage(childHandler.obtainMessage(0x000000e9));
						}
						else
						{
							//服务器返回的信息
							msg.what = 0x000000e8;
							msg.obj = orderPriceHandler;
							childHandler.sendMessage(msg);
						}
					}else{
						//服务器返回错误
						requeststatu = orderPriceHandler.Status;
						msg.what = 0x000000EB;
						msg.obj  = requeststatu;
						childHandler.sendMessage(msg);
					}
				}else{
					childHandler.sendMessage(childHandler.obtainMessage(ERROR));
				}
			};
		}.start();
	}
	
	//根据点卡档位获取折扣和折扣价格
	public void getOrderDesc(final String bizOfferId){
		new Thread(){
			public void run() {
				String paraInfo = "{}";
				try {
					// The key is the lowercase "bizofferId", and the body has no other fields.
					paraInfo = new JSONStringer().object().key("bizofferId").value(bizOfferId)
							.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String apiName = "Velratro.trade.order.card.desc";
				final String id = ActivityManagerTool.getInstance().userPrefs.getString("Token", "");
				String url = 	AppConfig.restApiUrl;
				// Uses the saved login token and no version.
				preHandler = (PreOrderHandler)HttpRequester.requestApi(context,new PreOrderHandler(),apiName, paraInfo, null, id, null, url);
				Message msg = childHandler.obtainMessage();
				if(HttpRequester.resultCode.get() == 1){
					if("0".equals(preHandler.Status)){
						//服务器返回的信息
						msg.what = 0x0000006F;
						msg.obj = preHandler;
						childHandler.sendMessage(msg);
					}else{
						//服务器返回错误
						msg.what = 0x0000014B;
						msg.obj  = preHandler.Status;
						childHandler.sendMessage(msg);
					}
				}else{
					childHandler.sendMessage(childHandler.obtainMessage(ERROR));
				}
			};
		}.start();
		
	}
	
	/**
	 * 获取点卡支付信息
	 */
	public void getPayInfo(final String orderIdValue,final int serviceType,final String token){
		new Thread(new Runnable(){ 
			public void run() {
				final HashMap<String, String> datapayinfo = new HashMap<String, String>();
				String paraInfo = "{}";
				try {
					// serviceType is an int, so it is written as a JSON number, not a string.
					paraInfo = new JSONStringer().object().key("orderId").value(orderIdValue)
							.key("serviceType").value(serviceType)
							.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String apiName = "velratro.mypay.hardinfo.get";
				String url = 	AppConfig.restApiUrl;
				// Version "1.0", with the token taken from the caller rather than from
				// preferences.
				payInfoHandler = (PayInfoHandler)HttpRequester.requestApi(context,new PayInfoHandler(),apiName, paraInfo, "1.0", token, null, url);
				Message msg = childHandler.obtainMessage();
				if(HttpRequester.resultCode.get() == 1){
					String ste = payInfoHandler.Status;
					String fedback = payInfoHandler.FeedBackResult;
					// Three outcomes: "0" posts 0x0000007a, "500" posts nothing, and any other
					// status posts FAILURE with the status. A receiver waiting on this call gets
					// no message at all for status 500.
					if("0".equals(payInfoHandler.Status)){
						//服务器返回的信息
						msg.what = 0x0000007a;
						msg.obj = payInfoHandler;
						childHandler.sendMessage(msg);
					}else if("500".equals(payInfoHandler.Status)){
						//状态为500时不发送消息
					}
					else
					{
						msg.what = FAILURE;
						msg.obj  = payInfoHandler.Status;
						childHandler.sendMessage(msg);	
					}
				}else{
					childHandler.sendMessage(childHandler.obtainMessage(ERROR));
				}
			};
		}).start();
	}
	
	/**
	 * 获取对密码加密用的key
	 */
	public void getKey(final String token){
		new Thread(new Runnable(){ 
			public void run() {
				final HashMap<String, String> datagetkey = new HashMap<String, String>();
				String paraInfo = "{}";
				try {
					// The body is fixed and does not depend on token. The token only travels as
					// the request's token argument.
					paraInfo = new JSONStringer().object().key("key").value("MyPay.EncrKey")
							.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String apiName = "Velratro.cbo.para.get";
				String url = 	AppConfig.restApiUrl;
				// No version. On success the receiver reads the key from the parser sent with
				// 0x0000029a.
				getKeyHandler = (GetKeyHandler)HttpRequester.requestApi(context,new GetKeyHandler(),apiName, paraInfo, null, token, null, url);
				Message msg = childHandler.obtainMessage();
				if(HttpRequester.resultCode.get() == 1){
					if("0".equals(getKeyHandler.Status)){
						//服务器返回的信息
						msg.what = 0x0000029a;
						msg.obj = getKeyHandler;
						childHandler.sendMessage(msg);
					}else{
						msg.what = FAILURE;
						msg.obj  = getKeyHandler.Status;
						childHandler.sendMessage(msg);
					}
				}else{
					childHandler.sendMessage(childHandler.obtainMessage(ERROR));
				}
			};
		}).start();
	}
	
	
	/**
	 * 创建订单
	 */
	public void getOrderInfo(final String bizOfferId,final String areaId,final String serverId,final String buyNum,final String accountCard,
							 final String gameUserName,final String gameTempPwd,final String userType,final String chargeType,final String tel){
		new Thread(){
			public void run() {
				final HashMap<String, String> dataPostOrderinfo = new HashMap<String, String>();
				String paraInfo = "{}";
				try {
					// Ten capitalised keys go in this fixed order, all as strings, including
					// BuyNum.
					paraInfo = new JSONStringer().object().key("BizOfferId").value(bizOfferId).
							key("AreaId").value(areaId).
							key("ServerId").value(serverId).
							key("BuyNum").value(buyNum).
							key("AccountCard").value(accountCard).
							key("GameUserName").value(gameUserName).
							key("GameTempPwd").value(gameTempPwd).
							key("UserType").value(userType).
							key("ChargeType").value(chargeType).
							key("Tel").value(tel).
							endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String apiName = "Velratro.trade.order.card.post";
				// The order is posted under the saved login token, not a token passed in by the
				// caller.
				final String token = ActivityManagerTool.getInstance().userPrefs.getString("Token", "");
				String url = 	AppConfig.restApiUrl;
				postOrderHandler = (MyPayInfoHandler)HttpRequester.requestApi(context,new MyPayInfoHandler(),apiName, paraInfo, null, token, null, url);
				Message msg = childHandler.obtainMessage();
				if(HttpRequester.resultCode.get() == 1){
					if("0".equals(postOrderHandler.Status)){
						//服务器返回的信息
	                    msg.what = 0x0000007b;
	                    msg.obj = postOrderHandler;
	                    childHandler.sendMessage(msg);
					}else{
						//服务器返回错误
						msg.what = 0x00000086;
						msg.obj  = postOrderHandler.Status;
						childHandler.sendMessage(msg);
					
					}
				}else{
					childHandler.sendMessage(childHandler.obtainMessage(ERROR));
				}
			};
		}.start();
	}

	
	/**
	 * 请求验证码
	 */
	public void SendSms(final String orderId,final int servicetype,final String token){
		new Thread(new Runnable (){
			public void run() {
				String paraInfo = "{}";
				try {
					// The key is the lowercase "servicetype", while getPayInfo sends "serviceType"
					// to its own API.
					paraInfo = new JSONStringer().object().key("orderId").value(orderId)
							.key("servicetype").value(servicetype)
							.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String apiName = "Velratro.mypay.sms.post";
				String url = 	AppConfig.restApiUrl;
				myPaySmsHandler = (MypaySmsHandler)HttpRequester.requestApi(context,new MypaySmsHandler(),apiName, paraInfo, null, token, null, url);
				Message msg = childHandler.obtainMessage();
				if(HttpRequester.resultCode.get() == 1){
					if("0".equals(myPaySmsHandler.Status)){
						//服务器返回的信息
						msg.what = 0x000000de;
						msg.obj = myPaySmsHandler;
						childHandler.sendMessage(msg);
				    		
					}else{
						msg.what = FAILURE;
						msg.obj  = myPaySmsHandler.Status;
						childHandler.sendMessage(msg);
					}
				}else{
					childHandler.sendMessage(childHandler.obtainMessage(ERROR));
				}
			};
		}).start();
	}
	
	
	/**
	 * 支付请求
	 */
	public void payPostInfo(final String validatetype,final String orderIdValue,final int serviceType,
							final String rc4smsCode,final String rc4paymentPwd,final String rc4question,
							final String rc4answer,final String couponnum,final String token){
		new Thread(new Runnable(){ 
			public void run() {
				final HashMap<String, String> datapaypostinfo = new HashMap<String, String>();
				String paraInfo = "{}";
				try {
					// Eight keys. The caller passes the code, password, question and answer
					// already in the form the server expects; this method does not transform them.
					paraInfo = new JSONStringer().object().key("orderId").value(orderIdValue)
							.key("servicetype").value(serviceType)
							.key("validatetype").value(validatetype)
							.key("SmsCode").value(rc4smsCode)
							.key("PaymentPwd").value(rc4paymentPwd)
							.key("SecurityQuestion").value(rc4question)
							.key("SecurityAnswer").value(rc4answer)
							.key("couponNo").value(couponnum)
							.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String apiName = "Velratro.mypay.pay.post";
				String url = 	AppConfig.restApiUrl;
				// Version "2.0", with the caller's token.
				payPostHandler = (PayResultHandler)HttpRequester.requestApi(context,new PayResultHandler(),apiName, paraInfo, "2.0", token, null, url);
				Message msg = childHandler.obtainMessage();
				if(HttpRequester.resultCode.get() == 1){
					if("0".equals(payPostHandler.Status)){
						//服务器返回的信息
						msg.what = 0x0000022b;
						msg.obj = payPostHandler;
						childHandler.sendMessage(msg);
					}else{
						msg.what = FAILURE;
						msg.obj  = payPostHandler.Status;
						childHandler.sendMessage(msg);
					}
				}else{
					childHandler.sendMessage(childHandler.obtainMessage(ERROR));
				}
			};
		}).start();
	}
	
	/**
	 * Fetches a game's areas and caches them. When isRefresh is false it inserts the full list;
	 * when true it sends updateTime, saves the changed rows and then reloads the whole list from
	 * the database.
	 */
	public void getArea_Thread(final GameDbHelper gameDbHelper,final SharedPreferences lastAccessTime, final String gameId, final boolean isRefresh, final String updateTime){
		new Thread() {
			@Override
			public void run() {
				final HashMap<String, String> data = new HashMap<String, String>();
				String paraInfo = "{}";
				// Only a refresh adds updateDateTime to the {"gm": gameId} body.
				if (isRefresh) {
					try {
						paraInfo = new JSONStringer().object().key("gm")
								.value(gameId).key("updateDateTime")
								.value(updateTime).endObject().toString();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					try {
						paraInfo = new JSONStringer().object().key("gm")
								.value(gameId).endObject().toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				String url = 	AppConfig.restApiUrl;
				// Only the refresh call passes version "3.0"; the first fetch passes none.
				if (isRefresh) {
					areaHandler = (AreaHandler) HttpRequester.requestApi(
							context, new AreaHandler(),
							"velratro.lm.game.Area.get", paraInfo, "3.0", null,
							null, url);
				} else {
					areaHandler = (AreaHandler) HttpRequester.requestApi(
							context, new AreaHandler(),
							"velratro.lm.game.Area.get", paraInfo, null, null, null,
							url);
				}
				if (HttpRequester.resultCode.get() == 1) {
					Message msg = childHandler.obtainMessage();
					if ("0".equals(areaHandler.Status)) {
						// Every row inserted or saved in this pass gets the same fetchTime.
						String fetchTime = "";
						fetchTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(new Date());
						// A null Arealist skips the database and the preference write, but still
						// sends the success code with obj null.
						if (areaHandler.Arealist != null) {
							gameDbHelper.openDatabase();
							if(!isRefresh){
								// The first-fetch inserts run in one transaction. endTransaction
								// after setTransactionSuccessful commits them.
								gameDbHelper.getDatabase().beginTransaction();
								for (GameAreaInfo info : areaHandler.Arealist) {
									gameDbHelper.insertArea(info, fetchTime,
											gameId);
								}
								gameDbHelper.getDatabase().setTransactionSuccessful();
								gameDbHelper.getDatabase().endTransaction();
							}else {
								// On refresh the first element is dropped before saving. For
								// example, 4 returned entries become 3 saveArea calls. An empty
								// list skips this step.
								if(areaHandler.Arealist.size()>0){
									areaHandler.Arealist.remove(0);
									String log1 = "更新的数据个数："+areaHandler.Arealist.size();
									for (GameAreaInfo info : areaHandler.Arealist) {
										String log = "k:"+info.areaId+" v:"+info.areaName;
										gameDbHelper.saveArea(info, fetchTime, info.areaId,gameId); 
									}
								}
								
								// After a refresh, the list sent to the receiver is everything
								// stored for gameId, not just the rows the server returned.
								areaHandler.Arealist  = gameDbHelper.queryAreas(gameId);
							}
							// Records the current time under "area" + gameId (for example
							// "area12"), in yyyy-MM-dd HH:mm:ss form. commit writes it
							// synchronously on this worker thread.
							lastAccessTime.edit()
							.putString(
									"area"+gameId,
									new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss")
											.format(new Date()))
											.commit();
							// The database is closed only on this path. When Arealist is null it
							// was never opened.
							gameDbHelper.getDatabase().close();
						}
						// Success is 0x000001a9, a server status failure is 0x000001aa, and a
						// request failure is 0x000001a8, not ERROR.
						msg.what = 0x000001a9;
						msg.obj = areaHandler.Arealist;
						childHandler.sendMessage(msg);
					} else {
						msg.what = 0x000001aa;
						msg.obj = areaHandler.Status;
						childHandler.sendMessage(msg);
					}

				} else {
					childHandler.sendMessage(childHandler.obtainMessage(0x000001a8));
				}
			}
		}.start();
	}
	/**
	 * Same caching flow as getArea_Thread, keyed by areaId with "ga" in the body. It uses
	 * insertServer/saveServer/queryServers and the preference key "server" + areaId.
	 */
	public void getService_Thread(final GameDbHelper gameDbHelper,final SharedPreferences lastAccessTime,final String areaId,final boolean isRefresh, final String updateTime) {
		new Thread() {
			@Override
			public void run() {
				final HashMap<String, String> data = new HashMap<String,String>();
				String paraInfo = "{}";
				if (isRefresh) {
					try {
						paraInfo = new JSONStringer().object().key("ga")
								.value(areaId).key("updateDateTime")
								.value(updateTime).endObject().toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						paraInfo = new JSONStringer().object().key("ga")
								.value(areaId).endObject().toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String url = AppConfig.restApiUrl;
				// Refresh adds version "3.0". The first fetch sends no version.
				if (isRefresh) {
					serverHandler = (ServerHandler) HttpRequester.requestApi(context, new ServerHandler(),
							"velratro.lm.game.Server.get", paraInfo, "3.0", null,
							null, url);
				} else {
					serverHandler = (ServerHandler) HttpRequester.requestApi(context, new ServerHandler(),
							"velratro.lm.game.Server.get", paraInfo, null, null,
							null, url);
				}
				if (HttpRequester.resultCode.get() == 1) {
					Message msg = childHandler.obtainMessage();
					if ("0".equals(serverHandler.Status)) {
						if (serverHandler.Serverlist != null) {
							gameDbHelper.openDatabase();
							String fetchTime = "";
							fetchTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
									.format(new Date());
							if(!isRefresh){
								// The first fetch inserts every returned server inside one
								// committed transaction.
								gameDbHelper.getDatabase().beginTransaction();
								for (GameServerInfo info : serverHandler.Serverlist) {
									gameDbHelper.insertServer(info, fetchTime,
											areaId);
								}
								gameDbHelper.getDatabase().setTransactionSuccessful();
								gameDbHelper.getDatabase().endTransaction();
							}else {
								
								// On refresh the first element is removed. The loop runs only if
								// something remains, so a one-item list saves nothing but still
								// reloads from the database.
								if(serverHandler.Serverlist.size()>0){
									serverHandler.Serverlist.remove(0);
									if(serverHandler.Serverlist.size()>0) {
										String log1 = "更新的数据个数："+serverHandler.Serverlist.size();
										for (GameServerInfo info : serverHandler.Serverlist) {
											String log = "k:"+info.serverId+" v:"+info.serverName;
											gameDbHelper.saveServer(info, fetchTime, info.serverId, areaId); 
										}
									}
								}
								
								// Replaces the server's reply with all rows stored for areaId,
								// which is what the receiver gets.
								serverHandler.Serverlist  = gameDbHelper.queryServers(areaId);
							}
							// The timestamp is written only when Serverlist was non-null, before
							// the database is closed.
							lastAccessTime.edit()
							.putString(
									"server"+areaId,
									new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss")
											.format(new Date()))
											.commit();
							
							gameDbHelper.getDatabase().close();
						}
						// Success is 0x00000271, a status failure is 0x00000272 with Status, and a
						// request failure is 0x00000270.
						msg.what = 0x00000271;
						msg.obj = serverHandler.Serverlist;
						childHandler.sendMessage(msg);
					} else {
						msg.what = 0x00000272;
						msg.obj = serverHandler.Status;
						childHandler.sendMessage(msg);
					}

				} else {
					childHandler.sendMessage(childHandler.obtainMessage(0x00000270));
				}
			}
		}.start();

		}
	
	/**
	 * Same body as payPostInfo plus moneyRequest (payPrice) and channelId. It is sent to the
	 * direct-pay API with no version.
	 */
	public void directPayPostInfo(final double payPrice,final String validatetype, final String orderIdValue, final int serviceType,
			final String rc4smsCode, final String rc4paymentPwd,
			final String rc4question, final String rc4answer,
			final String couponnum, final String channelId, final String token) {
		new Thread(new Runnable() {
			public void run() {
				String paraInfo = "{}";
				try {
					String validate1 = validatetype;
					double price1 = payPrice;
					// moneyRequest is written as a JSON number. A NaN or infinite payPrice makes
					// JSONStringer throw, so the whole body falls back to "{}".
					paraInfo = new JSONStringer().object().key("orderId")
							.value(orderIdValue).key("servicetype")
							.value(serviceType).key("validatetype")
							.value(validate1).key("SmsCode").value(rc4smsCode)
							.key("PaymentPwd").value(rc4paymentPwd)
							.key("SecurityQuestion").value(rc4question)
							.key("SecurityAnswer").value(rc4answer)
							.key("couponNo").value(couponnum)
							.key("moneyRequest").value(price1)
							.key("channelId").value(channelId)
							.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String apiName = "Velratro.mypay.pay.direct.post";
				String postInfo = apiName + ";" + paraInfo + ";";
				String url = 	AppConfig.restApiUrl;
				// No version, with the caller's token. The parser is also stored in
				// chargeInfoHandler.
				chargeInfoHandler = (ChargeInfoHandler) HttpRequester
						.requestApi(context, new ChargeInfoHandler(), apiName,
								paraInfo, null, token, null, url);
				Message msg = childHandler.obtainMessage();
				if (HttpRequester.resultCode.get() == 1) {
					if ("0".equals(chargeInfoHandler.Status)) {
						// 服务器返回的信息
						msg.what = 0x00000073;
						msg.obj = chargeInfoHandler;
						childHandler.sendMessage(msg);
					}else{
						msg.what = FAILURE;
						msg.obj  = chargeInfoHandler.Status;
						childHandler.sendMessage(msg);	
					}
				} else {
					childHandler.sendMessage(childHandler.obtainMessage(ERROR));
				}
			};
		}).start();
	}
	
	// 查询卡密码
	public void searchCardPwd(final String orderId, final String cardId) {
		// Takes the counter's current value as text and then increments it. The first call gives
		// "0" and the next "1".
		final String requestId = searchCount++ +"";

		new Thread() {
			public void run() {
				final HashMap<String, String> datapaypostinfo = new HashMap<String, String>();
				String paraInfo = "{}";
				try {
					// The keys are capitalised "OrderId" and "CardId".
					paraInfo = new JSONStringer().object().key("OrderId")
							.value(orderId).key("CardId").value(cardId)
							.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String apiName = "velratro.trade.order.card.secret.get";
				String url = 	AppConfig.restApiUrl;
				// The card lookup uses the saved login token, default "".
				final String id = ActivityManagerTool.getInstance().userPrefs
						.getString("Token", "");
				cardHandler = (CheckCardHandler) HttpRequester.requestApi(
						context, new CheckCardHandler(), apiName,
						paraInfo, null, id, null, url);

				if (HttpRequester.resultCode.get() == 1) {
					Message msg = childHandler.obtainMessage();
					if ("0".equals(cardHandler.Status)) {
						// 333 carries the CheckCardHandler. A non-"0" status sends 444 with the
						// status string.
						msg.what = 333;
						msg.obj = cardHandler;
						childHandler.sendMessage(msg);
					} else {
						msg.what = 444;
						msg.obj = cardHandler.Status;
						childHandler.sendMessage(msg);
					}
				} else {
					childHandler.sendMessage(childHandler
							.obtainMessage(ERROR));
				}
			};
		}.start();
	}


	
}
