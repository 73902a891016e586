package com.britenix.android.game5173.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.library.handler.LoginHandler;
import com.android.library.handler.LoginPreHandler;
import com.android.library.handler.OrderDetailHandler;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.LoginLogicUtils;
import com.velratro.android.business.logic.OrderManagerLogicUtils;
import com.velratro.android.c.storage.HotGameDb;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.adapter.MainTabController;
import com.britenix.android.game5173.fragment.CollectFragment;
import com.britenix.android.game5173.fragment.IndexFragment;
import com.britenix.android.game5173.fragment.MyFragment;
import com.britenix.android.game5173.fragment.OrderManageFragment;
import com.britenix.android.game5173.info.ForgetPasswordConfig;
import com.britenix.android.game5173.model.ChatConversition;
import com.britenix.android.game5173.model.ChatMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class FragmentTabsActivity extends BaseActivity implements
		LoginLogicUtils.ResultCallback {
	// 主框架上面的几个点
	private RadioGroup rg_layout;
	private View ll_chat;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private MainTabController tabAdapter;
	private String flag = "";
	private String from = "";
	private long mExitTime;
	private OrderManagerLogicUtils utils;
	// 消息接收器
	private NewMessageBroadcastReceiver msgreceiver;
	private ChatConversition oneconversation;
	private List<ChatMessage> allmessage;
	private List<ChatConversition> allconversation;
	private List<ChatConversition> allchatconversition;
	List<ChatConversition> querylist;
	private ChatMessage onemessage;
	// 保存后更新订单聊天记录消息
	private OrderDetailHandler orderdetailhandler;
	// 订单Id
	private String bizId;
	// 游戏币，装备，账号
	// 订单Group
	private String bizGroup;
	// 服务器type
	private String serverType;
	// 游戏币，装备，帐号
	private String basictype;
	private final int GET_SUCCESS = 201;
	public String text = "text";
	public String picture = "picture";
	public String send = "send";
	public String receive = "receive";

	private String content;
	private String bizType;

	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tab);
		ActivityManagerTool.getInstance().addActivity(this);
		init();
		getnolinemsg();
		userid = ActivityManagerTool.userPrefs.getString("userid", "");
		fragments.add(new IndexFragment());
		fragments.add(new CollectFragment());
		fragments.add(new OrderManageFragment());
		fragments.add(new MyFragment());
		tabAdapter = new MainTabController(this, fragments, rg_layout, flag);
		// 消息通知
		tabAdapter.setExtraCheckedListener(new MainTabController.TabCheckedListener() {

			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
					int checkedId, int pos) {
				// Opening tab 2 clears the chat indicator that case 0 shows.
				if (pos == 2) {
					ll_chat.setVisibility(View.GONE);
				}
				System.out.println("Extra---- " + pos + " checked!!! ");
			}
		});
		// 接收消息注册广播
		msgreceiver = new NewMessageBroadcastReceiver(handler);
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// A priority of 3 places this receiver ahead of default-priority receivers, so its abort
		// takes effect for them.
		intentFilter.setPriority(3);
		registerReceiver(msgreceiver, intentFilter);
		/**
		 * 本地拦截了新密码登录广播
		 */
		LocalBroadcastManager.getInstance(this).registerReceiver(
				refreshReceiver,
				new IntentFilter(ForgetPasswordConfig.forgetPassword));

		// 如果是离线消息调用
		boolean havemsg = ActivityManagerTool.userPrefs.getBoolean("havemsg",
				false);
		// The offline flag is consumed once and then cleared, so the badge is not re-shown on the
		// next create.
		if (havemsg) {
			handler.sendEmptyMessage(0);
			ActivityManagerTool.userPrefs.edit().putBoolean("havemsg", false)
					.commit();
		}

	}

	/**
	 * 初始化控件
	 */
	private void init() {
		rg_layout = (RadioGroup) findViewById(R.id.rg_layout);
		ll_chat = findViewById(R.id.ll_chat);
		Intent intent = getIntent();
		if (intent != null) {
			// Either extra may be null when the intent lacks it. flag is passed on to
			// MainTabController as is.
			flag = intent.getStringExtra("fragment");
			from = intent.getStringExtra("from");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// 从管理器中移除当前activity
		ActivityManagerTool.getInstance().removeActivity(this);
		super.onDestroy();
		if (msgreceiver != null) {
			unregisterReceiver(msgreceiver);
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two presses within 2000 ms exit the app. mExitTime starts at 0, so the first press
			// always shows the toast. For example, presses at t and t+1500 ms exit, while t and
			// t+2500 ms only show the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(FragmentTabsActivity.this, "再按一次退出5173游戏交易",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				ActivityManagerTool.getInstance().exitApp();
				ActivityManagerTool.getInstance().exitPrefs.edit()
						.putBoolean("is_esits", true).commit();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void requestResultCallback(LoginHandler loginHandler) {

	}

	@Override
	public void requestResultPreCallBack(LoginPreHandler handler) {

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 601 carries an OrderDetailHandler in obj. The new conversation starts with
			// an unread count of 1.
			case 601:
				orderdetailhandler = (OrderDetailHandler) msg.obj;
				if (orderdetailhandler != null) {
					String bizName = orderdetailhandler.orderDetail.Name;
					// 若为图片
					if (ispic) {
						content = "[图片]";
					}
					// 保存到数据库，ChatConversition
					if (!TextUtils.isEmpty(bizGroup)) {
						if (bizGroup.equals("装备")) {
							basictype = "0";
						}
						if (bizGroup.equals("游戏币")) {
							basictype = "1";
						}
						if (bizGroup.equals("账号")) {
							basictype = "2";
						}
					}
					oneconversation = new ChatConversition(bizId, basictype,
							serverType, bizName, userid, 1, "客服："
									+ content, System.currentTimeMillis());
					HotGameDb.save2(FragmentTabsActivity.this, oneconversation);
				}
				// The badge and broadcast are sent even when obj is null.
				handler.sendEmptyMessage(0);
				break;

			// The chat indicator stays hidden while tab 2 is showing. Every path then announces
			// "com.new".
			case 0:

				int ii = tabAdapter.getCurrentIndex();
				if (ii != 2) {
					String tip = ll_chat + "为何不显示啊 亲";
					ll_chat.requestLayout();
					ll_chat.setVisibility(View.VISIBLE);
				}

				Intent incon = new Intent();
				incon.setAction("com.new");
				sendBroadcast(incon);
				break;

			default:
				break;
			}
		};
	};

	// 消息接收广播

	class NewMessageBroadcastReceiver extends BroadcastReceiver {
		private Handler handler;

		public NewMessageBroadcastReceiver(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops lower-priority receivers of the same new-message action from also handling it.
			// This only works because the action arrives as an ordered broadcast, and the replay
			// below sends it that way.
			abortBroadcast();
			String from = intent.getStringExtra("from");
			String msgId = intent.getStringExtra("msgid");

			if (from != null && msgId != null) {
				EMMessage message = EMChatManager.getInstance().getMessage(
						msgId);

				// 根据消息泛型存到秘书列表相应的属性中
				bizType = message.getStringAttribute("bizType", "");
				bizId = message.getStringAttribute("bizId", "");
				bizGroup = message.getStringAttribute("bizGroup", "");
				serverType = message.getStringAttribute("serverType", "");
				// 如果是图片消息，content存储服务器端地址
				if (message.getType() == EMMessage.Type.IMAGE) {
					ImageMessageBody imgbody = (ImageMessageBody) message
							.getBody();

					// The message is saved only when a local URL exists, but the content stored is
					// the remote URL.
					if (imgbody.getLocalUrl() != null) {
						content = imgbody.getRemoteUrl();
						SaveAndUpateText(content, picture, receive, bizId);
					}
				} else if (message.getType() == EMMessage.Type.TXT) {
					TextMessageBody txBody = (TextMessageBody) message.getBody();
					content = txBody.getMessage();
					SaveAndUpateText(content, text, receive, bizId);
				}
			}

		}
	};

	private boolean ssavecon = true;
	private boolean ispic = false;

	/**
	 * 存储一条消息 或者 更新秘书列表
	 */
	public void SaveAndUpateText(String content, String type, String sendorre,
			String bizId) {
		// Both flags are reset on every call so that a previous message cannot leak into this one.
		ssavecon = true;
		ispic = false;
		onemessage = new ChatMessage();
		onemessage.setContent(content);
		onemessage.setBizid(bizId);
		onemessage.setType(type);
		onemessage.setSendorreceive(sendorre);
		onemessage.setTime(System.currentTimeMillis());
		onemessage.setUserid(userid);
		// 重新建一个对象
		onemessage = new ChatMessage(onemessage.getBizid(),
				onemessage.getUserid(), onemessage.getContent(),
				onemessage.getType(), onemessage.getSendorreceive(),
				onemessage.getTime());
		HotGameDb.save2(this, onemessage);

		// 判断bizid是否重复保存秘书列表
		querylist = HotGameDb
				.findAllByWhere3(this, ChatConversition.class, "bizid='" + escapeSql(bizId)
						+ "' and userid='" + escapeSql(userid) + "'");
		// Any existing row for this bizId and userid sends the call to the update branch.
		if (querylist != null) {
			for (int i = 0; i < querylist.size(); i++) {
				if (querylist.get(i).getBizid().equals(bizId)) {
					ssavecon = false;
				}
			}
		}
		// A new conversation row is not saved here. It is saved in the 601 branch after the order
		// detail comes back. With an empty bizId or serverType no request is made, so only the
		// message row exists.
		if (ssavecon) {
			final String reqBizId = bizId, reqGroup = bizGroup, reqServerType = serverType;
			final String reqContent = content;
			final boolean reqPic = type.equals(picture);
			utils = new OrderManagerLogicUtils(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 601) {
						FragmentTabsActivity.this.bizId = reqBizId;
						bizGroup = reqGroup;
						serverType = reqServerType;
						FragmentTabsActivity.this.content = reqContent;
						ispic = reqPic;
					}
					handler.handleMessage(msg);
				}
			});
			if (type.equals(picture)) {
				// The 601 branch reads this flag to store "[图片]" instead of the remote URL.
				ispic = true;
			}
			// 执行订单请求
			if (!TextUtils.isEmpty(bizId) && !TextUtils.isEmpty(serverType)) {
				utils.get_OrderDetailInfo(bizId, serverType);
			}
		} else {
			// The first row that the query above found for this bizId and userid.
			ChatConversition oneconversation = querylist.get(0);
			// Each incoming or outgoing message adds one to the unread count.
			oneconversation.setNoreadcount(oneconversation.getNoreadcount() + 1);
			if (type.equals(text)) {
				if (sendorre.equals(send)) {
					oneconversation.setLastmessage("我:" + content);
				}
				if (sendorre.equals(receive)) {
					oneconversation.setLastmessage("客服:" + content);
				}

			} else if (type.equals(picture)) {
				if (sendorre.equals(send)) {
					oneconversation.setLastmessage("我：[图片]");
				}
				if (sendorre.equals(receive)) {
					oneconversation.setLastmessage("客服:" + "[图片]");
				}

			}
			oneconversation.setUserid(userid);
			oneconversation.setTime(System.currentTimeMillis());
			oneconversation.setBizid(bizId);
			HotGameDb.update2(this, oneconversation,
					"_id=" + oneconversation.get_id());
		}
		handler.sendEmptyMessage(0);
	}

	// 转义单引号，防止拼接查询条件时被注入
	private static String escapeSql(String value) {
		// Doubling quotes keeps a value inside its quoted literal. For example, a'b becomes a''b.
		// Null stays null and prints as "null" when concatenated.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void initPages() {

	}

	@Override
	public void onClickListener(View view) {

	}

	@Override
	public void getAccessSucCallback() {

	}

	// 登陆后做消息的判断
	public void getnolinemsg() {
		// 获取上次登出时间
		final long time = ActivityManagerTool.commonPrefs.getLong(
				"logouttime", 0);
		// Messages that arrive once the tabs are open reach the receiver live: only earlier ones are replayed.
		final long logintime = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {

				try {
					// This scan runs on a background thread, three seconds after onCreate calls
					// it.
					sleep(3000);
					Hashtable<String, EMConversation> allconversation2 = EMChatManager
							.getInstance().getAllConversations();
					List<EMMessage> lofflinemesgs = new ArrayList<EMMessage>();
					for (String key : allconversation2.keySet()) {
						EMConversation e = allconversation2.get(key);
						List<EMMessage> allmessages = e.getAllMessages();
						for (int j = 0; j < allmessages.size(); j++) {
							String allmsg = "所有消息：" + allmessages.get(j).getBody();
							String allmsgTime = "所有消息时间："
									+ DateUtils
											.getTimestampString(new Date(
													allmessages.get(j)
															.getMsgTime()));
							String currenttime = "现在的时间："
									+ DateUtils.getTimestampString(new Date(
											logintime));
							String currentlogouttime = "登出的时间:"
									+ DateUtils.getTimestampString(new Date(
											time));
							// 如果是收到的消息，且消息时间大于登出时间，小于
							// 本次登录时间,且
							// 登陆名不等于发送来的from---点对点情况有用
							if (allmessages.get(j).direct != com.easemob.chat.EMMessage.Direct.SEND
									&& allmessages.get(j).getMsgTime() > time
									&& allmessages.get(j).getMsgTime() < logintime
									&& !allmessages
											.get(j)
											.getFrom()
											.equals(ActivityManagerTool.userPrefs
													.getString("h_username",
															""))) {
								EMMessage message = allmessages.get(j);
								lofflinemesgs.add(message);
								String offlinemsg = "离线：" + message.getBody();
							}
						}
					}
					for (int i = 0; i < lofflinemesgs.size(); i++) {
						EMMessage message = lofflinemesgs.get(i);
						Intent intent = new Intent();
						intent.setAction(EMChatManager.getInstance()
								.getNewMessageBroadcastAction());
						// The receiver ignores intents that lack either "msgid" or "from", so both
						// extras must be set.
						intent.putExtra("msgid", message.getMsgId());
						intent.putExtra("from", message.getFrom());
						String offlinemsgsend = "登陆后发送离线消息的广播"
								+ lofflinemesgs.size() + message.getFrom()
								+ ";"
								+ ActivityManagerTool.userPrefs.getString(
										"h_username", "") + ";"
								+ message.direct;

						// An ordered broadcast lets the priority-3 receiver abort it, the same way
						// as for live messages.
						sendOrderedBroadcast(intent, null);
					}

				} catch (InterruptedException f) {
					f.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 刷新登录界面
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// This switches to the first tab and reuses the received intent to open LoginActivity
			// with "from" set to "index".
			if (action.equals(ForgetPasswordConfig.forgetPassword)) {
				// 切换至首页
				tabAdapter.onCheckedChanged(rg_layout, 0);
				intent.setClass(FragmentTabsActivity.this, LoginActivity.class);
				intent.putExtra("from", "index");
				startActivity(intent);
			}
		}
	};
}
