/*
 * Lock screen that checks a drawn gesture against the code stored for the current user and
 * throttles wrong attempts. initView loads the user's GestureInfo row, restores the error count
 * and last lock time, and builds a GestureContentView whose CheckListener callbacks update that
 * row. A success clears the lock state and finishes. Failures count up and, after five wrong tries
 * (or one while the stored error status is off), store a lock time and start a countdown.
 * startTimer runs a background thread that decrements waitingSeconds every second and posts
 * START_TIMER or STOP_TIMER to childHandler, which updates the tip text on the main thread.
 */
package com.britenix.android.game5173.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.c.storage.HotGameDb;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.info.ForgetPasswordConfig;
import com.britenix.android.game5173.model.GestureInfo;
import com.britenix.android.game5173.utils.PhoneInfoUtils;
import com.britenix.android.game5173.utils.PxtoDipUtils;
import com.britenix.android.game5173.view.GestureCallbacks;
import com.britenix.android.game5173.view.GestureContentView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GestureVerifyActivity extends BaseActivity {
	private FrameLayout mGestureContainer;
	private GestureContentView mGestureContentView;
	private TextView text_tip,login_other;
	private LinearLayout forget_layout;
	private ImageView logo_iv;
	private TextView text_reset;
	/**
	 * code is the stored input code handed to GestureContentView; from comes from the launching
	 * intent and may be null.
	 */
	private String code="",from="";
	/**
	 * lastTime holds a "yyyy-MM-dd HH:mm:ss" string, or is empty when no lock is stored;
	 * error_status is compared against "on" and "off".
	 */
	String  lastTime,error_status;
	private int error_times,retry;
	private int count=0;//尝试次数
	private String curTime="";//当前时间
	/**
	 * Lock length in seconds: 300, i.e. five minutes.
	 */
	private int defalut_times=300;//倒计时多久后恢复
	Date before_time = null;
	/**
	 * Whole seconds between the stored lock time and now; stays 0 if no lock time was parsed.
	 */
	private int seconds=0;//距上次锁定的秒数
	private boolean is_start=true;
	/**
	 * volatile because onDestroy writes it on the main thread while the timer thread reads it on
	 * every loop pass.
	 */
	private volatile boolean destroyed=false;
	float scale,scaleDpi;//DPI获取
	private static final int START_TIMER=192;
	private static final int STOP_TIMER=193;
	private List<GestureInfo> myList=null;
	private String userId="";
	private int dialogwidth;
	/**
	 * Created during construction on the main thread, so its messages are handled on the main
	 * looper and may touch views.
	 */
	Handler childHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_TIMER:
				// Shows the remaining seconds in red, e.g. "180 秒后重试".
				text_tip.setText(waitingSeconds+" 秒后重试");
				text_tip.setTextColor(0xFFC70C1E);
				break;
			case STOP_TIMER:
				text_tip.setText("请绘制手势密码");
				text_tip.setTextColor(0xFF666666);
				// Ends a lock: restores the normal prompt, resets the pattern view at once and
				// puts waitingSeconds back to 300 for the next lock.
				mGestureContentView.resetAfterDelay(0, 0);
				waitingSeconds=defalut_times;
				break;
			default:
				break;
			}
		}
	};
	private Dialog gestureDialog=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate_gesture);
		getParamter();
		initView();
	}
	private void getParamter() {
		Intent intent=getIntent();
		if(intent!=null){
			from=intent.getStringExtra("from");
		}
		
	}
	/**
	 * Remaining lock time in seconds, written by the timer thread and by the failure callback and
	 * read by childHandler.
	 */
	int waitingSeconds;
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dialogwidth = (dm.widthPixels) * 5 / 6;
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		text_tip = (TextView) findViewById(R.id.text_tip);
		forget_layout=(LinearLayout) findViewById(R.id.forget_layout);
		logo_iv=(ImageView) findViewById(R.id.logo_iv);
		scale = this.getResources().getDisplayMetrics().density;  
		scaleDpi= this.getResources().getDisplayMetrics().densityDpi;  
		String model=PhoneInfoUtils.DeviceName();
		// Paddings are chosen from screen density and device model: density above 3 at 640 dpi,
		// density 3 at 480 dpi with one model string, or a default with 25 dp side padding.
		if(scale>3.0 &&  scaleDpi==640){
			mGestureContainer.setPadding(PxtoDipUtils.dip2px(GestureVerifyActivity.this, 30),PxtoDipUtils.dip2px(GestureVerifyActivity.this, 20), 0, 0);
			forget_layout.setPadding(0, PxtoDipUtils.dip2px(GestureVerifyActivity.this, 20), 0, 0);
		}else if(scale==3.0 && scaleDpi==480 && model.contains("MX4")){
			mGestureContainer.setPadding(PxtoDipUtils.dip2px(GestureVerifyActivity.this, 30),0, 0, 0);
			text_tip.setPadding(0, 0, 0, PxtoDipUtils.dip2px(GestureVerifyActivity.this, 10));
		}else{
			text_tip.setPadding(0, 0, 0, PxtoDipUtils.dip2px(GestureVerifyActivity.this, 15));
			mGestureContainer.setPadding(PxtoDipUtils.dip2px(GestureVerifyActivity.this, 25),0,PxtoDipUtils.dip2px(GestureVerifyActivity.this, 25), 0);
			if(model.contains("HTC M8St")){
				forget_layout.setPadding(0, 0, 0, PxtoDipUtils.dip2px(GestureVerifyActivity.this, 10));
			}else{
				forget_layout.setPadding(0, 0, 0, PxtoDipUtils.dip2px(GestureVerifyActivity.this, 30));
			}
		}
		userId=ActivityManagerTool.userPrefs.getString("userid", "");
		myList=HotGameDb.findAllByWhere3(GestureVerifyActivity.this,GestureInfo.class,"userId='"+userId+"'");
		// Lock time, error status and error count are restored from the first matching row.
		lastTime=myList.get(0).getIndex_lockTime();
		error_status=myList.get(0).getIndex_error_status();
		error_times=myList.get(0).getIndex_error_times();
		// With status on and 1 to 4 stored errors, counting resumes from the stored value and the
		// tip shows the tries left, e.g. 3 stored errors shows 2 left.
		if(!TextUtils.isEmpty(error_status) && "on".equals(error_status)){
			if(error_times>0 && error_times<5){
				count=error_times;
				text_tip.setText("密码错误，还可以再输入"+(5-error_times)+"次");
				text_tip.setTextColor(0xFFFF0000);
			}
		}
		
		// waitingSeconds becomes 300 minus the elapsed seconds, e.g. a lock stored 120 s ago
		// leaves 180. If parsing fails, before_time stays null and goBackStatus starts no timer.
		if(!TextUtils.isEmpty(lastTime)){
			try {
				before_time =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}  
			if(before_time!=null){
				seconds=(int) ((new Date().getTime()-before_time.getTime())/1000);
			}
			 waitingSeconds=defalut_times-seconds;
		}
		text_reset=(TextView) findViewById(R.id.text_reset);
		text_reset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(GestureVerifyActivity.this, "GesturePassWordForgetSet");
				initGestureDialog();
			}
		});
		login_other=(TextView) findViewById(R.id.login_other);
		login_other.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching account clears the four login keys, broadcasts, opens
				// FragmentTabsActivity with from=verify, and opens login directly via toLogin
				// before finishing.
				Toast.makeText(GestureVerifyActivity.this, "您将退出登录！", 2000).show();
				ActivityManagerTool.userPrefs.edit()
				.putString("userid", "")
				.putString("user", "")
				.putString("Token", "")
				.putString("h_username", "")
				.commit();
				LocalBroadcastManager.getInstance(GestureVerifyActivity.this).sendBroadcast(
		                        new Intent(ForgetPasswordConfig.forgetPassword)); 
				Intent intent=new Intent(GestureVerifyActivity.this,FragmentTabsActivity.class);
				intent.putExtra("from", "verify");
				startActivity(intent);
				toLogin();
				finish();
			}
		});
		if(myList!=null && myList.size()>0){
			code=myList.get(0).getInputCode();
		}
		 mGestureContentView = new GestureContentView(GestureVerifyActivity.this, true,code,new GestureCallbacks.CheckListener() {
			 
				 @Override
				 public void onGestureCodeInput(String inputCode) {
				 }
				 @Override
				 public void checkedSuccess() {
					 text_tip.setText("解锁成功");
					 text_tip.setTextColor(0xFF999999);
					 mGestureContentView.resetAfterDelay(0, 0);
					 Toast.makeText(GestureVerifyActivity.this, "解锁成功", 1000).show();
					 myList.get(0).setIndex_lockTime("");
					 myList.get(0).setIndex_error_status("on");
					 myList.get(0).setIndex_error_times(0);
					 HotGameDb.update2(GestureVerifyActivity.this,myList.get(0),"userId='"+userId+"'");
					 if(!TextUtils.isEmpty(from) && "main".equals(from)){
						 ActivityManagerTool.getInstance().finishFragmentTabs();
						 Intent intent=new Intent(GestureVerifyActivity.this,FragmentTabsActivity.class);
						 startActivity(intent);
					 }
					 finish();
				 }

				 @Override
				 public void checkedFail() {
					 // The incremented count is saved before any branching, so the row always
					 // holds the latest failure count.
					 count++;
					 myList.get(0).setIndex_error_times(count);
					 HotGameDb.update2(GestureVerifyActivity.this,myList.get(0),"userId='"+userId+"'");
					 if(myList!=null && myList.size()>0 && "on".equals(myList.get(0).getIndex_error_status())){
						 // With status on, the fifth failure locks the screen: the countdown
						 // restarts at 300, count resets, the current time is stored as the lock
						 // time and the status turns off.
						 if(count==5){//输错5次
								 waitingSeconds=defalut_times;
								 count=0;
								 mGestureContentView.resetAfterDelay(1300, 1);
								 startTimer();
								 curTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());//获取当前时间
								 myList.get(0).setIndex_lockTime(curTime);
								 myList.get(0).setIndex_error_status("off");
								 HotGameDb.update2(GestureVerifyActivity.this,myList.get(0),"userId='"+userId+"'");
						 }else{
							 mGestureContentView.resetAfterDelay(1300, 0);
						 }
					 }else{
						 // With status off, a single wrong try locks the screen again for another
						 // 300 seconds.
						 if(count==1){//输错一次锁定
							 curTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());//获取当前时间
							 myList.get(0).setIndex_lockTime(curTime);
							 HotGameDb.update2(GestureVerifyActivity.this,myList.get(0),"userId='"+userId+"'");
							 waitingSeconds=defalut_times;
							 count=0;
							 mGestureContentView.resetAfterDelay(1300, 1);
							 startTimer();
						 }else{
							 mGestureContentView.resetAfterDelay(1300, 0);
						 }
					 }
					 text_tip.setVisibility(View.VISIBLE);
					 // retry is normally 5 minus count, e.g. count 2 gives 3. On the fifth failure
					 // the row still holds 5, since it was written before count was reset, so
					 // retry is 0 and the five-failures toast appears.
					 retry=myList.get(0).getIndex_error_times()==5?0:5-count;
					 // When the screen opened with 1 to 4 stored errors and status not off, retry
					 // follows error_times instead, e.g. opened with 2 errors, one more failure
					 // gives 3 and retry 2.
					 if(waitingSeconds>0 && (TextUtils.isEmpty(error_status) || !"off".equals(error_status)) && error_times>0 && error_times<5){
						 error_times=error_times+1;
						 retry=5-error_times;
					 }
					 if(retry>=0){
						 if(retry==0){
							 Toast.makeText(GestureVerifyActivity.this, "您已5次输错密码，请5分钟后再试", Toast.LENGTH_LONG).show();
						 }
						 // The remaining-tries text is shown only while the row's status is on;
						 // otherwise only "密码错误" is shown.
						 if(myList!=null && myList.size()>0 && "on".equals(myList.get(0).getIndex_error_status())){
							 text_tip.setText("密码错误，还可以再输入"+retry+"次");
						 }else{
							 text_tip.setText("密码错误");
						 }
					 }
					 text_tip.setTextColor(0xFFFF0000);
					 Animation shake = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);//加载动画资源 
					 text_tip.startAnimation(shake); //开始动画
				 }
		 });
		// Resumes a lock still running from the stored lock time before the pattern view is
		// attached.
		if(is_start){
			 goBackStatus();
			 is_start=false;
		}
		 mGestureContentView.attachTo(mGestureContainer);
	}
	/**
	 * 启动时（from为main）还没有首页接收忘记密码广播，直接打开登录
	 */
	private void toLogin(){
		if("main".equals(from)){
			Intent login=new Intent(GestureVerifyActivity.this,LoginActivity.class);
			login.putExtra("from", "index");
			startActivity(login);
		}
	}
	/**
	 * Whatever the error status, if a lock time was parsed and fewer than 300 s have passed, the
	 * countdown restarts from the remaining seconds, e.g. locked 60 s ago gives 240.
	 */
	private void goBackStatus(){
			waitingSeconds=defalut_times-seconds;
			 if(before_time!=null && waitingSeconds>0){
				    if(!TextUtils.isEmpty(error_status)  &&  "off".equals(error_status)){
				   	  count=0;
				 	  startTimer();
				 	  mGestureContentView.resetAfterDelay(1300, 1);
				    }else{
				   	 count=0;
				 	 startTimer();
				 	 mGestureContentView.resetAfterDelay(1300, 1);
				    }
				 }
	}
		/**
		 * 开启定时器
		 */
		private void startTimer(){
			// Each call starts a new thread. It posts one update at once, then decrements
			// waitingSeconds every second. It stops when the count reaches 0 or the activity is
			// destroyed, and posts STOP_TIMER only in the first case.
			new Thread(){
				@Override
				public void run() {
					childHandler.sendMessage(childHandler.obtainMessage(START_TIMER));
					while((true)){
						try {
							sleep(1000);
							waitingSeconds--;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(waitingSeconds==0 || destroyed){//5分钟
							break;
						}
						childHandler.sendMessage(childHandler.obtainMessage(START_TIMER));
					}
					if(!destroyed){
						childHandler.sendMessage(childHandler.obtainMessage(STOP_TIMER));
					}
				};
			}.start();
		}
		
		@Override
		public void getAccessSucCallback() {
		}
		@Override
		public void initPages() {
			
		}
		@Override
		public void onClickListener(View v) {
			
		}
		@Override
		protected void onDestroy() {
			// destroyed is set first so the timer thread stops posting. Pending messages are then
			// dropped so the handler does not update views after destruction.
			destroyed=true;
			childHandler.removeCallbacksAndMessages(null);
			super.onDestroy();
		}
		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key is consumed, so this screen cannot be left without unlocking or logging
			// out.
			if(keyCode==KeyEvent.KEYCODE_BACK){
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		/**
		 * Same confirm dialog as the settings screen, but confirming also calls toLogin and
		 * finishes this activity instead of dismissing the dialog.
		 */
		private void initGestureDialog(){
			if(gestureDialog==null){
				gestureDialog = new Dialog(this, R.style.MyDialog);
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.dialog_phone_used, null);
				TextView title_tv=(TextView) view.findViewById(R.id.title_tv);
				title_tv.setText("您的手势密码将关闭，且账号退出登录");
				Button login_btn = (Button) view.findViewById(R.id.login_btn);
				login_btn.setText("确定");
				login_btn.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(GestureVerifyActivity.this, "GesturePassWordForgetSetSuccess");
						if(myList!=null && myList.size()>0){
							HotGameDb.delete2(GestureVerifyActivity.this,myList.get(0));
						}
						ActivityManagerTool.userPrefs.edit()
						.putString("userid", "")
						.putString("user", "")
						.putString("Token", "")
						.putString("h_username", "")
						.commit();
						LocalBroadcastManager.getInstance(GestureVerifyActivity.this).sendBroadcast(
		                        new Intent(ForgetPasswordConfig.forgetPassword)); 
						Intent intent=new Intent(GestureVerifyActivity.this,FragmentTabsActivity.class);
						intent.putExtra("from", "verify");
						startActivity(intent);
						toLogin();
						finish();
					}
				});
				Button cancle_btn=(Button) view.findViewById(R.id.cancle_btn);
				
				cancle_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gestureDialog.dismiss();
					}
				});
				gestureDialog.show();
				gestureDialog.getWindow().setContentView(view);
				gestureDialog.getWindow().setLayout(dialogwidth, LayoutParams.WRAP_CONTENT);
			}else{
				gestureDialog.show();
			}
		}
}
