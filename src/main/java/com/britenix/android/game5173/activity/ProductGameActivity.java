/*
 * Lets the user narrow a product search by type, game, area, server and camp, then opens the
 * product list with those choices. Each level is picked in its own child activity started for a
 * result. onActivityResult tells the levels apart by result code and clears every level below the
 * one that changed. Choosing a game starts two background requests whose answers come back through
 * handler: one resolves the category id cccid and then opens area selection, the other shows or
 * hides the camp row. The confirm button goes on only once both a game id and cccid are set.
 */
package com.britenix.android.game5173.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.BigTypeHandler;
import com.android.library.handler.RaceHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.GameLogicUtils;
import com.velratro.android.business.logic.SearchGameLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

public class ProductGameActivity extends BaseActivity implements View.OnClickListener {
	private TextView back_tv,sure;
	private TextView tv_type,tv_game,tv_area,tv_server,tv_camp;
	private View select_type,select_games,select_area,select_serve,select_camp;
	/**
	 * Display names of the current choices, sent on to the product list.
	 */
	private String tvtypename,tvgamename,tvarea,tvserver,tvcamp;
	/**
	 * Ids of the current choices plus the product type ids from the intent or the type picker; an
	 * empty string means that level is unset.
	 */
	private String tvgameid,tvareaid,tvserverid,tvcampid,basictypeid,catetypeid;
	boolean isFirst=true;
	private GameLogicUtils utils;
	/**
	 * Category id, or ids joined by "|", resolved from the server for the chosen game; while it is
	 * empty, confirm shows a no-data toast instead of opening the list.
	 */
	private String cccid="";
	private Toast toast;
	private SearchGameLogicUtils sutils;
	private DialogUtils dialogUtils=null;
	private RaceHandler racehandler;
	private BigTypeHandler bigtypehandler;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_coin);
		initview();
		ActivityManagerTool.getInstance().addActivity(this);
	}

	private void initview() {
		utils=new GameLogicUtils(this);
		// Search results are posted to handler, so the handler cases below depend on this object.
		sutils=new SearchGameLogicUtils(handler);
		toast=Toast.makeText(this, "", 1000);
		dialogUtils=new DialogUtils(this);
		back_tv=(TextView) findViewById(R.id.back_tv);
		select_games=findViewById(R.id.select_games);
		select_area=findViewById(R.id.select_area);
		select_serve=findViewById(R.id.select_serve);
		select_camp=findViewById(R.id.select_camp);
		select_type=findViewById(R.id.select_type);
		sure=(TextView) findViewById(R.id.sure);
		tv_type=(TextView) findViewById(R.id.tv_type);
		tv_game=(TextView) findViewById(R.id.tv_game);
		tv_area=(TextView) findViewById(R.id.tv_area);
		tv_server=(TextView) findViewById(R.id.tv_server);
		tv_camp=(TextView) findViewById(R.id.tv_camp);
		
		select_games.setOnClickListener(this);
		select_area.setOnClickListener(this);
		select_serve.setOnClickListener(this);
		select_camp.setOnClickListener(this);
		select_type.setOnClickListener(this);
		sure.setOnClickListener(this);
		back_tv.setOnClickListener(this);
		// Type and game may be preset by the launching screen; with no game id the game picker
		// opens straight away below.
		basictypeid=getIntent().getStringExtra("basictype");
		catetypeid=getIntent().getStringExtra("CateType");
		tvgameid=getIntent().getStringExtra("tvgameid");
		tvgamename=getIntent().getStringExtra("tvname");
		// The "CateType" extra must be present because equals is called on it. A preselected game
		// has its category ids requested at once, whatever the type.
		if(!TextUtils.isEmpty(tvgameid)){
			sutils.getGameEquClass(tvgameid);
			dialogUtils.openProgressDialog("");
		}
		
		if(!TextUtils.isEmpty(tvgamename)){
			tv_game.setText(tvgamename);
		}
		if(catetypeid.equals("8")){
			tv_type.setText("金币");
		}
		if(catetypeid.equals("9")){
			tv_type.setText("装备");
		}
		if(catetypeid.equals("8|9")){
			tv_type.setText("全部");
		}
		// With no preset game the screen sends the user to pick one first, using the same request
		// code as the game button.
		if(TextUtils.isEmpty(tvgameid)){
			MobclickAgent.onEvent(ProductGameActivity.this, "gameCategoryClick");
			Intent intent =new Intent(ProductGameActivity.this,SelectGamesActivity.class);
			intent.putExtra("catetypeid", catetypeid);
			startActivityForResult(intent, 100);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			// Needs both a game and a resolved category id; area, server and camp may still be
			// empty when sent.
			if(!TextUtils.isEmpty(tvgameid)){
				if(!TextUtils.isEmpty(cccid)){
					Intent intent=new Intent(ProductGameActivity.this,ProductListActivity.class);
					intent.putExtra("tvgameid", tvgameid);
					intent.putExtra("tvareaid", tvareaid);
					intent.putExtra("tvserverid", tvserverid);
					intent.putExtra("tvcampid", tvcampid);
					intent.putExtra("tv_typeid", basictypeid);
					intent.putExtra("cccid", cccid);
					intent.putExtra("gamename", tvgamename);
					intent.putExtra("areaname", tvarea);
					intent.putExtra("servername", tvserver);
					intent.putExtra("campname", tvcamp);
					startActivity(intent);	
				}else{
					// The no-data message depends on the basic type: "1" gets the game-coin text
					// and any other value the equipment text.
					if(!TextUtils.isEmpty(basictypeid)&&"1".equals(basictypeid)){
						toast.setText("该商品暂无游戏币数据");
					}else{
						toast.setText("该商品暂无装备数据");
					}
					toast.show();
				}
			}else{
				toast.setText("请选择游戏");
				toast.show();
			}
			
			
			break;
		case R.id.select_games:
			MobclickAgent.onEvent(ProductGameActivity.this, "gameCategoryClick");
			Intent intent1=new Intent(ProductGameActivity.this,SelectGamesActivity.class);
			intent1.putExtra("catetypeid", catetypeid);
			startActivityForResult(intent1, 100);
			break;
		case R.id.select_area:
			if(tvgameid!=null&&!tvgameid.equals("")){
				MobclickAgent.onEvent(ProductGameActivity.this, "gameCategoryClick");
				Intent intent2=new Intent(ProductGameActivity.this,SelectAreasActivity.class);
				intent2.putExtra("gameid", tvgameid);
				intent2.putExtra("gamename", tvgamename);
				startActivityForResult(intent2, 150);
			}else{
				toast.setText("请选择游戏");
				toast.show();
			}
			break;
		case R.id.select_serve:
			if(tvgameid!=null&&!tvgameid.equals("")){
				// The server step checks the area name rather than the area id, so the name must
				// be set whenever an area is chosen.
				if(tvarea!=null&&!tvarea.equals("")){
					MobclickAgent.onEvent(ProductGameActivity.this, "gameCategoryClick");
					Intent intent3=new Intent(ProductGameActivity.this,SelectServerActivity.class);
					intent3.putExtra("areaid", tvareaid);
					intent3.putExtra("areaname", tvarea);
					intent3.putExtra("gamename", tvgamename);
					startActivityForResult(intent3, 200);
				}else{
					toast.setText("请选择游戏区");
					toast.show();
				}
			}else{
				toast.setText("请选择游戏");
				toast.show();
			}
			break;
		case R.id.select_camp:
			if(!TextUtils.isEmpty(tvgameid)){
				MobclickAgent.onEvent(ProductGameActivity.this, "gameCategoryClick");
				Intent intent4=new Intent(ProductGameActivity.this,SelectCampActivity.class);
				intent4.putExtra("gameid", tvgameid);
				intent4.putExtra("gamename", tvgamename);
				startActivityForResult(intent4, 250);
			}else{
				toast.setText("请选择游戏");
				toast.show();
			}
			break;
		case R.id.select_type:
			MobclickAgent.onEvent(ProductGameActivity.this, "gameCategoryClick");
			Intent intent=new Intent(ProductGameActivity.this,SelectTypeActivity.class);
			startActivityForResult(intent, 50);
			break;
		case R.id.back_tv:
			this.finish();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new type clears the game and every level below it, on screen and in the fields.
		if(5==resultCode){
			catetypeid=data.getExtras().getString("catetypeid");
			basictypeid=data.getExtras().getString("basictypeid");
			tvtypename=data.getExtras().getString("tvtype");
			tv_type.setText(tvtypename);
			tv_game.setText("");
			tv_area.setText("");
			tv_server.setText("");
			tv_camp.setText("");
			tvgameid="";
			tvareaid="";
			tvserverid="";
			tvcampid="";
			tvarea="";
			tvserver="";
			tvcamp="";
		}
		// A new game clears area, server, camp and cccid first, so a category id from the old game
		// can never be sent with the new one.
		if(10==resultCode){
			tv_area.setText("");
			tv_server.setText("");
			tv_camp.setText("");
			tvgameid="";
			tvareaid="";
			tvserverid="";
			tvcampid="";
			tvarea="";
			tvserver="";
			tvcamp="";
			cccid="";
			tvgameid=data.getExtras().getString("tvgameid");
			tvgamename=data.getExtras().getString("tvgame");
			tv_game.setText(tvgamename);
			// Two requests follow: the category lookup under the progress dialog, and getGameGrace
			// with the current time as its second argument.
			sutils.getGameEquClass(tvgameid);
			dialogUtils.openProgressDialog("");
			utils.getGameGrace(tvgameid, String.valueOf(System.currentTimeMillis()), handler);
		}
		// A new area clears server and camp; a new server clears camp.
		if(20==resultCode){
			tvareaid=data.getExtras().getString("tvareaid");
			tvarea=data.getExtras().getString("tvarea");
			tv_area.setText(tvarea);
			tv_server.setText("");
			tv_camp.setText("");
			tvserverid="";
			tvcampid="";
			tvserver="";
			tvcamp="";
		}
		if(30==resultCode){
			tvserverid=data.getExtras().getString("MYserverid");
			tvserver=data.getExtras().getString("MYserver");
			tv_server.setText(tvserver);
			tv_camp.setText("");
			tvcampid="";
			tvcamp="";
		}
		if(40==resultCode){
			tvcampid=data.getExtras().getString("tvcampid");
			tvcamp=data.getExtras().getString("tvcamp");
			tv_camp.setText(tvcamp);
		}
	}
	/**
	 * Receives results of the background requests on the main thread; message codes ending in 02
	 * close the progress dialog, the 05 group does not.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the user has left the screen is dropped.
			if(isFinishing()){
				return;
			}
			switch (msg.what) {
			case 102:
				dialogUtils.closeProgressDialog();
				bigtypehandler=(BigTypeHandler) msg.obj;
				String equipBigId="";
				String coinBigId="";
				// When bigtypelist is null, cccid stays as it was and area selection does not
				// open.
				if(bigtypehandler.bigtypelist!=null){
					for (int i = 0; i < bigtypehandler.bigtypelist.size(); i++) {
						String test="游戏大类ID~~~~"+bigtypehandler.bigtypelist.get(i).BigName;
						// The big type is matched by its display name against catetypeid; if a
						// name occurs twice, the later entry wins.
						if(catetypeid.equals("9")){
							if(bigtypehandler.bigtypelist.get(i).getBigName().equals("装备")){
								cccid=bigtypehandler.bigtypelist.get(i).BigId;
							}
						}else if(catetypeid.equals("8")){
							if(bigtypehandler.bigtypelist.get(i).getBigName().equals("游戏币")){
								cccid=bigtypehandler.bigtypelist.get(i).BigId;
							}
						}else if (catetypeid.equals("8|9")){
							if(bigtypehandler.bigtypelist.get(i).getBigName().equals("游戏币")){
								coinBigId=bigtypehandler.bigtypelist.get(i).BigId;
							}
							if(bigtypehandler.bigtypelist.get(i).getBigName().equals("装备")){
								equipBigId=bigtypehandler.bigtypelist.get(i).BigId;
							}
						}
					}
					// For both types the two ids are joined; e.g. coin id "3" and equipment id "7"
					// give "3|7", and a missing equipment entry gives "3|".
					if(catetypeid.equals("8|9")){
						cccid=coinBigId+"|"+equipBigId;	
					}
					
					// Once the category is known, area selection opens automatically with the same
					// request code as the area button.
					MobclickAgent.onEvent(ProductGameActivity.this, "gameCategoryClick");
					Intent intent2=new Intent(ProductGameActivity.this,SelectAreasActivity.class);
					intent2.putExtra("gameid", tvgameid);
					intent2.putExtra("gamename", tvgamename);
					startActivityForResult(intent2, 150);
				}
				break;
			case 302:
				dialogUtils.closeProgressDialog();
				NetworkUtils.netError(ProductGameActivity.this);
				break;
			case 202:
				dialogUtils.closeProgressDialog();
				String failedResponse = (String)msg.obj;
				// Code "63" asks for a fresh token, "42" and "51" show a timeout or system-error
				// toast, and any other code shows a generic failure toast.
				if("63".equals(failedResponse)){
					GetRequestAndAccessUtils.getToken(true,handler);
					return;
				}else if ("42".equals(failedResponse) || "51".equals(failedResponse)){
					Toast.makeText(ProductGameActivity.this, "访问超时或者系统异常，请重试", 2000).show();
					return;
				}
				
				Toast.makeText(ProductGameActivity.this, "获取失败", 2000).show();
				break;
			case 105:
				racehandler=(RaceHandler) msg.obj;
				// The camp row is shown for a non-empty race list and hidden for an empty one; a
				// null list leaves it as it is.
				if(racehandler.Racelist!=null){
					if(racehandler.Racelist.size()>0){
						select_camp.setVisibility(View.VISIBLE);
					}else{
						select_camp.setVisibility(View.GONE);
					}
				}
				break;
			case 305:
				NetworkUtils.netError(ProductGameActivity.this);
				break;
			case 205:
				String errorResponse = (String)msg.obj;
				// Same error-code handling as message 202, but with no progress dialog to close.
				if("63".equals(errorResponse)){
					GetRequestAndAccessUtils.getToken(true,handler);
					return;
				}else if ("42".equals(errorResponse) || "51".equals(errorResponse)){
					Toast.makeText(ProductGameActivity.this, "访问超时或者系统异常，请重试", 2000).show();
					return;
				}
				
				Toast.makeText(ProductGameActivity.this, "获取失败", 2000).show();
				break;
			default:
				
				break;
			}
		};
		
	};
	@Override
	protected void onResume()
	{
		super.onResume();
		// Starts the analytics session for this screen; onPause ends it.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void initPages() {
		
	}
	@Override
	public void onClickListener(View v) {
		
	}
	@Override
	public void getAccessSucCallback() {
		
	}
}
