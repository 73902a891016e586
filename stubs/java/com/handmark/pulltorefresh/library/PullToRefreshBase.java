// Stand-in for the Android-PullToRefresh library class PullToRefreshBase: a layout around one view that reports pulls past its ends.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A drag down that starts with the view at its top fires onPullDownToRefresh; a drag up that
 * starts with it at its bottom fires onPullUpToRefresh. No new pull fires until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final float pullDistance;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float downY;
	private boolean readyStart;
	private boolean readyEnd;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = 48 * context.getResources().getDisplayMetrics().density;
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Shows or hides the refreshing indicator. */
	protected abstract void showRefreshing(boolean show);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		showRefreshing(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			readyStart = isReadyForPullStart();
			readyEnd = isReadyForPullEnd();
			break;
		case MotionEvent.ACTION_UP:
			float dy = event.getY() - downY;
			if (dy >= pullDistance && readyStart) {
				refresh(true);
			} else if (-dy >= pullDistance && readyEnd) {
				refresh(false);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private void refresh(boolean down) {
		if (refreshing || listener == null) {
			return;
		}
		refreshing = true;
		showRefreshing(true);
		if (down) {
			listener.onPullDownToRefresh(this);
		} else {
			listener.onPullUpToRefresh(this);
		}
	}
}
