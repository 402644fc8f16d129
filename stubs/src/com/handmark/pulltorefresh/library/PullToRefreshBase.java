/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library), written from this
 * app's calls only. A vertical layout: a status line, the refreshable view, a status line. Pulling down at the top
 * (or up at the bottom, as the mode allows) past a threshold and letting go, or setRefreshing(), calls the refresh
 * listener; onRefreshComplete() ends the refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/**
		 * The library's MANUAL_REFRESH_ONLY mode is absent here.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean start() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean end() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private Mode mode = Mode.PULL_FROM_START;
	private boolean refreshing;
	/**
	 * This defaults to true here, so the content scrolls during a refresh unless it is turned off;
	 * the library's default is false.
	 */
	private boolean scrollingWhileRefreshing = true;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private final int touchSlop;
	private final int threshold;
	private float downY;
	/** 1 while pulling down from the top, -1 while pulling up from the bottom, 0 otherwise. */
	private int pulling;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		header = statusView(context);
		footer = statusView(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView statusView(Context context) {
		TextView v = new TextView(context);
		int pad = threshold / 4;
		v.setPadding(pad, pad, pad, pad);
		v.setGravity(Gravity.CENTER);
		v.setVisibility(GONE);
		return v;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
		scrollingWhileRefreshing = enabled;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	/** Shows the refreshing state and calls the listener as a pull from the start would. */
	public final void setRefreshing(boolean doScroll) {
		// doScroll is ignored and the header only shows its text, while the library scrolls the
		// header into view when doScroll is true.
		if (!refreshing)
			startRefresh(1);
	}

	public final void onRefreshComplete() {
		refreshing = false;
		pulling = 0;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	/** The app's form: the state of the finished refresh (1 success, 0 nothing new); both end it. */
	public final void onRefreshComplete(int state) {
		onRefreshComplete();
	}

	private void startRefresh(int direction) {
		refreshing = true;
		pulling = 0;
		TextView status = direction > 0 ? header : footer;
		status.setText("正在加载…");
		status.setVisibility(VISIBLE);
		if (direction > 0) {
			if (onRefreshListener != null)
				onRefreshListener.onRefresh(this);
			else if (onRefreshListener2 != null)
				onRefreshListener2.onPullDownToRefresh(this);
		} else {
			if (onRefreshListener != null)
				onRefreshListener.onRefresh(this);
			else if (onRefreshListener2 != null)
				onRefreshListener2.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing)
			return !scrollingWhileRefreshing;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (dy > touchSlop && mode.start() && isReadyForPullStart())
				pulling = 1;
			else if (dy < -touchSlop && mode.end() && isReadyForPullEnd())
				pulling = -1;
			return pulling != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing)
			return !scrollingWhileRefreshing;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return mode != Mode.DISABLED;
		case MotionEvent.ACTION_MOVE:
			if (pulling == 0)
				onInterceptTouchEvent(ev);
			if (pulling != 0) {
				TextView status = pulling > 0 ? header : footer;
				boolean far = (ev.getY() - downY) * pulling > threshold;
				status.setText(far ? "松开刷新" : (pulling > 0 ? "下拉刷新" : "上拉加载"));
				status.setVisibility(VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int direction = pulling;
			boolean far = (ev.getY() - downY) * direction > threshold;
			if (direction != 0 && far && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				startRefresh(direction);
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return false;
	}
}
