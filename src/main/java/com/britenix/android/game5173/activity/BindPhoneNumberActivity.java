/*
 * Screen for binding a phone number with an SMS code. It reads SignNo from the Intent into token,
 * checks the phone number locally with PhoneInfoUtils, and then asks LoginLogicUtils to send a
 * code; the entered code is submitted with FacilityBindMobile. Replies arrive on childHandler,
 * which first closes the progress dialog and then shows errors or offers a forced-bind dialog
 * (114). The handler also rebuilds LoginLogicUtils (999), runs the resend countdown, and on 119
 * saves the login info and opens FragmentTabsActivity.
 */
package com.britenix.android.game5173.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.ValidateHandler;
import com.android.library.handler.ValidateMobileHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.LoginLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;

/**
 * 提示绑定手机
 *
 */
public class BindPhoneNumberActivity extends BaseActivity implements OnClickListener{
	private RelativeLayout back_iv;//返回按钮
	private Button validate_btn;//验证按钮
	private EditText phone_et;//手机号码
	private EditText validate_et;//输入验证
	private TextView submit_tv;//提交按钮
	private int dialogwidth;
	/**
	 * Built once in showDialog and reused on later calls.
	 */
	private Dialog tipDialog;
	
	PhoneInfoUtils phoneUtils = null;
	LoginLogicUtils utils = null;
	DialogUtils dialogUtils = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		
		initPages();//初始化控件
		
		phoneUtils = new PhoneInfoUtils();
		dialogUtils = new DialogUtils(this);
		//初始化参数
		getBaseRequestPara();
		
		getParaInfo();
	}
	
	String token;
	
	/**
	 * 获取参数
	 */
	private void getParaInfo(){
		if(this.getIntent()!=null){
			// token is passed to every LoginLogicUtils request on this screen.
			token = this.getIntent().getStringExtra("SignNo");
		}
	}
	
	/**
	 * 获取基本参数信息
	 */
	private void getBaseRequestPara(){
		// Also run again from case 999 to rebuild the utility.
		utils = new LoginLogicUtils(BindPhoneNumberActivity.this, token, childHandler);
	}
	
	@Override
	public void initPages() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Multiplying before dividing keeps precision: 1080 px gives 5400 / 6 = 900.
		dialogwidth = dm.widthPixels * 5/6;
		
		back_iv = (RelativeLayout)findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		
		phone_et = (EditText)findViewById(R.id.phone_et);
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
	String phone_num;
	String noticeText;
	String validate;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_iv ://返回按钮
				startActivity(new Intent(BindPhoneNumberActivity.this, LoginActivity.class));
				break;
			case R.id.validate_btn ://验证按钮
				//如果手机号码不正确给予提示
				phone_num = phone_et.getText().toString();
				// checkPhone returns true on failure and leaves the reason in noticeText.
				if(checkPhone(phone_num)){
					Toast.makeText(this, noticeText, 2000).show();
				}else{
					// The third argument is true for this normal send; the force-bind button in
					// showDialog sends false.
					utils.FacilityValidateMobile(phone_num, "", true, token);
					Toast.makeText(this, "短信验证码已发送，有效期15分钟", 2000).show();
				}
				break;
			case R.id.submit_tv ://提交信息 
				//提交短信验证码
				validate = validate_et.getText().toString().trim();
				// The code is trimmed, so whitespace-only input counts as empty.
				if(validate!=null&&(!"".equals(validate))){
					utils.FacilityBindMobile(validate, token);
					// The progress dialog is closed by the next childHandler message of any kind.
					dialogUtils.openProgressDialog("正在提交验证，请稍后...");
				}else{
					Toast.makeText(this, "请输入验证码", 2000).show();
				}
				break;
		}
	}
	
	/**
	 * 验证手机号码
	 * @param pNum 手机号码
	 * @return true 失败
	 */
	private boolean checkPhone(String pNum){
		// Starts as a failure and is cleared only when the number is non-empty and passes
		// phoneValidate.
		boolean flag = true;
		if(pNum==null||"".equals(pNum)){
			noticeText = "请输入手机号码";
		}else{
			if(!PhoneInfoUtils.phoneValidate(pNum)){
				noticeText = "手机号码格式不正确";
			}else{
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * 弹出提示框
	 */
	private void showDialog(){
		// The dialog and its listeners are created only once; later calls just show it again.
		if(tipDialog==null){
			tipDialog = new Dialog(this,R.style.MyDialog);
			//填充对话框的布局
			View inflate = getLayoutInflater().inflate(R.layout.activity_bind_tip, null);
				
			Button replace_btn = (Button) inflate.findViewById(R.id.replace_btn);
			//初始化按钮及其事件
			replace_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//更换手机：将输入框置为空
					phone_et.setText("");
					tipDialog.dismiss();
				}
			});
			Button bind_btn = (Button) inflate.findViewById(R.id.bind_btn);
			bind_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//绑定手机：强制绑定
					utils.FacilityValidateMobile(phone_num, "", false, token);
					tipDialog.dismiss();
				}
			});
				
			tipDialog.show();
			// The content view is set after show(), on the dialog's window.
			tipDialog.getWindow().setContentView(inflate);
			
			 //设置宽，高自适应
			 tipDialog.getWindow().setLayout(dialogwidth, -2);
		}else{
			tipDialog.show();
		}
		
	}
	
	Handler childHandler = new Handler(){
		public void handleMessage(Message msg) {
			//关闭弹出框
			dialogUtils.closeProgressDialog();
			if(isFinishing()){
				return;
			}
			
			switch(msg.what){
				case 5 ://网络异常
					NetworkUtils.netError(BindPhoneNumberActivity.this);
					break;
				case 114 ://绑定手机：需要强制绑定
					showDialog();
					break;
				case 116 ://短信发送失败
					Toast.makeText(BindPhoneNumberActivity.this, "短信发送失败", 2000).show();
					break;
				case 117 ://手机号码无效
					Toast.makeText(BindPhoneNumberActivity.this, "您输入的手机号码无效", 2000).show();
					break;
				case 118 ://给予提示
					ValidateMobileHandler temp_validateMobileHandler = (ValidateMobileHandler)msg.obj;
					String temp = temp_validateMobileHandler.ResultDescription;
					// Skips a missing or empty description and also the literal text "null".
					if(temp!=null&&!"".equals(temp)&&!"null".equals(temp)){
						Toast.makeText(BindPhoneNumberActivity.this, temp, 2000).show();
					}
					break;
				case 119 ://绑定手机：成功
					Toast.makeText(BindPhoneNumberActivity.this, "恭喜，绑定手机成功", 2000).show();
					//保存用户数据
					utils.SaveUserLoginInfo(validateHandler, BindPhoneNumberActivity.this, null);
					
					//进入主页面
					//销毁FragmentTabsActivity
					ActivityManagerTool.getInstance().finishFragmentTabs();
					Intent tabsIntent = new Intent(BindPhoneNumberActivity.this, FragmentTabsActivity.class);
					startActivity(tabsIntent);
					
					break;
				case 121 ://短信验证码错误
					Toast.makeText(BindPhoneNumberActivity.this, "短信验证码错误", 2000).show();
					break;
				case 122 ://绑定手机：收验证码失败
					validateHandler = (ValidateHandler)msg.obj;
					if(validateHandler!=null){
						String description = validateHandler.ResultDescription;
						if(description!=null&&!"".equals(description)&&!"null".equals(description)){
							Toast.makeText(BindPhoneNumberActivity.this, description, 2000).show();
						}
					}else{
						if (validateHandler != null && "63".equals(validateHandler.ResultNo)) {
							GetRequestAndAccessUtils.getToken(true, childHandler);
						}
					}
					break;
					
				case 999 ://重新获取签名accessToken
					getBaseRequestPara();
					break;
			case 192 ://开始计时
				validate_btn.setText("("+waitingSeconds+"秒)重新发送");
				validate_btn.setEnabled(false);// 设置按钮为灰色，这时是不能点击的
				break;

			case 193 ://重新开始
					waitingSeconds = 60;
					validate_btn.setText("重新发送");
					validate_btn.setEnabled(true);
					break;
			// Resets the count and starts a new countdown.
			case 113 ://重新开始倒计时
				waitingSeconds = 60;
				startTimer();
				break;
			default : break;
			}
		}
	};
	
	/**
	 * 设置倒计时
	 */
	int waitingSeconds;
	private Thread timerThread;
	private void startTimer(){
			// Interrupting the old thread makes its sleep throw; that loop breaks, so only one
			// countdown posts ticks.
			if(timerThread!=null){
				timerThread.interrupt();
			}
			timerThread = new Thread(){
				public void run() {
					childHandler.sendMessage(childHandler.obtainMessage(192));
				while(true){
					try {
						Thread.sleep(1000);
						waitingSeconds--;
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
					// Using <= ends the countdown even if the count drops below zero.
					if(waitingSeconds<=0){
						childHandler.sendMessage(childHandler.obtainMessage(193));
						break;
					}
					childHandler.sendMessage(childHandler.obtainMessage(192));
					}
				};
			};
			timerThread.start();
	}
	
	/**
	 * Assigned only in case 122 and passed to SaveUserLoginInfo in case 119.
	 */
	ValidateHandler validateHandler = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//友盟统计：手动
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		//友盟统计：手动
		MobclickAgent.onPause(this);
	}
}
