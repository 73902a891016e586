/*
 * Places an order through the Velratro.trade.order.gold.post call on a worker thread and reports
 * the outcome to the caller's Handler. The constructor reads AccessToken and AccessSecret from
 * commonPrefs and Token and userid from userPrefs. ToOrderCoin builds a JSON body from only its
 * non-null arguments and sends it with version "2.0" and the token. It turns the parsed
 * PayCoinHandler into message 118, 117 or 116.
 */
package com.velratro.android.business.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.library.handler.PayCoinHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.request.HttpRequester;
import com.britenix.android.game5173.info.AppConfig;

import org.json.JSONException;
import org.json.JSONStringer;

public class OrderCoiEquLogic {
	String token;
	String AccessToken;
	String AccessSecret;
	String userid;
	PayCoinHandler myorderid;
	String username;
	Handler childHandler;
	String paraInfo;
	Context context;
	public OrderCoiEquLogic(Handler childHandler) {
		this.childHandler = childHandler;
		AccessToken = ActivityManagerTool.commonPrefs.getString("AccessToken", "");
		AccessSecret = ActivityManagerTool.commonPrefs.getString("AccessSecret", "");
		token = ActivityManagerTool.userPrefs.getString("Token", "");
		userid = ActivityManagerTool.userPrefs.getString("userid", "");
	}
	/**
	 * A null argument is left out of the body rather than sent as JSON null, and some keys differ
	 * from parameter names (BuyerTel becomes BuyerTelephone, RoleId becomes BuyerRoleId); with
	 * only bizofferId and Quantity set the body holds just BizOfferId and Quantity.
	 */
	public void ToOrderCoin(final String bizofferId,final String Quantity,final String buyerGameRole,
			final String BuyerGameGrade,final String BuyerTel,final String buyerQQ,final String GameAccount,
			final String BattleNetId,final String RoleId,final String isPostSaleIndemnity
			) {
		new Thread() {

			@Override
			public void run() {
				try {
					JSONStringer stringer = new JSONStringer().object();
					if(bizofferId != null)
					{
						stringer = stringer.key("BizOfferId").value(bizofferId);
					}
					if(Quantity != null)
					{
						stringer = stringer .key("Quantity").value(Quantity);
					}
					if(buyerGameRole != null)
					{
						stringer = stringer.key("BuyerGameRole").value(buyerGameRole);
					}
					if(BuyerGameGrade != null)
					{
						stringer = stringer.key("BuyerGameGrade").value(BuyerGameGrade);
					}
					if(BuyerTel != null)
					{
						stringer = stringer.key("BuyerTelephone").value(BuyerTel);
					}
					if(buyerQQ != null)
					{
						stringer = stringer.key("BuyerQQ").value(buyerQQ);
					}
					if(GameAccount != null)
					{
						stringer = stringer.key("GameAccount").value(GameAccount);
					}
					if(BattleNetId != null)
					{
						stringer = stringer.key("BattleNetId").value(BattleNetId);
					}
					if(RoleId != null)
					{
						stringer = stringer.key("BuyerRoleId").value(RoleId);
					}
					if(isPostSaleIndemnity != null)
					{
						stringer = stringer.key("IsPostSaleIndemnity").value(isPostSaleIndemnity);
					}
					
					// paraInfo is a field, so on a JSONException it keeps whatever it held before,
					// which is null before the first successful build.
					paraInfo = stringer.endObject().toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data = paraInfo;
				String restApiUrl = AppConfig.restApiUrl;
				myorderid = (PayCoinHandler) HttpRequester
						.requestApi(context, new PayCoinHandler(),
								"Velratro.trade.order.gold.post", paraInfo, "2.0",token, null,
								restApiUrl);
				// Succeed equal to "true" posts 118 with the handler; Succeed set to anything
				// else, or null, posts 117 with Status as obj; a resultCode other than 1 posts
				// 116.
				Message message = childHandler.obtainMessage();
				if(HttpRequester.resultCode.get() == 1)
				{
					if(myorderid.Succeed != null){
						if (myorderid.Succeed.equals("true")) {
							message.what = 118;
							message.obj = myorderid;
							childHandler.sendMessage(message);
						}else {
							message.what = 117;
							message.obj = myorderid.Status;
							childHandler.sendMessage(message);
						}
					}else {
						childHandler.sendMessage(childHandler.obtainMessage(117, myorderid.Status));
					}
					
				}else {
					childHandler.sendMessage(childHandler.obtainMessage(116));
				}

			}

		}.start();
	}
}
