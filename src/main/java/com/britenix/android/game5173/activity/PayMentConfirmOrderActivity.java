/*
 * Confirms an order and pays for it. onCreate asks OrderLogicUtils for pay info. Its reply fills
 * payInfoHandler with the amounts, balance, coupons, channels, questions and validation type, and
 * every later step reads that object. Pressing pay checks the input, fetches a key, RC4-encrypts
 * the password and checks with it, then posts either a balance payment or a channel payment. The
 * channel payment opens Alipay or a web page, and its outcome is confirmed by reading the order
 * detail again. A "63" failure refreshes the token, and case 999 resends whichever request
 * Request_ names.
 */
package com.britenix.android.game5173.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.ChargeInfoHandler;
import com.android.library.handler.GetKeyHandler;
import com.android.library.handler.MypaySmsHandler;
import com.android.library.handler.OrderDetailHandler;
import com.android.library.handler.PayInfoHandler;
import com.android.library.handler.PayResultHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.OrderLogicUtils;
import com.velratro.android.business.logic.PayLogicUtils;
import com.velratro.android.pay.AlipayLauncher;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.adapter.FaceAdapter;
import com.britenix.android.game5173.crypto.Rc4Cipher;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单并支付：余额支付（支付密码，按ValidateType加短信验证码或密保问题，可用红包），
 * 或第三方渠道（支付宝等）支付，结果转到支付成功、卡密或支付失败页面。
 */
public class PayMentConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

	// ValidateType：1 支付密码，2 支付密码+短信验证码，3 支付密码+密保问题
	private static final String VALIDATE_SMS = "2";
	private static final String VALIDATE_QUESTION = "3";
	// 63 重新获取token后要重发的请求
	private static final int REQUEST_PAYINFO = 1;
	private static final int REQUEST_PAY = 2;
	private static final int REQUEST_SMS = 3;
	private static final int REQUEST_DETAIL = 4;
	/**
	 * A self-posting tick for the SMS resend countdown; onDestroy removes pending ticks.
	 */
	private static final int SMS_TIMER = 1001;

	private ImageView back_iv;
	private TextView back_tv;
	private TextView title_tv;
	private TextView order_title, order_info, order_num, order_price, balance_tv;
	private LinearLayout coupon_layout, channel_layout, pwd_layout, sms_layout, question_layout;
	private TextView coupon_tv, channel_tv, question_tv;
	private EditText coupon_et, pwd_et, sms_et, answer_et;
	private Button sms_btn, pay_btn;
	private ProgressBar prob;

	/**
	 * getParaInfo replaces these defaults with getStringExtra results, which are null for missing
	 * extras. The display code tests them with TextUtils.isEmpty.
	 */
	private String do_where = "", orderId = "", buynum = "", Price = "", title = "", account = "", areaName = "";
	private String phonenum = "", qq_num = "", serverName = "", game_account = "";
	private int serviceType;

	private OrderLogicUtils orderUtils = null;
	private DialogUtils dialogUtils = null;
	/**
	 * Stays null until the pay-info reply. The coupon, channel, question and pay handlers check it
	 * first.
	 */
	private PayInfoHandler payInfoHandler = null;
	/**
	 * Names the request to resend after a token refresh. It is set before each call whose failure
	 * tip may see.
	 */
	private int Request_ = -1;
	private int waitingSeconds = 60;

	// 0 为余额支付，其余为payInfoHandler.chargeConfigList中的渠道（下标+1）
	private int channelIndex = 0;
	// -1 不使用红包，其余为couponList下标（0为自定义红包）
	private int couponIndex = -1;
	/**
	 * Index into payInfoHandler.questionList of the chosen security question; toPay encrypts that
	 * entry.
	 */
	private int questionIndex = 0;
	/**
	 * Kept in a field so the item listener can dismiss the dialog it was created with.
	 */
	private Dialog selectDialog = null;

	Handler childHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies arriving once the activity is finishing are dropped.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 122:// 支付信息
				prob.setVisibility(View.GONE);
				payInfoHandler = (PayInfoHandler) msg.obj;
				// A null reply leaves payInfoHandler null, and the pay button then only shows a
				// wait toast.
				if (payInfoHandler != null) {
					setPayInfo();
				}
				break;
			case 666:// 加密key
				GetKeyHandler keyHandler = (GetKeyHandler) msg.obj;
				// Success continues to toPay. Without a key nothing can be encrypted, so the flow
				// stops here.
				if (keyHandler != null && !TextUtils.isEmpty(keyHandler.KEY)) {
					toPay(keyHandler.KEY);
				} else {
					// 没有key无法加密
					dialogUtils.closeProgressDialog();
					Toast.makeText(PayMentConfirmOrderActivity.this, "获取失败", 2000).show();
				}
				break;
			case 222:// 短信验证码已发送
				dialogUtils.closeProgressDialog();
				MypaySmsHandler smsHandler = (MypaySmsHandler) msg.obj;
				// Shows the server's feedback when present, otherwise a default "sent" message.
				Toast.makeText(PayMentConfirmOrderActivity.this, smsHandler != null && !TextUtils.isEmpty(smsHandler.FeedBackResult)
						? smsHandler.FeedBackResult : "短信验证码已发送", 2000).show();
				// Starts the countdown. Each tick shows the current value, decrements and reposts
				// after one second. From 60, the button shows "(60秒)..." down to "(1秒)...", and
				// the next tick sees 0 and re-enables it.
				waitingSeconds = 60;
				childHandler.sendEmptyMessage(SMS_TIMER);
				break;
			case SMS_TIMER:
				if (waitingSeconds > 0) {
					sms_btn.setEnabled(false);
					sms_btn.setText("(" + waitingSeconds + "秒)重新发送");
					waitingSeconds--;
					childHandler.sendEmptyMessageDelayed(SMS_TIMER, 1000);
				} else {
					sms_btn.setEnabled(true);
					sms_btn.setText("重新发送");
				}
				break;
			case 555:// 余额支付结果
				dialogUtils.closeProgressDialog();
				PayResultHandler payResult = (PayResultHandler) msg.obj;
				// Success needs rechargeinfo with Status "0"; then the receive time, pay status
				// and compensation go to the success page.
				if (payResult != null && payResult.rechargeinfo != null
						&& "0".equals(payResult.rechargeinfo.Status)) {
					PayResultHandler.RechargeInfo info = payResult.rechargeinfo;
					toSuccess(info.receiveTime, info.payStatus, info.delayCompensation);
				} else if (payResult != null) {
					// Prefers the recharge info's feedback and falls back to the top-level one. A
					// null reply only closes the progress dialog.
					String feedBack = payResult.rechargeinfo != null
							? payResult.rechargeinfo.FeedBackResult : payResult.FeedBackResult;
					String payStatus = payResult.rechargeinfo != null ? payResult.rechargeinfo.payStatus : "";
					toError(payStatus, feedBack);
				}
				break;
			case 115:// 渠道支付信息
				dialogUtils.closeProgressDialog();
				ChargeInfoHandler chargeInfo = (ChargeInfoHandler) msg.obj;
				if (chargeInfo != null) {
					toChannel(chargeInfo);
				}
				break;
			case 119:
				// 支付宝返回结果字符串，订单详情返回OrderDetailHandler
				if (msg.obj instanceof String) {
					getOrderDetail();
				} else if (msg.obj instanceof OrderDetailHandler) {
					OrderDetailHandler detailHandler = (OrderDetailHandler) msg.obj;
					OrderDetailHandler.OrderDetail detail = detailHandler.orderDetail;
					// 订单状态2、3（已付款）和4（交易成功）为已支付
					if ("2".equals(detail.OrderFlowStatus) || "3".equals(detail.OrderFlowStatus)
							|| "4".equals(detail.OrderFlowStatus)) {
						// Self-card orders report chargeTime, other orders ReceiveTime, matching
						// the time extra toSuccess sets.
						String time = "slef_card".equals(do_where) ? detail.chargeTime : detail.ReceiveTime;
						toSuccess(time, detail.PayStatus, "");
					} else {
						toError(detail.PayStatus, "订单未支付成功");
					}
				}
				break;
			case 331:// 订单详情失败
				OrderDetailHandler failHandler = (OrderDetailHandler) msg.obj;
				// Routed through tip with REQUEST_DETAIL, so a "63" refreshes the token and then
				// re-reads the detail.
				tip(failHandler != null ? failHandler.Status : "", REQUEST_DETAIL);
				break;
			case 33333:// 失败
				dialogUtils.closeProgressDialog();
				prob.setVisibility(View.GONE);
				// The error code goes to tip with the current Request_, so the right request is
				// resent after a refresh.
				tip((String) msg.obj, Request_);
				break;
			case 444:// 网络异常
				dialogUtils.closeProgressDialog();
				prob.setVisibility(View.GONE);
				NetworkUtils.netError(PayMentConfirmOrderActivity.this);
				break;
			case 999:// 重新获取token后重发请求
				// Reloads the token that the refresh stored in preferences before resending.
				Token = ActivityManagerTool.userPrefs.getString("Token", "");
				if (Request_ == REQUEST_PAYINFO) {
					prob.setVisibility(View.VISIBLE);
					orderUtils.getPayInfo(orderId, serviceType, Token);
				} else if (Request_ == REQUEST_PAY) {
					dialogUtils.openProgressDialog("正在支付，请稍候...");
					orderUtils.getKey(Token);
				} else if (Request_ == REQUEST_SMS) {
					orderUtils.SendSms(orderId, serviceType, Token);
				} else if (Request_ == REQUEST_DETAIL) {
					getOrderDetail();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);
		setContentView(R.layout.activity_payment_confirm_order);
		getParaInfo();
		initPages();
		dialogUtils = new DialogUtils(this);
		orderUtils = new OrderLogicUtils(childHandler);
		// Only shows the network error; the pay-info request below is still made.
		if (!NetworkUtils.isAccessNetwork(this)) {
			NetworkUtils.netError(this);
		}
		// Set before the request so a "63" failure resends it.
		Request_ = REQUEST_PAYINFO;
		orderUtils.getPayInfo(orderId, serviceType, Token);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending countdown ticks so none run after destroy.
		childHandler.removeMessages(SMS_TIMER);
		ActivityManagerTool.getInstance().removeActivity(this);
	}

	private void getParaInfo() {
		Intent intent = getIntent();
		if (intent != null) {
			do_where = intent.getStringExtra("do_where");
			// A missing service_type extra gives 0.
			serviceType = intent.getIntExtra("service_type", 0);
			orderId = intent.getStringExtra("orderId");
			buynum = intent.getStringExtra("buynum");
			Price = intent.getStringExtra("Price");
			title = intent.getStringExtra("title");
			account = intent.getStringExtra("account");
			areaName = intent.getStringExtra("areaName");
			phonenum = intent.getStringExtra("phonenum");
			qq_num = intent.getStringExtra("qq_num");
			serverName = intent.getStringExtra("serverName");
			game_account = intent.getStringExtra("game_account");
		}
	}

	@Override
	public void initPages() {
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("确认订单");
		prob = (ProgressBar) findViewById(R.id.prob);

		order_title = (TextView) findViewById(R.id.order_title);
		order_info = (TextView) findViewById(R.id.order_info);
		order_num = (TextView) findViewById(R.id.order_num);
		order_price = (TextView) findViewById(R.id.order_price);
		balance_tv = (TextView) findViewById(R.id.balance_tv);

		coupon_layout = (LinearLayout) findViewById(R.id.coupon_layout);
		coupon_layout.setOnClickListener(this);
		coupon_tv = (TextView) findViewById(R.id.coupon_tv);
		coupon_et = (EditText) findViewById(R.id.coupon_et);
		channel_layout = (LinearLayout) findViewById(R.id.channel_layout);
		channel_layout.setOnClickListener(this);
		channel_tv = (TextView) findViewById(R.id.channel_tv);

		pwd_layout = (LinearLayout) findViewById(R.id.pwd_layout);
		pwd_et = (EditText) findViewById(R.id.pwd_et);
		sms_layout = (LinearLayout) findViewById(R.id.sms_layout);
		sms_et = (EditText) findViewById(R.id.sms_et);
		sms_btn = (Button) findViewById(R.id.sms_btn);
		sms_btn.setOnClickListener(this);
		question_layout = (LinearLayout) findViewById(R.id.question_layout);
		question_tv = (TextView) findViewById(R.id.question_tv);
		question_tv.setOnClickListener(this);
		answer_et = (EditText) findViewById(R.id.answer_et);

		pay_btn = (Button) findViewById(R.id.pay_btn);
		pay_btn.setOnClickListener(this);

		// Initial values from the intent; setPayInfo later overwrites the title, quantity and
		// price with server values.
		order_title.setText(title);
		order_num.setText("数量：" + buynum);
		order_price.setText("￥" + Price);
		// 按下单类型显示区服、角色或充值号码
		StringBuilder info = new StringBuilder();
		if (!TextUtils.isEmpty(areaName)) {
			info.append("游戏区服：").append(areaName);
			if (!TextUtils.isEmpty(serverName)) {
				info.append("/").append(serverName);
			}
		}
		if (!TextUtils.isEmpty(account)) {
			// A newline is added only when earlier text exists. areaName "A", serverName "S" and
			// account "R" give "游戏区服：A/S\n收货角色：R".
			info.append(info.length() > 0 ? "\n" : "").append("收货角色：").append(account);
		}
		if (!TextUtils.isEmpty(game_account)) {
			info.append(info.length() > 0 ? "\n" : "").append("充值账号：").append(game_account);
		}
		if (!TextUtils.isEmpty(phonenum)) {
			info.append(info.length() > 0 ? "\n" : "").append("充值号码：").append(phonenum);
		}
		if (!TextUtils.isEmpty(qq_num)) {
			info.append(info.length() > 0 ? "\n" : "").append("QQ号码：").append(qq_num);
		}
		order_info.setText(info.toString());
	}

	/**
	 * 显示服务器返回的订单金额、余额、红包、渠道和验证方式
	 */
	private void setPayInfo() {
		if (!TextUtils.isEmpty(payInfoHandler.name)) {
			order_title.setText(payInfoHandler.name);
		}
		order_num.setText("数量：" + payInfoHandler.qty);
		order_price.setText("￥" + payInfoHandler.totalPrice);
		balance_tv.setText("￥" + payInfoHandler.availMny);
		// The coupon row is shown only when the server allows coupons.
		coupon_layout.setVisibility(payInfoHandler.isCoupon ? View.VISIBLE : View.GONE);
		if (!payInfoHandler.questionList.isEmpty()) {
			question_tv.setText(payInfoHandler.questionList.get(0));
		}
		// 余额不足时默认选第一个支付渠道
		channelIndex = 0;
		// Balance "30" against a payable 50 with at least one channel selects channel 1. Otherwise
		// balance payment stays selected.
		if (toDouble(payInfoHandler.availMny) < payableMoney() && payInfoHandler.chargeConfigList != null
				&& !payInfoHandler.chargeConfigList.isEmpty()) {
			channelIndex = 1;
		}
		channel_tv.setText(channelNames().get(channelIndex));
		// Must follow the channel choice, since the rows depend on usesBalance.
		updateCheckRows();
	}

	/**
	 * 需要动用余额时才显示支付密码及ValidateType要求的验证
	 */
	private void updateCheckRows() {
		// Which rows show depends on both whether the balance is used and the server's
		// validateType.
		boolean check = usesBalance();
		String validateType = payInfoHandler.validateType;
		pwd_layout.setVisibility(check ? View.VISIBLE : View.GONE);
		sms_layout.setVisibility(check && VALIDATE_SMS.equals(validateType) ? View.VISIBLE : View.GONE);
		question_layout.setVisibility(check && VALIDATE_QUESTION.equals(validateType) ? View.VISIBLE : View.GONE);
	}

	/**
	 * True for balance payment. Also true for a channel when the balance is positive but short, so
	 * the channel covers only the rest. Balance 30 against 50 via a channel gives true; balance 0
	 * or 60 via a channel gives false.
	 */
	private boolean usesBalance() {
		double avail = toDouble(payInfoHandler.availMny);
		return channelIndex == 0 || (avail > 0 && avail < payableMoney());
	}

	/**
	 * 订单总价减去所选红包金额
	 */
	private double payableMoney() {
		// Only couponIndex above 0 is subtracted: entry 0 is the custom coupon, whose amount is
		// not known here. Total 50 with a 10 coupon gives 40; with a 60 coupon it is clamped to 0.
		double money = toDouble(payInfoHandler.totalPrice);
		if (couponIndex > 0) {
			money -= toDouble(payInfoHandler.couponList.get(couponIndex).mny);
		}
		return money > 0 ? money : 0;
	}

	/**
	 * Null, empty or non-numeric text gives 0; parseDouble's NullPointerException on null is
	 * caught too.
	 */
	private double toDouble(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Position 0 is balance payment, and position i maps to chargeConfigList entry i-1. A label
	 * comes from des, else from the Key, with every other key shown as UnionPay.
	 */
	private List<String> channelNames() {
		List<String> names = new ArrayList<String>();
		names.add("余额支付");
		if (payInfoHandler.chargeConfigList != null) {
			for (int i = 0; i < payInfoHandler.chargeConfigList.size(); i++) {
				PayInfoHandler.ChargeConfig config = payInfoHandler.chargeConfigList.get(i);
				if (!TextUtils.isEmpty(config.configValue.des)) {
					names.add(config.configValue.des);
				} else if ("ChargeConfig.alipay".equals(config.Key)) {
					names.add("支付宝");
				} else if ("ChargeConfig.tenpay".equals(config.Key)) {
					names.add("财付通");
				} else {
					names.add("银联支付");
				}
			}
		}
		return names;
	}

	/**
	 * "不使用红包" comes first, so dialog position p means couponIndex p-1. Coupon entry 0 shows its
	 * mny as given; the others show amount and number.
	 */
	private List<String> couponNames() {
		List<String> names = new ArrayList<String>();
		names.add("不使用红包");
		for (int i = 0; i < payInfoHandler.couponList.size(); i++) {
			PayInfoHandler.KeyValue coupon = payInfoHandler.couponList.get(i);
			names.add(i == 0 ? coupon.mny : coupon.mny + "元红包（" + coupon.number + "）");
		}
		return names;
	}

	/**
	 * 选择对话框，列表项点击后关闭
	 */
	private void showSelectDialog(List<String> items, final AdapterView.OnItemClickListener listener) {
		// A new dialog is built on every open; the field always refers to the latest one.
		selectDialog = new Dialog(this, R.style.MyDialog);
		View v = LayoutInflater.from(this).inflate(R.layout.activity_select_face, null);
		ListView listView = (ListView) v.findViewById(R.id.face_list);
		listView.setAdapter(new FaceAdapter(items, this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismisses before the caller's listener runs.
				selectDialog.dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});
		selectDialog.setContentView(v);
		selectDialog.show();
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
		case R.id.back_tv:
			finish();
			break;
		case R.id.coupon_layout:
			if (payInfoHandler != null) {
				showSelectDialog(couponNames(), new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Position 0 maps to -1 (no coupon), and position 1 maps to 0 (the custom
						// coupon).
						couponIndex = position - 1;
						coupon_tv.setText(couponNames().get(position));
						// 自定义红包时填写红包号
						coupon_et.setVisibility(couponIndex == 0 ? View.VISIBLE : View.GONE);
						// The coupon changes the payable amount, which can flip usesBalance and so
						// the visible rows.
						updateCheckRows();
					}
				});
			}
			break;
		case R.id.channel_layout:
			if (payInfoHandler != null) {
				showSelectDialog(channelNames(), new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Channel positions map one to one onto channelIndex.
						channelIndex = position;
						channel_tv.setText(channelNames().get(position));
						updateCheckRows();
					}
				});
			}
			break;
		case R.id.question_tv:
			if (payInfoHandler != null && !payInfoHandler.questionList.isEmpty()) {
				showSelectDialog(payInfoHandler.questionList, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						questionIndex = position;
						question_tv.setText(payInfoHandler.questionList.get(position));
					}
				});
			}
			break;
		case R.id.sms_btn:
			dialogUtils.openProgressDialog("正在发送验证码...");
			// Set before the call so a "63" failure resends the SMS request.
			Request_ = REQUEST_SMS;
			orderUtils.SendSms(orderId, serviceType, Token);
			break;
		case R.id.pay_btn:
			if (payInfoHandler == null) {
				Toast.makeText(this, "正在获取订单信息，请稍候", 2000).show();
			} else if (check()) {
				dialogUtils.openProgressDialog("正在支付，请稍候...");
				Request_ = REQUEST_PAY;
				// The key reply continues in toPay.
				orderUtils.getKey(Token);
			}
			break;
		}
	}

	/**
	 * 检查输入，通过时返回true
	 */
	private boolean check() {
		String notice = null;
		// Checks run in order and only the first failure is shown. Balance payment must cover the
		// payable amount.
		if (channelIndex == 0 && toDouble(payInfoHandler.availMny) < payableMoney()) {
			notice = "余额不足，请选择其他支付方式";
		} else if (usesBalance() && TextUtils.isEmpty(pwd_et.getText().toString())) {
			notice = "请输入支付密码";
		} else if (sms_layout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(sms_et.getText().toString().trim())) {
			notice = "请输入短信验证码";
		} else if (question_layout.getVisibility() == View.VISIBLE
				&& TextUtils.isEmpty(answer_et.getText().toString().trim())) {
			notice = "请输入密保答案";
		} else if (couponIndex == 0 && TextUtils.isEmpty(coupon_et.getText().toString().trim())) {
			notice = "请输入红包号";
		}
		if (notice != null) {
			Toast.makeText(this, notice, 2000).show();
			return false;
		}
		return true;
	}

	/**
	 * 用key加密后提交余额支付或渠道支付
	 */
	private void toPay(String key) {
		// Recomputed at pay time so encryption matches the current channel and coupon.
		boolean check = usesBalance();
		String rc4pwd = "", rc4sms = "", rc4question = "", rc4answer = "";
		try {
			Rc4Cipher cipher = new Rc4Cipher();
			// Only fields that apply are encrypted with the server key; the rest are sent as empty
			// strings.
			if (check) {
				rc4pwd = cipher.encryptString(pwd_et.getText().toString(), key);
				if (sms_layout.getVisibility() == View.VISIBLE) {
					rc4sms = cipher.encryptString(sms_et.getText().toString().trim(), key);
				}
				if (question_layout.getVisibility() == View.VISIBLE) {
					rc4question = cipher.encryptString(payInfoHandler.questionList.get(questionIndex), key);
					rc4answer = cipher.encryptString(answer_et.getText().toString().trim(), key);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String couponnum = "";
		// The custom coupon sends the typed number, and a listed coupon sends its own number.
		if (couponIndex == 0) {
			couponnum = coupon_et.getText().toString().trim();
		} else if (couponIndex > 0) {
			couponnum = payInfoHandler.couponList.get(couponIndex).number;
		}
		// Balance payment goes through payPostInfo; its reply is handled as the balance payment
		// result.
		if (channelIndex == 0) {
			orderUtils.payPostInfo(payInfoHandler.validateType, orderId, serviceType, rc4sms, rc4pwd, rc4question,
					rc4answer, couponnum, Token);
		} else {
			// 余额不足的部分由渠道支付，不动用余额时渠道支付全部金额
			double payPrice = check ? payableMoney() - toDouble(payInfoHandler.availMny) : payableMoney();
			PayInfoHandler.ChargeConfig config = payInfoHandler.chargeConfigList.get(channelIndex - 1);
			// Rounds to two decimals. Payable 50 less balance 30.5 gives 19.5.
			orderUtils.directPayPostInfo(Math.round(payPrice * 100) / 100.0, payInfoHandler.validateType,
					orderId, serviceType, rc4sms, rc4pwd, rc4question, rc4answer, couponnum,
					config.configValue.channeId, Token);
		}
	}

	/**
	 * 支付宝用快捷支付，其他渠道打开支付页面，完成后查询订单是否已支付
	 */
	private void toChannel(ChargeInfoHandler chargeInfo) {
		// Without payment interface data, shows the error page with the reply's title as the
		// message.
		if (TextUtils.isEmpty(chargeInfo.interfaceInfo)) {
			toError("", chargeInfo.title);
			return;
		}
		// channelIndex-1 maps the choice back to its config entry, as in channelNames.
		PayInfoHandler.ChargeConfig config = payInfoHandler.chargeConfigList.get(channelIndex - 1);
		if ("ChargeConfig.alipay".equals(config.Key)) {
			new AlipayLauncher().startPay(this, chargeInfo.interfaceInfo, childHandler);
		} else {
			Intent intent = new Intent(this, AdwebActivity.class);
			intent.putExtra("url", chargeInfo.interfaceInfo);
			intent.putExtra("title", channel_tv.getText().toString());
			// Request code 1 ties the web page result to onActivityResult.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code triggers an order-detail check, since the page's own result is not used.
		if (requestCode == 1) {
			getOrderDetail();
		}
	}

	private void getOrderDetail() {
		// Reads the latest token, which a refresh may have changed.
		Token = ActivityManagerTool.userPrefs.getString("Token", "");
		new PayLogicUtils(this, AccessSecret, Token, AccessToken, orderId, String.valueOf(serviceType), childHandler)
				.getOrderDetail();
	}

	private void toSuccess(String time, String payStatus, String delayCompensation) {
		Intent intent;
		if ("slef_card".equals(do_where)) {
			intent = new Intent(this, CardAutoPaySuccessActivity.class);
			intent.putExtra("ChargeTime", time);
		} else {
			intent = new Intent(this, PaySuccessActivity.class);
			intent.putExtra("receiveTime", time);
		}
		intent.putExtra("payStatus", payStatus);
		intent.putExtra("delayCompensation", delayCompensation);
		intent.putExtra("orderId", orderId);
		intent.putExtra("serviceType", serviceType);
		startActivity(intent);
		// On success this screen closes. toError does not close it, so the user comes back here to
		// try again.
		finish();
	}

	private void toError(String payStatus, String feedBack) {
		Intent intent = new Intent(this, PayErrorActivity.class);
		intent.putExtra("payStatus", payStatus);
		intent.putExtra("FeedBackResult", feedBack);
		startActivity(intent);
	}

	private void tip(String errorCode, int request) {
		// An empty code is ignored. A "63" records which request to resend and refreshes the
		// token; "50" opens login.
		if (!TextUtils.isEmpty(errorCode)) {
			if ("63".equals(errorCode)) {
				Request_ = request;
				GetRequestAndAccessUtils.getToken(true, childHandler);
			} else if ("42".equals(errorCode) || "51".equals(errorCode)) {
				Toast.makeText(this, "访问超时或者系统异常，请重试", 2000).show();
			} else if ("50".equals(errorCode)) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				Toast.makeText(this, "获取失败", 2000).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session start and end, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
