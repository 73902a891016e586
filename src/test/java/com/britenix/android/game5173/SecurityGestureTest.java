/*
 * Tests the gesture lock: setting a first gesture, switching it, changing it after the old one,
 * forgetting it, the lock after five wrong tries, and the unlock at app start. draw() sends touch
 * events to the screen's grid. Results are read back from the tip text, the latest toast and the
 * GestureInfo rows that HotGameDb stores for user "10001", the id these tests read after logging
 * in player01. saveGesture() stands for a gesture set earlier: it stores one switched on and sets
 * the gesture_add flag. The forget paths finish with assertLoggedOutToTheLogin(), which checks
 * that the token is cleared and that both the tabs and the login were started.
 */
package com.britenix.android.game5173;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.britenix.android.game5173.activity.FragmentTabsActivity;
import com.britenix.android.game5173.activity.GestureEditActivity;
import com.britenix.android.game5173.activity.GestureManageActivity;
import com.britenix.android.game5173.activity.GestureVerifyActivity;
import com.britenix.android.game5173.activity.LoginActivity;
import com.britenix.android.game5173.activity.MainActivity;
import com.britenix.android.game5173.model.GestureInfo;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.c.storage.HotGameDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SecurityGestureTest extends AppTest {

	private static final String UNLOCKED = "解锁成功，请重新绘制解锁图案";

	/** Runs the looper until the condition holds (at most 15 s). */
	/** Draws the points ("1".."9", row by row) on the screen's gesture grid. */
	private static void draw(Activity screen, String code) {
		ViewGroup container = (ViewGroup) screen.findViewById(R.id.gesture_container);
		View grid = container.getChildAt(0);
		// Each row and column gets a third of the grid's shorter side, and every touch lands in a
		// cell centre; for example point "5" (p = 4) is touched at 1.5 cells across and 1.5 cells
		// down.
		float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < code.length(); i++) {
			// Points "1".."9" map to 0..8; p % 3 is the column and p / 3 the row, so "6" (p = 5)
			// lands in column 2, row 1.
			int p = code.charAt(i) - '1';
			// The first point presses down and the others move, so all points join into one
			// stroke.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, cell * (p % 3 + 0.5f), cell * (p / 3 + 0.5f), 0));
		}
		// The up event ends the stroke.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		// Idling the main looper lets work queued by the gesture run before the caller reads the
		// tip or the toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String tip(Activity screen) {
		return ((TextView) screen.findViewById(R.id.text_tip)).getText().toString();
	}

	private static List<GestureInfo> stored(String userId) {
		// Reads the stored gestures of one user through a where clause on userId.
		return HotGameDb.findAllByWhere3(RuntimeEnvironment.getApplication(), GestureInfo.class, "userId='" + userId + "'");
	}

	/** A gesture set earlier for the user, switched on. */
	private static void saveGesture(String userId, String code) {
		GestureInfo gesture = new GestureInfo();
		gesture.setUserId(userId);
		gesture.setInputCode(code);
		gesture.setOpen_close(true);
		HotGameDb.save2(RuntimeEnvironment.getApplication(), gesture);
		// The gesture_add flag is set along with the row; the first test shows the app sets the
		// same flag when a gesture is saved.
		ActivityManagerTool.gestureAddPrefs.edit().putBoolean("gesture_add", true).commit();
	}

	/** After a "forget": logged out, the tabs and the login on top of them. */
	private static void assertLoggedOutToTheLogin() {
		// An empty token shows the forget has logged the user out.
		assertEquals("", ActivityManagerTool.userPrefs.getString("Token", ""));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> screens = new ArrayList<String>();
		// Drains every started activity, so the tabs and the login are both found whatever order
		// they were started in.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			screens.add(i.getComponent().getClassName());
		}
		assertTrue(screens.contains(FragmentTabsActivity.class.getName()));
		assertTrue(screens.contains(LoginActivity.class.getName()));
	}

	/** The app's start, up to the unlock screen; the finished splash is then destroyed. */
	private static GestureVerifyActivity start() throws InterruptedException {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		GestureVerifyActivity verify = follow(GestureVerifyActivity.class);
		// The splash finishes itself once it hands over to the unlock screen; destroying it here
		// completes its lifecycle.
		assertTrue(main.get().isFinishing());
		main.destroy();
		return verify;
	}

	private static FragmentTabsActivity myTab() throws InterruptedException {
		FragmentTabsActivity tabs = tabs();
		((RadioGroup) tabs.findViewById(R.id.rg_layout)).getChildAt(3).performClick();
		idle(100);
		return tabs;
	}

	@Test
	public void aFirstGestureIsDrawnTwice_fewerThanFourPointsAreRefused() throws Exception {
		logIn("player01");
		click(myTab(), R.id.gesture_layout);
		GestureEditActivity edit = follow(GestureEditActivity.class);

		// Three points are fewer than the four-point minimum and are refused at once.
		draw(edit, "123");
		assertEquals("最少链接4个点, 请重新输入", tip(edit));
		// The second drawing must repeat the first one; "1479" after "1478" gets the mismatch tip.
		draw(edit, "1478");
		draw(edit, "1479");
		assertEquals("与上一次绘制不一致，请重新绘制", tip(edit));
		// Waiting 1.3 s lets the error display clear before the next drawing is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		draw(edit, "1478");
		draw(edit, "1478");
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		// The saved gesture is stored under user 10001 and switched on.
		GestureInfo gesture = stored("10001").get(0);
		assertEquals("1478", gesture.getInputCode());
		assertTrue(gesture.isOpen_close());
		assertTrue(ActivityManagerTool.gestureAddPrefs.getBoolean("gesture_add", false));
	}

	@Test
	public void theGestureIsSwitchedResetAfterTheOldOneAndForgotten() throws Exception {
		logIn("player01");
		saveGesture("10001", "1478");
		FragmentTabsActivity tabs = myTab();
		click(tabs, R.id.gesture_layout);
		GestureManageActivity manage = follow(GestureManageActivity.class);
		// The toggle switches the stored gesture off, and a second click switches it back on.
		click(manage, R.id.tb_notdisturb);
		assertFalse(stored("10001").get(0).isOpen_close());
		click(manage, R.id.tb_notdisturb);
		assertTrue(stored("10001").get(0).isOpen_close());

		click(manage, R.id.update_gesture);
		GestureEditActivity edit = follow(GestureEditActivity.class);
		// Changing the gesture first asks for the old one; a wrong one leaves 4 tries and keeps
		// the stored code.
		draw(edit, "1236");
		assertEquals("密码错误，还可以再输入4次", tip(edit));
		assertEquals("1478", stored("10001").get(0).getInputCode());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		draw(edit, "1478");
		assertEquals(UNLOCKED, ShadowToast.getTextOfLatestToast());
		// After the unlock, the new gesture is drawn twice and replaces the old one.
		draw(edit, "2589");
		draw(edit, "2589");
		assertEquals("2589", stored("10001").get(0).getInputCode());
		assertTrue(edit.isFinishing());

		click(manage, R.id.forget_gesture);
		// Confirming the dialog deletes the user's gesture rows and logs out.
		ShadowDialog.getLatestDialog().findViewById(R.id.login_btn).performClick();
		assertTrue(stored("10001").isEmpty());
		assertLoggedOutToTheLogin();
	}

	@Test
	public void forgettingTheGestureOverStoppedTabsOpensOneLogin_andAGestureCanBeSetAfterIt() throws Exception {
		// The first tabs screen is stopped behind a login; after signing in, a new tabs screen
		// opens and the first one finishes.
		ActivityController<FragmentTabsActivity> first = tabsScreen();
		((RadioGroup) first.get().findViewById(R.id.rg_layout)).getChildAt(3).performClick();
		first.pause().stop();
		signIn(login(), "player01", "abc123");
		ActivityController<FragmentTabsActivity> tabs = open(FragmentTabsActivity.class);
		assertTrue(first.get().isFinishing());
		first.destroy();
		click(tabs.get(), R.id.gesture_layout);
		// The tabs are stopped while another screen covers them, as Android does, so the forget
		// path later runs with the tabs stopped.
		tabs.pause().stop();
		GestureEditActivity set = follow(GestureEditActivity.class);
		draw(set, "1478");
		draw(set, "1478");
		tabs.restart().resume();
		click(tabs.get(), R.id.gesture_layout);
		tabs.pause().stop();
		GestureManageActivity manage = follow(GestureManageActivity.class);

		click(manage, R.id.forget_gesture);
		ShadowDialog.getLatestDialog().findViewById(R.id.login_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent relogin = null;
		// Only one login screen may be started, even though several screens lie below the manage
		// screen.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (i.getComponent().getClassName().equals(LoginActivity.class.getName())) {
				assertNull(relogin);
				relogin = i;
			}
		}
		// The login started by forgetting carries from="index".
		assertEquals("index", relogin.getStringExtra("from"));

		// Signing in from that login leads back to the tabs, where a new gesture can be set again.
		signIn(login(relogin), "player01", "abc123");
		FragmentTabsActivity again = follow(FragmentTabsActivity.class);
		((RadioGroup) again.findViewById(R.id.rg_layout)).getChildAt(3).performClick();
		idle(100);
		click(again, R.id.gesture_layout);
		GestureEditActivity edit = follow(GestureEditActivity.class);
		draw(edit, "2589");
		draw(edit, "2589");
		assertEquals("2589", stored("10001").get(0).getInputCode());
	}

	@Test
	public void fiveWrongGesturesLockFor300Seconds_thenItCanBeDrawnAgain() throws Exception {
		logIn("player01");
		saveGesture("10001", "1478");
		Intent manager = new Intent(RuntimeEnvironment.getApplication(), GestureEditActivity.class).putExtra("from", "manager");
		final GestureEditActivity edit = Robolectric.buildActivity(GestureEditActivity.class, manager).setup().get();
		// Five wrong drawings, each after the 1.3 s wait, use up the tries and lock the gesture.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
			draw(edit, "1236");
		}
		// While locked, the tip counts down the seconds left.
		waitFor(() -> tip(edit).endsWith(" 秒后重试"));
		// The lock is stored as error_status "off".
		assertEquals("off", stored("10001").get(0).getError_status());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		// While locked, even the right gesture does not unlock.
		draw(edit, "1478");
		assertFalse(UNLOCKED.equals(ShadowToast.getTextOfLatestToast()));
		edit.finish();

		// locked 296 seconds ago: the screen opened again waits out the rest, then takes the gesture
		GestureInfo gesture = stored("10001").get(0);
		// Backdating the lock time by 296 s of the 300 s lock leaves about 4 s, so a new screen
		// still refuses the gesture at first.
		gesture.setLockTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 296000)));
		HotGameDb.update2(RuntimeEnvironment.getApplication(), gesture, "userId='10001'");
		final GestureEditActivity again = Robolectric.buildActivity(GestureEditActivity.class, manager).setup().get();
		draw(again, "1478");
		assertFalse(UNLOCKED.equals(ShadowToast.getTextOfLatestToast()));
		// Redraws on each poll until the rest of the lock runs out and the right gesture unlocks.
		waitFor(() -> {
			draw(again, "1478");
			return UNLOCKED.equals(ShadowToast.getTextOfLatestToast());
		});
	}

	@Test
	public void withAGestureOnTheAppStartsAtTheUnlock() throws Exception {
		logIn("player01");
		saveGesture("10001", "1478");
		// GuidVersion 1 marks the guide as seen, so the start skips it and the stored gesture
		// sends the app to the unlock screen.
		ActivityManagerTool.userPrefs.edit().putInt("GuidVersion", 1).commit();
		GestureVerifyActivity verify = start();
		draw(verify, "1236");
		assertEquals("密码错误，还可以再输入4次", tip(verify));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		draw(verify, "1478");
		follow(FragmentTabsActivity.class);
		// A right gesture resets the stored error count to 0.
		assertEquals(0, stored("10001").get(0).getIndex_error_times());
	}

	@Test
	public void forgettingTheGestureAtTheStartLogsOutToTheLogin() throws Exception {
		logIn("player01");
		saveGesture("10001", "1478");
		ActivityManagerTool.userPrefs.edit().putInt("GuidVersion", 1).commit();
		GestureVerifyActivity verify = start();
		// The reset link on the unlock screen opens the same forget dialog as the manage screen.
		click(verify, R.id.text_reset);
		ShadowDialog.getLatestDialog().findViewById(R.id.login_btn).performClick();
		assertTrue(stored("10001").isEmpty());
		assertLoggedOutToTheLogin();
	}
}
