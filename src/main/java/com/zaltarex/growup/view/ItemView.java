/*
 * Draws one list row: an optional left icon, then a label joined with a value text and cut short
 * with "..." when too wide, a status text aligned right, an optional right icon, and a bottom line
 * that fades out at both ends. Attributes come from XML in the namespace constant as resource IDs,
 * booleans and whole dp numbers. The Context-only constructor skips them, which leaves the icons
 * absent and all sizes and paddings at zero. Each setter stores its value and calls invalidate,
 * and onDraw works out the positions again from the current width on every pass.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ItemView extends View {
	/**
	 * Comes from the showBottomLine attribute and defaults to true.
	 */
	boolean showBottomLine = true;
	private int textColor = 0xff595959;
	private int lineColor = 0xff9d9d9d;
	private int leftDrawableWidth;
	private int leftDrawableHeight;
	private int rightDrawableWidth;
	private int rightDrawableHeight;
	private Drawable leftDrawable;
	private Drawable rightDrawable;
	private Paint linePaint;
	private TextPaint textPaint;
	/**
	 * One dp in pixels, set in init.
	 */
	private int lineStorkeWidth;
	private RectF lineRectF;
	private int textSize;
	private int textLinePadding;
	int paddingLeft;
	int paddingRight;
	private int drawablePadding;

	/**
	 * Set by setPrecent to totalProgress times the given fraction.
	 */
	private float progress = 0f;
	private float totalProgress = 100f;

	private String labelText = "";
	private String text = "";
	private String statusText = "";
	/**
	 * Label plus text, possibly shortened, recomputed on each draw.
	 */
	private String toDraw;
	public static final String namespace = "http://www.zaltarex.com/ItemView";
	private NumberFormat numberFormat;

	GradientDrawable linearDrawable;
	LinearGradient linearGradient;

	public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttr(attrs);
		init();
	}

	public ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttr(attrs);
		init();
	}

	public ItemView(Context context) {
		super(context);
		init();
	}

	/**
	 * A resource value of 0 means the attribute is absent, so each lookup replaces the default
	 * only when it finds an ID greater than 0.
	 */
	private void initAttr(AttributeSet attrs) {
		int res = 0;

		res = attrs.getAttributeResourceValue(namespace, "leftDrawable", 0);
		if (res > 0) {
			leftDrawable = getResources().getDrawable(res);
		}

		res = attrs.getAttributeResourceValue(namespace, "rightDrawable", 0);
		if (res > 0) {
			rightDrawable = getResources().getDrawable(res);
		}

		res = attrs.getAttributeResourceValue(namespace, "label", 0);
		if (res > 0) {
			labelText = getResources().getString(res);
		}

		res = attrs.getAttributeResourceValue(namespace, "text", 0);
		if (res > 0) {
			text = getResources().getString(res);
		}

		res = attrs.getAttributeResourceValue(namespace, "status", 0);
		if (res > 0) {
			statusText = getResources().getString(res);
		}

		showBottomLine = attrs.getAttributeBooleanValue(namespace, "showBottomLine", true);

		// Sizes are given as whole dp numbers and converted to truncated pixels.
		leftDrawableWidth = dp2px(attrs.getAttributeIntValue(namespace, "leftDrawableWidth", 0));
		leftDrawableHeight = dp2px(attrs.getAttributeIntValue(namespace, "leftDrawableHeight", 0));

		rightDrawableWidth = dp2px(attrs.getAttributeIntValue(namespace, "rightDrawableWidth", 0));
		rightDrawableHeight = dp2px(attrs.getAttributeIntValue(namespace, "rightDrawableHeight", 0));

		drawablePadding = dp2px(attrs.getAttributeIntValue(namespace, "drawablePadding", 0));

		paddingLeft = dp2px(attrs.getAttributeIntValue(namespace, "paddingLeft", 0));
		paddingRight = dp2px(attrs.getAttributeIntValue(namespace, "paddingRight", 0));
	}

	private void init() {
		lineStorkeWidth = dp2px(1);
		textSize = sp2px(15);
		textLinePadding = dp2px(5);

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);

		// Creates the gradients once, on the first layout pass, when the width and height that
		// linearGradient needs are known. The drawable fades from transparent at both ends to
		// lineColor in the middle.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (linearGradient == null) {
					linearGradient = new LinearGradient(0, getHeight(), getWidth(), getHeight(), new int[] { 0xffffffff,
							lineColor, 0xffffffff }, new float[] { 0, 0.5f, 1.0f }, Shader.TileMode.MIRROR);

					linearDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0x00ffffff,
							lineColor, lineColor, 0x00ffffff });
				}
			}
		});
	}

	/**
	 * Truncates toward zero: for example, 5 dp at density 1.5 gives 7 px rather than 7.5.
	 */
	private final int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private final int sp2px(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (textPaint == null) {
			textPaint = new TextPaint();
			textPaint.setAntiAlias(true);
		}

		textPaint.setColor(textColor);
		// Full glyph height. Putting the baseline at half the view height plus textHeight / 3.5
		// places the text roughly in the vertical middle.
		float textHeight = textPaint.descent() - textPaint.ascent();

		toDraw = labelText + text;
		float textWidth = textPaint.measureText(toDraw);

		// Room for text between the left icon with its padding and the right icon.
		int availableWidth = getWidth() - (leftDrawableWidth + drawablePadding) - rightDrawableWidth;
		float extra = textWidth - availableWidth;
		if (extra > 0) {
			// Uses the average character width. For example, 300 px over 20 chars with 240
			// available gives 15 px per char and 60 px extra. That removes 4 chars plus 2 more,
			// then "..." is appended; with no room for that much, only "..." is left.
			float charWidth = textWidth / toDraw.length();
			int ellipsisNum = (int) (extra / charWidth);
			toDraw = toDraw.substring(0, Math.max(0, toDraw.length() - ellipsisNum - 2)) + "...";
			textWidth = textPaint.measureText(toDraw);
		}

		canvas.drawText(toDraw, leftDrawableWidth + drawablePadding + paddingLeft, getHeight() / 2 + textHeight / 3.5f,
				textPaint);

		textWidth = textPaint.measureText(statusText);
		// The status text ends at the same distance from the right edge as the main text starts
		// from the left edge.
		canvas.drawText(statusText, getWidth() - (leftDrawableWidth + drawablePadding + paddingLeft) - textWidth, getHeight()
				/ 2 + textHeight / 3.5f, textPaint);

		if (leftDrawable != null) {
			// Bounds start at the origin, and the translate then places the icon at paddingLeft,
			// centred vertically.
			leftDrawable.setBounds(0, 0, leftDrawableWidth, leftDrawableHeight);
			canvas.save();
			canvas.translate(0 + paddingLeft, getHeight() / 2 - leftDrawableHeight / 2);
			leftDrawable.draw(canvas);
			canvas.restore();
		}

		if (rightDrawable != null) {
			rightDrawable.setBounds(0, 0, rightDrawableWidth, rightDrawableHeight);
			canvas.save();
			// Places the right icon against the right padding, centred vertically.
			canvas.translate(getWidth() - rightDrawableWidth - paddingRight, getHeight() / 2 - rightDrawableHeight / 2);
			rightDrawable.draw(canvas);
			canvas.restore();
		}

		if (showBottomLine) {
			// Covers a draw that happens before the layout listener has created the drawable.
			if (linearDrawable == null) {
				linearDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0x00ffffff,
						lineColor, lineColor, lineColor, 0x00ffffff });
			}

			// The line is 1 px tall and runs along the bottom edge.
			linearDrawable.setBounds(0, getHeight() - 1, getWidth(), getHeight());
			linearDrawable.draw(canvas);
		}
	}

	public void setLeftDrawable(int res) {
		leftDrawable = getResources().getDrawable(res);
		invalidate();
	}

	public void setRightDrawable(int res) {
		rightDrawable = getResources().getDrawable(res);
		invalidate();
	}

	public void setLabelText(String text) {
		this.labelText = text;
		invalidate();
	}

	public void setLabelText(int text) {
		labelText = getResources().getString(text);
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	/**
	 * Takes a fraction, not a percentage: 0.256 becomes the text "25.6%" (percent format with at
	 * most one decimal, in the default locale) and sets progress to 25.6.
	 */
	public void setPrecent(float percent) {
		if (numberFormat == null) {
			numberFormat = DecimalFormat.getPercentInstance();
			numberFormat.setMaximumFractionDigits(1);
		}

		progress = totalProgress * percent;
		text = numberFormat.format(percent);
		invalidate();
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
		invalidate();
	}

	public void setLineColor(int color) {
		lineColor = color;
		invalidate();
	}
}
