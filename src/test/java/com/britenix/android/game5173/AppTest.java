package com.britenix.android.game5173;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.policy.DecorView;
import com.britenix.android.game5173.activity.FragmentTabsActivity;
import com.britenix.android.game5173.activity.LoginActivity;
import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;
import com.google.gson.JsonObject;
import com.velratro.android.base.ActivityManagerTool;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import server.AccountApi;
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

	/** Each test is a new start of the app: what static fields kept from the one before is dropped. */
	@Before
	public void newStart() throws Exception {
		running = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ActivityManagerTool.activityStack.clear();
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
	}

	/**
	 * The app's request threads (statistics among them) use the test's Android environment, which ends
	 * with the test: they finish first. Threads that only sleep or wait are left, so the test's windows
	 * are closed, as the end of its process would close them (dialogs through dismiss, which their
	 * screens may call again): a countdown that ticks on lays out nothing while the next test sets up.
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
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			if (windows.getRootView(name) instanceof DecorView) {
				windows.removeView(windows.getRootView(name), true);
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
		return open(screen).get();
	}

	/** As follow, keeping the screen's controller for its later lifecycle steps. */
	protected static <T extends Activity> ActivityController<T> open(Class<T> screen) throws InterruptedException {
		Intent next = nextStarted();
		assertNotNull("no screen started", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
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
		return tabsScreen().get();
	}

	protected static ActivityController<FragmentTabsActivity> tabsScreen() throws InterruptedException {
		GetRequestAndAccessUtils.getToken(false, new Handler(Looper.getMainLooper()));
		long end = System.currentTimeMillis() + 10000;
		while (ActivityManagerTool.commonPrefs.getString("AccessToken", "").isEmpty() && System.currentTimeMillis() < end) {
			idle(20);
		}
		ActivityController<FragmentTabsActivity> tabs = Robolectric.buildActivity(FragmentTabsActivity.class).setup();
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

	protected static LoginActivity login() throws Exception {
		return login(nextStarted());
	}

	/** The login screen once velratro.passport.request has answered, with its captcha filled when asked. */
	protected static LoginActivity login(Intent started) throws Exception {
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		waitFor(() -> field(login, "PassWordKey") != null);
		String captcha = AccountApi.lastCode((String) field(login, "validationToken"));
		if (captcha != null) {
			waitFor(() -> login.findViewById(R.id.validate_layout).isShown());
			type(login, R.id.validate_et, captcha);
		}
		return login;
	}

	protected static void signIn(LoginActivity login, String name, String password) {
		type(login, R.id.et_name, name);
		type(login, R.id.et_pwd, password);
		click(login, R.id.submit_tv);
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
