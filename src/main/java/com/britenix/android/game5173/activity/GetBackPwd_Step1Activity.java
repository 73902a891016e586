/*
 * Collects the account name for the first password-recovery step and asks GetPwdLogicUtils to
 * check it. Results come back as message codes on childHandler. A successful check passes SignNo
 * and MaskedMobile to GetPwd_Step2Activity and closes this screen. Other codes show a toast, open
 * TipPwdActivity, fetch a token or retry the check. The flag field is cleared after a notice toast
 * and set again by any edit, so repeated taps on an empty field show the notice only once. Time on
 * the page, from the latest onResume to onDestroy, is reported through GALogicUtils.
 */
package com.britenix.android.game5173.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.ForGetUserHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.GetPwdLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

/**
 * 找回密码Step1，输入账号
 */
public class GetBackPwd_Step1Activity extends BaseActivity implements
		View.OnClickListener {

	private TextView submit_tv,title_tv;
	//返回
	private RelativeLayout back_iv;
	//输入账号
	private EditText account_et;
	private String account;
	private String token;
	/**
	 * Filled by checkUserName when the input is empty, then shown as a toast by onClick.
	 */
	String noticeText; //信息提示

	GetPwdLogicUtils utils = null;//逻辑业务类
	ForGetUserHandler userHandler = null;//未登录用户Handler
	GALogicUtils gaUtils=null;
	DialogUtils dialogUtils=null;
	//避免重复弹出输入提示
	boolean flag = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);// 保存Activity到management
		gaUtils=new GALogicUtils(this, childHandler);
		setContentView(R.layout.activity_get_pwd);
		initPages();
		// Must run before any click, since onClick and childHandler both call utils.CheckUser.
		getBaseRequestPara();
		dialogUtils=new DialogUtils(this);
	}
	private long inTime;
	private long outTime;
	private long usedTime;
	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume, so the reported time counts only from the latest return to this
		// page.
		inTime=System.currentTimeMillis();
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
		outTime=System.currentTimeMillis();
		// Whole minutes by integer division: 150000 ms gives 150000/1000/60 = 2, and any stay
		// under 60 s gives 0.
		usedTime=(outTime-inTime)/1000/60;
		//对离开该页面的行为统计
		gaUtils.userbehaviorstat("离开找回密码页面", String.valueOf(usedTime), "");
		ActivityManagerTool.getInstance();// 释放当期页面
		ActivityManagerTool.removeActivity(this);
	}

	/**
	 * 初始化页面
	 */
	@Override
	public void initPages() {
		title_tv=(TextView)findViewById(R.id.title_tv);
		title_tv.setText("找回密码");
		//输入账号
		account_et=(EditText)findViewById(R.id.account_et);
		submit_tv=(TextView)findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
		back_iv=(RelativeLayout)findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);

		//账号输入监视
		account_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Any edit re-arms the empty-input notice in onClick.
				flag = true;
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}


			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	/**
	 *  获取通信基础参数
	 */
	private void getBaseRequestPara() {
		// Later CheckUser calls go through this new helper, which is wired to childHandler.
		utils = new GetPwdLogicUtils(token, childHandler);
	}


	/**
	 * 匿名内部类，处理子线程所处理的结果
	 */
	Handler childHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after finish() are ignored, so a closing page starts no toast
			// or new screen.
			if (!isFinishing()) {
				// Every result closes the progress dialog opened in onClick, including codes with
				// no case below.
				dialogUtils.closeProgressDialog();
				// Code 999 rebuilds utils and resends CheckUser with the last submitted account;
				// code 4 asks for a new token with childHandler as the callback target.
				switch (msg.what) {
				// 无网络时的提醒对话框
				case 5:
					NetworkUtils.netError(GetBackPwd_Step1Activity.this);
					break;
				//更新Token
				case 999:
					//重新设置Token
					getBaseRequestPara();
					//客户端通信失败后，再重新发起做一次请求
					utils.CheckUser(account);
					break;
				//更新Token
				case 4:
					//获取授权,并且有失败的回调
					GetRequestAndAccessUtils.getToken(true, childHandler);
					break;
					//找回账号
				case 1:
					userHandler=(ForGetUserHandler)msg.obj;
					// SignNo and MaskedMobile are only overwritten by non-empty values, so an
					// empty reply keeps whatever an earlier reply stored.
					if(userHandler.SignNo!=null&&!"".equals(userHandler.SignNo)){
						SignNo=userHandler.SignNo;
					}
					if(userHandler.MaskedMobile!=null&&!"".equals(userHandler.MaskedMobile)){
						MaskedMobile=userHandler.MaskedMobile;
					}
					// Step 2 reads both values from these extras, and finish() takes this screen
					// off the back stack.
					Intent intent=new Intent(GetBackPwd_Step1Activity.this,GetPwd_Step2Activity.class);
					intent.putExtra("SignNo", SignNo);
					intent.putExtra("MaskedMobile", MaskedMobile);
					startActivity(intent);
					finish();
					break;	
				  //用户不存在错误码 
				case 2:   	 
					  Toast.makeText(GetBackPwd_Step1Activity.this, "用户不存在", 2000).show();
				      break;
					//前往设置密保问题
				case 3:
					startActivity(new Intent(GetBackPwd_Step1Activity.this,TipPwdActivity.class));
					break;		
				}
			}
		}
	};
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
	/**
	 * Set from the check reply in childHandler and passed on to GetPwd_Step2Activity.
	 */
	String SignNo;
	String MaskedMobile;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_tv:	
			//统计：找回密码账号验证提交
			MobclickAgent.onEvent(this, "kUMGetAccountSecret");			closeInput();
			account=account_et.getText().toString();
			// checkUserName returns true when the account is empty, so this first branch is the
			// rejection path.
			if(checkUserName(account)){
				// Only the first tap after an edit shows the notice; flag stays false until the
				// text changes.
				if(flag){
					flag = false;
					Toast.makeText(this, noticeText, 2000).show();
						}
			}else{
				// With no network only the error dialog appears and no request is sent. Otherwise
				// the progress dialog stays open until childHandler gets a result.
				if (!NetworkUtils.isAccessNetwork(this) && !isFinishing()) {
					NetworkUtils.netError(this);
				} else {
					dialogUtils.openProgressDialog("正在提交验证，请稍候...");
					utils.CheckUser(account);
				}
			}
		
			break;

		case R.id.back_iv:
			// Back from this step opens LoginActivity, not the previous screen.
			startActivity(new Intent(this,LoginActivity.class));
			finish();
		break;
		default:
			break;
		}

	}
	
    /**
	 * 关闭键盘
	 */
	private void closeInput(){
		account_et.clearFocus();
		InputMethodManager imm = (InputMethodManager)(getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(account_et.getWindowToken(), 0); //强制隐藏键盘
	}
	
	/**
	 *  验证用户账号
	 * @param userName
	 * @return
	 */
	private boolean checkUserName(String userName){	
		// This local flag shadows the field. True means the name is missing: "" sets the notice
		// "请输入用户名" and returns true, while "abc" returns false.
		boolean flag=false;
		if(userName==null||"".equals(userName)){
			flag=true;
			noticeText = "请输入用户名";
		}
		return flag;
	}
	
	/**
	 *  重写对Back键的响应处理
	 */ 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens LoginActivity and finishes this screen, then still passes the key to the
		// superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			startActivity(new Intent(this,LoginActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
