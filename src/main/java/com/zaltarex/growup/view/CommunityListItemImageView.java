/*
 * Image view that, once marked as a GIF, draws a white "GIF" label on a dark translucent box in
 * its bottom-right corner. setGif builds the paint and a one-line text layout and asks for a
 * redraw. onDraw paints the box, then the text, over the normal image.
 */
package com.zaltarex.growup.view;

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

public class CommunityListItemImageView extends ImageView {

	/**
	 * Cleared by setGif(false). The layout and paint built earlier are kept, but onDraw skips
	 * them.
	 */
	boolean isGif = false;
	Layout layout;
	/**
	 * 14sp in pixels, converted with the display density.
	 */
	private int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
			14, getResources().getDisplayMetrics());
	private int textColor = 0xFFFFFFFF;
	private TextPaint mTextPaint;
	Paint rectPaint;

	public CommunityListItemImageView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	public CommunityListItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommunityListItemImageView(Context context) {
		super(context);
	}

	public void setGif(boolean tag) {
		isGif = tag;
		if (isGif) {
			// A new paint and layout are created on each setGif(true) call.
			rectPaint=new Paint();
			rectPaint.setColor(Color.parseColor("#af333333"));
			layout = makeLayout();
		}
		this.invalidate();
	}

	private Layout makeLayout() {
		mTextPaint = new TextPaint();
		mTextPaint.setTextSize(textSize);

		mTextPaint.setColor(textColor);
		mTextPaint.setAntiAlias(true);
		// Width example: at 3x density textSize is 42, giving 3*42-26 = 100 px.
		return new StaticLayout("GIF",
				mTextPaint, "GIF".length()*textSize-26, Layout.Alignment.ALIGN_CENTER,
				1.0F, 0.0F, false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isGif) {
			canvas.save();
			//构建矩形，绘出文字的背景, getWidth() - layout.getWidth()为矩形左上x坐标；getHeight() - layout.getHeight()为矩形左上y坐标；getWidth()为矩形右下x坐标；getHeight()为矩形右下y坐标
			canvas.drawRect(getWidth() - layout.getWidth(),
					getHeight() - layout.getHeight(), getWidth(),
					getHeight(), rectPaint);
			canvas.restore();

			canvas.save();
			// Moves the canvas origin to the box's top-left corner so the layout draws inside it.
			// The save/restore pairs keep the translation from affecting later drawing.
			canvas.translate(getWidth() - layout.getWidth(),
					getHeight() - layout.getHeight());
			layout.draw(canvas);
			canvas.restore();
		}
	}
}
