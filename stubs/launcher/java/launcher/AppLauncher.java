// The host's part of a start of the app under Robolectric: starts MainActivity against the replacement server, runs the main looper, follows every activity started and prints each screen's class and visible texts.
package launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britenix.android.game5173.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	static {
		try {
			ApiServer.shared();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void start() throws Exception {
		ActivityController<? extends Activity> screen = show(Robolectric.buildActivity(MainActivity.class));
		long quietUntil = System.currentTimeMillis() + Long.getLong("launcher.quiet", 15000);
		Dialog lastDialog = null;
		String lastTexts = "";
		while (System.currentTimeMillis() < quietUntil) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				if (screen.get().isFinishing()) {
					screen.pause().stop().destroy();
				}
				screen = show(Robolectric.buildActivity(type, next));
				quietUntil = System.currentTimeMillis() + Long.getLong("launcher.quiet", 15000);
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
				lastDialog = dialog;
				System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
			}
			String now = texts(screen.get().getWindow().getDecorView()).toString();
			if (!now.equals(lastTexts)) {
				lastTexts = now;
				System.out.println("  " + screen.get().getClass().getSimpleName() + " shows: " + now);
			}
			Thread.sleep(50);
		}
	}

	private static ActivityController<? extends Activity> show(ActivityController<? extends Activity> controller) {
		controller.setup();
		shadowOf(Looper.getMainLooper()).idle();
		Activity activity = controller.get();
		System.out.println("screen: " + activity.getClass().getSimpleName());
		return controller;
	}

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
