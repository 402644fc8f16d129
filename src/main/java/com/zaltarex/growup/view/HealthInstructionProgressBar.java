/*
 * Draws a rounded horizontal bar split into coloured segments whose widths follow each item's
 * integer weight. Each segment has a label centred in it and an end label under its right
 * boundary, and a white outline goes round the whole bar. A vertical white marker with its own
 * text sits at currentProgress out of maxProgress, and startProgressAnimator can move it over
 * time. Callers fill items with addItem and then call notifyData, so that itemLayouts and
 * itemEndLayouts hold one layout per item in the same order; onDraw reads those lists by item
 * position. Width and height come from a global layout listener, and nothing is drawn until both
 * are non-zero.
 */
package com.zaltarex.growup.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

public class HealthInstructionProgressBar extends View {

    /**
     * Zero until the first global layout pass records the view size; onDraw returns early while
     * either one is zero.
     */
    private float mHeight = 0;
    private float mWidth = 0;
    private ArrayList<HealthInstructionItem> items;
    /**
     * Parallel to items: entry i is the centred label for item i, rebuilt by notifyData.
     */
    private ArrayList<Layout> itemLayouts;
    /**
     * Parallel to items: entry i is the label drawn under the right edge of item i.
     */
    private ArrayList<Layout> itemEndLayouts;
    private Paint itemColorPaint;
    private TextPaint itemWhiteTp;
    private TextPaint progressTp;
    private Paint progressLinePaint;
    /**
     * Left and right cap bounds, built on the first draw from the size known at that time and
     * reused on every later draw.
     */
    private RectF borderLeftRect;
    private RectF borderRightRect;
    private Path borderPath;
    private Paint borderLinePaint;
    private Layout progressText;
    /**
     * Text shown above the progress marker; the animator replaces it on every frame.
     */
    private String progressString = "60.4cm";
    /**
     * In sp; truncated to int when the layout is built.
     */
    private float progressTextSize = 14;
    private float maxProgress = 100f;
    /**
     * Marker position on a scale of 0 to maxProgress, spread across the bar between the two cap
     * centres.
     */
    private float currentProgress = 35f;
    /**
     * Outline stroke width in pixels. The cap rectangles are inset by half of it so the stroke
     * stays inside the view.
     */
    private float borderLineWidth = 6f;
    

    private ValueAnimator animator;

    public HealthInstructionProgressBar(Context context) {
        super(context);
        init();
    }

    public HealthInstructionProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HealthInstructionProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 开启进度条动画
     */
    public void startProgressAnimator(final float startProgressPos, final float endProgressPos, final float progressValue,
            final String unit, long duration) {
        // Cancelling the previous animation keeps two animators from writing currentProgress at
        // once.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(startProgressPos, endProgressPos);
        animator.setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float r = (Float) animation.getAnimatedValue();
                // Scales progressValue by how far r has moved relative to the animated span. For
                // start 0, end 50 and progressValue 60.4, r = 25 shows 30.2 and r = 50 shows 60.4.
                float displayValue = (progressValue * r) / (endProgressPos - startProgressPos);
                setCurrentProgress(r);
                setProgressString(String.format("%.1f", displayValue) + unit);
                // The setters don't redraw on their own, so the redraw is requested here.
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Rebuilds both label lists from items at 12 sp. It has to run after any addItem or clearItem
     * and before the next draw, because onDraw fetches layouts by item index.
     */
    public void notifyData() {
        itemLayouts.clear();
        itemEndLayouts.clear();

        for (HealthInstructionItem item : items) {
            itemLayouts.add(makeLayout(item.getText(), 12, itemWhiteTp));
            itemEndLayouts.add(makeLayout(item.getEndText(), 12, itemWhiteTp));
        }
        invalidate();
    }

    public float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void init() {
        items = new ArrayList<HealthInstructionProgressBar.HealthInstructionItem>();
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
        progressLinePaint.setStyle(Style.STROKE);
        progressLinePaint.setStrokeWidth(3f);
        progressLinePaint.setAntiAlias(true);

        borderLinePaint = new Paint();
        borderLinePaint.setColor(Color.WHITE);
        borderLinePaint.setStyle(Style.STROKE);
        borderLinePaint.setStrokeWidth(borderLineWidth);
        borderLinePaint.setAntiAlias(true);

        borderPath = new Path();

        // Runs on each layout pass, so a size change refreshes mWidth and mHeight and rebuilds the
        // label layouts.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mWidth = HealthInstructionProgressBar.this.getWidth();
                mHeight = HealthInstructionProgressBar.this.getHeight();
                notifyData();
            }
        });
    }

    /**
     * Builds a centred, single-paragraph layout. It changes the text size of the paint passed in,
     * and null text becomes an empty string.
     */
    private Layout makeLayout(String text, int size, TextPaint tp) {
        if (text == null) {
            text = "";
        }

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getContext().getResources()
                .getDisplayMetrics());
        tp.setTextSize(textSize);
        // Allows one text size of width per character plus one spare. For example, "abc" at 24 px
        // gives (3 + 1) * 24 = 96 px, with the text centred inside.
        return new StaticLayout(text, tp, (int) ((text.length() + 1) * textSize), Alignment.ALIGN_CENTER, 1.0f,
                0.0f, true);
    }

    public void clearItem() {
        items.clear();
    }

    public void addItem(HealthInstructionItem item) {
        items.add(item);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mWidth == 0 || mHeight == 0)
            return;

        // The bar is a third of the view height and centred vertically; this radius is also the
        // radius of each end cap.
        float progressCircleRadiup = mHeight / 6f;
        if (borderLeftRect == null) {
            borderLeftRect = new RectF(0 + borderLineWidth / 2f, mHeight / 2f - progressCircleRadiup, progressCircleRadiup * 2
                    + borderLineWidth / 2f, mHeight / 2f + progressCircleRadiup);
        }
        if (borderRightRect == null) {
            borderRightRect = new RectF(mWidth - progressCircleRadiup * 2 - borderLineWidth / 2f, mHeight / 2f
                    - progressCircleRadiup, mWidth - borderLineWidth / 2f, mHeight / 2f + progressCircleRadiup);
        }

        int totleWeight = 0;
        for (HealthInstructionItem i : items) {
            totleWeight += i.getWeight();
        }

        // Weights are spread over the full view width, and the first and last segments each give
        // back one radius for their caps.
        float widthPerOneWeight = mWidth / totleWeight;

        // Segments start at the left cap centre. For width 600, height 60 (radius 10) and weights
        // 1, 2, 1 there are 150 px per weight, which gives segments 10–150, 150–450 and 450–590.
        float lastRight = progressCircleRadiup;

        for (int i = 0; i < items.size(); i++) {
            HealthInstructionItem item = items.get(i);
            float left = lastRight;
            float right = left + item.getWeight() * widthPerOneWeight;
            Layout layout = itemLayouts.get(i);
            Layout endLayout = itemEndLayouts.get(i);

            itemColorPaint.setColor(item.getColor());

            // The first segment is shortened by the radius and gets the left half-disc (from 90 to
            // 270 degrees).
            if (i == 0) {
                right = right - progressCircleRadiup;
                canvas.drawArc(borderLeftRect, 90, 180, true, itemColorPaint);
                canvas.drawRect(left, mHeight / 2f - progressCircleRadiup, right, mHeight / 2f + progressCircleRadiup,
                        itemColorPaint);

                canvas.save();
                // Centres the label over the segment plus its cap. For left 10 and right 150 the
                // centre is 150 - (140 + 10) / 2 = 75, the middle of 0..150.
                canvas.translate((right - ((right - left) + progressCircleRadiup) / 2) - layout.getWidth() / 2, mHeight / 2
                        - layout.getHeight() / 2);
            } else if (i == items.size() - 1) {
                // The last segment is shortened by the radius and gets the right half-disc.
                right = right - progressCircleRadiup;
                canvas.drawArc(borderRightRect, -90, 180, true, itemColorPaint);
                canvas.drawRect(left, mHeight / 2f - progressCircleRadiup, right, mHeight / 2f + progressCircleRadiup,
                        itemColorPaint);

                canvas.save();
                // For left 450 and right 590 the centre is 590 - (140 - 10) / 2 = 525, the middle
                // of 450..600.
                canvas.translate((right - ((right - left) - progressCircleRadiup) / 2) - layout.getWidth() / 2, mHeight / 2
                        - layout.getHeight() / 2);
            } else {
                // Middle segments are plain rectangles with the label at their midpoint.
                canvas.drawRect(left, mHeight / 2f - progressCircleRadiup, right, mHeight / 2f + progressCircleRadiup,
                        itemColorPaint);
                canvas.save();
                canvas.translate((right - (right - left) / 2) - layout.getWidth() / 2,
                        mHeight / 2 - layout.getHeight() / 2);
            }

            layout.draw(canvas);
            canvas.restore();

            canvas.save();
            // Centres the end label on the segment's right boundary and sets it on the bottom edge
            // of the view.
            canvas.translate(right - (endLayout.getWidth() / 2), mHeight - endLayout.getHeight());
            endLayout.draw(canvas);
            canvas.restore();

            // The next segment begins where this one ended.
            lastRight = right;
        }

        // Maps progress onto the span between the cap centres. With width 600, radius 10 and
        // progress 35 of 100, the marker sits at 580 * 0.35 + 10 = 213 px.
        float progressX = ((mWidth - progressCircleRadiup * 2) * currentProgress) / maxProgress + progressCircleRadiup;
        // Rebuilt on each draw because progressString changes during the animation.
        progressText = makeLayout(progressString, (int) progressTextSize, progressTp);

        canvas.save();
        // Centres the text on progressX at the top of the view. The line runs from below the text
        // down to one text height above the bottom, which leaves room for the end labels.
        canvas.translate(progressX - progressText.getWidth() / 2, 0);
        canvas.drawLine(progressText.getWidth() / 2, progressText.getHeight(), (progressText.getWidth() / 2),
                mHeight - progressText.getHeight(), progressLinePaint);
        progressText.draw(canvas);
        canvas.restore();

        // The outline is rebuilt on each draw: two half arcs joined by top and bottom lines that
        // run between the cap centres (rect.right minus the radius is the left centre).
        borderPath.reset();
        borderPath.addArc(borderLeftRect, 90, 180);
        borderPath.addArc(borderRightRect, -90, 180);
        borderPath.moveTo(borderLeftRect.right - progressCircleRadiup, borderLeftRect.top);
        borderPath.lineTo(borderRightRect.left + progressCircleRadiup, borderRightRect.top);

        borderPath.moveTo(borderLeftRect.right - progressCircleRadiup, borderLeftRect.bottom);
        borderPath.lineTo(borderRightRect.left + progressCircleRadiup, borderRightRect.bottom);

        canvas.drawPath(borderPath, borderLinePaint);
    }

    public String getProgressString() {
        return progressString;
    }

    public void setProgressString(String progressString) {
        this.progressString = progressString;
    }

    public float getProgressTextSize() {
        return progressTextSize;
    }

    public void setProgressTextSize(float progressTextSize) {
        this.progressTextSize = progressTextSize;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(float currentProgress) {
        this.currentProgress = currentProgress;
    }

    /**
     * One bar segment: color is the ARGB fill, weight is its share of the width relative to the
     * sum of all weights, text is the centred label and endText is the label under its right edge.
     */
    public static class HealthInstructionItem {
        private int color;
        private int weight;
        private String text;
        private String endText;

        public HealthInstructionItem() {
            super();
        }

        public HealthInstructionItem(int color, int weight, String text, String endText) {
            super();
            this.color = color;
            this.weight = weight;
            this.text = text;
            this.endText = endText;
        }

        public String getEndText() {
            return endText;
        }

        public void setEndText(String endText) {
            this.endText = endText;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

}
