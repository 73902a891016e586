/*
 * Drives the first registration step: the user enters a phone number, asks for an SMS code, then
 * submits that code. onClick starts requests through RegisterLogicUtils, and their results come
 * back as numbered messages to childHandler, which updates widgets, shows dialogs or opens
 * Reg_Step2Activity. The number check returns a signature (SignNO) that both the SMS send and the
 * code submission pass on, so submitting uses whatever signature the last check stored. Flag
 * records which request went out last, so a token refresh (999) can repeat it. A background thread
 * counts down 60 seconds and posts each tick to the same handler.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.CheckMobileHandler;
import com.android.library.handler.RegisterSMSCodeHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.RegisterLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;

/**
 * 注册页面一 输入手机号
 */
public class Reg_Step1Activity extends BaseActivity implements OnClickListener {
	RelativeLayout back_iv;// 返回
	EditText phone_et;// 手机号码输入框
	EditText validate_et;// 验证码
	TextView submit_tv;// 下一步
	Button validate_btn;// 获取验证码
	TextView login_tv;// 我已有账号
	TextView xieyi_tv;// 服务协议
	RegisterLogicUtils utils = null;// 请求数据工具类
	PhoneInfoUtils phoneUtils = null;// 手机信息工具类
	private CheckMobileHandler checkMobileHandler = null;// 验证手机号是否被使用过的处理类
	private String SignNO = null;// 发送短信的签名
	private String signPhone = "";// 签名对应的手机号
	private int Flag = -1;// 标识短信验证过程中调用的接口 1表示检查手机号接口,2表示提交手机获取的验证码接口
	int waitingSeconds;// 计时器计时秒数
	String AccessToken;
	String AccessSecret;
	private RegisterSMSCodeHandler smsCodeHandler;
	/**
	 * Left empty; views are set up in onCreate through initView instead.
	 */
	@Override
	public void initPages() {

	}

	@Override
	public void onClickListener(View v) {

	}

	@Override
	public void getAccessSucCallback() {

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);
		// childHandler is passed to both helper objects, so every asynchronous result for this
		// screen arrives in its handleMessage.
		gaUtils = new GALogicUtils(this,childHandler);
		setContentView(R.layout.activity_register);
		getBaseRequestPara();
		initView();
		phoneUtils = new PhoneInfoUtils();
		dialogUtil = new DialogUtils(this);
	}
	/**
	 * 获取登录信息
	 */
	private void getBaseRequestPara(){
		// Both values default to an empty string when no token has been stored yet; the helper is
		// rebuilt from them here and again after a 999 message.
		AccessToken = ActivityManagerTool.commonPrefs.getString("AccessToken", "");
		AccessSecret = ActivityManagerTool.commonPrefs.getString("AccessSecret", "");
		if(AccessToken != null && AccessSecret != null){
			utils = new RegisterLogicUtils(this,
					AccessToken, AccessSecret, childHandler);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		inTime = System.currentTimeMillis();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Dialogs are sized to five sixths of the screen width, e.g. a 1080-pixel-wide screen
		// gives 900.
		dialogwidth = dm.widthPixels*5/6;
		back_iv = (RelativeLayout) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		phone_et = (EditText) findViewById(R.id.phone_et);
		validate_et = (EditText) findViewById(R.id.validate_et);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
		validate_btn = (Button) findViewById(R.id.validate_btn);
		validate_btn.setOnClickListener(this);
		xieyi_tv = (TextView) findViewById(R.id.xieyi_tv);
		xieyi_tv.setOnClickListener(this);
		phone_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit re-arms the one-time error toast shown by the submit button.
				flag = true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		validate_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				flag = true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Submit is enabled only once the trimmed code is exactly 6 characters; shorter or
				// longer input never enables it here, and a rejected code (121) disables it again.
				if(validate_et.getText().toString().trim().length() ==6){
					submit_tv.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv://返回登录页面
			startActivity(new Intent(Reg_Step1Activity.this,
					LoginActivity.class));
			finish();
			break;
		case R.id.validate_btn://发送验证码。
			MobclickAgent.onEvent(this, "kUMRegisterNewAccountSeedSMSClick");
			phone_number = phone_et.getText().toString();
			// The format check runs before the network check, so a bad number only shows a toast
			// and never starts a request.
			if(PhoneInfoUtils.phoneValidate(phone_number)){
				closeInput();
				if (!NetworkUtils.isAccessNetwork(Reg_Step1Activity.this)) {
					NetworkUtils
							.netError(Reg_Step1Activity.this);
				} else {
					// 检查手机号是否可用
					Flag = 1;
					// The checked number is kept separately from phone_number, because Step 2 must
					// receive the number the signature was issued for, not later edits to the
					// field.
					signPhone = phone_number;
					utils.CheckMobile(phone_number);
				}
			}else{
				closeInput();
				Toast.makeText(Reg_Step1Activity.this, "手机号码为空或格式错误", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.xieyi_tv:// 服务协议页面
			Intent intent = new Intent(Reg_Step1Activity.this,
					SoftProtocolActivity.class);
			intent.putExtra("paraInfo", "1");
			startActivity(intent);
			break;
		case R.id.submit_tv:// 提交验证码，下一步。
			MobclickAgent.onEvent(this, "registerAccountCheck");
			// 然后判断验证码是否能够注册，如可以，就到第二步注册页面
			validate = validate_et.getText().toString();
			phone_number = phone_et.getText().toString();
			// checkValidate returns true when a check fails, so this branch is the passing case.
			if (!checkValidate(validate, phone_number)) {//如果验证通过
				dialogUtil.openProgressDialog("提交中，请稍后...");
				Flag = 2;
				// 提交验证码，获取是否能够注册信息
				utils.Reg_validatesms(SignNO, validate);
			}else{
				// With no edits since the last failed tap, flag stays false and repeated taps stay
				// silent; e.g. an empty code field toasts once, then nothing until either field
				// changes.
				if(flag){
					flag = false;
					Toast.makeText(this, noticeText, Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}
	/**
	 * Clears focus from the phone field and hides the soft keyboard through that field's window
	 * token.
	 */
	private void closeInput(){
		phone_et.clearFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phone_et.getWindowToken(), 0);
	}

	String noticeText = "";
	/**
	 * Lowercase flag only gates the submit toast and is unrelated to Flag, which tracks the
	 * pending request.
	 */
	boolean flag = true;
	/**
	 * 
	 * 描述 验证提交的手机号和验证码
	 * 
	 * @param validate
	 *            验证码
	 * @param phone
	 *            手机
	 * @return
	 * 
	 *         如果验证不通过，返回true 如果验证通过，返回false
	 */
	private boolean checkValidate(String validate, String phone) {
		// Checks run in order (empty phone, then phone format, then empty code), and only the
		// first failure's message is kept; e.g. phone "   " gives the "enter phone" text.
		if (phone.trim() == null || "".equals(phone.trim())) {
			noticeText = "请输入手机号！";
			return true;
		} else if (!PhoneInfoUtils.phoneValidate(phone)) {
			noticeText = "手机号码格式有误！";
			return true;
		} else if (validate.trim() == null || "".equals(validate.trim())) {
			noticeText = "请输入验证码！";
			return true;
		}
		return false;
	}

	private Dialog tipDialog;// 提示是否重新绑定的对话框
	private Dialog usedDialog;
	private int dialogwidth;
	/**
	 * 初始化对话框
	 */
	private void initUsedDialog() {
		// The dialog is built only once; later calls just show it again.
		if (usedDialog == null) {
			usedDialog = new Dialog(Reg_Step1Activity.this, R.style.MyDialog);
			View view = this.getLayoutInflater().inflate(
					R.layout.dialog_phone_used, null);
			Button login_btn = (Button) view.findViewById(R.id.login_btn);
			login_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(Reg_Step1Activity.this,
							LoginActivity.class));
				}
			});
			Button cancle_btn = (Button) view.findViewById(R.id.cancle_btn);
			cancle_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					usedDialog.dismiss();
				}
			});
			// The content view and width are set after show(), once the dialog window exists.
			usedDialog.show();
			usedDialog.getWindow().setContentView(view);
			usedDialog.getWindow().setLayout(dialogwidth, LayoutParams.WRAP_CONTENT);
		}else{
			usedDialog.show();
		}
	}

	/**
	 * 
	 * 描述 显示绑定提示对话框
	 * 
	 * @param token
	 */
	private void showDialog(final String token) {
		// As with the used-number dialog, the views and listeners are created on the first call
		// only.
		if (tipDialog == null) {
			tipDialog = new Dialog(Reg_Step1Activity.this, R.style.MyDialog);
			View view = this.getLayoutInflater().inflate(
					R.layout.activity_bind_tip, null);
			Button replace_btn = (Button) view.findViewById(R.id.replace_btn);
			replace_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 执行重新输入的功能，本页面的手机号清空，隐藏此对话框。
					MobclickAgent.onEvent(Reg_Step1Activity.this,
							"registerAccountChangeAccount");
					phone_et.setText("");
					tipDialog.dismiss();
				}
			});
			Button bind_btn = (Button) view.findViewById(R.id.bind_btn);
			// The listener reads the current signature when clicked. Later calls only re-show this
			// same dialog.
			bind_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(Reg_Step1Activity.this,
							"registerAccountContinueBing");
					utils.Reg_sendSms(SignNO);
					tipDialog.dismiss();
				}
			});
			tipDialog.show();
			tipDialog.getWindow().setContentView(view);
			tipDialog.getWindow().setLayout(dialogwidth, LayoutParams.WRAP_CONTENT);
		}else{
			tipDialog.show();
		}
	}

	// handler 信息传递对象
	Handler childHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive after the screen starts finishing are dropped so no widgets or
			// dialogs are touched.
			if (Reg_Step1Activity.this.isFinishing()) {
				return;
			}
			// Every message closes the progress dialog, including timer ticks, so it disappears on
			// whichever result arrives first.
			dialogUtil.closeProgressDialog();
			switch (msg.what) {
			case 5:// 没有网络
				NetworkUtils.netError(Reg_Step1Activity.this);
				break;
			case -1:// 出错
				String name = (String) msg.obj;
				if (!TextUtils.isEmpty(name)) {
					Toast.makeText(Reg_Step1Activity.this, name, 2000).show();
				}
				break;
			case -2:// 出错
				String error = (String) msg.obj;
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(Reg_Step1Activity.this, error, 2000).show();
				}
				break;
			case -507:// 注册票据无效
				Toast.makeText(Reg_Step1Activity.this, "注册票据无效！", 2000).show();
				break;
			// After a new token is saved, the helper is rebuilt and the request named by Flag is
			// sent again; with Flag still -1 nothing is repeated.
			case 999:
				// 重新读取令牌以及密钥，并重试上次的请求
				getBaseRequestPara();
				if(Flag ==1){
					utils.CheckMobile(phone_number);
				}else if(Flag ==2){
					utils.Reg_validatesms(SignNO, validate);
				}
				break;
			case 2014:// 重新获取令牌
				GetRequestAndAccessUtils.getToken(true, childHandler);
				break;
			case 2005:// 手机号可用，取得签名后发送验证码
				// The number is free: store the signature and send the SMS with it; an empty
				// signature sends nothing and shows no message.
				checkMobileHandler = (CheckMobileHandler) msg.obj;
				SignNO = checkMobileHandler.SignNo;
				if (SignNO == null || "".equals(SignNO)) {

				} else {
					utils.Reg_sendSms(SignNO);
				}
				break;
			case 2006:// 取得签名后，显示绑定提示对话框
				checkMobileHandler = (CheckMobileHandler) msg.obj;
				SignNO = checkMobileHandler.SignNo;
				showDialog(SignNO);
				break;
			case 193:// 计时结束
				// Resets the counter so the next countdown starts from 60 again.
				waitingSeconds = 60;
				validate_btn.setText("重新发送");
				validate_btn.setEnabled(true);
				break;
			case 121:// 验证码验证失败
				Toast.makeText(Reg_Step1Activity.this, "您输入的验证码错误，请重新输入!", 2000).show();
				// Disabled until the user types a code of length 6 again.
				submit_tv.setEnabled(false);
				break;
			case 197:// 验证码发送失败
				smsCodeHandler = (RegisterSMSCodeHandler) msg.obj;
				Toast.makeText(Reg_Step1Activity.this, "验证码发送失败，请稍后重试！", 2000).show();
				break;
			case 192:// 触发 Timer
				validate_btn.setText("(" + waitingSeconds + "秒)重新发送");
				validate_btn.setEnabled(false);
				break;
			case 9:// 验证成功，可以注册，跳到注册第二步信息录入
				Intent regIntent = new Intent(Reg_Step1Activity.this,
						Reg_Step2Activity.class);
				regIntent.putExtra("phone_number", signPhone);
				// Step 2 gets the signature from the last 2005 or 2006 message together with the
				// number that was checked for it.
				regIntent.putExtra("SignNo", SignNO);
				startActivity(regIntent);
				finish();
				break;
			case 2004:// 60秒倒计时
				// The send succeeded, so the resend button is locked for 60 seconds.
				waitingSeconds = 60;
				startTimer();
				break;
			case 2008:// 手机号已被使用
				initUsedDialog();
				break;
			}
		};
	};
	private long outTime;// 离开页面时的时间
	private long inTime;// 进入页面时的时间
	private long usedTime;// 使用本页面的时间

	/**
	 * 
	 * 描述 等待60秒的计时器
	 */
	private Thread timerThread;// 正在运行的计时线程
	private void startTimer() {
		// A countdown already running is left alone, so a second success message cannot start two
		// threads decrementing the same counter.
		if (timerThread != null && timerThread.isAlive()) {
			return;
		}
		timerThread = new Thread() {
			public void run() {
				childHandler.sendMessage(childHandler.obtainMessage(192));
				// Posts a tick right away, then one per second: from 60 it posts ticks showing 59
				// down to 1, then 193 when the counter reaches 0.
				while (true) {
					try {
						Thread.sleep(1000);
						--waitingSeconds;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (waitingSeconds == 0) {
						childHandler.sendMessage(childHandler.obtainMessage(193));
						break;
					} else {
						childHandler.sendMessage(childHandler.obtainMessage(192));
					}
				}
			}
		};
		timerThread.start();
	}

	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		outTime = System.currentTimeMillis();
		// Integer division gives whole minutes since the last onResume, e.g. 150000 ms becomes 150
		// s and then 2.
		usedTime = ((outTime-inTime)/1000)/60;
		gaUtils.userbehaviorstat("离开注册页面", String.valueOf(usedTime), "");
		ActivityManagerTool.getInstance().removeActivity(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns to the login screen and closes this one, and the key is still passed
		// on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(Reg_Step1Activity.this,
					LoginActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	String phone_number = "";
	String validate = "";
	GALogicUtils gaUtils = null;
	private DialogUtils dialogUtil = null;
}
