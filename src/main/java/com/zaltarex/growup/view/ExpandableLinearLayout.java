/*
 * LinearLayout that, when collapsed, shows only the last ten children added through addView(View).
 * Older children move to extraChilds in the order they were added, and childCount counts
 * everything added since the last removeAllViews. expand puts the hidden children back at the top,
 * and collapse detaches them again. isExpanded is worked out from the counts, not from
 * mIsExpanded.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ExpandableLinearLayout extends LinearLayout {
	private static final String TAG = ExpandableLinearLayout.class.getName();

	int mVisibleSize = 10;

	TextView expandCollapseButton;

	boolean mIsExpanded = false;

	/**
	 * Total number of children added since the last clear, including hidden ones.
	 */
	int childCount = 0;

	ArrayList<View> extraChilds = new ArrayList<>();

	ArrayList<View> allChilds = new ArrayList<>();

	public ExpandableLinearLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ExpandableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableLinearLayout(Context context) {
		super(context);
	}

	@Override
	public void addView(View child) {
		childCount++;
		// When collapsed, adding an eleventh child moves the oldest one (index 0) to extraChilds,
		// so ten stay on screen. When expanded, the child that would be hidden is recorded, but
		// everything stays attached.
		if (getChildCount() >= mVisibleSize) {
			if (mIsExpanded) {
				extraChilds.add(getChildAt(childCount - mVisibleSize - 1));
				super.addView(child);
			} else {
				extraChilds.add(getChildAt(0));
				super.removeViewAt(0);
				super.addView(child);
			}
		} else {
			super.addView(child);
		}
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		extraChilds.clear();
		childCount = 0;
		mIsExpanded = false;
	}

	public void expand() {
		try {
			if (childCount > mVisibleSize
					&& getChildCount() < childCount) {
				mIsExpanded = true;
				// Inserting from the last hidden child down at index 0 restores the original
				// order.
				for (int i = extraChilds.size() - 1; i >= 0; i--) {
					super.addView(extraChilds.get(i), 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void collapse() {
		if (childCount > mVisibleSize && getChildCount() == childCount) {
			mIsExpanded = false;
			for (int i = 0; i < extraChilds.size(); i++) {
				super.removeView(extraChilds.get(i));
			}
		}
	}

	public void toggle() {
		// Does nothing unless more children exist than the visible limit.
		if (childCount > mVisibleSize) {
			if (getChildCount() == childCount) {
				this.collapse();
			} else {
				this.expand();
			}
		}
	}

	public void setIsExpanded(boolean isExpanded) {
		// Only sets the flag for later addView calls. No views are moved.
		mIsExpanded = isExpanded;
	}

	public boolean isExpanded() {
		// With ten or fewer children this is always true.
		return getChildCount() == childCount;
	}
}
