/*
 * Shows an order form for the offer named by the "bizofferid" extra, lets the user pick a
 * receiving role, a quantity and an optional post-sale indemnity, then submits the order and opens
 * the payment confirmation screen. onCreate binds the views and calls
 * CoinPayInfoLogicUtils.topay_info, and childHandler fills the form from the reply through setDate
 * and togetbc. Three price fields are shared: price is the unit price, lastprice is price times
 * the chosen quantity, and Pmoney is the indemnity fee derived from lastprice. The checkbox
 * listener, the quantity dialog and the order-success branch all read these fields. Pressing pay
 * calls OrderCoiEquLogic.ToOrderCoin, and childHandler then leaves for payment on message 118.
 */
package com.britenix.android.game5173.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.GameCoinPayHandler;
import com.android.library.handler.PayCoinHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.CoinPayInfoLogicUtils;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.OrderCoiEquLogic;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.adapter.FaceAdapter;
import com.britenix.android.game5173.utils.DialogUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductToOrderActivity extends BaseActivity implements View.OnClickListener{
	private GameCoinPayHandler coinpayinfo;
	private CoinPayInfoLogicUtils utils;
	private TextView title,price1,sendtype,area_server,role,tv_quantity,protect_money,
	tv_back,tv_pay,line;
	ProgressBar prob;
	private ListView number_listview;
	private FaceAdapter numberadapter;
	private Dialog shownumberdialog;
	/**
	 * Stock limit parsed from the "Quantity" item. It stays null until setDate runs, and
	 * shownumberDialog does nothing while it is null or at most 1.
	 */
	private Integer sumquantity;
	private View select_role,select_number,gouxuan,goumaibc;
	private CheckBox three_gou;
	private String serverId,areaId,gm,areaServer_info,bizofferid,title_,basictype,serverType;
	/**
	 * Codes that childHandler switches on for the product-info request; order-creation replies use
	 * the literal codes 116, 117 and 118 instead.
	 */
	private final int GECOIN_SUCCESS =201;
	private final int GETCOIN_FAILUE =211;
	private final int GETCOIN_ERROR =221;
    /**
     * Static, so every instance of this activity shares them, and a value from an earlier order
     * stays until setDate or onActivityResult overwrites it; ToOrderCoin sends them as the order's
     * buyer fields.
     */
    public static String ReceivingRole = "",GameAccount = "",RoleId = "",RoleGrade = "",BuyerQQ = "",BuyerTel = "",BattleNetId = "";
    public ArrayList<GameCoinPayHandler.PayOrder> preOrderList;
    private Double Pmoney=0.0;
    private Double price = 0.0;
    /**
     * Unit price times the chosen quantity, without the indemnity fee; null until setDate sees
     * "UnitPrice".
     */
    private Double lastprice;
	/**
	 * Quantity starts at "1", so an order placed without opening the quantity dialog buys one
	 * unit.
	 */
	private String account,pay_account,name,UnitGameMoneyAmount,Quantity = "1",nid,tel,level,battleid,qq;
	private DecimalFormat df;
	private String PostSaleIndemnity,PostSaleIndemnityRate,MaxPostSalePrice,MinPostSalePrice;
	private long startTime,stopTime,usedTime;
	/**
	 * Each flag becomes true only when the offer lists that field. select_role forwards them to
	 * the role picker, and postsaleindemnity also gates togetbc and the indemnity row.
	 */
	private boolean receivingrole=false,gameaccount=false,battlenetid=false,roleid=false,rolegrade=false,buyerqq=false,buyertel=false,postsaleindemnity=false;
	private OrderCoiEquLogic togetOrder;
	/**
	 * Holds "true" or "false" as a string, copied from the checkbox when pay is pressed and passed
	 * to ToOrderCoin.
	 */
	private String checkPost="false";
	private long inTime;
	private long outTime;
	
    int dialogwidth,dialogHeight;
    
    private DialogUtils dialogUtils = null;
    private LinearLayout softPro;
    
    private PayCoinHandler myorderid;
    
    GALogicUtils gaUtils = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorderdetail);
        ActivityManagerTool.getInstance().addActivity(this);
        initview();
        
        // Built after initview so that prob is already bound when it is handed over; the utility
        // also holds childHandler.
        utils= new CoinPayInfoLogicUtils(childHandler, prob);
        Intent intent = getIntent();
        bizofferid =intent.getStringExtra("bizofferid");
        gm =intent.getStringExtra("Gm");
        areaId=intent.getStringExtra("AreaId");
        serverId=intent.getStringExtra("ServerId");
        serverType=intent.getStringExtra("Servertype");
        basictype=intent.getStringExtra("BasicType");
        utils.topay_info(bizofferid);
    }
    @Override
	public void initPages() {
    }   
    public void initview(){
    	// "###.00" always prints two decimals and drops a leading zero below one: 12.3 gives
    	// "12.30" and 0.5 gives ".50".
    	df = new DecimalFormat("###.00");
    	togetOrder = new OrderCoiEquLogic(childHandler);
    	gaUtils = new GALogicUtils(this, childHandler);
        softPro = (LinearLayout) findViewById(R.id.softPro);
        role = (TextView) findViewById(R.id.role);
        tv_quantity = (TextView) findViewById(R.id.tv_quantity);
        protect_money = (TextView) findViewById(R.id.protect_money);
        tv_back = (TextView) findViewById(R.id.tv_back);
        title = (TextView) findViewById(R.id.title);
        price1 = (TextView) findViewById(R.id.price1);
        sendtype = (TextView) findViewById(R.id.sendtype);
        area_server = (TextView) findViewById(R.id.area_server);
        prob=(ProgressBar)findViewById(R.id.prob);
        select_role=findViewById(R.id.select_role);
        select_number=findViewById(R.id.select_number);
        tv_pay=(TextView)findViewById(R.id.tv_pay);
        three_gou=(CheckBox)findViewById(R.id.three_gou);
        gouxuan=findViewById(R.id.gouxuan);
        goumaibc=findViewById(R.id.goumaibc);
        line=(TextView)findViewById(R.id.line);
        DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// The quantity dialog takes five sixths of the screen width and two thirds of its height,
		// so a 1080x1920 screen gives 900 by 1280 pixels.
		dialogwidth = dm.widthPixels*5/6;
		dialogHeight = dm.heightPixels*2/3;
        three_gou.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// When checked, the total includes the fee: lastprice 20.0 plus Pmoney 1.5 shows
				// "21.50".
				if(arg1){
					price1.setText(df.format(lastprice+ Pmoney));
				}else{
					price1.setText(df.format(lastprice));
				}
			}
		});
        
			select_role.setOnClickListener(this);
			select_number.setOnClickListener(this);
			tv_pay.setOnClickListener(this);
			tv_quantity.setOnClickListener(this);
			gouxuan.setOnClickListener(this);
			softPro.setOnClickListener(this);
			tv_back.setOnClickListener(this);
        }
		/**
		 * Each item is matched by ItemName against fixed keys, so item order does not matter,
		 * unknown keys are ignored and a repeated key keeps its last value.
		 */
		public void setDate() {//初始化界面UI的数据
        	
    		//基本信息
    		for (int i = 0; i < preOrderList.size(); i++) {
    			// 游戏道具名称
    			if (preOrderList.get(i).ItemName.equals("BizOfferName")) {
    				title_ = preOrderList.get(i).ItemValue;
    				title.setText(title_);
    			}
    			// 单价
    			if (preOrderList.get(i).ItemName.equals("UnitPrice")) {
    				// price and lastprice start equal because the quantity starts at 1; price1
    				// shows the server string as received, not df-formatted.
    				price = Double.valueOf(preOrderList.get(i).ItemValue);
    				lastprice=price;
    				price1.setText(preOrderList.get(i).ItemValue);
    			}
    			// 数量单位
    			if (preOrderList.get(i).ItemName.equals("CategoryType")) {
    			}
    			// 区服
    			if (preOrderList.get(i).ItemName.equals("GameInfo")) {
    				areaServer_info = preOrderList.get(i).ItemValue;
    				area_server.setText(areaServer_info);
    			}
    			// 交货方式
    			if (preOrderList.get(i).ItemName.equals("BuyMode")) {
    				sendtype.setText(preOrderList.get(i).ItemValue);
    			}
    			// 库存数量（最大数量）
    			if (preOrderList.get(i).ItemName.equals("Quantity")) {
    				sumquantity = Integer.parseInt(preOrderList.get(i).ItemValue);
    			}
    			// 数量单价
    			if (preOrderList.get(i).ItemName.equals("UnitGameMoneyAmount")) {
    				UnitGameMoneyAmount = preOrderList.get(i).ItemValue;
    			}
    			
    			//分类信息
    			// 收货角色
    			if (preOrderList.get(i).ItemName.equals("ReceivingRole")) {
    				ReceivingRole = preOrderList.get(i).ItemValue;
    				receivingrole = true;
    				
    			}
    			// 游戏帐号
    			if (preOrderList.get(i).ItemName.equals("GameAccount")) {
    				GameAccount = preOrderList.get(i).ItemValue;
    				gameaccount = true;
    			}
    			//战网ID
    			if (preOrderList.get(i).ItemName.equals("BattleNetId")) {
    				BattleNetId = preOrderList.get(i).ItemValue;
    				battlenetid = true;
    			}
    			//角色ID
    			if (preOrderList.get(i).ItemName.equals("RoleId")) {
    				RoleId = preOrderList.get(i).ItemValue;
    				roleid = true;
    			}
    			//游戏角色等级
    			if (preOrderList.get(i).ItemName.equals("RoleGrade")) {
    				RoleGrade = preOrderList.get(i).ItemValue;
    				rolegrade = true;
    			}
    			//PostSaleIndemnity是否开启包赔
    			if (preOrderList.get(i).ItemName.equals("PostSaleIndemnity")) {
    				PostSaleIndemnity = preOrderList.get(i).ItemValue;
    				postsaleindemnity = true;
    			}
    			
    			//PostSaleIndemnityRate包赔费率
    			if (preOrderList.get(i).ItemName.equals("PostSaleIndemnityRate")) {
    				PostSaleIndemnityRate = preOrderList.get(i).ItemValue;
    			}
    			
    			//MaxPostSalePrice 商品最大的售后包赔价格
    			if (preOrderList.get(i).ItemName.equals("MaxPostSalePrice")) {
    				MaxPostSalePrice = preOrderList.get(i).ItemValue;
    			}
    			
    			//MinPostSalePrice商品最小的售后包赔价格
    			if (preOrderList.get(i).ItemName.equals("MinPostSalePrice")) {
    				MinPostSalePrice = preOrderList.get(i).ItemValue;
    			}
    			//BuyerQQ 买家qq
    			if (preOrderList.get(i).ItemName.equals("BuyerQQ")) {
    				BuyerQQ = preOrderList.get(i).ItemValue;
    				buyerqq = true;
    			}
    			//BuyerTel 买家电话
    			if (preOrderList.get(i).ItemName.equals("BuyerTel")) {
    				BuyerTel = preOrderList.get(i).ItemValue;
    				buyertel = true;
    			}
    			
    		}
    		// Runs after the loop because the fee needs lastprice and the rate and limits, which
    		// may appear anywhere in the list.
    		togetbc(lastprice);
        }

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			// Only result code 233 is handled, and requestCode is not checked. Every returned
			// value replaces its static buyer field, so a field the picker returns empty is
			// cleared.
			if(233 == resultCode){
				name = data.getExtras().getString("name");
				qq= data.getExtras().getString("qq");
				tel= data.getExtras().getString("tel");
				account=data.getExtras().getString("account");
				nid=data.getExtras().getString("nid");
				level=data.getExtras().getString("level");
				battleid=data.getExtras().getString("battle");
				
				BattleNetId=battleid;
				ReceivingRole=name;
				GameAccount=account;
				BuyerQQ= qq;
				RoleId=nid;
				BuyerTel=tel;
				RoleGrade=level;

				// The role row shows the first non-empty value in the order name, account, role
				// id, QQ, phone, grade, Battle.net id; if all are empty it keeps its previous
				// text.
				if(!name.equals("")){
					role.setText(name);
				}else if(!account.equals("")){
					role.setText(account);
				}else if(!nid.equals("")){
					role.setText(nid);
				}else if(!qq.equals("")){
					role.setText(qq);
				}else if(!tel.equals("")){
					role.setText(tel);
				}else if(!level.equals("")){
					role.setText(level);
				}else if(!battleid.equals("")){
					role.setText(battleid);
				}
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				//返回键
				finish();
				break;
			case R.id.select_role:
				//收货角色选择
				if(!receivingrole&&!gameaccount&&!roleid&&!rolegrade&&!buyerqq&&!buyertel&&!battlenetid){
					Toast.makeText(ProductToOrderActivity.this, "无需填写此信息", 1000).show();
				}else{
				Intent intent= new Intent(ProductToOrderActivity.this,SetRoleManagerActivity.class);
				intent.putExtra("Gm", gm);
				intent.putExtra("AreaId", areaId);
				intent.putExtra("ServerId", serverId);
				intent.putExtra("receivingrole", receivingrole);
				intent.putExtra("gameaccount", gameaccount);
				intent.putExtra("roleid", roleid);
				intent.putExtra("rolegrade", rolegrade);
				intent.putExtra("buyerqq", buyerqq);
				intent.putExtra("buyertel", buyertel);
				intent.putExtra("battlenetid", battlenetid);
				startActivityForResult(intent, 100);
				}
				break;
			case R.id.select_number:
				//点击选择数量
				shownumberDialog();
				break;
			case R.id.gouxuan:
				if(three_gou.isChecked()){
					three_gou.setChecked(false);
				}else{
					three_gou.setChecked(true);
				}
   				break;
			case R.id.tv_pay:
				//支付，创建订单
			if(role.getText().equals("未选择")){
				Toast.makeText(ProductToOrderActivity.this, "请选择收货角色", 1000).show();
			}else{
				if(three_gou.isChecked()){
					checkPost="true";
				}else{
					checkPost="false";
				}
				// Sends the quantity, the static buyer fields and checkPost but no price. The
				// progress dialog opened below is closed in childHandler's cases 116, 117 and 118.
				togetOrder.ToOrderCoin(bizofferid ,  Quantity,  ReceivingRole,  RoleGrade,  BuyerTel,  BuyerQQ,  GameAccount,BattleNetId,  RoleId,checkPost);
				
				 dialogUtils =new DialogUtils(ProductToOrderActivity.this);
				dialogUtils.openProgressDialog("下单中");//打开正在下单的progress dialog
				// startTime marks the submission; case 118 uses it to report the elapsed time.
				startTime =System.currentTimeMillis();
			}
   				break;
			case R.id.softPro:
					Intent intent = new Intent(ProductToOrderActivity.this, SoftProtocolActivity.class);
					// Only serverType "2" opens the protocol page; for any other value the tap
					// does nothing.
					if(serverType.equals("2")){
						intent.putExtra("paraInfo","5");
						startActivity(intent);
					}
   				break;
			}
		}
		/**
		 * The dialog is built on first use and then reused, so its rows always reflect the stock
		 * value from that first build.
		 */
		public void shownumberDialog() {//展示商品的数量dialog
			if(sumquantity!=null&&sumquantity>1){
			if(shownumberdialog == null){
				shownumberdialog = new Dialog(this,R.style.MyDialog);

				View numberview=getLayoutInflater().inflate(R.layout.activity_select_face, null);
				number_listview=(ListView)numberview.findViewById(R.id.face_list);
				// 初始化数量的数组
				final List <String> listnumber  = new ArrayList<String>();
				// Rows run from "1" to sumquantity, so a stock of 5 gives five rows, "1" through
				// "5".
				for (int i=0;i<sumquantity;i++){
				listnumber.add(String.valueOf(i+1));
				}
				numberadapter=new FaceAdapter(listnumber, ProductToOrderActivity.this);
				number_listview.setAdapter(numberadapter);
				number_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Quantity=listnumber.get(position);
						tv_quantity.setText(Quantity);
						// A unit price of 2.5 with "4" picked gives a lastprice of 10.0. togetbc
						// recomputes the fee for the new total, and the checkbox is cleared so the
						// shown price excludes the fee.
						lastprice=price*Integer.parseInt(Quantity);
						togetbc(lastprice);
						price1.setText(df.format(lastprice)+"");
						three_gou.setChecked(false);
						shownumberdialog.dismiss();
					}
				});
				shownumberdialog.getWindow().setContentView(numberview);
				shownumberdialog.getWindow().setLayout(dialogwidth, dialogHeight);//设置dialog宽高
			}

			shownumberdialog.show();
			}
		}
		/**
		 * The fee is lastprice times the rate, capped at MaxPostSalePrice and then raised to
		 * MinPostSalePrice, so the minimum wins if the limits cross. The result is rounded up to
		 * the cent. Example: 123.4 times 0.03 gives 3.702; with limits 1 and 10 it is unchanged,
		 * and 3.702 becomes 3.71. When the offer has no indemnity, Pmoney keeps its current value.
		 */
		public void togetbc(Double lastprice2) {
			if(postsaleindemnity){
				Pmoney=lastprice2*Double.valueOf(PostSaleIndemnityRate);
				if(Pmoney>Double.valueOf(MaxPostSalePrice)){
					Pmoney=Double.valueOf(MaxPostSalePrice);
				}
				if(Pmoney<Double.valueOf(MinPostSalePrice)){
					Pmoney=Double.valueOf(MinPostSalePrice);
				}
				String wux=Pmoney+"购买保障服务";
				// Rounding to a ten-thousandth before the ceiling removes floating-point noise.
				// 3.7000000000000002 becomes 37000, then 370.0, and stays 3.7 instead of rising to
				// 3.71.
				Pmoney=Math.ceil(Math.round(Pmoney*10000)/100.0)/100;
				 wux=Pmoney+"购买保障服务";
			protect_money.setText(df.format(Pmoney)+"元");
			}
		}
		@Override
		public void getAccessSucCallback() {
		}

		/**
		 * Handler() binds to the looper of the creating thread, here the activity's main thread.
		 * Any message arriving after the activity starts finishing is ignored, so late replies
		 * touch no views and start no activities.
		 */
		Handler childHandler = new Handler() {//处理各种消息
			@Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
				if (!isFinishing()) {

					switch (msg.what)
					{
					case GECOIN_SUCCESS:
						//游戏币的售价信息成功
						prob.setVisibility(View.GONE);
						coinpayinfo = (GameCoinPayHandler) msg.obj;
						preOrderList=coinpayinfo.preOrderList;
							if (preOrderList != null) {
								setDate();
							}
							// The indemnity row and its divider are shown once the offer lists
							// PostSaleIndemnity; nothing here hides them again.
							if(postsaleindemnity){
								goumaibc.setVisibility(View.VISIBLE);
								line.setVisibility(View.VISIBLE);
							}

						break;
					case GETCOIN_FAILUE:
						//游戏币的售价信息失败或者返回码错误
						String errorcode = (String) msg.obj;
						// Code "63" asks GetRequestAndAccessUtils.getToken for a token, passing
						// childHandler. Codes "51" and "42" show a retry hint, and anything else
						// shows a generic failure toast.
						if ("63".equals(errorcode)) {
							GetRequestAndAccessUtils.getToken(true,childHandler);
						} else if ("51".equals(errorcode) || "42".equals(errorcode)) {
							Toast.makeText(ProductToOrderActivity.this,
									"访问超时或者系统异常，请重试", 2000).show();
						} else {
							Toast.makeText(ProductToOrderActivity.this,
									"获取失败", 2000).show();
						}
						break;
					case 999:
						// 重新获取token后重发请求：还没有商品信息时重取，否则重新下单
						if (preOrderList == null) {
							utils.topay_info(bizofferid);
						} else {
							// performClick reruns the whole pay path, including the role check, a
							// new ToOrderCoin call and a new progress dialog.
							tv_pay.performClick();
						}
						break;
					case GETCOIN_ERROR:
						//游戏币的售价信息 网络错误
						NetworkUtils.netError(ProductToOrderActivity.this);
						break;
					case 116:
					  	dialogUtils.closeProgressDialog();
					   	NetworkUtils.netError(ProductToOrderActivity.this);
					  	break;
					case 117:
						dialogUtils.closeProgressDialog();
					  	String errorcode1=(String) msg.obj;
					  	if("63".equals(errorcode1)){
							GetRequestAndAccessUtils.getToken(true,childHandler);
						}else if ("51".equals(errorcode1) || "42".equals(errorcode1)) {
							Toast.makeText(ProductToOrderActivity.this, "访问超时或者系统异常，请重试",
									2000).show();
						} else {
							Toast.makeText(ProductToOrderActivity.this, "获取失败", 2000)
									.show();
						}
					   	break;
					case 118:
						//创建订单成功
						dialogUtils.closeProgressDialog();
						myorderid = (PayCoinHandler) msg.obj;
						if (myorderid != null) {
						//下单结束调用的GA方法（时间）
						stopTime =System.currentTimeMillis();
						// Integer division truncates the elapsed time to whole minutes: 150000 ms
						// gives 2.
						usedTime = (stopTime -startTime)/1000/60;
						gaUtils.userorderstat("游戏币订单提交成功", myorderid.OrderId, String.valueOf(usedTime), String.valueOf(lastprice), "", "", "");
						Intent intent = new Intent(ProductToOrderActivity.this,
								PayMentConfirmOrderActivity.class);
						
						// basictype "1" maps to "coin" and "0" to "equip"; any other value sends
						// no do_where extra.
						if(basictype.equals("1")){
							intent.putExtra("do_where", "coin");
						}else if(basictype.equals("0")){
							intent.putExtra("do_where", "equip");
						}
						
						intent.putExtra("service_type", Integer.parseInt(myorderid.ServiceType));
						intent.putExtra("orderId", myorderid.OrderId);
						intent.putExtra("buynum",Quantity);
						// The price is rebuilt from the checkbox state at this moment, so 10.0
						// plus 3.71 is sent as "13.71".
						if (three_gou.isChecked()) {
							intent.putExtra("Price", df.format(lastprice+Pmoney)+"");
						} else {
							intent.putExtra("Price", df.format(lastprice)+"");
						}
						intent.putExtra("title", title_);
						// The account sent on is whatever the role row shows, which is the first
						// non-empty value the picker returned.
						pay_account=role.getText().toString();
						intent.putExtra("account",pay_account);
						
						intent.putExtra("areaName", areaServer_info);
	
						startActivity(intent);
						}
						break;
						
					default:
						break;
					}
				}
			}
		};
		@Override
		public void onClickListener(View v) {
			
		}

		@Override
		protected void onResume() {
			super.onResume();
			// Analytics session tracking; the onResume call here is paired with the onPause call
			// below.
			MobclickAgent.onResume(ProductToOrderActivity.this);
		}
		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(ProductToOrderActivity.this);
		}
		@Override
		protected void onSaveInstanceState(Bundle outState) {
		    super.onSaveInstanceState(outState);
		}

}
