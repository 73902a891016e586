/*
 * Drives a QQ top-up screen: the user picks a service type and a face value from two list dialogs,
 * enters or recalls a QQ number, and submits an order that leads to a payment confirmation screen.
 * Every request goes through OrderLogicUtils, which is given childHandler, and the replies are
 * handled in that handler's switch on msg.what. The usual chain is charge types, then face values,
 * then price (which sets bizofferId), then order description, then order info, then navigation.
 * The field flag records which of the first three lookups was last sent so case 999 can resend it,
 * and the static isFrist decides whether a history reply prefills the number or opens the
 * dropdown.
 */
package com.britenix.android.game5173.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.MyPayInfoHandler;
import com.android.library.handler.OrderPriceHandler;
import com.android.library.handler.PreOrderHandler;
import com.android.library.handler.PreOrderHandler.PreOrder;
import com.android.library.handler.QqHisHandler;
import com.android.library.handler.QqServiceHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.OrderLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.adapter.FaceAdapter;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：QQ充值页面
 */
public class QQChargeActivity extends BaseActivity implements
		OnClickListener {

	private TextView back_tv;
	private ImageView back_iv;
	private LinearLayout layout_pop;
	private ListView qq_listview;
	private MyHistoryAdapter historyAdapter = null;
	private List<String> qqlists = new ArrayList<String>();
	private ImageView myclean_iv;
	private TextView sel_server_type;
	private RelativeLayout server_layout;
	private TextView sel_charge;
	private RelativeLayout selcharge_layout;
	private TextView sale_unit;
	private TextView sale_tv;
	private TextView submit_tv;
	private EditText qq_et;
	OrderLogicUtils orderUtils = null;
	private Dialog QServer_Dialog = null;
	private Dialog QFace_Dialog = null;
	private ListView QServer_ListView = null;
	private ListView QFace_ListView = null;
	private ArrayList<String> QServerList = new ArrayList<String>();
	private ArrayList<String> QFaceList = new ArrayList<String>();
	private List<String> QQ_hislist = new ArrayList<String>();
	FaceAdapter myAdapter = null;
	FaceAdapter myAdapter2 = null;
	private String qservertype_selected = "";
	private String SubCateId = "";
	private String price = "";
	private String bizofferId = "";
	private int flag = 0;
	private String qq_num = "";
	QqHisHandler qqHisHandler;
	QqServiceHandler qqServiceHandler;
	QqServiceHandler qqServiceVHandler;
	OrderPriceHandler orderPriceHandler;
	MyPayInfoHandler postOrderHandler;
	String chargeType, units, buyNum, buyUnit;
	String title;
	String userType;
	String orderId;
	int serviceType;
	public int loading = -1;
	int dialogwidth;
	int dialogHeight;
	ProgressBar prob;
	private static boolean isFrist = true;
	DialogUtils dialogUtils = null;
	PreOrderHandler preHandler = null;
	GALogicUtils gaUtils = null;
	private long startTime;
	private long stopTime;
	private long usedTime;

	/**
	 * Turns an error code from a failed request into a reaction: null or empty is ignored, 63 asks
	 * GetRequestAndAccessUtils for a token with childHandler as callback (case 999, commented as
	 * resending after a token refresh, replays the lookup), 50 opens LoginActivity, and any other
	 * code gets a generic failure toast.
	 */
	private void tip(String errorCode) {
		if (errorCode == null || "".equals(errorCode)) {
			return;
		} else if ("63".equals(errorCode)) {
			GetRequestAndAccessUtils.getToken(true, childHandler);
		} else if ("42".equals(errorCode) || "51".equals(errorCode)) {// 请求超时
			Toast.makeText(this, "访问超时或者系统异常，请重试", 2000).show();
		} else if ("50".equals(errorCode)) {// 登录失效
			startActivity(new Intent(QQChargeActivity.this,
					LoginActivity.class));
		} else {
			Toast.makeText(QQChargeActivity.this, "获取失败", 2000).show();
		}
	}

	/**
	 * Price is the pre-order price forwarded to the next screen, separate from price shown on this
	 * one; notice_text holds the message for the first check that failed in checkValidate.
	 */
	String Price = "";
	String notice_text = "";

	/**
	 * 设置基本信息
	 */
	private void getParaInfoSuccess(PreOrderHandler preHandler) {
		// Walks the pre-order items and copies the ones this screen forwards, chosen by ItemName;
		// null, empty, Icon and unmatched names are skipped. For BizOfferName, ItemType must be a
		// decimal integer or Integer.parseInt throws NumberFormatException. It must run before
		// getOrderInfo in case 111, which reads the userType and chargeType set here.
		ArrayList<PreOrder> preOrderList = preHandler.preOrderList;
		for (int i = 0; i < preOrderList.size(); i++) {
			PreOrder preOrder = preOrderList.get(i);
			String ItemName = preOrder.ItemName;
			String ItemValues = preOrder.ItemValue;
			String ItemUnit = preOrder.ItemUnit;
			if (ItemName == null || "".equals(ItemName)) {
			} else if ("BizOfferName".equals(ItemName)) {
				title = ItemValues;
				serviceType = Integer.parseInt(preOrder.ItemType);
			} else if ("Icon".equals(ItemName)) {

			} else if ("Price".equals(ItemName)) {
				Price = ItemValues;
				units = ItemUnit;
			} else if ("CategoryName".equals(ItemName)) {
				chargeType = ItemValues;
			} else if ("BuyNum".equals(ItemName)) {
				buyUnit = ItemUnit;
			} else if ("AccountCard".equals(ItemName)) {
				userType = preOrder.ItemType;
			}
		}
	}

	Handler childHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Runs first for every message, so the price spinner and any progress dialog are
			// cleared whatever the outcome, even for codes that reach default.
			prob.setVisibility(View.GONE);
			dialogUtils.closeProgressDialog();
			switch (msg.what) {
			// Pre-order details arrived: store them, then request the order itself with the chosen
			// bizofferId and the QQ number that checkValidate captured on submit.
			case 111:
				preHandler = (PreOrderHandler) msg.obj;
				if (preHandler != null) {
					getParaInfoSuccess(preHandler);
					orderUtils.getOrderInfo(bizofferId, "", "", "", qq_num,
							userName, "", userType, chargeType, "");
				} else {
					dialogUtils.closeProgressDialog();
				}
				break;
			case 123:// 获取订单
				dialogUtils.closeProgressDialog();
				postOrderHandler = (MyPayInfoHandler) msg.obj;
				if (postOrderHandler != null) {
					orderId = postOrderHandler.orderId;
					// A non-empty orderId means the order was created; otherwise the server's des
					// text, if any, is shown and the user stays on this page.
					if (!TextUtils.isEmpty(orderId.trim())) {
						stopTime = System.currentTimeMillis();
						// Minutes between submit and order creation, by integer division: 150000
						// ms becomes 150 s and then 2.
						usedTime = ((stopTime - startTime) / 1000) / 60;
						gaUtils.userorderstat("点击QQ充值按钮——>订单提交成功",
								orderId, String.valueOf(usedTime), Price, "", "",
								"");
						// Passes everything the confirmation page needs and finishes this activity
						// so it leaves the back stack.
						Intent intent = new Intent(QQChargeActivity.this,
								PayMentConfirmOrderActivity.class);
						intent.putExtra("type", qservertype_selected);
						intent.putExtra("qq_num", qq_num);
						intent.putExtra("do_where", "qq");
						intent.putExtra("orderId", orderId);
						intent.putExtra("service_type", serviceType);
						intent.putExtra("title", title);
						intent.putExtra("Price", Price);
						intent.putExtra("unit", units);
						intent.putExtra("chargeType", chargeType);
						intent.putExtra("buynum", buyNum);
						intent.putExtra("buyUnit", buyUnit);
						startActivity(intent);
						finish();
					} else {
						if (!TextUtils.isEmpty(postOrderHandler.des)) {
							Toast.makeText(QQChargeActivity.this,
									postOrderHandler.des, 2000).show();
						}
					}
				}
				break;
			case 134:// 获取订单失败
				dialogUtils.closeProgressDialog();
				// Here msg.obj is a String error code, handed straight to tip.
				String errorCode51 = (String) msg.obj;
				tip(errorCode51);
				break;
			case 220:// QQ历史号码
				// The first history reply while isFrist is true only prefills an empty input with
				// the first number and clears isFrist; later replies, triggered by touching the
				// input, open the dropdown instead.
				qqHisHandler = (QqHisHandler) msg.obj;
				if (qqHisHandler != null) {
					QQ_hislist = qqHisHandler.qqlist;
					if (isFrist) {
						isFrist = false;
						if (QQ_hislist.size() > 0) {
							if (TextUtils.isEmpty(qq_et.getText().toString())) {
								qq_et.setText(QQ_hislist.get(0));
							}
						}
					} else {
						showList();
					}
				}
				break;
			case 999:// token刷新后重发请求
				// Reloads userId and rebuilds orderUtils, then resends whichever of the three
				// lookups flag last recorded; with flag 0 nothing is resent, and order submission
				// is never replayed here.
				getBaseRequestPara();
				if (flag == 3) {
					orderUtils.getOrderprice(1, qservertype_selected,
							SubCateId, "");
				} else if (flag == 1) {
					orderUtils.QQchargeType();
				} else if (flag == 2) {
					orderUtils.getQserverValues(qservertype_selected);
				}
				break;
			case 332:// QQ充值类型
				// On the first reply (loading still -1) the first type is auto-selected and its
				// history requested without showing a dialog; later replies, from tapping
				// server_layout, refill QServerList and open the type dialog. An empty or null
				// list shows a toast and leaves the selection untouched.
				qqServiceHandler = (QqServiceHandler) msg.obj;
				if (qqServiceHandler != null) {
					if (qqServiceHandler.qqServicelist == null
							|| qqServiceHandler.qqServicelist.size() == 0) {
						Toast.makeText(QQChargeActivity.this, "没有获取到QQ充值类型!",
								2000).show();
						return;
					}
					if (loading == -1) {
						loading = 0;
						qservertype_selected = qqServiceHandler.qqServicelist
								.get(0).StringId;
						sel_server_type
								.setText(qqServiceHandler.qqServicelist.get(0).Name);
						orderUtils.getQqHisMessages(qservertype_selected);
					} else {
						if (QServerList.size() > 0) {
							QServerList.clear();
						}
						for (int i = 0; i < qqServiceHandler.qqServicelist
								.size(); i++) {
							QServerList
									.add(qqServiceHandler.qqServicelist.get(i).Name);
						}
						myAdapter = new FaceAdapter(QServerList,
								QQChargeActivity.this);
						QServer_ListView.setAdapter(myAdapter);
						myAdapter.notifyDataSetChanged();
						// The dialog was already built in onCreate, so this call only shows it.
						initQQServerTypedialog();
					}
				}
				break;
			case 331:
				dialogUtils.closeProgressDialog();
				String errorCode331 = (String) msg.obj;
				tip(errorCode331);
				break;
			case 333:// QQ面额列表
				qqServiceVHandler = (QqServiceHandler) msg.obj;
				if (qqServiceVHandler != null) {
					if (qqServiceVHandler.qqServicelist != null
							&& qqServiceVHandler.qqServicelist.size() != 0) {
						if (QFaceList.size() > 0) {
							QFaceList.clear();
						}
						for (int i = 0; i < qqServiceVHandler.qqServicelist
								.size(); i++) {
							QFaceList
									.add(qqServiceVHandler.qqServicelist.get(i).Name);
							// Checks the entry just added, so any "其它面值" entry never reaches the
							// dialog; because this list can end up shorter than the server's, the
							// face dialog's click handler maps a row back to its server item by
							// name.
							if ("其它面值".equals(QFaceList.get(QFaceList.size() - 1))) {
								QFaceList.remove(QFaceList.size() - 1);
							}
						}
						myAdapter2 = new FaceAdapter(QFaceList,
								QQChargeActivity.this);
						QFace_ListView.setAdapter(myAdapter2);
						myAdapter2.notifyDataSetChanged();
						// Shows the face dialog built in onCreate.
						initQQFaceDialog();
					}
				} else {
					Toast.makeText(QQChargeActivity.this, "该Q币面额暂无！", 2000)
							.show();
				}
				break;
			case 334:
				Toast.makeText(QQChargeActivity.this, "获取QQ面额失败！", 2000).show();
				break;
			case 232:// 售价
				orderPriceHandler = (OrderPriceHandler) msg.obj;
				if (orderPriceHandler != null) {
					// bizofferId from this reply is what submit requires; price is only displayed
					// here.
					price = orderPriceHandler.orderPrice.price;
					bizofferId = orderPriceHandler.orderPrice.bizofferId;
					if (price != null) {
						sale_tv.setText(price);
						sale_unit.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 235:
				String errorCode235 = (String) msg.obj;
				tip(errorCode235);
				break;
			case 233:// 无售价
				// No price for this face value: clear the shown price and hide its unit.
				sale_tv.setText("该售价暂无");
				sale_unit.setVisibility(View.GONE);
				break;
			case 444:
				dialogUtils.closeProgressDialog();
				Toast.makeText(QQChargeActivity.this, "网络超时！", 2000).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Registers with ActivityManagerTool; onDestroy removes it again.
		ActivityManagerTool.getInstance().addActivity(this);
		gaUtils = new GALogicUtils(this, childHandler);
		setContentView(R.layout.activity_qq_charge);
		initPages();
		// orderUtils must exist before the type request below, and both dialogs are built but not
		// shown here so later handler cases only need to show them.
		getBaseRequestPara();
		initQQServerTypedialog();
		initQQFaceDialog();
		// QServerList starts empty on each creation, so the charge types are always requested
		// here; a missing network is reported but the request is still sent.
		if (QServerList.size() == 0) {

			if (!NetworkUtils.isAccessNetwork(QQChargeActivity.this)) {
				NetworkUtils.netError(QQChargeActivity.this);
			}
			flag = 1;
			orderUtils.QQchargeType();
		}
		dialogUtils = new DialogUtils(QQChargeActivity.this);
	}

	/**
	 * 获取本地基本信息
	 */
	private void getBaseRequestPara() {
		// Reads the stored user id, empty when absent, and replaces orderUtils with a new instance
		// bound to childHandler.
		userId = ActivityManagerTool.userPrefs.getString("userid", "");
		orderUtils = new OrderLogicUtils(childHandler);
	}

	@Override
	public void getAccessSucCallback() {

	}

	@Override
	public void initPages() {
		// 弹出选项框的宽和高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Dialogs take five sixths of the screen width and two thirds of its height, e.g.
		// 1080x1920 pixels gives 900x1280.
		dialogwidth = dm.widthPixels * 5 / 6;
		dialogHeight = dm.heightPixels * 2 / 3;
		back_iv = (ImageView) this.findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		back_tv = (TextView) this.findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		sel_server_type = (TextView) this.findViewById(R.id.sel_server_type);
		sel_charge = (TextView) this.findViewById(R.id.sel_charge);
		sale_tv = (TextView) this.findViewById(R.id.sale_tv);
		sale_unit = (TextView) this.findViewById(R.id.sale_unit);
		qq_et = (EditText) this.findViewById(R.id.qq_et);
		myclean_iv = (ImageView) this.findViewById(R.id.myclean_iv);
		myclean_iv.setOnClickListener(this);
		layout_pop = (LinearLayout) this.findViewById(R.id.layout_pop);
		qq_listview = (ListView) this.findViewById(R.id.phone_list);
		historyAdapter = new MyHistoryAdapter(qqlists, QQChargeActivity.this);
		qq_listview.setAdapter(historyAdapter);
		qq_et.setCursorVisible(false);
		qq_et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(QQChargeActivity.this.INPUT_METHOD_SERVICE);
				if (!hasFocus) {
					v.clearFocus();
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					qq_et.setCursorVisible(false);
					myclean_iv.setVisibility(View.GONE);
				} else {
					imm.showSoftInput(v, 0);
					qq_et.setCursorVisible(true);
					if (isFrist) {
						myclean_iv.setVisibility(View.GONE);
					} else {
						myclean_iv.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		qq_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a history number fills the input, drops focus and keyboard, and hides
				// the dropdown.
				ListView listView = (ListView) parent;
				String itemValue = (String) listView
						.getItemAtPosition(position);
				if (itemValue != null) {
					qq_et.setText(itemValue);
				}
				closeInput();
				layout_pop.setVisibility(View.GONE);
			}
		});

		qq_et.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a non-empty userId gets history: on press it either requests history for
				// the chosen type, whose reply arrives as case 220, or opens the dropdown.
				// Returning false lets the EditText still take the touch for focus and typing.
				int act = event.getAction();
				if (act == MotionEvent.ACTION_DOWN) {
					if (!"".equals(userId)) {
						if (qqlists.size() == 0) {
							if (qservertype_selected != null
									&& !"".equals(qservertype_selected)) {
								orderUtils.getQqHisMessages(qservertype_selected);
							} else {
								Toast.makeText(QQChargeActivity.this, "请先选择充值类型！",
										2000).show();
							}
						} else {
							showList();
						}
					}
				} else if (act == MotionEvent.ACTION_UP) {

				} else if (act == MotionEvent.ACTION_MOVE) {

				} else if (act == MotionEvent.ACTION_OUTSIDE) {
					layout_pop.setVisibility(View.GONE);
				}
				return false;
			}
		});

		qq_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The clear icon follows the text: hidden when blank or while isFrist is still
				// true, shown otherwise.
				String tmp = qq_et.getText().toString().trim();
				if (tmp.length() == 0) {
					myclean_iv.setVisibility(View.GONE);
				} else {
					if (isFrist) {
						myclean_iv.setVisibility(View.GONE);
					} else {
						myclean_iv.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		server_layout = (RelativeLayout) this.findViewById(R.id.server_layout);
		server_layout.setOnClickListener(this);

		selcharge_layout = (RelativeLayout) this
				.findViewById(R.id.selcharge_layout);
		selcharge_layout.setOnClickListener(this);

		submit_tv = (TextView) this.findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);

		prob = (ProgressBar) this.findViewById(R.id.prob);
	}

	private void showList() {
		// Binds a fresh adapter to the current history list and shows the dropdown; a null list
		// leaves it hidden.
		if (QQ_hislist != null) {
			historyAdapter = new MyHistoryAdapter(QQ_hislist,
					QQChargeActivity.this);
			qq_listview.setAdapter(historyAdapter);
			historyAdapter.notifyDataSetChanged();
			layout_pop.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClickListener(View v) {

	}

	/**
	 * Clearing focus first fires the focus listener, which also hides the cursor and clear icon.
	 */
	private void closeInput() {
		qq_et.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(QQChargeActivity.this.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(qq_et.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
		case R.id.back_tv:
			closeInput();
			finish();
			break;
		case R.id.submit_tv:
			MobclickAgent.onEvent(QQChargeActivity.this, "QQRechargeOrderClick");
			layout_pop.setVisibility(View.GONE);
			// checkValidate returns true when a check failed, so this branch runs only when all
			// checks passed.
			if (!checkValidate()) {
				// An empty bizofferId means no price reply has supplied one for the chosen face
				// value, so ordering cannot start.
				if (bizofferId == null || "".equals(bizofferId)) {
					Toast.makeText(
							this,
							"获取商品售价信息失败或系统异常，请稍后重试！",
							2000).show();
				} else {
					dialogUtils.openProgressDialog("商品下单中...");
					if (!NetworkUtils.isAccessNetwork(QQChargeActivity.this)) {
						NetworkUtils.netError(QQChargeActivity.this);
					}
					// Starts the chain that continues in case 111 and then 123; startTime feeds
					// the minutes figure logged in case 123.
					orderUtils.getOrderDesc(bizofferId);
					startTime = System.currentTimeMillis();
				}
			} else {
				Toast.makeText(this, notice_text, 2000).show();
			}
			break;
		case R.id.server_layout:
			layout_pop.setVisibility(View.GONE);
			// flag 1 lets case 999 resend this request; the reply reaches case 332, which opens
			// the dialog once loading has left -1.
			flag = 1;
			dialogUtils.openProgressDialog("数据加载中...");
			orderUtils.QQchargeType();
			break;
		case R.id.myclean_iv:
			qq_et.setText("");
			qq_et.setFocusable(true);
			break;
		case R.id.selcharge_layout:
			layout_pop.setVisibility(View.GONE);
			// The placeholder text means no type is chosen yet, and face values can only be
			// fetched for a type.
			if ("请选择服务类型".equals(sel_server_type.getText().toString())) {
				Toast.makeText(this, "请选择服务类型！", 2000).show();
			} else {
				if (qservertype_selected != null
						&& !"".equals(qservertype_selected)) {
					flag = 2;
					dialogUtils.openProgressDialog("数据加载中...");
					orderUtils.getQserverValues(qservertype_selected);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查数据的正确性
	 * */
	private boolean checkValidate() {
		// Checks in order and stops at the first failure, storing its message in notice_text; e.g.
		// an empty number yields 请输入QQ号码 even when no type is chosen. It also captures qq_num for
		// the later order calls.
		boolean flag = true;
		qq_num = qq_et.getText().toString();
		if (qq_num == null || "".equals(qq_num)) {
			notice_text = "请输入QQ号码！";
		} else if (!PhoneInfoUtils.checkIsQQ(qq_num)) {
			notice_text = "qq号码格式有误！";
		} else if ("请选择服务类型".equals(sel_server_type.getText().toString())) {
			notice_text = "请选择服务类型！";
		} else if ("请选择充值面额".equals(sel_charge.getText().toString())) {
			notice_text = "请选择充值面额！";
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 初始化qq面额列表弹出对话框
	 */
	private void initQQFaceDialog() {
		// The first call builds the dialog without showing it; later calls show it if hidden. The
		// ListView is kept, and case 333 sets a new adapter on it for each reply.
		if (QFace_Dialog == null) {
			QFace_Dialog = new Dialog(this, R.style.MyDialog);
			LayoutInflater inflater = this.getLayoutInflater();
			View v = inflater.inflate(R.layout.activity_select_face, null);
			QFace_ListView = (ListView) v.findViewById(R.id.face_list);
			myAdapter2 = new FaceAdapter(QFaceList, QQChargeActivity.this);
			QFace_ListView.setAdapter(myAdapter2);
			QFace_ListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// position indexes QFaceList, which may have dropped entries, so the
							// matching server item is found by name; without a match position
							// stays the row index.
							if (qqServiceVHandler != null) {
								if (qqServiceVHandler.qqServicelist == null
										|| qqServiceVHandler.qqServicelist
												.size() == 0) {
									return;
								}
								String faceName = QFaceList.get(position);
								for (int i = 0; i < qqServiceVHandler.qqServicelist
										.size(); i++) {
									if (faceName.equals(qqServiceVHandler.qqServicelist
											.get(i).Name)) {
										position = i;
										break;
									}
								}
								sel_charge
										.setText(qqServiceVHandler.qqServicelist
												.get(position).Name);
								// 获取购买数量
								String[] valueArr = qqServiceVHandler.qqServicelist
										.get(position).Name.split("个");
								buyNum = valueArr[0];
								QFace_Dialog.dismiss();
								SubCateId = qqServiceVHandler.qqServicelist
										.get(position).StringId;
								// The spinner stays until the price reply clears it; flag 3 lets
								// case 999 resend this price request.
								prob.setVisibility(View.VISIBLE);
								flag = 3;
								orderUtils.getOrderprice(1,
										qservertype_selected, SubCateId, "");
							}
						}
					});
			QFace_Dialog.getWindow().setContentView(v);
			QFace_Dialog.getWindow().setLayout(dialogwidth, dialogHeight);
		} else {
			if (!QFace_Dialog.isShowing()) {
				QFace_Dialog.show();
			}
		}
	}

	/**
	 * 初始化qq充值类型弹出对话框
	 */
	private void initQQServerTypedialog() {
		// Same build-once, show-later pattern as the face dialog.
		if (QServer_Dialog == null) {
			QServer_Dialog = new Dialog(this, R.style.MyDialog);
			LayoutInflater inflater = this.getLayoutInflater();
			View v = inflater.inflate(R.layout.activity_select_face, null);
			QServer_ListView = (ListView) v.findViewById(R.id.face_list);
			myAdapter = new FaceAdapter(QServerList, QQChargeActivity.this);
			QServer_ListView.setAdapter(myAdapter);
			QServer_ListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							if (qqServiceHandler != null) {
								if (qqServiceHandler.qqServicelist == null
										|| qqServiceHandler.qqServicelist
												.size() == 0) {
									return;
								}
								// Choosing a type clears any chosen face value and shown price,
								// since face values belong to a type.
								qservertype_selected = qqServiceHandler.qqServicelist
										.get(position).StringId;
								sel_server_type
										.setText(qqServiceHandler.qqServicelist
												.get(position).Name);
								if (!"请选择充值面额".equals(sel_charge.getText()
										.toString())) {
									sel_charge.setText("请选择充值面额");
									sale_tv.setText("");
									sale_unit.setVisibility(View.GONE);
								}
								QServer_Dialog.dismiss();
							}
						}
					});
			QServer_Dialog.getWindow().setContentView(v);
			QServer_Dialog.getWindow().setLayout(dialogwidth, dialogHeight);
		} else {
			if (!QServer_Dialog.isShowing()) {
				QServer_Dialog.show();
			}
		}
	}

	/**
	 * Adapter for the history dropdown; rows reuse their child views through a ViewHolder stored
	 * as the row's tag.
	 */
	class MyHistoryAdapter extends BaseAdapter {

		private Context context;
		private List<String> lists;
		private LayoutInflater inflater;

		public MyHistoryAdapter(List<String> lists, Context context) {
			this.lists = lists;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Returns the list size, 0 for an empty list.
			int size = 0;
			if (lists.size() != 0) {
				size = lists.size();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		ViewHolder viewHolder = null;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a row only when none is recycled; otherwise the holder kept in the tag is
			// reused.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_phone_historys,
						null);
				viewHolder.clean_iv = (ImageView) convertView
						.findViewById(R.id.clean_iv);
				viewHolder.phone_tv = (TextView) convertView
						.findViewById(R.id.phone_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String phoone = lists.get(position);
			// A null entry leaves whatever text the recycled row already had.
			if (phoone != null) {
				viewHolder.phone_tv.setText(phoone);
			}
			viewHolder.clean_iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView clean_iv;
			TextView phone_tv;
		}
	}

	static boolean is_destory = false;
	private long inTime;
	private long outTime;

	@Override
	protected void onResume() {
		super.onResume();
		// Start of the visit whose length onDestroy logs.
		inTime = System.currentTimeMillis();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Resetting the shared static isFrist means the next history reply after the page returns
		// to view prefills the input again.
		isFrist = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		is_destory = true;
		isFrist = true;
		outTime = System.currentTimeMillis();
		// Whole minutes since the latest onResume, logged as time spent on this page.
		usedTime = ((outTime - inTime) / 1000) / 60;
		gaUtils.userbehaviorstat("离开QQ充值页面", String.valueOf(usedTime), "");
		ActivityManagerTool.getInstance();
		ActivityManagerTool.removeActivity(this);
	}
}
