/*
 * Draws a horizontal progress bar: label and percentage text at the upper left, a status string at
 * the upper right, and beneath them a rounded grey track with a coloured fill. A drawable may sit
 * at each end. All sizes are fixed dp and sp values set in `init`; no XML attributes are read.
 * `setPrecent` turns a fraction into both the fill length and the formatted percentage. Each
 * setter calls `invalidate` to redraw.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class LineProgressBar extends View {

	/**
	 * 绘制标签文字和图片
	 */
	private NumberFormat numberFormat;

	private TextPaint textPaint;
	private int textSize;
	private int textColor;
	/**
	 * Vertical gap between the text and the bar; text, gap and stroke form one block that is
	 * centred vertically.
	 */
	private int textLinePadding;
	private String labelText;
	private String precentText;
	private String statusText;

	private Drawable leftDrawable;
	private Drawable rightDrawable;
	private int leftDrawableWidth, leftDrawableHeight;
	private int drawablePadding;
	private int rightDrawableWidth, rightDrawableHeight;

	/**
	 * 绘制横线
	 */
	private float progress;
	/**
	 * Fixed at 100; the fill covers `progress`/`totalProgress` of the track.
	 */
	private float totalProgress;
	private int lineStorkeWidth;
	private RectF lineRectF;
	private Paint linePaint;
	private int lineColor = 0xFFFF6000;
	private int lineBackColor = 0xFFF0F0F0;

	public LineProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LineProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LineProgressBar(Context context) {
		super(context);
		init();
	}

	private void init() {
		progress = 0.0f;
		totalProgress = 100;
		textColor = 0xFF595959;
		labelText = "--：";
		precentText = "--%";
		statusText = "--";

		lineStorkeWidth = dp2px(2);
		textSize = sp2px(13);
		textLinePadding = dp2px(5);
		 
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		 
		// This width plus `drawablePadding` is reserved as a margin on both sides for the text and
		// the track.
		leftDrawableWidth = dp2px(36);
		leftDrawableHeight = dp2px(36);
		drawablePadding = dp2px(8);

		rightDrawableWidth = dp2px(30);
		rightDrawableHeight = dp2px(30);
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
				.getDisplayMetrics());
	}

	private int sp2px(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources()
				.getDisplayMetrics());
	}

	private void drawLine(Canvas canvas) {
		if (linePaint == null) {
			linePaint = new Paint();
			linePaint.setAntiAlias(true);
		}
		linePaint.setStrokeWidth(lineStorkeWidth);
		if (lineRectF == null) {
			lineRectF = new RectF();
		}
		float textHeight = textPaint.descent() - textPaint.ascent();
		lineRectF.left = leftDrawableWidth + drawablePadding;
		lineRectF.right = getWidth() - (leftDrawableWidth + drawablePadding);
		// With block height H = gap + `textHeight` + stroke, the bar fills the last stroke pixels
		// of a block centred on the view; e.g. height 100, H 30, stroke 3 gives top 62, bottom 65.
		lineRectF.top = getHeight() / 2 + (textLinePadding + textHeight + lineStorkeWidth) / 2 - lineStorkeWidth; 
		lineRectF.bottom = getHeight() / 2 + (textLinePadding + textHeight + lineStorkeWidth) / 2 ;
		
		linePaint.setColor(lineBackColor);
		// A radius of half the stroke width rounds the ends of the bar.
		canvas.drawRoundRect(lineRectF, lineStorkeWidth /2, lineStorkeWidth /2, linePaint) ;
		 
		linePaint.setColor(lineColor);
		// The fill width is a fraction of the track width; e.g. width 400 with 44 px margins gives
		// a 312 px track, and progress 25 fills 78 px.
		lineRectF.right = lineRectF.left + progress / totalProgress * (getWidth() - (leftDrawableWidth + drawablePadding)*2);
		canvas.drawRoundRect(lineRectF, lineStorkeWidth /2, lineStorkeWidth /2, linePaint) ;
	}

	private void drawTextAboveLine(Canvas canvas) {
		if (textPaint == null) {
			textPaint = new TextPaint();
			textPaint.setAntiAlias(true);
		}
		
		textPaint.setColor(textColor);
		
		float textHeight = textPaint.descent() - textPaint.ascent();  
		// The baseline is the block's top plus half the text height, so the text sits inside the
		// upper part of the block.
		canvas.drawText(labelText+precentText, leftDrawableWidth + drawablePadding, (getHeight()/2 - (textLinePadding + textHeight + lineStorkeWidth)/2+textHeight/2), textPaint) ; 

		// Measured so the status text ends exactly at the right margin.
		float textWidth = textPaint.measureText(statusText); 
		canvas.drawText(statusText, getWidth() -  (leftDrawableWidth + drawablePadding) - textWidth, (getHeight()/2 - (textLinePadding + textHeight + lineStorkeWidth)/2+textHeight/2), textPaint) ; 
	}
	
	private void drawLeftDrawable(Canvas canvas) {
		if (leftDrawable != null) {
			leftDrawable.setBounds(0, 0, leftDrawableWidth, leftDrawableHeight);
			canvas.save();
			canvas.translate(0, (getHeight() / 2 - leftDrawableHeight / 2));
			leftDrawable.draw(canvas);
			canvas.restore();
		} 
	}
	
	private void drawRightDrawable(Canvas canvas) {
		if (rightDrawable != null) {
			rightDrawable.setBounds(0, 0, rightDrawableWidth, rightDrawableHeight);
			canvas.save();
			canvas.translate(getWidth() - rightDrawableWidth, (getHeight() / 2 - rightDrawableHeight / 2));
			rightDrawable.draw(canvas);
			canvas.restore();
		} 
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas); 

		// The drawables are drawn last, so they paint over any text or track that reaches into the
		// margins.
		drawTextAboveLine(canvas);
		drawLine(canvas); 
		drawLeftDrawable(canvas);
		drawRightDrawable(canvas);
	}

	public void setLeftDrawable(int resID) {
		leftDrawable = getResources().getDrawable(resID);
		invalidate();
	}

	public void setRightDrawable(int resID) {
		rightDrawable = getResources().getDrawable(resID);
		invalidate();
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
		invalidate();
	}

	public void setLabelText(int resID) {
		this.labelText = getResources().getString(resID);
		invalidate();
	}

	/**
	 * Takes a fraction: 0.256 sets progress to 25.6 and, because the percent format multiplies by
	 * 100, shows about "25.6%".
	 */
	public void setPrecent(float precent) {
		if (numberFormat == null) {
			numberFormat = DecimalFormat.getPercentInstance();
			numberFormat.setMaximumFractionDigits(1);
		}
		this.progress = totalProgress*precent ;
		this.precentText = numberFormat.format(precent);
		invalidate();
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
		invalidate();
	}

	
	public void setLineColor(int color) {
		this.lineColor = color ;
		invalidate();
	}

	public void setLineBackColor(int color) {
		this.lineBackColor = color ;
		invalidate();
	}
}
