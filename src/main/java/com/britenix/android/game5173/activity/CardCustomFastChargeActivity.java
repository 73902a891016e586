/*
 * Runs a customer-service fast-charge order screen. It loads the order fields of the offer whose
 * BizOfferId arrives in the intent, reveals only the inputs those fields name, lets the user pick
 * quantity, area, server, user type and charge type from list dialogs, validates the form and
 * submits the order. Background work is started through OrderLogicUtils, GetRequestAndAccessUtils
 * and GALogicUtils, each handed childHandler, and that handler's coded messages (111, 123, 425,
 * 625, 999 and others) fill lists, show dialogs, retry after a token refresh or open the payment
 * confirmation screen. Area and server lists are read from the local database while a stored
 * timestamp has not timed out, and are fetched otherwise. Form values live in fields shared by the
 * click handler, check() and the handler's retry path.
 */
package com.britenix.android.game5173.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.AreaHandler;
import com.android.library.handler.MyPayInfoHandler;
import com.android.library.handler.PreOrderHandler;
import com.android.library.handler.ServerHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.db.GameDbHelper;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.OrderLogicUtils;
import com.velratro.android.business.request.HttpRequester;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.model.GameAreaInfo;
import com.britenix.android.game5173.model.GameServerInfo;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description:客服卡充值
 */
public class CardCustomFastChargeActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout server_layout;
	private LinearLayout area_layout;

	private TextView back_tv;
	private ImageView back_iv;
	private TextView pwd_tv;
	private TextView user_tv;
	private TextView xieyi_tv;
	private TextView area_tv;
	private TextView server_tv;
	private TextView tard_big_tv;

	private EditText account_et;
	private EditText phone_et;
	private TextView tip_tv;
	private TextView num_tv;
	private TextView phone_tv;
	private TextView submit_tv;

	private LinearLayout num_layout;

	private ServerHandler serverHandler;
	private AreaHandler areaHandler;
	private GameDbHelper gameDbHelper;
	private String gameId = "";
	private String BizOfferId = "";
	private String Price = "";
	private String SubCateId = "";
	/**
	 * Created in getBaseRequestPara and bound to childHandler, so its results arrive as messages
	 * there; it is replaced after every token refresh.
	 */
	private OrderLogicUtils orderUtils = null;

	// 充值参数信息
	private String server; // 区服
	private String phonenum; // 手机号
	private String game_account; // 游戏账号
	private String areaName = ""; // 区
	private String areaId; // 区
	/**
	 * Filled by handler case 625; the server dialog indexes into it by tapped row, so it must stay
	 * in the same order as serverNameList.
	 */
	public List<GameServerInfo> Serverlist;
	/**
	 * Filled by handler case 425 and indexed by tapped row in the area dialog, in step with
	 * areaNameList.
	 */
	private ArrayList<GameAreaInfo> areaList;
	private String serverName = ""; // 服名
	private String area;
	private String serverId = "";

	// 对话框变量
	private Dialog AreaDialog = null;
	private Dialog ServerDialog = null;
	private ListView areaList_view = null;
	private ListView serverList_view = null;
	MyAdapter myAdapter = null;
	/**
	 * The area dialog's first adapter is bound to this initially empty list; case 425 replaces
	 * both the list and the adapter.
	 */
	private ArrayList<String> areaNameList = new ArrayList<String>();
	private ArrayList<String> serverNameList = new ArrayList<String>();

	ProgressBar prob = null;
	// 提交信息信息
	MyPayInfoHandler postOrderHandler = null;
	/**
	 * Holds the last-fetch time strings under keys "area"+gameId and "server"+areaId; getArea and
	 * getServer test them for expiry and hand the preferences to the fetch threads.
	 */
	public SharedPreferences lastAccessTime;

	private LinearLayout usertype_layout = null;
	private LinearLayout chargetype_layout = null;
	private LinearLayout username_layout = null;
	private LinearLayout userpwd_layout = null;
	private LinearLayout account_layout = null;

	private EditText username_et = null;
	private EditText userpwd_et = null;
	private TextView usertype_tv = null;
	private TextView changetype_tv = null;
	private TextView account_tv = null;

	PhoneInfoUtils phoneInfoUtils = null;

	/**
	 * Which request to repeat once a token arrives (case 999): 1 area, 2 server, 3 preorder, 4
	 * order; -1 until tip() sets it.
	 */
	int Request_ = -1;
	GALogicUtils gaUtils = null;
	DialogUtils dialogUtils = null;

	/**
	 * Message left by check() whenever it returns true, shown as a toast by the submit tap.
	 */
	String noticeText = "";
	/**
	 * Label of the charge type the user picked, forwarded to the confirmation screen; null when
	 * none was picked.
	 */
	String chargeTypeValue;
	/**
	 * Parsed from the Type of the BizOfferName preorder item and forwarded to the confirmation
	 * screen.
	 */
	int service_type;
	/**
	 * Set in initPages from the screen size and shared by every list dialog.
	 */
	int dialogwidth;
	int dialogHeight;
	/**
	 * startTime is taken on submit and stopTime on a successful order; usedTime is their gap in
	 * whole minutes.
	 */
	private long startTime, stopTime, usedTime;


	/**
	 * Setup order matters: initPages must bind tard_big_tv before getParaInfo writes the price
	 * into it, getBaseRequestPara must create orderUtils before getOrderDesc is called, and the
	 * area and server dialogs are built here, unshown, so cases 425 and 625 can reach their list
	 * views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the shared activity registry; onDestroy takes it out again.
		ActivityManagerTool.getInstance().addActivity(this);
		gaUtils = new GALogicUtils(this, childHandler);
		setContentView(R.layout.activity_card_slefchrage);
		initPages();
		gameDbHelper = new GameDbHelper(this.getApplicationContext());
		lastAccessTime = getSharedPreferences("lastaccesstime", Context.MODE_PRIVATE);
		getBaseRequestPara();
		initAreaDialog();
		initServerDialog();
		getParaInfo();
		dialogUtils = new DialogUtils(this);
		// The product fields are requested only when a non-empty offer id arrived; otherwise every
		// optional row stays hidden and only the default quantity is shown.
		if (BizOfferId != null && !"".equals(BizOfferId)) {
			if (!NetworkUtils.isAccessNetwork(this)) {
				NetworkUtils.netError(this);
			}
			// The spinner stays visible until the handler receives 111 or 331 for this request.
			prob.setVisibility(View.VISIBLE);
			// 获取商品数据
			orderUtils.getOrderDesc(BizOfferId);
		}
		
		phoneInfoUtils = new PhoneInfoUtils();

	}





	/**
	 * Copies the launch extras into fields; a missing extra becomes null, which for BizOfferId
	 * stops the product request in onCreate. The price label is overwritten only by a non-empty
	 * price, and the preorder "Price" item may replace it later.
	 */
	private void getParaInfo() {
		Intent intent = getIntent();
		if (intent != null) {
			gameId = intent.getStringExtra("GameId");
			BizOfferId = intent.getStringExtra("BizOfferId");
			Price = intent.getStringExtra("Price");
			SubCateId = intent.getStringExtra("SubCateId");
			if (Price != null && !"".equals(Price)) {
				tard_big_tv.setText(Price);
			}
		}

	}

	/**
	 * Re-reads the stored user id (empty string when absent) and builds a new OrderLogicUtils
	 * bound to childHandler; case 999 calls it again before repeating the failed request.
	 */
	private void getBaseRequestPara() {
		userId = ActivityManagerTool.userPrefs.getString("userid", "");
		orderUtils = new OrderLogicUtils(childHandler);

	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initPages() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: on a 1080 by 1920 display the list dialogs get 1080*5/6 = 900 pixels wide and
		// 1920*2/3 = 1280 high.
		dialogwidth = dm.widthPixels * 5 / 6;
		dialogHeight = dm.heightPixels * 2 / 3;
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_iv.setOnClickListener(this);
		back_tv.setOnClickListener(this);

		tip_tv = (TextView) findViewById(R.id.tip_tv);
		tard_big_tv = (TextView) findViewById(R.id.tard_big_tv);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		phone_tv.setText("客服快充");
		num_tv = (TextView) findViewById(R.id.num_tv);
		// The quantity label starts at one item, so check() reports a missing quantity only if
		// this label is emptied.
		num_tv.setText("1件");
		area_tv = (TextView) findViewById(R.id.area_tv);

		server_tv = (TextView) findViewById(R.id.server_tv);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
		xieyi_tv = (TextView) findViewById(R.id.xieyi_tv);
		xieyi_tv.setOnClickListener(this);

		num_layout = (LinearLayout) findViewById(R.id.num_layout);
		num_layout.setOnClickListener(this);
		area_layout = (LinearLayout) findViewById(R.id.area_layout);
		// Area, server, user type, charge type, user name, password and account rows start hidden;
		// getParaInfoSuccess reveals only those the order items name, and check() validates only
		// visible rows.
		area_layout.setVisibility(View.GONE);
		area_layout.setOnClickListener(this);
		server_layout = (LinearLayout) findViewById(R.id.server_layout);
		server_layout.setVisibility(View.GONE);
		server_layout.setOnClickListener(this);

		account_et = (EditText) findViewById(R.id.account_et);
		phone_et = (EditText) findViewById(R.id.phone_et);
		prob = (ProgressBar) findViewById(R.id.prob);

		usertype_layout = (LinearLayout) findViewById(R.id.usertype_layout);
		usertype_layout.setVisibility(View.GONE);
		usertype_layout.setOnClickListener(this);
		usertype_tv = (TextView) findViewById(R.id.usertype_tv);

		chargetype_layout = (LinearLayout) findViewById(R.id.chargetype_layout);
		chargetype_layout.setVisibility(View.GONE);
		chargetype_layout.setOnClickListener(this);
		changetype_tv = (TextView) findViewById(R.id.changetype_tv);

		username_layout = (LinearLayout) findViewById(R.id.username_layout);
		username_layout.setVisibility(View.GONE);
		username_et = (EditText) findViewById(R.id.username_et);

		userpwd_layout = (LinearLayout) findViewById(R.id.userpwd_layout);
		userpwd_layout.setVisibility(View.GONE);
		userpwd_et = (EditText) findViewById(R.id.userpwd_et);

		account_layout = (LinearLayout) findViewById(R.id.account_layout);
		account_layout.setVisibility(View.GONE);
		account_tv = (TextView) findViewById(R.id.account_tv);

		user_tv = (TextView) findViewById(R.id.user_tv);
		pwd_tv = (TextView) findViewById(R.id.pwd_tv);
	}

	@Override
	public void onClickListener(View view) {

	}

	@Override
	public void getAccessSucCallback() {

	}

	@Override
	public void onClick(View view) {
		// The selection rows open their dialog only when the preorder reply has filled the
		// matching list, because each init method builds its dialog on the first call and shows it
		// only on later calls.
		switch (view.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.back_tv:
			finish();
			break;

		case R.id.submit_tv:// 提交浏览信息统计
			MobclickAgent.onEvent(CardCustomFastChargeActivity.this,
					"pointRechargeKuFuOrderClick");

			// 处理进行提交表单检查
			boolean result = check();
			if (result) {
				Toast.makeText(CardCustomFastChargeActivity.this, noticeText,
						Toast.LENGTH_SHORT).show();
			} else {
				dialogUtils.openProgressDialog("商品下单中...");
		           // Start of the order timer; case 123 turns the gap into whole minutes for the
		           // analytics record.
		           startTime = System.currentTimeMillis();
				// Unpicked selections still showing the placeholder are sent as null here, while
				// the token-retry path in case 999 sends empty strings instead.
				if ("未选择".equals(userType)) {
					userType = null;
				}
				if ("未选择".equals(chargeType)) {
					chargeType = null;
				}
				// check() has just copied every form value into these fields, and the same fields
				// are reused if the order must be repeated after a token refresh.
				orderUtils.getOrderInfo(BizOfferId, areaId, serverId, buyNum,
						gameUserName, game_account, gameUserPwd, userType,
						chargeType, phonenum);
			}
			break;

		case R.id.num_layout:
			if (numList.size() > 0) {
				initSelectNumDialog();
			}
			break;

		case R.id.xieyi_tv:
			Intent protocolIntent = new Intent(CardCustomFastChargeActivity.this,SoftProtocolActivity.class);
			protocolIntent.putExtra("paraInfo", "2");
			startActivity(protocolIntent);

			break;

		case R.id.usertype_layout:
			if (UserList.size() > 0) {
				initSelectUserTypeDialog();
			}
			break;

		case R.id.area_layout:
			// 获取区信息
			dialogUtils.openProgressDialog("数据加载中...");
			getArea();
			break;
		case R.id.server_layout:

			// Servers depend on the chosen area, so the server list loads only after an area label
			// other than the placeholder is shown; an areaId of "0" loads nothing and opens no
			// progress dialog.
			area = area_tv.getText().toString();
			if ("未选择".equals(area)) {
				Toast.makeText(CardCustomFastChargeActivity.this, "请先选择区！",
						Toast.LENGTH_SHORT).show();
			} else {
				if (!"0".equals(areaId)) {
					dialogUtils.openProgressDialog("数据加载中...");
					getServer();

				}
			}
			break;
		case R.id.chargetype_layout:
			if (chargeList.size() > 0) {
				initSelectChargeTypeDialog();
			}
			break;
		default:
			break;
		}

	}
	String buyNum = "";
	String chargeType = "";
	String title = "";
	String CategoryName = "";
	String userType = "";
	String userTypeValue = "";
	String gameUserName = "";
	String gameUserPwd = "";

	/**
	 * @Description:检查参数是否为空
	 */
	private boolean check() {
		// Before testing, every label and input is copied into the fields the order call uses, so
		// this must run right before getOrderInfo.
		boolean result = true;

		area = area_tv.getText().toString();
		server = server_tv.getText().toString();

		game_account = account_et.getText().toString();
		phonenum = phone_et.getText().toString();

		userType = usertype_tv.getText().toString();
		chargeType = changetype_tv.getText().toString();

		gameUserName = username_et.getText().toString();
		gameUserPwd = userpwd_et.getText().toString();
		// Checks run in a fixed order and stop at the first failure: quantity, then each visible
		// selection still showing the placeholder, then the text inputs.
		if (TextUtils.isEmpty(num_tv.getText().toString().trim())) {
			noticeText = "请选择商品数量！";
		} else if (usertype_layout.getVisibility() == View.VISIBLE && "未选择".equals(userType)) {
			noticeText = "请选择用户类型！";
		}else if (area_layout.getVisibility() == View.VISIBLE && "未选择".equals(area)) {
			noticeText = "请选择区！";
		} else if (server_layout.getVisibility() == View.VISIBLE && "未选择".equals(server)) {
			noticeText = "请选择服！";
		} else if (chargetype_layout.getVisibility() == View.VISIBLE && "未选择".equals(chargeType)) {
			noticeText = "请选择充值类型！";
		} else {
			// When the account row is visible only the account is required and user name, password
			// and phone are not checked; otherwise each visible name or password row must be
			// non-empty and the phone must be present and pass PhoneInfoUtils.phoneValidate.
			if (account_layout.getVisibility() == View.VISIBLE) {
				if (game_account == null || "".equals(game_account)) {
					noticeText = "请输入游戏账号！";
					result = true;
					return result;
				}
			} else {
				if (username_layout.getVisibility() == View.VISIBLE&& "".equals(gameUserName)) {
					noticeText = "请输入游戏用户名！";
					result = true;
					return result;
				}
				if (userpwd_layout.getVisibility() == View.VISIBLE&& "".equals(gameUserPwd)) {
					noticeText = "请输入密码";
					result = true;
					return result;
				}
				if (phonenum == null || "".equals(phonenum)) {
					noticeText = "请输入手机号码！";
					result = true;
					return result;
				}
				if (!PhoneInfoUtils.phoneValidate(phonenum)) {
					noticeText = "手机号码格式有误！";
					result = true;
					return result;
				}
			}
			// Reached only when every check passed, so false means the order may be submitted.
			result = false;
		}
		return result;
	}

	/**
	 * 获取区信息
	 */
	private void getArea() {

		// Without network only the error is shown and nothing is read or fetched.
		if (!NetworkUtils.isAccessNetwork(CardCustomFastChargeActivity.this)) {
			NetworkUtils.netError(CardCustomFastChargeActivity.this);
		} else {
			gameDbHelper.openDatabase();
			String gameKey = "gameid:" + gameId;
			int time = Integer.parseInt("1440");
			// The stored area time for this game is tested by HttpRequester.isTimeout against a
			// limit of 1440; an absent key is passed as an empty string.
			if (!HttpRequester.isTimeout(lastAccessTime.getString("area" + gameId, ""), time)) {
				areaHandler = new AreaHandler();
				// 查询数据库获取区信息
				areaHandler.Arealist = gameDbHelper.queryAreas(gameId);
				// The database is closed on each branch before any message is posted or fetch
				// thread started.
				gameDbHelper.getDatabase().close();

				// A non-empty cached list, or a null one, goes straight to case 425 with no
				// request; only an empty list falls through to the full fetch at the end. A null
				// list ends in the no-area-information toast.
				if (areaHandler.Arealist == null || areaHandler.Arealist.size() != 0) {
					Message msg = childHandler.obtainMessage();
					msg.what = 425;
					msg.obj = areaHandler.Arealist;
					childHandler.sendMessage(msg);
					return;
				}
			} else {
				// 修改区的时间更新时间
				AreaHandler.Area GetTime_handler = gameDbHelper.getLatestArea(gameId);
				gameDbHelper.getDatabase().close();
				if (GetTime_handler != null) { // 判断数据是否修改
					orderUtils.getArea_Thread(gameDbHelper, lastAccessTime, gameId, true, GetTime_handler.getTime);
					return;
				}
			}
			orderUtils.getArea_Thread(gameDbHelper, lastAccessTime, gameId, false, "");
		}
	}

	/**
	 * 获取服信息
	 */
	private void getServer() {
		// Unlike getArea this returns early, but the effect is the same: only the network error is
		// shown.
		if (!NetworkUtils.isAccessNetwork(CardCustomFastChargeActivity.this)) {
			NetworkUtils.netError(CardCustomFastChargeActivity.this);
			return;
		}
		gameDbHelper.openDatabase();
		int time = Integer.parseInt("1440");
		// Same cache test as getArea, keyed by the chosen areaId rather than the game.
		if (!HttpRequester.isTimeout(
				lastAccessTime.getString("server" + areaId, ""), time)) {
			serverHandler = new ServerHandler();
			// 获取数据库中服信息
			serverHandler.Serverlist = gameDbHelper.queryServers(areaId);
			gameDbHelper.getDatabase().close();
			// As with areas, a null or non-empty cached list is posted to case 625 and only an
			// empty one triggers a fetch.
			if (serverHandler.Serverlist == null
					|| serverHandler.Serverlist.size() != 0) {
				Message msg = childHandler.obtainMessage();
				msg.what = 625;
				msg.obj = serverHandler.Serverlist;
				childHandler.sendMessage(msg);
				return;
			}
		} else {
			// 修改服的时间更新时间
			ServerHandler.Server GetTime_ = gameDbHelper.getLatestServer(areaId);
			gameDbHelper.getDatabase().close();
			if (GetTime_ != null) { // 判断数据是否修改
				orderUtils.getService_Thread(gameDbHelper, lastAccessTime,
						areaId, true, GetTime_.getTime);
				return;
			}
		}
		orderUtils.getService_Thread(gameDbHelper, lastAccessTime, areaId,
				false, "");
	}

	// 错误提示
	private void tip(String msg, int Request) {
		// Maps a server error code to a reaction; null or empty codes do nothing. Code "63" starts
		// a token request and records in Request_ which request case 999 should repeat.
		if (msg != null && !"".equals(msg)) {
			if ("63".equals(msg)) { // 获取token
				GetRequestAndAccessUtils.getToken(true, childHandler);
				Request_ = Request;
			} else if ("42".equals(msg) || "51".equals(msg)) {
				Toast.makeText(CardCustomFastChargeActivity.this,
						"访问超时或者系统异常，请重试", Toast.LENGTH_SHORT).show();
			} else if ("50".equals(msg)) {
				// Code "50" sends the user to the login screen; this screen stays open underneath.
				Intent intent = new Intent(CardCustomFastChargeActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(CardCustomFastChargeActivity.this, "获取失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Walks the preorder items and configures the form from each by its name; items with an empty
	 * name or an unknown name are skipped, and a later item with the same name overwrites earlier
	 * values.
	 */
	private void getParaInfoSuccess(PreOrderHandler preHandler2) {
		ArrayList<PreOrderHandler.PreOrder> preOrderList = preHandler2.preOrderList;
		for (int i = 0; i < preOrderList.size(); i++) {
			PreOrderHandler.PreOrder psOrder = preOrderList.get(i);
			String name = psOrder.ItemName;
			String Title = psOrder.ItemTitle;
			String Type = psOrder.ItemType;
			String Value = psOrder.ItemValue;
			String Unit = psOrder.ItemUnit;
			if (name != null && !"".equals(name)) {
				if (name.equals("BizOfferName")) {
					tip_tv.setText(Value);
					title = Value;
					// Type must hold an integer here, or parseInt throws NumberFormatException.
					service_type = Integer.parseInt(Type); // 商品类型
				} else if ("Icon".equals(name)) { // 图片不处理
				} else if ("CategoryName".equals(name)) { // 商品分类
					CategoryName = Value;
				} else if ("Price".equals(name)) { // 商品价格
					tard_big_tv.setText(Value);
					Price = Value;
				} else if ("BuyNum".equals(name)) { // 最大可购买数量
					// Example: value "3" fills numList with "1件", "2件", "3件" and builds the
					// quantity dialog; value "1" fixes the quantity, shows it with its unit and
					// sets buyNum. Any value other than "1" must parse as an integer.
					if (!"1".equals(Value)) {
						int Num = Integer.parseInt(Value);
						for (int j = 0; j < Num; j++) {
							numList.add((j + 1) + "件");
						}
						// On this first call the dialog is only built; the user opens it later
						// through num_layout.
						initSelectNumDialog();
					} else {
						num_tv.setText(Value + Unit);
						buyNum=Value;
					}
				} else if ("GameAreaServer".equals(name)) { // 区服是否隐藏
					area_layout.setVisibility(View.VISIBLE);
					server_layout.setVisibility(View.VISIBLE);
				} else if ("ChargeType".equals(name)) { // 充值类型
					// The item's Type is stored here, but check() overwrites chargeType with the
					// label text before ordering.
					chargeType = Type;
					if (!TextUtils.isEmpty(Value)) {
						// Options are semicolon-separated, e.g. "A;B" yields two rows; an empty
						// value leaves the row hidden.
						String chargeTypes[] = Value.split(";");
						chargetype_layout.setVisibility(View.VISIBLE);
						for (int j = 0; j < chargeTypes.length; j++) {
							chargeList.add(chargeTypes[j]);
						}
						initSelectChargeTypeDialog();
					}

				} else if ("AccountCard".equals(name)) {
					// AccountCard reveals the user-name row, GameUserName the account row and
					// GameTempPwd the password row, each labelled with the item's title.
					username_layout.setVisibility(View.VISIBLE);
					user_tv.setText(Title + ":");
				} else if ("UserType".equals(name)) { // "用户类型"
					userType = Type;
					if(!TextUtils.isEmpty(Value)){
						usertype_layout.setVisibility(View.VISIBLE);
						String userTypes[] = Value.split(";");
						for (int j = 0; j < userTypes.length; j++) {
							UserList.add(userTypes[j]);
						}
						initSelectUserTypeDialog();
					}
				} else if ("GameUserName".equals(name)) { // 游戏帐号
					account_layout.setVisibility(View.VISIBLE);
					account_tv.setText(Title + ":");
				} else if ("GameTempPwd".equals(name)) { // 密码
					userpwd_layout.setVisibility(View.VISIBLE);
					pwd_tv.setText(Title + ":");
				}
			}
		}
	}

	PreOrderHandler preHandler = null;
	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there;
	 * nothing is handled once the activity is finishing, and the progress dialog is closed before
	 * every case.
	 */
	Handler childHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				dialogUtils.closeProgressDialog();
				switch (msg.what) {
				case 999: // 获取token
					// Rebuilds orderUtils and re-reads the user id before the remembered request
					// is repeated.
					getBaseRequestPara(); // 重新获取userID和token
					if (1 == Request_) {// 获取区信息
						getArea(); // 获取区信息
					} else if (2 == Request_) {// 获取服信息
						getServer();
					} else if (3 == Request_) { // 预下单
						orderUtils.getOrderDesc(BizOfferId);
					} else if (4 == Request_) { // 下单
						// On the retry path placeholders become empty strings rather than null.
						if ("未选择".equals(userType))
							userType = "";
						if ("未选择".equals(chargeType))
							chargeType = "";
						orderUtils.getOrderInfo(BizOfferId, areaId, serverId,
								buyNum, gameUserName, game_account,
								gameUserPwd, userType, chargeType, phonenum);
					}
					break;

				case 111:
					prob.setVisibility(View.GONE);
					preHandler = (PreOrderHandler) msg.obj;
					if (preHandler != null)
						getParaInfoSuccess(preHandler);
					break;
				case 331: // 预下单失败
					prob.setVisibility(View.GONE);
					String ErrorCode3 = (String) msg.obj;
					tip(ErrorCode3, 3);
					break;

				case 123: // 下单成功
					dialogUtils.closeProgressDialog();
					postOrderHandler = (MyPayInfoHandler) msg.obj;
					if (postOrderHandler != null) {
						String OrderId = postOrderHandler.orderId;
						if (!TextUtils.isEmpty(OrderId)) {
					    stopTime = System.currentTimeMillis();
				        // Example: 150000 ms between submit and success gives 150000/1000/60 = 2
				        // minutes, truncated toward zero.
				        usedTime = (stopTime - startTime) / 1000 / 60;
				        gaUtils.userorderstat("客服快充订单提交成功", OrderId, String.valueOf(usedTime), Price, "", "", "");
							
							
							Intent intent = new Intent(
									CardCustomFastChargeActivity.this,
									PayMentConfirmOrderActivity.class);
							intent.putExtra("do_where", "card");
							intent.putExtra("game_account", gameUserName);
							intent.putExtra("phonenum", phonenum);
							// buyNum stays empty when no quantity was fixed or picked; the
							// confirmation screen then receives "1", matching the default label.
							if("".equals(buyNum)){
								buyNum="1";
							}
							intent.putExtra("buynum", buyNum);
							intent.putExtra("areaName", areaName);
							intent.putExtra("serverName", serverName);
							intent.putExtra("chargeType", chargeTypeValue);
							intent.putExtra("title", title);
							intent.putExtra("Price", Price);
							intent.putExtra("service_type", service_type);
							intent.putExtra("orderId", OrderId);
							startActivity(intent);
							// This screen closes once the confirmation screen has been started.
							finish();
						} else {
							// A reply without an order id shows its description, if any, and
							// leaves the form open for another attempt.
							if (!TextUtils
									.isEmpty(postOrderHandler.des))
								Toast.makeText(
										CardCustomFastChargeActivity.this,
										postOrderHandler.des,
										Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 134: // 下单失败
					dialogUtils.closeProgressDialog();
					String ErrorCode4 = (String) msg.obj;
					tip(ErrorCode4, 4);
					break;

				case 425:
					// The name list is built in the same order as areaList, so a tapped row
					// indexes the matching GameAreaInfo; the dialog already exists from onCreate,
					// so initAreaDialog now shows it.
					areaList = (ArrayList<GameAreaInfo>) msg.obj;
					areaNameList = new ArrayList<String>();
					if (areaList != null) {
						for (int i = 0; i < areaList.size(); i++) {
							areaNameList.add(areaList.get(i).areaName);
						}
						myAdapter = new MyAdapter(areaNameList,
								CardCustomFastChargeActivity.this);
						areaList_view.setAdapter(myAdapter);
						myAdapter.notifyDataSetChanged();
						initAreaDialog();
					} else {
						Toast.makeText(CardCustomFastChargeActivity.this,
								"没有获取到区信息！", Toast.LENGTH_SHORT).show();
					}
					break;
				case 426: // 获取区失败
					String ErrorCode1 = (String) msg.obj;
					tip(ErrorCode1, 1);
					break;
				case 424: // 网络超时
					Toast.makeText(CardCustomFastChargeActivity.this, "网络超时！",
							Toast.LENGTH_SHORT).show();
					break;
				case 625:
					// Same as case 425 for servers: names follow Serverlist order and
					// initServerDialog shows the dialog built in onCreate.
					Serverlist = (ArrayList<GameServerInfo>) msg.obj;
					serverNameList = new ArrayList<String>();
					if (Serverlist != null) {
						for (int i = 0; i < Serverlist.size(); i++) {
							serverNameList.add(Serverlist.get(i).serverName);
						}
						myAdapter = new MyAdapter(serverNameList,
								CardCustomFastChargeActivity.this);
						serverList_view.setAdapter(myAdapter);
						myAdapter.notifyDataSetChanged();
						initServerDialog();
					} else {
						Toast.makeText(CardCustomFastChargeActivity.this,
								"没有获取到服信息！", Toast.LENGTH_SHORT).show();
					}
					break;
				case 626: // 获取服信息失败
					String ErrorCode2 = (String) msg.obj;
					tip(ErrorCode2, 2);
					break;
				case 624: // 网络超时
					Toast.makeText(CardCustomFastChargeActivity.this, "网络超时！",
							Toast.LENGTH_SHORT).show();
					break;
				// A network failure from any request lands here.
				case 444: // 网络异常
					dialogUtils.closeProgressDialog();
					NetworkUtils.netError(CardCustomFastChargeActivity.this);
					break;
				}
			}
		}
	};

	// 充值类型选择
	private Dialog ChargeDialog = null;
	/**
	 * Charge options from the preorder reply; the dialog's adapter holds this same list.
	 */
	private List<String> chargeList = new ArrayList<String>();
	private ListView chargelist_view = null;
	/**
	 * The first call only builds the dialog, its adapter and click handler; later calls show it
	 * unless already showing. Because the adapter keeps chargeList itself, the list must be filled
	 * before the first call.
	 */
	private void initSelectChargeTypeDialog() {
		if (ChargeDialog == null) {
			ChargeDialog = new Dialog(this, R.style.MyDialog);
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.activity_select_face, null);

			chargelist_view = (ListView) layout.findViewById(R.id.face_list);

			myAdapter = new MyAdapter(chargeList,
					CardCustomFastChargeActivity.this);
			chargelist_view.setAdapter(myAdapter);
			chargelist_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String itemValue = (String) chargelist_view
							.getItemAtPosition(position);
					if (itemValue != null) {
						changetype_tv.setText(itemValue);
						// The label text is what check() later reads as chargeType;
						// chargeTypeValue keeps the same pick for the confirmation screen.
						chargeTypeValue = itemValue;
					}
					ChargeDialog.dismiss();
				}
			});
			ChargeDialog.getWindow().setContentView(layout);
			ChargeDialog.getWindow().setLayout(dialogwidth, dialogHeight);
		} else {
			if (!ChargeDialog.isShowing()) {
				ChargeDialog.show();
			}
		}
	}

	private Dialog UserDialog = null;
	private List<String> UserList = new ArrayList<String>();
	private ListView userlist_view = null;
	/**
	 * Same build-then-show pattern as the charge dialog, over the user-type options; the picked
	 * label is what check() reads as userType.
	 */
	private void initSelectUserTypeDialog() {
		if (UserDialog == null) {
			UserDialog = new Dialog(this, R.style.MyDialog);
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.activity_select_face, null);

			userlist_view = (ListView) layout.findViewById(R.id.face_list);

			myAdapter = new MyAdapter(UserList,
					CardCustomFastChargeActivity.this);
			userlist_view.setAdapter(myAdapter);
			userlist_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String itemValue = (String) userlist_view
							.getItemAtPosition(position);
					if (itemValue != null) {
						usertype_tv.setText(itemValue);
						userTypeValue = itemValue;
					}
					UserDialog.dismiss();
				}
			});
			UserDialog.getWindow().setContentView(layout);
			UserDialog.getWindow().setLayout(dialogwidth, dialogHeight);
		} else {
			if (!UserDialog.isShowing()) {
				UserDialog.show();
			}
		}
	}

	private Dialog NumDialog = null;
	private List<String> numList = new ArrayList<String>();
	private ListView numlist_view = null;
	/**
	 * Same build-then-show pattern, over the quantity rows built from the BuyNum item.
	 */
	private void initSelectNumDialog() {
		if (NumDialog == null) {
			NumDialog = new Dialog(this, R.style.MyDialog);
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.activity_select_face, null);

			numlist_view = (ListView) layout.findViewById(R.id.face_list);

			myAdapter = new MyAdapter(numList, CardCustomFastChargeActivity.this);
			numlist_view.setAdapter(myAdapter);
			numlist_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String itemValue = (String) numlist_view
							.getItemAtPosition(position);
					if (itemValue != null) {
						num_tv.setText(itemValue);
					}
					// Quantity comes from the row position, not its label: row 0 is one item.
					// Example: Price "12.5" and row 2 give buyNum "3" and 37.5, shown as "37.50"
					// by the ###.00 pattern; Price must parse as a double.
					buyNum = String.valueOf(position + 1);
					DecimalFormat df = new DecimalFormat("###.00");
					tard_big_tv.setText(df.format(Double.parseDouble(Price)
							* Double.parseDouble(buyNum)));
					NumDialog.dismiss();
				}
			});
			NumDialog.getWindow().setContentView(layout);
			NumDialog.getWindow().setLayout(dialogwidth, dialogHeight);
		} else {
			if (!NumDialog.isShowing()) {
				NumDialog.show();
			}
		}
	}

	/**
	 * Built in onCreate around the initially empty areaNameList; case 425 swaps in a new adapter
	 * and calls this again to show the dialog.
	 */
	private void initAreaDialog() {
		if (AreaDialog == null) {
			AreaDialog = new Dialog(this, R.style.MyDialog);
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.activity_select_face, null);

			areaList_view = (ListView) layout.findViewById(R.id.face_list);

			myAdapter = new MyAdapter(areaNameList,
					CardCustomFastChargeActivity.this);
			areaList_view.setAdapter(myAdapter);
			areaList_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes areaList directly, which works because case 425 built
					// the name list from it in order.
					GameAreaInfo itemValue = areaList.get(position);
					if (itemValue != null) {
						areaName = itemValue.areaName;
						area_tv.setText(areaName);
						areaId = itemValue.areaId;
						// A server belongs to an area, so changing the area clears any chosen
						// server and its id.
						if (!"未选择".equals(server_tv.getText().toString())) {
							server_tv.setText("未选择");
							serverId = "";
						}
					}
					AreaDialog.dismiss();
				}
			});
			AreaDialog.getWindow().setContentView(layout);
			AreaDialog.getWindow().setLayout(dialogwidth, dialogHeight);
		} else {
			if (!AreaDialog.isShowing()) {
				AreaDialog.show();
			}
		}
	}

	/**
	 * Built in onCreate like the area dialog; case 625 swaps in the server names and calls this
	 * again to show it.
	 */
	private void initServerDialog() {
		if (ServerDialog == null) {
			ServerDialog = new Dialog(this, R.style.MyDialog);
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.activity_select_face, null);

			serverList_view = (ListView) layout.findViewById(R.id.face_list);

			myAdapter = new MyAdapter(serverNameList,
					CardCustomFastChargeActivity.this);
			serverList_view.setAdapter(myAdapter);
			serverList_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Indexes Serverlist by the tapped row, kept in step with serverNameList by
					// case 625.
					GameServerInfo itemValue = Serverlist.get(position);
					if (itemValue != null) {
						serverName = itemValue.serverName;
						server_tv.setText(serverName);
						serverId = itemValue.serverId;
					}
					ServerDialog.dismiss();
				}
			});
			ServerDialog.getWindow().setContentView(layout);
			ServerDialog.getWindow().setLayout(dialogwidth, dialogHeight);
		} else {
			if (!ServerDialog.isShowing()) {
				ServerDialog.show();
			}
		}
	}

	// 弹出区、服、面值、支付方式选择列表
	class MyAdapter extends BaseAdapter {
		private Activity act = null;
		/**
		 * The list is held by reference, so later changes to the caller's list show in the dialog.
		 */
		private List<String> webmoneylist = null;
		private LayoutInflater inflater = null;

		public MyAdapter(List<String> webmoneylist, Activity act) {
			this.act = act;
			this.webmoneylist = webmoneylist;
			inflater = LayoutInflater.from(act);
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
			final ViewHolder holder;
			// Rows are recycled: a new row is inflated only when no old view is passed in, and its
			// text view is cached in a ViewHolder tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_face, null);
				holder = new ViewHolder();
				holder.face_tv = (TextView) convertView
						.findViewById(R.id.face_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String value = webmoneylist.get(position);
			// A null entry leaves whatever text the recycled row showed before.
			if (value != null) {
				holder.face_tv.setText(value);
			}
			return convertView;
		}

		class ViewHolder {
			TextView face_tv;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate to take this screen out of the shared registry.
		super.onDestroy();
		ActivityManagerTool.getInstance();
		ActivityManagerTool.removeActivity(this);
	}
	 @Override
		protected void onResume() {
			super.onResume();
			 // The MobclickAgent onResume and onPause calls bracket each visible period for Umeng
			 // analytics.
			 MobclickAgent.onResume(this);
			
		}
	 @Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
}
