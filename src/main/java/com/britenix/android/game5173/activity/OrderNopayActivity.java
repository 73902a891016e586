/*
 * Shows a paged list of the user's orders for the status filter passed in the "oc" extra. The same
 * value sets the title, the row status labels and whether rows show a pay button. onCreate
 * requests page 1 through OrderManagerLogicUtils, and the replies arrive as messages on
 * childHandler. Pulling down reloads page 1 and pulling up asks for the next page. childHandler
 * either replaces the shown rows or appends to them, choosing by pagenum and addorderlist, and the
 * requesting flag decides whether a pull-up sends a request at all. Rows open order detail,
 * customer chat and, for unpaid orders, the payment screen.
 */
package com.britenix.android.game5173.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.OrderHandler;
import com.android.library.handler.OrderHandler.Order;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.OrderManagerLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

import java.util.ArrayList;

public class OrderNopayActivity extends BaseActivity implements View.OnClickListener {
	PullToRefreshListView list_ordernopay;
	ProgressBar prob;
	OrderHandler orderhandler;
	private TextView back_tv;
	private String oc;
	public final int GET_SUCCESS = 0xc9;
	public ArrayList<Order> orderList;
	Myadapter adapter;
	/**
	 * Rows the list shows. After the first non-empty reply this is the same list object the
	 * adapter holds, so later appends reach the view once notifyDataSetChanged is called.
	 */
	public ArrayList<Order> addorderlist = new ArrayList<OrderHandler.Order>();
	/**
	 * 1-based page number sent with every request, including retries; a pull-down resets it to 1.
	 */
	private int pagenum = 1;
	private int pagesize;
	private TextView title_tv;
	private TextView goshopping;
	private LinearLayout no_orderdetail;
	private OrderManagerLogicUtils utils;
	/**
	 * Starts true and is cleared after every pull-up. Only a non-empty page in case 801 sets it
	 * again, and while it is false a pull-up sends no request.
	 */
	private boolean requesting = true;

	/**
	 * The adapter keeps a reference to o rather than a copy, so rows added to o show after
	 * notifyDataSetChanged.
	 */
	public void setadapter(ArrayList<Order> o) {
		adapter = new Myadapter(this, o);
		list_ordernopay.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ordernopay);
		ActivityManagerTool.getInstance().addActivity(this);
		initview();
		oc = getIntent().getStringExtra("oc");
		// oc is compared by value, so the extra is required here. A value other than these four
		// leaves the title as laid out.
		if (oc.equals("1")) {
			title_tv.setText("待付款");
		} else if (oc.equals("2|3")) {
			title_tv.setText("已付款");
		} else if (oc.equals("5")) {
			title_tv.setText("交易取消");
		} else if (oc.equals("4")) {
			title_tv.setText("交易成功");
		}
		// utils is handed childHandler and prob; the replies handled in childHandler below arrive
		// on that handler.
		utils = new OrderManagerLogicUtils(childHandler, prob);
		// The range is sent as decimal millisecond strings, with the start 90 days
		// (7,776,000,000 ms) before now.
		utils.get_Orderinfo(oc, (System.currentTimeMillis() - 7776000000L) + "", System.currentTimeMillis() + "", pagenum + "");

	}

	public void initview() {
		list_ordernopay = (PullToRefreshListView) findViewById(R.id.list_ordernopay);
		prob = (ProgressBar) findViewById(R.id.prob);
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);

		no_orderdetail = (LinearLayout) findViewById(R.id.no_orderdetail);
		goshopping = (TextView) findViewById(R.id.goshopping);
		goshopping.setOnClickListener(this);

		title_tv = (TextView) findViewById(R.id.title_tv);

		list_ordernopay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OrderNopayActivity.this, OrderManagerInfoActivity.class);
				// The pull-to-refresh list counts its header row in position, so one is subtracted
				// to index addorderlist.
				intent.putExtra("orderId", addorderlist.get(position - 1).Id);
				intent.putExtra("serverType", addorderlist.get(position - 1).ServiceType);
				intent.putExtra("oc", oc);
				startActivity(intent);
			}
		});

		list_ordernopay.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = requesting + "" + pagenum + "下拉";
				// Loads the list again from the first page; its reply replaces the rows.
				pagenum = 1;
				utils.get_Orderinfo(oc, (System.currentTimeMillis() - 7776000000L) + "", System.currentTimeMillis() + "", pagenum + "");
				// Queued right after the request is started, so the refresh indicator closes
				// without waiting for the reply.
				childHandler.sendEmptyMessage(2);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					String label = requesting + "" + pagenum + "上拉";
					// The page counter advances only when the next page is requested.
					if (requesting) {
						pagenum++;
						utils.get_Orderinfo(oc, (System.currentTimeMillis() - 7776000000L) + "", System.currentTimeMillis() + "", pagenum + "");

					}
					// Cleared even when no request was sent, so repeated pull-ups past the last
					// page stay silent until a non-empty page arrives.
					requesting = false;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even if the request throws, so the pull-up indicator is always closed.
					childHandler.sendEmptyMessage(2);
				}
			}
		});

	}

	Handler childHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
				// Replies that arrive after the activity has started finishing are ignored.
				if (!isFinishing()) {
					switch (msg.what) {

					case 801:
						prob.setVisibility(View.GONE);
						// obj carries the parsed reply; a null one only hides prob and leaves the
						// rows as they were.
						orderhandler = (OrderHandler) msg.obj;
						if (orderhandler != null) {
							if (orderhandler.orderList != null && orderhandler.orderList.size() > 0) {

								// The first non-empty page (also when loaded again) becomes
								// addorderlist itself and gets a new adapter. Later pages are
								// appended into that same list.
								if (addorderlist.size() == 0 || pagenum == 1) {
									no_orderdetail.setVisibility(View.GONE);
									orderList = orderhandler.orderList;
									addorderlist = orderList;
									setadapter(addorderlist);
									requesting = true;

								} else {
									// Example: page 1 returns 10 orders, which become
									// addorderlist; a pull-up then fetches page 2 with 10 more,
									// they are added here and the list shows 20.
									orderList = orderhandler.orderList;
									for (int m = 0; m < orderList.size(); m++) {
										addorderlist.add(orderList.get(m));
									}
									adapter.notifyDataSetChanged();
									requesting = true;
								}

							} else {
								// An empty reply shows the no-orders panel only when nothing is
								// listed yet; otherwise paging has passed the end. requesting
								// stays false either way.
								if (addorderlist.size() == 0) {
									no_orderdetail.setVisibility(View.VISIBLE);
								} else {
									Toast.makeText(OrderNopayActivity.this, "没有更多订单", 1000).show();
								}
							}
						}
						break;

					case 802:
						// 802 carries the server's error code as a String; each code gets its own
						// handling below.
						String errorCode = (String) msg.obj;
						if ("63".equals(errorCode)) {
							// Asks for a fresh token, reporting the result to this same handler.
							GetRequestAndAccessUtils.getToken(true, childHandler);
						} else if ("42".equals(errorCode) || "51".equals(errorCode)) {
							Toast.makeText(OrderNopayActivity.this, "访问超时或者系统异常，请重试", 2000).show();
						}else if("50".equals(errorCode)){
							// 跳转到登录界面
							startActivity(new Intent(OrderNopayActivity.this, LoginActivity.class));
							// Finishing keeps this list from reappearing behind the login screen.
							finish();
						} else {
							Toast.makeText(OrderNopayActivity.this, "获取失败", 2000).show();
						}
						break;

					case 803:
						NetworkUtils.netError(OrderNopayActivity.this);
						break;

					case 999:
						// 重新获取token后重发请求
						utils.get_Orderinfo(oc, (System.currentTimeMillis() - 7776000000L) + "", System.currentTimeMillis() + "", pagenum + "");
						break;
						
					case 2:
						// Stops the pull-to-refresh animation. It is triggered by message 2, which
						// each pull sends as soon as it starts its request.
						list_ordernopay.onRefreshComplete();
						break;
					default:
						break;
					}
				}

		}

	};

	/**
	 * Shows one order per row from the list passed in, which it keeps by reference.
	 */
	public class Myadapter extends BaseAdapter {
		Context context;
		private LayoutInflater inflater;
		public ArrayList<Order> orderList;

		public Myadapter(Context context, ArrayList<Order> orderList) {
			this.context = context;
			this.orderList = orderList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return orderList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the item id.
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// Every call inflates a new row and ignores convertView, so each row's click listeners
			// capture that row's own position.
			ViewHolder holder = new ViewHolder();
			View view = inflater.inflate(R.layout.item_ordernopay, arg2, false);
			holder.area_server = (TextView) view.findViewById(R.id.area_server);
			holder.id = (TextView) view.findViewById(R.id.id);
			holder.jishou = (ImageView) view.findViewById(R.id.jishou);
			holder.pro_price = (TextView) view.findViewById(R.id.pro_price);
			holder.qura = (TextView) view.findViewById(R.id.qura);
			holder.title_price = (TextView) view.findViewById(R.id.title_price);
			holder.to_pay = (TextView) view.findViewById(R.id.to_pay);
			holder.pay_state = (TextView) view.findViewById(R.id.pay_state);
			holder.customer = (TextView) view.findViewById(R.id.customer);
			view.setTag(holder);
			holder.id.setText("订单号：" + orderList.get(position).Id);
			holder.customer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(OrderNopayActivity.this, "linkKufuClick");
					Intent intent = new Intent(OrderNopayActivity.this, ChatActivity.class);
					intent.putExtra("bizid", orderList.get(position).Id);
					intent.putExtra("serverType", orderList.get(position).ServiceType);
					intent.putExtra("basictype", orderList.get(position).BasicType);
					intent.putExtra("bizname", orderList.get(position).Name);
					startActivity(intent);
				}
			});
			holder.to_pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(OrderNopayActivity.this, "orderDaiFuKuanPay");
					Intent intent = new Intent(context, PayMentConfirmOrderActivity.class);
					// The payment screen's extras depend on BasicType: 5 adds one of two extras by
					// CardType 2 or 3, 1 adds "coin", 0 adds "equip", and 9 or any other value
					// adds none.
					if ("5".equals(orderList.get(position).BasicType)) {
						if ("2".equals(orderList.get(position).CardType)) {
							intent.putExtra("do_where", "slef_card");
						} else if ("3".equals(orderList.get(position).CardType)) {
							intent.putExtra("from", "order");
						}
					} else if ("9".equals(orderList.get(position).BasicType)) {

					} else if ("1".equals(orderList.get(position).BasicType)) {
						intent.putExtra("do_where", "coin");
					} else if ("0".equals(orderList.get(position).BasicType)) {
						intent.putExtra("do_where", "equip");
					}
					// ServiceType must be a decimal integer string for parseInt. RawSum is passed
					// without its first character as the price.
					intent.putExtra("service_type", Integer.parseInt(orderList.get(position).ServiceType));
					intent.putExtra("orderId", orderList.get(position).Id);
					intent.putExtra("buynum", orderList.get(position).Quantity);
					intent.putExtra("Price", orderList.get(position).RawSum.substring(1));
					intent.putExtra("title", orderList.get(position).Name);
					intent.putExtra("account", "");
					intent.putExtra("areaName", orderList.get(position).GameName+"/"+orderList.get(position).AreaName+"/"+orderList.get(position).ServerName);
					startActivity(intent);
					// This list is closed once the payment screen opens.
					finish();
				}
			});

			// Parts that are null or the text "null" are left out. Example: GameName "G", AreaName
			// "A", ServerName "null" gives "游戏区服：G/A".
			if (orderList.get(position).AreaName != null && !orderList.get(position).AreaName.equals("null")) {
				holder.area_server.setText("游戏区服：" + orderList.get(position).GameName + "/" + orderList.get(position).AreaName);
				if (orderList.get(position).ServerName != null && !orderList.get(position).ServerName.equals("null")) {
					holder.area_server.setText(
							"游戏区服：" + orderList.get(position).GameName + "/" + orderList.get(position).AreaName + "/" + orderList.get(position).ServerName);
				} else {
					holder.area_server.setText("游戏区服：" + orderList.get(position).GameName + "/" + orderList.get(position).AreaName);
				}
			} else {
				holder.area_server.setText("游戏区服：" + orderList.get(position).GameName);
			}
			// The pay button is kept only for the unpaid filter "1".
			if (!oc.equals("1")) {
				holder.to_pay.setVisibility(View.GONE);
			}
			// Only the listed status values set pay_state; any other value keeps the layout's
			// text.
			if (oc.equals("2|3")) {
				if (orderList.get(position).OrderPayStatusValue.equals("0")) {
					holder.pay_state.setText("客服联系中");
				}
				if (orderList.get(position).OrderPayStatusValue.equals("3")) {
					holder.pay_state.setText("卖家已发货");
				}
			}
			if (oc.equals("4")) {
				if (orderList.get(position).OrderPayStatusValue.equals("4")) {
					holder.pay_state.setText("移交给卖家");
				}
				if (orderList.get(position).OrderPayStatusValue.equals("5")) {
					holder.pay_state.setText("交易成功");
				}
			}
			if (oc.equals("5")) {
				if (orderList.get(position).OrderPayStatusValue.equals("1")) {
					holder.pay_state.setText("交易取消申请中");
				}
				if (orderList.get(position).OrderPayStatusValue.equals("2")) {
					holder.pay_state.setText("交易取消");
				}
			}
			// ServiceType 1, 2 or 4 shows a badge icon; other values leave the badge as laid out.
			if (orderList.get(position).ServiceType.equals("1")) {
				holder.jishou.setVisibility(View.VISIBLE);
				holder.jishou.setBackgroundResource(R.drawable.icon_dan);
			}
			if (orderList.get(position).ServiceType.equals("2")) {
				holder.jishou.setVisibility(View.VISIBLE);
				holder.jishou.setBackgroundResource(R.drawable.icon_ji);
			}
			if (orderList.get(position).ServiceType.equals("4")) {
				holder.jishou.setVisibility(View.VISIBLE);
				holder.jishou.setBackgroundResource(R.drawable.icon_ka);
			}
			holder.title_price.setText(orderList.get(position).Name);
			holder.qura.setText("数量：" + orderList.get(position).Quantity + "件");
			holder.pro_price.setText(orderList.get(position).RawSum);
			return view;
		}

		class ViewHolder {
			private TextView title_price;
			private TextView area_server;
			private TextView qura;
			private TextView pro_price;
			private ImageView jishou;
			private TextView to_pay;
			private TextView id;
			private TextView pay_state;
			private TextView customer;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			break;
		case R.id.goshopping:
			ActivityManagerTool.getInstance().finishFragmentTabs();
			startActivity(new Intent(OrderNopayActivity.this, FragmentTabsActivity.class));
			finish();
			break;

		}
	}

	@Override
	public void getAccessSucCallback() {

	}
	
	/**
	 * View setup for this screen is done in initview, which onCreate calls.
	 */
	@Override
	public void initPages() {

	}

	@Override
	public void onClickListener(View v) {

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics agent records the time spent on this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
