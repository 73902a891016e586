/*
 * Robolectric tests that drive the app's catalogue screens against the test base class's local API
 * server and check what each screen shows and which screen it opens next. The helpers start the
 * app from its launcher on the Home tab, flatten list rows into "|"-joined text, carry a picker's
 * result back to the form that opened it, fake pull-to-refresh drags, open the offer list with the
 * form's extras, and send raw GET requests to check pages the server serves. Each test walks one
 * job end to end, from Home tiles and keyword search through offers, details, collections and
 * footprints to the lottery page and receiving roles. State outlives a screen in shared
 * preferences and HotGameDb tables, and one test swaps a server handler and restores it in a
 * finally block. start() must write the guide flag before MainActivity is built.
 */
package com.britenix.android.game5173;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.britenix.android.game5173.activity.AdwebActivity;
import com.britenix.android.game5173.activity.CaipiaoActivity;
import com.britenix.android.game5173.activity.CardChargeActivity;
import com.britenix.android.game5173.activity.FragmentTabsActivity;
import com.britenix.android.game5173.activity.LoginActivity;
import com.britenix.android.game5173.activity.MainActivity;
import com.britenix.android.game5173.activity.PhoneChargeActivity;
import com.britenix.android.game5173.activity.ProductDetailActivity;
import com.britenix.android.game5173.activity.ProductEquimentShowImage;
import com.britenix.android.game5173.activity.ProductGameActivity;
import com.britenix.android.game5173.activity.ProductKeyWordSeacherActivity;
import com.britenix.android.game5173.activity.ProductListActivity;
import com.britenix.android.game5173.activity.ProductToOrderActivity;
import com.britenix.android.game5173.activity.QQChargeActivity;
import com.britenix.android.game5173.activity.RoleManagerActivity;
import com.britenix.android.game5173.activity.SelectAreasActivity;
import com.britenix.android.game5173.activity.SelectCampActivity;
import com.britenix.android.game5173.activity.SelectGamesActivity;
import com.britenix.android.game5173.activity.SelectServerActivity;
import com.britenix.android.game5173.activity.SelectTypeActivity;
import com.britenix.android.game5173.activity.SetRoleManagerActivity;
import com.britenix.android.game5173.model.CollectEquInfo;
import com.britenix.android.game5173.model.Footprint;
import com.britenix.android.game5173.model.GameHotHistoryInfo;
import com.britenix.android.game5173.utils.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velratro.android.business.logic.CollectGameLogicUtils;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.c.storage.HotGameDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests rely on helpers inherited from AppTest, such as the server field, follow, waitFor,
 * idle, click, text, logIn and nextStarted.
 */
public class CatalogTest extends AppTest {

	// ---- helpers

	/** The app from its launcher, the guide already seen, on the Home tab with its replies in. */
	private static FragmentTabsActivity start() throws Exception {
		// The flag goes into the "user" preferences before the launcher is built, so the guide
		// counts as seen and the launcher goes on to the tabs screen that follow expects.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putInt("GuidVersion", 1).commit();
		// setup() runs create, start and resume, which is when MainActivity starts its next
		// screen.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final FragmentTabsActivity tabs = follow(FragmentTabsActivity.class);
		// Only the tabs screen is used after this, so the launcher is taken through the rest of
		// its lifecycle.
		main.pause().stop().destroy();
		// The grid fills from the hot-games reply and the dots from the ads reply, so waiting for
		// both means both replies have been applied.
		waitFor(() -> ((GridView) tabs.findViewById(R.id.gridview)).getAdapter().getCount() > 0
				&& ((ViewGroup) tabs.findViewById(R.id.dotviews)).getChildCount() > 0);
		return tabs;
	}

	/**
	 * Consumes the next started intent, fails unless its component is the given class, and returns
	 * the intent so its extras can be checked.
	 */
	private static Intent started(Class<? extends Activity> screen) throws Exception {
		Intent next = nextStarted();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Index 1 leads to the collection and footprint views and index 3 to the account area with the
	 * role manager. The idle lets the fragment switch run.
	 */
	private static void tab(FragmentTabsActivity tabs, int index) throws Exception {
		((RadioGroup) tabs.findViewById(R.id.rg_layout)).getChildAt(index).performClick();
		idle(100);
	}

	/**
	 * A PullToRefreshListView wraps its ListView, so the inner list is returned to reach its
	 * adapter and header and footer counts. Any other view is cast directly and must be a
	 * ListView.
	 */
	private static ListView list(Activity screen, int id) {
		View v = screen.findViewById(id);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** The texts of a list's data rows (no header or footer), each row's texts joined by "|". */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Data rows run from the header count to the count minus footers. The offer list has one
		// pull-to-refresh header, so 2 offers give getCount 3 and indexes 1 and 2.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			// Passing a null convertView builds a fresh row from the adapter, so rows far off
			// screen are read too.
			out.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	private static String texts(View view) {
		// INVISIBLE and GONE views both count as empty text, so hidden labels drop out of a row's
		// text.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// EditText and Button are TextViews too, so their text is included.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder b = new StringBuilder();
		// Children are walked depth first. Views that are neither groups nor TextViews, such as
		// images, give "".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String t = texts(((ViewGroup) view).getChildAt(i));
			// "|" goes only between two non-empty parts. Children "H", an image and "幻境旅人" give
			// "H|幻境旅人", and a row whose first part is empty starts with no separator.
			b.append(b.length() > 0 && t.length() > 0 ? "|" : "").append(t);
		}
		return b.toString();
	}

	/**
	 * Only VISIBLE counts, and the id must exist on the screen or findViewById returns null.
	 */
	private static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Waits for a picker's rows, taps one and hands the picker's result back to the form. */
	private static void pick(Activity form, Activity picker, int listId, int row) throws Exception {
		final ListView list = list(picker, listId);
		// The row is a list position that counts the header. With one header and two data rows,
		// positions 1 and 2 are valid, and row 2 needs getCount minus footers to be at least 3.
		waitFor(() -> list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() > row);
		shadowOf(list).performItemClick(row);
		// Each picker must finish itself once a row is tapped.
		assertTrue(picker.isFinishing());
		// Robolectric does not pass results back by itself, so the picker's result code and intent
		// go to the form's onActivityResult. The picker's own intent stands for the request that
		// started it.
		shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** A drag down at the list's top, or up after scrolling to its end. */
	private static void pull(Activity screen, boolean down) throws Exception {
		// Only works on screens whose list has the id product_list.
		PullToRefreshListView view = (PullToRefreshListView) screen.findViewById(R.id.product_list);
		if (!down) {
			// Selecting the last row puts the list at its end, where an upward drag asks for the
			// next page.
			view.getRefreshableView().setSelection(view.getRefreshableView().getCount() - 1);
			idle(100);
		}
		// A press at y=400 and a release 50 ms later, with no move events between. The release is
		// at y=800 for a pull down and y=0 for a pull up, 400 pixels either way.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, down ? 800 : 0, 0));
	}

	/** The offer list as the filter form opens it. */
	private static ProductListActivity offers(String type, String game, String name, String area, String server, String cate) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class);
		// The extra keys match what the filter form sends. Nulls for area, server or category
		// leave those extras null, and the area and server names are fixed whatever ids are given.
		intent.putExtra("tvgameid", game).putExtra("tvareaid", area).putExtra("tvserverid", server).putExtra("tv_typeid", type)
				.putExtra("cccid", cate).putExtra("gamename", name).putExtra("areaname", "电信一区").putExtra("servername", "晨曦港");
		return Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
	}

	private static List<String> offerRows(final ProductListActivity screen, final int count) throws Exception {
		// count is the number of offers. The list adds one pull-to-refresh header, so 15 offers
		// show as getCount 16.
		waitFor(() -> list(screen, R.id.product_list).getCount() - 1 == count);
		return rows(list(screen, R.id.product_list));
	}

	/** GET without following redirects: status, Location, Set-Cookie and body. */
	private static String[] get(String url, String cookie) throws Exception {
		// A path starting with "/" is resolved against the test server's base, and full URLs are
		// used as given.
		HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("/") ? server.base + url : url).openConnection();
		// Redirects are not followed, so a 302 status and its Location can be checked step by
		// step.
		c.setInstanceFollowRedirects(false);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		int status = c.getResponseCode();
		// The body is read only on 200, so other statuses leave it "". HttpURLConnection's
		// getInputStream throws on error statuses.
		String body = status == 200 ? new String(c.getInputStream().readAllBytes(), "UTF-8") : "";
		// Index 0 is the status, 1 is Location, 2 is Set-Cookie and 3 is the body. A missing
		// header comes back null.
		return new String[] { String.valueOf(status), c.getHeaderField("Location"), c.getHeaderField("Set-Cookie"), body };
	}

	// ---- jobs

	@Test
	public void homeShowsAdsHotGamesAndTilesThatOpenTheirScreens() throws Exception {
		FragmentTabsActivity tabs = start();
		// One dot per ad page, so two ads arrived.
		assertEquals(2, ((ViewGroup) tabs.findViewById(R.id.dotviews)).getChildCount());
		GridView grid = (GridView) tabs.findViewById(R.id.gridview);
		List<String> games = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			games.add(texts(grid.getAdapter().getView(i, null, grid)));
		}
		// Sorting by natural order makes the check independent of the order the grid shows the
		// games in.
		games.sort(null);
		assertEquals(Arrays.asList("云端牧场", "剑影长歌", "幻境旅人", "星海远航", "铁甲工坊", "龙脊山谷"), games);
		assertTrue(shown(tabs, R.id.ll_inver));

		((ViewPager) tabs.findViewById(R.id.viewpager)).getChildAt(0).performClick();
		AdwebActivity ad = follow(AdwebActivity.class);
		String url = shadowOf((WebView) ad.findViewById(R.id.web)).getLastLoadedUrl();
		// The URL the web view loaded is fetched from the server, and the page title must match
		// the screen's title bar.
		String[] page = get(url, null);
		assertEquals("200", page[0]);
		assertTrue(page[3].contains("<title>" + text(ad, R.id.title_tv) + "</title>"));

		View hot = grid.getAdapter().getView(0, null, grid);
		// A fresh grid cell is built, and tapping its news_list child opens the game screen with
		// both categories, "8|9", and the cell's game name.
		hot.findViewById(R.id.news_list).performClick();
		Intent game = started(ProductGameActivity.class);
		assertEquals("8|9", game.getStringExtra("CateType"));
		assertEquals(texts(hot), game.getStringExtra("tvname"));

		click(tabs, R.id.game_coin_layout);
		assertEquals("8", started(ProductGameActivity.class).getStringExtra("CateType"));
		click(tabs, R.id.equipment_layout);
		assertEquals("9", started(ProductGameActivity.class).getStringExtra("CateType"));
		click(tabs, R.id.wenj_layout);
		// The wenj tile needs a signed-in user, so it opens login with from set to "inver".
		assertEquals("inver", started(LoginActivity.class).getStringExtra("from"));
		click(tabs, R.id.phone_layout);
		started(PhoneChargeActivity.class);
		click(tabs, R.id.crad_layout);
		started(CardChargeActivity.class);
		click(tabs, R.id.qq_layout);
		started(QQChargeActivity.class);
		click(tabs, R.id.caipiao_layout);
		started(CaipiaoActivity.class);
		// The search bar reacts to an ACTION_DOWN touch rather than a click.
		tabs.findViewById(R.id.sousou_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		started(ProductKeyWordSeacherActivity.class);
	}

	@Test
	public void homeSendsAdsAndHotGamesAgainAfterARejectedAccessToken() throws Exception {
		// A stale token and secret are planted in the "commom" preferences before the tabs screen
		// is built directly.
		RuntimeEnvironment.getApplication().getSharedPreferences("commom", 0).edit().putString("AccessToken", "stale")
				.putString("AccessSecret", "stale").commit();
		final FragmentTabsActivity tabs = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
		// The wait is the test's only check: both the grid and the dots must still fill once the
		// token has been refused.
		waitFor(() -> ((GridView) tabs.findViewById(R.id.gridview)).getAdapter().getCount() > 0
				&& ((ViewGroup) tabs.findViewById(R.id.dotviews)).getChildCount() > 0);
	}

	@Test
	public void keywordSearchSuggestsCachedGamesKeepsHistoryAndOpensTheOffers() throws Exception {
		FragmentTabsActivity tabs = start();
		tabs.findViewById(R.id.sousou_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		final ProductKeyWordSeacherActivity search = follow(ProductKeyWordSeacherActivity.class);
		// Before any search the screen shows no_tv.
		assertTrue(shown(search, R.id.no_tv));
		((EditText) search.findViewById(R.id.sousou_et)).setText("龙");
		waitFor(() -> shown(search, R.id.hot_list) && list(search, R.id.hot_list).getCount() > 0);
		assertEquals(Arrays.asList("龙脊山谷"), rows(list(search, R.id.hot_list)));
		shadowOf(list(search, R.id.hot_list)).performItemClick(0);
		// Choosing a suggestion opens the offers for that game, id "102", and closes the search
		// screen.
		Intent offers = started(ProductListActivity.class);
		assertEquals("102", offers.getStringExtra("tvgameid"));
		assertEquals("龙脊山谷", offers.getStringExtra("gamename"));
		assertTrue(search.isFinishing());

		// A new search screen lists the game tapped earlier as history.
		ProductKeyWordSeacherActivity again = Robolectric.buildActivity(ProductKeyWordSeacherActivity.class).setup().get();
		assertEquals(Arrays.asList("龙脊山谷"), rows(list(again, R.id.history_list)));
		shadowOf(list(again, R.id.history_list)).performItemClick(0);
		assertEquals("102", started(ProductListActivity.class).getStringExtra("tvgameid"));
		again = Robolectric.buildActivity(ProductKeyWordSeacherActivity.class).setup().get();
		// Clearing empties both the history shown on screen and the GameHotHistoryInfo rows in
		// HotGameDb.
		click(again, R.id.clear_tv);
		assertTrue(shown(again, R.id.no_tv));
		assertEquals(0, HotGameDb.findAll2(again, GameHotHistoryInfo.class).size());
	}

	@Test
	public void aGameTheServerListsTwiceIsShownOnceOnHomeAndInTheSearch() throws Exception {
		// The original handler is kept so the wrapper can call it and the finally block can put it
		// back.
		final ApiServer.Api games = server.method("velratro.lm.game.get");
		server.register("velratro.lm.game.get", call -> {
			JsonObject reply = games.call(call);
			JsonArray list = reply.getAsJsonArray("BizResult");
			// i starts at the original last index, so copies appended during the loop are never
			// copied again. Six games become twelve entries.
			for (int i = list.size() - 1; i >= 0; i--) {
				// A deep copy leaves the original entry untouched. Only the Id changes, "101" to
				// "9101" for example, and the name stays the same.
				JsonObject again = list.get(i).getAsJsonObject().deepCopy();
				again.addProperty("Id", "9" + again.get("Id").getAsString());
				list.add(again);
			}
			return reply;
		});
		try {
			FragmentTabsActivity tabs = start();
			// Still six cells, so entries that differ only by Id are shown once.
			assertEquals(6, ((GridView) tabs.findViewById(R.id.gridview)).getAdapter().getCount());
			tabs.findViewById(R.id.sousou_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			final ProductKeyWordSeacherActivity search = follow(ProductKeyWordSeacherActivity.class);
			((EditText) search.findViewById(R.id.sousou_et)).setText("龙");
			waitFor(() -> shown(search, R.id.hot_list) && list(search, R.id.hot_list).getCount() > 0);
			assertEquals(Arrays.asList("龙脊山谷"), rows(list(search, R.id.hot_list)));
		} finally {
			// The original handler goes back even if an assertion fails, so later tests see the
			// normal game list.
			server.register("velratro.lm.game.get", games);
		}
	}

	@Test
	public void filterFormPicksTypeGameAreaServerAndCampThenOpensTheOffers() throws Exception {
		FragmentTabsActivity tabs = start();
		click(tabs, R.id.game_coin_layout);
		ProductGameActivity form = follow(ProductGameActivity.class);
		// The coin form opens a game picker on its own, so it is followed straight away.
		final SelectGamesActivity coinGames = follow(SelectGamesActivity.class);
		// games in pinyin order, a letter heading the first game of each letter
		waitFor(() -> list(coinGames, R.id.list_view).getCount() == 8);
		assertEquals(Arrays.asList("H|幻境旅人", "J|剑影长歌", "L|灵山仙踪", "龙脊山谷", "S|沙海驼铃", "T|铁甲工坊", "X|星海远航",
				"Y|云端牧场"), rows(list(coinGames, R.id.list_view)));
		click(coinGames, R.id.back_tv);

		click(form, R.id.select_type);
		SelectTypeActivity type = follow(SelectTypeActivity.class);
		click(type, R.id.select_equipment);
		// The type picker's result is passed back by hand, as in pick.
		shadowOf(form).receiveResult(type.getIntent(), shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
		assertEquals("装备", text(form, R.id.tv_type));

		click(form, R.id.select_games);
		final SelectGamesActivity games = follow(SelectGamesActivity.class);
		// The equipment category lists six games, and row 5 is 星海远航.
		waitFor(() -> list(games, R.id.list_view).getCount() == 6);
		pick(form, games, R.id.list_view, 5);
		assertEquals("星海远航", text(form, R.id.tv_game));
		// After a game is chosen, the area picker opens by itself.
		pick(form, follow(SelectAreasActivity.class), R.id.list_area, 0);
		assertEquals("电信一区", text(form, R.id.tv_area));
		click(form, R.id.select_serve);
		SelectServerActivity servers = follow(SelectServerActivity.class);
		pick(form, servers, R.id.list_area, 0);
		// The server picker is read after the tap, and its two rows are still in place.
		assertEquals(Arrays.asList("晨曦港", "星辰港"), rows(list(servers, R.id.list_area)));
		// The camp selector appears for this game and server, and row 1 is 部落.
		assertTrue(shown(form, R.id.select_camp));
		click(form, R.id.select_camp);
		pick(form, follow(SelectCampActivity.class), R.id.list_area, 1);
		assertEquals("部落", text(form, R.id.tv_camp));

		click(form, R.id.sure);
		ProductListActivity offers = follow(ProductListActivity.class);
		Intent sent = offers.getIntent();
		// The expected ids are game 101, area 1011, server 101101, camp 10192, type "0" for
		// equipment and category 10102.
		assertEquals("101|1011|101101|10192|0|10102", sent.getStringExtra("tvgameid") + "|" + sent.getStringExtra("tvareaid") + "|"
				+ sent.getStringExtra("tvserverid") + "|" + sent.getStringExtra("tvcampid") + "|"
				+ sent.getStringExtra("tv_typeid") + "|" + sent.getStringExtra("cccid"));
		// A single offer matches all these filters.
		assertEquals(Arrays.asList("玄武重甲|装备|电信一区/晨曦港/部落|128.00"), offerRows(offers, 1));
	}

	@Test
	public void filterFormClosesItsWaitWhenTheAccessTokenIsRefused() throws Exception {
		// no access token yet: the category request is answered with Status "63" and no BizResult
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductGameActivity.class);
		intent.putExtra("CateType", "9").putExtra("tvgameid", "101").putExtra("tvname", "星海远航");
		Robolectric.buildActivity(ProductGameActivity.class, intent).setup();
		// A wait dialog must appear while the category request runs.
		assertNotNull(ShadowDialog.getLatestDialog());
		// The dialog must close even though the reply carries no BizResult.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void offerListPagesFiltersSortsAndShowsTheEmptyView() throws Exception {
		// The app is started from its launcher first, and the offer lists are then opened directly
		// with filter extras.
		start();
		ProductListActivity coins = offers("1", "101", "星海远航", "1011", "101101", "10101");
		// The first page holds 15 offers.
		List<String> first = offerRows(coins, 15);
		assertEquals("2000金币|游戏币|单价：|1元=100.00金币|电信一区/晨曦港/联盟|20.00", first.get(0));
		pull(coins, false);
		// Pulling up at the end adds a second page of two, so the last row has index 16.
		assertEquals("110000金币", offerRows(coins, 17).get(16).split("\\|")[0]);
		pull(coins, false);
		// A third pull finds nothing more and says so in a toast.
		waitFor(() -> "没有搜索到商品".equals(ShadowToast.getTextOfLatestToast()));

		click(coins, R.id.price_select);
		// The price2 range leaves four coin offers.
		click(coins, R.id.price2);
		List<String> names = new ArrayList<String>();
		for (String row : offerRows(coins, 4)) {
			names.add(row.split("\\|")[0]);
		}
		assertEquals(Arrays.asList("6000金币", "7000金币", "9000金币", "12000金币"), names);
		click(coins, R.id.simple_price);
		// simple_price changes the order so 15000金币 comes first. The pull down below reloads and
		// brings 2000金币 back to the top.
		waitFor(() -> rows(list(coins, R.id.product_list)).get(0).startsWith("15000金币|"));
		pull(coins, true);
		waitFor(() -> rows(list(coins, R.id.product_list)).get(0).startsWith("2000金币|"));

		click(coins, R.id.collect);
		// Collecting a filter without signing in goes to login, carrying the origin and category.
		Intent login = started(LoginActivity.class);
		assertEquals("collect_list", login.getStringExtra("from"));
		assertEquals("10101", login.getStringExtra("cccid"));

		// Game 107 has no offers, so the empty view shows and the list head is hidden.
		final ProductListActivity none = offers("0", "107", "灵山仙踪", null, null, null);
		waitFor(() -> shown(none, R.id.nopro));
		assertFalse(shown(none, R.id.head));
	}

	@Test
	public void aPriceRangeWithoutOffersEmptiesTheShownList() throws Exception {
		start();
		ProductListActivity coins = offers("1", "102", "龙脊山谷", null, null, "10201");
		// The two offers must be in before the filter is changed.
		offerRows(coins, 2);
		click(coins, R.id.price_select);
		click(coins, R.id.price3);
		waitFor(() -> "没有搜索到商品".equals(ShadowToast.getTextOfLatestToast()));
		// The toast alone is not enough: the rows already shown must be gone.
		assertEquals(0, rows(list(coins, R.id.product_list)).size());
	}

	@Test
	public void offerDetailShowsOfferSellerAndImagesAndBuysOnceLoggedIn() throws Exception {
		start();
		ProductListActivity offers = offers("0", "101", "星海远航", "1011", "101101", "10102");
		offerRows(offers, 2);
		// Position 1 is the first offer, since the header takes position 0.
		shadowOf(list(offers, R.id.product_list)).performItemClick(1);
		final ProductDetailActivity detail = follow(ProductDetailActivity.class);
		// realitemprice holds the item name, and its arrival means the detail reply is in.
		waitFor(() -> "紫电青霜剑".equals(text(detail, R.id.realitemprice)));
		assertEquals("388.00|星海远航/电信一区/晨曦港|1|装备", text(detail, R.id.price) + "|" + text(detail, R.id.area_server) + "|"
				+ text(detail, R.id.sum_num) + "|" + text(detail, R.id.gametype));
		// Two service badges show and the third stays hidden.
		assertTrue(shown(detail, R.id.ic_dan) && shown(detail, R.id.ic_bao) && !shown(detail, R.id.ic_pei));
		assertTrue(shown(detail, R.id.collect) && shown(detail, R.id.eq_3));
		waitFor(() -> ((ImageView) detail.findViewById(R.id.eq_3)).getDrawable() != null);

		// The seller tab reuses the area_server and sum_num views for the seller's name and
		// figure.
		click(detail, R.id.seller_info);
		assertEquals("剑阁藏宝|1203", text(detail, R.id.area_server) + "|" + text(detail, R.id.sum_num));
		assertTrue(shown(detail, R.id.imperialcrown2) && !shown(detail, R.id.imperialcrown3));
		// Returning to the product tab puts the game, area and server back.
		click(detail, R.id.pro_detail);
		assertEquals("星海远航/电信一区/晨曦港", text(detail, R.id.area_server));

		// Tapping the second thumbnail opens the viewer on page index 1 of three.
		click(detail, R.id.eq_2);
		final ProductEquimentShowImage images = follow(ProductEquimentShowImage.class);
		final ViewPager pager = (ViewPager) images.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The progress view hides once the images have loaded.
		waitFor(() -> !shown(images, R.id.pro));

		click(detail, R.id.togobuy);
		// Buying without signing in goes to login with from set to "collect_detail".
		assertEquals("collect_detail", started(LoginActivity.class).getStringExtra("from"));
		logIn("player01");
		click(detail, R.id.togobuy);
		Intent order = started(ProductToOrderActivity.class);
		// The order screen gets the offer id, game, area, server, basic type and server type.
		assertEquals("30019|101|1011|101101|0|2", order.getStringExtra("bizofferid") + "|" + order.getStringExtra("Gm") + "|"
				+ order.getStringExtra("AreaId") + "|" + order.getStringExtra("ServerId") + "|"
				+ order.getStringExtra("BasicType") + "|" + order.getStringExtra("Servertype"));
		final ProductToOrderActivity checkout = Robolectric.buildActivity(ProductToOrderActivity.class, order).setup().get();
		waitFor(() -> "紫电青霜剑".equals(text(checkout, R.id.title)));

		// The same detail intent with a sold-out product id shows 售罄 on the buy button.
		Intent soldOut = new Intent(detail.getIntent()).putExtra("productid", "30022");
		final ProductDetailActivity gone = Robolectric.buildActivity(ProductDetailActivity.class, soldOut).setup().get();
		waitFor(() -> "售罄".equals(text(gone, R.id.togobuy)));
		click(gone, R.id.togobuy);
		// Tapping a sold-out offer must start nothing. getNextStartedActivity returns null when no
		// intent is queued.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void collectionsAreAddedPagedOpenedAndDeleted() throws Exception {
		// Collections need a signed-in user, so the user signs in before the app starts.
		logIn("player02");
		FragmentTabsActivity tabs = start();
		ProductListActivity coins = offers("1", "101", "星海远航", "1011", "101101", "10101");
		offerRows(coins, 15);
		click(coins, R.id.collect);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		click(coins, R.id.collect);
		// A second tap on the same filter is refused as a duplicate.
		waitFor(() -> "您已经收藏过了".equals(ShadowToast.getTextOfLatestToast()));
		ProductListActivity equipment = offers("0", "101", "星海远航", "1011", "101101", "10102");
		offerRows(equipment, 2);
		shadowOf(list(equipment, R.id.product_list)).performItemClick(1);
		final ProductDetailActivity detail = follow(ProductDetailActivity.class);
		waitFor(() -> "紫电青霜剑".equals(text(detail, R.id.realitemprice)));
		click(detail, R.id.collect);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// fifteen more, so the list takes two pages of sixteen
		final int[] done = { 0 };
		// Counts replies whose what is 701, and the loop treats each as one finished create.
		Handler replies = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				done[0] += msg.what == 701 ? 1 : 0;
			}
		};
		// Each create waits for its reply before the next is sent, so 服1 to 服15 are stored in
		// order.
		for (int i = 1; i <= 15; i++) {
			CollectEquInfo info = new CollectEquInfo();
			info.setGameName("星海远航");
			info.setAreaName("电信一区");
			info.setServerName("服" + i);
			new CollectGameLogicUtils(replies).create_collection("3", JsonUtil.objectToString(info, CollectEquInfo.class));
			final int created = i;
			waitFor(() -> done[0] == created);
		}

		tab(tabs, 1);
		final ListView collected = (ListView) tabs.findViewById(R.id.lv);
		// Seventeen collections exist: the filter, the detail offer and the fifteen created here.
		// Newest first, the first page of sixteen runs from 服15 down to the detail offer.
		waitFor(() -> rows(collected).size() == 16);
		assertEquals("星海远航|电信一区/服15|删除", rows(collected).get(0));
		assertEquals("紫电青霜剑|装备|星海远航/电信一区/晨曦港|388.00|删除", rows(collected).get(15));
		// The footer's first child loads the next page, which holds the oldest collection, the
		// coin filter.
		View footer = collected.getAdapter().getView(collected.getCount() - 1, null, collected);
		((ViewGroup) footer).getChildAt(0).performClick();
		waitFor(() -> rows(collected).size() == 17);
		assertEquals("星海远航|电信一区/晨曦港|删除", rows(collected).get(16));

		// Position 16 is rows index 15 because of the list header, so this opens the detail offer.
		shadowOf(collected).performItemClick(16);
		Intent open = started(ProductDetailActivity.class);
		assertEquals("30019|1011|101101", open.getStringExtra("productid") + "|" + open.getStringExtra("AreaId") + "|"
				+ open.getStringExtra("ServerId"));
		// Position 17 is the filter collection, which reopens the offer list with its type,
		// category and server.
		shadowOf(collected).performItemClick(17);
		open = started(ProductListActivity.class);
		assertEquals("1|10101|101101", open.getStringExtra("tv_typeid") + "|" + open.getStringExtra("cccid") + "|"
				+ open.getStringExtra("tvserverid"));

		// The delete holder in the filter row removes it, leaving sixteen with the detail offer
		// still last.
		collected.getAdapter().getView(17, null, collected).findViewById(R.id.holder).performClick();
		waitFor(() -> rows(collected).size() == 16);
		assertEquals("紫电青霜剑", rows(collected).get(15).split("\\|")[0]);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void footprintsKeepTheNewestTwentyAndOpenTheirScreens() throws Exception {
		FragmentTabsActivity tabs = start();
		for (int i = 1; i <= 20; i++) {
			// Twenty stored footprints, with the eleventh argument rising with i.
			HotGameDb.save2(tabs, new Footprint("1", "101", "足迹" + i, "1011", "电信一区", "", "", "", "", "10101", i, "false"));
		}
		ProductListActivity equipment = offers("0", "101", "星海远航", "1011", "101102", "10102");
		// Opening this list and then the offer detail adds two newer footprints, one per screen.
		offerRows(equipment, 1);
		shadowOf(list(equipment, R.id.product_list)).performItemClick(1);
		final ProductDetailActivity detail = follow(ProductDetailActivity.class);
		waitFor(() -> "星辰护符".equals(text(detail, R.id.realitemprice)));

		tab(tabs, 1);
		// Without a signed-in user this tab shows no_log.
		assertTrue(shown(tabs, R.id.no_log));
		click(tabs, R.id.myfootsprit);
		final ListView footprints = (ListView) tabs.findViewById(R.id.f_lv);
		// Only twenty are kept and this list has no header. The two new footprints come first,
		// then 足迹20 down to 足迹3, so 足迹1 and 足迹2 are gone.
		waitFor(() -> footprints.getCount() == 20);
		List<String> rows = rows(footprints);
		assertEquals("星辰护符|装备|星海远航/电信一区/星辰港|45.00", rows.get(0));
		assertEquals("星海远航|电信一区/晨曦港", rows.get(1));
		assertEquals("足迹20|电信一区", rows.get(2));
		assertEquals("足迹3|电信一区", rows.get(19));
		shadowOf(footprints).performItemClick(0);
		// The detail footprint reopens its product, and the list footprint reopens the offers for
		// server 101102.
		assertEquals("30021", started(ProductDetailActivity.class).getStringExtra("productid"));
		shadowOf(footprints).performItemClick(1);
		assertEquals("101102", started(ProductListActivity.class).getStringExtra("tvserverid"));
		click(tabs, R.id.clear_foot);
		assertTrue(shown(tabs, R.id.no_foot));
		// Clearing empties both the view and the Footprint table.
		assertEquals(0, HotGameDb.findAll2(tabs, Footprint.class).size());
	}

	@Test
	public void lotteryPageLoadsFromTheServerSignedInOrNot() throws Exception {
		logIn("player01");
		FragmentTabsActivity tabs = start();
		click(tabs, R.id.caipiao_layout);
		CaipiaoActivity lottery = follow(CaipiaoActivity.class);
		final WebView web = (WebView) lottery.findViewById(R.id.webview_caipiao);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String[] authorize = get(shadowOf(web).getLastLoadedUrl(), null);
		// The loaded URL is an authorize step that answers with a redirect.
		assertEquals("302", authorize[0]);
		// Following Location by hand gives another redirect to the lottery index, with the session
		// cookie.
		String[] back = get(authorize[1], null);
		assertEquals("/t/cngsIndex.do?agentId=233592&vt=5", back[1]);
		// Only the name=value pair before the first ";" is sent back as Cookie.
		String cookie = back[2].split(";")[0];
		assertTrue(get(back[1], cookie)[3].contains("欢迎您，player01"));
		click(lottery, R.id.mine_iv);
		// The mine and lottery icons each load another page that the same cookie can read.
		assertTrue(get(shadowOf(web).getLastLoadedUrl(), cookie)[3].contains("账户：player01"));
		click(lottery, R.id.caipiao_iv);
		assertTrue(get(shadowOf(web).getLastLoadedUrl(), cookie)[3].contains("双色球"));

		// A blank Token counts as signed out for a new lottery screen.
		ActivityManagerTool.userPrefs.edit().putString("Token", "").commit();
		CaipiaoActivity out = Robolectric.buildActivity(CaipiaoActivity.class).setup().get();
		final WebView outWeb = (WebView) out.findViewById(R.id.webview_caipiao);
		waitFor(() -> shadowOf(outWeb).getLastLoadedUrl() != null);
		// Signed out, the screen loads the index with logout=1.
		assertTrue(shadowOf(outWeb).getLastLoadedUrl().endsWith("/t/cngsIndex.do?agentId=233592&vt=5&logout=1"));
		String page = get(shadowOf(outWeb).getLastLoadedUrl(), null)[3];
		// (?s) lets .* cross line breaks, and the group takes the href of the link whose text
		// starts with 登录.
		String link = page.replaceAll("(?s).*href=\"([^\"]*)\">登录.*", "$1");
		shadowOf(outWeb).getWebViewClient().onPageFinished(outWeb, shadowOf(outWeb).getLastLoadedUrl());
		// The screen's WebViewClient intercepts the login link and opens the app's login screen.
		shadowOf(outWeb).getWebViewClient().shouldOverrideUrlLoading(outWeb, link);
		started(LoginActivity.class);
	}

	@Test
	public void receivingRolesAreListedPickedAddedAndDeleted() throws Exception {
		logIn("player01");
		FragmentTabsActivity tabs = start();
		// Tab index 3 holds the after-sale entry that opens the role manager.
		tab(tabs, 3);
		click(tabs, R.id.shouhou_layout);
		final RoleManagerActivity roles = follow(RoleManagerActivity.class);
		waitFor(() -> rows(list(roles, R.id.f_lv)).size() == 2);
		assertEquals(Arrays.asList("星海小白|星海远航/电信一区/晨曦港|删除", "龙脊勇士|龙脊山谷/华东区/青龙殿|删除"),
				rows(list(roles, R.id.f_lv)));

		// the order screen asks for a receiving role and a phone number
		Intent ask = new Intent(tabs, SetRoleManagerActivity.class).putExtra("Gm", "101").putExtra("AreaId", "1011")
				.putExtra("ServerId", "101102").putExtra("receivingrole", true).putExtra("buyertel", true);
		SetRoleManagerActivity set = Robolectric.buildActivity(SetRoleManagerActivity.class, ask).setup().get();
		click(set, R.id.toselectrole);
		RoleManagerActivity choose = follow(RoleManagerActivity.class);
		// Row 2, after the header, is the 龙脊山谷 role, which belongs to a different game from the
		// one asked for and is refused.
		pick(set, choose, R.id.f_lv, 2);
		assertEquals("当前角色名不可用", ShadowToast.getTextOfLatestToast());
		click(set, R.id.toselectrole);
		// Row 1 is 星海小白 of 星海远航, which fills the name field.
		pick(set, follow(RoleManagerActivity.class), R.id.f_lv, 1);
		assertEquals("星海小白", text(set, R.id.e_name));
		((EditText) set.findViewById(R.id.e_name)).setText("星海新号");
		((EditText) set.findViewById(R.id.e_tel)).setText("1380000");
		click(set, R.id.sure_btn);
		// A seven-digit number fails the phone check. The eleven digits below pass.
		assertEquals("电话号码填写格式不正确", ShadowToast.getTextOfLatestToast());
		((EditText) set.findViewById(R.id.e_tel)).setText("13800000001");
		click(set, R.id.sure_btn);
		// The form finishes with result code 233 and the edited name.
		assertEquals(233, shadowOf(set).getResultCode());
		assertEquals("星海新号", shadowOf(set).getResultIntent().getStringExtra("name"));

		final RoleManagerActivity again = Robolectric.buildActivity(RoleManagerActivity.class, roles.getIntent()).setup().get();
		waitFor(() -> rows(list(again, R.id.f_lv)).size() == 3);
		// Saving stored the new name as a third role, on server 101102, 星辰港.
		assertEquals("星海新号|星海远航/电信一区/星辰港|删除", rows(list(again, R.id.f_lv)).get(2));
		// Position 3 is the third role once the header is counted.
		list(again, R.id.f_lv).getAdapter().getView(3, null, list(again, R.id.f_lv)).findViewById(R.id.holder).performClick();
		// Deleting needs confirmation through the dialog's login_btn.
		ShadowDialog.getLatestDialog().findViewById(R.id.login_btn).performClick();
		waitFor(() -> rows(list(again, R.id.f_lv)).size() == 2);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
	}
}

