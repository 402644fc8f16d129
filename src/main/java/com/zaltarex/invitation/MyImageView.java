/*
 * Draws an image and, after setGif(true), overlays a "GIF" label on a translucent dark box in the
 * bottom-right corner. setGif builds the paint and text layout and requests a redraw. onDraw then
 * paints the box and the text over the image that the superclass drew.
 */
package com.zaltarex.invitation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	boolean isGif = false;
	Paint rectPaint;
	Layout layout;
	private TextPaint mTextPaint;
	/**
	 * 14sp converted to pixels for the current screen density.
	 */
	private int textSizeSp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
	private int textColor = 0xffffffff;

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context) {
		super(context);
	}

	public void setGif(boolean isGif) {
		this.isGif = isGif;
		if (isGif) {
			rectPaint = new Paint();
			rectPaint.setColor(Color.parseColor("#af333333"));
			layout = makeLayout();
		}
		this.invalidate();
	}

	private Layout makeLayout() {
		mTextPaint = new TextPaint();
		mTextPaint.setTextSize(textSizeSp);
		mTextPaint.setColor(textColor);
		mTextPaint.setAntiAlias(true);
		String source = "GIF";
		// The width is the character count times the text size, minus 26 pixels; with a 28-pixel
		// text size that gives 3 × 28 − 26 = 58 pixels.
		Layout layout = new StaticLayout(source, mTextPaint, source.length() * textSizeSp - 26, Layout.Alignment.ALIGN_CENTER, 1f, 0.0f, false);
		return layout;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isGif) {
			canvas.save();
			// The box and the label share the layout's size, so both sit flush against the right
			// and bottom edges.
			canvas.drawRect(this.getWidth() - layout.getWidth(), this.getHeight() - layout.getHeight(), this.getWidth(), this.getHeight(), rectPaint);
			canvas.restore();
			canvas.save();
			canvas.translate(this.getWidth() - layout.getWidth(), this.getHeight() - layout.getHeight());
			layout.draw(canvas);
			canvas.restore();
		}
	}
}
