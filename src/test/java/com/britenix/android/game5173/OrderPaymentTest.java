/*
 * Drives the order payment screen end to end against the test server. Each test logs a player in
 * and opens the payment screen for one order through pay(). It then pays with the balance password
 * through payWith() or through another channel, and checks the screen that follows and the order
 * state held by the server's OrderApi. Some tests mark the order paid on the server before
 * pressing pay, so the payment check finds it settled. One test swaps the order-detail handler for
 * a failing one and restores it in a finally block, so later tests get the usual server.
 */
package com.britenix.android.game5173;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.britenix.android.game5173.activity.CardAutoPaySuccessActivity;
import com.britenix.android.game5173.activity.OrderManagerInfoActivity;
import com.britenix.android.game5173.activity.PayErrorActivity;
import com.britenix.android.game5173.activity.PayMentConfirmOrderActivity;
import com.britenix.android.game5173.activity.PaySuccessActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import server.OrderApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class OrderPaymentTest extends OrderAppTest {

	/** The payment screen as the unpaid order list opens it. */
	private static PayMentConfirmOrderActivity pay(String orderId, int serviceType, String doWhere) throws Exception {
		// The three extras mirror what the unpaid order list sends: the order id, the service type
		// and the "do_where" source, which the tests vary between "coin" and "slef_card".
		Intent intent = new Intent().putExtra("orderId", orderId).putExtra("service_type", serviceType).putExtra("do_where", doWhere);
		PayMentConfirmOrderActivity pay = Robolectric.buildActivity(PayMentConfirmOrderActivity.class, intent).setup().get();
		// Blocks until the balance shows the account's ￥1000.00, so the screen has finished
		// loading from the server before a test reads prices or presses pay.
		waitForText(pay, R.id.balance_tv, "￥1000.00");
		return pay;
	}

	private static void payWith(PayMentConfirmOrderActivity pay, String password) {
		((EditText) pay.findViewById(R.id.pwd_et)).setText(password);
		click(pay, R.id.pay_btn);
	}

	@Test
	public void aWrongPayPasswordIsRefusedAndTheRightOneEndsUnpaid() throws Exception {
		logIn("player01");
		PayMentConfirmOrderActivity pay = pay("20140601000101", 2, "coin");
		assertEquals("￥25.00", text(pay, R.id.order_price));
		payWith(pay, "111111");
		// The first try uses a password that differs from the account's, so the error screen shows
		// the wrong-password message.
		assertEquals("支付密码错误", text(follow(PayErrorActivity.class), R.id.error_tv));

		// The right password is accepted, but this order was never marked paid on the server, so
		// the payment ends on the not-finished message and the order keeps state "1".
		payWith(pay, "135790");
		assertEquals("支付未完成，请稍后在订单中查看", text(follow(PayErrorActivity.class), R.id.error_tv));
		assertEquals("1", OrderApi.of(server).order("20140601000101").get("State").getAsString());
	}

	@Test
	public void anOrderPaidThroughAlipayReachesSuccessAndOpensTheOrder() throws Exception {
		logIn("player01");
		PayMentConfirmOrderActivity pay = pay("20140601000104", 2, "coin");
		// Marking the order paid before pay is pressed lets the payment check after the channel
		// round trip see it settled and route to the success screen.
		OrderApi.of(server).setPaid("20140601000104");
		click(pay, R.id.channel_layout);
		pick("支付宝");
		// Picking the other channel hides the password row, because that channel needs no balance
		// password.
		assertEquals(View.GONE, pay.findViewById(R.id.pwd_layout).getVisibility());
		click(pay, R.id.pay_btn);

		PaySuccessActivity success = follow(PaySuccessActivity.class);
		// The success screen shows the charge time the server stored for this order.
		assertEquals(OrderApi.of(server).order("20140601000104").get("ChargeTime").getAsString(), text(success, R.id.time_tv));
		click(success, R.id.look_btn);
		Intent order = nextStarted();
		assertEquals(OrderManagerInfoActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("20140601000104", order.getStringExtra("orderId"));
		// The order opened from the success screen carries "2|3" in its "oc" extra; the card flow
		// below expects "4" instead.
		assertEquals("2|3", order.getStringExtra("oc"));
	}

	@Test
	public void aPaymentCheckThatGetsNoReplyClosesItsProgressDialog() throws Exception {
		logIn("player01");
		PayMentConfirmOrderActivity pay = pay("20140601000104", 2, "coin");
		click(pay, R.id.channel_layout);
		pick("支付宝");
		// The current handler is kept so the finally block can put it back.
		ApiServer.Api detail = server.method("Velratro.trade.order.detail.get");
		// Throwing makes the order-detail call fail, which the app reports with the
		// network-failure toast awaited below.
		server.register("Velratro.trade.order.detail.get", call -> {
			throw new IllegalStateException("no reply");
		});
		try {
			click(pay, R.id.pay_btn);
			waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
			// Once that toast is up, no progress dialog may still be showing; one left open would
			// cover the screen.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
			}
		} finally {
			// Restoring in finally keeps the failing handler out of later tests even when an
			// assertion above fails.
			server.register("Velratro.trade.order.detail.get", detail);
		}
	}

	@Test
	public void aPaidCardOrderShowsEachCardsSecretAndItsReceiptCanBeConfirmed() throws Exception {
		logIn("player01");
		// Service type 4 with the "slef_card" source takes the card path, which ends on the card
		// result screen rather than the plain success screen.
		PayMentConfirmOrderActivity pay = pay("20140601000105", 4, "slef_card");
		OrderApi.of(server).setPaid("20140601000105");
		payWith(pay, "135790");

		CardAutoPaySuccessActivity cards = follow(CardAutoPaySuccessActivity.class);
		ListView list = (ListView) cards.findViewById(R.id.my_list);
		// Polls in 20 ms steps, at most 500 times (about 10 s), until the list has two rows and
		// the second row's secret has loaded.
		for (int i = 0; i < 500 && (list.getAdapter().getCount() < 2 || text(list.getAdapter().getView(1, null, list), R.id.pwd_tv).isEmpty()); i++) {
			idle(20);
		}
		// The server's CardMemberList holds the cards sold for this order, in the same order as
		// the list rows.
		JsonArray sold = OrderApi.of(server).order("20140601000105").getAsJsonArray("CardMemberList");
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			JsonObject card = sold.get(i).getAsJsonObject();
			assertEquals(card.get("CardNumber").getAsString(), text(row, R.id.card_tv));
			assertEquals(card.get("CardPwd").getAsString(), text(row, R.id.pwd_tv));
			// The row's second copy button puts that card's secret on the clipboard, which the
			// next lines read back.
			row.findViewById(R.id.copy_layout2).performClick();
			ClipboardManager clipboard = (ClipboardManager) cards.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals(card.get("CardPwd").getAsString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		}

		// Confirming receipt opens the order with "oc" "4" and moves the order to state "4" on the
		// server.
		click(cards, R.id.submit_tv);
		Intent order = nextStarted();
		assertEquals(OrderManagerInfoActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("4", order.getStringExtra("oc"));
		assertEquals("4", OrderApi.of(server).order("20140601000105").get("State").getAsString());
	}
}
