/*
 * An ImageView that squares itself to its shorter side after the first layout, draws an oval
 * border ring over the image, and overlays a translucent circle while a press is in progress. The
 * layout listener fixes width and height once. onDraw reads those fields to size the ring and the
 * press circle. dispatchTouchEvent toggles isSelected and invalidates so that onDraw repaints.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class BorderImageView extends ImageView {

    protected static final String SONG_TAG = "BorderImageView";
    protected static final boolean SONG_DEBUG = false;
    Paint mRingPaint;
    RectF oval;
    float borderWidth;
    int borderColor;
    int width, height;
    /**
     * True from a touch down until that touch ends, and only while the view is clickable; drives
     * the press overlay in onDraw.
     */
    boolean isSelected = false;

    /**
     * Fill paint for the press overlay circle drawn over the image.
     */
    private Paint paint;

    public BorderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BorderImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        borderColor = Color.parseColor("#ef9f9f9f");
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setFilterBitmap(true);
        mRingPaint.setStyle(Paint.Style.STROKE);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#5f343434"));

        oval = new RectF();
        // The default border is 1.5dp converted to pixels, for example 3px at density 2.
        borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f,
                getContext().getResources().getDisplayMetrics());

        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // width stays 0 until the first layout reaches here, so the square is computed
                // once and later layouts skip this block. A 120x80 view becomes 80x80: the layout
                // params width is set to 80 and a new layout is requested.
                if (width == 0) {
                    width = getWidth();
                    height = getHeight();
                    // 强制为正方形，取较小的边
                    if (width != height) {
                        ViewGroup.LayoutParams p = getLayoutParams();
                        if (width < height) {
                            height = width;
                            p.height = height;
                        } else {
                            width = height;
                            p.width = width;
                        }
                        setLayoutParams(p);
                        // FIT_XY stretches the image to fill the new square bounds.
                        setScaleType(ScaleType.FIT_XY);
                        requestLayout();
                    }
                }
            }
        });
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        // The argument is in dp and is stored in pixels, the same as the default.
        this.borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                borderWidth, getContext().getResources().getDisplayMetrics());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fallback for a draw that happens before the layout listener has stored a size.
        if (width == 0 || height == 0) {
            width = getWidth();
            height = getHeight();

        }

        // A stroke is centred on its path, so the oval is inset by half the stroke width. With a
        // 3px stroke on a 100px view the oval spans 1.5 to 98.5, which keeps the whole ring inside
        // the view.
        oval.left = borderWidth / 2;
        oval.top = borderWidth / 2;
        oval.right = width - borderWidth / 2;
        oval.bottom = height - borderWidth / 2;
        mRingPaint.setStrokeWidth(borderWidth);
        mRingPaint.setColor(borderColor);

        canvas.save();
        canvas.drawOval(oval, mRingPaint);
        canvas.restore();

        if (isSelected) {
            // Uses width for both centre coordinates and for the radius, which assumes the view
            // has already been made square.
            canvas.drawCircle(width / 2, width / 2, width / 2, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A non-clickable view never shows the press overlay.
        if (!isClickable()) {
            isSelected = false;
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isSelected = true;
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_SCROLL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isSelected = false;
                break;
        }
        // Invalidates on every event so that the overlay appears or clears at once.
        invalidate();
        return super.dispatchTouchEvent(event);
    }

}
