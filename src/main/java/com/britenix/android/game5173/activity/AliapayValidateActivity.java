/*
 * Asks the user for a payment password and submits it through LoginLogicUtils.securityvalidate,
 * together with the SignNo token from the launching intent. The password is encrypted with
 * Rc4Cipher under encrKey and Base64-encoded first. Replies arrive in childHandler: 118 carries a
 * result number, 121 a status code, 345 moves on to BindPhoneNumberActivity2 with the phone number
 * and token, and 5 reports a network error. Time spent on the page is reported once through
 * GALogicUtils when the user leaves.
 */
package com.britenix.android.game5173.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.SafeTipHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.LoginLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.crypto.Rc4Cipher;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;

/***
 * 描述：支付宝密码验证
 */
public class AliapayValidateActivity extends BaseActivity implements OnClickListener {
	private ImageView jiantou_iv;//返回按钮
	private TextView login_tv;//返回文字
	private EditText pwd_et;//支付密码
	private TextView submit_tv;//提交按钮
	LoginLogicUtils utils=null;
	private Rc4Cipher rc4;
	/**
	 * The same key is used by both submit paths, the submit button and the 999 retry.
	 */
	String encrKey="RC4_KEY_PLACEHOLDER";
	String Token,rc4Pwd;//Token 登录标记
	SafeTipHandler safeHandler=null;
	/**
	 * Set in onResume; ga subtracts it from the leaving time to get the minutes spent on the page.
	 */
	private long inTime;
	private long outTime;
	private long usedTime;
	GALogicUtils gaUtils = null;
	String phone_num;//手机号码
	String pwd;
	Handler childHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!isFinishing()){
				switch (msg.what) {
				// Rebuilds utils with the current Token and submits the password last read in
				// onClick again, the same call the submit button makes.
				case 999:
					getBaseRequestPara();
					try {
						utils.securityvalidate(Token, "", "", rc4.encryptString(pwd, encrKey).toString());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				case 118:
					safeHandler=(SafeTipHandler) msg.obj;
					if(safeHandler!=null){
						String ResultNo = safeHandler.ResultNo;
						// Only -519 shows a message; -500, -517 and -518 are matched with empty
						// branches, and other codes are ignored.
						if(ResultNo!=null&&!"".equals(ResultNo)){
							if("-500".equals(ResultNo)){
							}else if("-517".equals(ResultNo)){
							}else if("-518".equals(ResultNo)){
							}else if("-519".equals(ResultNo)){
								Toast.makeText(AliapayValidateActivity.this, "支付密码错误！",2000).show();
							}
						}
					}
					break;
				case 345:
					Intent intent=new Intent(AliapayValidateActivity.this,BindPhoneNumberActivity2.class);
					intent.putExtra("phone_num", phone_num);
					intent.putExtra("SignNo", Token);
					startActivity(intent);
					break;
				case 121:
					safeHandler=(SafeTipHandler) msg.obj;
					if(safeHandler!=null){
						String Status = safeHandler.Status;
						if(Status!=null&&!"".equals(Status)){
							// 63 asks for a new token with this handler, 41 or 52 mean a timeout
							// or server error, 50 means the login expired and opens LoginActivity,
							// and any other non-empty code shows a submit failure.
							if("63".equals(Status)){
								GetRequestAndAccessUtils.getToken(true,childHandler);
							}else if("41".equals(Status)||"52".equals(Status)){
								Toast.makeText(AliapayValidateActivity.this, "访问超时或服务器异常！",2000).show();
							}else if("50".equals(Status)){
								Toast.makeText(AliapayValidateActivity.this, "登陆超时！",2000).show();
								startActivity(new Intent(AliapayValidateActivity.this,LoginActivity.class));
							}else{
								Toast.makeText(AliapayValidateActivity.this, "提交失败！",2000).show();
							}
						}
					}
					break;
				case 5://网络错误
					NetworkUtils.netError(AliapayValidateActivity.this);
					break;
				default:
					break;
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);
		gaUtils = new GALogicUtils(AliapayValidateActivity.this, childHandler);
		setContentView(R.layout.activity_bind_phone_pwd);
		rc4=new Rc4Cipher();
		initPages();
		getParaInfo();
		// Called after getParaInfo so that LoginLogicUtils receives the token taken from the
		// intent.
		getBaseRequestPara();
	}
	/***
	 * 获取参数
	 * */
	private void getParaInfo(){
		Intent intent=getIntent();
		if(intent!=null){
			Token = intent.getStringExtra("SignNo");
			phone_num=intent.getStringExtra("phone_num");
		}
	}
	private void getBaseRequestPara(){
		utils=new LoginLogicUtils(AliapayValidateActivity.this, Token,childHandler);
	}
	@Override
	public void initPages() {
		jiantou_iv=(ImageView)findViewById(R.id.jiantou_iv);
		login_tv=(TextView)findViewById(R.id.login_tv);
		jiantou_iv.setOnClickListener(this);
		login_tv.setOnClickListener(this);
		pwd_et=(EditText)findViewById(R.id.pwd_et);
		submit_tv=(TextView)findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(this);
		pwd_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit re-arms the empty-password warning, so it shows at most once between
				// changes.
				flag=true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}
	@Override
	public void onClickListener(View v) {
	}
	@Override
	public void getAccessSucCallback() {
	}
	boolean flag=true;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jiantou_iv:
		case R.id.login_tv:
			ga();
			this.finish();
			break;
		case R.id.submit_tv:
			pwd=pwd_et.getText().toString();
			if(pwd!=null&&!"".equals(pwd)){
				// Submits when the network is reachable or the activity is finishing; otherwise
				// NetworkUtils.netError is shown and nothing is sent.
				if(NetworkUtils.isAccessNetwork(AliapayValidateActivity.this)||isFinishing()){
					try {
						utils.securityvalidate(Token, "", "", rc4.encryptString(pwd, encrKey).toString());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else{
					NetworkUtils.netError(this);
				}
			}else{
				if(flag){
					flag=false;
					Toast.makeText(this, "请输入支付密码！", 2000).show();
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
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
		ga();
		ActivityManagerTool.getInstance().removeActivity(this);
	}
	/**
	 * Set by the first ga call, so leaving by the back control and then reaching onDestroy reports
	 * only once.
	 */
	private boolean gaReported=false;
	private void ga(){
		if(gaReported){
			return;
		}
		gaReported=true;
		outTime = System.currentTimeMillis();
		// Whole minutes by integer division: a stay of 150000 ms gives 150000 / 1000 / 60 = 2, and
		// a stay under a minute reports 0.
		usedTime = (outTime-inTime)/1000/60;
		gaUtils.userbehaviorstat("离开支付宝验证页面", String.valueOf(usedTime), "");
	}
}
