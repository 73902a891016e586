/*
 * Shows the details of one game-trade order and, for unpaid orders, counts down the time left to
 * pay. onCreate reads the order state and ids from the Intent, binds the views, and asks
 * OrderManagerLogicUtils for the detail; the answer comes back as messages to childHandler. When
 * message 601 arrives, the parsed OrderDetailHandler is stored, set_Date fills the screen, and a
 * Timer starts posting message 343 every second to tick the countdown held in min and sec. Click
 * handling reads the same stored detail to re-open payment, view card secrets or enlarge the
 * delivery picture, so those actions depend on 601 having arrived; onDestroy stops the timer.
 */
package com.britenix.android.game5173.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.OrderDetailHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.image.CachedImageLoadTask;
import com.velratro.android.business.image.ImageLoadTask;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.OrderManagerLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.SdCradUtils;

import java.util.Timer;
import java.util.TimerTask;

public class OrderManagerInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Stays null until message 601 delivers it; onClick and set_Date read its orderDetail without
	 * a null check.
	 */
	OrderDetailHandler orderdetailhandler;
	private TextView trade_place;
	private TextView trade_role;
	private View ll_place;
	private View ll_placepic;
	private View ll_placerole;
	private ImageView place_pic;
	TextView title_tv;
	TextView back_tv;
	TextView tosearch;
	private View no_;
	TextView title;
	TextView price1;
	TextView game1;
	TextView number;
	TextView pro_type;
	TextView send_type;
	TextView creat_time;
	TextView order_id;
	TextView area_server;
	TextView over_time;
	TextView trade_state;
	TextView tv_pay;
	ImageView pic;
	CachedImageLoadTask loadingImg;
	ImageLoadTask loadingUrl;
	/**
	 * Order state string from the Intent; it picks which status views show and which actions are
	 * refused in onClick.
	 */
	String oc;
	TextView menu1;
	TextView menu2;
	TextView menu3;
	TextView menu4;
	TextView menu5;
	private View ll_6;
	/**
	 * Minutes and seconds left on the payment countdown: set_Date sets them, and each 343 tick
	 * decrements them.
	 */
	private long sec;
	private long min;
	private Timer timer;
	private OrderManagerLogicUtils utils;
	ProgressBar prob;
	private final int GET_SUCCESS = 200 + 1;
	private String orderid;
	private String servertype;
	private String from = "";
	boolean iscanbuy = false;
	/**
	 * Becomes true only after a non-null detail arrives, so the repay button does nothing until
	 * then.
	 */
	private boolean isclick = false;
	private long inTime;
	private long outTime;
	private long startTime;
	private long stopTime;
	private long usedTime;
	GALogicUtils gaUtils = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordernopayinfo);
		ActivityManagerTool.getInstance().addActivity(this);
		initview();
		Intent intent = getIntent();
		oc = intent.getStringExtra("oc");
		orderid = intent.getStringExtra("orderId");
		servertype = intent.getStringExtra("serverType");
		from = intent.getStringExtra("from");
		// Must come after initview, because prob is only assigned there; the request's results
		// arrive on childHandler.
		utils = new OrderManagerLogicUtils(childHandler, prob);
		utils.get_OrderDetailInfo(orderid, servertype);
		// Start of the load timing that message 601 turns into minutes for the GA event.
		startTime = System.currentTimeMillis();
		// The states are matched exactly as strings, so "2|3" matches only that literal text; any
		// other value leaves the layout's default visibility.
		if (oc.equals("1")) {
			trade_state.setVisibility(View.GONE);
			tv_pay.setVisibility(View.VISIBLE);
			iscanbuy = true;
		}
		if (oc.equals("2|3")) {
			trade_state.setVisibility(View.VISIBLE);
			tv_pay.setVisibility(View.GONE);
			trade_state.setText("已付款");
			ll_6.setVisibility(View.GONE);
		}
		if (oc.equals("5")) {
			trade_state.setVisibility(View.VISIBLE);
			tv_pay.setVisibility(View.GONE);
			trade_state.setText("交易取消");
			ll_6.setVisibility(View.GONE);
		}
		if (oc.equals("4")) {
			trade_state.setVisibility(View.VISIBLE);
			tv_pay.setVisibility(View.GONE);
			trade_state.setText("交易成功");
			ll_6.setVisibility(View.GONE);
		}

	}

	/**
	 * 控件初始化
	 */
	public void initview() {
		gaUtils = new GALogicUtils(OrderManagerInfoActivity.this, childHandler);
		prob = (ProgressBar) findViewById(R.id.prob);
		ll_6 = findViewById(R.id.ll_6);
		no_ = findViewById(R.id.no_);
		ll_place = findViewById(R.id.ll_place);
		ll_placepic = findViewById(R.id.ll_placepic);
		ll_placerole = findViewById(R.id.ll_placerole);
		trade_place = (TextView) findViewById(R.id.trade_place);
		trade_role = (TextView) findViewById(R.id.trade_role);
		place_pic = (ImageView) findViewById(R.id.place_pic);
		place_pic.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		price1 = (TextView) findViewById(R.id.price1);
		game1 = (TextView) findViewById(R.id.game1);
		number = (TextView) findViewById(R.id.number);
		pro_type = (TextView) findViewById(R.id.detail1);
		send_type = (TextView) findViewById(R.id.detail2);
		creat_time = (TextView) findViewById(R.id.detail3);
		order_id = (TextView) findViewById(R.id.detail4);
		area_server = (TextView) findViewById(R.id.detail5);
		over_time = (TextView) findViewById(R.id.detail6);
		trade_state = (TextView) findViewById(R.id.trade_state);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		back_tv = (TextView) findViewById(R.id.back_tv);
		tosearch = (TextView) findViewById(R.id.tosearch);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("订单详情");
		pic = (ImageView) findViewById(R.id.pic);
		back_tv.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
		tosearch.setOnClickListener(this);
	}

	/**
	 * 赋值
	 */
	public void set_Date() {
		// Any exception stops filling at the point where it is thrown and is only printed, so the
		// fields after it keep their layout text.
		try {
			title.setText(orderdetailhandler.orderDetail.Name);
			if (orderdetailhandler.orderDetail.TotalPrice != null) {
				price1.setText(orderdetailhandler.orderDetail.TotalPrice);
			}
			String roleNum = "00000" + orderdetailhandler.orderDetail.RoleName;
			if (!TextUtils.isEmpty(orderdetailhandler.orderDetail.RoleName)
					&& !orderdetailhandler.orderDetail.RoleName.equals("null")) {
				number.setText(orderdetailhandler.orderDetail.RoleName);
				if (orderdetailhandler.orderDetail.ServiceType.equals("4")) {
					game1.setText("充值号码");
				} else {
					game1.setText("角色名称");
				}
			}
			// send_type set here is only a default; the CardType block below overwrites it
			// whenever CardType is non-null.
			if (orderdetailhandler.orderDetail.BasicType.equals("1")) {
				pro_type.setText("游戏币");
				send_type.setText("邮寄");
			} else {
				send_type.setText("其他");
			}
			if (orderdetailhandler.orderDetail.BasicType.equals("0")
					|| orderdetailhandler.orderDetail.BasicType.equals("1")) {
				if (orderdetailhandler.orderDetail.BasicType.equals("0")) {
					pro_type.setText("装备");
				} else if (orderdetailhandler.orderDetail.BasicType.equals("1")) {
					pro_type.setText("游戏币");
				}
				// Delivery role, place and picture are only shown for equipment or coin orders in
				// state "2|3" or "4", each only when its field is present.
				if (oc.equals("2|3") || oc.equals("4")) {
					if (!TextUtils
							.isEmpty(orderdetailhandler.orderDetail.BuyerGameRole)) {
						ll_placerole.setVisibility(View.VISIBLE);
						game1.setText("收货信息");
						number.setVisibility(View.GONE);
						trade_role
								.setText(orderdetailhandler.orderDetail.BuyerGameRole);
					}
					if (!TextUtils
							.isEmpty(orderdetailhandler.orderDetail.DeliverPlaceName)
							&& !orderdetailhandler.orderDetail.DeliverPlaceName
									.equals("null")) {
						ll_place.setVisibility(View.VISIBLE);
						trade_place
								.setText(orderdetailhandler.orderDetail.DeliverPlaceName);
					}
					if (!TextUtils
							.isEmpty(orderdetailhandler.orderDetail.DeliverPlaceImageUrl)) {
						ll_placepic.setVisibility(View.VISIBLE);
						setViewimage(place_pic,
								orderdetailhandler.orderDetail.DeliverPlaceImageUrl);
					}

				}
			}
			// Example: BasicType "5" with CardType "2" ends up showing 点卡 and 自动卡密, hides game1
			// and reveals the tosearch link and pic.
			if (orderdetailhandler.orderDetail.BasicType.equals("5")) {
				pro_type.setText("点卡");
			}
			if (orderdetailhandler.orderDetail.BasicType.equals("9")) {
				pro_type.setText("手机充值卡");
			}
			String send = "发货方式："
					+ orderdetailhandler.orderDetail.CardType;
			if (orderdetailhandler.orderDetail.CardType != null) {
				if (orderdetailhandler.orderDetail.CardType.equals("1")) {
					send_type.setText("卖家直充");
				} else if (orderdetailhandler.orderDetail.CardType.equals("2")) {
					send_type.setText("自动卡密");
					number.setText("充值卡密：");
					game1.setVisibility(View.GONE);
					tosearch.setVisibility(View.VISIBLE);
					pic.setVisibility(View.VISIBLE);
				} else if (orderdetailhandler.orderDetail.CardType.equals("3")) {
					send_type.setText("客服代充");
				} else {
					send_type.setText("其他");
				}
			}

			creat_time.setText(orderdetailhandler.orderDetail.CreatedDate);
			order_id.setText(orderdetailhandler.orderDetail.OrderId);
			// The server's literal "null" string marks a missing part; the text grows from "Game"
			// to "Game/Area" to "Game/Area/Server", each level only if the one before is present.
			if (!orderdetailhandler.orderDetail.GameName.equals("null")) {
				area_server.setText(orderdetailhandler.orderDetail.GameName);
				if (!orderdetailhandler.orderDetail.AreaName.equals("null")) {
					area_server
							.setText(orderdetailhandler.orderDetail.GameName
									+ "/"
									+ orderdetailhandler.orderDetail.AreaName);
					if (!orderdetailhandler.orderDetail.ServerName
							.equals("null")) {
						area_server
								.setText(orderdetailhandler.orderDetail.GameName
										+ "/"
										+ orderdetailhandler.orderDetail.AreaName
										+ "/"
										+ orderdetailhandler.orderDetail.ServerName);
					}
				}
			}
			// A null or non-numeric CancelUnPaidTime throws here and is caught below, so the
			// countdown is neither shown nor started.
			long time = Long
					.parseLong(orderdetailhandler.orderDetail.CancelUnPaidTime);
			// Seconds split into minutes and seconds; for 125 this gives min=2 and sec=5.
			sec = time % 60;
			min = time / 60;
			// These checks overwrite each other in order: for 125 the first gives "02:5" and the
			// second fixes it to "02:05"; for 600 only the second applies, giving "10:00".
			if (min < 10) {
				over_time.setText("0" + min + ":" + sec);
			}
			if (sec < 10) {
				over_time.setText((min < 10 ? "0" : "") + min + ":0" + sec);
			}
			if (sec >= 10 && min >= 10) {
				over_time.setText(min + ":" + sec);
			}
			// A zero time hides the countdown row; otherwise ticks start at once and repeat every
			// 1000 ms.
			if (time != 0) {
				timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						// TimerTask runs on the Timer's own thread, so the view update is handed
						// to childHandler instead of being done here.
						childHandler.sendEmptyMessage(343);
					}
				}, 0, 1000);
			} else {
				ll_6.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setViewimage(ImageView view, String url) {
		view.setVisibility(View.VISIBLE);
		// The caching loader is used only when SdCradUtils.getSDSize() is above this fixed
		// threshold; otherwise a plain ImageLoadTask loads the picture.
		if (SdCradUtils.getSDSize() > 5485760L) {
			loadingImg = new CachedImageLoadTask(view);
			loadingImg.execute(url);
		} else {
			loadingUrl = new ImageLoadTask(view);
			loadingUrl.execute(url);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_tv:
			// 回退
			if (!TextUtils.isEmpty(from) && "pay".equals(from)) {
				ActivityManagerTool.getInstance().finishFragmentTabs();
				Intent intent = new Intent(OrderManagerInfoActivity.this,
						FragmentTabsActivity.class);
				intent.putExtra("fragment", "2");
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			break;
		case R.id.tv_pay:
			// 重新购买
			if (isclick) {
				Intent intent = new Intent(OrderManagerInfoActivity.this,
						PayMentConfirmOrderActivity.class);
				// The extras tell the payment screen which kind of item is being bought again;
				// BasicType "9" and other values add no do_where.
				if ("5".equals(orderdetailhandler.orderDetail.BasicType)) {
					if ("2".equals(orderdetailhandler.orderDetail.CardType)) {
						intent.putExtra("do_where", "slef_card");
					} else if ("3".equals(orderdetailhandler.orderDetail.CardType)) {
						intent.putExtra("from", "order");
					}
				} else if ("9".equals(orderdetailhandler.orderDetail.BasicType)) {
					// 暂不处理
				} else if ("1".equals(orderdetailhandler.orderDetail.BasicType)) {
					intent.putExtra("do_where", "coin");
				} else if ("0".equals(orderdetailhandler.orderDetail.BasicType)) {
					intent.putExtra("do_where", "equip");
				}
				// Integer.parseInt throws if the serverType extra is missing or not a decimal
				// integer, and nothing here catches it.
				intent.putExtra("service_type", Integer.parseInt(servertype));
				intent.putExtra("orderId", orderid);
				intent.putExtra("buynum",
						orderdetailhandler.orderDetail.Qty);
				intent.putExtra("Price",
						orderdetailhandler.orderDetail.TotalPrice);
				intent.putExtra("title",
						orderdetailhandler.orderDetail.Name);
				intent.putExtra("account",
						orderdetailhandler.orderDetail.RoleName);
				intent.putExtra(
						"areaName",
						orderdetailhandler.orderDetail.GameName
								+ "/"
								+ orderdetailhandler.orderDetail.AreaName
								+ "/"
								+ orderdetailhandler.orderDetail.ServerName);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.tosearch:
			// Card secrets are refused for states "1" and "5"; all other states need cardMember to
			// be present.
			if (oc.equals("1")) {
				Toast.makeText(OrderManagerInfoActivity.this, "订单未支付无法查看",
						1000).show();
			} else if(oc.equals("5")){
				Toast.makeText(OrderManagerInfoActivity.this, "订单已取消无法查看",
						1000).show();
				
			}else {
				// 卡密
				if (orderdetailhandler.cardMember != null) {
					MobclickAgent.onEvent(OrderManagerInfoActivity.this,
							"lookSecretInfoClick");
					Intent intent = new Intent(OrderManagerInfoActivity.this,
							CardAutoPaySuccessActivity.class);
					intent.putExtra("ChargeTime",
							orderdetailhandler.orderDetail.chargeTime);
					intent.putExtra("orderId",
							orderdetailhandler.orderDetail.OrderId);
					// Integer.valueOf returns a boxed Integer, so the extra is stored as an int.
					intent.putExtra("serviceType",
							Integer.valueOf(orderdetailhandler.orderDetail.ServiceType));
					intent.putExtra("delayCompensation","");
					intent.putExtra("payStatus",orderdetailhandler.orderDetail.PayStatus);
					startActivity(intent);
				} else {
					Toast.makeText(OrderManagerInfoActivity.this, "无卡密信息",
							1000).show();
				}

			}
			break;
		case R.id.place_pic:
			Intent intent = new Intent(OrderManagerInfoActivity.this, ChatShowBigImage.class);
			intent.putExtra("originalurl", orderdetailhandler.orderDetail.DeliverPlaceImageUrl);
			startActivity(intent);

			break;
		default:
			break;

		}

	}
	/**
	 * Single receiver for both network results and timer ticks; as a field initializer it exists
	 * before onCreate, so initview can pass it to GALogicUtils.
	 */
	Handler childHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the activity is finishing, late replies and timer ticks are dropped so they do
			// not touch its views.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 601:
				prob.setVisibility(View.GONE);
				orderdetailhandler = (OrderDetailHandler) msg.obj;
				if (orderdetailhandler != null) {
					isclick = true;
					set_Date();
					stopTime = System.currentTimeMillis();
					// Whole minutes through integer division: 90,000 ms gives 90 s and then 1
					// minute.
					usedTime = (stopTime - startTime) / 1000 / 60;
					// 游戏币订单详情GA统计
					if(orderdetailhandler.orderDetail!=null){
						gaUtils.userorderstat("游戏币获取订单详情", orderdetailhandler.orderDetail.OrderId, String.valueOf(usedTime),orderdetailhandler.orderDetail.TotalPrice,"","","");
					}
					
				}
				break;
			case 343:
				// 每秒刷新一次剩余时间，到00:00为止
				if (min > 0 || sec > 0) {
					sec--;
					if (sec == -1 && min > 0) {
						min--;
						sec = 59;
						if (min < 10) {
							over_time.setText("0" + min + ":" + sec);
						} else {
							over_time.setText(min + ":" + sec);
						}
					} else if (sec < 10) {
						over_time.setText(min + ":0" + sec);
						if (min < 10) {
							over_time.setText("0" + min + ":0" + sec);
						}
					} else {
						if (min < 10) {
							over_time.setText("0" + min + ":" + sec);
						} else {
							over_time.setText(min + ":" + sec);
						}
					}
				} else if (timer != null) {
					timer.cancel();
				}
				break;
			case 602:
				String data = (String) msg.obj;
				// Response codes are compared as strings: "63" asks GetRequestAndAccessUtils for a
				// new token, "42" and "51" share one toast, "50" opens LoginActivity without
				// closing this screen, and any other code shows a generic failure toast.
				if ("63".equals(data)) {
					GetRequestAndAccessUtils.getToken(true, childHandler);
				} else if ("42".equals(data)
						|| "51".equals(data)) {
					Toast.makeText(OrderManagerInfoActivity.this,
							"访问超时或者系统异常，请重试", 2000).show();
				} else if ("50".equals(data)) {
					startActivity(new Intent(OrderManagerInfoActivity.this,
							LoginActivity.class));
				} else {
					Toast.makeText(OrderManagerInfoActivity.this, "获取失败", 2000)
							.show();
				}
				break;
			case 603:
				// Network failures are handled by NetworkUtils.netError.
				NetworkUtils.netError(OrderManagerInfoActivity.this);
				break;
			case 999:
				// 重新获取token后重发请求
				utils.get_OrderDetailInfo(orderid, servertype);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Does the same as the back_tv branch, but finish is called in both cases and the key
			// is reported as handled.
			if (!TextUtils.isEmpty(from) && "pay".equals(from)) {
				ActivityManagerTool.getInstance().finishFragmentTabs();
				Intent intent = new Intent(OrderManagerInfoActivity.this,
						FragmentTabsActivity.class);
				intent.putExtra("fragment", "2");
				startActivity(intent);
			}
			finish();
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng session is paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	/**
	 * BaseActivity hooks: this screen does its setup in onCreate and initview instead.
	 */
	@Override
	public void initPages() {
		
	}

	@Override
	public void getAccessSucCallback() {
		
	}

	@Override
	public void onClickListener(View view) {
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the Timer so its thread stops posting ticks after destruction; the timer is null
		// if set_Date never got that far.
		if (timer != null) {
			timer.cancel();
		}
	}
}
