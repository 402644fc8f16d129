/*
 * Reports only the direction of vertical scroll changes, to one listener at a time.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener which way it scrolls: 1 while the content moves up
 * (reading on), 0 while it moves back down.
 */
public class MyScrollView extends ScrollView {

	public interface ScrollListener {
		void scrollOritention(int oritention);
	}

	private ScrollListener listener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(ScrollListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Calls that leave the vertical offset unchanged are dropped, so the listener never hears
		// of a zero-length move. 1 means the offset t grew, for example from 120 to 150.
		if (listener != null && t != oldt) {
			listener.scrollOritention(t > oldt ? 1 : 0);
		}
	}
}
