/*
 * Stand-in for the pull-to-zoom list view (com.ecloud.pulltozoomview.PullToZoomListView), written from this app's
 * calls only. A FrameLayout holding a ListView whose first header is a box with the zoom image and the header
 * content. The layouts come from the XML attributes zoomView and headerView (layout references, in any namespace);
 * views written as XML children of this view go into the header box instead. Pulling down at the top stretches the
 * box (the image grows); letting go puts it back and, when it was pulled far enough, calls the zoom-finished
 * listener. The alpha listener gets 0..255 as the box scrolls out of sight; with parallax on, the image scrolls at
 * half speed.
 */
package com.ecloud.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToZoomListView extends FrameLayout {

	public interface OnAlphaChangedListener {
		void onAlphaChanged(int alpha);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	public interface OnZoomFinishedListener {
		void onZoomFinished();
	}

	private final ListView listView;
	private final FrameLayout headerBox;
	private View zoomView;
	private int headerHeight = -1;
	private boolean parallax = true;
	private float downY = -1;
	private int threshold;
	private OnAlphaChangedListener alphaListener;
	private OnLastItemVisibleListener lastItemListener;
	private OnZoomFinishedListener zoomListener;

	public PullToZoomListView(Context context) {
		this(context, null);
	}

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		listView = new ListView(context);
		listView.setId(android.R.id.list);
		headerBox = new FrameLayout(context);
		headerBox.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		LayoutInflater inflater = LayoutInflater.from(context);
		int zoomLayout = layoutAttr(attrs, "zoomView");
		if (zoomLayout != 0) {
			zoomView = inflater.inflate(zoomLayout, headerBox, false);
			headerBox.addView(zoomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		int headerLayout = layoutAttr(attrs, "headerView");
		if (headerLayout != 0)
			inflater.inflate(headerLayout, headerBox, true);
		listView.addHeaderView(headerBox);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && lastItemListener != null && view.getCount() > 0
						&& view.getLastVisiblePosition() >= view.getCount() - 1)
					lastItemListener.onLastItemVisible();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int h = headerBox.getHeight();
				int alpha = 255;
				if (firstVisibleItem == 0 && h > 0)
					alpha = Math.max(0, Math.min(255, -headerBox.getTop() * 255 / h));
				if (parallax && zoomView != null)
					zoomView.setTranslationY(firstVisibleItem == 0 ? -headerBox.getTop() / 2f : 0);
				if (alphaListener != null)
					alphaListener.onAlphaChanged(alpha);
			}
		});
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private static int layoutAttr(AttributeSet attrs, String name) {
		if (attrs == null)
			return 0;
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			if (name.equals(attrs.getAttributeName(i)))
				return attrs.getAttributeResourceValue(i, 0);
		}
		return 0;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// XML children go into the header box; the first ImageView among them is the one that zooms.
		while (getChildCount() > 1) {
			View child = getChildAt(1);
			removeViewAt(1);
			if (zoomView == null && child instanceof ImageView)
				zoomView = child;
			headerBox.addView(child);
		}
	}

	public ListView getListView() {
		return listView;
	}

	public void setParallax(boolean parallax) {
		this.parallax = parallax;
	}

	public void setHeaderLayoutParams(AbsListView.LayoutParams params) {
		headerHeight = params.height;
		headerBox.setLayoutParams(params);
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void addFooterView(View v) {
		listView.addFooterView(v);
	}

	public void setOnAlphaChangedListener(OnAlphaChangedListener listener) {
		alphaListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastItemListener = listener;
	}

	public void setOnZoomFinishedListener(OnZoomFinishedListener listener) {
		zoomListener = listener;
	}

	private boolean atTop() {
		return listView.getFirstVisiblePosition() == 0 && headerBox.getTop() >= 0;
	}

	private void setBoxHeight(int height) {
		ViewGroup.LayoutParams lp = headerBox.getLayoutParams();
		lp.height = height;
		headerBox.setLayoutParams(lp);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0 && atTop())
				downY = ev.getY();
			float pull = downY < 0 ? 0 : ev.getY() - downY;
			if (pull > 0 && headerHeight > 0) {
				// Half the finger travel goes into the box, as a rubber band.
				setBoxHeight(headerHeight + (int) (pull / 2));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean far = downY >= 0 && (ev.getY() - downY) / 2 > threshold;
			downY = -1;
			if (headerHeight > 0 && headerBox.getLayoutParams().height != headerHeight) {
				setBoxHeight(headerHeight);
				if (far && ev.getActionMasked() == MotionEvent.ACTION_UP && zoomListener != null)
					zoomListener.onZoomFinished();
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
