/*
 * Tests the app's start from the splash screen. Covered are the guide on the first run and the
 * tabs afterwards, and the wait when the hot-game call does not answer. Also covered are the
 * guide's page animations, the access-token refresh, and the version check with optional and
 * forced updates. Each run builds MainActivity and follows the screens it starts; guide() opens
 * the guide and pauses the splash. Tests that change the server's version data restore it in
 * finally, so later starts see version "1" with no forced update.
 */
package com.britenix.android.game5173;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.britenix.android.game5173.activity.FragmentTabsActivity;
import com.britenix.android.game5173.activity.GuideActivity_;
import com.britenix.android.game5173.activity.MainActivity;
import com.britenix.android.game5173.service.UpdateService;
import com.google.gson.JsonObject;
import com.velratro.android.business.logic.UpdateVersionUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends AppTest {

	private static SharedPreferences prefs(String name) {
		// Opens a named private preferences file; the tests read "commom" for the access token and
		// "user" for GuidVersion.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Android stops and destroys a finished screen once the next one is idle, which the guide's
	 * animations can put off for up to 10 s: the splash is paused at once, destroyed later.
	 */
	private static ActivityController<GuideActivity_> guide(ActivityController<MainActivity> main) throws Exception {
		ActivityController<GuideActivity_> guide = open(GuideActivity_.class);
		main.pause();
		return guide;
	}

	@Test
	public void firstRunShowsTheGuideThenTheTabsOnce_secondRunGoesStraightToTheTabs() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<GuideActivity_> guide = guide(main);
		// By the time the guide is up, the splash has stored an access token.
		assertFalse(prefs("commom").getString("AccessToken", "").isEmpty());

		((ViewPager) guide.get().findViewById(R.id.view_pager)).setCurrentItem(3);
		click(guide.get(), R.id.bt_goto);
		guide.pause().stop().destroy();
		FragmentTabsActivity tabs = follow(FragmentTabsActivity.class);
		// Leaving the guide stores GuidVersion 1, which the second run reads to skip the guide.
		assertEquals(1, prefs("user").getInt("GuidVersion", 0));
		// Idling 15 s then finding no started activity shows that nothing opens a further screen
		// later.
		idle(15000);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(tabs.isFinishing());
		main.stop().destroy();

		// The second run goes straight to the tabs.
		Robolectric.buildActivity(MainActivity.class).setup();
		follow(FragmentTabsActivity.class);
	}

	@Test
	public void withNoHotGameReplyTheAppIsEnteredAfterTheWindow() throws Exception {
		ApiServer.Api games = server.method("velratro.lm.game.get");
		final CountDownLatch answer = new CountDownLatch(1);
		// The handler waits on the latch, so the hot-game call stays unanswered until the finally
		// block releases it.
		server.register("velratro.lm.game.get", call -> {
			answer.await();
			return games.call(call);
		});
		try {
			long start = System.currentTimeMillis();
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			guide(main);
			// The guide is still reached, but only after at least 10 s.
			assertTrue(System.currentTimeMillis() - start >= 10000);
			main.stop().destroy();
		} finally {
			server.register("velratro.lm.game.get", games);
			// Releasing the latch after the restore lets the blocked call finish through the
			// original handler.
			answer.countDown();
		}
	}

	@Test
	public void leavingTheGuideWithinASecondOfPageThreeOpensTheTabs() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<GuideActivity_> guide = guide(main);
		ViewPager pager = (ViewPager) guide.get().findViewById(R.id.view_pager);
		// Page 2 then page 3 within 300 ms, then leaving at once; the 1.5 s idle afterwards runs
		// any delayed work left with the guide gone.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		pager.setCurrentItem(3);
		click(guide.get(), R.id.bt_goto);
		guide.pause().stop().destroy();
		follow(FragmentTabsActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		main.stop().destroy();
	}

	@Test
	public void aGuideRecreatedOnAnotherPagePlaysPageOneOnItsFirstVisitAndStopsPageThreeWhenLeft() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<GuideActivity_> guide = guide(main);
		((ViewPager) guide.get().findViewById(R.id.view_pager)).setCurrentItem(1);
		// Recreating on page 1 and then moving to page 0 makes that the first visit to page one;
		// its image is still invisible at 0.5 s and visible by 3.5 s.
		guide.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		((ViewPager) guide.get().findViewById(R.id.view_pager)).setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, guide.get().findViewById(R.id.iv_six).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(View.VISIBLE, guide.get().findViewById(R.id.iv_six).getVisibility());

		((ViewPager) guide.get().findViewById(R.id.view_pager)).setCurrentItem(2);
		// Recreating on page 2 and then destroying the guide leaves page three's work to run
		// during the 1.5 s idle with the screen gone.
		guide.recreate();
		guide.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		main.stop().destroy();
	}

	@Test
	public void aRejectedAccessTokenIsRefreshedAndTheCheckSentAgain() throws Exception {
		// Stale values that the server rejects make the splash fetch a new token and send the
		// check again.
		prefs("commom").edit().putString("AccessToken", "stale").putString("AccessSecret", "stale").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		follow(GuideActivity_.class);
		String token = prefs("commom").getString("AccessToken", "");
		assertNotEquals("stale", token);
		// The new token is one the server issued.
		assertTrue(server.accessTokens.containsKey(token));
	}

	@Test
	public void onlyANumericNewerVersionIsAnUpgrade() {
		UpdateVersionUtils utils = new UpdateVersionUtils(Robolectric.buildActivity(MainActivity.class).get());
		// "2" is newer than the installed version and "1" is not; non-numeric text and null never
		// count as an upgrade.
		assertTrue(utils.isUpgrade("2"));
		assertFalse(utils.isUpgrade("1"));
		assertFalse(utils.isUpgrade("2a"));
		assertFalse(utils.isUpgrade(null));
	}

	@Test
	public void anOptionalUpdateCanBePutOffAndEntersTheAppOnce() throws Exception {
		JsonObject version = server.data.getAsJsonObject("version");
		// Raising LatestVersion to "2" makes the start check find an update; the 3 s idle lets its
		// dialog appear.
		version.addProperty("LatestVersion", "2");
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			idle(3000);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			TextView title = (TextView) dialog.findViewById(R.id.txtTipTitle);
			assertEquals("发现新版本2", title.getText().toString());
			// Cancel puts the update off and the app enters the guide once, with no second screen
			// following.
			dialog.findViewById(R.id.btn_cancel).performClick();
			follow(GuideActivity_.class);
			idle(500);
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			version.addProperty("LatestVersion", "1");
		}
	}

	@Test
	public void anOptionalUpdateTakenDownloadsWithoutEnteringTheApp() throws Exception {
		JsonObject version = server.data.getAsJsonObject("version");
		version.addProperty("LatestVersion", "2");
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			idle(3000);
			// Accepting the optional update finishes the splash and starts UpdateService, and no
			// screen opens afterwards.
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
			assertTrue(main.isFinishing());
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
			idle(3000);
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			version.addProperty("LatestVersion", "1");
		}
	}

	@Test
	public void aForcedUpdateDownloadsTheNewVersion() throws Exception {
		JsonObject version = server.data.getAsJsonObject("version");
		version.addProperty("LatestVersion", "2");
		version.addProperty("IsForce", "true");
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			idle(3000);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(R.id.btn_submit).performClick();
			assertTrue(main.isFinishing());
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());

			// With external storage mounted, running the service the app started downloads the
			// update and posts notification 0 with the install text.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
			idle(3000);
			android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment
					.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			android.app.Notification notification = shadowOf(manager).getNotification(0);
			assertNotNull(notification);
			assertEquals("下载完成,点击安装", notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
		} finally {
			version.addProperty("LatestVersion", "1");
			version.addProperty("IsForce", "false");
		}
	}
}
