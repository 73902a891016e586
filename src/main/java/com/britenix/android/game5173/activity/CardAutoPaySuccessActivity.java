/*
 * Shows the card numbers, secrets and expiry times delivered for a paid order, and lets the user
 * copy them, confirm receipt, ask a question or go back. onCreate reads the order id and service
 * type from the intent, builds the views and, if the network is reachable, asks
 * OrderManagerLogicUtils for the order detail. Every reply from the helpers comes back as a
 * message to childHandler. The detail message fills cradList, then secrets are fetched one card
 * per request and gathered in lists by index. Only when every card has a secret are they copied
 * onto the cards and shown through MyAutoCardAdapter, while status codes route through tip.
 */
package com.britenix.android.game5173.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.CheckCardHandler;
import com.android.library.handler.OrderDetailHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.OrderLogicUtils;
import com.velratro.android.business.logic.OrderManagerLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.model.AutoCradInfo;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡代支付成功时的提示页面.
 *
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CardAutoPaySuccessActivity extends BaseActivity implements View.OnClickListener {
	private String ChargeTime = "";// 充值年限
	/**
	 * Starts as the intent's order id. Each card handled in message 601 overwrites it with that
	 * card's OrderId, so with several cards the last card's id is what secret lookups, confirm and
	 * navigation send.
	 */
	private String orderId = "";// 订单号
	private String delayCompensation = "", payStatus = "";// 延迟补偿和状态
	private ImageView back_iv;// 返回键
	private TextView back_tv;// 返回键
	private TextView  submit_tv,question_tv;// 提交信息
	/**
	 * Defaults to 0 when the extra is absent, and is sent on as a string wherever it leaves this
	 * screen.
	 */
	private int serviceType;//服务类型
	private OrderManagerLogicUtils orderManagerLogicUtils = null;
	private OrderLogicUtils logicUtils  = null;
	private ProgressBar prob = null;
	OrderDetailHandler orderdetailhandler = null;
	/**
	 * Scratch copies of the card last read in message 601.
	 */
	String CardId  = "";
	String OrderId = "";
	String ExpireTime = "";
	CheckCardHandler cardHandler  = null;
	private ListView my_list  = null;
	/**
	 * Replaced by a fresh adapter once all secrets arrive; the first one, made in initPages, wraps
	 * the same cradList.
	 */
	MyAutoCardAdapter myAutoCradAdapter = null;
	/**
	 * One entry per non-null card from the order detail, in server order; the adapter holds this
	 * same list, not a copy.
	 */
	private List<AutoCradInfo> cradList  = new ArrayList<AutoCradInfo>();
	/**
	 * Secrets parallel to cradList: lists.get(i) belongs to cradList.get(i), and its size tells
	 * which card to query next.
	 */
	private List<String> lists  = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Paired with removeActivity in onDestroy.
		ActivityManagerTool.getInstance().addActivity(this);
		setContentView(R.layout.activity_autocard_payscuccess);
		getParaInfo();
		initPages();
		// Both helpers post to childHandler. The order helper also receives the progress bar, so
		// initPages must run before this line or prob would still be null.
		orderManagerLogicUtils = new OrderManagerLogicUtils(childHandler, prob);
		logicUtils = new OrderLogicUtils(childHandler);
		// Without network no request is sent and the list stays empty.
		if (NetworkUtils.isAccessNetwork(this)) {
			orderManagerLogicUtils.get_OrderDetailInfo(orderId, String.valueOf(serviceType));
		}
	}

	private void getParaInfo() {
		Intent it = getIntent();
		// A missing extra sets that string field to null, and serviceType stays 0.
		if (it != null) {
			ChargeTime = it.getStringExtra("ChargeTime");
			orderId = it.getStringExtra("orderId");
			serviceType = it.getIntExtra("serviceType", 0);
			delayCompensation = it.getStringExtra("delayCompensation");
			payStatus = it.getStringExtra("payStatus");
		}
	}
	/**
	 * Turns a status code into an action: 63 asks for a new token with childHandler as the reply
	 * target, 50 shows a login timeout and opens LoginActivity without finishing this screen, and
	 * any other code shows a network timeout. Null or empty does nothing.
	 */
	private void tip(String value) {
		if (!TextUtils.isEmpty(value)) {
			if ("63".equals(value)) {
				GetRequestAndAccessUtils.getToken(true, childHandler);
			} else if ("50".equals(value)) {
				Toast.makeText(CardAutoPaySuccessActivity.this, "登陆超时！",
						2000).show();
				startActivity(new Intent(CardAutoPaySuccessActivity.this,
						LoginActivity.class));
			} else {
				Toast.makeText(CardAutoPaySuccessActivity.this, "网络超时！",
						2000).show();
			}
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so the view updates in its
	 * cases run on the UI thread.
	 */
	Handler childHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 601:
				// Cast without a type check: message 601 must carry an OrderDetailHandler or null.
				orderdetailhandler = (OrderDetailHandler) msg.obj;
				//交易明细
				 if (orderdetailhandler != null) {
						OrderDetailHandler.OrderDetail order = orderdetailhandler.orderDetail;
						if (order != null) {
							//交易详情
							List<OrderDetailHandler.CardMember> list = order.CardMemberList;//交易用户详情
							if (list != null) {
								// Null members are skipped, so cradList can be shorter than
								// CardMemberList.
								for (int i = 0; i < list.size(); i++) {
									 OrderDetailHandler.CardMember object = list.get(i);
									if (object != null) {
										CardId  = object.CardId;
										ExpireTime  = object.ExpireTime;
										orderId = object.OrderId;
										
										AutoCradInfo m  = new AutoCradInfo();
										m.setCardId(CardId);
										m.setCradNumer(object.CardNumber);
										m.setExpireTime(ExpireTime);
										m.setOrderId(orderId);
										cradList.add(m);
									}
								}
								// The secrets are looked up one card at a time, since the lookups
								// share OrderLogicUtils' request fields; each reply is message 333.
								if (!cradList.isEmpty()) {
									logicUtils.searchCardPwd(orderId, cradList.get(0).getCardId());
								}
							}
						}
					}
					break;
					case 333:
					cardHandler = (CheckCardHandler) msg.obj;
						if (cardHandler != null) {
							CheckCardHandler.CheckCard check = cardHandler.checkCard;
							if (check != null) {
								// An empty secret still takes a slot so positions in lists stay
								// aligned with cradList. If check is null, nothing is added and no
								// further lookup is sent.
								if(!TextUtils.isEmpty(check.cardSecret)){
									lists.add(check.cardSecret);
								} else {
									lists.add("");
								}
								// Example with three cards: after the first reply lists has size
								// 1, so card index 1 is queried; after the third reply the sizes
								// match and no request follows.
								if (lists.size() < cradList.size()) {
									logicUtils.searchCardPwd(orderId, cradList.get(lists.size()).getCardId());
								}
								// Hidden after every reply, including ones that are not the last.
								prob.setVisibility(View.GONE);
								
								// 所有卡密都已取回后再刷新列表
								if(lists.size()==cradList.size()){
									for(int i =0;i < cradList.size(); i++){
										cradList.get(i).setCardSecret(lists.get(i));
									}
									// A new adapter over the same list is bound, then the
									// ListView's height is set to the sum of its rows.
									myAutoCradAdapter = new MyAutoCardAdapter(cradList, CardAutoPaySuccessActivity.this);
									my_list.setAdapter(myAutoCradAdapter);
									setListViewHeightBasedOnChildren(my_list);
									myAutoCradAdapter.notifyDataSetChanged();
								}
								
							}
						}
						break;
				case 8:// 确认收货
					Toast.makeText(CardAutoPaySuccessActivity.this, "确认收货成功！", 2000).show();
					// Opens the order manager with oc 4 and from set to pay, then closes this
					// screen.
					Intent i = new Intent(CardAutoPaySuccessActivity.this,OrderManagerInfoActivity.class);
					i.putExtra("oc", "4");
					i.putExtra("orderId", orderId);
					i.putExtra("serverType", String.valueOf(serviceType));
					i.putExtra("from", "pay");
					startActivity(i);
					finish();
					break;
				case 602:
					tip((String) msg.obj);
					break;
				case 999:
					// 重新获取token后重发请求
					if (cradList.isEmpty()) {
						orderManagerLogicUtils.get_OrderDetailInfo(orderId, String.valueOf(serviceType));
					} else {
						orderManagerLogicUtils.confirm(orderId);
					}
					break;
				case 9:
					// Handled like 602, with the empty check done here before tip.
					String value = (String) msg.obj;
					if (!TextUtils.isEmpty(value)) {
						tip(value);
					}
					break;
				default:
					break;
			}
		}
	};
	@Override
	public void initPages() {
		// 正在加载
		prob = (ProgressBar) findViewById(R.id.prob);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
		question_tv = (TextView) findViewById(R.id.question_tv);
		question_tv.setOnClickListener(this);
		my_list =(ListView) findViewById(R.id.my_list);
		// Bound to the still-empty cradList so the ListView has an adapter before any data
		// arrives.
		myAutoCradAdapter = new MyAutoCardAdapter(cradList, this);
		my_list.setAdapter(myAutoCradAdapter);
	}

	/**
	 * Left empty; taps are handled in onClick.
	 */
	@Override
	public void onClickListener(View accessView) {

	}

	@Override
	public void getAccessSucCallback() {
		
	}

	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onClick(View v) {
		switch (v.getId()) {
		// Both back controls share one case.
		case R.id.back_iv:
		case R.id.back_tv:
			Intent it = new Intent(CardAutoPaySuccessActivity.this,OrderManagerInfoActivity.class);
			// The cards belong to a paid order.
			it.putExtra("oc", "2|3");
			it.putExtra("orderId",orderId);
			it.putExtra("serverType",String.valueOf(serviceType));
			startActivity(it);
			finish();
			break;
		case R.id.submit_tv:
			MobclickAgent.onEvent(this, "getSecretInfoSuccessClick");
			// The outcome is posted back to childHandler.
			orderManagerLogicUtils.confirm(orderId);
			break;
		
		case R.id.question_tv:
			Intent itchat = new Intent(CardAutoPaySuccessActivity.this,ChatActivity.class);
			// The chat screen receives the order id under the key bizid, and this screen closes.
			itchat.putExtra("bizid",orderId);
			itchat.putExtra("serverType",String.valueOf(serviceType));
			startActivity(itchat);
			finish();
			break;
		}
	}
	
	/**
	 * Measures each row at unspecified size, sums their heights, adds one divider between each
	 * pair, and writes that into the ListView's layout params. Example: three rows of 120 px with
	 * 2 px dividers give 360 + 2 × 2 = 364. Each row comes from getView with a null convertView,
	 * so it is inflated anew. With no adapter nothing changes.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) 
	{ 
	   // 获取ListView对应的Adapter 
	   ListAdapter listAdapter = listView.getAdapter();  
	   if (listAdapter == null) { 
	       return; 
	   } 

	   int totalHeight = 0; 
	   for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目 
	       View listItem = listAdapter.getView(i, null, listView); 
	       listItem.measure(0, 0);  // 计算子项View 的宽高 
	       totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度 
	   } 

	   ViewGroup.LayoutParams params = listView.getLayoutParams(); 
	   params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); 
	   listView.setLayoutParams(params); 
	}
	  
	 /**
	  * One row per AutoCradInfo with number, secret, expiry and two copy buttons. Because it keeps
	  * the list it is given, changes to that list show after a notify.
	  */
	 class MyAutoCardAdapter extends BaseAdapter {
			private List<AutoCradInfo> cradList = null;
			private Context context = null;
			private LayoutInflater inflater = null;
			/**
			 * Holder of the row bound most recently; reassigned on every getView call.
			 */
			private ViewHolder holder = null;

			public MyAutoCardAdapter(List<AutoCradInfo> cradList,  Context context) {
				this.cradList = cradList;
				this.context = context;
				inflater = LayoutInflater.from(this.context);
			}

			public int getCount() {
				// Both branches yield cradList.size().
				return cradList.size() != 0 ? cradList.size() : 0;
			}

			public Object getItem(int position) {
				return cradList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates only when no recycled view is passed, caching the child views in a
				// ViewHolder tag so recycled rows skip findViewById.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_autocrad_list, null);
					holder = new ViewHolder();
					holder.card_tv = (TextView) convertView.findViewById(R.id.card_tv);
					holder.pwd_tv = (TextView) convertView.findViewById(R.id.pwd_tv);
					holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
					holder.copy_layout = (LinearLayout)convertView.findViewById(R.id.copy_layout);
					holder.copy_layout2 = (LinearLayout)convertView.findViewById(R.id.copy_layout2);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				final AutoCradInfo crad = cradList.get(position);
				// A null entry leaves a recycled row's old text and listeners in place.
				if (crad != null) {
					holder.card_tv.setText(crad.getCradNumer());
					holder.pwd_tv.setText(crad.getCardSecret());
					holder.time_tv.setText(crad.getExpireTime());
					
					// crad is final, so each listener copies the item bound when the row was
					// filled.
					holder.copy_layout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The string from PhoneInfoUtils.SysVersion is parsed as an integer: 8
							// to 10 use the text ClipboardManager, 11 and above use ClipData, and
							// 7 or below only show that copying is unsupported. A non-numeric
							// string makes parseInt throw NumberFormatException.
							if (Integer.parseInt(PhoneInfoUtils.SysVersion())<11&&Integer.parseInt(PhoneInfoUtils.SysVersion())>7) {
								Toast.makeText(CardAutoPaySuccessActivity.this, "已复制到剪贴板！", 2000).show();
								 ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								  cmb.setText(crad.getCradNumer());
							}
						else if(Integer.parseInt(PhoneInfoUtils.SysVersion())>=11){
							Toast.makeText(CardAutoPaySuccessActivity.this, "已复制到剪贴板！", 2000).show();
							android.content.ClipboardManager c = (android.content.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);  
							c.setPrimaryClip(ClipData.newPlainText("lable", crad.getCradNumer()));
					   }
						else{
							Toast.makeText(CardAutoPaySuccessActivity.this, "暂不支持复制功能！", 2000).show();
						}
				    }
					});
					
					// Copies the secret with the same version split; its 8-to-10 branch sets the
					// clipboard without a toast.
					holder.copy_layout2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (Integer.parseInt(PhoneInfoUtils.SysVersion())<11&&Integer.parseInt(PhoneInfoUtils.SysVersion())>7) {
							 ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							  cmb.setText(crad.getCardSecret());
						}else if(Integer.parseInt(PhoneInfoUtils.SysVersion())>=11){
							Toast.makeText(CardAutoPaySuccessActivity.this, "已复制到剪贴板！", 2000).show();
							android.content.ClipboardManager c = (android.content.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);  
							c.setPrimaryClip(ClipData.newPlainText("lable2", crad.getCardSecret()));
					   }
						else{
							Toast.makeText(CardAutoPaySuccessActivity.this, "暂不支持复制功能！", 2000).show();
						}
				    }
					});
				}
				return convertView;
			}

			/**
			 * Holds one row's views so getView looks them up once per inflated row.
			 */
			class ViewHolder {
				TextView card_tv;
				TextView pwd_tv;
				TextView time_tv;
				LinearLayout copy_layout,copy_layout2;
			}
		}
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			// Removes the entry added in onCreate.
			ActivityManagerTool.getInstance().removeActivity(this);
		}
		@Override
		protected void onResume() {
			super.onResume();
			// Paired with MobclickAgent.onPause in onPause.
			MobclickAgent.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
}
