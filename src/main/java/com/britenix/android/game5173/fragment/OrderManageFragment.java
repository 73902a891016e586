/*
 * Shows the order tab: four entries open `OrderNopayActivity` with different `oc` codes, and a
 * customer entry opens the chat conversation list. Each tap reads `userid` from preferences at
 * that moment and sends the user to `LoginActivity` instead when it is empty. A broadcast
 * receiver, registered in `onCreateView` and removed in `onDestroy`, posts message 0 to `handler`,
 * which makes the chat indicator visible. Tapping the customer entry hides that indicator again.
 */
package com.britenix.android.game5173.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseFragment;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.activity.ChatConversationActivity;
import com.britenix.android.game5173.activity.LoginActivity;
import com.britenix.android.game5173.activity.OrderNopayActivity;

public class OrderManageFragment extends BaseFragment implements
		View.OnClickListener {
	private String tag = OrderManageFragment.class.getSimpleName();
	private View rootView = null;
	private View moneyNopayView;
	private View moneyPayView;
	private View cancelOrderView;
	private View successOrderView;
	private TextView titleTv, backTv;
	private LinearLayout customerLayout;
	private ImageView backIv;
	private LinearLayout chatLayout;
	/**
	 * Kept for the fragment's lifetime, so a recreated view reuses the one registered receiver
	 * instead of adding a second.
	 */
	private OrderChangeReceiver changeReceiver;
	/**
	 * Overwritten on every tap; only the value from the current click matters.
	 */
	private String userId4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.activity_ordermanager, null);

		customerLayout = (LinearLayout) rootView.findViewById(R.id.customer);
		// The customer entry is forced visible and the back controls hidden below, since this page
		// is a top-level tab with nothing to go back to.
		customerLayout.setVisibility(View.VISIBLE);
		backTv = (TextView) rootView.findViewById(R.id.back_tv);
		backIv = (ImageView) rootView.findViewById(R.id.back_iv);
		titleTv = (TextView) rootView.findViewById(R.id.title_tv);
		titleTv.setText("订单");
		chatLayout = (LinearLayout) rootView.findViewById(R.id.ll_chat);
		backTv.setVisibility(View.GONE);
		backIv.setVisibility(View.GONE);

		moneyNopayView = rootView.findViewById(R.id.money_nopay);
		moneyPayView = rootView.findViewById(R.id.money_pay);
		cancelOrderView = rootView.findViewById(R.id.cancle_order);
		successOrderView = rootView.findViewById(R.id.success_order);

		moneyNopayView.setOnClickListener(this);
		moneyPayView.setOnClickListener(this);
		cancelOrderView.setOnClickListener(this);
		successOrderView.setOnClickListener(this);
		customerLayout.setOnClickListener(this);

		if (changeReceiver == null) {
			changeReceiver = new OrderChangeReceiver();
			// The receiver is registered once, the first time the view is created, and
			// unregistered only in onDestroy.
			IntentFilter filter = new IntentFilter("com.new");
			getActivity().registerReceiver(changeReceiver, filter);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.money_nopay: // 待付款

			// Reading the preference per tap means a login or logout on another screen takes
			// effect without rebuilding this view.
			userId4 = ActivityManagerTool.userPrefs.getString(
					"userid", "");

			if (!userId4.equals("")) {
				Intent intent = new Intent(getActivity(),
						OrderNopayActivity.class);
				// The `oc` string is the only difference between the four order entries; all of
				// them open the same activity.
				intent.putExtra("oc", "1");
				startActivity(intent);
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;

		case R.id.money_pay: // 已付款

			userId4 = ActivityManagerTool.userPrefs.getString(
					"userid", "");
			if (!userId4.equals("")) {
				Intent intent = new Intent(getActivity(),
						OrderNopayActivity.class);
				// This entry passes two codes joined by `|` in one extra.
				intent.putExtra("oc", "2|3");
				startActivity(intent);

			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;

		case R.id.cancle_order: // 取消订单
			userId4 = ActivityManagerTool.userPrefs.getString(
					"userid", "");
			if (!userId4.equals("")) {
				Intent intent = new Intent(getActivity(),
						OrderNopayActivity.class);
				intent.putExtra("oc", "5");
				startActivity(intent);

			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;

		case R.id.success_order: // 交易成功
			userId4 = ActivityManagerTool.userPrefs.getString(
					"userid", "");
			if (!userId4.equals("")) {
				Intent intent = new Intent(getActivity(),
						OrderNopayActivity.class);
				intent.putExtra("oc", "4");
				startActivity(intent);

			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;

		case R.id.customer: // 联系客服
			userId4 = ActivityManagerTool.userPrefs.getString(
					"userid", "");
			if (!userId4.equals("")) {
				// Hides the indicator before opening chat; it stays hidden until the receiver
				// fires again.
				chatLayout.setVisibility(View.GONE);
				startActivity(new Intent(getActivity(),
						ChatConversationActivity.class));
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the single registration in `onCreateView`; the fragment is still attached
		// during `onDestroy`, so `getActivity()` is available here.
		getActivity().unregisterReceiver(changeReceiver);  //取消广播
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
	}
	
	
	/**
	 * Changes the view through the message queue. Message 0 is the only case handled; other values
	 * are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				chatLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};

	final class OrderChangeReceiver extends BroadcastReceiver {
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {
			// Any intent matching the registered filter shows the indicator; the intent's contents
			// are not read.
			handler.sendEmptyMessage(0);
		}
	}
}
