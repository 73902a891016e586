// Stand-in for the Android-PullToRefresh library class PullToRefreshListView: a ListView with one header row that pulls both ways.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The header row (not clickable) puts item positions one ahead of the adapter's; it shows
 * "正在刷新..." while a refresh runs.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private TextView refreshingText;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView list = new ListView(context);
		LinearLayout header = new LinearLayout(context);
		refreshingText = new TextView(context);
		refreshingText.setText("正在刷新...");
		refreshingText.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		refreshingText.setPadding(pad, pad, pad, pad);
		refreshingText.setVisibility(View.GONE);
		header.addView(refreshingText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		list.addHeaderView(header, null, false);
		return list;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		View first = list.getChildAt(0);
		return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		View last = list.getChildAt(list.getChildCount() - 1);
		return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	/**
	 * Only one text row at the top is shown or hidden, even after a pull up; the library instead
	 * shows a loading layout with a spinner at the end that was pulled.
	 */
	@Override
	protected void showRefreshing(boolean show) {
		refreshingText.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
