/*
 * Runs the home tab: an auto-advancing ad carousel with page dots, a grid of hot games, and
 * shortcut tiles that open the charge, product, survey and lottery screens. onCreateView builds
 * the views and either starts the ad, hot-game and survey-count requests with the shared handler,
 * or, when offline, reads cached JSON and posts it to that handler as if it had arrived from the
 * network. The handler turns each message code into UI updates; ad data then drives initBanner,
 * whose pager loops through a 4-second message cycle. When an error carries code "63", a bit
 * recording the failed call is set in pendingRequest, and the calls it records are re-issued once
 * message 999 arrives.
 */
package com.britenix.android.game5173.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.android.library.handler.AdMessageHandler;
import com.android.library.handler.BigTypeHandler;
import com.android.library.handler.GameCoinHandler;
import com.android.library.handler.Investigation_countHandler;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseFragment;
import com.velratro.android.business.logic.AdsLogicUtils;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.business.logic.InvestigationUtils;
import com.velratro.android.business.logic.SearchGameLogicUtils;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.activity.AdwebActivity;
import com.britenix.android.game5173.activity.CaipiaoActivity;
import com.britenix.android.game5173.activity.CardChargeActivity;
import com.britenix.android.game5173.activity.FragmentTabsActivity;
import com.britenix.android.game5173.activity.InvestigationActivtity;
import com.britenix.android.game5173.activity.LoginActivity;
import com.britenix.android.game5173.activity.PhoneChargeActivity;
import com.britenix.android.game5173.activity.ProductGameActivity;
import com.britenix.android.game5173.activity.ProductKeyWordSeacherActivity;
import com.britenix.android.game5173.activity.QQChargeActivity;
import com.britenix.android.game5173.model.AdInfo;
import com.britenix.android.game5173.model.GameCoinInfo;
import com.britenix.android.game5173.utils.FileUtils;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;
import com.britenix.android.game5173.utils.PxtoDipUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/***
 * @function    首頁fragment
 ***/

public class IndexFragment extends BaseFragment {
    private String tag = IndexFragment.class.getSimpleName();
    private static final String TAG = IndexFragment.class.getSimpleName();

    /**
     * Host activity, set in onAttach; the handler drops every message while this is null or the
     * activity is finishing.
     */
    FragmentTabsActivity activity;

    // 轮播图片合集
    private ArrayList<ImageView> pageImages = null;

    /**
     * Index of the dot currently drawn as focused, or -1 before any page has been selected; the ad
     * click handler also reads it to pick which ad to open.
     */
    int selectedDot = -1;

    // 记录下轮播当前位置
    private int currentPage;

    /**
     * Starts at 300 and is only incremented by scheduleAutoScroll, so initBanner reads 300 as
     * "auto-scroll has not run yet" and jumps to page 300, otherwise it restores currentPage.
     */
    private int autoScrollPosition = 300;

    /**
     * Starts empty for the first adapter and is replaced by the list delivered in message 444.
     */
    public List<GameCoinInfo> hotGames = new ArrayList<GameCoinInfo>();

    private View rootView = null;

    ImageLoaderConfiguration imageLoaderConfig;
    // 当前显示 选择的游戏
    private static String selectedGameName = "";

    DisplayImageOptions displayOptions;

    /**
     * A quarter of the screen width less the horizontal spacing, computed in onCreateView.
     */
    private int columnWidth;

    private int screenWidth;

    /**
     * Screen width divided by a 1080 px reference width; both banner dimensions are scaled by this
     * one factor so the 750:265 image ratio is kept.
     */
    private double scaleX;

    private double scaleY;

    ImageLoader imageLoader;

    GameCoinAdapter gameCoinAdapter = null;

    ViewPager viewPager = null;

    LinearLayout tabLayout = null;

    LinearLayout contentLayout = null;

    LinearLayout searchLayout = null;

    GridView gridView;

    AdsLogicUtils adsLogic = null;

    Investigation_countHandler investigationCountHandler;

    List<AdInfo> adList;

    AdMessageHandler adMessageHandler = null;

    GameCoinHandler gameCoinHandler = null;

    ViewGroup.LayoutParams gridLayoutParams = null;

    /**
     * 设备屏幕分拆处理
     */
    PxtoDipUtils pxToDip = null;

    /**
     * 通过关键字搜索产品
     */
    SearchGameLogicUtils searchLogic = null;

    BigTypeHandler bigTypeHandler = null;

    String userId3;

    Toast toast;

    /**
     * Top of the window's visible frame, read at the end of onCreateView.
     */
    int statusBarHeight;

    /**
     * Id of the last hot game tapped; the bit-1 retry in the 999 case re-issues getGameClass with
     * it.
     */
    String gameId = "";

    View investigationBadge;

    /**
     * Bit set of calls to re-send after a token refresh: 1 getGameClass, 2 survey count, 4 index
     * ads, 8 hot games. Failures that arrive before the token combine, e.g. codes 333 and 555 both
     * failing give 4 | 8 = 12, and message 999 then re-issues both.
     */
    private int pendingRequest = 0;
    /**
     * 问卷调查
     */
    InvestigationUtils investigationUtils = null;

    /**
     * 用户行为统计
     */
    GALogicUtils gaLogic = null;

    /**
     * Opens the keyword search screen on the first touch of the search bar rather than on a click.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                com.umeng.a.MobclickAgent.onEvent(activity, "searchClick");
                Intent intent = new Intent(activity, ProductKeyWordSeacherActivity.class);
                startActivity(intent);
            }

            // Returning false leaves the touch unconsumed, so the layout still receives the rest
            // of the gesture.
            return false;
        }
    };

    /**
     * Central dispatcher for every async result in this screen; message codes are matched
     * literally and each case casts msg.obj to the type it expects.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results can arrive after the user has left, so nothing is drawn once the host is
            // gone or finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {

                // 错误码为 63 时重新获取 token，成功后重发对应请求
                case 555:
                    String errorString = (String) msg.obj;

                    if (!TextUtils.isEmpty(errorString)) {
                        if ("63".equals(errorString)) {
                            // Records bit 8, which the 999 case maps to re-issuing getHotGame.
                            pendingRequest |= 8;
                            GetRequestAndAccessUtils.getToken(true, handler);
                        } else {
                            toast.setText("网络超时！");
                            toast.show();
                        }
                    }
                    break;

                case 333:
                    String errorString2 = (String) msg.obj;

                    if (!TextUtils.isEmpty(errorString2)) {
                        if ("63".equals(errorString2)) {
                            // Records bit 4, which the 999 case maps to re-issuing getIndexAds.
                            pendingRequest |= 4;
                            GetRequestAndAccessUtils.getToken(true, handler);
                        } else {
                            toast.setText("网络超时！");
                            toast.show();
                        }
                    }
                    break;
                case 8:
                    String errorString3 = (String) msg.obj;

                    if (!TextUtils.isEmpty(errorString3)) {
                        if ("63".equals(errorString3)) {
                            // Records bit 1, which the 999 case maps to re-issuing getGameClass
                            // with the current gameId.
                            pendingRequest |= 1;
                            GetRequestAndAccessUtils.getToken(true, handler);
                        } else {
                            toast.setText("网络超时！");
                            toast.show();
                        }
                    }

                    break;

                // Unlike the three cases above, an error other than "63" here shows no toast.
                case 214:
                    String errorString4 = (String) msg.obj;

                    if (!TextUtils.isEmpty(errorString4)) {
                        if ("63".equals(errorString4)) {
                            // Records bit 2, which the 999 case maps to re-fetching the survey
                            // count.
                            pendingRequest |= 2;
                            GetRequestAndAccessUtils.getToken(true, handler);
                        }
                    }

                    break;

                case 222:
                    // Ad list for the carousel; a null or empty list leaves the banner untouched
                    // and initBanner is not called.
                    adList = (List<AdInfo>) msg.obj;

                    if (adList == null || "".equals(adList) || adList.size() == 0) {
                        return;
                    }

                    String r = "控件" + pageImages.size() + "广告页" + adList.size();
                    // Creates one ImageView per ad and appends it to pageImages, so the pager and
                    // the dots built in initBanner have the same count as adList.
                    for (int i = 0; i < adList.size(); i++) {
                        ImageView view = new ImageView(getActivity());
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The index is clamped so it never reaches past the last ad.
                                if (selectedDot >= adList.size()) {
                                    selectedDot = adList.size() - 1;
                                }

                                com.umeng.a.MobclickAgent.onEvent(activity, "scollerRoad" + selectedDot);
                                String pd = adList.get(selectedDot).LinkUrl + adList.get(selectedDot).LinkName + "连接";

                                String LinkUrl = adList.get(selectedDot).LinkUrl;
                                String LinkName = adList.get(selectedDot).LinkName;

                                // Ads without a link, or whose link is the literal text "null", do
                                // nothing when tapped.
                                if (!TextUtils.isEmpty(LinkUrl) && !"null".equals(LinkUrl)) {

                                    Intent intent = new Intent(getActivity(), AdwebActivity.class);
                                    intent.putExtra("title", LinkName);
                                    intent.putExtra("url", LinkUrl);
                                    startActivity(intent);

                                }
                            }
                        });

                        pageImages.add(view);

                        boolean withTopMargin = false;
                        String ls = TAG;
                        String e = "控件的宽度 =" + 750 + "控件的高度  =" + 265
                                + "缩放宽度" + scaleX + "  缩放高度" + scaleY;
                        // Example: a 720 px wide screen gives scaleX = 720 / 1080 ≈ 0.667, so the
                        // banner is 500 × 176 px (265 × 0.667 truncated).
                        int width = (int) (750 * scaleX);// scaleX,scaleY分别为图片分辨率与实际显示屏分辨率比值
                        int height = (int) (265 * scaleX);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);

                        if (withTopMargin) {
                            lp.topMargin = PxtoDipUtils.dip2px(activity, 5);
                        }

                        view.setLayoutParams(lp);
                        imageLoader.displayImage(adList.get(i).PicUrl, view, displayOptions);
                    }
                    // Runs only after every ad view exists, since initBanner builds the dots from
                    // adList and hands pageImages to a new pager adapter.
                    initBanner();

                    break;

                case 224:

                    // One tick of the auto-scroll loop: advance one page, then queue the next
                    // tick; onDestroyView removes queued ticks so the loop ends with the view.
                    viewPager.setCurrentItem(currentPage + 1);

                    scheduleAutoScroll();
                    break;

                case 444:
                    // Hot games from the network or from the cache; only entries with a usable
                    // SmallPic reach the grid.
                    hotGames = (List<GameCoinInfo>) msg.obj;

                    if (hotGames != null && hotGames.size() > 0) {
                        List<GameCoinInfo> hot = hotGames;
                        if (hot.size() == 0) {
                            return;
                        }
                        List<GameCoinInfo> objectslist = new ArrayList<GameCoinInfo>();
                        if (hot.size() != 0) {
                            // 只保留带有图片的游戏
                            for (int i = 0; i < hot.size(); i++) {
                                if (hot.get(i) != null) {
                                    // Entries whose picture is null, empty or the text "null" are
                                    // removed from hot and i is stepped back so the element
                                    // shifted into slot i is still checked.
                                    if (hot.get(i).SmallPic == null || "".equals(hot.get(i).SmallPic) || "null".equals(hot.get(i).SmallPic)) {
                                        hot.remove(i);
                                        i--;
                                    } else {
                                        objectslist.add(hot.get(i));
                                    }
                                }

                            }
                        }

                        // 去重
                        Set<GameCoinInfo> set = new LinkedHashSet<GameCoinInfo>();
                        // LinkedHashSet removes duplicates by GameCoinInfo equality while keeping
                        // first-seen order, and the list is then refilled from it.
                        set.addAll(objectslist);
                        objectslist.removeAll(objectslist);
                        objectslist.addAll(set);
                        // A fresh adapter replaces the one from onCreateView, and the grid height
                        // is recomputed for the new item count.
                        gameCoinAdapter = new GameCoinAdapter(activity, objectslist);
                        gridView.setAdapter(gameCoinAdapter);
                        adjustGridHeight(gridView);
                        gameCoinAdapter.notifyDataSetChanged();
                    }
                    break;

                case 211:
                    // Shows the survey badge when the reported count is above zero and hides it
                    // otherwise.
                    investigationCountHandler = (Investigation_countHandler) msg.obj;
                    if (investigationCountHandler.in_c.count > 0) {

                        investigationBadge.setVisibility(View.VISIBLE);

                    } else {
                        investigationBadge.setVisibility(View.GONE);
                    }

                    break;

                case 111:
                    // Network failure reported by a request; handled by NetworkUtils.netError.
                    NetworkUtils.netError(activity);
                    break;

                case 999:
                    // token 获取成功后重发之前失败的请求
                    int resend = pendingRequest;
                    // The bits are copied and cleared before any re-send, so failures raised by
                    // these new calls start a fresh set instead of mixing with the old one.
                    pendingRequest = 0;
                    // Each bit re-creates its helper around the same handler before repeating the
                    // call, so results still flow through this switch.
                    if ((resend & 1) != 0) {
                        searchLogic = new SearchGameLogicUtils(handler);
                        searchLogic.getGameClass(gameId);

                    }
                    if ((resend & 2) != 0) {
                        investigationUtils = new InvestigationUtils(activity, handler);
                        investigationUtils.get_investigation_count(1, "");

                    }
                    if ((resend & 4) != 0) {
                        adsLogic = new AdsLogicUtils(handler);
                        adsLogic.getIndexAds();

                    }
                    if ((resend & 8) != 0) {
                        adsLogic = new AdsLogicUtils(handler);
                        adsLogic.getHotGame();
                    }
                    break;

            }
        }
    };

    /**
     * Set in onResume; a hot-game tap measures the time on this screen from here.
     */
    private long startTime;
    private long endTime;
    private long durationMinutes;

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be FragmentTabsActivity; any other host throws
        // ClassCastException here.
        this.activity = (FragmentTabsActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        gaLogic = new GALogicUtils(activity, handler);
        rootView = inflater.inflate(R.layout.fragment_index, null);
        pxToDip = new PxtoDipUtils();

        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        int imgWidth = activity.getWindowManager().getDefaultDisplay().getHeight();

        // Scale factors against a 1080 × 1920 reference screen, used to size banner images.
        scaleX = screenWidth / 1080.0;
        scaleY = imgWidth / 1920.0;

        imageLoaderConfig = new ImageLoaderConfiguration.Builder(activity).writeDebugLogs().build();

        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        // ImageLoader is a process-wide singleton; it is initialised here with the debug-logging
        // config before any image is displayed.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(imageLoaderConfig);

        toast = Toast.makeText(activity, "", 1000);

        searchLayout = (LinearLayout) rootView.findViewById(R.id.sousou_layout);
        searchLayout.setOnTouchListener(onTouch);

        gridView = (GridView) rootView.findViewById(R.id.gridview);

        DisplayMetrics dm = new DisplayMetrics();
        gridLayoutParams = gridView.getLayoutParams();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // On API 15 and below a fixed 6 px stands in for the two spacings. Example: a 1080 px
        // screen gives (1080 - 6) / 4 = 268; on newer versions with 10 px spacing, (1080 - 20) / 4
        // = 265.
        if (Integer.parseInt(PhoneInfoUtils.SysVersion()) <= 15) {
            columnWidth = (screenWidth - 6) / 4;
        } else {
            columnWidth = (screenWidth - gridView.getHorizontalSpacing() * 2) / 4;
        }

        gridView.setColumnWidth(columnWidth);

        // 初始化ViewPager
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        pageImages = new ArrayList<ImageView>();
        // The first adapter has no images, so instantiateItem returns null until initBanner
        // installs one with pageImages.
        ImagePagerAdapter viewPagerAdapter = new ImagePagerAdapter(null);
        viewPager.setAdapter(viewPagerAdapter);

        // Created before the network check below, which may call it at once; the 999 case replaces
        // it when retrying.
        adsLogic = new AdsLogicUtils(handler);

        tabLayout = (LinearLayout) rootView.findViewById(R.id.tab_layout);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);

        // Starts with the empty hotGames list so the grid has an adapter before data arrives.
        gameCoinAdapter = new GameCoinAdapter(activity, hotGames);
        gridView.setAdapter(gameCoinAdapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Height is re-fitted on every scroll callback, so the grid stays at full content
                // height inside its parent.
                adjustGridHeight(gridView);

            }
        });

        rootView.findViewById(R.id.phone_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                com.umeng.a.MobclickAgent.onEvent(activity, "phoneRechargeClick");
                Intent intent = new Intent(activity, PhoneChargeActivity.class);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.crad_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                com.umeng.a.MobclickAgent.onEvent(activity, "pointCardClick");
                Intent intent = new Intent(activity, CardChargeActivity.class);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.qq_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                com.umeng.a.MobclickAgent.onEvent(activity, "QQRechargeClick");
                Intent intent = new Intent(activity, QQChargeActivity.class);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.game_coin_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                com.umeng.a.MobclickAgent.onEvent(activity, "gameGoldClick");
                Intent intent = new Intent(activity, ProductGameActivity.class);
                // CateType and basictype are passed as strings; the game-coin tile sends 8/1, the
                // equipment tile below sends 9/0.
                intent.putExtra("CateType", "8");
                intent.putExtra("basictype", "1");
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.equipment_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                com.umeng.a.MobclickAgent.onEvent(activity, "ZBClick");
                Intent intent = new Intent(activity, ProductGameActivity.class);
                intent.putExtra("CateType", "9");
                intent.putExtra("basictype", "0");
                startActivity(intent);
            }
        });

        investigationBadge = rootView.findViewById(R.id.ll_inver);
        rootView.findViewById(R.id.wenj_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                com.umeng.a.MobclickAgent.onEvent(activity, "prizeQuestionClick");
                // A non-empty stored user id counts as logged in; otherwise the login screen
                // opens, tagged with from = "inver".
                userId3 = ActivityManagerTool.userPrefs.getString("userid", "");
                if (!userId3.equals("")) {
                    investigationBadge.setVisibility(View.GONE);

                    Intent intent = new Intent(activity, InvestigationActivtity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("from", "inver");
                    startActivity(intent);

                }

            }
        });
        rootView.findViewById(R.id.caipiao_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(activity, CaipiaoActivity.class);
                startActivity(intent);
            }
        });

        // The survey count is requested on every view creation, whether online or not.
        investigationUtils = new InvestigationUtils(activity, handler);
        investigationUtils.get_investigation_count(1, "");

        // 无网络时读取本地缓存
        if (NetworkUtils.isAccessNetwork(activity)) {
            // Both requests report back through handler, which was given to adsLogic when it was
            // created.
            adsLogic.getIndexAds();

            adsLogic.getHotGame();
        } else {

            try {
                // Offline, each cached file that exists is parsed and posted with the same code
                // (222 for ads, 444 for hot games) as a live response, so one render path serves
                // both sources.
                if (FileUtils.isExists("adjson.txt")) {
                    List<AdInfo> adformJason = FileUtils.getJsonString2(FileUtils.readTextFile("adjson.txt"));
                    Message message = handler.obtainMessage();
                    message.what = 222;
                    message.obj = adformJason;
                    handler.sendMessage(message);
                }

                if (FileUtils.isExists("hotjson.txt")) {
                    List<GameCoinInfo> hotGame = FileUtils.getJsonString3((FileUtils.readTextFile("hotjson.txt")));
                    Message message = handler.obtainMessage();
                    message.what = 444;
                    message.obj = hotGame;
                    handler.sendMessage(message);
                }
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        // Kept ready for the getGameClass retry in the 999 case.
        searchLogic = new SearchGameLogicUtils(handler);

        Rect frame = new Rect();

        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        // frame.top is the distance from the screen top to the visible window area.
        statusBarHeight = frame.top;

        return rootView;
    }

    /**
     * Sets the grid's height to the sum of its row heights so it shows every item without
     * scrolling. Rows are counted as ceil(count / 3): 7 items give 2 + 1 = 3 rows. Each row's
     * height is taken by measuring item i unconstrained, plus one spacing per row (4 px on API 15
     * and below). Example: 3 rows of 120 px with spacing 8 give 360 + 24 = 384. A null adapter
     * leaves the height unchanged.
     */
    @SuppressLint("NewApi")
    public static void adjustGridHeight(GridView gridView) {
        int totalHeight = 0;
        int totalHeight2 = 0;

        ListAdapter adapter = gridView.getAdapter(); // 得到GridView对应的adapter
        if (adapter != null) {
            int count = (adapter.getCount() % 3 == 0) ? adapter.getCount() / 3 : adapter.getCount() / 3 + 1;
            for (int i = 0; i < count; i++) { // 逐行计算高度
                // A new item view is inflated for each measurement, since convertView is null.
                View listItem = adapter.getView(i, null, gridView);
                listItem.measure(0, 0); // 计算子组件的宽，高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子组件的总高度

                int sysVersion = Integer.parseInt(PhoneInfoUtils.SysVersion());
                if (sysVersion <= 15) {
                    totalHeight2 += 4;
                } else {
                    totalHeight2 += gridView.getVerticalSpacing();
                }
            }

            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            int sum = totalHeight2 + totalHeight;
            params.height = sum;
            gridView.setLayoutParams(params);
        }
    }

    /**
     * Each call queues one 224 message, 4 s ahead, and only while isFirstLoad is set; incrementing
     * autoScrollPosition moves it off its 300 start value.
     */
    private void scheduleAutoScroll() {
        if (isFirstLoad) {
            autoScrollPosition++;
            handler.sendMessageDelayed(handler.obtainMessage(224), 4000);
        }
    }

    /**
     * 图片轮播监控器
     */
    final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Moves the focus dot to position mod dot count. Example with 3 dots: page 300 focuses dot
         * 0, page 301 focuses dot 1 and resets dot 0.
         */
        @Override
        public void onPageSelected(int position) {
            // 表示的是 当前页面
            currentPage = position;

            // No dots yet means no ads have loaded, so only currentPage is kept.
            if (dotViews.size() == 0) {
                return;
            }

            int currentDot = currentPage % dotViews.size();

            // When the same dot is selected again, as always happens with a single ad, selectedDot
            // is stepped back so the dot just focused is not reset to normal; with one dot it
            // becomes -1 and the reset below is skipped.
            if (currentDot == selectedDot) {
                selectedDot = selectedDot - 1;
            }

            dotViews.get(currentDot).setBackgroundResource(R.drawable.dot_focused);

            if (selectedDot >= 0) {
                dotViews.get(selectedDot).setBackgroundResource(R.drawable.dot_normal);
            }

            // Remembered so the next selection can reset this dot.
            selectedDot = currentDot;

        }

    }

    /**
     * 图片轮播适配器
     */
    final class ImagePagerAdapter extends PagerAdapter {

        /**
         * May be null, as for the adapter installed in onCreateView.
         */
        private List<ImageView> images;

        public ImagePagerAdapter(List<ImageView> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            // A near-endless count lets the pager keep swiping forwards; positions wrap onto the
            // real images by position mod size.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Nothing is removed, so ad views stay attached to the pager once added.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {

            // The placeholder adapter has no images to show.
            if (images == null) {
                return null;
            }

            // Since destroyItem leaves views attached, the wrapped position can name an ImageView
            // that already has a parent, and Android's addView throws in that case; the exception
            // is swallowed and the existing view is returned.
            try {
                ((ViewPager) container).addView(images.get(position % images.size()), 0);
            } catch (Exception e) {
            }

            // Example: with 3 images, position 302 returns image 302 % 3 = 2.
            return images.get(position % images.size());

        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved; restoreState below also ignores what it is given.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }

    /**
     * 热门游戏适配器
     */
    final class GameCoinAdapter extends BaseAdapter {

        private Context context = null;

        /**
         * The list passed in is used directly, not copied.
         */
        private List<GameCoinInfo> games = null;

        private LayoutInflater inflater = null;

        private View view = null;

        public GameCoinAdapter(Context context, List<GameCoinInfo> listNews) {
            this.context = context;
            this.games = listNews;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return games.size();
        }

        @Override
        public Object getItem(int position) {
            return games.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * Fills a hot-game cell from the view holder stored in the cell's tag; entries without a
         * usable picture are hidden rather than removed.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final GameCoinViewHolder viewHolder;

            // A new cell is inflated and its child views cached in a holder; recycled cells reuse
            // that holder from their tag.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_pull_list, null);

                viewHolder = new GameCoinViewHolder();

                viewHolder.icon = (ImageView) convertView.findViewById(R.id.hotgame_iv);

                viewHolder.nameView = (TextView) convertView.findViewById(R.id.hotgame_tv);

                viewHolder.newsList = (LinearLayout) convertView.findViewById(R.id.news_list);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GameCoinViewHolder) convertView.getTag();
            }

            final GameCoinInfo game = games.get(position);

            if (game != null) {

                if (game.SmallPic != null && !"".equals(game.SmallPic) && !"null".equals(game.SmallPic)) {

                    imageLoader.displayImage(game.SmallPic, viewHolder.icon, displayOptions);

                    viewHolder.nameView.setText(game.gameName);
                    viewHolder.newsList.setVisibility(View.VISIBLE);
                    viewHolder.newsList.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The analytics event name includes the cell position, e.g. position 2
                            // sends "kUMHotGameCellClick2".
                            com.umeng.a.MobclickAgent.onEvent(activity, "kUMHotGameCellClick" + position);

                            endTime = System.currentTimeMillis();
                            // Whole minutes since onResume, by integer division: 150000 ms gives
                            // 150 s, then 2 minutes.
                            durationMinutes = (endTime - startTime) / 1000 / 60;
                            gaLogic.userbehaviorstat("点击热门游戏", durationMinutes + "", "");


                            // Stored in fields as well as the intent, so gameId is available if
                            // the getGameClass call has to be retried.
                            selectedGameName = game.gameName;
                            gameId = game.gameId;

                            Intent intent = new Intent(activity, ProductGameActivity.class);
                            intent.putExtra("tvname", selectedGameName);
                            intent.putExtra("tvgameid", gameId);
                            // Unlike the game-coin and equipment tiles, this opens the product
                            // screen for both category types at once.
                            intent.putExtra("CateType", "8|9");

                            startActivity(intent);

                        }
                    });
                } else {
                    // Recycled cells can hold an earlier game's picture and listener, so a cell
                    // without a usable picture is hidden.
                    viewHolder.newsList.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Child views cached per cell so getView does not look them up again.
         */
        final class GameCoinViewHolder {
            ImageView icon;
            TextView nameView;
            LinearLayout newsList;
        }

    }

    /**
     * 小圆点容器
     */
    private List<View> dotViews;

    /**
     * 设置 小圆点和轮播
     */
    public final void initBanner() {
        // Adds one 10 × 10 px dot, 10 px apart, per ad, then replaces the pager adapter with one
        // over pageImages and attaches the dot listener.
        dotViews = new ArrayList<View>();

        ViewGroup dotviewGroup = (ViewGroup) rootView.findViewById(R.id.dotviews);

        View dotview = null;

        for (int i = 0; i < adList.size(); i++) {
            dotview = new View(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);

            layoutParams.leftMargin = 10;
            dotview.setLayoutParams(layoutParams);
            dotview.setBackgroundResource(R.drawable.dot_normal);
            dotviewGroup.addView(dotview);// 添加到布局
            dotViews.add(dotview);
        }

        // The new adapter is what makes the ad images appear; earlier the pager held the empty
        // placeholder.
        viewPager.setAdapter(new ImagePagerAdapter(pageImages));
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // If autoScrollPosition is still 300, no auto-scroll tick has run, so the pager starts at
        // page 300, deep enough to allow swiping backwards; otherwise it restores currentPage.
        if (autoScrollPosition == 300) {
            viewPager.setCurrentItem(300);
        } else {
            viewPager.setCurrentItem(currentPage);
        }
        // Auto-scroll starts only when isFirstLoad is set; each tick queues the next through
        // message 224.
        if (isFirstLoad) {
            scheduleAutoScroll();
        }


    }

    /**
     * An empty public constructor is required so the system can re-create the fragment.
     */
    public IndexFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // 统计页面
        com.umeng.a.MobclickAgent.onPageStart(tag);
        // Start of the on-screen time used by the hot-game tap statistic.
        startTime = System.currentTimeMillis();

    }

    @Override
    public void onPause() {
        super.onPause();
        // 统计页面
        com.umeng.a.MobclickAgent.onPageEnd(tag);

    }

    @Override
    public void onDestroyView() {
        // Pending 224 ticks are removed so the carousel loop does not keep moving a pager whose
        // view is gone.
        handler.removeMessages(224);
        super.onDestroyView();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }

}
