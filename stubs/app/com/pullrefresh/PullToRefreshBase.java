// Stand-in for the outside pull-to-refresh library (com.pullrefresh), whose code is not in this
// project: a small working version with only the members the app calls. Pulling down at the top
// calls onPullDownToRefresh; with scroll load on, reaching the last item calls onPullUpToRefresh.
package com.pullrefresh;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView header;
	private final T refreshableView;
	private final int touchSlop;
	private final float threshold;
	private OnRefreshListener<T> listener;
	private boolean pullRefreshEnabled = true, pullLoadEnabled, scrollLoadEnabled, hasMoreData = true;
	private boolean refreshing, loading, pullDown, pullUp;
	private CharSequence lastUpdated;
	private float downY;

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// a pull must travel 50dp to count
		threshold = 50 * getResources().getDisplayMetrics().density;
		header = new TextView(context);
		header.setGravity(android.view.Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context);

	protected boolean isReadyForPullDown() {
		return !refreshableView.canScrollVertically(-1);
	}

	protected boolean isReadyForPullUp() {
		return !refreshableView.canScrollVertically(1);
	}

	/** True when the list has items and its last one is on screen. */
	static boolean isLastItemVisible(AbsListView v) {
		return v.getCount() > 0 && v.getLastVisiblePosition() >= v.getCount() - 1;
	}

	/** Called by the list/grid whenever it scrolls or lays out. */
	protected void onRefreshableViewScrolled() {
		if (scrollLoadEnabled && hasMoreData && !loading && isReadyForPullUp()) {
			startPullUp();
		}
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdated = label;
	}

	public void onPullDownRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void onPullUpRefreshComplete() {
		loading = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pullDown = pullRefreshEnabled && !refreshing && isReadyForPullDown();
			pullUp = pullLoadEnabled && !loading && isReadyForPullUp();
			return false;
		}
		// takes the gesture from the refreshable view once it is a pull past the touch slop
		float dy = ev.getY() - downY;
		return pullDown && dy > touchSlop || pullUp && -dy > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - downY;
			if (pullDown && dy > threshold) {
				refreshing = true;
				header.setText(lastUpdated == null ? "正在刷新..." : "正在刷新...\n最后更新: " + lastUpdated);
				header.setVisibility(VISIBLE);
				if (listener != null) {
					listener.onPullDownToRefresh(this);
				}
			} else if (pullUp && -dy > threshold) {
				startPullUp();
			}
		}
		return true;
	}

	private void startPullUp() {
		loading = true;
		if (listener != null) {
			listener.onPullUpToRefresh(this);
		}
	}
}
