/*
 * Builds the "my account" tab: rows that open the account-password, after-sales, feedback and
 * system-settings screens, a gesture-lock row, a trade-password row and a logout button. Logout
 * and the trade-password check run asynchronously through helper classes that report back to the
 * shared `handler`, which closes the progress dialog and then routes by `msg.what`. On each resume
 * the stored user name and the first gesture record for the current `userId` are reloaded to
 * refresh the header and the gesture on/off badge. On pause, the minutes spent on the page are
 * reported through `GALogicUtils`.
 */
package com.britenix.android.game5173.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.SixPwdHandler;
import com.easemob.chat.EMChatManager;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseFragment;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.LoginLogicUtils;
import com.velratro.android.business.logic.SixPwdManagerLogic;
import com.velratro.android.c.storage.HotGameDb;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.activity.ChangePwdActivity;
import com.britenix.android.game5173.activity.FeedBackActivity;
import com.britenix.android.game5173.activity.FragmentTabsActivity;
import com.britenix.android.game5173.activity.GestureEditActivity;
import com.britenix.android.game5173.activity.GestureManageActivity;
import com.britenix.android.game5173.activity.LoginActivity;
import com.britenix.android.game5173.activity.RoleManagerActivity;
import com.britenix.android.game5173.activity.SixPayGetMsgActivity;
import com.britenix.android.game5173.activity.SixPayUpForPwdActivity;
import com.britenix.android.game5173.activity.SysDesignActivity;
import com.britenix.android.game5173.model.GestureInfo;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

import java.util.List;

public class MyFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Set in `onAttach`, which runs before `onCreateView`, so the helpers built there receive a
	 * non-null host.
	 */
	FragmentTabsActivity activity;
	private String tag = MyFragment.class.getSimpleName();
	private View rootView = null;
	LoginLogicUtils loginLogicUtils = null;
	private TextView openCloseBtn,userNameTv = null;
	private String userName2 = "";
	private DialogUtils dialogUtils = null;
	/**
	 * Read once in `onCreateView`; later code re-reads the preference directly instead of this
	 * field.
	 */
	private boolean hasGesture = false;
	/**
	 * Reloaded only while the `gesture_add` preference is true; when it is false, the last loaded
	 * list, or null, stays in use.
	 */
	List<GestureInfo> gestureInfos = null;
	private LinearLayout shezhiLayout, yijianLayout, shouhouLayout;
	private TextView submitTv;
	private GALogicUtils gaLogicUtils = null;
	/**
	 * Stamped in `onResume` and `onPause`; `durationMinutes` is the whole-minute gap between them.
	 */
	private long resumeTime,pauseTime,durationMinutes;
	private SixPwdHandler sixPwdHandler;
	private LinearLayout accountPwdLayout;
	private LinearLayout sixPayPwdLayout;
	private SixPwdManagerLogic payPwdLogic;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// `handler` is a field initializer, so it already exists here; every helper built in this
		// method reports to it.
		gaLogicUtils = new GALogicUtils(activity, handler);
		rootView = inflater.inflate(R.layout.fragment_my, null);
		
		payPwdLogic = new SixPwdManagerLogic(activity, handler);
		
		//交易密码
		sixPayPwdLayout = (LinearLayout) rootView.findViewById(R.id.sixpaypwd);
		sixPayPwdLayout.setOnClickListener(this);
		//账号密码
		accountPwdLayout = (LinearLayout) rootView
				.findViewById(R.id.accountpwd);
		accountPwdLayout.setOnClickListener(this);
		//售后服务
		shouhouLayout = (LinearLayout) rootView
				.findViewById(R.id.shouhou_layout);
		shouhouLayout.setOnClickListener(this);
		//意见反馈
		yijianLayout = (LinearLayout) rootView.findViewById(R.id.yijian_layout);
		yijianLayout.setOnClickListener(this);
		//系统设置
		shezhiLayout = (LinearLayout) rootView.findViewById(R.id.shezhi_layout);
		shezhiLayout.setOnClickListener(this);
		//退出登录
		submitTv = (TextView) rootView.findViewById(R.id.submit_tv);
		submitTv.setOnClickListener(this);
		//用户名
		userNameTv = (TextView) rootView.findViewById(R.id.user_name);
		//是否添加手势密码
		hasGesture = ActivityManagerTool.getInstance().gestureAddPrefs.getBoolean("gesture_add", false);
		userId = ActivityManagerTool.userPrefs.getString("userid", "");
		if(hasGesture){
			gestureInfos = HotGameDb.findAllByWhere3(activity, GestureInfo.class, "userId='" + userId + "'");
		}
		//手势密码
		rootView.findViewById(R.id.gesture_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Re-reads the user and records at tap time, so a gesture set or removed on
				// another screen since creation is taken into account.
				userId = ActivityManagerTool.userPrefs.getString("userid", "");
				if(ActivityManagerTool.getInstance().gestureAddPrefs.getBoolean("gesture_add", false)){
					gestureInfos = HotGameDb.findAllByWhere3(activity, GestureInfo.class, "userId='" + userId + "'");
				}
				// Setup is needed when there is no record or the first record has an empty input
				// code; only the first record is ever examined.
				if(gestureInfos == null || gestureInfos.size() <= 0 || TextUtils.isEmpty(gestureInfos.get(0).getInputCode())){
					MobclickAgent.onEvent(activity, "GesturePassWordFirstSet");
					Intent nextIntent = new Intent(activity,GestureEditActivity.class);
					// Tags the editor as launched from this tab.
					nextIntent.putExtra("from", "my");
					startActivity(nextIntent);
				}else{
					startActivity(new Intent(activity,GestureManageActivity.class));
				}
			}
		});
		openCloseBtn = (TextView) rootView.findViewById(R.id.open_close_btn);
		loginLogicUtils = new LoginLogicUtils(handler);
		dialogUtils = new DialogUtils(activity);
		
		return rootView;
	}
	@Override
	public void onAttach(Activity activity) {
		// Any host other than `FragmentTabsActivity` throws `ClassCastException` here.
		this.activity = (FragmentTabsActivity) activity;
		super.onAttach(activity);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_tv:
			//用户行为统计--登录退出点击
			MobclickAgent.onEvent(activity,"loginOut");
			// Without a network no logout request is sent, so the stored session stays as is.
			if(NetworkUtils.isAccessNetwork(activity)){
				dialogUtils.openProgressDialog();
				loginLogicUtils.LoginOut();
				// The logout time is saved as soon as the request is sent, before the server
				// confirms it.
				ActivityManagerTool.commonPrefs.edit().putLong("logouttime", System.currentTimeMillis()).commit();
			}else{
				Toast.makeText(activity, "您现在没有联网！", 2000).show();
			}
			break;
		case R.id.sixpaypwd:
			dialogUtils.openProgressDialog();
    		// The outcome comes back on `handler` as message 140, 141 or 142, each of which closes
    		// this dialog.
    		payPwdLogic.ispaypasswordcheck(null);
			break;
		case R.id.accountpwd:
			startActivity(new Intent(activity, ChangePwdActivity.class));
			break;
		case R.id.shouhou_layout:
			Intent intent = new Intent(activity, RoleManagerActivity.class);
			// Passes an empty `info` extra when opening the role manager.
			intent.putExtra("info", "");
			startActivity(intent);
			break;
		case R.id.yijian_layout:
			startActivity(new Intent(activity, FeedBackActivity.class));
			break;
		case R.id.shezhi_layout:
			startActivity(new Intent(activity, SysDesignActivity.class));
			break;
		}
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so each result path dismisses the dialog opened by the
			// click.
			dialogUtils.closeProgressDialog();
			switch (msg.what) {
			case 1:
				Toast.makeText(activity, "您将退出登录!", 2000).show();
				// The chat-service logout is only attempted when a chat user name was stored.
				if (!ActivityManagerTool.userPrefs.getString("h_username", "").equals("")) {
					EMChatManager.getInstance().logout();
				}
				//退出登录成功，清空 userid user Token h_username
				ActivityManagerTool.userPrefs.edit()
				.putString("userid","")
				.putString("user","")
				.putString("Token","")
				.putString("h_username", "")
				.commit();
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.putExtra("from", "My");
				startActivity(intent);
				break;
			case 2:
				String errcode = (String) msg.obj;
				// Code 63 triggers a token refresh that reports to this same handler; any other
				// code only shows a timeout or error toast.
				if("63".equals(errcode)){
					GetRequestAndAccessUtils.getToken(true,handler);
				}else{
					Toast.makeText(activity, "网络超时或系统异常！", 2000).show();
				}
				break;
			case 999:
				// Retries the logout with a new helper bound to this handler. The dialog was
				// already closed above, so the retry runs without one.
				loginLogicUtils = new LoginLogicUtils(handler);
				loginLogicUtils.LoginOut();
				break;
			case 140:
				dialogUtils.closeProgressDialog();
				sixPwdHandler = (SixPwdHandler)msg.obj;
            	if(sixPwdHandler != null){
            		// "False" opens the screen that gets a message first, and "True" opens the
            		// password-update screen; any other value does nothing.
            		if (sixPwdHandler.BizResult.equals("False")) {
            			startActivity(new Intent(activity,SixPayGetMsgActivity.class));
            		}else if(sixPwdHandler.BizResult.equals("True")){
            			startActivity(new Intent(activity, SixPayUpForPwdActivity.class));
            		}
            	}
				break;
			case 141:
				dialogUtils.closeProgressDialog();
				String errorgoon = (String)msg.obj;
				if("63".equals(errorgoon)){
					GetRequestAndAccessUtils.getToken(true,handler);
				}else if("42".equals(errorgoon)||"51".equals(errorgoon)){
					Toast.makeText(activity, "访问超时或者系统异常，请重试", 2000).show();
				}else if("50".equals(errorgoon)){
					startActivity(new Intent(getActivity(), LoginActivity.class));
					Toast.makeText(activity, "登陆过期，请重新登陆", 2000).show();
				}else{
					Toast.makeText(activity, "获取失败", 2000).show();
				}
				break;
			case 142:
				dialogUtils.closeProgressDialog();
				NetworkUtils.netError(activity);
				break;
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		userName2 = ActivityManagerTool.getInstance().userPrefs.getString("user", "");
		// An empty stored name leaves the text view as it was, rather than blanking it.
		if(!TextUtils.isEmpty(userName2)){
			userNameTv.setText(userName2);
		}
		userId = ActivityManagerTool.userPrefs.getString("userid", "");
		if(ActivityManagerTool.getInstance().gestureAddPrefs.getBoolean("gesture_add", false)){
			gestureInfos = HotGameDb.findAllByWhere3(activity, GestureInfo.class, "userId='" + userId + "'");
		}
		// The badge shows "已开启" only if a first record exists and is switched on; both other cases
		// show the grey closed style.
		if(gestureInfos != null && gestureInfos.size() > 0){
			if(gestureInfos.get(0).isOpen_close()){
				openCloseBtn.setText("已开启");
				openCloseBtn.setTextColor(Color.WHITE);
				openCloseBtn.setBackgroundResource(R.drawable.open_ic);
			}else{
				openCloseBtn.setText("未开启");
				openCloseBtn.setTextColor(Color.parseColor("#999999"));
				openCloseBtn.setBackgroundResource(R.drawable.close_ic);
			}
		}else{
			openCloseBtn.setText("未开启");
			openCloseBtn.setTextColor(Color.parseColor("#999999"));
			openCloseBtn.setBackgroundResource(R.drawable.close_ic);
		}
		resumeTime = System.currentTimeMillis();
		MobclickAgent.onPageStart(tag);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		pauseTime = System.currentTimeMillis();
		// Integer division truncates, e.g. 150000 ms → 150 s → 2 minutes, and any stay under 60 s
		// reports 0.
		durationMinutes = (pauseTime - resumeTime) / 1000 / 60;
		gaLogicUtils.userbehaviorstat("离开我的模块", String.valueOf(durationMinutes), "");
		MobclickAgent.onPageEnd(tag);
	}
}
