/*
 * Shows a paged list of product search results for the game, area, server and camp passed in the
 * intent, with price ranges, a price sort toggle, pull-to-refresh paging and a button that saves
 * the search as a collection. Searches go through SearchGameLogicUtils, and results come back to
 * the handler as message 107. That message either replaces or extends addlist, which
 * ProListAdapter renders, and after the first non-empty result it writes one Footprint history
 * row. The requesting flag links every request site to the handler. Tapping a row opens
 * ProductDetailActivity with that row's fields.
 */
package com.britenix.android.game5173.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.SearchProductListHandler;
import com.android.library.handler.SearchProductListHandler.ProductListPojo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.CollectGameLogicUtils;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.SearchGameLogicUtils;
import com.velratro.android.c.storage.HotGameDb;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.model.CollectCoinInfo;
import com.britenix.android.game5173.model.CollectEquInfo;
import com.britenix.android.game5173.model.Footprint;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.JsonUtil;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click and touch listener. Clicks on the price options send searches, and
 * touches on them only recolor the option rows.
 */
public class ProductListActivity extends BaseActivity implements
		View.OnClickListener,View.OnTouchListener{

	private TextView back_tv,price_select,simple_price,nopro,collect,game_name;
	private View select_price,head,big_price,
	tv_ll0,tv_ll1,tv_ll2,tv_ll3,tv_ll4,tv_ll5;
	private RadioButton price_all,price1,price2,price3,price4,price5;
	/**
	 * Start as "" but onCreate replaces them with intent extras. typeid is then set to "" when
	 * empty, and an item tap replaces it with the tapped row's type.
	 */
	private String gameId="",gameAreaId="",gameServerId="",raceId="",typeid="";
	private Button triangle,triangle_low;
	private Context context;
	/**
	 * Whether the price range panel big_price is open. price_select toggles it, and picking any
	 * range sets it back to false.
	 */
	private Boolean isshow = false;
	/**
	 * Sort direction for type "0" rows: false means the next sort tap asks for ascending unit
	 * price.
	 */
	private Boolean isshow_low = false;
	/**
	 * list holds the latest page from the handler. addlist holds every row on screen and is the
	 * list the adapter reads. After a page-1 result the two fields point to the same object.
	 */
	private List<ProductListPojo> list,addlist;
	private SearchProductListHandler searchHandler;
	private SearchGameLogicUtils utils;
	private String content = "",gamename="",areaname="",servername="",campname="";
	private CollectGameLogicUtils collect_utils;
	CollectCoinInfo collectcoin_info;
	private ProgressBar prob;
	private int pagesize;
	/**
	 * 1 means the next result replaces the rows, and any other value appends. The first search and
	 * the filter taps send page 0 to the server while setting this to 1, so the first pull-up asks
	 * for page 2.
	 */
	private int pagenum = 1;
	private Toast toast;
	String cccid = "";
	String servertypeid = "2";
	String userid = "";
	private PullToRefreshListView list_pro;
	private ProListAdapter adapter;
	private TextView tv_org0,tv_org1,tv_org2,tv_org3,tv_org4,tv_org5;
	private long startTime,stopTime,usedTime;//收藏时间
	private long inTime,outTime;
	private String areaNameServerCamp;
	private String keyword;
	private boolean once = true;//控制是否执行里数据库添加数据的语句
	private boolean issave;
	/**
	 * Gate that lets only one search run at a time. Each search call site sets it to false, and
	 * only a result or failure message (107, 108 or 109) sets it back to true. While it is false,
	 * taps and pulls change local state but send no request.
	 */
	private boolean requesting = true;
	/**
	 * Footprint rows ordered by time, used to pick the row to overwrite when the history is full.
	 */
	private List<Footprint> queryData;
	Footprint myfoot;
	/**
	 * Low and high price bounds sent with pull requests, where "" means no bound. They are null
	 * until a pull-down or a range tap sets them.
	 */
	private String lp,hp;
	/**
	 * Sort key sent with searches; "" means no sort.
	 */
	private String simplelowprice;
	/**
	 * Runs on the main thread and receives messages from every helper built with it: the search,
	 * collect, analytics and token helpers.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops messages that arrive after finish() so views of a closing activity are not
			// touched.
			if (isFinishing())
				return;
			switch (msg.what) {
			// Ends the pull-to-refresh animation. Both refresh callbacks send it right after
			// sending their request, so the spinner stops before the results arrive.
			case 2:
				list_pro.onRefreshComplete();
				break;
			// Shows the text carried in obj, reusing the one shared toast.
			case 704:
				String message = (String) msg.obj;
				toast.setText(message);
				toast.show();
				break;
			case 703:
				NetworkUtils.netError(ProductListActivity.this);
				break;
			// Error code in obj. "63" asks for a new token and passes this handler, "42" and "51"
			// show a retry message, and "50" opens the login screen. Unlike 108, this case leaves
			// requesting unchanged.
			case 702:
				String errorcode = (String) msg.obj;
				if ("63".equals(errorcode)) {
					GetRequestAndAccessUtils.getToken(true, handler);
				} else if (("42".equals(errorcode)) || ("51".equals(errorcode))) {
					Toast.makeText(ProductListActivity.this, "访问超时或者系统异常，请重试", 2000)
							.show();
				} else if ("50".equals(errorcode)) {
					Intent intent = new Intent(ProductListActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(ProductListActivity.this, "获取失败", 2000)
							.show();
				}
				break;
			// Collect succeeded. usedTime counts whole minutes since the collect tap: 150000 ms is
			// 150 s, and integer division gives 2.
			case 701:
				toast.setText("收藏成功");
				toast.show();
				stopTime = System.currentTimeMillis();
				usedTime = ((stopTime-startTime) / 1000)/60;
				gaUtils.userbehaviorstat("收藏成功", gamename, "");
				break;
			// Search result. It reopens the request gate before touching the rows.
			case 107:
				prob.setVisibility(View.GONE);
				searchHandler = (SearchProductListHandler) msg.obj;
				list = searchHandler.getProductlist();
				requesting = true;
				if (list != null && list.size() > 0) {
					// Later pages are copied one by one into addlist, which is the list the
					// adapter holds, so a notify is enough.
					if (pagenum != 1) {
						for (int i = 0; i < list.size(); i++) {
							addlist.add(list.get(i));
						}
						adapter.notifyDataSetChanged();
					} else {
						// Page 1 empties the old rows and then adopts the new list object. A fresh
						// adapter is built for it.
						addlist.clear();
						addlist = list;
						setAdapter(addlist);
					}
					// Runs once per activity instance, after the first result that has rows, so
					// repeat pages and filters add no history.
					if(once){
						// When the check on dbName3 reports false, the database is copied in, and
						// then each Footprint row in it is deleted so the history starts empty.
						boolean isNewBoolean = PhoneInfoUtils.checkDataBase(PhoneInfoUtils.dbName3);
						if (!isNewBoolean) {
							PhoneInfoUtils.copyDataBase(ProductListActivity.this,PhoneInfoUtils.dbName3);
							List<Footprint> findAllByWhere2 = HotGameDb.findAllByWhere2(ProductListActivity.this, Footprint.class, "_id", "_id desc");
							for(int i=0;i<findAllByWhere2.size();i++){
								Footprint footprint = findAllByWhere2.get(i);
								HotGameDb.delete2(ProductListActivity.this, footprint);
							}
						} 
						// Records the current search criteria with the current time. The last
						// argument is "false".
						myfoot = new Footprint(typeid, gameId, gamename,
								gameAreaId, areaname, gameServerId, servername,
								raceId, campname, cccid, System.currentTimeMillis(),"false");
						List<Footprint> all = HotGameDb.findAll2(ProductListActivity.this, Footprint.class);
						if(all!=null){
							// History is capped at 20 rows. At exactly 20, the first row when
							// ordered by time is overwritten by _id. Any other size adds a row:
							// with 19 rows, this save makes 20, and the next instance overwrites.
							if(all.size()==20){
								queryData = HotGameDb.findAllByWhere2(ProductListActivity.this, Footprint.class, "", "time");
								HotGameDb.update2(ProductListActivity.this, myfoot, "_id ="+queryData.get(0).get_id());
							}else{
								issave = HotGameDb.save2(ProductListActivity.this, myfoot);
							}
						}else{
							issave = HotGameDb.save2(ProductListActivity.this, myfoot);
						}
						once = false;
					}
				} else {
					// An empty result with nothing on screen shows the empty view and hides the
					// header. With rows already shown, page 1 clears them and any page shows a
					// toast.
					if(addlist.size()==0){
						nopro.setVisibility(View.VISIBLE);
						head.setVisibility(View.GONE);
					}else{
						if (pagenum == 1) {
							addlist.clear();
							adapter.notifyDataSetChanged();
						}
						toast.setText("没有搜索到商品");
						toast.show();
					}
				}
				break;
			// Network failure for a search. It reopens the gate so the user can retry.
			case 109:
				requesting = true;
				NetworkUtils.netError(ProductListActivity.this);
				break;
			// Search failure code. The mapping matches 702 but has no "50" login branch, and the
			// gate is reopened first.
			case 108:
				requesting = true;
				String errorcode1 = (String) msg.obj;
				if ("63".equals(errorcode1)) {
					GetRequestAndAccessUtils.getToken(true, handler);
				} else if (("42".equals(errorcode1))
						|| ("51".equals(errorcode1))) {
					Toast.makeText(ProductListActivity.this, "访问超时或者系统异常，请重试",
							2000).show();
				} else {
					Toast.makeText(ProductListActivity.this, "获取失败", 2000)
							.show();
				}
				break;

			default:
				break;
			}

		};
	};
	/**
	 * Built in initview and used on collect success and in onDestroy.
	 */
	GALogicUtils gaUtils = null;
	PhoneInfoUtils phoneUtils = null;
	/**
	 * initview must run first because the lines below use its views and helpers. The first search
	 * sends page 0, empty price bounds and no sort, and then closes the gate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productlist);
		ActivityManagerTool.getInstance().addActivity(ProductListActivity.this);
		initview();
		Intent intent = getIntent();
		// The collect tap reads this preference again into its own local variable and does not use
		// this field.
		userid = ActivityManagerTool.userPrefs.getString("userid", "");
		gameId = intent.getStringExtra("tvgameid");
		gameAreaId = intent.getStringExtra("tvareaid");
		gameServerId = intent.getStringExtra("tvserverid");
		raceId = intent.getStringExtra("tvcampid");
		typeid = intent.getStringExtra("tv_typeid");

		// Null or empty typeid becomes "" so later typeid.equals calls have a receiver. Type "0"
		// relabels the sort button "价格" and shows its direction arrow.
		if (TextUtils.isEmpty(typeid)) {
			typeid = "";
		} else {
			if (!(TextUtils.isEmpty(typeid)) && !"null".equals(typeid)
					&& typeid.equals("0")) {
				simple_price.setText("价格");
				triangle_low.setVisibility(View.VISIBLE);
			}
		}
		cccid = intent.getStringExtra("cccid");
		// The collect button appears only when the game, area and server ids are all non-empty.
		if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(gameAreaId)
				&& !TextUtils.isEmpty(gameServerId)) {
			collect.setVisibility(View.VISIBLE);
		}
		gamename = intent.getStringExtra("gamename");
		areaname = intent.getStringExtra("areaname");
		servername = intent.getStringExtra("servername");
		campname = intent.getStringExtra("campname");

		// The title shows the game name, or "搜索" when that name is empty.
		if (!gamename.equals("")) {
			game_name.setText(gamename);
		} else {
			game_name.setText("搜索");
		}
		// The helper is given this handler for results and the progress bar to show while loading.
		utils = new SearchGameLogicUtils(handler, prob);
		simplelowprice = "";
		utils.searchGameByKeyWord(ProductListActivity.this, gamename,
				typeid, gameId, gameAreaId, gameServerId, raceId, cccid, "",
				"", servertypeid, 0, "", "", simplelowprice);
		// Closed here, and reopened only by message 107, 108 or 109.
		requesting = false;
		list_pro.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						MobclickAgent.onEvent(ProductListActivity.this, "kUMGameListCellClick");
						// List positions are one ahead of addlist indexes: position 1 reads
						// addlist index 0.
						int p = position - 1;

						String name = addlist.get(p).Name;
						String realitemprice = addlist.get(p).PriceDescribe;
						String price = addlist.get(p).Price;
						String productid = addlist.get(p).id;
						String servertype = addlist.get(p).ServiceType;
						String typename = addlist.get(p).CateName;
						// This overwrites the activity's typeid, so sort and collect taps made
						// after returning use the tapped row's type.
						typeid = addlist.get(p).BizofferBasicType == null ? "" : addlist.get(p).BizofferBasicType;
						// The location text the tapped row shows.
						areaNameServerCamp = ((ProListAdapter.ViewHolder) view.getTag()).h_pro_area_server
								.getText().toString();

						// The game, area and server ids come from the row and not from this
						// screen's search.
						Intent intent = new Intent(ProductListActivity.this,
								ProductDetailActivity.class);
						intent.putExtra("Gm", addlist.get(p).gameId);
						intent.putExtra("AreaId", addlist.get(p).areaId);
						intent.putExtra("ServerId", addlist.get(p).serverId);
						intent.putExtra("tv_typeid", typeid);
						intent.putExtra("name", name);
						intent.putExtra("realitemprice", realitemprice);
						intent.putExtra("AreaNameServerCamp", areaNameServerCamp);
						intent.putExtra("price", price);
						intent.putExtra("productid", productid);
						intent.putExtra("servertype", servertype);
						intent.putExtra("typename", typename);
						startActivity(intent);
					}
				});
		list_pro.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// Pull-down restarts at page 1 and clears price bounds and sort. These resets apply
			// even when the gate is closed and no request is sent.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pagenum = 1;
				lp = "";
				hp = "";
				simplelowprice = "";
				if (requesting) {
					utils.searchGameByKeyWord(ProductListActivity.this,
							gamename, typeid, gameId, gameAreaId, gameServerId,
							raceId, cccid, "", "", servertypeid, pagenum, lp, hp, simplelowprice);
				}
				// Closed even when no request went out. It stays closed until a handler message
				// reopens it.
				requesting = false;
				handler.sendEmptyMessage(2);
			}

			// Pull-up asks for the next page with the current bounds and sort.
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				try {
					// The page number is advanced only when a request is sent.
					if (requesting) {
						pagenum = pagenum + 1;
						utils.searchGameByKeyWord(ProductListActivity.this,
								gamename, typeid, gameId, gameAreaId,
								gameServerId, raceId, cccid, "", "",
								servertypeid, pagenum, lp, hp, simplelowprice);
					}
					requesting = false;

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block stops the spinner even if the request throws.
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	/**
	 * Binds a new adapter to the given list object. Rows added to that same list later appear
	 * after notifyDataSetChanged.
	 */
	private void setAdapter(List<ProductListPojo> addlist2) {
		adapter = new ProListAdapter(ProductListActivity.this, addlist2);
		list_pro.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on each resume, so onDestroy measures from the last resume and not from creation.
		inTime = System.currentTimeMillis();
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
		outTime = System.currentTimeMillis();
		// Whole minutes since the last resume: 125000 ms is 125 s, which gives 2.
		usedTime=(outTime-inTime)/1000/60;
		gaUtils.userbehaviorstat("离开游戏币列表页面", String.valueOf(usedTime), "");
		
	}
	/**
	 * Creates one toast that is reused through setText, the helpers that share the handler, and an
	 * empty addlist before any result arrives. The six price options get both listeners: touch
	 * recolors rows and click searches.
	 */
	public void initview() {

		toast = Toast.makeText(ProductListActivity.this, "", 1000);
		gaUtils = new GALogicUtils(ProductListActivity.this, handler);
		phoneUtils = new PhoneInfoUtils();
		collect_utils = new CollectGameLogicUtils(handler);
		addlist = new ArrayList<ProductListPojo>();
		list_pro = (PullToRefreshListView) findViewById(R.id.product_list);
		price_select = (TextView) findViewById(R.id.price_select);
		simple_price = (TextView) findViewById(R.id.simple_price);
		select_price = findViewById(R.id.select_price);
		back_tv = (TextView) findViewById(R.id.back_tv);
		head = findViewById(R.id.head);
		nopro = (TextView) findViewById(R.id.nopro);
		big_price = findViewById(R.id.big_price);
		price_all = (RadioButton) findViewById(R.id.price_all);
		price1 = (RadioButton) findViewById(R.id.price1);
		price2 = (RadioButton) findViewById(R.id.price2);
		price3 = (RadioButton) findViewById(R.id.price3);
		price4 = (RadioButton) findViewById(R.id.price4);
		price5 = (RadioButton) findViewById(R.id.price5);
		triangle = (Button) findViewById(R.id.triangle);
		triangle_low = (Button) findViewById(R.id.triangle_low);
		prob = (ProgressBar) findViewById(R.id.prob);
		collect = (TextView) findViewById(R.id.collect);
		game_name = (TextView) findViewById(R.id.game_name);
		
		tv_ll0=findViewById(R.id.tv_ll0);
		tv_ll1=findViewById(R.id.tv_ll1);
		tv_ll2=findViewById(R.id.tv_ll2);
		tv_ll3=findViewById(R.id.tv_ll3);
		tv_ll4=findViewById(R.id.tv_ll4);
		tv_ll5=findViewById(R.id.tv_ll5);
		tv_org0=(TextView)findViewById(R.id.tv_org0);
		tv_org1=(TextView)findViewById(R.id.tv_org1);
		tv_org2=(TextView)findViewById(R.id.tv_org2);
		tv_org3=(TextView)findViewById(R.id.tv_org3);
		tv_org4=(TextView)findViewById(R.id.tv_org4);
		tv_org5=(TextView)findViewById(R.id.tv_org5);
		
		select_price.setOnClickListener(this);
		price_select.setOnClickListener(this);
		simple_price.setOnClickListener(this);
		price_all.setOnClickListener(this);
		price1.setOnClickListener(this);
		price2.setOnClickListener(this);
		price3.setOnClickListener(this);
		price4.setOnClickListener(this);
		price5.setOnClickListener(this);
		collect.setOnClickListener(this);
		back_tv.setOnClickListener(this);
		
		price_all.setOnTouchListener(this);
		price1.setOnTouchListener(this);
		price2.setOnTouchListener(this);
		price3.setOnTouchListener(this);
		price4.setOnTouchListener(this);
		price5.setOnTouchListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			finish();
			break;
		// Sort tap. Types other than "0" always ask for MoneyAveragePrice_asc. Type "0" alternates
		// UnitPrice_asc and UnitPrice_desc and flips the arrow, but only when the gate is open.
		// This request sends "" for both price bounds, yet lp and hp keep their values for later
		// pulls.
		case R.id.simple_price:
			if (requesting) {
				if(!typeid.equals("0")){
					simplelowprice = "MoneyAveragePrice_asc";
				}else{
					if(!isshow_low){
						simplelowprice = "UnitPrice_asc";
						triangle_low.setBackgroundResource(R.drawable.triangle_pre);
						isshow_low = true;
					}else{
						simplelowprice = "UnitPrice_desc";
						triangle_low.setBackgroundResource(R.drawable.triangle);
						isshow_low = false;
					}
				}
				pagenum = 1;
				utils.searchGameByKeyWord(ProductListActivity.this, gamename,
						typeid, gameId, gameAreaId, gameServerId, raceId, cccid,
						"", "", servertypeid, 0, "", "", simplelowprice);
			}
			requesting = false;
			break;
		// Only opens or closes the range panel; no request is sent.
		case R.id.price_select:
			if (!isshow) {
				big_price.setVisibility(View.VISIBLE);
				triangle.setBackgroundResource(R.drawable.triangle);
				isshow = true;
			} else {
				isshow = false;
				triangle.setBackgroundResource(R.drawable.triangle_pre);
				big_price.setVisibility(View.GONE);
			}
			break;
		// Each range option sets lp and hp even when the gate is closed, so the next pull-up uses
		// them. The panel closes in every case.
		case R.id.price_all:
			lp = "";
			hp = "";
			if (requesting) {
				simplelowprice = "";
				pagenum = 1;
				utils.searchGameByKeyWord(ProductListActivity.this, gamename,
						typeid, gameId, gameAreaId, gameServerId, raceId, cccid,
						"", "", servertypeid, 0, lp, hp, simplelowprice);
			}
			requesting = false;
			big_price.setVisibility(View.GONE);
			triangle.setBackgroundResource(R.drawable.triangle_pre);
			isshow = false;
			break;
		case R.id.price1:
			// Bounds 1 to 50. The next options cover 50 to 100, 100 to 200 and 200 to 500.
			lp = "1";
			hp = "50";
			if (requesting) {
				simplelowprice = "";
				pagenum = 1;
				utils.searchGameByKeyWord(ProductListActivity.this, gamename,
						typeid, gameId, gameAreaId, gameServerId, raceId, cccid,
						"", "", servertypeid, 0, lp, hp, simplelowprice);
			}
			requesting = false;
			big_price.setVisibility(View.GONE);
			triangle.setBackgroundResource(R.drawable.triangle_pre);
			isshow = false;
			break;
		case R.id.price2:
			lp = "50";
			hp = "100";
			if (requesting) {
				pagenum = 1;
				simplelowprice = "";
				utils.searchGameByKeyWord(ProductListActivity.this, gamename,
						typeid, gameId, gameAreaId, gameServerId, raceId, cccid,
						"", "", servertypeid, 0, lp, hp, simplelowprice);
			}
			requesting = false;
			big_price.setVisibility(View.GONE);
			triangle.setBackgroundResource(R.drawable.triangle_pre);
			isshow = false;
			break;
		case R.id.price3:
			lp = "100";
			hp = "200";
			if (requesting) {
				pagenum = 1;
				simplelowprice = "";
				utils.searchGameByKeyWord(ProductListActivity.this, gamename,
						typeid, gameId, gameAreaId, gameServerId, raceId, cccid,
						"", "", servertypeid, 0, lp, hp, simplelowprice);
			}
			requesting = false;
			big_price.setVisibility(View.GONE);
			triangle.setBackgroundResource(R.drawable.triangle_pre);
			isshow = false;
			break;
		case R.id.price4:
			lp = "200";
			hp = "500";
			if (requesting) {
				pagenum = 1;
				simplelowprice = "";
				utils.searchGameByKeyWord(ProductListActivity.this, gamename,
						typeid, gameId, gameAreaId, gameServerId, raceId, cccid,
						"", "", servertypeid, 0, lp, hp, simplelowprice);
			}
			requesting = false;
			big_price.setVisibility(View.GONE);
			triangle.setBackgroundResource(R.drawable.triangle_pre);
			isshow = false;
			break;
		case R.id.price5:
			// An empty high bound means no upper limit above 500.
			lp = "500";
			hp = "";
			if (requesting) {
				pagenum = 1;
				simplelowprice = "";
				utils.searchGameByKeyWord(ProductListActivity.this, gamename,
						typeid, gameId, gameAreaId, gameServerId, raceId, cccid,
						"", "", servertypeid, 0, lp, hp, simplelowprice);
			}
			requesting = false;
			big_price.setVisibility(View.GONE);
			triangle.setBackgroundResource(R.drawable.triangle_pre);
			isshow = false;
			break;
		// A user counts as logged in when the stored userid is non-empty. Type "1" sends
		// CollectCoinInfo JSON as collection type "1", type "0" sends CollectEquInfo JSON as type
		// "3", and any other type does nothing.
		case R.id.collect:
			String userid = ActivityManagerTool.userPrefs.getString("userid", "");
			if (!userid.equals("")) {
				if (!(TextUtils.isEmpty(typeid)) && "1".equals(typeid)) {	
					MobclickAgent.onEvent(ProductListActivity.this, "collectionSuccessClick");
					collectcoin_info = new CollectCoinInfo();
					collectcoin_info.setGameName(gamename);
					collectcoin_info.setAreaName(areaname);
					collectcoin_info.setServerName(servername);
					collectcoin_info.setCampName(campname);
					collectcoin_info.setGm(gameId);
					collectcoin_info.setGa(gameAreaId);
					collectcoin_info.setGs(gameServerId);
					collectcoin_info.setRaceid(raceId);
					collectcoin_info.setCate(cccid);
					content = JsonUtil.objectToString(collectcoin_info,CollectCoinInfo.class);
					// Start point for the minutes that message 701 logs.
					startTime = System.currentTimeMillis();
					collect_utils.create_collection("1",content);
				} else if (!(TextUtils.isEmpty(typeid)) && "0".equals(typeid)) {
					
					CollectEquInfo collectequ_info = new CollectEquInfo();
					collectequ_info.setGameName(gamename);
					collectequ_info.setAreaName(areaname);
					collectequ_info.setServerName(servername);
					collectequ_info.setCampName(campname);
					collectequ_info.setGm(gameId);
					collectequ_info.setGa(gameAreaId);
					collectequ_info.setGs(gameServerId);
					collectequ_info.setRaceid(raceId);
					collectequ_info.setCate(cccid);
					content = JsonUtil.objectToString(collectequ_info,CollectEquInfo.class);
					startTime = System.currentTimeMillis();
					collect_utils.create_collection("3",content);
				}
			} else {
				// Not logged in: the search criteria go to the login screen with a "from" marker
				// of "collect_list".
				Intent intent = new Intent(ProductListActivity.this,LoginActivity.class);
				intent.putExtra("from", "collect_list");
				intent.putExtra("type", "列表收藏");
				intent.putExtra("tvgameid", gameId);
				intent.putExtra("tvareaid", gameAreaId);
				intent.putExtra("tvserverid", gameServerId);
				intent.putExtra("tvcampid", raceId);
				intent.putExtra("tv_typeid", typeid);
				intent.putExtra("cccid", cccid);
				intent.putExtra("gamename", gamename);
				intent.putExtra("areaname", areaname);
				intent.putExtra("servername", servername);
				intent.putExtra("campname", campname);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Renders ProductListPojo rows from the list object it was given. Item ids are positions.
	 */
	private class ProListAdapter extends BaseAdapter {

		private Context context;
		private List<ProductListPojo> list;
		private LayoutInflater inflater;

		public ProListAdapter(Context c,
				List<ProductListPojo> list2) {
			this.context = c;
			this.list = list2;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();

		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates only when no recycled view is offered. A recycled row reuses the holder
			// stored in its tag, so every field below must be set on each call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_productlist,
						parent, false);
				holder.h_pro_priceBig = (TextView) convertView
						.findViewById(R.id.pro_priceBig);
				holder.h_pro_pricesimple = (TextView) convertView
						.findViewById(R.id.pro_pricesimple);
				holder.h_pro_area_server = (TextView) convertView
						.findViewById(R.id.pro_area_server);
				holder.h_pro_price = (TextView) convertView
						.findViewById(R.id.pro_price);
				holder.h_pro_type = (TextView) convertView
						.findViewById(R.id.pro_type);
				holder.h_icon_dan = (ImageView) convertView
						.findViewById(R.id.icon_dan);
				holder.h_noneed = convertView.findViewById(R.id.euq_noneed);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Type "0" rows hide the extra view. Other rows show it.
			if(list.get(position).BizofferBasicType!=null&&list.get(position).BizofferBasicType.equals("0")){
				holder.h_noneed.setVisibility(View.GONE);
			} else {
				holder.h_noneed.setVisibility(View.VISIBLE);
			}
			holder.h_pro_priceBig.setText(list.get(position).Name);
			holder.h_pro_pricesimple.setText(list.get(position).PriceDescribe);
			holder.h_pro_type.setText(list.get(position).CateName);
			// Sign values "2", "8" and "10" each pick a badge drawable. Other values show the
			// layout's default badge.
			holder.h_icon_dan.setBackgroundResource(R.drawable.icon_dan);
			// These checks run in order; a later match replaces an earlier badge.
			if (list.get(position).Sign.equals("2")) {
				holder.h_icon_dan.setBackgroundResource(R.drawable.icon_ji);
			}
			if (list.get(position).Sign.equals("8")) {
				holder.h_icon_dan.setBackgroundResource(R.drawable.icon_pei);
			}
			if (list.get(position).Sign.equals("10")) {
				holder.h_icon_dan.setBackgroundResource(R.drawable.icon_bao);
			}
			// The location text is "Area", "Area/Server" or "Area/Server/Race", depending on which
			// names are non-empty. The server is ignored when the area is empty; for example, "A",
			// "S" and "" give "A/S". The activity field also gets this text from the most recently
			// rendered row, which is why the item tap reads the row's own view instead.
			if (!list.get(position).AreaName.equals("")) {
				areaNameServerCamp=list.get(position).AreaName;
				holder.h_pro_area_server.setText(list.get(position).AreaName);
				if (!list.get(position).ServerName.equals("")) {
					areaNameServerCamp=list.get(position).AreaName+"/"+list.get(position).ServerName;
					holder.h_pro_area_server.setText(list.get(position).AreaName
							+ "/" + list.get(position).ServerName);
					if (!list.get(position).RaceName.equals("")) {
						areaNameServerCamp=list.get(position).AreaName+"/"+list.get(position).ServerName+"/"+list.get(position).RaceName;
						holder.h_pro_area_server.setText(list.get(position)
								.AreaName
								+ "/"
								+ list.get(position).ServerName
								+ "/"
								+ list.get(position).RaceName);
					} else {
						holder.h_pro_area_server.setText(list.get(position).AreaName
								+ "/" + list.get(position).ServerName);
						areaNameServerCamp=list.get(position).AreaName+"/"+list.get(position).ServerName;
					}
				} else {
					holder.h_pro_area_server.setText(list.get(position).AreaName);
					areaNameServerCamp=list.get(position).AreaName;
				}
			} else {
				holder.h_pro_area_server.setText("");
				areaNameServerCamp = "";
			}
			holder.h_pro_price.setText(list.get(position).Price);
			return convertView;
		}

		/**
		 * Caches a row's subviews in its tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			private TextView h_pro_priceBig;
			private TextView h_pro_pricesimple;
			private TextView h_pro_area_server;
			private TextView h_pro_price;
			private TextView h_pro_type;
			private ImageView h_icon_dan;
			private View h_noneed;
		}

	}

	/**
	 * Highlights the touched option's row with price_bg and shows its marker, then sets the other
	 * five to white. This runs for every touch event, and returning false lets the click handler
	 * still run.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.price_all:
			tv_ll0.setBackgroundColor(getResources().getColor(R.color.price_bg));
			tv_org0.setVisibility(View.VISIBLE);
			tv_org1.setVisibility(View.GONE);
			tv_org2.setVisibility(View.GONE);
			tv_org3.setVisibility(View.GONE);
			tv_org4.setVisibility(View.GONE);
			tv_org5.setVisibility(View.GONE);
			
			tv_ll1.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll2.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll3.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll4.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll5.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.price1:
			tv_ll1.setBackgroundColor(getResources().getColor(R.color.price_bg));
			tv_org1.setVisibility(View.VISIBLE);
			tv_org0.setVisibility(View.GONE);
			tv_org2.setVisibility(View.GONE);
			tv_org3.setVisibility(View.GONE);
			tv_org4.setVisibility(View.GONE);
			tv_org5.setVisibility(View.GONE);
			
			tv_ll0.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll2.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll3.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll4.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll5.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.price2:
			tv_ll2.setBackgroundColor(getResources().getColor(R.color.price_bg));
			tv_org2.setVisibility(View.VISIBLE);
			tv_org0.setVisibility(View.GONE);
			tv_org1.setVisibility(View.GONE);
			tv_org3.setVisibility(View.GONE);
			tv_org4.setVisibility(View.GONE);
			tv_org5.setVisibility(View.GONE);
			
			tv_ll0.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll1.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll3.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll4.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll5.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.price3:
			tv_ll3.setBackgroundColor(getResources().getColor(R.color.price_bg));
			tv_org3.setVisibility(View.VISIBLE);
			tv_org0.setVisibility(View.GONE);
			tv_org1.setVisibility(View.GONE);
			tv_org2.setVisibility(View.GONE);
			tv_org4.setVisibility(View.GONE);
			tv_org5.setVisibility(View.GONE);
			
			tv_ll0.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll1.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll2.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll4.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll5.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.price4:
			tv_ll4.setBackgroundColor(getResources().getColor(R.color.price_bg));
			tv_org4.setVisibility(View.VISIBLE);
			tv_org0.setVisibility(View.GONE);
			tv_org1.setVisibility(View.GONE);
			tv_org2.setVisibility(View.GONE);
			tv_org3.setVisibility(View.GONE);
			tv_org5.setVisibility(View.GONE);
			
			tv_ll0.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll1.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll2.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll3.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll5.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.price5:
			tv_ll5.setBackgroundColor(getResources().getColor(R.color.price_bg));
			tv_org5.setVisibility(View.VISIBLE);
			tv_org0.setVisibility(View.GONE);
			tv_org1.setVisibility(View.GONE);
			tv_org2.setVisibility(View.GONE);
			tv_org3.setVisibility(View.GONE);
			tv_org4.setVisibility(View.GONE);
			
			tv_ll0.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll1.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll2.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll3.setBackgroundColor(getResources().getColor(R.color.white));
			tv_ll4.setBackgroundColor(getResources().getColor(R.color.white));
			break;
			
		}
		return false;
	}

	/**
	 * Required by BaseActivity; empty here.
	 */
	@Override
	public void onClickListener(View view) {

	}

	/**
	 * Required by BaseActivity; setup happens in initview.
	 */
	@Override
	public void initPages() {

	}

	/**
	 * Required by BaseActivity; empty here.
	 */
	@Override
	public void getAccessSucCallback() {

	}

}
