/*
 * Second step of phone binding: the user enters the SMS code for the number passed in, and
 * submitting sends it with the login-flow SignNo through LoginLogicUtils, whose replies arrive as
 * numbered messages on childHandler. A successful bind (119) saves the login info and fetches the
 * Huanxin account (1211), then initialises and logs into Huanxin; on login success (202) it
 * rebroadcasts offline messages and opens FragmentTabsActivity. The field flag records whether the
 * last request was a resend (1) or a bind (2), so the same request can be repeated after a token
 * refresh (999). A resend countdown runs on a worker thread that posts 192/193 messages back to
 * update the button.
 */
package com.britenix.android.game5173.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.HuanxinUseraccountHandler;
import com.android.library.handler.ReSendValidateCodeHandler;
import com.android.library.handler.ValidateHandler;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.HuanXinLogicUtils;
import com.velratro.android.business.logic.LoginLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * 绑定手机新流程的 2 步骤界面
 */
public class BindPhoneNumberActivity2 extends BaseActivity implements View.OnClickListener{
	private RelativeLayout back_iv;
	private Button validate_btn;
	private TextView submit_tv;
	private EditText validate_et;
	private TextView phone_et;
	/**
	 * Recreated by getBaseRequestPara with the current Token, so after a token refresh every later
	 * request uses the new one.
	 */
	LoginLogicUtils utils = null;
	ReSendValidateCodeHandler resendHandler = null;
	ValidateHandler bindHandler = null;
	// 短信验证码稍后等待秒数
	int waitingSeconds;
	// 倒计时是否正在进行
	boolean timerRunning = false;
	// 环信账号绑定等初始化操作
	private HuanXinLogicUtils huanxinUtils;
	private HuanxinUseraccountHandler huanxinhandler;
	private String phone_num;
	/**
	 * flag表明当前请求的是哪一个功能页面 1、重新发送验证码 2、 绑定手机
	 */
	int flag = -1;
	// 登录流程signNo
	private String SignNo;

	/**
	 * 自定义的对话框工具对象
	 */
	DialogUtils dialogUtils = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加到Activity栈中管理
		ActivityManagerTool.getInstance().addActivity(this);
		setContentView(R.layout.activity_bind_phone_success);
		// Must run before initPages, which fills phone_et from phone_num.
		getParaInfo();
		// 初始化Activity页面
		this.initPages();
		// 获得基础请求参数
		this.getBaseRequestPara();
		// 初始化对话框工具对象
		dialogUtils = new DialogUtils(this);
	}
	/**
	 * 获取Intent传递的参数值 (登录流程signNo)
	 */
	private void getParaInfo(){
		Intent intent = getIntent();
		if(intent != null){
			this.SignNo = intent.getStringExtra("SignNo");
			phone_num = intent.getStringExtra("phone_num");
		}
	}

	private void getBaseRequestPara() {
		// 实例化负责http请求的工具类对象
		utils = new LoginLogicUtils(this, Token, childHandler);
	}
	// 避免提示语反复弹出
	boolean flags = true;
	// 验证码
	String validate = "";
	// 提示语
	String noticeText = "";
	// 点击事件监听器
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_iv:
			//返回上一级界面
			this.finish();
			break;
		case R.id.submit_tv:
			// 验证码是否为空
			boolean validateCode = this.checkCode();
			if (!validateCode) {
				//收起软键盘
				closeInput();
				//绑定手机前打开进度对话框
				dialogUtils.openProgressDialog("绑定手机中,请稍候...");
				//网络判断(判断网络是否可用，否则进行提示)
				boolean netAvailable = NetworkUtils.isAccessNetwork(this);
				// Only while the activity is not finishing is the offline case handled here, by
				// closing the dialog just opened and showing the network error; otherwise the bind
				// request is sent.
				if(!netAvailable && !BindPhoneNumberActivity2.this.isFinishing()){
					// 关闭进度条
					dialogUtils.closeProgressDialog();
					//网络提示
					NetworkUtils.netError(this);
				}else{
					Toast.makeText(this,"绑定手机提交中...", 2000).show();
					// Remembered so message 999 can replay the bind after a token refresh.
					flag = 2;
					//发送给服务端验证码和登录流程signNo申请
					utils.FacilityBindMobile(validate, this.SignNo);
				}
			} else {
				if (flags) {
					// 为了避免Toast反复的弹出
					flags = false;
					Toast.makeText(this, noticeText, 2000).show();
				}
			}
			break;
		case R.id.validate_btn:
			// 网络验证 判断当前是否有网络连接
			if (!NetworkUtils.isAccessNetwork(this)) {
				// 网络提示
				NetworkUtils.netError(this);
				return;
			}
			// Marks the last request as a resend for replay by message 999; the countdown itself
			// starts only when message 888 arrives.
			flag = 1;
			//发送给服务端验证码和登录流程signNo申请
			utils.FacilityReSendValidateMobile(SignNo);
			Toast.makeText(BindPhoneNumberActivity2.this,
					"短信验证码已发送，有效期15分钟", 2000).show();
			break;
		}
		
	}
	// 检查验证码是否为空
	private boolean checkCode() {
		// Stores the text in validate, which both the bind request and the 999 replay send.
		validate = validate_et.getText().toString();
		// 是否验证通过
		boolean valFlag = false;
		if (validate == null || "".equals(validate)) {
			// 提示语
			noticeText = "请输入验证码！";
			// 验证没有通过
			valFlag = true;
		} 
		// True means the check failed because the code is empty, with noticeText set for the
		// toast.
		return valFlag;
	}
	/** 实现用于进行view初始化的方法 */
	@Override
	public void initPages() {
		back_iv = (RelativeLayout) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
		validate_btn = (Button) findViewById(R.id.validate_btn);
		validate_btn.setOnClickListener(this);
		phone_et = (TextView) findViewById(R.id.phone_et);
		// If the intent carried no number, the field keeps its layout text.
		if(!TextUtils.isEmpty(phone_num)){
			phone_et.setText(phone_num);
		}
		validate_et = (EditText) findViewById(R.id.validate_et);
		validate_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit re-arms the one-time empty-code toast.
				flags = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}	

	@Override
	public void onClickListener(View view) {
		
	}
	// 子线程发送过来的消息处理器
	Handler childHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can still arrive after finish, for example from the timer thread; they are
			// dropped so no dialog or view is touched.
			if(BindPhoneNumberActivity2.this.isFinishing()){
				// 如果当前Activity不存在,则不再处理消息队列中的消息
				return;
			}
			switch (msg.what) {
			// 网络错误（接口访问异常）
			case 5:
				// 关闭进度条
				dialogUtils.closeProgressDialog();
				// 网络提示
				NetworkUtils.netError(BindPhoneNumberActivity2.this);
				break;
			// Starts a 60-second resend countdown unless one is already running.
			case 888:
				if (!timerRunning) {
					timerRunning = true;
					// 初始化60秒
					waitingSeconds = 60;
					//开启倒计时
					startTimer();
				}
				break;
			case 192:
				// With waitingSeconds at 45 the button reads "(45秒)重新发送" and stays disabled until
				// message 193.
				validate_btn.setText("(" + waitingSeconds + "秒)重新发送");
				validate_btn.setEnabled(false);
				break;
			case 193:
				// Sent by the timer when it reaches zero; clearing timerRunning lets the next 888
				// start a new countdown.
				timerRunning = false;
				// 初始化60秒
				waitingSeconds = 60;
				validate_btn.setText("重新发送");
				validate_btn.setEnabled(true);
				break;
			// utils is rebuilt with the new Token, then the request recorded in flag is sent
			// again: 1 resends the code, 2 rebinds with the stored code.
			case 999:
				// 获得基础请求参数
				BindPhoneNumberActivity2.this.getBaseRequestPara();
				// 重发验证码
				if(flag == 1){
					//发送给服务端验证码和登录流程signNo申请
					utils.FacilityReSendValidateMobile(SignNo);
				}else if(flag == 2){
					//发送给服务端验证码和登录流程signNo申请
					utils.FacilityBindMobile(validate, SignNo);
				}
				break;
			case 998:
				//关闭进度条
				dialogUtils.closeProgressDialog();
				// Status "63" is treated as an expired token: getToken is called with this
				// handler, whose 999 case repeats the request; any other status reports failure.
				resendHandler = (ReSendValidateCodeHandler) msg.obj;
				if(resendHandler!=null){
					// 访问token失效
					if("63".equals(resendHandler.Status)){
						//重新获取Token
						GetRequestAndAccessUtils.getToken(true, childHandler);
					}else{
						Toast.makeText(BindPhoneNumberActivity2.this,
								"发送验证码失败！", 2000).show();
					}
				}
				break;
			case 122:
				//关闭进度条
				dialogUtils.closeProgressDialog();
				bindHandler = (ValidateHandler) msg.obj;
				if(bindHandler != null){
					// The server description is shown only when it is non-empty and not the
					// literal text "null".
					String str = bindHandler.ResultDescription;
					// 访问token失效
					if("63".equals(bindHandler.Status)){
						//重新获取Token
						GetRequestAndAccessUtils.getToken(true, childHandler);
					}else if(str != null && !"".equals(str) && !"null".equals(str)){
						Toast.makeText(BindPhoneNumberActivity2.this,str, 2000).show();
					}
				}
				break;
			//绑定手机成功
			case 119:
				// The huanxinUtils created in this case is also used by case 1211 to log in, so
				// 1211 must come after this case.
				bindHandler = (ValidateHandler) msg.obj;
				// 若结果非空
				if (bindHandler != null) {
					utils.SaveUserLoginInfo(
							bindHandler,BindPhoneNumberActivity2.this,null);
				}
				// 实例化huanxinUtils工具类
				huanxinUtils = new HuanXinLogicUtils(
						BindPhoneNumberActivity2.this, childHandler);
				huanxinUtils.getMyHXaccount();
				break;
			case 120:
				// 关闭进度条
				dialogUtils.closeProgressDialog();
				// 票据无效
				Toast.makeText(BindPhoneNumberActivity2.this, "票据无效！",
						2000).show();
				break;
			case 121:
				// 关闭进度条
				dialogUtils.closeProgressDialog();
				// 验证码有误
				Toast.makeText(BindPhoneNumberActivity2.this, "您输入的验证码有误！",
						2000).show();
				break;
				//环信登录成功
			case 202:
			{
				//关闭进度条
				dialogUtils.closeProgressDialog();
				// 上次登出的时间
				final long logouttime = ActivityManagerTool.commonPrefs.getLong("logouttime", 0L);
				// 稍后把登出期间收到的离线消息以新消息广播发出
				new Thread() {
					@Override
					public void run() {
						try {
							sleep(3000L);
							long currentTimeMillis = System.currentTimeMillis();
							Hashtable<String, EMConversation> allConversations = EMChatManager.getInstance()
									.getAllConversations();
							List<EMMessage> offlineMessages = new ArrayList<EMMessage>();
							for (String conversationKey : allConversations.keySet()) {
								List<EMMessage> allMessages = allConversations.get(conversationKey).getAllMessages();
								for (int i = 0; i < allMessages.size(); i++) {
									EMMessage message = allMessages.get(i);
									String messageInfo = "所有消息：" + message.getBody()
											+ "所有消息时间：" + DateUtils.getTimestampString(new Date(message.getMsgTime()));
									String timeInfo = "现在的时间：" + DateUtils.getTimestampString(new Date(currentTimeMillis))
											+ "登出的时间:" + DateUtils.getTimestampString(new Date(logouttime));
									// Bounds are strict: with logouttime 1000 and now 5000,
									// messages stamped 1000 or 5000 are skipped and one stamped
									// 3000 is kept.
									if (message.getMsgTime() > logouttime && message.getMsgTime() < currentTimeMillis) {
										offlineMessages.add(message);
										String offlineInfo = "离线：" + message.getBody();
									}
								}
							}
							for (int i = 0; i < offlineMessages.size(); i++) {
								EMMessage message = offlineMessages.get(i);
								Intent intent = new Intent();
								// Each offline message goes out as an ordered broadcast with the
								// SDK's new-message action plus its id and sender, the same shape
								// as a newly arrived message.
								intent.setAction(EMChatManager.getInstance().getNewMessageBroadcastAction());
								intent.putExtra("msgid", message.getMsgId());
								intent.putExtra("from", message.getFrom());
								String broadcastInfo = "登陆后发送离线消息的广播" + offlineMessages.size();
								BindPhoneNumberActivity2.this.sendOrderedBroadcast(intent, null);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				Toast.makeText(BindPhoneNumberActivity2.this, "恭喜，绑定手机成功！",
						2000).show();
				// Existing tab screens are finished before a fresh FragmentTabsActivity is
				// started.
				ActivityManagerTool.getInstance().finishFragmentTabs();
				Intent intent6 = new Intent(BindPhoneNumberActivity2.this,
						FragmentTabsActivity.class);
				startActivity(intent6);
				break;
			}
				//登录失败
			case 203:
				//关闭进度条
				dialogUtils.closeProgressDialog();
				Toast.makeText(BindPhoneNumberActivity2.this, "登陆失败",
						1000).show();
				break;
			case 1211:
				// BizResult holds the Huanxin username; it is saved to userPrefs before the SDK is
				// initialised, and the login uses the huanxinUtils from case 119.
				huanxinhandler = (HuanxinUseraccountHandler) msg.obj;
				String h_username = huanxinhandler.BizResult;
				ActivityManagerTool.userPrefs.edit().putString("h_username",
						h_username).commit(); 
				//初始化环信
				EMChat.getInstance().init(getApplicationContext());
				EMChat.getInstance().setDebugMode(true);//在做打包混淆时，要关闭debug模式，避免消耗不必要的资源  
				//登录环信
				huanxinUtils.login(h_username);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清除
		ActivityManagerTool.getInstance().removeActivity(this);
	}
	// 倒计时
	private void startTimer() {
		// Posts 192 at once, then every second decrements waitingSeconds and posts 192, or posts
		// 193 and stops at 0; starting from 60, the button shows 60 down to 1 before 193 resets
		// it. An interrupted sleep skips that decrement, but the loop continues.
		new Thread() {
			@Override
			public void run() {
				childHandler.sendMessage(childHandler.obtainMessage(192));
				while (true) {
					try {
						Thread.sleep(1000);
						waitingSeconds--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (waitingSeconds == 0) {
						childHandler.sendMessage(childHandler
								.obtainMessage(193));
						break;
					} else {
						childHandler.sendMessage(childHandler
								.obtainMessage(192));
					}
				}
			}
		}.start();
	}

	/** 关闭软键盘 */
	private void closeInput() {
		// Focus is cleared before the keyboard is hidden for the code field's window.
		validate_et.clearFocus();
		InputMethodManager imm = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(validate_et.getWindowToken(), 0); 
	}

	@Override
	public void getAccessSucCallback() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计生命周期
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计生命周期
		MobclickAgent.onPause(this);
	}
}
