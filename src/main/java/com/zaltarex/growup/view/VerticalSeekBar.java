/*
 * Draws a vertical slider: a 12dp track drawable, a rounded fill bar running from the thumb's
 * center down to near the bottom, and a 60dp thumb drawable, all centered horizontally. The top of
 * the bar is the maximum. Dragging the thumb turns its vertical position into a progress value
 * between mMin and mMax, and the listener is called on each change. setProgress takes a different
 * path: it raises isSetProgress, so the next onDraw places the thumb from mProgress instead of
 * from the last touch position in mThumbY.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zaltarex.growup.R;

public class VerticalSeekBar extends View {

	Drawable background;
	Drawable mThumb;
	Paint paint;
	RectF rect;
	boolean first = true;
	
	OnProgressChangedListener listener;
	public interface OnProgressChangedListener{
		void onProgressChanged(VerticalSeekBar seekBar, int progress);
	}
	
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalSeekBar(Context context) {
        super(context);
        init();
    }
    
    /**
     * Every constructor calls this, so the paint and both drawables exist before the first onDraw.
     */
    private void init(){
    	paint = new Paint( );
    	paint.setAntiAlias(true);
    	paint.setColor(0xff4385F5);
    	rect = new RectF();
        background = getResources().getDrawable(R.drawable.seekbar_style);
    	mThumb = getResources().getDrawable(R.drawable.thumb_male);
    }
    
    /**
     * Converts dp to pixels with the display density, so 60dp at density 2 gives 120px; every
     * drawing and layout size below goes through this.
     */
    private final float dp2px(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
        drawBackground(canvas);
        drawThumb(canvas);
    }
    
    /**
     * The track is as tall as the view and 12dp wide, drawn at the origin; the canvas is shifted
     * right by half the view width minus 6dp to center it.
     */
    private void drawBackground(Canvas canvas) {
    	background.setBounds(0, 0, (int) dp2px(12), getHeight());
    	canvas.save();
    	canvas.translate(getWidth() / 2 - dp2px(12) / 2.0F, 0);
    	background.draw(canvas);
    	canvas.restore();
	}

    /**
     * Set by setProgress and cleared by the next drawThumb, so a programmatic value is applied to
     * the thumb position exactly once.
     */
    boolean isSetProgress = false;
    private int mThumbWidth;
    
    /**
     * Two branches: after setProgress the thumb top is derived from mProgress; otherwise it uses
     * mThumbY as left by touch tracking, clamped so the 60dp thumb stays inside the view. Both
     * branches set the thumb bounds lazily on the first draw and then paint the fill bar under the
     * thumb.
     */
    private void drawThumb(Canvas canvas){
    	if(isSetProgress){
    		isSetProgress = false;
    		if(mThumbWidth == 0){
        		mThumbWidth = (int) dp2px(60);
        		mThumb.setBounds(0, 0, mThumbWidth, mThumbWidth);
        	}
    		
    		int mHeight = getHeight();
    		int availableHeight = mHeight - mThumbWidth;
    		// Example: height 1000px, thumb 120px, so availableHeight is 880; progress 50 in
    		// 0..100 gives 440, and mThumbY = 1000 - (120 + 440) = 440.
    		float progrssPencent = (mProgress - mMin) * availableHeight * 1.0f / (mMax - mMin);
    		mThumbY = mHeight - (mThumbWidth + progrssPencent);
    		
    		// The fill bar is 8dp wide with 4dp corner radii, and runs from the thumb's center
    		// (mThumbY + 30dp) to 2dp above the bottom.
    		rect.left = getWidth() / 2 - dp2px(8) / 2.0F;
    		rect.right = getWidth() / 2 + dp2px(8) / 2.0F;
    		rect.top = mThumbY + dp2px(60) / 2F;
    		rect.bottom = getHeight() - dp2px(2);
    		canvas.drawRoundRect(rect, dp2px(8) / 2F, dp2px(8) / 2F, paint);
    		
    		canvas.save();
    		canvas.translate(getWidth() / 2 - dp2px(60) / 2F, mThumbY);
  
    		mThumb.draw(canvas);
    		canvas.restore();
    	}else{
    		// At or below the minimum the thumb sits flush at the bottom, whatever the last touch
    		// left in mThumbY.
    		if(mProgress <= mMin){
        		mThumbY = getHeight() - dp2px(60);
        	}
        	if(mThumbY < 0){
        		mThumbY = 0f;
        	}
        	if(mThumbY > getHeight() - dp2px(60)){
        		mThumbY = getHeight() - dp2px(60);
        	}
    		
    		rect.left = getWidth() / 2 - dp2px(8) / 2.0F;
    		rect.right = getWidth() / 2 + dp2px(8) / 2.0F;
    		rect.top = mThumbY + dp2px(60) / 2F;
    		rect.bottom = getHeight() - dp2px(2);
    		canvas.drawRoundRect(rect, dp2px(8) / 2F, dp2px(8) / 2F, paint);

    		if(mThumbWidth == 0){
        		mThumbWidth = (int) dp2px(60);
        		mThumb.setBounds(0, 0, mThumbWidth, mThumbWidth);
        	}
    		
    		canvas.save();
    		canvas.translate(getWidth() / 2 - dp2px(60) / 2F, mThumbY);
  
    		mThumb.draw(canvas);
    		canvas.restore();
    	}
    }
    

    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
    
    float mTouchProgressOffset;
    // offset between the touch point and the top of the thumb
    float errorY = 0;
    /**
     * Hit test against the thumb square centered horizontally at mThumbY. While mThumbWidth is
     * still 0 before the first draw, the x range is empty and no touch matches. On a hit, errorY
     * keeps the finger's offset inside the thumb so dragging does not make the thumb jump.
     */
    private boolean isInTouchScope(float x, float y){
    	boolean rst = false;
    	if((x > getWidth() / 2 - mThumbWidth / 2) && (x < getWidth() / 2 + mThumbWidth / 2)){
    		if((y > mThumbY) && (y < mThumbY + mThumbWidth)){
    			rst = true;
    			errorY = y - mThumbY;
    		}
    	}
    	return rst;
    }
    
    boolean mIsDragging = false;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if(isInTouchScope(event.getX(), event.getY())){
                	setPressed(true);
                	mIsDragging = true;
                	attemptClaimDrag();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    trackTouchEvent(event);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    mIsDragging = false;
                    setPressed(false);
                }
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    mIsDragging = false;
                    setPressed(false);
                }
                invalidate();
                break;
        }
        return true;
    }
    
    float lastY = 0;

    /**
     * Turns the thumb top into a fraction of the travel, where 0 is the top, and maps it inverted
     * onto the range. Example: height 1000, thumb 120, touch at 460 with errorY 20 gives mThumbY
     * 440, scale 440/880 = 0.5, and progress 50 in 0..100. Above the top the result is max; below
     * the bottom it is min. Positions in the last thumb height give a scale above 1, and
     * invalidateProgress clamps the result.
     */
    private void trackTouchEvent(MotionEvent event) {
    	final int height = getHeight();
        final float y = event.getY();
        if(y != lastY){
        	mThumbY = y - errorY;
            float scale;
            float progress = 0;
            if (mThumbY < 0) {
                scale = 0.0f;
            } else if (mThumbY > height) {
                scale = 1.0f;
            } else {
                scale = mThumbY / (height - mThumbWidth);
                progress = mTouchProgressOffset;
            }
            final int range = getMax() - getMin();
            // the top of the bar is the maximum
            progress += (1 - scale) * range + getMin();
            invalidateProgress((int) progress);
        }
    }
    
    int mProgress = 0;
    int mMin = 0;
	int mMax = 100;
	
	/**
	 * Clamps to mMin..mMax. It redraws and notifies the listener only when the value actually
	 * changes, so repeated moves at the same progress stay quiet.
	 */
	synchronized void invalidateProgress(int prog) {
        if (prog < mMin) {
            prog = mMin;
        }
        if (prog > mMax) {
            prog = mMax;
        }
        if (prog != mProgress) {
            mProgress = prog;
            invalidate();
            if(listener != null){
            	listener.onProgressChanged(this, mProgress);
            }
        }
    }
	
    public final void setMin(int min) {
        mMin = min;
    }
    
    public final int getMin(){
    	return  mMin;
    }

    public final void setMax(int max) {
        mMax = max;
    }
    
    public final int getMax(){
    	return  mMax;
    }
    
    public void setThumbDrawable(Drawable drawable) {
    	mThumb = drawable;
        invalidate();
    }
    
    public void setThumbDrawable(int resId) {
    	mThumb = getResources().getDrawable(resId);
        invalidate();
    }
    
    public void setFillColor(int color){
    	if(paint == null){
    		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	}
    	paint.setColor(color);
    	invalidate();
    }
    
    /**
     * Lifts a stored value below mMin up to mMin, and writes the lifted value back into the field,
     * before returning it.
     */
    public final int getProgress() {
    	if(mProgress < mMin){
    		mProgress = mMin;
    	}
        return mProgress;
    }
    
    /**
     * Top edge of the thumb in view pixels; touch tracking writes it and drawThumb reads and
     * clamps it.
     */
    private float mThumbY = -1;
 
    /**
     * Out-of-range input stores 0, not a clamped value. The listener is not called here, and the
     * position is applied on the next draw.
     */
    public final void setProgress(int progress) {
    	if((progress < mMin) || (progress > mMax)){
    		mProgress = 0;
    	}else{
    		mProgress = progress;
    	}
    	isSetProgress = true;
    	invalidate();
    }
    
    public void setOnProgressChangedListener(OnProgressChangedListener listener){
    	this.listener = listener;
    }
    
}
