/*
 * Draws a horizontal bar split into coloured segments sized by item weight, framed in white, with
 * a label centred in each segment, an end label under each segment's right edge, and a progress
 * marker made of text above a vertical line. addItem builds the labels' text layouts, and onDraw
 * places segments left to right from the summed weights. The marker sits at currentProgress over
 * maxProgress of the inner width, which startProgressAnimator drives over time while rewriting the
 * marker text.
 */
package com.zaltarex.growup.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class ColorBar extends View {

	/**
	 * One segment: fill colour, width share relative to the other weights, a label for its middle
	 * and a label for under its right edge.
	 */
	public static class HealthInstructionItem {

		private int color;
		/**
		 * 对应要绘制类别的列的宽度
		 */
		private int weight;
		private String text;
		private String endText;

		public HealthInstructionItem(int color, int weight, String text, String endText) {
			super();
			this.color = color;
			this.weight = weight;
			this.text = text;
			this.endText = endText;
		}

	}

	private float mHeight = 0;
	private float mWidth = 0;
	private String progressString = "0";
	private float progressTextSize = 14;

	private float maxProgress = 100;
	private float currentProgress = 35;

	private float borderLineWidth = 6;
	private ArrayList<HealthInstructionItem> items;
	private ArrayList<Layout> itemLayouts;
	private ArrayList<Layout> itemEndLayouts;
	private TextPaint progressTp;
	private Layout progressText;
	private TextPaint itemWhiteTp;

	private Paint itemColorPaint;
	private Paint borderLinePaint;
	private float borderWidth;
	private Paint progressLinePaint;

	private ValueAnimator animator;

	/**
	 * Cancels any running animation, then each frame sets currentProgress and, if the positions
	 * differ, sets the text to progressValue times the frame value over their difference, plus
	 * unit. Example: start 0, end 70, progressValue 140, unit "cm": at frame value 35 the text is
	 * 140 * 35 / 70 = 70, so "70cm".
	 */
	public void startProgressAnimator(final float startProgressPos, final float endProgressPos, final float progressValue,
			final String unit, long duration) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(startProgressPos, endProgressPos);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				currentProgress = value;
				// The integer format with one fraction digit allowed prints at most one decimal
				// place.
				if (numberFormat == null) {
					numberFormat = DecimalFormat.getIntegerInstance();
					numberFormat.setMaximumFractionDigits(1);
				}
				// Equal positions would divide by zero; the text and redraw are then skipped,
				// though currentProgress still moves.
				if (endProgressPos != startProgressPos) {
					progressString = numberFormat.format(progressValue * value / (endProgressPos - startProgressPos))
							+ unit;
					invalidate();
				}
			}
		});
		animator.start();
	}

	public ColorBar(Context context) {
		super(context);
		init();
	}

	public ColorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColorBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	RectF borderRect;
	private RectF borderLeftRect;
	private RectF borderRightRect;

	public float dp2px(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, this.getResources().getDisplayMetrics());
	}
	
	private void init() {
		
		items = new ArrayList<HealthInstructionItem>();
		itemLayouts = new ArrayList<Layout>();
		itemEndLayouts = new ArrayList<Layout>();
		
		progressTp = new TextPaint();
		progressTp.setColor(Color.WHITE);
		progressTp.setAntiAlias(true);
		
		itemWhiteTp = new TextPaint();
		itemWhiteTp.setColor(Color.WHITE);
		itemWhiteTp.setAntiAlias(true);
		
		itemColorPaint = new Paint();
		itemColorPaint.setAntiAlias(true);
		
		progressLinePaint = new Paint();
		progressLinePaint.setColor(Color.WHITE);
		progressLinePaint.setStyle(Paint.Style.STROKE);
		progressLinePaint.setStrokeWidth(3);
		progressLinePaint.setAntiAlias(true);
		
		borderLinePaint = new Paint();
		borderLinePaint.setColor(Color.WHITE);
		borderLinePaint.setStyle(Paint.Style.STROKE);
		borderLinePaint.setStrokeWidth(borderLineWidth);
		borderLinePaint.setAntiAlias(true);
		
		// Pixel width of the white frame left around the segments, and the bar's side insets.
		borderWidth = (int) dp2px(2);
		paddingLeft = (int) dp2px(20);
		paddingRight = paddingLeft;
	}

	int paddingLeft;
	int paddingRight;
	NumberFormat numberFormat;

	/**
	 * Null text becomes empty. The layout is one text size per character plus one wide, e.g. 4
	 * characters at 36px give 180px, and the text is centred in it.
	 */
	private Layout makeLayout(String text, int size, TextPaint tp) {
		if (text == null) {
			text = "";
		}
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getContext().getResources()
				.getDisplayMetrics());
		tp.setTextSize(textSize);
		return new StaticLayout(text, tp, (int) ((text.length() + 1) * textSize), Layout.Alignment.ALIGN_CENTER, 1, 0, true);
	}

	public void clearItem() {
		items.clear();
		itemLayouts.clear();
		itemEndLayouts.clear();
	}

	/**
	 * Label layouts are appended alongside items so indexes match. The end segments' rects are
	 * cleared because their boundaries move; onDraw rebuilds them.
	 */
	public void addItem(HealthInstructionItem item) {
		items.add(item);
		itemLayouts.add(makeLayout(item.text, 12, itemWhiteTp));
		itemEndLayouts.add(makeLayout(item.endText, 12, itemWhiteTp));
		borderLeftRect = null;
		borderRightRect = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Size and the border rect are captured on the first draw only, so later size changes are
		// not picked up. The end segments' rects are captured again on the first draw after an
		// addItem.
		if (mWidth == 0) {
			mWidth = getWidth();
		}
		if (mHeight == 0) {
			mHeight = getHeight();
		}

		// The bar is a third of the view height, centred. Example: height 180 gives radius 30 and
		// a bar from y 60 to 120.
		float progressCircleRadiup = mHeight / 3 / 2;

		if (borderRect == null) {
			borderRect = new RectF(paddingLeft, mHeight / 2 - progressCircleRadiup, mWidth - paddingRight, mHeight / 2
					+ progressCircleRadiup);
		}

		itemColorPaint.setColor(Color.WHITE);
		// Filled white, so segments inset by borderWidth leave a white frame showing.
		canvas.drawRoundRect(borderRect, progressCircleRadiup, progressCircleRadiup, itemColorPaint);

		int totleWeight = 0;
		for (HealthInstructionItem item : items) {
			totleWeight += item.weight;
		}

		// Example: inner width 920 and weights 1, 2, 1 give 230 per weight, so segments are 230,
		// 460 and 230 pixels wide. With no items the loop does not run.
		float widthPerOneWeight = (mWidth - paddingLeft - paddingRight) / totleWeight;

		float lastRight = paddingLeft;
		for (int i = 0; i < items.size(); i++) {
			HealthInstructionItem item = items.get(i);

			float left = lastRight;
			float right = left + item.weight * widthPerOneWeight;

			Layout layout = itemLayouts.get(i);
			Layout endLayout = itemEndLayouts.get(i);
			itemColorPaint.setColor(item.color);
			if (i == 0) {
				// left

				if (borderLeftRect == null) {
					borderLeftRect = new RectF(paddingLeft + borderWidth, mHeight / 2 - progressCircleRadiup
							+ borderWidth, right, mHeight / 2 + progressCircleRadiup - borderWidth);
				}

				// Rounded rect for the left end, then a plain rect from one radius in to the right
				// edge squares off the right end.
				canvas.drawRoundRect(borderLeftRect, progressCircleRadiup - borderWidth, progressCircleRadiup
						- borderWidth, itemColorPaint);

				canvas.drawRect(left + progressCircleRadiup, mHeight / 2 - progressCircleRadiup + borderWidth, right,
						mHeight / 2 + progressCircleRadiup - borderWidth, itemColorPaint);

			} else if (i == items.size() - 1) {
				// right
				if (borderRightRect == null) {
					borderRightRect = new RectF(left, mHeight / 2 - progressCircleRadiup + borderWidth, mWidth
							- paddingRight - borderWidth, mHeight / 2 + progressCircleRadiup - borderWidth);
				}

				// Mirror of the first segment: a plain rect up to one radius short of the end
				// squares off its left side.
				canvas.drawRoundRect(borderRightRect, progressCircleRadiup - borderWidth, progressCircleRadiup
						- borderWidth, itemColorPaint);

				canvas.drawRect(left, mHeight / 2 - progressCircleRadiup + borderWidth, mWidth - paddingRight
						- borderWidth - progressCircleRadiup, mHeight / 2 + progressCircleRadiup - borderWidth,
						itemColorPaint);
			} else {
				canvas.drawRect(left, mHeight / 2 - progressCircleRadiup + borderWidth, right, mHeight / 2
						+ progressCircleRadiup - borderWidth, itemColorPaint);
			}

			// draw start text
			canvas.save();
			// Centred on the segment's midpoint and vertically in the view.
			canvas.translate(right - (right - left) / 2 - layout.getWidth() / 2, mHeight / 2 - layout.getHeight() / 2);
			layout.draw(canvas);
			canvas.restore();

			// draw end text
			canvas.save();
			// Centred on the segment's right boundary, resting on the view's bottom edge.
			canvas.translate(right - endLayout.getWidth() / 2, mHeight - endLayout.getHeight());
			endLayout.draw(canvas);
			canvas.restore();

			lastRight = right;
		}
		// draw progress text
		float progressX = (mWidth - paddingLeft - paddingRight) * currentProgress / maxProgress;
		// Rebuilt each draw so text and size changes appear. Example: inner width 920 at 35 of 100
		// puts the marker 322px right of paddingLeft.
		progressText = makeLayout(progressString, (int) progressTextSize, progressTp);
		canvas.save();
		// Text sits at the top, centred on the marker; the line runs from the text's bottom to the
		// same distance above the view's bottom.
		canvas.translate(paddingLeft + progressX - progressText.getWidth() / 2, 0);
		progressText.draw(canvas);
		canvas.restore();
		// draw progress line
		canvas.drawLine(paddingLeft + progressX, progressText.getHeight(), paddingLeft + progressX, mHeight
				- progressText.getHeight(), progressLinePaint);
	}

	public final String getProgressString() {
		return progressString;
	}

	/**
	 * These setters, unlike setCurrentProgress, do not invalidate; changes show on the next
	 * redraw.
	 */
	public final void setProgressString(String progressString) {
		this.progressString = progressString;
	}

	public final void setProgressTextSize(float progressTextSize) {
		this.progressTextSize = progressTextSize;
	}

	public final float getMaxProgress() {
		return maxProgress;
	}

	public final void setMaxProgress(float maxProgress) {
		this.maxProgress = maxProgress;
	}

	public final float getCurrentProgress() {
		return currentProgress;
	}

	public final void setCurrentProgress(float currentProgress) {
		this.currentProgress = currentProgress;
		invalidate();
	}

}
