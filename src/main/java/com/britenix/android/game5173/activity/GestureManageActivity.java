/*
 * Settings screen for the current user's gesture lock: a switch turns the stored gesture record on
 * or off, one row opens GestureEditActivity to redraw the pattern, and another row opens a confirm
 * dialog that deletes the record and logs the user out. initview reads the user id and the
 * gesture_add flag from preferences, and loads the user's GestureInfo rows into gestureList only
 * when the flag is set. The switch listener and the dialog both act on the first element of that
 * list, so when no row was loaded the switch changes nothing in storage.
 */
package com.britenix.android.game5173.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.c.storage.HotGameDb;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.info.ForgetPasswordConfig;
import com.britenix.android.game5173.model.GestureInfo;

import java.util.List;

public class GestureManageActivity extends BaseActivity implements OnClickListener{
	private ImageView back_iv;
	private TextView back_tv;
	private LinearLayout update_gesture,forget_gesture;
	private ToggleButton tb_notdisturb;
	/**
	 * Read from gestureAddPrefs in initview; while false the database is never queried and
	 * gestureList stays null.
	 */
	private boolean gesture_add=false;
	private String userId="";
	/**
	 * Rows from HotGameDb whose userId column matches userId; only index 0 is ever read, updated
	 * or deleted.
	 */
	private List<GestureInfo> gestureList=null;
	private Dialog gestureDialog=null;
	/**
	 * Five sixths of the screen width in pixels, e.g. a 1080 px wide screen gives 900; used as the
	 * dialog window width.
	 */
	private int dialogwidth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_manager);
		
		initview();
	}
	private void initview() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dialogwidth = (dm.widthPixels) * 5 / 6;
		update_gesture=(LinearLayout) findViewById(R.id.update_gesture);
	    forget_gesture=(LinearLayout) findViewById(R.id.forget_gesture);
		update_gesture.setOnClickListener(this);
		forget_gesture.setOnClickListener(this);
		back_iv=(ImageView) findViewById(R.id.back_iv);
		back_tv=(TextView) findViewById(R.id.back_tv);
		back_iv.setOnClickListener(this);
		back_tv.setOnClickListener(this);
		gesture_add=ActivityManagerTool.getInstance().gestureAddPrefs.getBoolean("gesture_add", false);
		userId=ActivityManagerTool.userPrefs.getString("userid", "");
		
		if(gesture_add){
			gestureList=HotGameDb.findAllByWhere3(GestureManageActivity.this,GestureInfo.class,"userId='"+userId+"'");
		}
		tb_notdisturb=(ToggleButton) findViewById(R.id.tb_notdisturb);
		
		// The initial switch position mirrors the stored open/close flag of the first row, and
		// shows off when no row was loaded.
		if(gestureList!=null && gestureList.size()>0){
			tb_notdisturb.setChecked(gestureList.get(0).isOpen_close());
		}else{
			tb_notdisturb.setChecked(false);
		}
		 // The listener is attached after setChecked, so setting the initial state neither logs an
		 // event nor writes the row back.
		 tb_notdisturb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					MobclickAgent.onEvent(GestureManageActivity.this, "GesturePassWordSwichOn");
				}else{
					MobclickAgent.onEvent(GestureManageActivity.this, "GesturePassWordSwichOff");
				}
				// The new state is saved to the matching row only when one exists; otherwise the
				// switch moves but nothing is stored.
				if(gestureList!=null && gestureList.size()>0){
					gestureList.get(0).setOpen_close(isChecked);
					HotGameDb.update2(GestureManageActivity.this,gestureList.get(0),"userId='"+userId+"'");
				}
			}
		});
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
	public void onClick(View v) {
		switch(v.getId()){
			// Tags the launch with from=manager for GestureEditActivity to read.
			case R.id.update_gesture:{
				MobclickAgent.onEvent(GestureManageActivity.this, "GesturePassWordReset");
				Intent intent=new Intent(GestureManageActivity.this,GestureEditActivity.class);
				intent.putExtra("from", "manager");
				startActivity(intent);
				break;
			}
			// Opens the confirmation dialog; the gesture record is deleted only if the user
			// confirms there.
			case R.id.forget_gesture:
				MobclickAgent.onEvent(GestureManageActivity.this, "GesturePassWordForgetSet");
				initGestureDialog();
				break;
			case R.id.back_tv:
			case R.id.back_iv:
				finish();
				break;
			default:
				break;
		}
	}
	/**
	 * Builds the dialog and its listeners on the first call; later calls only show the cached
	 * instance again.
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
					MobclickAgent.onEvent(GestureManageActivity.this, "GesturePassWordForgetSetSuccess");
					// On confirm, the gesture row is deleted first, then the login keys are
					// cleared, the forget-password broadcast is sent and FragmentTabsActivity is
					// started with from=verify.
					if(gestureList!=null && gestureList.size()>0){
						HotGameDb.delete2(GestureManageActivity.this,gestureList.get(0));
					}
					// commit writes the cleared values synchronously, so they are already stored
					// before the broadcast is sent.
					ActivityManagerTool.userPrefs.edit()
					.putString("userid", "")
					.putString("user", "")
					.putString("Token", "")
					.putString("h_username", "")
					.commit();
					LocalBroadcastManager.getInstance(GestureManageActivity.this).sendBroadcast(
	                        new Intent(ForgetPasswordConfig.forgetPassword)); 
					Intent intent=new Intent(GestureManageActivity.this,FragmentTabsActivity.class);
					intent.putExtra("from", "verify");
					startActivity(intent);
					gestureDialog.dismiss();
				}
			});
			Button cancle_btn=(Button) view.findViewById(R.id.cancle_btn);
			
			cancle_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					gestureDialog.dismiss();
				}
			});
			// The window content is replaced with the inflated view and sized to dialogwidth wide
			// with wrap-content height.
			gestureDialog.show();
			gestureDialog.getWindow().setContentView(view);
			gestureDialog.getWindow().setLayout(dialogwidth, LayoutParams.WRAP_CONTENT);
		}else{
			gestureDialog.show();
		}
	}
}
