/*
 * Shows one listing's details, with a product tab and a seller tab that reuse the same text views,
 * and lets the user buy it or add it to a collection. onCreate reads the listing's ids from the
 * launching Intent, binds the views in initview and then starts the detail request, which reports
 * back through the shared handler. A 207 message stores the reply in productdetailhandler;
 * set_savedata copies it into the views and into string fields such as name, price_, type and
 * sigh, and a footprint row is then written to HotGameDb. The tab, buy and collect clicks all read
 * that stored reply and those fields afterwards.
 */
package com.britenix.android.game5173.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.ProductDetaiHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.image.CachedImageLoadTask;
import com.velratro.android.business.image.ImageLoadTask;
import com.velratro.android.business.logic.CollectGameLogicUtils;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.GameLogicUtils;
import com.velratro.android.c.storage.HotGameDb;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.model.CollectEquDetailInfo;
import com.britenix.android.game5173.model.Footprint;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.JsonUtil;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;
import com.britenix.android.game5173.utils.SdCradUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 */
public class ProductDetailActivity extends BaseActivity implements
		View.OnClickListener {
	TextView title;
	TextView price;
	TextView sum_num;
	TextView simple_price;
	TextView area_server;
	TextView gametype;
	View seller_info;
	View pro_detail;
	TextView sell_tv;
	TextView pro_detail_tv;
	ImageView pro_deimg;
	ImageView pro_seller;
	View noneed;
	TextView back_tv;
	private TextView title_tv;
	TextView game1;
	TextView game2;
	TextView game3;
	private ImageView ic_dan;
	private ImageView ic_pei;
	private ImageView ic_zhe;
	private ImageView ic_bao;
	private View equequ;
	private ImageView eq_1;
	private ImageView eq_2;
	private ImageView eq_3;
	private View equ_all;
	ImageView indicator;
	/**
	 * Left edge, in pixels, where the underline indicator currently sits; underLineAnimation
	 * starts each slide from here and then updates it.
	 */
	public int currentIndicatorLeft = 0;
	ProgressBar prob;
	View noneed_line;
	ProductDetaiHandler productdetailhandler;
	boolean canclick = false;
	TextView togobuy;
	/**
	 * Cleared by set_savedata whenever notBuyStatu is present and not "0"; the buy click opens the
	 * order screen only while this stays true.
	 */
	boolean istopay = true;
	CachedImageLoadTask loadingImg;
	ImageLoadTask loadingUrl;
	/**
	 * Both this and sigh collect the reply's sign ids joined with ";". signlist goes into the
	 * footprint row, sigh into the collection request.
	 */
	private String signlist = "";
	private String sigh = "";
	private String areaNameServerCamp = "";
	private String name = "";
	private String price_ = "";
	private String productid = "";
	private String servertype = "";
	private String realitemprice = "";
	private String cateid = "";
	private String type = "";
	private TextView collect;
	private GameLogicUtils utils;
	private String typename = "";
	private CollectGameLogicUtils collect_utils;
	private Toast toast;
	private String userid;
	/**
	 * Set just before a collection request is sent; the 701 case measures from here.
	 */
	private long startTime;
	private long stopTime;
	private long usedTime;
	private View star;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	private View diamond;
	private ImageView diamond1;
	private ImageView diamond2;
	private ImageView diamond3;
	private ImageView diamond4;
	private ImageView diamond5;
	private View imperialcrown;
	private ImageView imperialcrown1;
	private ImageView imperialcrown2;
	private ImageView imperialcrown3;
	private ImageView imperialcrown4;
	private ImageView imperialcrown5;
	/**
	 * Original image URLs for every equipment entry, in reply order; the image viewer receives the
	 * whole list from each equipment click.
	 */
	private ArrayList<String> orlist;
	private String url_1;
	private String url_2;
	private String url_3;
	private long outTime;
	private long inTime;
	GALogicUtils gaUtils = null;
	/**
	 * Receives every result for this screen: 207/208 for the detail request, 701/702/704 for
	 * collecting, and 703/209 for network failures. Both utility objects built in initview are
	 * given this handler.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive once the activity is finishing are dropped, so no view or toast
			// is touched after the user leaves.
			if (!ProductDetailActivity.this.isFinishing()) {
				switch (msg.what) {
				case 207:// 商品详情加载
					prob.setVisibility(View.GONE);
					// The tabs, buy and collect handlers act only once this is true. It is set
					// when a detail reply arrives that carries data.
					productdetailhandler = (ProductDetaiHandler) msg.obj;
					if (productdetailhandler != null) {
						canclick = true;
						set_savedata();
						// When database dbName3 is missing it is copied in first, and every
						// Footprint row found in the fresh copy is then deleted, so history starts
						// out empty.
						if (!PhoneInfoUtils.checkDataBase(PhoneInfoUtils.dbName3)) {
							PhoneInfoUtils.copyDataBase(
									ProductDetailActivity.this,
									PhoneInfoUtils.dbName3);
							List<Footprint> queryDatas = HotGameDb
									.findAllByWhere2(
											ProductDetailActivity.this,
											Footprint.class, "_id", "_id desc");
							for (int i = 0; i < queryDatas.size(); i++) {
								Footprint f = queryDatas.get(i);
								HotGameDb.delete2(ProductDetailActivity.this, f);
							}
						}
						// The last constructor argument is the string "true"; the other values
						// come from the Intent extras and from what set_savedata just filled in.
						myfoot = new Footprint(System.currentTimeMillis(), gm,
								areaId, serverId, cateid, realitemprice,
								price_, signlist, name, areaNameServerCamp,
								productid, servertype, "true");
						List<Footprint> datas = HotGameDb.findAll2(
								ProductDetailActivity.this, Footprint.class);
						// History holds at most 20 rows. Once 20 exist, the row that sorts first
						// by "time" is overwritten with this visit, so the count stays at 20
						// instead of growing to 21.
						if (datas.size() == 20) {
							queryData = HotGameDb.findAllByWhere2(
									ProductDetailActivity.this, Footprint.class,
									"", "time");
							HotGameDb.update2(ProductDetailActivity.this,
									myfoot,
									"_id =" + queryData.get(0).get_id());
						} else {
							issave = HotGameDb.save2(
									ProductDetailActivity.this, myfoot);
						}
					}
					break;
				case 208:
					// The error code arrives as a String. "63" starts a token request through
					// GetRequestAndAccessUtils with this handler, "42" and "51" give the timeout
					// text, and any other code gives the generic failure toast.
					String error_code = (String) msg.obj;
					if ("63".equals(error_code)) {
						GetRequestAndAccessUtils.getToken(true, handler);
					} else if ("42".equals(error_code)
							|| "51".equals(error_code)) {
						Toast.makeText(ProductDetailActivity.this,
								"访问超时或者系统异常，请重试", 2000).show();
					} else {
						Toast.makeText(ProductDetailActivity.this, "获取失败",
								2000).show();
					}
					break;
				case 701:
					toast.setText("收藏成功");
					toast.show();
					stopTime = System.currentTimeMillis();
					// Whole minutes since startTime, truncated by the long division: 90,000 ms
					// gives 1.
					usedTime = ((stopTime - startTime) / 1000 / 60);
					gaUtils.userbehaviorstat("收藏成功",
							productdetailhandler.Title, "");
					break;
				case 702:
					String error_code2 = (String) msg.obj;
					// Handled the same way as 208, with one addition: code "50" opens
					// LoginActivity.
					if ("63".equals(error_code2)) {
						GetRequestAndAccessUtils.getToken(true, handler);
					} else if ("42".equals(error_code2)
							|| "51".equals(error_code2)) {
						Toast.makeText(ProductDetailActivity.this,
								"访问超时或者系统异常，请重试", 2000).show();
					} else if ("50".equals(error_code2)) {
						startActivity(new Intent(ProductDetailActivity.this,
								LoginActivity.class));
					} else {
						Toast.makeText(ProductDetailActivity.this, "获取失败",
								2000).show();
					}
					break;
				case 704:
					String msgstr = (String) msg.obj;
					toast.setText(msgstr);
					toast.show();
					break;

				case 703:// 提示网络错误信息
					NetworkUtils.netError(ProductDetailActivity.this);
					break;
				case 209:
					NetworkUtils.netError(ProductDetailActivity.this);
					break;
				}

			}
		}

	};
	private boolean issave;
	private List<Footprint> queryData;
	private Footprint myfoot;
	private String gm = "";
	private String areaId = "";
	private String serverId = "";
	private String basictype = "";

	/**
	 * Reads the listing's identifiers from the Intent, then builds the views before the request
	 * starts, because the handler uses prob, toast and gaUtils, which exist only after initview.
	 * The Intent must carry a "typename" extra, since initview calls equals on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productdetail);
		ActivityManagerTool.getInstance().addActivity(this);
		Intent intent = getIntent();
		realitemprice = intent.getStringExtra("realitemprice");
		typename = intent.getStringExtra("typename");
		productid = intent.getStringExtra("productid");
		servertype = intent.getStringExtra("servertype");
		typename = intent.getStringExtra("typename");
		gm = intent.getStringExtra("Gm");
		basictype = intent.getStringExtra("tv_typeid");
		String header22 = "传 的  基础类型" + basictype;

		areaId = intent.getStringExtra("AreaId");
		serverId = intent.getStringExtra("ServerId");
		// Must come before the GameLogicUtils line: prob is only assigned inside initview, and it
		// is passed to the constructor.
		initview();
		utils = new GameLogicUtils(this, prob);
		// Starts loading the listing by productid and servertype; the answer comes back as a
		// handler message, usually 207 or 208.
		utils.getProductDetail_equ(productid, servertype, handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Saved for onDestroy, which measures the time on the page from the most recent resume.
		inTime = System.currentTimeMillis();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Reports the whole minutes from the last onResume to destruction: 150,000 ms gives usedTime
	 * 2.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		outTime = System.currentTimeMillis();
		usedTime = ((outTime - inTime) / 1000 / 60);
		gaUtils.userbehaviorstat("离开游戏币详情页面", String.valueOf(usedTime), "");
	}

	/**
	 * 设置指示器的宽度为屏幕宽度的一半
	 */
	public void initIndicator() {
		ViewGroup.LayoutParams lp = indicator.getLayoutParams();
		lp.width = this.getScreenWidth() / 2;
		indicator.setLayoutParams(lp);
	}

	/**
	 * 获取屏幕的宽度
	 */
	private int getScreenWidth() {
		return this.getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * Slides the underline indicator from where it last stopped to the left edge of the tapped
	 * tab. setFillAfter keeps it at the end position, and storing that left edge makes the next
	 * slide start from it. For example, with the seller tab at left 540, the bar moves 0→540, and
	 * a later product-tab tap at left 0 moves it 540→0.
	 */
	public void underLineAnimation(View target) {
		TranslateAnimation ta = new TranslateAnimation(currentIndicatorLeft, 0
				+ target.getLeft(), 0, 0);
		ta.setDuration(100);
		ta.setFillAfter(true);
		indicator.startAnimation(ta);
		currentIndicatorLeft = target.getLeft();
	}

	/**
	 * 初始化控件
	 */
	public void initview() {
		// This single Toast is reused by cases 701 and 704, which change its text and show it
		// again.
		toast = Toast.makeText(this, "", 1000);
		gaUtils = new GALogicUtils(this, handler);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("商品详情");
		// Collection results come back through the same handler as the detail request, as 701,
		// 702, 703 or 704.
		collect_utils = new CollectGameLogicUtils(handler);
		collect = (TextView) findViewById(R.id.collect);
		collect.setOnClickListener(this);
		// Only the "装备" or "0" typename shows the collect button; for any other value it keeps its
		// layout visibility.
		if (typename.equals("装备") || typename.equals("0")) {
			collect.setVisibility(View.VISIBLE);
		}
		equequ = findViewById(R.id.equequ);
		eq_1 = (ImageView) findViewById(R.id.eq_1);
		eq_2 = (ImageView) findViewById(R.id.eq_2);
		eq_3 = (ImageView) findViewById(R.id.eq_3);
		equ_all = findViewById(R.id.eq_all);
		equ_all.setOnClickListener(this);
		eq_1.setOnClickListener(this);
		eq_2.setOnClickListener(this);
		eq_3.setOnClickListener(this);
		title = (TextView) findViewById(R.id.realitemprice);
		price = (TextView) findViewById(R.id.price);
		simple_price = (TextView) findViewById(R.id.simple_price);
		area_server = (TextView) findViewById(R.id.area_server);
		sum_num = (TextView) findViewById(R.id.sum_num);
		gametype = (TextView) findViewById(R.id.gametype);
		togobuy = (TextView) findViewById(R.id.togobuy);
		togobuy.setOnClickListener(this);
		seller_info = findViewById(R.id.seller_info);
		pro_detail = findViewById(R.id.pro_detail);
		seller_info.setOnClickListener(this);
		pro_detail.setOnClickListener(this);
		game1 = (TextView) findViewById(R.id.game1);
		game2 = (TextView) findViewById(R.id.game2);
		game3 = (TextView) findViewById(R.id.game3);
		indicator = (ImageView) findViewById(R.id.head_indicator);
		// Needs indicator already bound, so this call must stay after the findViewById for
		// head_indicator.
		initIndicator();
		pro_detail_tv = (TextView) findViewById(R.id.pro_detail_tv);
		sell_tv = (TextView) findViewById(R.id.sell_tv);
		pro_deimg = (ImageView) findViewById(R.id.pro_deimg);
		pro_seller = (ImageView) findViewById(R.id.pro_seller);
		prob = (ProgressBar) findViewById(R.id.prob);
		ic_dan = (ImageView) findViewById(R.id.ic_dan);
		ic_pei = (ImageView) findViewById(R.id.ic_pei);
		ic_zhe = (ImageView) findViewById(R.id.ic_zhe);
		ic_bao = (ImageView) findViewById(R.id.ic_bao);
		noneed = findViewById(R.id.noneed);
		noneed_line = findViewById(R.id.noneed_line);
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		star = findViewById(R.id.star);
		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);
		diamond = findViewById(R.id.diamond);
		diamond1 = (ImageView) findViewById(R.id.diamond1);
		diamond2 = (ImageView) findViewById(R.id.diamond2);
		diamond3 = (ImageView) findViewById(R.id.diamond3);
		diamond4 = (ImageView) findViewById(R.id.diamond4);
		diamond5 = (ImageView) findViewById(R.id.diamond5);
		imperialcrown = findViewById(R.id.imperialcrown);
		imperialcrown1 = (ImageView) findViewById(R.id.imperialcrown1);
		imperialcrown2 = (ImageView) findViewById(R.id.imperialcrown2);
		imperialcrown3 = (ImageView) findViewById(R.id.imperialcrown3);
		imperialcrown4 = (ImageView) findViewById(R.id.imperialcrown4);
		imperialcrown5 = (ImageView) findViewById(R.id.imperialcrown5);
	}

	/**
	 * 设置从后台获取的值
	 */
	public void set_savedata() {
		// Appends each sign id to signlist and sigh and shows the matching badge. Id 2 puts
		// icon_ji on ic_zhe, 3 shows ic_dan, 8 or 9 shows ic_pei, 10 shows ic_bao. With ids 2 and
		// 10, both strings become "2;10;" and ic_zhe and ic_bao appear.
		if (productdetailhandler.signList != null) {
			for (int i = 0; i < productdetailhandler.signList.size(); i++) {
				signlist = signlist
						+ productdetailhandler.signList.get(i).Id + ";";
				sigh = sigh + productdetailhandler.signList.get(i).Id + ";";
				if (productdetailhandler.signList.get(i).Id.equals("2")) {
					ic_zhe.setBackgroundResource(R.drawable.icon_ji);
					ic_zhe.setVisibility(View.VISIBLE);
				}

				if (productdetailhandler.signList.get(i).Id.equals("3")) {
					ic_dan.setVisibility(View.VISIBLE);
				}

				if (productdetailhandler.signList.get(i).Id.equals("8")
						|| productdetailhandler.signList.get(i).Id.equals("9")) {
					ic_pei.setVisibility(View.VISIBLE);
				}

				if (productdetailhandler.signList.get(i).Id.equals("10")) {
					ic_bao.setVisibility(View.VISIBLE);
				}
			}
		}
		// orlist is created whenever the reply has an equipment list, but it is filled, and the
		// row shown, only for the "装备" or "0" typename.
		if (productdetailhandler.equlist != null) {
			orlist = new ArrayList<String>();
			if (typename.equals("装备") || typename.equals("0")) {
				equequ.setVisibility(View.VISIBLE);
				for (int j = 0; j < productdetailhandler.equlist.size(); j++) {
					orlist.add(productdetailhandler.equlist.get(j).OriginalUrl);
					// Only the first three entries get thumbnails and url_1..url_3; from a fifth
					// entry on, items appear only in orlist, which the viewer receives in full.
					if (j == 0) {
						setViewimage(eq_1,
								productdetailhandler.equlist.get(j).ThumbnailUrl);
						url_1 = productdetailhandler.equlist.get(j).OriginalUrl;
					}
					if (j == 1) {
						setViewimage(eq_2,
								productdetailhandler.equlist.get(j).ThumbnailUrl);
						url_2 = productdetailhandler.equlist.get(j).OriginalUrl;
					}
					if (j == 2) {
						setViewimage(eq_3,
								productdetailhandler.equlist.get(j).ThumbnailUrl);
						url_3 = productdetailhandler.equlist.get(j).OriginalUrl;
					}
				}
			}
		}
		// These values are kept in fields because the product tab, the collect request and the
		// footprint row all reuse them after this method returns.
		name = productdetailhandler.Title;
		areaNameServerCamp = productdetailhandler.GameName + "/"
				+ productdetailhandler.AreaName + "/"
				+ productdetailhandler.ServerName;
		price_ = productdetailhandler.Price;
		title.setText(name);
		area_server.setText(areaNameServerCamp);
		// The unit price comes from the Intent, not from the reply; when it is null or empty, its
		// line is hidden.
		if (realitemprice != null && !realitemprice.equals("")) {
			simple_price.setText("单价：" + realitemprice + "");
		} else {
			simple_price.setVisibility(View.GONE);
		}
		price.setText(price_);
		sum_num.setText(productdetailhandler.StoreQty); // 商品库存
		// Maps the reply's BasicType code to a label. Codes without a branch, such as "4", leave
		// type at its previous value (initially ""), and the type view is left alone when
		// BasicType is null.
		cateid = productdetailhandler.BasicType; // 基础类型
		if (cateid != null) {
			if (cateid.equals("0")) {
				type = "装备";
			}
			if (cateid.equals("1")) {
				type = "游戏币";
			}
			if (cateid.equals("2")) {
				type = "ID交易";
			}
			if (cateid.equals("3")) {
				type = "升级";
			}
			if (cateid.equals("5")) {
				type = "点卡";
			}
			if (cateid.equals("10")) {
				type = "其他";
			}
			gametype.setText(type);
		}
		// "0" allows buying. Codes "1" to "7" put a status text on the buy button, and any non-"0"
		// code, even one without a label, sets the input background and blocks buying. A null
		// status leaves istopay as it was.
		if (productdetailhandler.notBuyStatu != null) {
			if (productdetailhandler.notBuyStatu.equals("0")) { // 可购买
				istopay = true;
			} else {// 不可购买
				if (productdetailhandler.notBuyStatu.equals("1")) {
					togobuy.setText("游戏挂起");
				} else if (productdetailhandler.notBuyStatu.equals("2")) {
					togobuy.setText("游戏不稳定");
				} else if (productdetailhandler.notBuyStatu.equals("3")) {
					togobuy.setText("停止出售");
				} else if (productdetailhandler.notBuyStatu.equals("4")) {
					togobuy.setText("售罄");
				} else if (productdetailhandler.notBuyStatu.equals("5")) {
					togobuy.setText("出售中");
				} else if (productdetailhandler.notBuyStatu.equals("6")) {
					togobuy.setText("暂停出售");
				} else if (productdetailhandler.notBuyStatu.equals("7")) {
					togobuy.setText("暂不支持（邮寄）购买方式");
				}
				togobuy.setBackgroundResource(R.drawable.input);
				istopay = false;
			}
		}
	}

	/**
	 * 图片设置
	 */
	public void setViewimage(ImageView imageview, String Img_url) {
		imageview.setVisibility(View.VISIBLE);
		// The cached loader is used only when SdCradUtils reports more than this many bytes;
		// otherwise the image goes through the plain ImageLoadTask.
		if (SdCradUtils.getSDSize() > 5485760L) {
			loadingImg = new CachedImageLoadTask(imageview);
			loadingImg.execute(Img_url);
		} else {
			loadingUrl = new ImageLoadTask(imageview);
			loadingUrl.execute(Img_url);
		}
	}

	@Override
	public void initPages() {

	}

	/**
	 * The two tabs and the buy button do nothing until canclick is set. The collect button checks
	 * the login token first, so a logged-out user reaches the login screen even before the reply
	 * arrives.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_tv:
			finish();
			break;
		case R.id.pro_detail: // 商品介绍
			if (canclick) {
				noneed.setVisibility(View.VISIBLE);
				noneed_line.setVisibility(View.VISIBLE);
				// The equipment row comes back only when the reply had an equipment list and
				// the typename rule allows it. The seller tab always hides it.
				if (productdetailhandler.equlist != null
						&& (typename.equals("装备") || typename.equals("0"))) {
					equequ.setVisibility(View.VISIBLE);
				}
				sell_tv.setTextColor(getResources().getColor(R.color.black));
				pro_detail_tv.setTextColor(getResources().getColor(
						R.color.orange));
				pro_deimg.setBackgroundResource(R.drawable.icon_shangping_pre);
				pro_seller.setBackgroundResource(R.drawable.icon_maijia);
				// The product tab rewrites game1..game3 and the three value views, because the
				// seller tab puts seller data into those same views.
				underLineAnimation(pro_detail);
				game1.setText("游戏区服：");
				game2.setText("商品种类：");
				game3.setText("商品库存：");
				// Only the three rating containers are hidden here; star, diamond and crown icons
				// turned on by the seller tab keep their own visibility.
				star.setVisibility(View.GONE);
				diamond.setVisibility(View.GONE);
				imperialcrown.setVisibility(View.GONE);
				area_server.setText(areaNameServerCamp);
				sum_num.setText(productdetailhandler.StoreQty);
				gametype.setText(type);
			}
			break;
		case R.id.seller_info: // 卖家信息
			if (canclick) {
				sell_tv.setTextColor(getResources().getColor(R.color.orange));
				pro_detail_tv.setTextColor(getResources()
						.getColor(R.color.black));
				pro_deimg.setBackgroundResource(R.drawable.icon_shangping);
				pro_seller.setBackgroundResource(R.drawable.cion_maijia_pre);
				underLineAnimation(seller_info);
				noneed.setVisibility(View.GONE);
				noneed_line.setVisibility(View.GONE);
				equequ.setVisibility(View.GONE);
				game2.setText("商家信用：");
				game3.setText("成交笔数：");
				// CreditValue is parsed as an int. 1–5 shows that many stars, 11–15 shows
				// (value−10) diamonds, 21–25 shows (value−20) crowns; 13, for example, shows the
				// diamond row with diamond1..diamond3. Values outside these ranges show no rating
				// icons.
				if (productdetailhandler.CreditValue != null) {
					int creditValue = Integer
							.parseInt(productdetailhandler.CreditValue);
					if (creditValue > 0 && creditValue <= 5) {
						star.setVisibility(View.VISIBLE);
						if (creditValue == 1) {
							star1.setVisibility(View.VISIBLE);
						}
						if (creditValue == 2) {
							star1.setVisibility(View.VISIBLE);
							star2.setVisibility(View.VISIBLE);
						}
						if (creditValue == 3) {
							star1.setVisibility(View.VISIBLE);
							star2.setVisibility(View.VISIBLE);
							star3.setVisibility(View.VISIBLE);
						}
						if (creditValue == 4) {
							star1.setVisibility(View.VISIBLE);
							star2.setVisibility(View.VISIBLE);
							star3.setVisibility(View.VISIBLE);
							star4.setVisibility(View.VISIBLE);
						}
						if (creditValue == 5) {
							star1.setVisibility(View.VISIBLE);
							star2.setVisibility(View.VISIBLE);
							star3.setVisibility(View.VISIBLE);
							star4.setVisibility(View.VISIBLE);
							star5.setVisibility(View.VISIBLE);
						}
					}
					if (creditValue >= 11 && creditValue <= 15) {
						diamond.setVisibility(View.VISIBLE);
						if (creditValue == 11) {
							diamond1.setVisibility(View.VISIBLE);
						}
						if (creditValue == 12) {
							diamond1.setVisibility(View.VISIBLE);
							diamond2.setVisibility(View.VISIBLE);
						}
						if (creditValue == 13) {
							diamond1.setVisibility(View.VISIBLE);
							diamond2.setVisibility(View.VISIBLE);
							diamond3.setVisibility(View.VISIBLE);
						}
						if (creditValue == 14) {
							diamond1.setVisibility(View.VISIBLE);
							diamond2.setVisibility(View.VISIBLE);
							diamond3.setVisibility(View.VISIBLE);
							diamond4.setVisibility(View.VISIBLE);
						}
						if (creditValue == 15) {
							diamond1.setVisibility(View.VISIBLE);
							diamond2.setVisibility(View.VISIBLE);
							diamond3.setVisibility(View.VISIBLE);
							diamond4.setVisibility(View.VISIBLE);
							diamond5.setVisibility(View.VISIBLE);
						}
					}
					if (creditValue >= 21 && creditValue <= 25) {
						imperialcrown.setVisibility(View.VISIBLE);
						if (creditValue == 21) {
							imperialcrown1.setVisibility(View.VISIBLE);
						}
						if (creditValue == 22) {
							imperialcrown1.setVisibility(View.VISIBLE);
							imperialcrown2.setVisibility(View.VISIBLE);
						}
						if (creditValue == 23) {
							imperialcrown1.setVisibility(View.VISIBLE);
							imperialcrown2.setVisibility(View.VISIBLE);
							imperialcrown3.setVisibility(View.VISIBLE);
						}
						if (creditValue == 24) {
							imperialcrown1.setVisibility(View.VISIBLE);
							imperialcrown2.setVisibility(View.VISIBLE);
							imperialcrown3.setVisibility(View.VISIBLE);
							imperialcrown4.setVisibility(View.VISIBLE);
						}
						if (creditValue == 25) {
							imperialcrown1.setVisibility(View.VISIBLE);
							imperialcrown2.setVisibility(View.VISIBLE);
							imperialcrown3.setVisibility(View.VISIBLE);
							imperialcrown4.setVisibility(View.VISIBLE);
							imperialcrown5.setVisibility(View.VISIBLE);
						}
					}
				}
				// On this tab area_server shows the seller name, or an empty string when
				// PostUserName is null or empty.
				if (productdetailhandler.PostUserName != null
						&& !productdetailhandler.PostUserName.equals("")) {
					area_server.setText(productdetailhandler.PostUserName);
				} else {
					area_server.setText("");
				}

				// The "###" pattern prints TransQty with no fraction digits, so "12.0" shows as
				// "12".
				DecimalFormat format = new DecimalFormat("###");
				sum_num.setText(format.format(Double
						.valueOf(productdetailhandler.TransQty)));
				gametype.setText("");
			}
			break;
		// Opens the viewer with all original images and no cposition extra; eq_1..eq_3 pass
		// positions 0, 1 and 2.
		case R.id.eq_all:
			Intent intent1 = new Intent(this, ProductEquimentShowImage.class);
			intent1.putStringArrayListExtra("orlist", orlist);
			startActivity(intent1);
			break;
		case R.id.eq_1:
			Intent intent11 = new Intent(this, ProductEquimentShowImage.class);
			intent11.putExtra("cposition", 0);
			intent11.putStringArrayListExtra("orlist", orlist);
			startActivity(intent11);
			break;
		case R.id.eq_2:
			Intent intent12 = new Intent(this, ProductEquimentShowImage.class);
			intent12.putExtra("cposition", 1);
			intent12.putStringArrayListExtra("orlist", orlist);
			startActivity(intent12);
			break;
		case R.id.eq_3:
			Intent intent13 = new Intent(this, ProductEquimentShowImage.class);
			intent13.putStringArrayListExtra("orlist", orlist);
			intent13.putExtra("cposition", 2);
			startActivity(intent13);
			break;
		case R.id.togobuy: // 点击去下单
			// An empty "Token" preference is read as not logged in.
			userid = ActivityManagerTool.userPrefs.getString("Token", "");
			if (canclick) {
				// With a token and a buyable listing, the order screen gets the listing's area ids
				// and the reply's BizOfferId and BasicType; when istopay is false, a tap does
				// nothing.
				if (!userid.equals("")) {
					if (istopay) {
						MobclickAgent.onEvent(this, "gameDetailBuyClick");
						Intent intent = new Intent(this,
								ProductToOrderActivity.class);
						intent.putExtra("Gm", gm);
						intent.putExtra("AreaId", areaId);
						intent.putExtra("Servertype", servertype);
						intent.putExtra("ServerId", serverId);
						intent.putExtra("bizofferid",
								productdetailhandler.BizOfferId);
						intent.putExtra("BasicType",
								productdetailhandler.BasicType);
						startActivity(intent);
					}
				} else {
					// Sends the user to log in, passing on the extras this screen received under
					// the same keys, with "from" set to "collect_detail" and "type" set to "去下单".
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("from", "collect_detail");
					intent.putExtra("type", "去下单");
					intent.putExtra("realitemprice", realitemprice);
					intent.putExtra("typename", typename);
					intent.putExtra("productid", productid);
					intent.putExtra("servertype", servertype);
					intent.putExtra("typename", typename);
					intent.putExtra("Gm", gm);
					intent.putExtra("tv_typeid", basictype);
					intent.putExtra("AreaId", areaId);
					intent.putExtra("ServerId", serverId);
					startActivity(intent);
				}
			}

			break;
		case R.id.collect:
			userid = ActivityManagerTool.userPrefs.getString("Token", "");
			if (!userid.equals("")) {
				if (canclick) {
					MobclickAgent.onEvent(this, "collectionSuccessClick");
					CollectEquDetailInfo collect = new CollectEquDetailInfo();
					collect.setProductid(productid);
					collect.setServertype(servertype);
					collect.setProprice(price_);
					collect.setTitle(name);
					collect.setAreaserver(areaNameServerCamp);
					collect.setSigh(sigh);
					collect.setProtype(type);
					collect.setGm(gm);
					collect.setGa(areaId);
					collect.setGs(serverId);
					String json = JsonUtil.objectToString(collect,
							CollectEquDetailInfo.class);
					// The request is sent only when these seven values are non-empty; sigh, areaId
					// and serverId may be empty. An unknown BasicType, which leaves type empty,
					// therefore keeps a listing from being collected.
					if (!TextUtils.isEmpty(productid)
							&& !TextUtils.isEmpty(servertype)
							&& !TextUtils.isEmpty(price_)
							&& !TextUtils.isEmpty(name)
							&& !TextUtils.isEmpty(areaNameServerCamp)
							&& !TextUtils.isEmpty(type)
							&& !TextUtils.isEmpty(gm)) {
						startTime = System.currentTimeMillis();
						// Sends the JSON with the fixed category argument "4"; the outcome arrives
						// as a handler message, with 701 on success.
						collect_utils.create_collection("4", json);
					}
				}
			} else {
				// The login redirect for collecting sends the same extras as the buy button's
				// redirect, including the "去下单" type value.
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("from", "collect_detail");
				intent.putExtra("type", "去下单");
				intent.putExtra("realitemprice", realitemprice);
				intent.putExtra("typename", typename);
				intent.putExtra("productid", productid);
				intent.putExtra("servertype", servertype);
				intent.putExtra("typename", typename);
				intent.putExtra("Gm", gm);
				intent.putExtra("tv_typeid", basictype);
				intent.putExtra("AreaId", areaId);
				intent.putExtra("ServerId", serverId);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onClickListener(View v) {

	}

	@Override
	public void getAccessSucCallback() {

	}

}
