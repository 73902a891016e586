/*
 * Holds the polling helpers the order tests share. Each runs the looper in 20 ms steps, up to 500
 * times (10 s), until a token reply, a view state or a dialog row appears. The @Before method runs
 * before every test of a subclass. The view waits end with an assertion, so a timeout fails with
 * the expected and actual values.
 */
package com.britenix.android.game5173;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.britenix.android.game5173.utils.GetRequestAndAccessUtils;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** The order tests start where the app is after its splash: with API tokens. */
public abstract class OrderAppTest extends AppTest {

	@Before
	public void fetchTokens() throws Exception {
		final boolean[] done = new boolean[1];
		// A Handler made without a looper binds to the test thread's. Any message counts as done,
		// and after 10 s setup goes on without failing.
		GetRequestAndAccessUtils.getToken(true, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				done[0] = true;
			}
		});
		for (int i = 0; i < 500 && !done[0]; i++) {
			idle(20);
		}
	}

	/** Runs the looper until the view shows the text (or 10 s have passed). */
	protected static void waitForText(Activity a, int id, String text) throws Exception {
		TextView view = (TextView) a.findViewById(id);
		for (int i = 0; i < 500 && !text.equals(view.getText().toString()); i++) {
			idle(20);
		}
		assertEquals(text, view.getText().toString());
	}

	protected static void waitFor(Activity a, int id, int visibility) throws Exception {
		View view = a.findViewById(id);
		for (int i = 0; i < 500 && view.getVisibility() != visibility; i++) {
			idle(20);
		}
		assertEquals(visibility, view.getVisibility());
	}

	/** Waits for a list dialog with this row and picks the row. */
	protected static void pick(String row) throws Exception {
		for (int n = 0; n < 500; n++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A missing or hidden dialog counts as not shown yet. Rows match by equals on the
			// adapter item, so the items must equal the given string.
			ListView list = dialog == null || !dialog.isShowing() ? null : (ListView) dialog.findViewById(R.id.face_list);
			for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
				if (row.equals(list.getAdapter().getItem(i))) {
					list.performItemClick(null, i, i);
					// Idling after the click lets the selection's listeners update the screen
					// before the caller checks it.
					idle(100);
					return;
				}
			}
			idle(20);
		}
		throw new AssertionError("no row " + row);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
