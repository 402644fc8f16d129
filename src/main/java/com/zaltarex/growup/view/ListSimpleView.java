/*
 * Draws a horizontally scrollable strip of equal-width slots whose content comes from a
 * ListSimpleViewAdapter, with countOfPage slots across the view width. The pixel offset dx is
 * moved by drags (onScroll) and by flings (onFling, then computeScroll each frame), is clamped to
 * [0, (count - countOfPage) * width / countOfPage], and shifts every slot drawn in onDraw. An
 * AnimationThread is started on each global layout, stopped on detach and restarted on attach; it
 * moves leftShaderX and rightShaderX, which are handed to the adapter's drawShader. Touches reach
 * the gesture detector only while the adapter has more items than fit on one page.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public class ListSimpleView extends View implements GestureDetector.OnGestureListener{

	/**
	 * Cached in onGlobalLayout; onDraw skips all adapter drawing while either is still zero.
	 */
	private int mHeight;
	private int mWidth;
	/**
	 * Offset in pixels, subtracted from every slot's x; the shader positions live in the same
	 * offset space.
	 */
	private float dx;
	private GestureDetector detector;
	/**
	 * 1 after a fling with positive velocityX, else 0; computeScroll uses it to pick the sign of
	 * each step.
	 */
	private int direction = 0;
	/**
	 * Cached from the adapter, so call notifyDataSetChanged after the adapter's data changes.
	 */
	private int count;
	private int countOfPage;
	private ListSimpleViewAdapter mAdapter;
	private Drawable mBackGroundDrawable;
	private float rightShaderX;
	private float leftShaderX;
	private float shaderWidth = 100;
	private AnimationThread thread;
	private float shaderSpeed = 50;

	private OnScrollListener onScrollListener;

	private Scroller scroller;
	/**
	 * Scroller x at the previous frame; reset to 0 in onFling because every fling starts at x 0.
	 */
	private int lastFlingX;

	public ListSimpleView(Context context) {
		super(context);
		init();
	}

	public ListSimpleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ListSimpleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		scroller = new Scroller(getContext(),new DecelerateInterpolator());
		detector = new GestureDetector(getContext(), this);
		// Runs on every global layout, not once, so the size, shader positions and thread are
		// refreshed each time.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				mHeight = getHeight();
				mWidth = getWidth();
				if (mBackGroundDrawable != null) {
					mBackGroundDrawable.setBounds(0, 0,mWidth, mHeight);
				}
				rightShaderX = mWidth + dx;
				leftShaderX = -shaderWidth + dx;

				// Stops the previous thread so only one keeps moving the shaders.
				if (thread != null) {
					thread.isRunning = false;
				}

				thread = new AnimationThread();
				thread.start();

				invalidate();
			}
		});
	}

	public void setShaderDx(float dx){
		rightShaderX += dx;
		leftShaderX += dx;
	}
	
	public void setDxCount(float count) {
		// Converts a slot count to pixels, e.g. width 500, countOfPage 5, count 2 gives dx 200.
		dx = count * mWidth / countOfPage;
		rightShaderX = mWidth + dx;
		leftShaderX = dx;
		invalidate();
	}

	public void setDx(float dx) {
		this.dx = dx;
		rightShaderX = mWidth + dx;
		leftShaderX = dx;
		invalidate();
	}
	
	public void setAdapter(ListSimpleViewAdapter adapter) {
		this.mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.setView(this);
			count = mAdapter.getCount();
			countOfPage = mAdapter.getCountOfPage();
			invalidate();
		}
	}
	
	public void setBackground(int backgroundResId) {
		mBackGroundDrawable = getResources().getDrawable(backgroundResId);
		if (mBackGroundDrawable != null) {
			mBackGroundDrawable.setBounds(0, 0,mBackGroundDrawable.getMinimumWidth(), mBackGroundDrawable.getMinimumHeight());
		}
	}
	
	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			count = mAdapter.getCount();
			countOfPage = mAdapter.getCountOfPage();
			invalidate();
		}
	}

	public void scrollToRight(){
		// Jumps to the largest offset; with count 8, countOfPage 5 and width 500 the integer math
		// gives 3 * 500 / 5 = 300.
		setDx((count - countOfPage) * mWidth / countOfPage);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true so the rest of the gesture keeps arriving, even when nothing can
		// scroll.
		if (detector!=null && mAdapter != null && mAdapter.getCount() > mAdapter.getCountOfPage()) {
			detector.onTouchEvent(event);
		}
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBackGroundDrawable != null) {
			mBackGroundDrawable.draw(canvas);
		}
		canvas.save();

		if (mAdapter != null && countOfPage != 0 && mWidth != 0 && mHeight != 0) {
			// Runs to the larger of page size and item count, so scale marks are drawn for empty
			// slots too.
			for (int i = 0; i < (mAdapter.getCountOfPage() > mAdapter.getCount() ? mAdapter.getCountOfPage() : mAdapter.getCount()); i++) {
				// Slot i spans from (i + 0.5) to (i + 1.5) slot widths, minus dx; width 500,
				// countOfPage 5, dx 0, i 0 gives 50 to 150.
				mAdapter.drawScale(canvas,(i + 0.5f) * mWidth / countOfPage - dx, 0,(i + 1 + 0.5f) * mWidth / countOfPage - dx, mHeight, i);
			}
		}
		
		if (mAdapter != null && countOfPage != 0 && mWidth != 0 && mHeight != 0) {
			for (int i = 0; i < count; i++) {
				// Skips items more than one slot beyond either edge; i * mWidth / countOfPage is
				// integer division before dx is subtracted.
				if (i * mWidth / countOfPage - dx > mWidth + mWidth / countOfPage || (i + 1) * mWidth / countOfPage - dx < -mWidth/countOfPage){
					continue;
				}
				mAdapter.drawOneItem(canvas,(i + 0.5f) * mWidth / countOfPage - dx, 0,(i + 1 + 0.5f) * mWidth / countOfPage - dx, mHeight,i);
			}
		}
		if (mAdapter != null && countOfPage != 0 && mWidth != 0 && mHeight != 0) {
			mAdapter.drawShader(canvas, dx, leftShaderX, rightShaderX, shaderWidth,mWidth, mHeight);
		}

		// Drawn last, so drawBg paints over the scale, items and shader.
		if (mAdapter != null && countOfPage != 0 && mWidth != 0 && mHeight != 0) {
			for (int i = 0; i < count; i++) {
				if (i * mWidth / countOfPage - dx > mWidth + mWidth / countOfPage || (i + 1) * mWidth / countOfPage - dx < -mWidth/countOfPage){
					continue;
				}
				mAdapter.drawBg(canvas,(i + 0.5f) * mWidth / countOfPage - dx, 0,(i + 0.5f + 1) * mWidth / countOfPage - dx, mHeight, i);
			}
		}
		canvas.restore();
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		// The fling's step since the last frame takes its sign from direction. The result is then
		// clamped to [0, max], with the max check applied last.
		if (scroller.computeScrollOffset()) {
			int step = scroller.getCurrX() - lastFlingX;
			lastFlingX = scroller.getCurrX();
			if (direction == 0) {
				dx += step;
			} else {
				dx -= step;
			}
			
			if (dx < 0) {
				dx = 0;
			}
			if (dx > (count - countOfPage) * mWidth / countOfPage) {
				dx = (count - countOfPage) * mWidth / countOfPage;
			}
			// postInvalidate keeps frames coming, and each frame calls computeScroll again until
			// the fling ends.
			postInvalidate();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A new touch stops a running fling so the finger takes over.
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		// distanceX is the previous x minus the current x, so dragging left raises dx.
		dx += distanceX;
		if (dx < 0) {
			dx = 0;
		} else if (dx > (count - countOfPage) * mWidth / countOfPage) {
			dx = (count - countOfPage) * mWidth / countOfPage;
		}
		invalidate();

		if (onScrollListener != null) {
			onScrollListener.onScroll(dx, 0);
		}

		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {

	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		if (velocityX > 0) {
			direction = 1;
		} else {
			direction = 0;
		}
		lastFlingX = 0;
		// The scroller always runs forward from 0 with a quarter of the speed; its limit is the
		// content width minus one view width.
		scroller.fling(0, 0, (int) Math.abs(velocityX) / 4,(int) Math.abs(velocityY) / 4, 0, count * mWidth / countOfPage - mWidth, 0, 0);
		return false;
	}

	/**
	 * Ticks about every 30 ms, reading and writing the shader fields from outside the UI thread
	 * and redrawing with postInvalidate.
	 */
	private class AnimationThread extends Thread {
		volatile boolean isRunning = true;
		long waitTime = 30;

		@Override
		public void run() {
			while (isRunning) {
				try {
					long t1 = System.currentTimeMillis();
					// The right shader steps right while inside [dx, mWidth + dx) and snaps to the
					// nearest edge when it is outside the window.
					if (rightShaderX >= dx && rightShaderX < mWidth + dx) {
						rightShaderX = rightShaderX + shaderSpeed;
						postInvalidate();
					} else if (rightShaderX > mWidth + dx) {
						rightShaderX = mWidth + dx;
						postInvalidate();
					} else if (rightShaderX < dx) {
						rightShaderX = dx;
						postInvalidate();
					}
					// The left shader's right edge steps left while inside (dx, mWidth + dx] and
					// is snapped to an edge otherwise.
					if (leftShaderX + shaderWidth > dx && leftShaderX + shaderWidth <= mWidth + dx) {
						leftShaderX = leftShaderX - shaderSpeed;
						postInvalidate();
					} else if (leftShaderX + shaderWidth < dx) {
						leftShaderX = dx - shaderWidth;
						postInvalidate();
					} else if (leftShaderX + shaderWidth > mWidth + dx) {
						leftShaderX = mWidth + dx - shaderWidth;
						postInvalidate();
					}
					// Sleeps the rest of the 30 ms tick; if the tick took longer, the negative
					// argument makes sleep throw, and the catch below lets the loop go on.
					sleep(waitTime - System.currentTimeMillis() + t1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The thread stopped at a detach starts again.
		if (thread != null && !thread.isRunning) {
			thread = new AnimationThread();
			thread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The thread exits after its current tick; onAttachedToWindow then sees the cleared flag.
		if (thread != null) {
			thread.isRunning = false;
		}
	}

	public interface OnScrollListener{
		public void onScroll(float dx,float dy);
	}
	/**
	 * The adapter's notifyDataSetChanged forwards to the view set in setAdapter, so it works only
	 * after the adapter is attached.
	 */
	public static abstract class ListSimpleViewAdapter{
		
		public ListSimpleView view;
		
		public abstract int getCount();
		
		public abstract int getCountOfPage();
		
		public abstract void drawOneItem(Canvas canvas,float left,float top,float right,float bottom,int index);
		
		public abstract void drawBg(Canvas canvas,float left,float top,float right,float bottom,int index);
		
		public abstract void drawScale(Canvas canvas,float left,float top,float right,float bottom,int index);
		
		public abstract void drawShader(Canvas canvas,float dx,float leftShaderX,float rightShaderX,float shaderWidth,float width,float height);
		
		public void setView(ListSimpleView view){
			this.view = view;
		}
		
		public void notifyDataSetChanged() {
			view.notifyDataSetChanged();
		}
	}

	public void setOnScrollListener(OnScrollListener mOnScrollListener) {
		this.onScrollListener = mOnScrollListener;
	}
}
