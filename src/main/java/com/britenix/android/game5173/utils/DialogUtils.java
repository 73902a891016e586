/*
 * Wraps one ProgressDialog built for the given activity, used as a loading indicator. Open does
 * nothing while it is already showing and close does nothing while it is hidden, so repeated or
 * unmatched calls are harmless.
 */
package com.britenix.android.game5173.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class DialogUtils {
	protected ProgressDialog mLoadProgressDialog = null;

	public DialogUtils(Activity activity) {
		super();
		if (mLoadProgressDialog == null) {
			mLoadProgressDialog = new ProgressDialog(activity);
		}
	}

	public void openProgressDialog() {
		if (mLoadProgressDialog == null || mLoadProgressDialog.isShowing())
			return;
		mLoadProgressDialog.show();
	}

	public void openProgressDialog(String text) {
		if (mLoadProgressDialog == null || mLoadProgressDialog.isShowing())
			return;
		// Because of the guard above, new text passed while the dialog is already showing is
		// ignored.
		mLoadProgressDialog.setMessage(text);
		mLoadProgressDialog.show();

	}

	public void closeProgressDialog() {
		if (mLoadProgressDialog == null || !mLoadProgressDialog.isShowing())
			return;
		mLoadProgressDialog.dismiss();
	}
}
