/*
 * Second password-recovery step: it shows the masked phone number from step 1, requests an SMS
 * code for SignNo and submits the code the user types. Both requests go through GetPwdLogicUtils,
 * and their results arrive on childHandler. Code 6 starts a background countdown thread. That
 * thread posts 192 each second to show the seconds left on the resend button, and 193 at zero to
 * enable the button again. Code 9 opens SetPwd_Step2Activity with the same SignNo, and error codes
 * show toasts. waitingSeconds is shared: the timer thread decrements it, and the handler resets
 * and displays it.
 */
package com.britenix.android.game5173.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GetPwdLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.NetworkUtils;

/**
 * 找回密码Step2,得到手机号，输入验证码
 */
public class GetPwd_Step2Activity extends BaseActivity implements
		View.OnClickListener {

	private TextView submit_tv, title_tv, login_tv;
	// 返回
	private RelativeLayout back_iv;
	// 输入手机号码
	private EditText phone_et;
	// 输入验证码
	private EditText validate_et;
	private Button validate_btn;
	private String validate;
	private String token;
	/**
	 * Stays empty until checkValidate rejects an input.
	 */
	String noticeText = ""; // 信息提示
	String SignNo;
	String MaskedMobile;
	GetPwdLogicUtils utils = null;// 逻辑业务类
	// 避免重复弹出输入提示
	boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);// 保存Activity到management
		setContentView(R.layout.activity_get_pwdvalidate);
		// Extras must be read before initPages, which uses MaskedMobile to fill and lock the phone
		// field.
		getParaInfo();
		getBaseRequestPara();
		initPages();
	}

	/**
	 * 获取通信基础参数
	 */
	private void getBaseRequestPara() {
		utils = new GetPwdLogicUtils(token, childHandler);
	}

	/**
	 * 保存上个页面传递过来的值
	 */
	private void getParaInfo() {
		Intent parInfo = getIntent();
		// Extras that are missing leave SignNo and MaskedMobile null.
		if (parInfo != null) {
			SignNo = parInfo.getStringExtra("SignNo");
			MaskedMobile = parInfo.getStringExtra("MaskedMobile");
		}
	}

	/**
	 * 初始化页面
	 */
	@Override
	public void initPages() {
		login_tv = (TextView) findViewById(R.id.login_tv);
		login_tv.setText("返回");
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
		back_iv = (RelativeLayout) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("找回密码");
		phone_et = (EditText) findViewById(R.id.phone_et);
		//手机号码
		if(MaskedMobile!=null&&!"".equals(MaskedMobile)){
			phone_et.setText(MaskedMobile);
			phone_et.setEnabled(false);
		}	
		// 输入验证码
		validate_et = (EditText) findViewById(R.id.validate_et);
		validate_btn = (Button) findViewById(R.id.validate_btn);
		validate_btn.setOnClickListener(this);
		validate_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the code field hides the soft keyboard.
				if (!hasFocus) {
					// 关闭键盘
					validate_et.clearFocus();
					InputMethodManager imm = (InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(validate_et.getWindowToken(),
							0);
				}
			}
		});

		// 验证码输入监视
		validate_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Any edit re-arms the empty-code notice in onClick.
				flag = true;
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	/**
	 * 响应ListActivity控件均需要实现的接口
	 */
	@Override
	public void onClickListener(View view) {

	}

	/**
	 * 在获取授权成功后才能通信
	 */
	@Override
	public void getAccessSucCallback() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_tv:
			MobclickAgent.onEvent(this, "checkAccountClick");
			validate = validate_et.getText().toString();
			// checkValidate returns true for a blank code, so this branch only shows the notice.
			if (checkValidate(validate)) {
				if (flag) {
					flag = false;
					Toast.makeText(this, noticeText, 2000).show();
				}
			} else {
				// This toast shows before any reply; the outcome arrives later as a message on
				// childHandler.
				Toast.makeText(this, "验证中，请稍后...", 2000).show();
				utils.findPwdValidateSms(SignNo, validate);
			}

			break;

		// 返回
		case R.id.back_iv:
			startActivity(new Intent(this, GetBackPwd_Step1Activity.class));
			finish();
			break;
		case R.id.validate_btn:
			MobclickAgent.onEvent(this, "kUMRetrievePasswordSeedSMSClick");
			// With no network the SMS request is skipped.
			if (!NetworkUtils.isAccessNetwork(this)) {
				NetworkUtils.netError(this);
				break;
			}
			utils.findPwdSendSms(SignNo);
			// Shown as soon as the request is issued, before any reply reaches childHandler.
			Toast.makeText(this, "短信验证码已发送，有效期15分钟", 2000).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 验证验证码
	 * 
	 * @param validate
	 * @return
	 */
	private boolean checkValidate(String validate) {
		boolean flag = false;
		// The input is trimmed, so "  " counts as empty and returns true with the notice "请输入验证码",
		// while "1234" returns false.
		if ("".equals(validate.trim())) {
			flag = true;
			noticeText = "请输入验证码";
		}
		return flag;
	}

	/**
	 * Seconds left before a resend is allowed; codes 6 and 193 set it to 60, and only the timer
	 * thread decrements it.
	 */
	int waitingSeconds;
	private Thread timerThread;// 正在运行的计时线程

	/**
	 * 重新发送倒计时，每秒更新一次按钮
	 */
	private void startTimer() {
		// Only one countdown runs at a time. A second code 6 during a countdown still resets
		// waitingSeconds to 60 in the handler, so the running thread counts down from 60 again.
		if (timerThread != null && timerThread.isAlive()) {
			return;
		}
		timerThread = new Thread() {
			public void run() {
				/*
				 * 先设置好"重新获取"不能用的样式
				 */
				childHandler.sendMessage(childHandler.obtainMessage(192));
				do {
					try {
						Thread.sleep(1000);
						// If sleep is interrupted the count is not decremented, but a 192 update
						// is still sent.
						waitingSeconds--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					/*
					 * waitingSeconds==0为时间到了，可以重新获取的条件
					 */
					if (waitingSeconds == 0) {
						childHandler.sendMessage(childHandler.obtainMessage(193));
						return;
					} else {
						childHandler.sendMessage(childHandler.obtainMessage(192));
					}
				} while (true);
			}
		};
		timerThread.start();
	}

	/**
	 * 匿名内部类，处理子线程所处理的结果
	 */
	Handler childHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after finish() are dropped, timer updates included.
			if (!isFinishing()) {
				switch (msg.what) {
				case 6:
					// 设置计时器
					waitingSeconds = 60;
					startTimer();
					break;
				case 9:
					// This screen is not finished, so Back from the next page returns here.
					Intent intent = new Intent(GetPwd_Step2Activity.this,
							SetPwd_Step2Activity.class);
					intent.putExtra("SignNo", SignNo);
					startActivity(intent);
					break;
				case -1:
					String text = (String) msg.obj;
					if (text != null) {
						Toast.makeText(GetPwd_Step2Activity.this, text, 2000)
								.show();
					}
					break;
				case 7:
					Toast.makeText(GetPwd_Step2Activity.this, "找回票据不合法", 2000)
							.show();
					break;
				// 重置密码发送验证码出错
				case 8:
					Toast.makeText(GetPwd_Step2Activity.this, "短信发送失败，请稍后重试",
							2000).show();
					break;
				case 10:
					Toast.makeText(GetPwd_Step2Activity.this, "票据无效",
							2000).show();
					break;
				// 重置密码验证码错误
				case 11:
					Toast.makeText(GetPwd_Step2Activity.this, "您输入的验证码错误", 2000)
							.show();
					break;
				case -4:
					String textmesg = (String) msg.obj;
					if (textmesg != null) {
						Toast.makeText(GetPwd_Step2Activity.this, textmesg,
								2000).show();
					}
					break;
				case -2:
					String textmesg1 = (String) msg.obj;
					if (textmesg1 != null) {
						Toast.makeText(GetPwd_Step2Activity.this, textmesg1,
								2000).show();
					}
					break;
				// 重新获取按钮，设置计时器
				case 192:
					validate_btn.setText("(" + waitingSeconds + "秒)重新发送");
					validate_btn.setEnabled(false);
					break;
				case 193:
					// Restoring 60 prepares the next countdown, and the label no longer shows a
					// number.
					waitingSeconds = 60;
					validate_btn.setText("重新发送");
					validate_btn.setEnabled(true);
					break;
				// 无网络时的提醒对话框
				case 5:
					NetworkUtils.netError(GetPwd_Step2Activity.this);
					break;
				// 更新Token
				case 999:
					// 重新设置Token
					getBaseRequestPara();
					// Unlike step 1, code 999 only rebuilds utils and does not resend the last
					// request.
					break;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManagerTool.getInstance();// 释放当期页面
		ActivityManagerTool.removeActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
