/*
 * Shows two tabs: a server-backed list of the user's saved items with pull-to-refresh, paging and
 * swipe-to-delete, and a footprint list read from a local database. Requests go through
 * CollectGameLogicUtils, and their results arrive as messages on the fragment's Handler. The
 * handler updates the list and resets the needRequest and canLoadMore flags, which stop requests
 * from overlapping. onAttach must run before onCreateView, because the view setup sizes the
 * indicator from the attached activity, and onCreateView must run before onResume, which starts
 * the first request. Tab clicks toggle showCollect, which decides what onResume reloads.
 */
package com.britenix.android.game5173.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.handler.CollectProductHandler;
import com.android.library.handler.CollectProductHandler.CollectlistPro;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.business.logic.CollectGameLogicUtils;
import com.velratro.android.business.logic.GALogicUtils;
import com.velratro.android.c.storage.HotGameDb;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.activity.FragmentTabsActivity;
import com.britenix.android.game5173.activity.ProductDetailActivity;
import com.britenix.android.game5173.activity.ProductListActivity;
import com.britenix.android.game5173.adapter.CollectListAdapter;
import com.britenix.android.game5173.adapter.FootprintAdapter;
import com.britenix.android.game5173.model.CollectCoinInfo;
import com.britenix.android.game5173.model.CollectEquDetailInfo;
import com.britenix.android.game5173.model.CollectEquInfo;
import com.britenix.android.game5173.model.Footprint;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.britenix.android.game5173.utils.NetworkUtils;
import com.britenix.android.game5173.utils.PhoneInfoUtils;
import com.britenix.android.game5173.view.SlidingDeleteListView;
import com.britenix.android.game5173.view.SlidingDeleteSlideView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class CollectFragment extends com.velratro.android.base.BaseFragment implements OnClickListener, AdapterView.OnItemClickListener, SlidingDeleteListView.PullListener {
	/**
	 * Simple class name, used as the page name for the MobclickAgent page start and end calls in
	 * onResume and onPause.
	 */
	private String tag = com.britenix.android.game5173.fragment.CollectFragment.class.getSimpleName();
	private View rootView = null;
	private final int requestCode = 201;

	private CollectGameLogicUtils collectLogic;
	private String userId2;
	private ProgressBar progressBar;
	private SlidingDeleteListView collectListView;
	private ListView footListView;
	private View collectView;
	private View footView;
	TextView clearFootButton;
	TextView footprintTab;
	TextView collectTab;
	/**
	 * Footprints loaded from the local database, newest first by time; null until the footprint
	 * tab or onResume loads them, and checked for null before use.
	 */
	List<Footprint> footprints;

	// 页面停留时长统计
	private long startTime, endTime, stayMinutes;

	/**
	 * 收藏列表
	 */
	public List<CollectlistPro> collectList;
	/**
	 * 收藏列表.
	 */
	public List<CollectlistPro> collectItems = new ArrayList<CollectlistPro>();
	/**
	 * 要删除的收藏商品Id
	 */
	List<String> selectedIds = new ArrayList<String>();

	/**
	 * 要删除的项在列表的位置
	 */
	private int deletePosition = -1;
	/**
	 * 偏移量，动画移动时用到
	 */
	public int slideOffset = 0;
	// 当前显示的是否是收藏列表
	boolean showCollect = true;
	// 是否需要请求数据
	boolean needRequest = true;

	// 收藏列表相关
	CollectProductHandler productHandler;
	/**
	 * Adapter bound to collectListView; rebuilt only for page 1 or when absent, so later pages
	 * reuse the same adapter and only notify it.
	 */
	private CollectListAdapter collectAdapter;
	/**
	 * The attached activity, set in onAttach; the handler treats null or finishing as a sign that
	 * views must not be touched.
	 */
	Activity activity;
	private ImageView indicator;

	private FootprintAdapter footprintAdapter;
	private LinearLayout contentLayout;
	private View noLogView;
	private View noProductView;
	private View noFootView;

	/**
	 * 当前正被打开的侧滑菜单
	 */
	private SlidingDeleteSlideView openSlideView;

	/**
	 * 请求的收藏类型
	 */
	private int[] collectTypes = { 1, 2, 3, 4 };
	/**
	 * 当前请求的数据的页码.
	 */
	public static int currentPage = 1;
	/**
	 * 服务器返回的signtime.
	 */
	private String signTime = "";
	/**
	 * Passed unchanged as the first argument of every get_collection call; nothing in this class
	 * changes it.
	 */
	private String pageIndex = "16";
	/**
	 * 请求类型(1初始请求 2下一页请求)
	 */
	private String stayTime = "1";
	/**
	 * 总的分页数.
	 */
	public static int pageCount;
	/**
	 * 是否可以加载更多.
	 */
	boolean canLoadMore = true;
	/**
	 * 是否已经在刷新.
	 */
	private boolean refreshing = false;

	/**
	 * Created in onCreateView with the shared handler; used only in onDestroy to report the stay
	 * time.
	 */
	GALogicUtils gaLogic = null;

	/**
	 * 消息处理对象
	 */
	Handler handler = new Handler() {
		// Runs on the main thread. Codes 1 to 3 close the refresh header or load-more footer.
		// Codes 711 to 713 end a list request, with a parsed response, a server error string or a
		// network error. Codes 721 to 723 end a delete request.
		@Override
		public final void handleMessage(android.os.Message msg) {
			if (activity == null || activity.isFinishing()) {
				// 界面可能已经被销毁或者正在销毁过程中，不更新界面了
				return;
			}
			switch (msg.what) {
				case 1:
					collectListView.stopRefresh();
					break;
				case 2:
					collectListView.stopLoadMore();
					break;
				case 3:
					Toast.makeText(activity, "亲，没有更多了！", 2000).show();
					collectListView.stopLoadMore();
					break;
				case 711:
					progressBar.setVisibility(View.GONE);
					// pagecount is a string in the response; Integer.valueOf throws
					// NumberFormatException if it is not a decimal integer, and pageCount is
					// static, so it is shared by every instance.
					productHandler = (CollectProductHandler) msg.obj;
					if (productHandler.collectlist != null) {
						pageCount = Integer.valueOf(productHandler.pagecount);
						collectList = productHandler.collectlist;
						if (collectList != null) {
							if (currentPage != 1) { // 不是第一页时追加数据
								for (int i = 0; i < collectList.size(); i++) {
									collectItems.add(collectList.get(i));
								}
								showCollectList(collectItems);
							} else {
								// On page 1 the response list itself becomes collectItems, so
								// earlier pages are dropped and later appends go into this same
								// list, which the page-1 adapter also holds.
								collectItems = collectList;
								showCollectList(collectItems);
							}
							// The signtime from this response is sent with every later
							// get_collection call.
							signTime = productHandler.signtime;
						}
					}
					// The flags reopen requests whether or not the response carried a list; a null
					// collectlist leaves the shown list as it was.
					refreshing = false;
					canLoadMore = true;
					needRequest = true;
					break;
				case 712:
					progressBar.setVisibility(View.GONE);
					String error = (String) msg.obj;
					// Code 63 triggers a token refresh that reports back to this handler and shows
					// no toast; 50 also shows no toast; 42 and 51 get a retry message and any
					// other code a generic failure. Unlike 711, the list and signTime stay
					// unchanged.
					if ("63".equals(error)) { // 重新获取Token
						GetRequestAndAccessUtils.getToken(true, handler);
					} else if ("42".equals(error) || "51".equals(error)) {
						Toast.makeText(activity, "访问超时或者系统异常，请重试", 2000).show();
					} else if (!"50".equals(error)) {
						Toast.makeText(activity, "获取失败", 2000).show();
					}
					needRequest = true;
					canLoadMore = true;
					break;
				case 713:
					progressBar.setVisibility(View.GONE);
					NetworkUtils.netError(activity);
					needRequest = true;
					canLoadMore = true;
					break;
				case 721:
					// deletePosition is -1 after a refresh, and it may lie past the end if the
					// list shrank meanwhile. Both cases skip the removal but still clear
					// selectedIds and show the success toast. Removing the last row shows the
					// empty view without notifying the adapter.
					if (deletePosition != -1 && deletePosition < collectItems.size()) {
						collectItems.remove(deletePosition);
						if (collectItems.size() == 0) {
							noProductView.setVisibility(View.VISIBLE);
						} else {
							collectAdapter.notifyDataSetChanged();
						}
					}
					// selectedIds is cleared on every delete result, so the next deleteCollect
					// starts from an empty id list.
					selectedIds.clear();
					Toast.makeText(activity, "删除成功", 1000).show();
					break;
				case 722:
					selectedIds.clear();
					Toast.makeText(activity, "删除失败", 1000).show();
					break;
				case 723:
					selectedIds.clear();
					NetworkUtils.netError(activity);
					break;
				default:
					break;
			}
		};

	};

	/**
	 * 列表的适配器中删除单元按钮的单击事件监听类. 当点击删除按钮时，调用此方法传入要删除列的下标
	 */
	private final class DeleteClickListener implements CollectListAdapter.OnItemDeleteListener {

		/**
		 * Passes the adapter's delete-button position straight to deleteCollect, so that position
		 * must index collectItems.
		 */
		@Override
		public final void onItemDelete(int position) {
			deleteCollect(position);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so the layout parameters on the XML root are not resolved
		// against container.
		rootView = inflater.inflate(R.layout.fragment_collectgame, null);

		// An empty userid means no logged-in user: the not-logged-in view is shown here and again
		// in showCollectList.
		userId2 = ActivityManagerTool.userPrefs.getString("userid", "");
		collectView = rootView.findViewById(R.id.collect_collect);
		footView = rootView.findViewById(R.id.foot_foot);
		progressBar = (ProgressBar) rootView.findViewById(R.id.prob);

		gaLogic = new GALogicUtils(getActivity(), handler);

		clearFootButton = (TextView) rootView.findViewById(R.id.clear_foot);
		clearFootButton.setOnClickListener(this);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.content);

		footListView = (ListView) rootView.findViewById(R.id.f_lv);

		collectListView = (SlidingDeleteListView) rootView.findViewById(R.id.lv);
		collectListView.enablePullRefresh();
		collectListView.enablePullLoad();
		collectListView.setPullListener(this);
		// A second setOnItemClickListener call below replaces this one, so taps on this list go to
		// the anonymous listener.
		collectListView.setOnItemClickListener(this);

		indicator = (ImageView) rootView.findViewById(R.id.head_indicator);
		footprintTab = (TextView) rootView.findViewById(R.id.myfootsprit);
		collectTab = (TextView) rootView.findViewById(R.id.collect_game);

		noLogView = rootView.findViewById(R.id.no_log);
		noProductView = rootView.findViewById(R.id.no_product);
		noFootView = rootView.findViewById(R.id.no_foot);
		if (userId2.equals("")) {
			noLogView.setVisibility(View.VISIBLE);
		}

		collectTab.setOnClickListener(this);
		footprintTab.setOnClickListener(this);

		// 列表点击事件
		collectListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(activity, ProductListActivity.class);
				// Positions from the list are shifted down by one before they index collectItems.
				// A shifted position equal to collectItems.size() is ignored, for example 5 with 5
				// items. needRequest also blocks taps while a list request is in flight.
				int position = arg2 - 1;
				if (collectItems.size() > 0 && needRequest && position != collectItems.size()) {
					// CategroyId 1 opens the product list with type id "1" from the coin info, 3
					// opens it with "0" from the equipment info, and 4 opens the product detail
					// page; any other id does nothing.
					if (collectItems.get(position).CategroyId == 1) {
						CollectCoinInfo info = collectItems.get(position).collectcoin_info;
						intent.putExtra("tvgameid", info.getGm());
						intent.putExtra("tvareaid", info.getGa());
						intent.putExtra("tvserverid", info.getGs());
						intent.putExtra("tvcampid", info.getRaceid());
						intent.putExtra("tv_typeid", "1");
						intent.putExtra("cccid", info.getCate());
						intent.putExtra("gamename", info.getGameName());
						intent.putExtra("areaname", info.getAreaName());
						intent.putExtra("servername", info.getServerName());
						intent.putExtra("campname", info.getCampName());
						startActivity(intent);
					} else if (collectItems.get(position).CategroyId == 3) {
						CollectEquInfo equInfo = collectItems.get(position).collectequ_info;
						intent.putExtra("tvgameid", equInfo.getGm());
						intent.putExtra("tvareaid", equInfo.getGa());
						intent.putExtra("tvserverid", equInfo.getGs());
						intent.putExtra("tvcampid", equInfo.getRaceid());
						intent.putExtra("tv_typeid", "0");
						intent.putExtra("cccid", equInfo.getCate());
						intent.putExtra("gamename", equInfo.getGameName());
						intent.putExtra("areaname", equInfo.getAreaName());
						intent.putExtra("servername", equInfo.getServerName());
						intent.putExtra("campname", equInfo.getCampName());
						startActivity(intent);
					} else if (collectItems.get(position).CategroyId == 4) {
						CollectEquDetailInfo equDetailInfo = collectItems.get(position).collectequdetail_info;
						Intent intent1 = new Intent(activity, ProductDetailActivity.class);
						intent1.putExtra("productid", equDetailInfo.getProductid());
						intent1.putExtra("servertype", equDetailInfo.getServertype());
						intent1.putExtra("typename", equDetailInfo.getProtype());
						intent1.putExtra("tv_typeid", "0");
						intent1.putExtra("Gm", equDetailInfo.getGm());
						intent1.putExtra("AreaId", equDetailInfo.getGa());
						intent1.putExtra("ServerId", equDetailInfo.getGs());
						String idone = "收藏跳转 的 游戏id" + equDetailInfo.getGm();
						startActivity(intent1);
					}
				}
			}
		});

		footListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Footprint rows map straight to the list position; isdetail "true" opens the
				// detail page, "false" the product list, and any other value does nothing.
				if (footprints != null) {
					if (footprints.get(arg2).getIsdetail().equals("true")) {
						Intent intent = new Intent(activity, ProductDetailActivity.class);
						intent.putExtra("productid", footprints.get(arg2).getProductid());
						intent.putExtra("servertype", footprints.get(arg2).getServertype());
						intent.putExtra("Gm", footprints.get(arg2).getGameid());
						intent.putExtra("AreaId", footprints.get(arg2).getAreaid());
						intent.putExtra("ServerId", footprints.get(arg2).getServerid());
						String idone = "足迹跳转 的 游戏id" + footprints.get(arg2).getGameid();
						intent.putExtra("tv_typeid", footprints.get(arg2).getBasictypeid());
						intent.putExtra("typename", footprints.get(arg2).getBasictypeid());
						intent.putExtra("realitemprice", footprints.get(arg2).getRealitemprice());
						startActivity(intent);
					} else if (footprints.get(arg2).getIsdetail().equals("false")) {
						Intent intent = new Intent(activity, ProductListActivity.class);
						intent.putExtra("tvgameid", footprints.get(arg2).getGameid());
						intent.putExtra("tvareaid", footprints.get(arg2).getAreaid());
						intent.putExtra("tvserverid", footprints.get(arg2).getServerid());
						intent.putExtra("tvcampid", footprints.get(arg2).getCampid());
						intent.putExtra("tv_typeid", footprints.get(arg2).getBasictypeid());
						intent.putExtra("cccid", footprints.get(arg2).getCateid());
						intent.putExtra("gamename", footprints.get(arg2).getGameName());
						intent.putExtra("areaname", footprints.get(arg2).getAreaname());
						intent.putExtra("servername", footprints.get(arg2).getServername());
						intent.putExtra("campname", footprints.get(arg2).getCampname());
						intent.putExtra("typename", footprints.get(arg2).getBasictypeid());
						startActivity(intent);
					}
				}
			}
		});

		LayoutParams para;
		para = indicator.getLayoutParams();
		// The indicator spans half the display width, the width of one tab, so moveIndicator only
		// has to slide it to a tab's left edge. This reads activity, so onAttach must already have
		// run.
		para.width = activity.getWindowManager().getDefaultDisplay().getWidth() / 2;
		indicator.setLayoutParams(para);

		// The logic object posts its results to handler and is given the progress bar. onResume
		// and the tab and pull callbacks call it, so they rely on onCreateView having run first.
		collectLogic = new CollectGameLogicUtils(handler, progressBar);
		return rootView;
	}

	/**
	 * 显示收藏列表.
	 *
	 * @param collectItems
	 */
	public final void showCollectList(List<CollectlistPro> collectItems) {
		// A new adapter is built and attached for page 1; later pages are appended to the list the
		// attached adapter holds. The not-logged-in view takes priority over the empty list view.
		if (currentPage == 1 || collectAdapter == null) {
			collectAdapter = new CollectListAdapter(activity, collectItems, new SlideStateListener(), new DeleteClickListener());
		}
		if (userId2.equals("")) {
			noLogView.setVisibility(View.VISIBLE);
		} else if (collectItems != null) {
			// An empty result shows the empty view, but setAdapter is skipped, so the previously
			// attached adapter stays in place.
			if (collectItems.size() == 0) {
				noProductView.setVisibility(View.VISIBLE);
				noLogView.setVisibility(View.GONE);
			} else {
				if (currentPage == 1) {
					noLogView.setVisibility(View.GONE);
					noProductView.setVisibility(View.GONE);
					collectListView.setAdapter(collectAdapter);
				} else {
					collectAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 根据指定的下标，调用删除收藏
	 *
	 * @param position
	 */
	public final void deleteCollect(int position) {
		// Only a non-empty list is checked. The id is appended to selectedIds, so if an earlier
		// delete result has not yet cleared it, both ids go into this request. deletePosition is
		// recorded for the handler, which removes that row when code 721 arrives.
		if (collectItems.size() > 0) {
			selectedIds.add(String.valueOf(collectItems.get(position).Id));
			collectLogic.delete_collect(selectedIds);
			deletePosition = position;
		}
	}

	/**
	 * 显示足迹列表
	 *
	 * @param lists
	 */
	private void showFootprints(List<Footprint> lists) {
		// A new adapter is built and set on every call, even for an empty or null list, so old
		// rows disappear. The clear button is made visible when rows exist but is not hidden
		// otherwise.
		footprintAdapter = new FootprintAdapter(activity, lists);
		if (lists != null && lists.size() != 0) {
			clearFootButton.setVisibility(View.VISIBLE);
			noFootView.setVisibility(View.GONE);
			footListView.setAdapter(footprintAdapter);
		} else {
			noFootView.setVisibility(View.VISIBLE);
			footListView.setAdapter(footprintAdapter);
		}
	}

	/**
	 * 侧滑控件打开状态监听类.
	 */
	private final class SlideStateListener implements SlidingDeleteSlideView.callBackforAdapter {
		@Override
		public final void onSlide(View openSlideView, int openState) {
			// Keeps at most one row open: a different row that was open is reset whenever another
			// row reports a slide, and the reporting row is remembered only once it is open.
			if (CollectFragment.this.openSlideView != null
					&& CollectFragment.this.openSlideView != openSlideView) {
				CollectFragment.this.openSlideView.reset();
			}
			// 状态2表示已打开
			if (openState == 2) {
				CollectFragment.this.openSlideView = (SlidingDeleteSlideView) openSlideView;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast means only a FragmentTabsActivity can host this fragment; any other host throws
		// ClassCastException.
		this.activity = (FragmentTabsActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 页面统计.Begin
		MobclickAgent.onPageStart(tag);
		// 记录页面显示的开始时间
		startTime = System.currentTimeMillis();
		// 页面统计.End
		userId2 = ActivityManagerTool.userPrefs.getString("userid", "");

		// The footprint tab reloads from the database on every resume. The collect tab resets to
		// page 1 and requests only when no request is pending, so returning mid-request does not
		// start a second one.
		if (!showCollect) {
			// 初始化足迹数据库
			initFootprintDb();
			// 初始化足迹数据
			footprints = HotGameDb.findAllByWhere2(activity, Footprint.class, null, "time desc");
			showFootprints(footprints);
		} else {
			stayTime = "1";
			currentPage = 1;
			if (needRequest) {
				collectLogic.get_collection(pageIndex, stayTime, collectTypes, signTime);
				needRequest = false;
			}
		}
	}

	/**
	 * 初始化足迹数据库，判断是否存在，看是否需要拷贝的数据库，如需要则拷贝
	 */
	private void initFootprintDb() {
		// When checkDataBase reports false, the database is copied in through PhoneInfoUtils and
		// every Footprint row found in it is deleted one by one, so the footprint list starts
		// empty.
		if (!PhoneInfoUtils.checkDataBase(PhoneInfoUtils.dbName3)) {
			PhoneInfoUtils.copyDataBase(getActivity(), PhoneInfoUtils.dbName3);
			// 删除足迹数据
			List<Footprint> footprintList = HotGameDb.findAllByWhere2(getActivity(),
					Footprint.class, "_id", "_id desc");
			for (int i = 0; i < footprintList.size(); i++) {
				Footprint footprint = footprintList.get(i);
				HotGameDb.delete2(getActivity(), footprint);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 计算停留分钟
		endTime = System.currentTimeMillis();
		// Integer division gives whole minutes, so a 90000 ms stay reports 1. startTime comes from
		// the latest onResume, so only the time since the last resume counts.
		stayMinutes = (endTime - startTime) / 1000 / 60;
		gaLogic.userbehaviorstat("离开收藏列表页面", String.valueOf(stayMinutes), "");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 移动指引线
	 *
	 * @param button
	 */
	private void moveIndicator(View button) {
		// Animates from the previous offset to the tab's left edge. setFillAfter keeps the
		// indicator there, and slideOffset records that edge as the next start. For example, going
		// from a tab at left 0 to one at left 540 leaves slideOffset at 540.
		TranslateAnimation animation = new TranslateAnimation(slideOffset, button.getLeft(), 0, 0);
		animation.setDuration(100);
		animation.setFillAfter(true);
		indicator.startAnimation(animation);
		slideOffset = button.getLeft();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.clear_foot:
				// 清除所有足迹
				if (HotGameDb.deleteAll2(activity, Footprint.class)) {
					if (footprints != null) {
						footprints.clear();
						showFootprints(footprints);
					}
				}
				break;
			case R.id.collect_game:
				// Requests only when no request is pending, reusing stayTime and currentPage from
				// the last request rather than resetting them as onResume does.
				clearFootButton.setVisibility(View.GONE);
				footView.setVisibility(View.GONE);
				collectView.setVisibility(View.VISIBLE);
				showCollect = true;
				if (needRequest) {
					collectLogic.get_collection(pageIndex, stayTime, collectTypes, signTime);
					needRequest = false;
				}
				// 移动指引线
				moveIndicator(collectTab);
				collectTab.setTextColor(getResources().getColor(R.color.orange));
				footprintTab.setTextColor(getResources().getColor(R.color.TextNomal));
				break;
			case R.id.myfootsprit:

				clearFootButton.setVisibility(View.VISIBLE);
				footView.setVisibility(View.VISIBLE);
				collectView.setVisibility(View.GONE);
				showCollect = false;
				// 移动指引线
				moveIndicator(footprintTab);
				footprintTab.setTextColor(getResources().getColor(R.color.orange));
				collectTab.setTextColor(getResources().getColor(R.color.TextNomal));
				// Reloads footprints from the database on every switch to this tab, newest first.
				initFootprintDb();
				footprints = HotGameDb.findAllByWhere2(activity, Footprint.class, null, "time desc");
				if (footprints != null) {
					showFootprints(footprints);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * item点击事件的处理
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onPause() {
		super.onPause();
		// 页面统计.Begin
		MobclickAgent.onPageEnd(tag);
		// 页面统计.End
	}

	@Override
	public void onRefresh() {
		// Starts a page-1 request only when no load or request is pending. The header closes at
		// once through message 1, without waiting for the response, and canLoadMore stays false
		// until a response message sets it back. deletePosition is reset so that a late delete
		// result cannot remove a row from the reloaded list.
		if (canLoadMore && needRequest) {
			stayTime = "1";
			currentPage = 1;
			collectLogic.get_collection(pageIndex, stayTime, collectTypes, signTime);
			needRequest = false;
		}
		deletePosition = -1;
		handler.sendEmptyMessage(1);
		canLoadMore = false;
	}

	@Override
	public void onLoadMore() {
		// Paging stops once currentPage reaches pageCount; for example, page 3 of 3 shows the
		// no-more toast through message 3. Otherwise currentPage advances before the request, so
		// it already names the page being fetched. The footer closes through message 2 in every
		// case.
		if (currentPage >= pageCount) {
			collectListView.setRefreshTime(PhoneInfoUtils.getShortTime(new Date()));
			handler.sendEmptyMessage(3);
		} else if (canLoadMore && needRequest) {
			stayTime = "2";
			currentPage++;

			if (needRequest) {
				collectLogic.get_collection(pageIndex, stayTime, collectTypes, signTime);
				needRequest = false;
				// 调用加载之后不可再次加载
				canLoadMore = false;
			}
		}
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onScrollListener(int scrollAmount) {
	}

	@Override
	public void onScrollListenerBottom() {

	}
}
