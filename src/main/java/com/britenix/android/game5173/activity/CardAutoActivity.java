/*
 * Shows an automatic card-code product, lets the user choose a quantity and enter a phone number,
 * submits the order and then opens the payment confirmation screen. onCreate reads the intent
 * extras and asks OrderLogicUtils for the goods info. Every network result comes back to
 * childHandler as a message code: 111/331 for goods info, 123/134 for submission, 601 for order
 * detail, 444 for timeout and 999 after a token refresh. Fields such as serviceType, title, face,
 * Price and buyNum are filled in during these steps and read by later ones. So the goods info must
 * arrive before an order is submitted and its detail handled.
 */
package com.britenix.android.game5173.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.MyPayInfoHandler;
import com.android.library.handler.OrderDetailHandler;
import com.android.library.handler.PreOrderHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.OrderLogicUtils;
import com.velratro.android.business.logic.OrderManagerLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 自动卡密activity
 */
public class CardAutoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back_iv;
	private TextView back_tv;

	private TextView tip_tv;
	private TextView tard_big_tv;
	private TextView pro_num_tv;
	private TextView charge_tv;
	private TextView server_area_tv;
	private TextView submit_tv;
	// 协议
	private TextView xieyi_tv;

	/**
	 * Taken from the submission reply (message 123), then used to request the order detail and
	 * passed on to the payment screen.
	 */
	private String orderId;
	private LinearLayout phone_layout;
	private EditText phone_tv;
	/**
	 * Rebuilt by getBaseRequestPara, both in onCreate and again before a request is replayed after
	 * a token refresh.
	 */
	private OrderLogicUtils orderUtils = null;
	ProgressBar prob = null;// 进度

	String GameId = "";
	String BizOfferId = "";
	String SubCateId = "";
	/**
	 * Starts as the intent extra, is overwritten by the goods info "Price" item, and serves as the
	 * unit price in the quantity picker.
	 */
	String Price = "";

	PreOrderHandler preHandler = null;

	/**
	 * Taken from the ItemType of the BizOfferName item. It must hold an integer string by message
	 * 601, which passes it through Integer.parseInt.
	 */
	private String serviceType = "";

	private String chargeType = "";

	private String phone = "";

	MyPayInfoHandler postOrderHandler = null;

	private LinearLayout num_layout = null;

	private TextView num_tv;
	private MyAdapter myAdapter = null;

	/**
	 * -1 means no request is waiting. tip stores 1 or 2 here when error 63 triggers a token
	 * refresh.
	 */
	private int Request_ = -1;

	GALogicUtils gaUtils = null;// 统计工具
	private OrderManagerLogicUtils ManagerUtils = null;// 订单管理订单详情
	private OrderDetailHandler orderdetailhandler = null;// 订单详情handler

	private TextView danwei_tv;

	private DialogUtils dialogUtils = null;

	/**
	 * Single receiver for the order, order-detail, statistics and token helpers, so every step of
	 * the flow meets here, keyed by msg.what.
	 */
	Handler childHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 123:// 下单成功
				dialogUtils.closeProgressDialog();
				postOrderHandler = (MyPayInfoHandler) msg.obj;

				// A null reply ends handling with the progress dialog already closed and nothing
				// else shown.
				if (null != postOrderHandler) {

					orderId = postOrderHandler.orderId;

				} else
					break;
				// An empty orderId means the server did not create the order, so its des text is
				// shown instead.
				if (!TextUtils.isEmpty(orderId)) {
					stopTime = System.currentTimeMillis();

					// Whole minutes by integer division. For example, 150000 ms becomes 150 s,
					// which becomes 2 minutes.
					usedTime = (stopTime - startTime) / 1000 / 60;

					// 此处添加统计
					gaUtils.userorderstat("自动卡密订单提交成功", orderId,
							String.valueOf(usedTime), Price, "", "", "");

					// Chains the detail request. Its answer arrives as message 601, which leaves
					// this screen.
					ManagerUtils.get_OrderDetailInfo(orderId,
							String.valueOf(serviceType));

				} else {
					if (!TextUtils.isEmpty(postOrderHandler.des)) {

						Toast.makeText(CardAutoActivity.this,
								postOrderHandler.des, 2 * 1000).show();
					}
				}

				break;
			case 134:// 下单失败
				dialogUtils.closeProgressDialog();
				String errCode = (String) msg.obj;

				// Request code 1 lets error 63 replay the order submission after the token
				// refresh.
				tip(errCode, 1);
				break;
			case 111:// 商品信息成功
				prob.setVisibility(View.GONE);
				preHandler = (PreOrderHandler) msg.obj;
				if (preHandler != null) {
					getParaInfoSuccess(preHandler);
				}
				break;
			case 331:// 商品信息失败
				prob.setVisibility(View.GONE);
				String desc = (String) msg.obj;
				// Request code 2 lets error 63 replay the goods info request.
				tip(desc, 2);
				break;
			case 444:// 超时
				dialogUtils.closeProgressDialog();
				Toast.makeText(CardAutoActivity.this, "网络超时！", 2 * 1000)
						.show();
				break;
			case 601:// 获取订单详情成功
				dialogUtils.closeProgressDialog();
				orderdetailhandler = (OrderDetailHandler) msg.obj;
				if (orderdetailhandler != null) {

					Intent intent = new Intent(CardAutoActivity.this,
							PayMentConfirmOrderActivity.class);
					intent.putExtra("do_where", "slef_card");
					intent.putExtra("phonenum", phone);

					// buyNum stays empty when the picker was never used, so the default quantity
					// of one is sent.
					if ("".equals(buyNum)) {
						buyNum = "1";
					}
					intent.putExtra("buynum", buyNum);

					intent.putExtra("chargeType", chargeType);
					intent.putExtra("title", title);
					// The price handed on is the order's server-side total, not the local unit
					// price.
					intent.putExtra("Price",
							orderdetailhandler.orderDetail.TotalPrice);
					intent.putExtra("service_type", Integer
							.parseInt(serviceType));
					intent.putExtra("orderId", orderId);
					intent.putExtra("face", face);
					startActivity(intent);
					// Finishing removes this screen from the back stack once the order exists.
					finish();
				}
				break;
			case 999:// 重新获取token后重发请求

				// Reloads userId and a fresh OrderLogicUtils before resending, so the replay uses
				// the renewed state.
				getBaseRequestPara();

				// Replays only the request recorded by tip(); any other Request_ value sends
				// nothing.
				if (Request_ == 1) {

					orderUtils.getOrderInfo(BizOfferId, "", "", buyNum, phone,
							"", "", "", chargeType, phone);

				} else if (Request_ == 2) {

					orderUtils.getOrderDesc(BizOfferId);
				}
				break;

			default:
				break;
			}

		}
	};

	private long startTime;// 下单时间
	private long stopTime;
	private long usedTime;
	String title = "";
	String face = "";
	String buyNum = "";// 购买数量

	/**
	 * Built once on first use and reused after that.
	 */
	private Dialog NumDialog = null;

	/**
	 * Holds "1件" up to "N件" from the BuyNum item. A position p in this list stands for quantity p
	 * + 1.
	 */
	private List<String> numList = new ArrayList<String>();

	private ListView numlist_view = null;

	String noticeText = "";

	PhoneInfoUtils utils = null;

	/**
	 * Set in onCreate to 5/6 of the screen width and 2/3 of its height. For example, a 1080x1920
	 * screen gives 900x1280.
	 */
	int dialogwidth;// 对话框宽度值
	int dialogHeight;// 对话框高度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with ActivityManagerTool; onDestroy removes the entry again.
		ActivityManagerTool.getInstance().addActivity(this);
		// Both helpers report to childHandler, so they are created before any request is sent.
		ManagerUtils = new OrderManagerLogicUtils(childHandler);
		gaUtils = new GALogicUtils(CardAutoActivity.this, childHandler);

		setContentView(R.layout.activity_card_auto);
		initPages();

		// Must run before getOrderDesc, because it creates orderUtils.
		getBaseRequestPara();

		getParaInfo();

		// Without a BizOfferId no goods info is requested, and the screen keeps its default
		// labels.
		if (null != BizOfferId && !"".equals(BizOfferId)) {

			if (!NetworkUtils.isAccessNetwork(CardAutoActivity.this)) {

				// The network check only reports the error; the request below is still sent.
				NetworkUtils.netError(CardAutoActivity.this);
			}
			prob.setVisibility(View.VISIBLE);

			orderUtils.getOrderDesc(BizOfferId);
		}

		utils = new PhoneInfoUtils();

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）

		dialogwidth = width * 5 / 6;

		int height = metric.heightPixels; // 屏幕高度（像素）

		dialogHeight = height * 2 / 3;

		dialogUtils = new DialogUtils(CardAutoActivity.this);

	}

	/**
	 * 获取intent传过来的参数
	 */
	private void getParaInfo() {
		// Extras may be missing, in which case these fields become null; the BizOfferId check in
		// onCreate allows for that.
		Intent intent = getIntent();

		if (intent != null) {
			GameId = intent.getStringExtra("GameId");
			BizOfferId = intent.getStringExtra("BizOfferId");
			SubCateId = intent.getStringExtra("SubCateId");
			Price = intent.getStringExtra("Price");
			chargeType = intent.getStringExtra("chargeType");
		}
	}

	/**
	 * 获取基本参数
	 */
	private void getBaseRequestPara() {
		// userId falls back to an empty string when no "userid" preference exists.
		userId = ActivityManagerTool.userPrefs.getString("userid", "");
		orderUtils = new OrderLogicUtils(childHandler);

	}

	@Override
	public void initPages() {

		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);

		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);

		tip_tv = (TextView) findViewById(R.id.tip_tv);
		tard_big_tv = (TextView) findViewById(R.id.tard_big_tv);

		pro_num_tv = (TextView) findViewById(R.id.pro_num_tv);
		charge_tv = (TextView) findViewById(R.id.charge_tv);
		server_area_tv = (TextView) findViewById(R.id.server_area_tv);
		phone_tv = (EditText) findViewById(R.id.phone_tv);

		submit_tv = (TextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);

		xieyi_tv = (TextView) findViewById(R.id.xieyi_tv);
		xieyi_tv.setOnClickListener(this);

		phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
		phone_layout.setOnClickListener(this);

		danwei_tv = (TextView) findViewById(R.id.danwei_tv);

		charge_tv.setText("自动卡密");
		pro_num_tv.setText("1件");

		prob = (ProgressBar) findViewById(R.id.prob);
		num_layout = (LinearLayout) findViewById(R.id.num_layout);
		num_tv = (TextView) findViewById(R.id.num_tv);
		// The quantity row starts at "1件", matching the buyNum default of one used at message 601.
		num_tv.setText("1件");
		num_layout.setOnClickListener(this);

	}

	@Override
	public void onClickListener(View v) {

	}

	@Override
	public void getAccessSucCallback() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.back_tv:
			finish();
			break;
		case R.id.submit_tv:
			MobclickAgent.onEvent(CardAutoActivity.this, "PointRechargeSecretOrderClick");
			
			// checkPhone returns false when the input is valid, so the order is sent only in that
			// case.
			if (!checkPhone()) {// 下单提交订单

				dialogUtils.openProgressDialog("商品下单中...");

				orderUtils.getOrderInfo(BizOfferId, "", "", buyNum, phone, "",
						"", "", chargeType, phone);
				// Recorded here and read when message 123 arrives, to compute the minutes spent
				// placing the order.
				startTime = System.currentTimeMillis();

			} else {

				Toast.makeText(CardAutoActivity.this, noticeText, 2 * 1000)
						.show();

			}

			break;

		case R.id.num_layout:

			// numList is filled only when BuyNum is above one, so a fixed quantity of one never
			// opens the picker.
			if (numList.size() > 0) {
				initSelectNumDialog();

			}

			break;
		default:
			break;
		}

	}

	/**
	 * Returns true when something is wrong and sets noticeText to the message to show. Returns
	 * false only when the quantity text is non-empty and the phone passes phoneValidate. As a side
	 * effect, it stores the entered number in phone.
	 */
	private boolean checkPhone() {
		boolean check = true;
		phone = phone_tv.getText().toString();

		if (TextUtils.isEmpty(num_tv.getText().toString().trim())) {
			noticeText = "请选择商品数量！";
			return check;

		} else if (null != phone && !"".equals(phone)) {

			if (PhoneInfoUtils.phoneValidate(phone)) {
				check = false;
			} else {
				noticeText = "手机号码格式有误！";
			}

		} else {
			noticeText = "请输入手机号！";
		}

		return check;
	}

	/**
	 * Walks the item list and matches each ItemName against known keys. Items with a null or empty
	 * name, and unknown keys, are skipped.
	 */
	private void getParaInfoSuccess(PreOrderHandler preHandler) {

		ArrayList<PreOrderHandler.PreOrder> list = preHandler.preOrderList;

		PreOrderHandler.PreOrder order = null;

		String ItemName = "";// 信息key
		String ItemTitle = "";// 标题
		String ItemType = "";// 标记
		String ItemValue = "";
		String ItemUnit = "";// 单位

		for (int i = 0; i < list.size(); i++) {

			order = list.get(i);
			ItemName = order.ItemName;
			ItemTitle = order.ItemTitle;
			ItemType = order.ItemType;
			ItemValue = order.ItemValue;
			ItemUnit = order.ItemUnit;

			if (null != ItemName && !"".equals(ItemName)) {

				// Sets the header, the title for the payment screen and serviceType all from one
				// item.
				if (ItemName.equals("BizOfferName")) {
					tip_tv.setText(ItemValue);
					title = ItemValue;
					serviceType = ItemType;
				} else if (ItemName.equals("Icon")) {
					// 图标不做处理
				} else if (ItemName.equals("CategoryName")) {
					// CategoryName becomes face, which is handed to the payment screen.
					face = ItemValue;

				} else if (ItemName.equals("Price")) {

					tard_big_tv.setText(ItemValue);
					danwei_tv.setText(ItemUnit);
					Price = ItemValue;
				} else if (ItemName.equals("BuyNum")) {

					// BuyNum is the number of selectable units. "1" fixes the quantity at one; any
					// other value must be numeric and fills numList with "1件" to "N件", then builds
					// the picker, which a tap on the quantity row opens.
					if (!"1".equals(ItemValue)) { // 参数值为1时不显示

						int num = Integer.parseInt(ItemValue);

						for (int j = 0; j < num; j++) {

							numList.add(j + 1 + "件");

						}

						// On this first call, the dialog is only built, not shown.
						initSelectNumDialog();

					} else {
						num_tv.setText(ItemValue + ItemUnit);
						buyNum = ItemValue;
					}
				}
			}

		}
	}

	/**
	 * 初始化购买数量对话框
	 */
	private void initSelectNumDialog() {

		// Reuses the dialog built earlier and shows it only if it is not already visible.
		if (null != NumDialog) {

			if (!NumDialog.isShowing()) {
				NumDialog.show();
			}

		} else {
			NumDialog = new Dialog(CardAutoActivity.this, R.style.MyDialog);

			LayoutInflater inflater = getLayoutInflater();

			View view = inflater.inflate(R.layout.activity_select_face, null);
			numlist_view = (ListView) view.findViewById(R.id.face_list);

			myAdapter = new MyAdapter(numList, CardAutoActivity.this);

			numlist_view.setAdapter(myAdapter);

			numlist_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					String num = (String) numlist_view
							.getItemAtPosition(position);
					if (null != num) {

						num_tv.setText(num);
					}

					// The list position gives the quantity. For example, position 2 ("3件") sets
					// buyNum to "3".
					buyNum = String.valueOf(position + 1);
					// Shows the total as the unit price times the quantity. For example, Price
					// "12.5" times 3 is shown as "37.50". Price must parse as a double here.
					DecimalFormat df = new DecimalFormat("###.00");
					tard_big_tv.setText(df.format(Double.parseDouble(Price)
							* Double.parseDouble(buyNum)));
					NumDialog.dismiss();

				}
			});

			NumDialog.getWindow().setContentView(view);
			// Applies the size computed in onCreate, so the dialog never exceeds 5/6 by 2/3 of the
			// screen.
			NumDialog.getWindow().setLayout(dialogwidth, dialogHeight);

		}

	}

	/**
	 * Lists the quantity strings in item_face rows, reading the same list object that
	 * getParaInfoSuccess fills.
	 */
	class MyAdapter extends BaseAdapter {
		private Activity act = null;

		private List<String> webmoneylist = null;
		private LayoutInflater inflater = null;

		public MyAdapter(List<String> webmoneylist, Activity act) {
			this.act = act;
			this.webmoneylist = webmoneylist;
			this.inflater = LayoutInflater.from(act);
		}

		@Override
		public int getCount() {

			return webmoneylist.size() > 0 ? webmoneylist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return webmoneylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through the tagged ViewHolder, so findViewById runs only when a
			// row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_face, null);
				holder = new ViewHolder();

				holder.face_tv = (TextView) convertView
						.findViewById(R.id.face_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String spiField = webmoneylist.get(position);

			if (null != spiField) {

				holder.face_tv.setText(spiField);

			}

			return convertView;
		}

		class ViewHolder {
			TextView face_tv;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears focus and hides the keyboard tied to the phone field before the screen is
		// unregistered.
		closeInput();
		ActivityManagerTool.getInstance();
		ActivityManagerTool.removeActivity(CardAutoActivity.this);
	}

	private void closeInput() {
		phone_tv.clearFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phone_tv.getWindowToken(), 0);
	}

	/**
	 * request names the request that failed: 1 is order submission (code 134) and 2 is goods info
	 * (code 331). Error code 63 stores it in Request_ and asks for a new token, and the reply as
	 * message 999 resends that same request.
	 */
	private void tip(String errorCode, int request) {
		// A null or empty code shows nothing.
		if ((null != errorCode) && (!"".equals(errorCode))) {

			if ("63".equals(errorCode)) // 重新获取token，完成后重发请求
			{
				GetRequestAndAccessUtils.getToken(true, childHandler);
				Request_ = request;

			} else if ("42".equals(errorCode) || "51".equals(errorCode)) {
				Toast.makeText(CardAutoActivity.this,
						"访问超时或者系统异常，请重试", 2 * 1000).show();
			} else if ("50".equals(errorCode)) {
				// Code 50 opens the login screen and leaves this screen on the stack underneath.
				startActivity(new Intent(CardAutoActivity.this,
						LoginActivity.class));

			} else {
				Toast.makeText(CardAutoActivity.this, "获取失败",
						2 * 1000).show();
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Pairs with MobclickAgent.onPause so the statistics SDK can track time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}
}
