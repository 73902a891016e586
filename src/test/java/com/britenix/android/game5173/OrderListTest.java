/*
 * Tests the order lists and the order detail screen against the test server's orders. list(oc)
 * opens OrderNopayActivity for one order state code and waits for its first page. rows() reaches
 * the inner ListView of the pull-to-refresh view, and pull() drags it to load the next page or
 * reload the first. Position 0 of that adapter is not an order, so counts subtract one and rows
 * are read from position 1.
 */
package com.britenix.android.game5173;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.britenix.android.game5173.activity.CardAutoPaySuccessActivity;
import com.britenix.android.game5173.activity.ChatActivity;
import com.britenix.android.game5173.activity.ChatShowBigImage;
import com.britenix.android.game5173.activity.FragmentTabsActivity;
import com.britenix.android.game5173.activity.LoginActivity;
import com.britenix.android.game5173.activity.OrderManagerInfoActivity;
import com.britenix.android.game5173.activity.OrderNopayActivity;
import com.britenix.android.game5173.activity.PayMentConfirmOrderActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.OrderApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderListTest extends OrderAppTest {

	private static FragmentTabsActivity orderTab() throws Exception {
		FragmentTabsActivity tabs = tabs();
		((RadioGroup) tabs.findViewById(R.id.rg_layout)).getChildAt(2).performClick();
		idle(100);
		return tabs;
	}

	private static OrderNopayActivity list(String oc) throws Exception {
		Intent intent = new Intent().putExtra("oc", oc);
		OrderNopayActivity list = Robolectric.buildActivity(OrderNopayActivity.class, intent).setup().get();
		// The list counts as loaded once the view prob is gone.
		waitFor(list, R.id.prob, View.GONE);
		return list;
	}

	private static ListView rows(OrderNopayActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.list_ordernopay)).getRefreshableView();
	}

	/** Drags the list from its bottom up (more orders) or from its top down (again from the first page). */
	private static void pull(OrderNopayActivity list, boolean up) throws Exception {
		View pull = list.findViewById(R.id.list_ordernopay);
		// For up, select the last row so the list sits at its bottom. For down, select row 1, then
		// scroll back by a full height to reach the top.
		rows(list).setSelection(up ? rows(list).getCount() - 1 : 1);
		idle(100);
		rows(list).scrollListBy(up ? 0 : -rows(list).getHeight());
		idle(100);
		long t = SystemClock.uptimeMillis();
		// A press and a release 300 px apart with no move events in between: up drags from y 400
		// to 100, down from 100 to 400. The last idle lets the load finish.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, up ? 400 : 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, up ? 100 : 400, 0));
		idle(1000);
	}

	@Test
	public void theOrderStatesOpenTheirListsAndLoggedOutOpensTheLogin() throws Exception {
		FragmentTabsActivity tabs = orderTab();
		// While logged out, an order state opens the login screen instead of its list.
		click(tabs, R.id.money_nopay);
		follow(LoginActivity.class);

		logIn("player01");
		click(tabs, R.id.money_pay);
		Intent next = nextStarted();
		assertEquals(OrderNopayActivity.class.getName(), next.getComponent().getClassName());
		// The paid state opens its list with oc 2|3, two state codes in one extra.
		assertEquals("2|3", next.getStringExtra("oc"));
	}

	@Test
	public void ordersArePagedByStateAndAnEmptyStateShowsTheEmptyView() throws Exception {
		logIn("player02");
		OrderNopayActivity list = list("4");
		ListView rows = rows(list);
		// player02 has 17 orders in state 4: the first page shows 15, and a pull up adds the last
		// 2.
		assertEquals(15, rows.getAdapter().getCount() - 1);
		pull(list, true);
		assertEquals(17, rows.getAdapter().getCount() - 1);
		for (int i = 1; i < rows.getAdapter().getCount(); i++) {
			assertEquals("交易成功", text(rows.getAdapter().getView(i, null, rows), R.id.pay_state));
		}
		pull(list, true);
		// A pull past the last page only shows a toast.
		assertEquals("没有更多订单", ShadowToast.getTextOfLatestToast());
		pull(list, false);
		// Pulling down reloads the first page in place of the list, so it goes back to 15 rows.
		assertEquals(15, rows(list).getAdapter().getCount() - 1);

		// player02 has no orders in state 1, so the empty view shows.
		assertEquals(View.VISIBLE, list("1").findViewById(R.id.no_orderdetail).getVisibility());
	}

	@Test
	public void aRowOpensTheDetailThePaymentOrTheChat() throws Exception {
		logIn("player01");
		OrderNopayActivity list = list("1");
		ListView rows = rows(list);
		View row = rows.getAdapter().getView(1, null, rows);
		// The row's id text is 订单号： followed by the order id.
		String id = text(row, R.id.id).substring("订单号：".length());

		rows.performItemClick(row, 1, 1);
		Intent detail = nextStarted();
		assertEquals(OrderManagerInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("orderId"));

		row.findViewById(R.id.customer).performClick();
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(id, chat.getStringExtra("bizid"));

		row.findViewById(R.id.to_pay).performClick();
		Intent pay = nextStarted();
		assertEquals(PayMentConfirmOrderActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(id, pay.getStringExtra("orderId"));
		// The price passed on is pro_price without its first character.
		assertEquals(text(row, R.id.pro_price).substring(1), pay.getStringExtra("Price"));
		// Going to payment also finishes the list.
		assertTrue(list.isFinishing());
	}

	@Test
	public void anUnpaidOrderCountsDownToItsCancellationAndCanBePaidAgain() throws Exception {
		logIn("player01");
		JsonObject order = OrderApi.of(server).order("20140601000101");
		long created = order.get("Created").getAsLong();
		order.addProperty("State", "1");
		// State 1 and a creation time 30 minutes minus 3 s ago leave 3 s on the countdown. detail6
		// first shows 00:01 to 00:03, then stops at 00:00 and stays there.
		order.addProperty("Created", System.currentTimeMillis() - 30 * 60000 + 3000);
		try {
			Intent intent = new Intent().putExtra("orderId", "20140601000101").putExtra("serverType", "2").putExtra("oc", "1");
			OrderManagerInfoActivity detail = Robolectric.buildActivity(OrderManagerInfoActivity.class, intent).setup().get();
			waitForText(detail, R.id.title, "1000金币");
			assertTrue(text(detail, R.id.detail6).matches("0?0:0[1-3]"));
			waitForText(detail, R.id.detail6, "00:00");
			idle(1500);
			assertEquals("00:00", text(detail, R.id.detail6));

			click(detail, R.id.tv_pay);
			Intent pay = nextStarted();
			assertEquals(PayMentConfirmOrderActivity.class.getName(), pay.getComponent().getClassName());
			assertEquals("25.00", pay.getStringExtra("Price"));

			// Once the time has run out, the order is listed under state 5.
			ListView cancelled = rows(list("5"));
			assertEquals("订单号：20140601000101", text(cancelled.getAdapter().getView(1, null, cancelled), R.id.id));
		} finally {
			// The order object belongs to the shared test server. The finally block sets State to
			// 1 again and restores Created, whatever the outcome.
			order.addProperty("State", "1");
			order.addProperty("Created", created);
		}
	}

	@Test
	public void aDeliveredOrderShowsWhereItWasHandedOverAndACardOrderItsSecrets() throws Exception {
		logIn("player01");
		Intent intent = new Intent().putExtra("orderId", "20140601000102").putExtra("serverType", "2").putExtra("oc", "2|3");
		OrderManagerInfoActivity detail = Robolectric.buildActivity(OrderManagerInfoActivity.class, intent).setup().get();
		waitForText(detail, R.id.trade_place, "龙脊城拍卖行");
		assertEquals("云中客", text(detail, R.id.trade_role));
		click(detail, R.id.place_pic);
		Intent picture = nextStarted();
		assertEquals(ChatShowBigImage.class.getName(), picture.getComponent().getClassName());
		// The trade place picture opens full screen with a URL built from the server base.
		assertEquals(server.base + "/img/place5003.png", picture.getStringExtra("originalurl"));

		intent = new Intent().putExtra("orderId", "20140601000103").putExtra("serverType", "4").putExtra("oc", "2|3");
		detail = Robolectric.buildActivity(OrderManagerInfoActivity.class, intent).setup().get();
		// With serverType 4 the detail offers tosearch, which opens the card secrets with
		// serviceType 4 and the server's ChargeTime.
		waitFor(detail, R.id.tosearch, View.VISIBLE);
		waitFor(detail, R.id.prob, View.GONE);
		click(detail, R.id.tosearch);
		Intent secrets = nextStarted();
		assertEquals(CardAutoPaySuccessActivity.class.getName(), secrets.getComponent().getClassName());
		assertEquals(4, secrets.getIntExtra("serviceType", 0));
		assertEquals(OrderApi.of(server).order("20140601000103").get("ChargeTime").getAsString(), secrets.getStringExtra("ChargeTime"));
	}
}
