package com.britenix.android.game5173.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velratro.android.business.request.SlidingItem;

/**
 * 类名称：SlidingDeleteListView
 * 类描述：下拉刷新、上拉加载更多，并把行的触摸转交给行的侧滑删除控件。
 * 第0行是下拉刷新头部，数据从第1行开始。
 */
public class SlidingDeleteListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 刷新、加载与滚动回调
	 */
	public interface PullListener {
		void onRefresh();

		void onLoadMore();

		void onScrollListener(int firstVisibleItem);

		void onScrollListenerBottom();
	}

	private PullListener pullListener;
	private LinearLayout headerContent;
	private TextView headerText, timeText, footerText;
	private boolean pullRefresh = false, pullLoad = false;
	private boolean refreshing = false, loading = false;
	private int refreshHeight, loadDistance;
	private float lastY, downY;
	private SlidingDeleteSlideView slideView;
	private boolean sliding = false;

	public SlidingDeleteListView(Context context) {
		super(context);
		init(context);
	}

	public SlidingDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlidingDeleteListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		refreshHeight = (int) (60 * density);
		loadDistance = (int) (50 * density);

		LinearLayout header = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		headerText.setText("下拉刷新");
		timeText = new TextView(context);
		timeText.setTextSize(12);
		headerContent.addView(headerText);
		headerContent.addView(timeText);
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setText("查看更多");
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));
		addFooterView(footer, null, false);

		setOnScrollListener(this);
	}

	public void setPullListener(PullListener listener) {
		this.pullListener = listener;
	}

	public void enablePullRefresh() {
		pullRefresh = true;
	}

	public void enablePullLoad() {
		pullLoad = true;
		footerText.setVisibility(View.VISIBLE);
	}

	/**
	 * 回到初始状态：头部收起，底部显示“查看更多”。
	 */
	public void initPullState() {
		refreshing = false;
		loading = false;
		headerText.setText("下拉刷新");
		setHeaderHeight(0);
		footerText.setText("查看更多");
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerText.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerText.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		timeText.setText("最近更新：" + time);
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		if (pullLoad && !loading && !refreshing) {
			loading = true;
			footerText.setText("正在加载...");
			if (pullListener != null) {
				pullListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			SlidingDeleteSlideView touched = null;
			lastY = ev.getRawY();
			downY = lastY;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				Object item = getItemAtPosition(position);
				if (item instanceof SlidingItem) {
					touched = ((SlidingItem) item).slideView;
				}
			}
			// 触摸别的行时收起已打开的行
			if (slideView != null && slideView != touched && slideView.isOpen()) {
				slideView.reset();
			}
			slideView = touched;
			sliding = false;
		}
		if (slideView != null && slideView.onRowTouch(ev)) {
			if (!sliding) {
				// 横向滑动开始：取消列表自己的按下、长按与滚动
				sliding = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			downY = lastY;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (dy / 2));
				headerText.setText(getHeaderHeight() > refreshHeight ? "松开立即刷新" : "下拉刷新");
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pullRefresh && !refreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > refreshHeight) {
					refreshing = true;
					headerText.setText("正在刷新...");
					setHeaderHeight(refreshHeight);
					if (pullListener != null) {
						pullListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			} else if (downY - ev.getRawY() > loadDistance && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && pullListener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			pullListener.onScrollListenerBottom();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (pullListener != null) {
			pullListener.onScrollListener(firstVisibleItem);
		}
	}
}
