/*
 * Runs a phone top-up screen: once a valid phone number is entered, it fetches the offer for each
 * of five face values (10, 20, 30, 50, 100) one at a time, and shows them only after all five have
 * arrived. Every network result comes back through childHandler, keyed by msg.what. A price
 * response (0) triggers the next selectLayout request, and the fifth fills the tiles through
 * setPhoneValue. On submit, the chosen tile's offer id is sent to getOrderDesc. The PREORDER reply
 * is parsed by getParaInfoSuccess and followed by getOrderInfo, and ORDER_SUC hands the order to
 * PayMentConfirmOrderActivity. A saved-number popup and a contact picker both fill the same input,
 * which restarts the price fetch.
 */
package com.britenix.android.game5173.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.MobileHisHandler;
import com.android.library.handler.MyPayInfoHandler;
import com.android.library.handler.OrderPhoneParaHandler;
import com.android.library.handler.PreOrderHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.OrderLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**手机充值
 * 各面值的数据依次获取，全部获取后再显示
 * **/
public class PhoneChargeActivity extends BaseActivity implements OnClickListener {
	LinearLayout phone_layout;
	private TextView back_tv;
	private ImageView back_iv;
	private EditText phone_et;
	private ImageView phone_iv;
	private TextView face_tv1,face_tv2,face_tv3,face_tv4,face_tv5;//面值
	private TextView iv_1,iv_2,iv_3,iv_4,iv_5;//选中标志
	private TextView sale_tv1,sale_tv2,sale_tv3,sale_tv4,sale_tv5;//售价
	private LinearLayout layout_1,layout_2,layout_3,layout_4,layout_5;
	private ImageView myclean_iv;
	private TextView submit_tv;//确认充值
	OrderLogicUtils orderUtils = null;
	/**
	 * Saved phone numbers for the popup; case 221 replaces this with a new list object, so
	 * showLists rebinds a fresh adapter rather than relying on the one created in initPages.
	 */
	private List<String> mobileLists = new ArrayList<String>();
	private MyHistoryAdapter historyAdapter = null;
	private static final int PREORDER = 111;
	private static final int PREORDERFAILURE = 331;
	private static final int ORDER_SUC = 123;
	private static final int ORDER_ERROR = 134;
	private final int REQUEST_CONTACT = 1;  //	根据请求标识来判断操作自己希望的结果
	private TextView phone_type;//手机类型
	PhoneInfoUtils phoneUtils = null;
	/**
	 * Index 1..5 of the tapped face-value tile, or -1 before any tap; being static, its value
	 * persists across instances of this activity in the same process.
	 */
	private static int my_request = -1;//标识选中第几个面值
	private long startTime,stopTime,usedTime;//判断从点击确认充值到提交订单成功的时间
	private long inTime,outTime;//判断从打开到关闭页面的时间
	/**
	 * Request code of the last price request sent by selectLayout; it stays 0 until a valid number
	 * has started a fetch, and submit uses that to detect that no face value is available.
	 */
	int request_ = 0;
	private String userId;
	int costvalue_selected;
	OrderPhoneParaHandler orderPhoneHandler;
	GALogicUtils gaUtils = null;
	/**
	 * Order fields filled from the price responses (GameId, SubCateId, areaId), from setPhoneValue
	 * and the tapped tile (BizofferId), and from getParaInfoSuccess (title, Price, units,
	 * chargeType, buyUnit, userType, serviceType).
	 */
	String BizofferId,noticeText,phonenum = "",GameId,SubCateId,title,Price,units,serverId,orderId,buyNum,userType,chargeType,buyUnit,areaId;int serviceType;
	/**
	 * Maps tile index "1".."5" to that tile's bizofferId, filled by setPhoneValue and read on
	 * submit.
	 */
	private Map<String, String> bizMap = null;
	MyPayInfoHandler postOrderHandler;
	private final static String SHARE = "openhead";
	private SharedPreferences sp;
	LinearLayout layout_pop;//弹出的layout
	ListView phone_list;//手机历史号码记录
	MobileHisHandler mobileHisHandler;
	DialogUtils dialogUtils = null;
	/**
	 * Price entries collected in response order; index 0 belongs to face value 10 and index 4 to
	 * 100.
	 */
	List<OrderPhoneParaHandler.OrderPrice> orderList = new ArrayList<OrderPhoneParaHandler.OrderPrice>();
	PreOrderHandler preHandler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);
		gaUtils = new GALogicUtils(this, childHandler);
		setContentView(R.layout.activity_hufei_change);
		// Must run before initPages, which immediately calls orderUtils.getMobliHisMessages().
		getBaseRequestPara();
		initPages();
		phoneUtils = new PhoneInfoUtils();
	    dialogUtils = new DialogUtils(PhoneChargeActivity.this);
		bizMap = new HashMap<String, String>();
		sp = getSharedPreferences(SHARE, MODE_PRIVATE);
	}
	/**这里判断进入该页面的时间**/
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reset on every resume, so the time logged in onDestroy covers only the latest foreground
    	// stretch.
    	inTime = System.currentTimeMillis();//记录下打开的时间
    	MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
    	super.onPause();
		MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	outTime = System.currentTimeMillis();//退出该页面时时间
    	// Integer division gives whole minutes, truncated: 150000 ms becomes 150 s and then 2.
    	usedTime = (outTime - inTime)/1000/60;
    	gaUtils.userbehaviorstat("离开手机充值页面", String.valueOf(usedTime), "");
		ActivityManagerTool.getInstance().removeActivity(this);
    }
    private void getBaseRequestPara() {
    	// Empty when no user id is stored; the touch listener then skips the saved-number popup.
    	userId = ActivityManagerTool.userPrefs.getString("userid", "");
    	orderUtils = new OrderLogicUtils(childHandler);
    }
	@Override
	public void initPages() {
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		phone_et = (EditText) findViewById(R.id.phone_et);
		// Fetches saved numbers at startup; the reply is handled in case 221.
		orderUtils.getMobliHisMessages();
		phone_et.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press, either fetches the saved numbers (none loaded yet) or shows the popup
				// with the loaded ones; an outside touch hides the popup.
				switch (event.getAction()) { 
				case MotionEvent.ACTION_DOWN: 
					if(!"".equals(userId)){
						if(mobileLists.size() == 0)
							orderUtils.getMobliHisMessages();
						else
							showLists();
					}
				break;
				case MotionEvent.ACTION_UP: 
				break;
				case MotionEvent.ACTION_MOVE: 
				break;
				case MotionEvent.ACTION_OUTSIDE: 
					layout_pop.setVisibility(View.GONE);
				break;
				}
				// Returning false leaves the event unconsumed, so the EditText still gets focus,
				// cursor and click handling.
				return false;
			}
			
		});
		
		layout_pop = (LinearLayout) findViewById(R.id.layout_pop);
		phone_list = (ListView) findViewById(R.id.phone_list);
		// The adapter keeps a reference to the list object that exists now; it does not see later
		// replacements of mobileLists.
		historyAdapter = new MyHistoryAdapter(mobileLists, this);
		phone_list.setAdapter(historyAdapter);//手机历史纪录
		phone_list.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lis = (ListView)parent;
				String phone = (String) lis.getItemAtPosition(position);
				if(phone != null){
					// Setting the text fires the TextWatcher, which starts the price fetch if the
					// number is valid.
					phone_et.setText(phone);
				}
				layout_pop.setVisibility(View.GONE);
			}});
		phone_iv = (ImageView) findViewById(R.id.phone_iv);
		phone_iv.setOnClickListener(this);
		face_tv1 = (TextView) findViewById(R.id.face_tv1);
		face_tv2 = (TextView) findViewById(R.id.face_tv2);
		face_tv3 = (TextView) findViewById(R.id.face_tv3);
		face_tv4 = (TextView) findViewById(R.id.face_tv4);
		face_tv5 = (TextView) findViewById(R.id.face_tv5);
		
		iv_1 = (TextView) findViewById(R.id.iv_1);
		iv_2 = (TextView) findViewById(R.id.iv_2);
		iv_3 = (TextView) findViewById(R.id.iv_3);
		iv_4 = (TextView) findViewById(R.id.iv_4);
		iv_5 = (TextView) findViewById(R.id.iv_5);
		
		sale_tv1 = (TextView) findViewById(R.id.sale_tv1);
		sale_tv2 = (TextView) findViewById(R.id.sale_tv2);
		sale_tv3 = (TextView) findViewById(R.id.sale_tv3);
		sale_tv4 = (TextView) findViewById(R.id.sale_tv4);
		sale_tv5 = (TextView) findViewById(R.id.sale_tv5);
		
		layout_1 = (LinearLayout) findViewById(R.id.layout_1);
		layout_1.setOnClickListener(this);
		// Tiles stay disabled until setPhoneValue has filled all five prices.
		layout_1.setEnabled(false);
		
		layout_2 = (LinearLayout) findViewById(R.id.layout_2);
		layout_2.setOnClickListener(this);
		layout_2.setEnabled(false);
		layout_3 = (LinearLayout) findViewById(R.id.layout_3);
		layout_3.setOnClickListener(this);
		layout_3.setEnabled(false);
		layout_4 = (LinearLayout) findViewById(R.id.layout_4);
		layout_4.setOnClickListener(this);
		layout_4.setEnabled(false);
		layout_5 = (LinearLayout) findViewById(R.id.layout_5);
		layout_5.setOnClickListener(this);
		layout_5.setEnabled(false);
		myclean_iv = (ImageView) findViewById(R.id.myclean_iv);
		myclean_iv.setOnClickListener(this);
		
		phone_et.setCursorVisible(false);// 设置输入框中的光标不可见
		phone_et.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				phone_et.setCursorVisible(true);// 设置输入框中的光标可见
			}
			
		});
		/**设置输入框变化监听（为了读取用户输入的手机号）**/
		phone_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			/**
			 * 输入框内容改变之前
			 * **/
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Any edit made while the text is under 11 characters wipes the shown prices and
				// selection marks; my_request, request_ and bizMap keep their values.
				if(phone_et.getText().toString().length()<11){
					clearAll();
				}
			}
			
			/**
			 * 输入框内容改变以后
			 * **/
			@Override
			public void afterTextChanged(Editable s) {
				if(phone_et.getText().toString().trim().length() == 0){//当输入框中没有内容时
					myclean_iv.setVisibility(View.GONE);
				}else{//有内容时
					myclean_iv.setVisibility(View.VISIBLE);
				}
				//当输入框有内容并且符合手机号规则时
				if(phone_et.getText().toString().trim().length() > 0 && PhoneInfoUtils.phoneValidate(phone_et.getText().toString())){
				    phone_et.setCursorVisible(false);
				    dialogUtils.openProgressDialog("数据加载中，请稍候...");//数据获取
				    // Empties any partial list left over from an earlier number, so the first new
				    // response lands at index 0.
				    orderList.clear();
				    // Starts the chain with face value 10 and request code 1; the rest are
				    // requested from case 0 of childHandler.
				    selectLayout(10, phone_et, 1);
				}
			}
		});
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
		phone_type = (TextView) findViewById(R.id.phone_type);
	}
	private void clear(TextView text){
		// Leaves already-empty views untouched.
		if(!TextUtils.isEmpty(text.getText().toString())){
			text.setText("");
		}
	}
	private void closeInput(){
		phone_et.clearFocus();
		InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard tied to the phone input's window.
		imm.hideSoftInputFromWindow(phone_et.getWindowToken(), 0);
	}
	@Override
	public void onClickListener(View v) {
		
	}
	@Override
	public void getAccessSucCallback() {
		
	}
	@Override
	public void onClick(View v) {//layout_1,layout_2,layout_3,layout_4,layout_5
		// Every click first drops focus and the cursor from the phone input.
		phone_et.clearFocus();
		phone_et.setCursorVisible(false);
		switch (v.getId()) {
		case R.id.back_iv://返回
		case R.id.back_tv:
			closeInput();
			finish();
			break;
		case R.id.submit_tv://确认充值
			MobclickAgent.onEvent(this,"phoneRechargeOrderClick");
			// checkUserInput returns true on bad input, with the message in noticeText.
			boolean flag = checkUserInput();//检查输入的手机号码
			if (flag) {
				Toast.makeText(PhoneChargeActivity.this, noticeText, 2000).show();
			} else {
				// request_ is still 0 when no valid number has started a price fetch.
				if (request_ == 0) {
					Toast.makeText(PhoneChargeActivity.this, "请选择充值面额！", 2000).show();
				} else {
					if(!(GameId == null || SubCateId == null || BizofferId == null)){
					    dialogUtils.openProgressDialog("商品下单中...");//提交订单
						if(!(BizofferId == null || "".equals(BizofferId))){ 
							if (!NetworkUtils.isAccessNetwork(PhoneChargeActivity.this)) {//判断是否连接网络
								NetworkUtils.netError(PhoneChargeActivity.this);
								dialogUtils.closeProgressDialog();
								return;
							}
							// A tapped tile overrides BizofferId; otherwise the value left by
							// setPhoneValue is used, which is the last list entry.
							if(my_request != -1){
								BizofferId = bizMap.get(String.valueOf(my_request));
							}
							// The reply arrives as PREORDER or PREORDERFAILURE in childHandler.
							orderUtils.getOrderDesc(BizofferId);
							// Start point for the minutes logged when ORDER_SUC arrives.
							startTime = System.currentTimeMillis();//点击确认充值时的时间，为了统计这时到创建订单成功的时间
						}
					}else{
						Toast.makeText(PhoneChargeActivity.this, "请先选择售价！", 2000).show();
					}
				}
			}
			break;
		case R.id.myclean_iv://点击清除输入框内容
			// Clearing the text also fires the TextWatcher; clearAll then resets every tile.
			phone_et.setText("");
			clearAll();
			break;
		case R.id.phone_iv://通讯录
			Intent intent = new Intent(); //调用内置联系人界面
			intent.setAction(Intent.ACTION_PICK); //带回数据
			intent.setData(ContactsContract.Contacts.CONTENT_URI); //获得系统所有的联系人
			// The picked contact is read in onActivityResult.
			startActivityForResult(intent, REQUEST_CONTACT);//根据请求标识区别操作
			break;
		case R.id.layout_1://第一个层
			changeBtn(1);
			break;
		case R.id.layout_2://第二个层
			changeBtn(2);
			break;
		case R.id.layout_3://第三个层
			changeBtn(3);
			break;
		case R.id.layout_4://第四个层
			changeBtn(4);
			break;
		case R.id.layout_5://第五个层
			changeBtn(5);
			break;
		}
	}
	/**
	 * Resets the five tiles to empty, unmarked, disabled and without sale labels, and clears the
	 * carrier label.
	 */
	private void clearAll(){
		clear(face_tv1);
		clear(face_tv2);
		clear(face_tv3);
		clear(face_tv4);
		clear(face_tv5);
		clear(phone_type);
		iv_1.setBackgroundResource(R.drawable.icon_gou);
		iv_2.setBackgroundResource(R.drawable.icon_gou);
		iv_3.setBackgroundResource(R.drawable.icon_gou);
		iv_4.setBackgroundResource(R.drawable.icon_gou);
		iv_5.setBackgroundResource(R.drawable.icon_gou);
		layout_1.setEnabled(false);
		layout_2.setEnabled(false);
		layout_3.setEnabled(false);
		layout_4.setEnabled(false);
		layout_5.setEnabled(false);
		sale_tv1.setVisibility(View.GONE);
		sale_tv2.setVisibility(View.GONE);
		sale_tv3.setVisibility(View.GONE);
		sale_tv4.setVisibility(View.GONE);
		sale_tv5.setVisibility(View.GONE);
	}
	/**判断手机号格式*/
	private boolean checkUserInput() {
		// toString never returns null, so the empty check is what catches a blank field.
		String phone = phone_et.getText().toString().trim();
		boolean flag = true;// 输入有误时为true
		if (phone == null || "".equals(phone)) {
			flag = true;
			noticeText = "请输入手机号";
		} else if (!PhoneInfoUtils.phoneValidate(phone)) {// 手机号码
			flag = true;
			noticeText = "手机号码格式错误";
		} else {
			flag = false;
		}
		return flag;
	}
	/**
	 * @param costvalue
	 *            充值面值
	 * @param et_num
	 *            电话号码输入框
	 * 充值面值，充值号码，请求标识，用于选择对应的面值
	 * ***/
	private void selectLayout(int costvalue, EditText et_num,int request) {
			// Hides the saved-number popup and the keyboard before each request, including the
			// chained ones.
			if(layout_pop.getVisibility() == View.VISIBLE)
				layout_pop.setVisibility(View.GONE);//手机号盘码历史纪录
			closeInput();
		phonenum = et_num.getText().toString();
		// 没有传电话号码
		if (et_num == null || "".equals(phonenum)) {
			Toast.makeText(PhoneChargeActivity.this, "请输入手机号！", 2000).show();
		} else {// 有电话号码
			boolean result = PhoneInfoUtils.phoneValidate(phonenum);
			if (result) {// 验证手机号码
				if (!NetworkUtils.isAccessNetwork(PhoneChargeActivity.this)) {
					NetworkUtils.netError(this);
					dialogUtils.closeProgressDialog();
				} else {
					// Set just before the request, so after the full chain it holds 5.
					request_ = request;
					// The price reply arrives as message 0; face value and number are both sent as
					// strings.
					orderUtils.telephone_charge(phonenum, String.valueOf(costvalue));
				}
			} else {
				// 通知用户输入正确手机号
				Toast.makeText(PhoneChargeActivity.this, "手机号码格式有误！", 2000).show();
			}
		}
	}
	private void changeBtn(int which){
		// Records the choice even for values outside 1..5, in which case no icon changes.
		my_request = which;
		closeInput();
		switch (which) {
		case 1:
			iv_1.setBackgroundResource(R.drawable.icon_gou_pre);
			iv_2.setBackgroundResource(R.drawable.icon_gou);
			iv_3.setBackgroundResource(R.drawable.icon_gou);
			iv_4.setBackgroundResource(R.drawable.icon_gou);
			iv_5.setBackgroundResource(R.drawable.icon_gou);
			break;
		case 2:
			iv_2.setBackgroundResource(R.drawable.icon_gou_pre);
			iv_1.setBackgroundResource(R.drawable.icon_gou);
			iv_3.setBackgroundResource(R.drawable.icon_gou);
			iv_4.setBackgroundResource(R.drawable.icon_gou);
			iv_5.setBackgroundResource(R.drawable.icon_gou);
			break;
		case 3:
			iv_3.setBackgroundResource(R.drawable.icon_gou_pre);
			iv_1.setBackgroundResource(R.drawable.icon_gou);
			iv_2.setBackgroundResource(R.drawable.icon_gou);
			iv_4.setBackgroundResource(R.drawable.icon_gou);
			iv_5.setBackgroundResource(R.drawable.icon_gou);
			break;
		case 4:
			iv_4.setBackgroundResource(R.drawable.icon_gou_pre);
			iv_1.setBackgroundResource(R.drawable.icon_gou);
			iv_3.setBackgroundResource(R.drawable.icon_gou);
			iv_2.setBackgroundResource(R.drawable.icon_gou);
			iv_5.setBackgroundResource(R.drawable.icon_gou);
			break;
		case 5:
			iv_5.setBackgroundResource(R.drawable.icon_gou_pre);
			iv_1.setBackgroundResource(R.drawable.icon_gou);
			iv_3.setBackgroundResource(R.drawable.icon_gou);
			iv_4.setBackgroundResource(R.drawable.icon_gou);
			iv_2.setBackgroundResource(R.drawable.icon_gou);
			break;
		}
	}
	/**
	 * Single callback target shared by orderUtils, gaUtils and the token refresh; msg.obj's type
	 * depends on msg.what.
	 */
	Handler childHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after finish() are ignored so no views or dialogs are touched.
			if(!isFinishing()){
				switch (msg.what) {
				case 0:// 获取面值信息
					// Only a full set of five is reset here, so the first response for a newly
					// entered number starts again at index 0. A partial list is cleared when a
					// valid number is entered.
					if(orderList.size() > 0 && orderList.size() == 5){
						orderList.clear();
					}
					orderPhoneHandler = (OrderPhoneParaHandler) msg.obj;
					OrderPhoneParaHandler.OrderPrice or = orderPhoneHandler.orderPrice;
					orderList.add(or);
					// 依次请求下一个面值
					if(orderList.size() == 1){
						// Each response requests the next face value: list sizes 1 to 4 request
						// 20, 30, 50 and 100 with codes 2 to 5, so the prices arrive strictly one
						// after another.
						selectLayout(20, phone_et, 2);
					}else if(orderList.size() == 2){
						selectLayout(30, phone_et, 3);
					}else if(orderList.size() == 3){
						selectLayout(50, phone_et, 4);
					}else if(orderList.size() == 4){
						selectLayout(100, phone_et, 5);
					}
					String s = orderPhoneHandler.orderPrice.AreaName + orderPhoneHandler.orderPrice.GameName;
					if(s != null)
						phone_type.setText(s);
					// Overwritten by every response, so the fifth one's values are kept for the
					// order.
					GameId = orderPhoneHandler.orderPrice.GameId;
					SubCateId = orderPhoneHandler.orderPrice.SubCateId;
					areaId = orderPhoneHandler.orderPrice.AreaId;
					// Only the complete set of five is displayed; the progress dialog stays open
					// until then.
					if(orderList.size() == 5){
						setPhoneValue(orderList);
					}
					break;
				case PREORDER:
					preHandler = (PreOrderHandler)msg.obj;
					if(preHandler != null){
						getParaInfoSuccess(preHandler);
						// The phone number is passed in three parameter positions; userType and
						// chargeType come from getParaInfoSuccess just above.
						orderUtils.getOrderInfo(BizofferId, areaId, "", "1", phone_et.getText().toString(), phone_et.getText().toString(), "", userType, chargeType, phone_et.getText().toString());
					}else{
						dialogUtils.closeProgressDialog();//获取支付信息失败-关闭数据加载进度
					}
					break;
				case PREORDERFAILURE:
					dialogUtils.closeProgressDialog();//获取支付信息失败-关闭数据加载进度
					String errorInfo = (String) msg.obj;
					if (errorInfo != null && !"".equals(errorInfo)) {
						// "63" asks GetRequestAndAccessUtils for a new token through this handler,
						// "50" opens LoginActivity, "42" and "51" get a retry toast, and any other
						// non-empty code gets a generic failure toast.
						if("63".equals(errorInfo)){
							GetRequestAndAccessUtils.getToken(true, childHandler);
						}else if("42".equals(errorInfo) || "51".equals(errorInfo)){
							Toast.makeText(PhoneChargeActivity.this, "访问超时或者系统异常，请重试", 2000).show();
						}else if("50".equals(errorInfo)){
							startActivity(new Intent(PhoneChargeActivity.this,LoginActivity.class));
						}else{
							Toast.makeText(PhoneChargeActivity.this, "获取失败", 2000).show();
						}
					}
					break;
				case ORDER_SUC:
					dialogUtils.closeProgressDialog();//订单下单成功-关闭数据加载进度
					postOrderHandler = (MyPayInfoHandler)msg.obj;
					if(postOrderHandler != null){
						orderId = postOrderHandler.orderId;
						// An empty order id falls through to showing the server's des text instead
						// of moving on.
						if(!TextUtils.isEmpty(orderId.trim())){
							stopTime = System.currentTimeMillis();//记录下订单提交成功时的时间
							// Minutes from the submit tap to order creation, truncated, for
							// example 90000 ms gives 1.
							usedTime = (stopTime - startTime)/1000/60;
							gaUtils.userorderstat("点击话费充值按钮——>订单提交成功", orderId, String.valueOf(usedTime), Price, "", "", "");
						// Passes the order and the fields parsed by getParaInfoSuccess, then
						// closes this screen so the order screen replaces it.
						Intent intent=new Intent(PhoneChargeActivity.this,PayMentConfirmOrderActivity.class);
						intent.putExtra("phonenum", phone_et.getText().toString());
						intent.putExtra("do_where", "huafei");
						intent.putExtra("orderId", orderId);
						intent.putExtra("service_type", serviceType);
						intent.putExtra("title", title);
						intent.putExtra("Price", Price);
						intent.putExtra("unit", units);
						intent.putExtra("chargeType",chargeType);
						intent.putExtra("buynum", "1");//购买数量
						intent.putExtra("buyUnit", buyUnit);
						startActivity(intent);
						PhoneChargeActivity.this.finish();
						}else {
							if(!TextUtils.isEmpty(postOrderHandler.des)){
								Toast.makeText(PhoneChargeActivity.this, postOrderHandler.des, 2000).show();
							}
						}
					}
					break;
				case ORDER_ERROR:
					dialogUtils.closeProgressDialog();//订单下单失败-关闭数据加载进度
					String order_error = (String) msg.obj;
					if (order_error != null && !"".equals(order_error)) {
						if("63".equals(order_error)){
							GetRequestAndAccessUtils.getToken(true, childHandler);
						}else if("42".equals(order_error) || "51".equals(order_error)){
							Toast.makeText(PhoneChargeActivity.this, "访问超时或者系统异常，请重试", 2000).show();
						}else if("50".equals(order_error)){
							startActivity(new Intent(PhoneChargeActivity.this,LoginActivity.class));
						}else{
							Toast.makeText(PhoneChargeActivity.this, "下单失败！", 2000).show();
						}
					}
					break;
				case 221:// 获取用户手机号历史记录
					mobileHisHandler = (MobileHisHandler)msg.obj;
					if(mobileHisHandler != null){
						// A new list object is created, which is why showLists builds a new
						// adapter.
						mobileLists = new ArrayList<String>();
						for(int m = 0; m < mobileHisHandler.getListMobles().size(); m++){
							mobileLists.add(mobileHisHandler.getListMobles().get(m));//获取用户手机历史记录
						}
					}
					// An empty input is filled with the first saved number, which then triggers
					// the price fetch through the TextWatcher; otherwise the popup is shown.
					if(mobileLists.size() > 0 && TextUtils.isEmpty(phone_et.getText().toString())){
						phone_et.setText(mobileLists.get(0));
					}else{
						showLists();
					}
					break;
				case 234:// 获取失败
					dialogUtils.closeProgressDialog();//获取失败-关闭数据加载进度
					String costvalue = (String) msg.obj;
					if (costvalue != null && !"".equals(costvalue)) {
						if("63".equals(costvalue)){
							GetRequestAndAccessUtils.getToken(true, childHandler);
						}else if("42".equals(costvalue) || "51".equals(costvalue)){
							Toast.makeText(PhoneChargeActivity.this, "访问超时或者系统异常，请重试", 2000).show();
						}else if("50".equals(costvalue)){
							startActivity(new Intent(PhoneChargeActivity.this,LoginActivity.class));
						}else{
							Toast.makeText(PhoneChargeActivity.this, "获取失败", 2000).show();
						}
					}
					break;
				case 444:
					dialogUtils.closeProgressDialog();//数据加载完成-关闭数据加载进度
					NetworkUtils.netError(PhoneChargeActivity.this);
					break;
				case 33333:// 报错
					String errorMessage = (String) msg.obj;
					// Same code handling as the other error cases, but without closing the
					// progress dialog.
					if("63".equals(errorMessage)){
						GetRequestAndAccessUtils.getToken(true, childHandler);
					}else if("42".equals(errorMessage) || "51".equals(errorMessage)){
						// Dropping partial results lets the next attempt count its five responses
						// from zero.
						if(orderList.size() > 0)
							orderList.clear();
						Toast.makeText(PhoneChargeActivity.this, "访问超时或者系统异常，请重试", 2000).show();
					}else if("50".equals(errorMessage)){
						startActivity(new Intent(PhoneChargeActivity.this,LoginActivity.class));
					}else{
						Toast.makeText(PhoneChargeActivity.this, "获取失败", 2000).show();
					}
					break;
					case 999:
						// Re-reads the user id and builds a new OrderLogicUtils before fetching
						// saved numbers again.
						getBaseRequestPara();
						orderUtils.getMobliHisMessages();
						break;
				}
			}
		}
	};
	/**从通讯录选择联系人后，取其手机号**/
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) 
	{
		// Records "isOpen" as false in the "openhead" preferences whenever any result returns.
		sp.edit().putBoolean("isOpen", false).commit();
		// Only a successful pick from the contacts request is processed.
		if (reqCode == REQUEST_CONTACT && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();//	得到联系人列表数据
			if (uri != null) {
				String number = "";
				// The picked contact row gives its has-phone flag and _ID, which are used to query
				// that contact's phone rows.
				Cursor cursor = managedQuery(uri, null, null, null, null);
				String contactId;
				if (cursor.moveToFirst()) {
					String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					//	判断返回的联系人是否有手机号
					if (Boolean.parseBoolean(hasPhone.equalsIgnoreCase("1") ? "true" : "false")) {
					   //	得到联系人的电话号码是一个电话列表
					Cursor cursor_phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
					   // Takes the first of the contact's numbers that passes phoneValidate after
					   // GetNumber; if none does, number stays "" and a format toast is shown.
					   while (cursor_phone.moveToNext()) 
					   {
						   //这里只取一个电话号码
						   number = PhoneInfoUtils.GetNumber(cursor_phone.getString(cursor_phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
						   if (PhoneInfoUtils.phoneValidate(number))
						   break;
						   else number = "";
					   }
					   cursor_phone.close();
						}
			}
			if (!number.equals("")) 
			{
				// Fires the TextWatcher, so a valid number starts the five-value price fetch.
				phone_et.setText(number);
				phone_et.clearFocus();
			//	这里把控件的光标移动到最后
				CharSequence text = phone_et.getText();
				// Puts the cursor after the last character.
				if (text instanceof Spannable) 
				{
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
			else Toast.makeText(PhoneChargeActivity.this, "您选择的手机号码格式不正确", 2000).show();
			}
		}
	}
	/**
	 * Shows the saved numbers in the popup list; it reuses row views through a ViewHolder stored
	 * as the view tag.
	 */
	class MyHistoryAdapter extends BaseAdapter {
		private List<String> lists;
		private LayoutInflater inflater;
		private Context context;
		ViewHolder viewHolder = null;
		public MyHistoryAdapter(List<String> lists, Context context) {
			this.lists = lists;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Same as lists.size(); an empty list gives 0 rows.
			return lists.size() != 0 ? lists.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no recycled view to reuse.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_phone_historys, null);
				viewHolder.clean_iv = (ImageView) convertView.findViewById(R.id.clean_iv);
				viewHolder.phone_tv = (TextView) convertView.findViewById(R.id.phone_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String phone = lists.get(position);
			if(phone != null)
				viewHolder.phone_tv.setText(phone);
			viewHolder.clean_iv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					
				}});
			return convertView;
		}
		class ViewHolder{
			ImageView clean_iv;
			TextView phone_tv;
		}
	}
	private void showLists(){
		if(mobileLists != null && mobileLists.size() != 0){
			// Rebinds to the current mobileLists, because case 221 may have replaced it with a new
			// list.
			historyAdapter = new MyHistoryAdapter(mobileLists, this);
			phone_list.setAdapter(historyAdapter);
			historyAdapter.notifyDataSetChanged();
			layout_pop.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 为面值设置其相应的值
	 * **/
	private void setPhoneValue(List<OrderPhoneParaHandler.OrderPrice> or){
		// Indexes 0 to 4 directly, so it needs at least five entries; case 0 calls it only when
		// the size is exactly 5.
		if(or.size() != 0){
			dialogUtils.closeProgressDialog();//获取数据成功-关闭数据加载进度
			for(int i = 0; i < or.size(); i++){
				// After the loop this holds the last entry's id, the one for face value 100.
				BizofferId = or.get(i).bizofferId;
				if(or.get(0) != null){
					sale_tv1.setVisibility(View.VISIBLE);
					face_tv1.setText(or.get(0).price);
					bizMap.put("1", or.get(0).bizofferId);
					layout_1.setEnabled(true);
				}
				if(or.get(1) != null){
					sale_tv2.setVisibility(View.VISIBLE);
					face_tv2.setText(or.get(1).price);
					bizMap.put("2", or.get(1).bizofferId);
					layout_2.setEnabled(true);
				}
				if(or.get(2) != null){
					sale_tv3.setVisibility(View.VISIBLE);
					face_tv3.setText(or.get(2).price);
					bizMap.put("3", or.get(2).bizofferId);
					layout_3.setEnabled(true);
				}
				if(or.get(3) != null){
					sale_tv4.setVisibility(View.VISIBLE);
					face_tv4.setText(or.get(3).price);
					bizMap.put("4", or.get(3).bizofferId);
					// Preselects the fourth tile and sets my_request to 4, so submit uses bizMap
					// "4" unless another tile is tapped.
					changeBtn(4);
					layout_4.setEnabled(true);
				}
				if(or.get(4) != null){
					sale_tv5.setVisibility(View.VISIBLE);
					face_tv5.setText(or.get(4).price);
					bizMap.put("5", or.get(4).bizofferId);
						layout_5.setEnabled(true);
				}
			}
		}
	}
	/**获取预下单信息成功后，解析下单所需参数**/
	private void getParaInfoSuccess(PreOrderHandler preHandler){
		// Each PreOrder item is matched by ItemName; items with an empty name, "Icon" and any
		// unknown name change nothing.
		ArrayList<PreOrderHandler.PreOrder> list = preHandler.preOrderList;
		for(int i=0;i<list.size();i++){
			PreOrderHandler.PreOrder po = list.get(i);
			String itemName = po.ItemName;//标题参数名
			String itemValue = po.ItemValue;//标题参数名值
			String itemUnit = po.ItemUnit;//单位
			if(itemName == null || "".equals(itemName)){
				continue;
			}
			if ("BizOfferName".equals(itemName)) {//购买信息
				title = itemValue;
				// Integer.parseInt throws NumberFormatException if ItemType is not numeric.
				serviceType = Integer.parseInt(po.ItemType);
			}else if("Icon".equals(itemName)){

			}else if("Price".equals(itemName)){
				Price = itemValue;
				units = itemUnit;
			} else if("CategoryName".equals(itemName)){
			    chargeType = itemValue;
			} else if("BuyNum".equals(itemName)) {
				buyUnit = itemUnit;
			} else if("AccountCard".equals(itemName)) {
				userType = po.ItemType;
			}
		}
	}
}
