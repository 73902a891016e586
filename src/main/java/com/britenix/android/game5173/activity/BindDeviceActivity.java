/*
 * Screen that confirms a device binding with an SMS code. It reads a phone number and SignNo from
 * the launching Intent, builds a LoginLogicUtils around SignNo, and starts a 60-second resend
 * countdown straight away. Button clicks send requests through LoginLogicUtils, and the replies
 * come back as messages to childHandler, which also updates the countdown button. After a
 * successful validation (what 0) it saves the login info, fetches the Huanxin account (1211),
 * initialises EMChat and logs in. On 202 it re-broadcasts chat messages received since logout and
 * opens FragmentTabsActivity, and time spent on the screen is reported through GALogicUtils.
 */
package com.britenix.android.game5173.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.velratro.android.business.logic.GALogicUtils;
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
 * 绑定设备
 *
 */
public class BindDeviceActivity extends BaseActivity implements OnClickListener{
	private RelativeLayout back_iv;//返回按钮
	private TextView title_tv;//标题
	private Button validate_btn;//验证按钮
	private EditText phone_et;//手机号码
	private EditText validate_et;//输入验证码
	private TextView submit_tv;//提交按钮
	private String userid;
	private String phone_num;
	/**
	 * Read from the Intent extra "SignNo"; passed to the LoginLogicUtils constructor and to every
	 * validate and resend call.
	 */
	private String SignNo;
	
	private HuanxinUseraccountHandler huanxinhandler;//获取环信用户：handler
	private HuanXinLogicUtils huanxinUtils;//获取环信用户：参数值
	
	private LoginLogicUtils loginUtils = null;//登录工具：收验证码、登录、重发验证码
	ReSendValidateCodeHandler resendHandler = null;
	private ValidateHandler validateHandler; 
	/**
	 * Trimmed code typed by the user; it is filled by checkValidate, so checkValidate must run
	 * before FacilityValidate reads it.
	 */
	private String validate = "";
	
	//ga数据统计
	private long inTime, outTime, usedTime;
	GALogicUtils gaUtils = null;
	DialogUtils dialogUtils = null;//弹出框工具
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created first and given childHandler, so its replies go through the same handler as
		// every other request.
		gaUtils = new GALogicUtils(this, childHandler);//ga 数据统计
		
		//将activity 加入ActivityManagerTool 进行管理
		ActivityManagerTool.getInstance().addActivity(this);
		
		setContentView(R.layout.activity_bind_device);
		
		// getParaInfo must run before getBaseRequestPara, because LoginLogicUtils is built with
		// the SignNo read here; in the other order it would get null.
		getParaInfo();//获取传递过来的参数值
		initPages();//初始化页面控件
		getBaseRequestPara();//获取基本参数信息
		// The countdown starts on entry, so the resend button stays disabled for the first 60
		// seconds.
		waitingSeconds = 60;	
		startTimer();
		
	    dialogUtils = new DialogUtils(this);//弹出框工具
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reset on every resume, so ga() measures from the last time the screen came to the front,
		// not from onCreate.
		inTime = System.currentTimeMillis();//开始统计时间
		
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
		
		ga();//添加 ga数据统计
		
		  ActivityManagerTool.getInstance().removeActivity(this);
	}
	
	/**
	 * ga数据统计
	 */
	private void ga(){
		outTime = System.currentTimeMillis();//结束统计时间
		// Whole minutes by integer division: 150000 ms gives 150 s, then 2; any stay under 60 s
		// reports 0.
		usedTime = (outTime - inTime) / 1000 / 60;
		String target = "";
		String remark = "";
		target = "离开绑定设备页面";
		remark = String.valueOf(usedTime);
		gaUtils.userbehaviorstat(target, remark, "");
	}

	/**
	 * 获取传递过来的参数值
	 */
	private void getParaInfo(){
		Intent intent = getIntent();
		if(intent != null){
			//获取绑定手机账号
			phone_num = intent.getStringExtra("phone_num");
			SignNo = intent.getStringExtra("SignNo");
		}
	}
	
	/**
	 * 获取基本参数信息
	 */
	private void getBaseRequestPara(){
		//登录：绑定设备
		loginUtils = new LoginLogicUtils(this, SignNo, childHandler);
	}
	
	@Override
	public void initPages() {
		title_tv = (TextView)findViewById(R.id.title_tv);
		title_tv.setText("短信验证");
		
		back_iv = (RelativeLayout)findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		
		phone_et = (EditText)findViewById(R.id.phone_et);
		// Prefilled only when a non-empty number was passed in.
		if(phone_num!=null&&!"".equals(phone_num)){
			phone_et.setText(phone_num);
			phone_et.setEnabled(true);
		}
		
		validate_et = (EditText)findViewById(R.id.validate_et);
		validate_btn = (Button)findViewById(R.id.validate_btn);
		validate_btn.setOnClickListener(this);
		
		submit_tv = (TextView)findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
	}

	@Override
	public void getAccessSucCallback() {
		
	}

	@Override
	public void onClickListener(View v) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_iv :
				
				ga();//添加 ga数据统计
		
				startActivity(new Intent(this, LoginActivity.class));
				break;
			case R.id.submit_tv ://提交
				// checkValidate returns true for invalid input, so the negation submits only when
				// a code was entered; otherwise it shows the notice_text that checkValidate set.
				if(!checkValidate()){//校验验证码
					dialogUtils.openProgressDialog("正在提交验证，请稍候...");
					loginUtils.FacilityValidate(SignNo, validate);
				}else{
					//输入是否正确提示
					Toast.makeText(this, notice_text, 2000).show();
				}
				break;
			case R.id.validate_btn : //验证按钮
				//添加网络情况判断：有网络，发送验证码；无网络则提示网络异常
				if(NetworkUtils.isAccessNetwork(BindDeviceActivity.this) || isFinishing()){
					// Resend goes out for SignNo; the toast appears immediately, not after the 998
					// reply.
					loginUtils.FacilityReSendValidateMobile(SignNo);
					Toast.makeText(this, "短信验证码已发送，有效期15分钟", 2000).show();
				}else{
					NetworkUtils.netError(BindDeviceActivity.this);
				}
				
				break;
		}
	}
	
	//判断输入的有效性
	String notice_text;//提示文字
	/**
	 * 判断输入的有效性
	 * @return true 输入不合理
	 */
	private boolean checkValidate(){
		// true means the input is rejected; notice_text is only set in that case.
		boolean flag = false;
		validate = validate_et.getText().toString().trim();
		if(validate==null||"".equals(validate)){
			notice_text = "请输入短信验证码";
			flag = true;
		}
		return flag;
	}
	
	Handler childHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			// The timer thread keeps posting while the activity closes, so every message is
			// dropped once it is finishing.
			if(isFinishing()){
				return;
			}
			
			switch(msg.what){
				case 0 :
					Toast.makeText(BindDeviceActivity.this, "恭喜，绑定设备成功", 2000).show();
					
					// msg.obj is expected to be a ValidateHandler; if it is null, nothing is saved
					// and the Huanxin login is not started.
					validateHandler = (ValidateHandler)msg.obj;
					if(validateHandler==null){
						return;
					}
					
					loginUtils.SaveUserLoginInfo(validateHandler, BindDeviceActivity.this, null);//保存用户信息
					
					userid = ActivityManagerTool.userPrefs.getString("userid", "");
					// The new HuanXinLogicUtils posts to childHandler; the account result is read
					// in case 1211.
					huanxinUtils = new HuanXinLogicUtils(BindDeviceActivity.this, childHandler);
					huanxinUtils.getMyHXaccount();//获取环信用户
					
					break;
				case 112 ://绑定设备：验证码收取发送异常
					dialogUtils.closeProgressDialog();//关闭弹出框
					validateHandler = (ValidateHandler)msg.obj;
					// ResultNo -500 shows nothing, and -501 means a wrong SMS code. Any other
					// value checks Status "63" and requests a new token; the 999 follow-up
					// rebuilds loginUtils.
					if(-500!=validateHandler.ResultNo){
						if(-501==validateHandler.ResultNo){
							Toast.makeText(BindDeviceActivity.this, "短信验证码错误", 2000).show();
						}else{
							if(//重新获取token
									"63".equals(validateHandler.Status)){
									GetRequestAndAccessUtils.getToken(true, childHandler);
								}
						}
					}
					break;
				case 998 ://重新获取验证码
					resendHandler = (ReSendValidateCodeHandler)msg.obj;
					// Unlike case 112, the token check here runs before ResultNo is looked at.
					// -503 means the send failed; otherwise a non-empty ResultDescription is shown
					// as is.
					if(//重新获取token
						"63".equals(resendHandler.Status)){
						GetRequestAndAccessUtils.getToken(true, childHandler);
					}
					
					if(-500!=resendHandler.ResultNo){
						if(-503==resendHandler.ResultNo){
							Toast.makeText(BindDeviceActivity.this, "验证码发送失败", 2000).show();
						}else{
							if(resendHandler.ResultDescription!=null&&!"".equals(resendHandler.ResultDescription)){
								Toast.makeText(BindDeviceActivity.this, resendHandler.ResultDescription, 2000).show();
							}
						}
					}
					break;
				case 5 ://网络异常
					NetworkUtils.netError(BindDeviceActivity.this);
					break;
				case 192 ://开始倒计时
					// The first tick, sent before any sleep, shows 60; after one second it shows
					// "(59秒)重新发送".
					validate_btn.setText("("+waitingSeconds+"秒)重新发送");
					validate_btn.setEnabled(false);
					break;
				case 193 ://重新开始
					// Puts the counter back at 60, so the next startTimer runs the full length.
					waitingSeconds = 60;
					validate_btn.setText("重新发送");
					validate_btn.setEnabled(true);
					break;
				
				case 999 ://重新获取签名accessToken
					// Rebuilds LoginLogicUtils from SignNo after a token refresh.
					getBaseRequestPara();
					break;
				case 888 ://重新开始倒计时
					// If a countdown thread is still alive, startTimer returns early. Only this
					// reset then takes effect, and the running thread counts down again from 60.
					waitingSeconds = 60;
					startTimer();
					break;
				//登录失败
				case 203 :
					dialogUtils.closeProgressDialog();
					Toast.makeText(BindDeviceActivity.this, "登陆失败", 1000).show();
					break;
					//登录成功
				case 202 :
					
					//关闭弹出框
					dialogUtils.closeProgressDialog();
					
					// Defaults to 0 when no logout time is stored, so every message older than now
					// qualifies.
					long logoutTime = ActivityManagerTool.commonPrefs.getLong("logouttime",0L);
					
					//处理登录后推送：把登出后收到的离线消息重新广播
					new Thread(){
						public void run() {
							try {
								// Waits 3 seconds before scanning the conversations.
								sleep(3000);
								// Fixed upper bound of the replay window, taken once before the
								// scan.
								long opentime = System.currentTimeMillis();
								Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations(); 
								List<EMMessage> emmessageList = new ArrayList<EMMessage>();//暂存接收到的离线消息
								for (String key : conversations.keySet()) {
									EMConversation con = conversations.get(key);
									List<EMMessage> messageList = con.getAllMessages();
									
									for (int i = 0; i < messageList.size(); i++) {
										String str = "所有消息："+messageList.get(i).getBody()+"所有消息时间：" + DateUtils.getTimestampString(new Date(messageList.get(i).getMsgTime()));
										String stri = "现在的时间："+DateUtils.getTimestampString(new Date(opentime))+"登出的时间:" + DateUtils.getTimestampString(new Date(logoutTime));
										// Both bounds are exclusive: with logout 1000 and open
										// 5000, a message at 3000 is kept, but ones at 1000 or
										// 5000 are not.
										if(messageList.get(i).getMsgTime()>logoutTime && messageList.get(i).getMsgTime()<opentime){
											EMMessage mes = messageList.get(i);
											emmessageList.add(mes);

											String message = "离线：" + mes.getBody();
										}
									}
								}
								
								for (int i = 0; i < emmessageList.size(); i++) {
									EMMessage emMessage = emmessageList.get(i);
									Intent intentRecerver = new Intent();
									// One ordered broadcast per kept message on EMChatManager's
									// new-message action, carrying msgid and from, so existing
									// receivers treat it like a fresh arrival.
									intentRecerver.setAction(EMChatManager.getInstance().getNewMessageBroadcastAction());
									intentRecerver.putExtra("msgid", emMessage.getMsgId());
									intentRecerver.putExtra("from", emMessage.getFrom());
									String str = "登陆后发送离线消息的广播"+emmessageList.size();
									sendOrderedBroadcast(intentRecerver, null);
								}
								
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
					
					//进入应用主页面
					ActivityManagerTool.getInstance().finishFragmentTabs();//销毁FragmentTabsActivity
					Intent tabsIntent = new Intent(BindDeviceActivity.this, FragmentTabsActivity.class);
					startActivity(tabsIntent);
						
					break;
				case 1211 : //环信登录
					//环信登录
					huanxinhandler = (HuanxinUseraccountHandler)msg.obj;
					// BizResult carries the Huanxin user name. It is stored as h_username before
					// EMChat is initialised and the login runs.
					String HXUserName = huanxinhandler.BizResult;
					//保存h_username到xml
					ActivityManagerTool.userPrefs.edit().putString("h_username", HXUserName).commit();
					// EMChat is initialised with the application context before huanxinUtils.login
					// uses it.
					EMChat.getInstance().init(getApplicationContext());
					EMChat.getInstance().setDebugMode(true);
					huanxinUtils.login(HXUserName);
					break;
			}
		}

	};
	
	
	/**
	 * 设置倒计时
	 */
	int waitingSeconds;
	/**
	 * Kept so startTimer can tell whether a countdown is already running.
	 */
	private Thread timerThread;// 正在运行的计时线程
	/**
	 * Runs a thread that posts 192 once a second with the remaining count and posts 193 when it
	 * reaches 0; a second call while one runs does nothing.
	 */
	private void startTimer(){
			if(timerThread!=null && timerThread.isAlive()){
				return;
			}
			timerThread = new Thread(){
				public void run() {
					childHandler.sendMessage(childHandler.obtainMessage(192));
				while(true){
					try {
						Thread.sleep(1000);
						// waitingSeconds is decremented here and reset on the main thread in cases
						// 193 and 888.
						waitingSeconds--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Exact comparison with 0; the loop ends only when the count lands on 0.
					if(waitingSeconds==0){
						childHandler.sendMessage(childHandler.obtainMessage(193));
						break;
					}
					childHandler.sendMessage(childHandler.obtainMessage(192));
					}
				};
			};
			timerThread.start();
	}
}
