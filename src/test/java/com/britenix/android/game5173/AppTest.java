package com.britenix.android.game5173;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.britenix.android.game5173.activity.FragmentTabsActivity;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.google.gson.JsonObject;
import com.velratro.android.base.ActivityManagerTool;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the shared replacement server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final ApiServer server;

	static {
		try {
			server = ApiServer.shared();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private Set<Thread> running;

	@Before
	public void noteThreads() {
		running = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	}

	/**
	 * The app's request threads (statistics among them) use the test's Android environment, which ends
	 * with the test: they finish first. Threads that only sleep or wait are left.
	 */
	@After
	public void letWorkersFinish() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			boolean app = false;
			for (StackTraceElement frame : e.getValue()) {
				app |= frame.getClassName().startsWith("com.velratro") || frame.getClassName().startsWith("com.britenix");
			}
			while (app && !running.contains(t) && t.isAlive() && t.getState() != Thread.State.TIMED_WAITING
					&& t.getState() != Thread.State.WAITING && System.currentTimeMillis() < end) {
				t.join(50);
			}
		}
	}

	/** Runs the main looper until the app starts an activity, and returns its intent. */
	protected static Intent nextStarted() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** Waits for the app to start the given screen and shows it. */
	protected static <T extends Activity> T follow(Class<T> screen) throws InterruptedException {
		Intent next = nextStarted();
		assertNotNull("no screen started", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Runs the main looper for a while, letting replies from the server arrive. */
	protected static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The main tabs as the app opens them after the splash (Home first), with the splash's tokens. */
	protected static FragmentTabsActivity tabs() throws InterruptedException {
		GetRequestAndAccessUtils.getToken(false, new Handler(Looper.getMainLooper()));
		long end = System.currentTimeMillis() + 10000;
		while (ActivityManagerTool.commonPrefs.getString("AccessToken", "").isEmpty() && System.currentTimeMillis() < end) {
			idle(20);
		}
		FragmentTabsActivity tabs = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
		idle(300);
		return tabs;
	}

	/** Logs the account in as the app saves a login: the server's token in the "user" prefs. */
	protected static JsonObject logIn(String userName) {
		JsonObject account = server.account("UserName", userName);
		ActivityManagerTool.userPrefs.edit().putString("userid", account.get("UserID").getAsString())
				.putString("user", userName).putString("Token", server.signIn(account)).commit();
		return account;
	}

	/** Runs the main looper until the condition holds (replies arrive on worker threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(20);
		}
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		TextView view = (TextView) activity.findViewById(id);
		view.setText(text);
		if (view instanceof EditText) {
			((EditText) view).setSelection(text.length());
		}
	}

	protected static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
