/*
 * Wraps ViewPager touch handling so that an IllegalArgumentException raised while processing a
 * touch is logged instead of propagating.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageScaleSafeViewPager extends ViewPager {
	public ImageScaleSafeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageScaleSafeViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When that exception is caught, the event counts as not handled.
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When that exception is caught, the event is not intercepted and goes on to the child.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}

}
