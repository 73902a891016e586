/*
 * Shows the signed-in user's delivery roles in a pull-to-refresh list, pages through them, and
 * deletes one after a confirmation dialog. Requests go through RoleManagerLogicUtils, whose
 * replies arrive as message codes on childHandler. That handler updates roles2, the adapter, and
 * the empty, no-network and list layouts. Paging state lives in the static AppConfig.pageIndex and
 * the static Count and sumPage, so onPause saves this screen's page and onResume restores it.
 * Token errors are retried: tip records in Request_ whether a load or a delete failed, and message
 * 999 replays that call.
 */
package com.britenix.android.game5173.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.SelectRoleHandler;
import com.android.library.handler.SelectRoleHandler.Role;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.RoleManagerLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.adapter.RoleListAdapter;
import com.britenix.android.game5173.info.AppConfig;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;
import com.britenix.android.game5173.view.SlidingDeleteListView;
import com.britenix.android.game5173.view.SlidingDeleteSlideView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoleManagerActivity extends BaseActivity implements View.OnClickListener,SlidingDeleteListView.PullListener{
	private ImageView back_iv;
	private TextView back_tv;
	private LinearLayout empty_layout,no_wifi,layout_list;
	private TextView refresh_btn,jg_line;
	
	private SlidingDeleteSlideView mLastSlideViewWithStatusOn;
	private SlidingDeleteListView f_lv;
	RoleManagerLogicUtils roleManagerLogicUtils=null;
	private ProgressBar prob=null;
	/**
	 * roles holds only the latest page from a reply. roles2 accumulates every page received; it is
	 * the list the adapter shows and the list that positions index into.
	 */
	List<Role> roles=new ArrayList<Role>();
	List<Role> roles2=new ArrayList<Role>();
	/**
	 * Copied from the 'info' intent extra. Only the value "selected" makes a row tap return a
	 * result.
	 */
	private String info;
	SelectRoleHandler roleHandler=null;
	RoleListAdapter roleAdapter=null;
	
	GALogicUtils gaUtils=null;//用户行为日志统计
	
	/**
	 * Maps the error code from a failed reply to a reaction. For "63" it stores v in Request_ (1
	 * for a failed load, 2 for a failed delete) and requests a new token on childHandler, whose
	 * 999 case replays that call. "50" opens the login screen, and any other code only shows a
	 * toast. A null code is ignored.
	 */
	private void tip(String root,int v){
		if(null!=root){
			if("63".equals(root)){
				Request_=v;
				GetRequestAndAccessUtils.getToken(true, childHandler);
			}else if("41".equals(root)){
				Toast.makeText(this, "访问超时或者系统异常，请重试",2000).show();
			}else if("50".equals(root)){
				Intent intent=new Intent(this, LoginActivity.class);
				startActivity(intent);
			}else if("51".equals(root)){
				Toast.makeText(this, "访问超时或者系统异常，请重试",2000).show();
			}else{
				Toast.makeText(this, "获取失败！",2000).show();
			} 
		}
	}
	/**
	 * current is the roles2 index of the last requested delete, and stays -1 until one is made.
	 * Request_ selects which call the 999 case replays.
	 */
	private int current=-1,Request_=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role_manager);
		ActivityManagerTool.getInstance().addActivity(this);
		gaUtils=new GALogicUtils(this, childHandler);
		initPages();
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); 		
		// The delete dialog is five sixths of the screen width, for example 1080*5/6 = 900 pixels.
		dialogwidth=displayMetrics.widthPixels*5/6;
	}
	
	Handler childHandler=new Handler(){
		public void handleMessage(Message msg) {
			// The progress bar is hidden for every message, whatever its code.
			prob.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				f_lv.stopRefresh();
				break;
			case 2:
				f_lv.stopLoadMore();
				break;
			case 3:
				Toast.makeText(RoleManagerActivity.this,"亲，没有更多了！", 2000).show();
				f_lv.stopLoadMore();
				break;
			// The logic helper is rebuilt before the replay. Request_ 1 reloads the current page;
			// any other value retries the delete at current.
			case 999:
				roleManagerLogicUtils=new RoleManagerLogicUtils(childHandler, prob);
				if(Request_==1){
					getRoleManager(AppConfig.pageIndex);
				}else {
					delete(current);
				}
				break;
			case 300://处理获取收货角色
				roleHandler=(SelectRoleHandler)msg.obj;
				if(roleHandler!=null){
					if(!TextUtils.isEmpty(roleHandler.Count)&&!"null".equals(roleHandler.Count)){
						// Count and sumPage change only when the reply carries a count that is
						// neither empty nor "null". sumPage rounds up: 25 roles with a page size
						// of 10 give 25/10+1 = 3 pages, while 20 roles give exactly 2.
						Count=Integer.parseInt(roleHandler.Count);
						sumPage = Count % AppConfig.pageSize == 0 ? Count
								/ AppConfig.pageSize : Count / AppConfig.pageSize+ 1;
					}
					
					roles=roleHandler.roles;
					if(roles!=null&&roles.size()>0){
						// New roles are appended to roles2, and a fresh adapter is bound to the
						// whole list each time. An empty page shows the empty state only when
						// nothing has been loaded before.
						roles2.addAll(roles);
						layout_list.setVisibility(View.VISIBLE);
						no_wifi.setVisibility(View.GONE);
						roleAdapter=new RoleListAdapter(RoleManagerActivity.this, roles2,new onSlideListener(),new onDeleteListen());
						f_lv.setAdapter(roleAdapter);
						roleAdapter.notifyDataSetChanged();
					}else if(roles2.isEmpty()){
						layout_list.setVisibility(View.GONE);
						Toast.makeText(RoleManagerActivity.this,"没有获取到收货角色",2000).show();
						empty_layout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 301:
				String froot=(String)msg.obj;
				tip(froot,1);
				break;
			case 302:
				Toast.makeText(RoleManagerActivity.this,"获取失败！", 2000).show();
				// After a failed load, the no-network layout is shown only if the device has no
				// network at that moment.
				if(!NetworkUtils.isAccessNetwork(RoleManagerActivity.this)){
					no_wifi.setVisibility(View.VISIBLE);
				}else{
					no_wifi.setVisibility(View.GONE);
				}
				break;
			case 303://删除成功
				
				Toast.makeText(RoleManagerActivity.this,"删除成功！", 2000).show();
				// The check skips removal when no delete was recorded or the index is past the
				// list's end. Removing the last role hides the list and the divider and shows the
				// empty layout, instead of refreshing the adapter.
				if(current!=-1&&current<roles2.size()){
					roles2.remove(current);
					if(roles2.size()==0){
						jg_line.setVisibility(View.GONE);
						f_lv.setVisibility(View.GONE);
						empty_layout.setVisibility(View.VISIBLE);
					}else{
						roleAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 304:
				String root=(String)msg.obj;
				tip(root,2);
				break;
			case 305:
				Toast.makeText(RoleManagerActivity.this,"网络超时！", 2000).show();
				break;
			case 777:
				Toast.makeText(RoleManagerActivity.this,"删除失败！", 2000).show();
			default:
				break;
			}
		}
	};
	
	@Override
	public void initPages() {
		// getExtras() must be non-null, so the screen must be started with an 'info' extra.
		info=getIntent().getExtras().getString("info");
		back_iv=(ImageView)findViewById(R.id.back_iv);
		back_tv=(TextView)findViewById(R.id.back_tv);
		back_iv.setOnClickListener(this);
		back_tv.setOnClickListener(this);
		empty_layout=(LinearLayout)findViewById(R.id.empty_layout);
		empty_layout.setVisibility(View.GONE);
		no_wifi=(LinearLayout)findViewById(R.id.no_wifi);
		refresh_btn=(TextView)findViewById(R.id.refresh_btn);
		refresh_btn.setOnClickListener(this);
		f_lv = (SlidingDeleteListView) findViewById(R.id.f_lv);
		f_lv.enablePullRefresh();
		f_lv.enablePullLoad();
		f_lv.setPullListener(this);
		f_lv.initPullState();
		jg_line=(TextView)findViewById(R.id.jg_line);
		layout_list=(LinearLayout)findViewById(R.id.layout_list);
		
		// Without network the list is hidden and the no-network layout is shown, but the first
		// page is still requested below.
		if(!NetworkUtils.isAccessNetwork(this)){
			layout_list.setVisibility(View.GONE);
			no_wifi.setVisibility(View.VISIBLE);
		}else{
			no_wifi.setVisibility(View.GONE);
		}
									
		prob=(ProgressBar)findViewById(R.id.prob);
		// Binds the adapter to the still-empty roles2 so the list has an adapter before the first
		// reply. The 300 case later replaces it.
		roleAdapter=new RoleListAdapter(RoleManagerActivity.this, roles2,new onSlideListener(),new onDeleteListen());
		f_lv.setAdapter(roleAdapter);
		f_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of roles2, so row position 1 maps to roles2 index
				// 0.
				int pos=position-1;
				Intent in =new Intent();
				in.putExtra("name", roles2.get(pos).Rolesname);
				in.putExtra("gm", roles2.get(pos).Gameid);
				// When info is not "selected", a tap does nothing.
				if (info.equals("selected")) {
					// Returns result code 29 with the role name and game id, then closes the
					// screen.
					RoleManagerActivity.this.setResult(29, in);
					finish();
				}
			}
			
		});
		
		//弹框dialog 进行确认 删除
		f_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				int pos=position-1;
				initDeleteDialog(pos);
				// Returning true consumes the long click.
				return true;
			}
		});
		
		if (roleManagerLogicUtils == null) {
			roleManagerLogicUtils = new RoleManagerLogicUtils(childHandler, prob);
		}

		getRoleManager(AppConfig.pageIndex);
	}

	private int dialogwidth;
	private Dialog deleteDialog;
	// position of the role the delete dialog currently refers to
	private int deletePosition;
	/**
	 * The dialog is built once and reused. deletePosition is overwritten on every call, so the
	 * confirm button deletes the most recently chosen role. Calling again while the dialog is
	 * showing only updates the position.
	 */
	private void initDeleteDialog(final int pos) {
		deletePosition=pos;
		if(deleteDialog==null){
			deleteDialog=new Dialog(this, R.style.MyDialog);
	  		View view=this.getLayoutInflater().inflate(R.layout.dialog_phone_used, null);
	  		TextView message_text=(TextView)view.findViewById(R.id.title_tv);
	  		message_text.setText("确定删除该收获角色吗？");
	  		Button login_btn=(Button)view.findViewById(R.id.login_btn);
	  		login_btn.setText("确定");
	  		login_btn.setOnClickListener(new View.OnClickListener(){
	  			@Override
	  			public void onClick(View v) {
	  				delete(deletePosition);
	  				deleteDialog.dismiss();
	  				
	  			}
	  		});
	  		Button cancle_btn=(Button)view.findViewById(R.id.cancle_btn);
	  		cancle_btn.setOnClickListener(new View.OnClickListener(){
	  			@Override
	  			public void onClick(View v) {
	  				deleteDialog.dismiss();
	  			}
	  		});
	  		// On first creation, the custom view and the width are applied to the window after
	  		// show().
	  		deleteDialog.show();
	  		deleteDialog.getWindow().setContentView(view);
	  		deleteDialog.getWindow().setLayout(dialogwidth, ViewGroup.LayoutParams.WRAP_CONTENT);	
		}else if(!deleteDialog.isShowing()){
			deleteDialog.show();
		}	
	}

	private void getRoleManager(int page) {
		// The page argument is not read. The request sends the static AppConfig.pageIndex and
		// pageSize as strings, so callers advance pageIndex before calling.
		roleManagerLogicUtils.GetRoleManager("roles", AppConfig.pageIndex + "",AppConfig.pageSize + "");
	}

	@Override
	public void onClickListener(View view) {
		
	}

	@Override
	public void getAccessSucCallback() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			RoleManagerActivity.this.finish();
			break;
		case R.id.back_tv:
			RoleManagerActivity.this.finish();
			break;
		case R.id.refresh_btn:
			// Shows the progress bar and reloads the current page. The 300 case then appends that
			// page to roles2.
			prob.setVisibility(View.VISIBLE);
			getRoleManager(AppConfig.pageIndex);
			break;
		
			
		default:
			break;
		}
	}
	private class onDeleteListen implements RoleListAdapter.OnDeleteListener{

		@Override
		public void onDelete(View view, int position) {
			// The adapter supplies the position itself, and it is passed to the dialog without the
			// minus-one offset used by long clicks.
			initDeleteDialog(position);
		}
	
	}
	private class onSlideListener implements SlidingDeleteSlideView.SlideCallback { 
	
		@Override
		public void onSlide(View view, int status) {
		}
	
	}
	private void delete(int position) {
		String gmid="";
		String areaid="";
		String serverid="";
		String rolename="";
		// If roles2 holds null at this position, all four fields are sent as empty strings. The
		// user id comes from the preferences held by ActivityManagerTool.
		if(roles2.get(position)!=null){
			Role role=roles2.get(position);
			gmid=role.Gameid;
			areaid=role.Areaid;
			serverid=role.Serverid;
			rolename=role.Rolesname;
		}
		roleManagerLogicUtils.deleteRoleManager("roles", ActivityManagerTool.userPrefs.getString("userid", ""), gmid, areaid, serverid, rolename);
		// Recorded so the 303 case removes this row and a 999 retry repeats this delete.
		current=position;
	}

	@Override
	public void onRefresh() {
		// While pages remain, pulling down also advances pageIndex and appends the next page. Once
		// pageIndex reaches sumPage, it only stops the refresh. Message 1 is sent right after the
		// request, so the header stops without waiting for the reply.
		if (AppConfig.pageIndex >= sumPage) {
			f_lv.setRefreshTime(PhoneInfoUtils.getShortTime(new Date()));
			childHandler.sendEmptyMessage(1);
		} else {
			f_lv.setRefreshTime(PhoneInfoUtils.getShortTime(new Date()));
			AppConfig.pageIndex++;
			getRoleManager(AppConfig.pageIndex);
			childHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onLoadMore() {
		// sumPage is 0 until a reply with a count arrives, so before that every load-more shows
		// the no-more toast. Otherwise the next page is requested, and message 2 stops the footer
		// at once.
		if (AppConfig.pageIndex >= sumPage) {
			childHandler.sendEmptyMessage(3);
		} else {
			AppConfig.pageIndex++;
			getRoleManager(AppConfig.pageIndex);
			childHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onScrollListener(int firstVisibleItem) {
		
	}

	@Override
	public void onScrollListenerBottom() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		inTime=System.currentTimeMillis();
		// pageIndex is static and shared with other screens. It is restored here to this screen's
		// page and reset in onDestroy.
		AppConfig.pageIndex=savedPageIndex;
		MobclickAgent.onResume(this);
	}
	
	private int savedPageIndex=1;
	@Override
	protected void onPause() {
		super.onPause();
		savedPageIndex=AppConfig.pageIndex;
		MobclickAgent.onPause(this);
	}

	private long inTime;
	private long outTime;
	private long usedTime;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared page index so the next screen that pages starts at page 1.
		AppConfig.pageIndex=1;
		outTime=System.currentTimeMillis();
		// Time since the last onResume in whole minutes, rounded down: 150000 ms gives 2, and
		// anything under 60 seconds gives 0.
		usedTime=(outTime-inTime)/1000/60;
		gaUtils.userbehaviorstat("离开收货角色页面", String.valueOf(usedTime),"");
		ActivityManagerTool.getInstance().removeActivity(this);
	}
	/**
	 * Static, so every instance of this screen shares the count and page total from the latest
	 * reply.
	 */
	public static int Count = 0;
	public static int sumPage;
}
