/*
 * Lets the user pick a game, a card face value and a charge method, then opens the order page that
 * matches the method. The game comes back through onActivityResult. Face values and charge types
 * are requested through OrderLogicUtils and arrive as messages on childHandler, which fills the
 * string lists behind two reusable dialogs. Changing an earlier choice resets the later fields.
 * Error codes passed to tip can refresh the token and, through Request_, resend the face-value or
 * charge-type request.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.CradTypeHandler;
import com.android.library.handler.WebMoneyHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.OrderLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class CardChargeActivity extends BaseActivity implements View.OnClickListener {

	/** 游戏名 **/
	private String GameName;
	/** 游戏ID **/
	private String GameId;
	/**
	 * Charge method code copied from the chosen CradType. onClick compares it with
	 * ConsignmentPrice and CryptoPrice to pick the next screen, and it is reset to an empty string
	 * when the game or face value changes.
	 */
	private String type;
	/**
	 * Sub-category id of the chosen face value. It is set from WebMoney.SubCateId in the face
	 * dialog, or from the GameId extra of result code 2, and is passed on as SubCateId.
	 */
	private String BizCategoryId;
	/**
	 * Offer id of the chosen charge method, taken from CradType.BizOfferId and cleared together
	 * with type.
	 */
	private String BizOfferId;
	private String Name;
	/**
	 * Price of the chosen method, shown in sale_tv and forwarded as text, so 10.0 is sent as
	 * "10.0".
	 */
	private double Price;
	private TextView back_tv, select_game, select_kefu, select_num, sale_tv,
			submit_tv;
	private ImageView back_iv;
	private RelativeLayout selgame_layout, seltype_layout, selface_layout;
	/************* 点卡面额pop ***********************/
	private Dialog faceDialog;
	ListView face_list, type_list;
	/**
	 * Size shared by both selection dialogs, computed once in initPages.
	 */
	int dialogwidth, dialogHeight;
	ProgressBar prob;
	MyAdapter myAdapter = null;
	MyAdapter myAdapter2 = null;
	WebMoneyHandler webMoneyHandler;
	/**
	 * Face values left after filtering. Its positions match moneyLists, so a clicked row index
	 * maps back to its WebMoney.
	 */
	List<WebMoneyHandler.WebMoney> webmoneylist = new ArrayList<WebMoneyHandler.WebMoney>();
	private OrderLogicUtils orderUtils = null;
	/*************************** 点卡方式pop *********************/
	CradTypeHandler cradtypeHandler = null;
	/**
	 * Charge types left after filtering. Its positions match typeLists for the same index lookup
	 * in the type dialog.
	 */
	List<CradTypeHandler.CradType> cradList = new ArrayList<CradTypeHandler.CradType>();
	GALogicUtils gaUtils = null;
	/**********************************************/
	private DialogUtils dialogUtils = null;
	/** 计时 **/
	private long inTime, outTime, usedTime;
	// 校验提示语
	String noticeText = "";
	/** 业务集合 **/
	List<String> moneyLists = new ArrayList<String>();
	private Dialog typeDialog;
	List<String> typeLists = new ArrayList<String>();
	/**
	 * Handles every network result on the main thread: 231 face values, 223 charge types, 303 and
	 * 33333 error codes, 444 timeout, and 999 for resending.
	 */
	Handler childHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				// 重新获取token后，重发失败的请求
				getBaseRequestPara();
				// Request_ was set by tip to 1 for errors that came as 33333 and to 2 for errors
				// that came as 303. The matching request is repeated through the OrderLogicUtils
				// just rebuilt.
				if (Request_ == 1) {
					orderUtils.getWebType(GameId, BizCategoryId);
				} else if (Request_ == 2) {
					get();
				}
				break;
			case 231:
				dialogUtils.closeProgressDialog();
				webMoneyHandler = (WebMoneyHandler) msg.obj;
				if (webMoneyHandler != null) {
					webmoneylist = webMoneyHandler.webmoneylist;
					if (webmoneylist != null && webmoneylist.size() > 0) {
						if (moneyLists.size() > 0) {
							moneyLists.clear();
						}

						// A name equal to the other-value label is added and at once removed from
						// moneyLists, and it is not copied to shownMoney. Both lists skip it and
						// stay the same length: names A, other, B give moneyLists [A, B] and
						// shownMoney holding the A and B objects.
						List<WebMoneyHandler.WebMoney> shownMoney = new ArrayList<WebMoneyHandler.WebMoney>();
						for (int i = 0; i < webmoneylist.size(); i++) {
							String Name = webmoneylist.get(i).Name;
							moneyLists.add(Name);
							String other = "其他面值";
							if (other.equals(moneyLists.get(moneyLists.size() - 1))) {
								moneyLists.remove(moneyLists.size() - 1);
							} else {
								shownMoney.add(webmoneylist.get(i));
							}
						}
						// The raw list is replaced by the filtered one so the click handler's
						// position indexes the same entry the row shows.
						webmoneylist = shownMoney;
						myAdapter = new MyAdapter(moneyLists, CardChargeActivity.this);
						face_list.setAdapter(myAdapter);
						myAdapter.notifyDataSetChanged();
						// faceDialog was already built in onCreate, so this call only shows it.
						initPopFace();
					}

				} else {
					Toast.makeText(CardChargeActivity.this, "该点卡面额暂无", 2000).show();
				}
				break;
			case 223:
				dialogUtils.closeProgressDialog();
				cradtypeHandler = (CradTypeHandler) msg.obj;
				if (cradtypeHandler != null) {
					cradList = cradtypeHandler.cradList;
					if (cradList != null && cradList.size() > 0) {
						if (typeLists.size() > 0) {
							typeLists.clear();
						}
						// Only the two known price names are kept, each given its display label.
						// shownTypes gets exactly the entries whose labels are added, so positions
						// line up.
						List<CradTypeHandler.CradType> shownTypes = new ArrayList<CradTypeHandler.CradType>();
						for (int i = 0; i < cradList.size(); i++) {
							String Name = cradList.get(i).Name;
							if ("卡密价格".equals(Name)) {
								typeLists.add("自动卡密");
								shownTypes.add(cradList.get(i));
							} else if ("代充价格".equals(Name)) {
								typeLists.add("客服快充");
								shownTypes.add(cradList.get(i));
							}
						}
						// Replaced for the same index alignment as the face values.
						cradList = shownTypes;
						myAdapter2 = new MyAdapter(typeLists, CardChargeActivity.this);
						type_list.setAdapter(myAdapter2);
						myAdapter2.notifyDataSetChanged();
						initPopType();
					} else {
						Toast.makeText(CardChargeActivity.this, "该充值类型暂无", 2000).show();
					}
				}
				break;
			case 303:
				dialogUtils.closeProgressDialog();
				/** BIZ异常码 **/
				String bizErrCode = (String) msg.obj;
				if (bizErrCode != null && !"".equals(bizErrCode)) {
					// Errors from 303 are tagged 2, so a token refresh repeats the face-value
					// request.
					tip(bizErrCode, 2);
				}
				break;
			case 444:
				dialogUtils.closeProgressDialog();
				Toast.makeText(CardChargeActivity.this, "网络超时！", 2000).show();
				break;
			case 33333:
				dialogUtils.closeProgressDialog();
				/** BIZ错误码 **/
				String bizErrCode2 = (String) msg.obj;
				if (bizErrCode2 != null && !"".equals(bizErrCode2)) {
					// Errors from 33333 are tagged 1, so a token refresh repeats the charge-type
					// request.
					tip(bizErrCode2, 1);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);
		// Both helpers post to childHandler, so their results go through the same switch.
		gaUtils = new GALogicUtils(this, childHandler);
		dialogUtils = new DialogUtils(this);
		setContentView(R.layout.activity_card_charge);
		initPages();
		// Both dialogs are created here while hidden; later calls to these methods only show them.
		initPopFace();
		initPopType();
		getBaseRequestPara();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** GA代码 **/
		inTime = System.currentTimeMillis();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		outTime = System.currentTimeMillis();
		// Whole minutes since the last onResume, by integer division: 150000 ms gives 150 s, then
		// 2.
		usedTime = (outTime - inTime) / 1000 / 60;
		gaUtils.userbehaviorstat("离开点卡充值页面", String.valueOf(usedTime), "");
		ActivityManagerTool.getInstance();
		ActivityManagerTool.removeActivity(this);
	}

	/**
	 * 获取请求基本参数
	 */
	private void getBaseRequestPara() {
		// userId is inherited from BaseActivity and defaults to an empty string when no user is
		// stored.
		userId = ActivityManagerTool.userPrefs.getString("userid",
				"");
		// A new OrderLogicUtils is created on each call, bound to childHandler. This is how the
		// 999 path gets a fresh instance before resending.
		orderUtils = new OrderLogicUtils(childHandler);
	}

	@Override
	public void initPages() {
		// 获取手机屏幕信息
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Dialog size from the screen: 1080 by 1920 pixels gives 900 by 1280.
		dialogwidth = metrics.widthPixels * 5 / 6;
		dialogHeight = metrics.heightPixels * 2 / 3;
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		select_game = (TextView) findViewById(R.id.select_game);
		select_kefu = (TextView) findViewById(R.id.select_kefu);
		select_num = (TextView) findViewById(R.id.select_num);
		sale_tv = (TextView) findViewById(R.id.sale_tv);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
		selgame_layout = (RelativeLayout) findViewById(R.id.selgame_layout);
		selgame_layout.setOnClickListener(this);
		seltype_layout = (RelativeLayout) findViewById(R.id.seltype_layout);
		seltype_layout.setOnClickListener(this);
		selface_layout = (RelativeLayout) findViewById(R.id.selface_layout);
		selface_layout.setOnClickListener(this);
		prob = (ProgressBar) findViewById(R.id.prob);
	}

	@Override
	public void onClickListener(View view) {
	}

	@Override
	public void getAccessSucCallback() {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Closes a progress dialog left open when this screen was left, such as the one shown
		// before opening game selection.
		dialogUtils.closeProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
		case R.id.back_tv:
			finish();
			break;
		case R.id.submit_tv:
			// check returns true when something is missing and leaves the reason in noticeText.
			if (check()) {
				Toast.makeText(this, noticeText, 2000).show();
			} else {
				outTime = System.currentTimeMillis();
				usedTime = (outTime - inTime) / 1000 / 60;
				gaUtils.userbehaviorstat("点击点卡充值按钮——>进入订单填写页",
						String.valueOf(usedTime), "");
				ActivityManagerTool.getInstance();
				// Without a stored token the login screen opens and this screen stays, so the user
				// can submit again after logging in.
				if (TextUtils.isEmpty(ActivityManagerTool.userPrefs.getString(
						"Token", ""))) {
					startActivity(new Intent(CardChargeActivity.this,
							LoginActivity.class));
				} else {
					// If type matches neither code, valid input starts no screen.
					if ("ConsignmentPrice".equals(type)) {// 客服快充
						MobclickAgent.onEvent(this, "pointRechargeKeFuDetailClick");
						Intent json2 = new Intent(CardChargeActivity.this,
								CardCustomFastChargeActivity.class);
						json2.putExtra("GameId", GameId);
						json2.putExtra("BizOfferId", BizOfferId);
						json2.putExtra("SubCateId", BizCategoryId);
						json2.putExtra("Price", String.valueOf(Price));
						json2.putExtra("chargeType", type);
						startActivity(json2);
						// This screen closes only after the order page has been started.
						finish();
					} else if ("CryptoPrice".equals(type)) {// 自动卡密
						MobclickAgent.onEvent(this, "pointRechargeSecretDetailClick");
						Intent json2 = new Intent(CardChargeActivity.this,
								CardAutoActivity.class);
						json2.putExtra("GameId", GameId);
						json2.putExtra("BizOfferId", BizOfferId);
						json2.putExtra("SubCateId", BizCategoryId);
						json2.putExtra("Price", String.valueOf(Price));
						json2.putExtra("chargeType", type);
						startActivity(json2);
						finish();
					}
				}
			}
			break;
		case R.id.selgame_layout:
			// The dialog is closed on result code 1 or in onRestart.
			dialogUtils.openProgressDialog("数据加载中,请稍候...");
			Intent json = new Intent(CardChargeActivity.this,
					CardSelectGameActivity.class);
			startActivityForResult(json, 0);
			break;
		case R.id.selface_layout:// 点卡面额
			// The placeholder text still showing means no game has been chosen.
			if ("请选择游戏".equals(select_game.getText().toString())) {
				Toast.makeText(this, "请选择游戏！", 2000).show();
				return;
			} else {
				if (GameId != null && !"".equals(GameId)) {
					dialogUtils.openProgressDialog("数据加载中...");
					get();
				}
			}

			break;
		case R.id.seltype_layout:// 点卡方式
			if ("请选择游戏".equals(select_game.getText().toString())) {
				Toast.makeText(this, "请选择游戏！", 2000).show();
				return;
			}
			if ("请选择充值面额".equals(select_num.getText().toString())) {
				Toast.makeText(this, "请选择充值面额！", 2000).show();
				return;
			}
			// The charge-type request needs both a game id and a face-value id; if either is
			// empty, nothing is sent.
			if (GameId != null && !"".equals(GameId)) {
				if (BizCategoryId != null && !"".equals(BizCategoryId)) {
					dialogUtils.openProgressDialog("数据加载中...");
					orderUtils.getWebType(GameId, BizCategoryId);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 校验
	 * 
	 * @return
	 */
	private boolean check() {
		// isFlag becomes false only when all four checks pass. The order of the checks decides
		// which single message is shown, starting with the game.
		boolean isFlag = true;
		String game = select_game.getText().toString();
		String num = select_num.getText().toString();
		String kefu = select_kefu.getText().toString();
		String sale = sale_tv.getText().toString();
		if ("请选择游戏".equals(game)) {
			noticeText = "请选择游戏!";
		} else if ("请选择充值面额".equals(num)) {
			noticeText = "请选择充值面额!";
		} else if ("请选择充值方式".equals(kefu)) {
			noticeText = "请选择充值方式!";
		} else if (sale == null || "".equals(sale)) {
			noticeText = "该点卡售价暂无!";
		} else {
			isFlag = false;
		}
		return isFlag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode: 1 comes back with a game, 2 with a face value.
		// Both expect data with extras.
		switch (resultCode) {
		case 1:
			dialogUtils.closeProgressDialog();
			GameId = data.getExtras().getString("GameId");
			GameName = data.getExtras().getString("GameName");
			select_game.setText(GameName);
			// A new game makes the earlier face value, method and price stale, so they go back to
			// their placeholders.
			if (!"请选择充值面额".equals(select_num.getText().toString())) {

				select_num.setText("请选择充值面额");
				BizCategoryId = "";
			}
			if (!"请选择充值方式".equals(select_kefu.getText().toString())) {

				select_kefu.setText("请选择充值方式");
				BizOfferId = "";
				type = "";
			}
			if (!TextUtils.isEmpty(sale_tv.getText().toString())) {
				sale_tv.setText("");
			}
			break;
		case 2:
			// The face-value id arrives in the extra named GameId.
			BizCategoryId = data.getExtras().getString("GameId");
			Name = data.getExtras().getString("Name");
			select_num.setText(Name);
			break;
		default:
			break;
		}
	}

	/**
	 * 充值类型pop
	 */
	private void initPopType() {
		// The first call builds the dialog without showing it; each later call shows it if hidden.
		if (typeDialog == null) {
			typeDialog = new Dialog(this, R.style.MyDialog);
			View view = getLayoutInflater().inflate(
					R.layout.activity_select_face, null);
			type_list = (ListView) view.findViewById(R.id.face_list);
			myAdapter2 = new MyAdapter(typeLists, this);
			type_list.setAdapter(myAdapter2);
			type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					prob.setVisibility(View.VISIBLE);
					// position indexes cradList, which was filtered in step with typeLists.
					CradTypeHandler.CradType cradType = cradList.get(position);
					if(cradType != null){
						BizOfferId = cradType.BizOfferId;
						type = cradType.Type;
						Price = cradType.Price;
						select_kefu.setText(typeLists.get(position));
						sale_tv.setText(Price+"");
						typeDialog.dismiss();
						prob.setVisibility(View.GONE);
					}
				}
			});
			typeDialog.getWindow().setContentView(view);
			typeDialog.getWindow().setLayout(dialogwidth, dialogHeight);
		} else {
			if (!typeDialog.isShowing()) {
				typeDialog.show();
			}
		}
	}

	/**
	 * 点卡面额pop界面
	 */
	private void initPopFace() {
		if (faceDialog == null) {

			faceDialog = new Dialog(this, R.style.MyDialog);
			View view = getLayoutInflater().inflate(
					R.layout.activity_select_face, null);
			face_list = (ListView) view.findViewById(R.id.face_list);
			myAdapter = new MyAdapter(moneyLists, this);
			face_list.setAdapter(myAdapter);
			face_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					WebMoneyHandler.WebMoney Money = webmoneylist.get(position);
					if (Money != null) {
						// Picking a face value stores its sub-category for the later charge-type
						// request.
						BizCategoryId = Money.SubCateId;
						Name = Money.Name;
						select_num.setText(Name);
						faceDialog.dismiss();

						// A new face value invalidates the chosen method and price, so they are
						// cleared.
						if (!"请选择充值方式".equals(select_kefu.getText().toString())) {
							select_kefu.setText("请选择充值方式");
							BizOfferId = "";
							type = "";
						}
						if (!TextUtils.isEmpty(sale_tv.getText().toString())) {
							sale_tv.setText("");
						}

					}
				}
			});
			faceDialog.getWindow().setContentView(view);
			faceDialog.getWindow().setLayout(dialogwidth, dialogHeight);
		} else {
			if (!faceDialog.isShowing()) {
				faceDialog.show();
			}
		}
	}

	/**
	 * 异常提醒
	 * 
	 * @param errCode
	 *            异常码
	 */
	private void tip(String errCode, int type) {
		// Code 63 refreshes the token and records which request to repeat. Codes 41 and 52 show a
		// message, 50 opens login, and other codes are ignored.
		if (errCode != null && !"".equals(errCode)) {
			if ("63".equals(errCode)) {
				GetRequestAndAccessUtils.getToken(true, childHandler);
				Request_ = type;
			} else if ("41".equals(errCode)
					|| "52"
							.equals(errCode)) {
				Toast.makeText(this, "服务异常或访问超时", 2000).show();
			} else if ("50"
					.equals(errCode)) {
				Intent intent = new Intent(CardChargeActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	/** 获取面额信息 **/
	private void get() {
		// With no network, the progress dialog is closed, the error is shown and no request is sent.
		if (!NetworkUtils.isAccessNetwork(this)) {
			dialogUtils.closeProgressDialog();
			NetworkUtils.netError(this);
		} else {
			if (GameId != null && !"".equals(GameId)) {
				orderUtils.getWebmoneys(GameId);
			}
		}
	}

	// 异常请求标志位
	int Request_ = -1;

	// 适配器
	class MyAdapter extends BaseAdapter {
		private Activity act = null;
		private List<String> webmoneylist = null;
		private LayoutInflater inflater = null;

		/**
		 * Holds the given list itself, not a copy.
		 */
		public MyAdapter(List<String> webmoneylist, Activity act) {
			this.act = act;
			this.webmoneylist = webmoneylist;
			inflater = LayoutInflater.from(act);
		}

		public int getCount() {
			// Returns the list size, and 0 for an empty list.
			return webmoneylist.size() > 0 ? webmoneylist.size() : 0;
		}

		public Object getItem(int position) {
			return webmoneylist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled. A new row stores its ViewHolder as the tag, and a reused row
			// reads it back instead of searching again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_face, null);
				viewHolder = new ViewHolder();
				viewHolder.face_tv = (TextView) convertView
						.findViewById(R.id.face_tv);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String brief = webmoneylist.get(position);
			// A null entry keeps the recycled row's earlier text.
			if (brief != null) {
				viewHolder.face_tv.setText(brief);
			}
			return convertView;
		}

		class ViewHolder {
			TextView face_tv;
		}
	}
}
