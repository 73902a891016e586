/*
 * First step of phone binding: the user enters a phone number, which is checked locally and then
 * sent with the login-flow SignNo through LoginLogicUtils; the reply returns as a numbered message
 * on childHandler. A pass (113) moves to the next screen chosen by SecurityType from the intent.
 * Reply 114 shows a dialog offering to change the number or to bind it anyway by resending with
 * the third argument false. Time spent on the page, from the latest onResume to leaving, is
 * reported once through GALogicUtils.
 */
package com.britenix.android.game5173.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.ValidateMobileHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.LoginLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;

// 绑定手机第一步
public class BindPhoneStep1Activity extends BaseActivity implements
		View.OnClickListener {
	private ImageView jiantou_iv;
	private TextView login_tv;
	// 手机电话
	private EditText phone_et;
	// 提交
	private TextView submit_tv;

	// 登录流程signNo
	private String SignNo;
	/**
	 * Read from the intent; go2Next moves on only for "0" or "1".
	 */
	private String SecurityType;
	// 手机号检测工具类
	PhoneInfoUtils phoneUtils = null;
	// LoginLogicUtils创建手机验证码的请求接口
	LoginLogicUtils utils = null;
	// 统计工具
	GALogicUtils gaUtils = null;
	// 跳转下一步密码问题答案预备
	private String phone_num;
	/** 进入当前页面的时间 */
	private long inTime;
	/** 任务页面退出时间 */
	private long outTime;
	/** 当前页面停留时长 */
	private long usedTime;
	/** 停留时长是否已提交 */
	private boolean gaSubmitted = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加到Activity栈中管理
				ActivityManagerTool.getInstance().addActivity(this);
		// Created before the layout; it and utils both send their replies to childHandler.
		gaUtils = new GALogicUtils(BindPhoneStep1Activity.this,childHandler);
		setContentView(R.layout.activity_bind_phone);
		//初始化页面
		this.initPages();
		//手机检测工具类对象
		phoneUtils = new PhoneInfoUtils();
		// SignNo and SecurityType are set only after initPages, but they are read only on clicks
		// and replies, which come later.
		this.getParaInfo();
		// 实例化负责http请求的工具类对象
		this.getBaseRequestPara();
	}

	// 实例化负责http请求的工具类对象
	private void getBaseRequestPara() {
		utils = new LoginLogicUtils(BindPhoneStep1Activity.this, Token,childHandler);
	}

	/**
	 * 获得intent中传过来的参数
	 */
	private void getParaInfo() {
		// 获取Intent
		Intent intent = getIntent();
		// 若intent非空，则读取参数
		if (intent != null) {
			this.SignNo = intent.getStringExtra("SignNo");
			this.SecurityType = intent.getStringExtra("SecurityType");
		}
	}
	
	private int dialogwidth;

	/**
	 * 实现用于进行view初始化的方法
	 */
	@Override
	public void initPages() {
		DisplayMetrics dm=new DisplayMetrics();
		//定义一个用于布局大小的宽屏参数
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer math multiplies first: a 1080-pixel-wide screen gives 1080*5/6 = 900 pixels for
		// the tip dialog.
		dialogwidth=dm.widthPixels*5/6;
		jiantou_iv = (ImageView) findViewById(R.id.jiantou_iv);
		jiantou_iv.setOnClickListener(this);
		login_tv = (TextView) findViewById(R.id.login_tv);
		login_tv.setOnClickListener(this);
		phone_et = (EditText) findViewById(R.id.phone_et);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
		phone_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Re-arms the one-time validation toast after any edit.
				flag = true;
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

	// 点击事件监听器
	@Override
	public void onClickListener(View view) {

	}
	// getAccessSucCallback()在获得新的Token之后回调的方法
	@Override
	public void getAccessSucCallback() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 当前页面的停留时长：任务相关 */
		inTime = System.currentTimeMillis();
		// 统计生命周期
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计生命周期
		MobclickAgent.onPause(this);
	}

	// 页面退出时的提交处理
	@Override
	protected void onDestroy() {
		// The tip dialog is dismissed before the activity is torn down, so its window is not left
		// attached.
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.dismiss();
		}
		super.onDestroy();
		// 统计相关
		ga();
		// 清除
		ActivityManagerTool.getInstance().removeActivity(this);
	}

	/** 页面关闭时,相关任务信息提交到后台 */
	private void ga() {
		// Once reported, later calls return at once.
		if (gaSubmitted) {
			return;
		}
		gaSubmitted = true;
		/** 当前页面退出时间 */
		outTime = System.currentTimeMillis();
		/** 当前页面的停留时长：任务相关 */
		usedTime = (outTime - inTime) / 1000 / 60;
		// 页面停留提交
		gaUtils.userbehaviorstat("离开绑定手机页面", String.valueOf(usedTime),"");
	}

	// 监听事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jiantou_iv:
			ga();
			// 结束该Activity
			finish();
			break;
		case R.id.login_tv:
			ga();
			// 结束该Activity
			finish();
			break;
		// 提交
		case R.id.submit_tv:
			// 手机号码是否合法
			boolean validateCode = this.check();
			// check returns true on failure, so this branch sends the request with true as the
			// third argument; a 114 reply leads to the dialog's resend with false.
			if (!validateCode) {
				utils.FacilityValidateMobile(phone_num, "", true, SignNo);
			} else {
				if (flag) {
					flag = false;
					Toast.makeText(BindPhoneStep1Activity.this, noticeText,
							2000).show();
				}
			}
			break;
		default:
			break;
		}

	}

	// 避免提示语反复弹出的标记位
	boolean flag = true;
	// 提示语
	String noticeText = "";

	// 校验
	private boolean check() {
		// 是否验证通过
		boolean valFlag = false;
		// An empty input and a format rejected by PhoneInfoUtils.phoneValidate both return true,
		// each with its own message in noticeText.
		phone_num = phone_et.getText().toString();
		if (phone_num == null || "".equals(phone_num)) {
			noticeText = "请输入手机号码！";
			valFlag = true;
		} else {
			// 进行手机号码格式的验证
			if (!PhoneInfoUtils.phoneValidate(phone_num)) {
				noticeText = "手机号码格式不正确！";
				valFlag = true;
			}
		}
		return valFlag;
	}
	
	// 绑定提示对话框
	private Dialog tipDialog;
	
	/** 弹出绑定手机提示框 */
	@SuppressLint("InflateParams")
	private void showDialog() {
		// The dialog and its listeners are built once and reused; the content view and the
		// dialogwidth layout are applied after the first show.
		if (tipDialog == null) {
			tipDialog = new Dialog(BindPhoneStep1Activity.this,
					R.style.MyDialog);
			final View view = getLayoutInflater().inflate(
					R.layout.activity_bind_tip, null);
			Button replaceBtn = (Button) view.findViewById(R.id.replace_btn);
			// 更换手机号
			replaceBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the number so the user can type another, then closes the dialog.
					phone_et.setText("");
					tipDialog.dismiss();
				}
			});
			Button bindBtn = (Button) view.findViewById(R.id.bind_btn);
			bindBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 继续绑定该手机号
					utils.FacilityValidateMobile(phone_num, "", false, SignNo);
				}
			});
			tipDialog.show();
			Window window = tipDialog.getWindow();
			window.setContentView(view);
			window.setLayout(dialogwidth, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			tipDialog.show();
		}
	}

	// 子线程发送过来的消息处理器
	Handler childHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 如果当前Activity已经finish结束,则不再执行后续消息处理
			// 否则可能会出现NPE等异常
			if (BindPhoneStep1Activity.this.isFinishing()) {
				return;
			}
			switch (msg.what) {
			// 网络错误（接口访问异常）
			case 5:
				// 网络提示
				NetworkUtils.netError(BindPhoneStep1Activity.this);
				break;
			// 手机号验证通过
			case 113:
				// 验证成功之后,跳转到下一步
				go2Next();
				break;
			// 需要进行绑定
			case 114:
				//弹出绑定手机提示框
				showDialog();
				break;
				// 手机号码无效
				case 117:
					Toast.makeText(BindPhoneStep1Activity.this,
							"您输入的手机号码无效", 2000).show();
					break;
				//手机号格式验证不正确，或者服务密码错误等
				case 118:
					//其他错误时返回来的信息（未定义错误信息）
					ValidateMobileHandler handler = (ValidateMobileHandler) msg.obj;
					// The server's description is shown only when it is non-empty and not the
					// literal text "null".
					String ResultDescription = handler.ResultDescription;
					if(ResultDescription != null  && !"".equals(ResultDescription)
							&& !"null".equals(ResultDescription)){
						Toast.makeText(BindPhoneStep1Activity.this,
								ResultDescription, 2000).show();
					}
					break;
			}
		}

	};
	/** 跳转到下一步 */
	private void go2Next() {
		Intent intent4 = new Intent();
		// 如果是0 ---跳转：密码问题，答案页面
		if (SecurityType != null && !"".equals(SecurityType)
				&& "0".equals(SecurityType)) {
			intent4.putExtra("SecurityType", SecurityType);
			intent4.putExtra("SignNo", SignNo);
			intent4.putExtra("phone_num", phone_num);
			intent4.setClass(BindPhoneStep1Activity.this,
					PwdTipQuestionActivity.class);
			startActivity(intent4);
			finish();
		}
		// 如果是1 ---跳转：支付宝验证界面
		else if (SecurityType != null && !"".equals(SecurityType)
				&& "1".equals(SecurityType)) {
			intent4.putExtra("SecurityType", SecurityType);
			intent4.putExtra("SignNo", SignNo);
			intent4.putExtra("phone_num", phone_num);
			intent4.setClass(BindPhoneStep1Activity.this,
					AliapayValidateActivity.class);
			startActivity(intent4);
			finish();
		}
	}

}
