/*
 * For each page as the pager scrolls, applies a fixed reset first and the subclass effect after
 * it.
 */
package com.zaltarex.growup.viewpagertransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the page transformers: resets the page, then lets the subclass move it. Unless paging
 * is enabled, the page is held in place against the pager's own scroll.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

	protected abstract void onTransform(View view, float position);

	@Override
	public void transformPage(View view, float position) {
		onPreTransform(view, position);
		onTransform(view, position);
	}

	protected boolean isPagingEnabled() {
		return false;
	}

	protected void onPreTransform(View view, float position) {
		view.setRotationX(0);
		view.setRotationY(0);
		view.setRotation(0);
		view.setScaleX(1);
		view.setScaleY(1);
		// Pivots are reset to the top-left corner, so subclasses that rotate or scale must set
		// their own pivot.
		view.setPivotX(0);
		view.setPivotY(0);
		view.setTranslationY(0);
		// position 0 is the page on screen and 1 is the next page. With width 1080 and position
		// 0.5 the page shifts by -540, which cancels the pager's own offset.
		view.setTranslationX(isPagingEnabled() ? 0f : -view.getWidth() * position);
		// Pages at -1 or below, or at 1 or above, are hidden.
		view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
	}
}
