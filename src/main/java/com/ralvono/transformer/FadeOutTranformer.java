/*
 * Fades each page by its distance from the centre: alpha is 1 minus |position|, so position 0.25
 * gives 0.75, and a page beyond -1 or 1 gets 0.
 */
package com.ralvono.transformer;

import android.view.View;

/** 淡入 在当前页面淡出的同时,目标页面渐显出来 */
public class FadeOutTranformer extends BaseTransformer {
	@Override
	protected void onTransform(View view, float position) {
		float alpha = 0;
		float positionOffset = Math.abs(position);
		float ratio = 1 + positionOffset;
		alpha = 1 - (ratio - 1);
		if ((position < -1) || position > 1) {
			alpha = 0;
		}
		view.setAlpha(alpha);
	}
}
