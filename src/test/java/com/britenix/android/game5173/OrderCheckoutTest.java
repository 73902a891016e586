/*
 * Walks each checkout flow of the app up to the payment confirmation screen: a coin offer, a phone
 * top-up, a QQ top-up and a point card. Each test logs player01 in and drives the screens.
 * payment() then checks that the next started activity is PayMentConfirmOrderActivity, and order()
 * reads the order the test server recorded for its orderId extra. Prices are checked both as shown
 * on screen and as ordered.
 */
package com.britenix.android.game5173;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.britenix.android.game5173.activity.CardAutoActivity;
import com.britenix.android.game5173.activity.CardChargeActivity;
import com.britenix.android.game5173.activity.CardSelectGameActivity;
import com.britenix.android.game5173.activity.FragmentTabsActivity;
import com.britenix.android.game5173.activity.PayMentConfirmOrderActivity;
import com.britenix.android.game5173.activity.PhoneChargeActivity;
import com.britenix.android.game5173.activity.ProductToOrderActivity;
import com.britenix.android.game5173.activity.QQChargeActivity;
import com.britenix.android.game5173.activity.SetRoleManagerActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.OrderApi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OrderCheckoutTest extends OrderAppTest {

	private static Intent payment() throws Exception {
		Intent pay = nextStarted();
		assertEquals(PayMentConfirmOrderActivity.class.getName(), pay.getComponent().getClassName());
		return pay;
	}

	private static JsonObject order(Intent pay) {
		// The payment intent's orderId extra picks the order record the test server kept.
		return OrderApi.of(server).order(pay.getStringExtra("orderId"));
	}

	/** The checkout of offer 5001, 1000 coins on 星海远航's 电信一区/风之谷. */
	private static Intent coinOffer() {
		// The ids chain game 101, area 1011 and server 10111, which the checkout shows as
		// 星海远航/电信一区/风之谷.
		return new Intent().putExtra("bizofferid", "5001").putExtra("Gm", "101").putExtra("AreaId", "1011")
				.putExtra("ServerId", "10111").putExtra("Servertype", "2").putExtra("BasicType", "1");
	}

	@Test
	public void theCheckoutPricesQuantityAndProtectionAndOrders() throws Exception {
		logIn("player01");
		ProductToOrderActivity checkout = Robolectric.buildActivity(ProductToOrderActivity.class, coinOffer()).setup().get();
		waitForText(checkout, R.id.title, "1000金币");
		assertEquals("星海远航/电信一区/风之谷", text(checkout, R.id.area_server));
		click(checkout, R.id.tv_pay);
		assertEquals("请选择收货角色", ShadowToast.getTextOfLatestToast());

		click(checkout, R.id.select_role);
		Intent role = nextStarted();
		assertEquals(SetRoleManagerActivity.class.getName(), role.getComponent().getClassName());
		// The role picker's answer: only name and level are filled, the other extras are empty
		// strings. 233 below is the result code passed back with it.
		Intent picked = new Intent().putExtra("name", "风行者").putExtra("account", "").putExtra("nid", "").putExtra("qq", "")
				.putExtra("tel", "").putExtra("level", "60").putExtra("battle", "");
		shadowOf(checkout).receiveResult(role, 233, picked);
		assertEquals("风行者", text(checkout, R.id.role));

		click(checkout, R.id.select_number);
		// 3 pieces come to 37.50 in all, that is 12.50 each.
		pick("3");
		assertEquals("37.50", text(checkout, R.id.price1));
		assertEquals("1.88元", text(checkout, R.id.protect_money));
		// Ticking gouxuan adds the protection fee: 37.50 + 1.88 = 39.38.
		click(checkout, R.id.gouxuan);
		assertEquals("39.38", text(checkout, R.id.price1));

		click(checkout, R.id.tv_pay);
		Intent pay = payment();
		assertEquals("coin", pay.getStringExtra("do_where"));
		assertEquals("39.38", pay.getStringExtra("Price"));
		// The server's total equals the shown price, so the fee is part of the order.
		assertEquals("39.38", order(pay).get("TotalPrice").getAsString());
		assertEquals(3, order(pay).get("Qty").getAsInt());
		assertEquals("风行者", order(pay).get("RoleName").getAsString());
	}

	@Test
	public void theQuantityTappedBeforeTheOfferHasLoadedIsIgnored() throws Exception {
		logIn("player01");
		// tapped as soon as the offer is asked for, before its reply is handled
		ProductToOrderActivity checkout = Robolectric.buildActivity(ProductToOrderActivity.class, coinOffer()).create().get();
		checkout.findViewById(R.id.select_number).performClick();
		waitForText(checkout, R.id.title, "1000金币");
	}

	@Test
	public void aCoinOrderRefusedForAnExpiredAccessTokenIsPlacedAfterANewOne() throws Exception {
		logIn("player01");
		ProductToOrderActivity checkout = Robolectric.buildActivity(ProductToOrderActivity.class, coinOffer()).setup().get();
		waitForText(checkout, R.id.title, "1000金币");
		click(checkout, R.id.select_role);
		Intent picked = new Intent().putExtra("name", "风行者").putExtra("account", "").putExtra("nid", "").putExtra("qq", "")
				.putExtra("tel", "").putExtra("level", "60").putExtra("battle", "");
		// Here nextStarted() is the role picker request started by the click above.
		shadowOf(checkout).receiveResult(nextStarted(), 233, picked);

		// With access tokens revoked, the first order request is refused. The order still arrives
		// with the role, so the app got a new token and placed it again.
		server.revokeAccessTokens();
		click(checkout, R.id.tv_pay);
		Intent pay = payment();
		assertEquals("风行者", order(pay).get("RoleName").getAsString());
	}

	@Test
	public void aPhoneTopUpIsPricedForTheHistoryNumberAndOrdered() throws Exception {
		logIn("player01");
		FragmentTabsActivity tabs = tabs();
		click(tabs, R.id.phone_layout);
		PhoneChargeActivity phone = follow(PhoneChargeActivity.class);
		// The number comes prefilled from history, and the face prices load for it: 9.95 for the
		// first face, 99.50 for the fifth.
		waitForText(phone, R.id.phone_et, "13800000001");
		waitForText(phone, R.id.face_tv5, "99.50");
		assertEquals("9.95", text(phone, R.id.face_tv1));
		assertEquals("中国移动", text(phone, R.id.phone_type));

		// layout_2 is the second face, priced 19.90.
		click(phone, R.id.layout_2);
		click(phone, R.id.submit_tv);
		Intent pay = payment();
		assertEquals("huafei", pay.getStringExtra("do_where"));
		assertEquals("13800000001", pay.getStringExtra("phonenum"));
		assertEquals("19.90", pay.getStringExtra("Price"));
		assertEquals("19.90", order(pay).get("TotalPrice").getAsString());
	}

	@Test
	public void aQQTopUpIsPricedPerFaceAndOrdered() throws Exception {
		logIn("player01");
		FragmentTabsActivity tabs = tabs();
		click(tabs, R.id.qq_layout);
		QQChargeActivity qq = follow(QQChargeActivity.class);
		waitForText(qq, R.id.qq_et, "12345678");
		assertEquals("Q币", text(qq, R.id.sel_server_type));

		click(qq, R.id.selcharge_layout);
		pick("30个Q币");
		// 30 Q币 cost 29.40; buynum and Qty carry the count 30, not the price.
		waitForText(qq, R.id.sale_tv, "29.40");

		click(qq, R.id.submit_tv);
		Intent pay = payment();
		assertEquals("qq", pay.getStringExtra("do_where"));
		assertEquals("12345678", pay.getStringExtra("qq_num"));
		assertEquals("30", pay.getStringExtra("buynum"));
		assertEquals("29.40", order(pay).get("TotalPrice").getAsString());
		assertEquals(30, order(pay).get("Qty").getAsInt());
	}

	@Test
	public void aPointCardIsPickedByGameFaceAndChargeMethodAndOrdered() throws Exception {
		logIn("player01");
		FragmentTabsActivity tabs = tabs();
		click(tabs, R.id.crad_layout);
		CardChargeActivity card = follow(CardChargeActivity.class);
		click(card, R.id.selgame_layout);
		Intent request = nextStarted();
		// The game picker is built from the request intent, so its result can be handed back to
		// CardChargeActivity through receiveResult.
		CardSelectGameActivity games = Robolectric.buildActivity(CardSelectGameActivity.class, request).setup().get();
		ListView list = (ListView) games.findViewById(R.id.list_view);
		// Waits up to 10 s for at least 8 games. The loop after it clicks every row titled 星海远航,
		// with no break.
		for (int i = 0; i < 500 && list.getAdapter().getCount() < 8; i++) {
			idle(20);
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("星海远航".equals(text(list.getAdapter().getView(i, null, list), R.id.number))) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(card).receiveResult(request, shadowOf(games).getResultCode(), shadowOf(games).getResultIntent());
		assertEquals("星海远航", text(card, R.id.select_game));

		click(card, R.id.selface_layout);
		pick("30元");
		click(card, R.id.seltype_layout);
		pick("自动卡密");
		// The charge screen shows 29.4 with one decimal; the next screen shows 29.40.
		assertEquals("29.4", text(card, R.id.sale_tv));

		click(card, R.id.submit_tv);
		CardAutoActivity auto = follow(CardAutoActivity.class);
		waitForText(auto, R.id.tard_big_tv, "29.40");
		click(auto, R.id.num_layout);
		pick("2件");
		// 2 cards at 29.40 each make 58.80.
		assertEquals("58.80", text(auto, R.id.tard_big_tv));
		((EditText) auto.findViewById(R.id.phone_tv)).setText("13800000001");
		click(auto, R.id.submit_tv);
		Intent pay = payment();
		// do_where is slef_card as spelled, and buynum is the card count as a string.
		assertEquals("slef_card", pay.getStringExtra("do_where"));
		assertEquals("58.80", pay.getStringExtra("Price"));
		assertEquals("2", pay.getStringExtra("buynum"));
	}
}
