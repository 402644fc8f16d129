/*
 * Plots caller-supplied functions, a chain of marked points and a scrollable, zoomable coordinate
 * grid on an Android canvas. Callers add MathFunction and LineSegmentPoing objects and set ranges
 * and ticks; then notifyDataChange rebuilds the text layouts for tags, tick labels and units and
 * requests a redraw. It also runs on each global layout, once the view size is known. onDraw
 * samples every function across the visible width at the horizontal offset dx and vertical offset
 * dy, draws tags and points over the curves, then paints white strips over the margins before
 * drawing tick labels. Touch goes through a GestureDetector: onScroll, and computeScroll while a
 * fling from onFling runs, share dx and xPerPage, so pulling past the left edge narrows the
 * visible x span and other scrolling widens it back to xPerPageSave before panning.
 */
package com.zaltarex.growup.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 数学函数视图
 */
public class FunctionsView extends View implements GestureDetector.OnGestureListener {
    /**
     * Set by onFling from the sign of the horizontal velocity; computeScroll adds each fling step
     * to dx when it is 0 and subtracts it when it is 1, because the Scroller itself only runs
     * forward from 0.
     */
    private int direction = 0; //0 向左快滑,1 向右快滑

    /**
     * When non-null, onDraw recomputes dy on every frame so this function's value at the window's
     * right edge sits at mid-height; when null, dy keeps its last value, which starts at 0.
     */
    private MathFunction baseLineFunction;

    /**
     * Receives every touch event from onTouchEvent and calls back the OnGestureListener methods of
     * this view.
     */
    private GestureDetector detector;

    /**
     * The animation started by moveToLastPoint; it is cancelled before a new one starts so two
     * animations never feed onScroll at once.
     */
    private ValueAnimator animator;

    /**
     * 标签的 {@link Layout}
     */
    private ArrayList<Layout> tagLayouts;

    /**
     * 路径集合
     */
    private ArrayList<Path> mPaths;

    /**
     * 画笔集合
     */
    private ArrayList<Paint> mPaints;
    /**
     * 函数集合
     */
    private ArrayList<MathFunction> functions;

    /**
     * 路径
     */
    private Path mPath;
    /**
     * Shared by all functions in onDraw; its style, width and color are set again for each
     * function before drawing.
     */
    private Paint mPaint;

    /**
     * 是否可以触摸
     */
    private boolean isTouchAble = true;

    /**
     * 完成路径的精细度
     */
    private double accuracy = 10;
    /**
     * 起点 x 轴
     */
    private double startX = 0;
    /**
     * 终点 x 轴
     */
    private double endX = 100;
    /**
     * x 轴上每页的长度
     */
    private double xPerPage = 50;
    /**
     * 存储x轴每页长度
     */
    private double xPerPageSave = 50;
    /**
     * y 轴上每页的长度
     */
    private double yPerPage = 50;
    /**
     * 起点 y 轴
     */
    private double startY = 0;
    /**
     * 终点 y 轴
     */
    private double endY = 100;
    /**
     * 视图高度
     */
    private double mHeight = 0;
    /**
     * 视图宽度
     */
    private double mWidth = 0;
    /**
     * 是否显示坐标系
     */
    private boolean isShowCoordinateSystem = true;
    /**
     * x 轴单位长度
     */
    private double tickX = 10;

    private double tickXSave = 10;

    /**
     * y 轴单位长度
     */
    private double tickY = 10;
    /**
     * 坐标系文本颜色
     */
    private int coordinateColor = Color.BLACK;
    /**
     * 坐标系文本大小
     */
    private double coordinateTextSizeSp = 12;
    /**
     * x 轴单位
     */
    private String unitX = "";
    /**
     * y 轴单位
     */
    private String unitY = "";
    /**
     * x 轴坐标布局集合
     */
    private ArrayList<Layout> layoutsX;
    /**
     * y 轴坐标布局集合
     */
    private ArrayList<Layout> layoutsY;
    /**
     * x 轴单位布局
     */
    private Layout unitXLayout;
    /**
     * y 轴单位布局
     */
    private Layout unitYLayout;
    /**
     * 坐标文本画笔
     */
    private TextPaint coordinateTp;

    /**
     * White fill that onDraw paints over the bottom, left, top and right margins so curves and
     * tick labels that slid outside the plot area are hidden behind it.
     */
    private Paint invisablePaint;

    /**
     * 标签颜色画笔
     */
    private Paint tagColorPaint;
    /**
     * 标签文本画笔
     */
    private TextPaint tagTp;

    /**
     * 线段标签画笔
     */
    private TextPaint lineTagTp;
    /**
     * 辅助线画笔
     */
    private Paint guidesPaint;
    /**
     * 渲染的线段顶点
     */
    private ArrayList<LineSegmentPoing> lineSegmentPoings;
    /**
     * 画笔线段画笔
     */
    private Paint lineSegmentPaint;
    /**
     * 是否显示y轴的辅助线
     */
    private boolean isShowYGuides = true;

    /**
     * 滑动距离
     */
    private float dx, dy;

    /**
     * Fling model started in onFling; computeScroll reads its x position each frame, and onDown
     * aborts it so a new touch stops the motion.
     */
    private Scroller scroller;
    /**
     * 快滑上一帧的位置
     */
    private int lastFlingX;


    /**
     * Every constructor runs init, so the paints, lists and layout listener exist before the first
     * layout or draw.
     */
    public FunctionsView(Context context) {
        super(context);
        init();
    }

    public FunctionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FunctionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        detector = new GestureDetector(getContext(), this);
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFilterBitmap(true);
        functions = new ArrayList<>();
        mPaths = new ArrayList<>();
        mPaints = new ArrayList<>();
        mBitmaps = new ArrayList<>();
        layoutsX = new ArrayList<>();
        layoutsY = new ArrayList<>();
        tagLayouts = new ArrayList<>();
        lineSegmentPoings = new ArrayList<>();
        lineSegmentPaint = new Paint();
        lineSegmentPaint.setAntiAlias(true);
        tagTp = new TextPaint();
        tagTp.setAntiAlias(true);
        lineTagTp = new TextPaint();
        lineTagTp.setAntiAlias(true);
        guidesPaint = new Paint();
        guidesPaint.setAntiAlias(true);
        guidesPaint.setStyle(Paint.Style.STROKE);
        guidesPaint.setStrokeWidth(3);
        coordinateTp = new TextPaint();
        coordinateTp.setAntiAlias(true);

        invisablePaint = new Paint();
        invisablePaint.setColor(Color.WHITE);
        tagColorPaint = new Paint();
        tagColorPaint.setAntiAlias(true);

        rectF = new RectF();
        tagPath = new Path();
        // The listener fires on each global layout pass, which re-reads the size and rebuilds the
        // layouts; this must happen before the coordinate conversions are useful, since they
        // divide by mWidth and mHeight, which stay 0 until layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeight = getHeight();
                mWidth = getWidth();
                notifyDataChange();
            }
        });
    }

    public double getyPerPage() {
        return yPerPage;
    }

    public void setyPerPage(double yPerPage) {
        this.yPerPage = yPerPage;
    }

    public double getxPerPage() {
        return xPerPage;
    }

    /**
     * Sets the saved copy too, because xPerPageSave is the ceiling that scrolling restores
     * xPerPage towards after a zoom-in at the left edge.
     */
    public void setxPerPage(double xPerPage) {
        this.xPerPage = xPerPage;
        xPerPageSave = xPerPage;
    }

    /**
     * 添加线段顶点
     */
    public void addPoint(LineSegmentPoing poing) {
        // Points are drawn in insertion order, each joined to the previous one; nothing here
        // requests a redraw, so the change shows on the next draw.
        lineSegmentPoings.add(poing);
    }

    public void clearPoints() {
        lineSegmentPoings.clear();
    }

    /**
     * 添加函数
     */
    public void addFunction(MathFunction function) {
        // onDraw reads tagLayouts by the same index as functions, so notifyDataChange has to run
        // after adding before the next draw.
        functions.add(function);
    }

    /**
     * 删除函数
     */
    public void clearFunctions() {
        functions.clear();
    }

    public MathFunction getBaseLineFunction() {
        return baseLineFunction;
    }

    /**
     * 设置渲染的基准线函数
     */
    public void setBaseLineFunction(MathFunction baseLineFunction) {
        this.baseLineFunction = baseLineFunction;
    }

    /**
     * 返回 x 对应的像素
     */
    private double x2Px(double x) {
        // Maps a data x to a pixel offset from startX, with xPerPage units spanning the width.
        // Example: startX 0, xPerPage 50, width 1000 and x 25 give 500. dx is not included;
        // callers add the scroll themselves.
        return (x - startX) * mWidth / xPerPage;

    }

    /**
     * 返回 y 对应的像素
     */
    private double y2Px(double y) {
        // Gives the height in pixels above the bottom edge; callers subtract it from mHeight
        // because canvas y grows downward. Example: yPerPage 50, height 800 and y 25 give 400.
        return (y - startY) * mHeight / yPerPage;
    }

    /**
     * 返回 x 像素对应的值
     */
    private double px2X(double xPx) {
        // Inverse of x2Px: with startX 0, xPerPage 50 and width 1000, pixel 500 maps back to 25.
        return xPerPage * xPx / mWidth + startX;
    }

    /**
     * 返回 y 像素对应的值
     */
    private double px2Y(double yPx) {
        return yPerPage * yPx / mHeight + startY;
    }

    /**
     * 使曲线移动到最后一个点
     */
    public void moveToLastPoint() {
        float x = 0;
        // Cancelling first keeps an earlier animation from continuing to push increments into
        // onScroll.
        if (animator != null) {
            animator.cancel();
        }

        if (lineSegmentPoings.size() > 0) {
            LineSegmentPoing poing = lineSegmentPoings.get(lineSegmentPoings.size() - 1);
            float px = (float) x2Px(poing.x);

            // When the last point lies beyond the width, the scroll distance is its screen
            // position minus three quarters of the width. Example: width 1000, px 1500 and dx 0
            // give -750, so dx grows by 750 and the point ends at 750. A point at the range start,
            // px 0, stays where it is.
            if (px > mWidth) {
                x = -(float) (px - dx - (mWidth) * 3.0 / 4);
            } else if (px != 0) {
                // For a point inside the width the distance is scaled by the width over the
                // point's position. Example: width 1000, px 500 and dx 0 give 375, so the
                // animation feeds a total of -375 into onScroll, which clamps dx at 0 and shrinks
                // xPerPage instead.
                x = -(float) ((px - dx - mWidth * 3.0 / 4) * mWidth / px * 3 / 4);
            }
            animator = ValueAnimator.ofFloat(0, x);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Holds the previous animated value so each update passes only the increment; the
                // increments add up to x, but they go through onScroll's zoom and clamp rules, so
                // the final dx can differ from the target.
                private float last = 0;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    onScroll(null, null, last - value, 0);
                    last = value;
                }
            });
            animator.start();

        }

    }

    private ArrayList<ArrayList<Bitmap>> mBitmaps;

    /**
     * 通知刷新数据
     */
    public void notifyDataChange() {

        // All three lists are cleared together so their indexes stay aligned with functions.
        mPaths.clear();
        mPaints.clear();
        tagLayouts.clear();
        for (MathFunction function : functions) {
            Path path = new Path();
            double i = startX;
            // Values above the visible range are pinned above the top edge and values below it
            // under the bottom edge, offset by twice function.width; the same rule is repeated for
            // every sample in the loop.
            if (y2Px(function.function(px2X(i))) > mHeight) {
                path.moveTo((float) i, (float) (-function.width * 2));
            } else if (y2Px(function.function(px2X(i))) < 0) {
                path.moveTo((float) i, (float) (mHeight + function.width * 2));
            } else {
                path.moveTo((float) i, (float) (mHeight - y2Px(function.function(px2X(i)))));
            }
            // The loop walks pixel positions by accuracy up to the pixel width of the whole range.
            // Example: range 0 to 100, xPerPage 50 and width 1000 give 2000 pixels, which is about
            // 200 steps at accuracy 10.
            while (i < (endX - startX) * mWidth / xPerPage) {
                i += accuracy;
                if (y2Px(function.function(px2X(i))) > mHeight) {
                    path.lineTo((float) i, (float) (-function.width * 2));
                } else if (y2Px(function.function(px2X(i))) < 0) {
                    path.lineTo((float) i, (float) (mHeight + function.width * 2));
                } else {
                    path.lineTo((float) i, (float) (mHeight - y2Px(function.function(px2X(i)))));
                }

            }
            mPaths.add(path);
            if (function.isShowTag) {
                tagTp.setColor(function.tagStringColor);
                tagLayouts.add(makeLayout(function.tagString, 12, tagTp));
            } else {
                //占位，使标签布局下标与函数下标一致
                tagLayouts.add(null);
            }
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            mPaints.add(paint);
        }

        if (isShowCoordinateSystem) {

            layoutsX.clear();
            //添加 x 轴坐标布局
            for (double i = startX; i <= endX; i += tickX) {
                coordinateTp.setColor(coordinateColor);
                layoutsX.add(makeLayout(double2String(i), coordinateTextSizeSp, coordinateTp));
            }
            //x 轴单位
            unitXLayout = makeLayout(unitX, coordinateTextSizeSp, coordinateTp);
            // The measured unit layouts become the margins that onDraw reserves: coordHeightX at
            // the bottom, and coordWidthY on the left with coorHeightY at the top.
            coordHeightX = unitXLayout.getHeight();
            coordWidthX = unitXLayout.getWidth();

            layoutsY.clear();
            //添加 y 轴坐标布局
            for (double i = startY; i <= endY; i += tickY) {
                coordinateTp.setColor(coordinateColor);
                layoutsY.add(makeLayout(double2String(i), coordinateTextSizeSp, coordinateTp));
            }

            //y 轴单位
            unitYLayout = makeLayout(unitY, coordinateTextSizeSp, coordinateTp);
            coordWidthY = unitYLayout.getWidth();
            coorHeightY = unitYLayout.getHeight();

        }
        invalidate();

    }

    public boolean isShowYGuides() {
        return isShowYGuides;
    }

    public void setShowYGuides(boolean isShowYGuides) {
        this.isShowYGuides = isShowYGuides;
    }

    public String double2String(double num) {
        // Rounds to two decimals: 3.14159 becomes 314, then "3.14"; 2 becomes "2.0" because the
        // division is by a double.
        return "" + Math.round(num * 100) / 100.0;
    }

    /**
     * Converts the sp size to pixels, sets it on the given paint, which keeps that size
     * afterwards, and makes the layout (length + 1) text sizes wide, centered. Example: "12.5" at
     * a size of 24 pixels gets width 120. Null text is drawn as empty.
     */
    private Layout makeLayout(String text, double size, TextPaint tp) {
        if (text == null) text = "";
        double textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) size, getContext().getResources().getDisplayMetrics());
        tp.setTextSize((float) textSize);
        return new StaticLayout(text, tp, (int) ((text.length() + 1) * textSize), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
    }

    public double dp2px(double dp) {
        // onDraw also uses this on coordinateTextSizeSp to size the gap between the margins and
        // the plot.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, getResources().getDisplayMetrics());
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public double getStartX() {
        return startX;
    }

    /**
     * The range and tick setters only store values and do not redraw; notifyDataChange rebuilds
     * the tick labels and invalidates.
     */
    public void setStartX(double startX) {
        this.startX = startX;
    }

    public double getEndX() {
        return endX;
    }

    public void setEndX(double endX) {
        this.endX = endX;
    }

    public double getStartY() {
        return startY;
    }

    public void setStartY(double startY) {
        this.startY = startY;
    }

    public double getEndY() {
        return endY;
    }

    public void setEndY(double endY) {
        this.endY = endY;
    }

    public boolean isShowCoordinateSystem() {
        return isShowCoordinateSystem;
    }

    public void setShowCoordinateSystem(boolean isShowCoordinateSystem) {
        this.isShowCoordinateSystem = isShowCoordinateSystem;
    }

    public double getTickX() {
        return tickX;
    }

    public void setTickX(double tickX) {
        this.tickX = tickX;
        tickXSave = tickX;
    }

    public double getTickY() {
        return tickY;
    }

    public void setTickY(double tickY) {
        this.tickY = tickY;
    }

    public int getCoordinateColor() {
        return coordinateColor;
    }

    public void setCoordinateColor(int coordinateColor) {
        this.coordinateColor = coordinateColor;
    }

    public double getCoordinateTextSizeSp() {
        return coordinateTextSizeSp;
    }

    public void setCoordinateTextSizeSp(double coordinateTextSizeSp) {
        this.coordinateTextSizeSp = coordinateTextSizeSp;
    }

    public String getUnitX() {
        return unitX;
    }

    public void setUnitX(String unitX) {
        this.unitX = unitX;
    }

    public String getUnitY() {
        return unitY;
    }

    public void setUnitY(String unitY) {
        this.unitY = unitY;
    }

    /**
     * x 轴的高度
     */
    double coordHeightX = 0;
    /**
     * x 轴的宽度
     */
    double coordWidthX = 0;
    /**
     * y 轴宽度
     */
    double coordWidthY = 0;
    /**
     * y 轴高度
     */
    double coorHeightY = 0;

    private Paint mBitmapPaint;

    RectF rectF;
    Path tagPath;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rectF == null) {
            rectF = new RectF();
        }
        if (tagPath == null) {
            tagPath = new Path();
        }
        if (mPath == null) {
            mPath = new Path();
        }
        //坐标系缩放比例
        float scaleX = (float) ((mWidth - coordWidthY - dp2px(coordinateTextSizeSp)) / (mWidth));
        // Vertically it leaves room for the x labels at the bottom, the y unit at the top and one
        // gap.
        float scaleY = (float) ((mHeight - coordHeightX - coorHeightY - dp2px(coordinateTextSizeSp)) / (mHeight));
        //坐标系缩放基准点
        float scCenterX = 0;
        // The pivot is the bottom-left corner, so after scaling the plot is shifted right by the
        // y-label margin and up by the x-label margin.
        float scCenterY = (float) mHeight;
        //translate 长度
        float transX = (float) coordWidthY;
        float transY = -(float) coordHeightX;

        if (baseLineFunction != null) {
            // Canvas y of the baseline at the window's right edge (pixel mWidth + dx). Subtracting
            // half the height gives the dy that centers it: height 800 and basey 300 give dy -100,
            // so y 300 is drawn at 400.
            float basey = (float) (mHeight - (float) y2Px(baseLineFunction.function(px2X(mWidth + dx))));
            dy = (float) (basey - mHeight / 2);
        }

        //绘制 y 轴辅助线
        for (int i = 0; i < layoutsY.size(); i++) {
            canvas.save();
            Layout layout = layoutsY.get(i);
            canvas.translate(0, transY);
            canvas.scale(1, scaleY, 0, scCenterY);
            //layout.height/2 让位置上下居中，再减去 dy 坐标系跟着曲线一起上下移动
            float y = (float) ((mHeight) - (mHeight) / (yPerPage / tickY) * i) - layout.getHeight() / 2 - dy;
            canvas.save();
            canvas.translate((float) coordWidthY / 2 - layout.getWidth() / 2, y);
            if (isShowYGuides && i != 0) {

                guidesPaint.setColor(coordinateColor);
                canvas.drawLine(0, layout.getHeight() / 2, (float) mWidth, layout.getHeight() / 2, guidesPaint);
            }
            canvas.restore();
            canvas.restore();

        }

        canvas.save();
        // Without the coordinate system the curves and points use the whole view, unscaled.
        if (isShowCoordinateSystem) {

            canvas.translate(transX, transY);
            canvas.scale(scaleX, scaleY, scCenterX, scCenterY);
        }

        // Each function is sampled anew on every draw at window pixel x, using its value at data x
        // px2X(dx + x), so changing dx pans along the curve.
        for (MathFunction function : functions) {

            mPath.rewind();
            float x = 0;
            // The first point is pinned just past the top or bottom by the line width when the
            // value is out of view.
            float y = (float) (mHeight - y2Px(function.function(px2X(dx + x)))) - dy;
            if (y < 0) {
                y = (float) -dp2px(function.width);
            }
            if (y > mHeight) {
                y = (float) mHeight + (float) dp2px(function.width);
            }
            mPath.moveTo(x, y);

            // About 50 steps across the width.
            for (float i = 0; i <= mWidth; i += (mWidth / 50)) {
                x = i;
                y = (float) (mHeight - y2Px(function.function(px2X(dx + x)))) - dy;
                // Points more than a tenth of the height beyond the top or bottom are pinned to
                // that band and start a new subpath with moveTo. No segment is stroked while the
                // curve is out of view; when it returns, the line resumes from the pinned point.
                if (y < -mHeight / 10) {
                    y = (float) (-mHeight / 10);
                    mPath.moveTo(x, y);
                } else if (y > mHeight * 11 / 10) {
                    y = (float) mHeight * 11 / 10;
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth((float) dp2px(function.width));
            mPaint.setColor(function.lineColor);
            canvas.drawPath(mPath, mPaint);

            // The fill closes the path down past the bottom corners by the line width; it is drawn
            // after the stroke in the fill color.
            if (function.isFill) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(function.color);
                mPath.lineTo((float) mWidth, (float) mHeight + (float) dp2px(function.width));
                mPath.lineTo(0, (float) mHeight + (float) dp2px(function.width));
                mPath.close();
                canvas.drawPath(mPath, mPaint);
            }
        }

        // Tags are still drawn under the coordinate transform saved above, so they scale with the
        // plot. Each sits at the right edge at the height of its function's value there, with its
        // text shifted in by half of 12dp.
        for (int i = 0; i < functions.size(); i++) {
            MathFunction function = functions.get(i);
            if (function.isShowTag) {
                Layout layout = tagLayouts.get(i);
                tagColorPaint.setColor(function.tagColor);
                tagColorPaint.setStyle(Paint.Style.FILL);
                float y = (float) (mHeight - (float) y2Px(function.function(px2X(mWidth + dx)))) - dy;
                canvas.drawRect((float) (mWidth - layout.getWidth() + dp2px(12)), y - layout.getHeight() / 2, (float) mWidth, y + layout.getHeight() / 2, tagColorPaint);

                canvas.save();
                canvas.translate((float) (mWidth - layout.getWidth() + dp2px(12) / 2), y - layout.getHeight() / 2);
                layout.draw(canvas);
                canvas.restore();
            }
        }
        canvas.save();
        // Points use x2Px without the scroll offset, so this shift makes them move with the
        // curves; their y positions subtract dy directly.
        canvas.translate(-dx, 0);
        //绘制线段顶点和标签
        LineSegmentPoing lastPoint = null;
        for (LineSegmentPoing point : lineSegmentPoings) {
            // From the second point on, a 3dp segment joins it to the previous point in the later
            // point's color.
            if (lastPoint != null) {
                lineSegmentPaint.setColor(point.lineSegmentPointColor);
                lineSegmentPaint.setAlpha(255);
                lineSegmentPaint.setStyle(Paint.Style.STROKE);
                lineSegmentPaint.setStrokeWidth((float) dp2px(3));//线段粗细
                canvas.drawLine((float) x2Px(lastPoint.x), (float) (mHeight - (float) y2Px(lastPoint.y)) - dy, (float) x2Px(point.x), (float) (mHeight - (float) y2Px(point.y)) - dy, lineSegmentPaint);
            }
            // Each point gets a translucent 7dp disc (alpha 80) under a 4dp solid dot; alpha is
            // restored to 255 afterwards because the paint is shared.
            lineSegmentPaint.setColor(point.lineSegmentPointColor);
            lineSegmentPaint.setStyle(Paint.Style.FILL);
            lineSegmentPaint.setAlpha(80);
            //顶点透明环
            canvas.drawCircle((float) x2Px(point.x), (float) (mHeight - (float) y2Px(point.y)) - dy, (float) dp2px(7), lineSegmentPaint);
            lineSegmentPaint.setAlpha(255);
            //顶点实心圆
            canvas.drawCircle((float) x2Px(point.x), (float) (mHeight - (float) y2Px(point.y)) - dy, (float) dp2px(4), lineSegmentPaint);

            // Labels are shown only for points that have a predecessor. Their layout is rebuilt on
            // each draw, so changes to the text and text color take effect on the next draw.
            if (point.isShowLineTag && lastPoint != null) {
                lineTagTp.setColor(point.lineSegmentTagTextColor);
                Layout tagLayout = makeLayout(point.lineSegmentTagText, 12, lineTagTp);
                float x = (float) x2Px(point.x);
                // This is the pixel height above the bottom plus dy, so mHeight - y is the point's
                // canvas y. The translate places the box two layout heights above the point,
                // centered on it, with the triangle pointing down from the box.
                float y = (float) y2Px(point.y) + dy;


                //标签背景
                lineSegmentPaint.setAlpha(255);
                lineSegmentPaint.setStyle(Paint.Style.FILL);
                lineSegmentPaint.setColor(point.lineSegmentTagBgColor);
                canvas.save();
                canvas.translate(x - tagLayout.getWidth() / 2, (float) (mHeight - y - tagLayout.getHeight() * 2));
                canvas.drawRoundRect(new RectF((float) dp2px(12) / 2, 0, (float) (tagLayout.getWidth() - dp2px(12) / 2), tagLayout.getHeight()), 5, 5, lineSegmentPaint);
                //标签三角
                tagPath.reset();
                tagPath.moveTo((float) (tagLayout.getWidth() / 2 - dp2px(12)), (float) (tagLayout.getHeight() - dp2px(8)));
                tagPath.lineTo((float) (tagLayout.getWidth() / 2 + dp2px(12)), (float) (tagLayout.getHeight() - dp2px(8)));
                tagPath.lineTo(tagLayout.getWidth() / 2, (float) (tagLayout.getHeight() + dp2px(12) / 2));
                tagPath.close();
                canvas.drawPath(tagPath, lineSegmentPaint);


                tagLayout.draw(canvas);
                canvas.restore();
            }
            lastPoint = point;
        }
        canvas.restore();
        // Undoes the coordinate transform saved before the curves, so the tick labels below are
        // positioned in plain view pixels.
        canvas.restore();

        //绘制矩形遮住边角
        //绘制坐标数字
        if (isShowCoordinateSystem) {
            // The size factors cancel, so the unit label starts at mWidth - gap / 2 - unitWidth /
            // 2. Example: width 1000, gap 36 and unit width 40 give 962, centering it over mWidth
            // - gap / 2.
            float xunitX = (float) ((layoutsX.size() * (mWidth - coordWidthY - dp2px(coordinateTextSizeSp)) / layoutsX.size()) - unitXLayout.getWidth() / 2 + coordWidthY + dp2px(coordinateTextSizeSp) / 2);
            canvas.drawRect(0, (float) (mHeight - coordHeightX), (float) mWidth, (float) mHeight, invisablePaint);
            for (int i = 0; i < layoutsX.size(); i++) {
                canvas.save();
                Layout layout = layoutsX.get(i);

                canvas.translate(transX, 0);
                canvas.scale(scaleX, scaleX, scCenterX, (float) mHeight - layout.getHeight() / 2);
                canvas.save();
                //减去 dx 使刻度文本随曲线一起左右滑动
                float x = (float) ((i * (mWidth) / (xPerPage / tickX)) - layout.getWidth() / 2) - dx;
                canvas.translate(x, (float) (mHeight - coordHeightX));
                layout.draw(canvas);
                canvas.restore();
                canvas.restore();
            }

            //遮住超出视图右侧的 x 轴刻度
            canvas.drawRect((float) (mWidth - dp2px(coordinateTextSizeSp)), 0, (float) mWidth, (float) mHeight, invisablePaint);
            //绘制 x 轴单位文本 右对齐 坐标系
            if (unitXLayout != null) {
                canvas.save();
                canvas.translate(xunitX, (float) (mHeight - coordHeightX));
                unitXLayout.draw(canvas);
                canvas.restore();
            }

            //这两句话 代表 y 轴的 刻度在移出视图时 会被挡住 防止数字重叠
            canvas.drawRect(0, 0, (float) coordWidthY, (float) mHeight, invisablePaint);
            // The top strip keeps y labels scrolled above the plot out of the unit area; the y
            // labels drawn next land on top of both strips.
            canvas.drawRect(0, 0, (float) mWidth, (float) (coorHeightY + dp2px(coordinateTextSizeSp)), invisablePaint);

            //绘制y坐标
            for (int i = 0; i < layoutsY.size(); i++) {
                canvas.save();
                Layout layout = layoutsY.get(i);
                canvas.translate(0, transY);
                // Labels scale by scaleY in both directions about the bottom-left, while the
                // guides scaled only vertically; both share the same y formula.
                canvas.scale(scaleY, scaleY, 0, scCenterY);
                //绘制 y 轴坐标 文本时，layout.height/2 让文本的上下执行居中，再减去 dy 坐标系跟着曲线一起上下移动
                float y = (float) ((mHeight) - (mHeight) / (yPerPage / tickY) * i) - layout.getHeight() / 2 - dy;
                canvas.save();
                canvas.translate((float) coordWidthY / 2 - layout.getWidth() / 2, y);
                layout.draw(canvas);
                canvas.restore();
                canvas.restore();

            }

            if (unitYLayout != null) {
                //绘制 y 轴单位 上下对齐无scale效果
                canvas.save();
                // Centered horizontally in the left margin and vertically in the top strip; a
                // white backing one unitXLayout height above and below the origin is painted
                // before the text.
                canvas.translate((float) (coordWidthY / 2 - unitYLayout.getWidth() / 2), (float) ((coorHeightY + dp2px(coordinateTextSizeSp)) / 2 - unitXLayout.getHeight() / 2));
                canvas.drawRect(0, -unitXLayout.getHeight(), (float) coordWidthY, unitXLayout.getHeight(), invisablePaint);
                unitYLayout.draw(canvas);
                canvas.restore();
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (detector != null) {
            // Returning true for every event keeps later events of the gesture coming to this
            // view; the detector alone decides between scroll and fling.
            detector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Applies the fling's step since the last frame with the sign chosen in onFling. It then
        // uses the same rules as onScroll: zoom at the left edge, a floor of two ticks, the
        // xPerPageSave ceiling and the right-edge clamp.
        if (scroller.computeScrollOffset()) {
            // The scroller's x grows from the 0 that onFling resets lastFlingX to, so this is the
            // distance covered since the last frame.
            int step = scroller.getCurrX() - lastFlingX;
            lastFlingX = scroller.getCurrX();
            if (direction == 0) {
                dx = dx + step;
            } else {
                dx = dx - step;

            }

            //防止在坐标系过小的时候滑出屏幕
            if (dx < 0) {
                dx = 0;
                xPerPage = xPerPage * (mWidth / (Math.abs(step) + mWidth));
                //2倍刻度差是最小值
                if (xPerPage < tickX * 2) {
                    xPerPage = tickX * 2;
                }
            } else {
                xPerPage = xPerPage / (mWidth / (Math.abs(step) + mWidth));
                if (xPerPage > xPerPageSave) {
                    xPerPage = xPerPageSave;
                } else if (dx > 0 && xPerPage < xPerPageSave) {
                    dx = 0;
                }
            }
            //防止dx 滑出 画面

            if (dx > (endX - startX) * mWidth / xPerPage - mWidth) {
                dx = (float) ((endX - startX) * mWidth / xPerPage - mWidth);
            }

            // Each redraw runs computeScroll again, so frames keep coming until
            // computeScrollOffset reports the fling finished.
            postInvalidate();
        }


    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch stops a running fling; the return value does not matter, because
        // onTouchEvent returns true regardless.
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        dx = dx + distanceX;
        if (dx < 0) {
            dx = 0;
            xPerPage = xPerPage * (mWidth / (Math.abs(distanceX) + mWidth));
            //2倍刻度差是最小值
            if (xPerPage < tickX * 2) {
                xPerPage = tickX * 2;
            }
        } else {
            // Any other scroll first widens the span back: 45.45 × 1100 / 1000 reaches 50 and is
            // capped at xPerPageSave; while it is still below that cap, dx is held at 0, so
            // panning resumes only at full width.
            xPerPage = xPerPage / (mWidth / (Math.abs(distanceX) + mWidth));
            if (xPerPage > xPerPageSave) {
                xPerPage = xPerPageSave;
            } else if (dx > 0 && xPerPage < xPerPageSave) {
                dx = 0;
            }
        }


        // The right bound is the pixel width of the whole range minus one page: range 100,
        // xPerPage 50 and width 1000 give 2000 - 1000 = 1000.
        if (dx > (endX - startX) * mWidth / xPerPage - mWidth) {
            dx = (float) ((endX - startX) * mWidth / xPerPage - mWidth);
        }


        invalidate();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // The sign is kept in direction because the fling below runs on speed alone, from 0 up to
        // the same right bound that onScroll uses.
        if (velocityX > 0) {
            direction = 1;
        } else {
            direction = 0;
        }


        lastFlingX = 0;
        // Starts at a quarter of the speed; the y range is 0 to 0, so only the horizontal part
        // moves.
        scroller.fling(0, 0, (int) Math.abs(velocityX) / 4, (int) Math.abs(velocityY) / 4, 0, (int) ((endX - startX) * mWidth / xPerPage - mWidth), 0, 0);
        return false;
    }

    public static class PathStatus {
        double left;//左边的位置
        double right;//右边的位置
    }

    /**
     * Callers subclass this and return y in data units from function. Colors, fill and width are
     * read on every draw, while tagString and tagStringColor are built into a layout only when
     * notifyDataChange runs.
     */
    public abstract static class MathFunction {
        public boolean isShowTag = false;//是否显示标签
        public int tagColor = Color.BLACK;//标签背景色
        public String tagString = "tag";//标签文字
        public int tagStringColor = Color.WHITE;//标签文字颜色
        public boolean isFill = false;//是否填充
        /**
         * onDraw converts this from dp, while notifyDataChange's off-range offset uses the raw
         * number.
         */
        public double width = 3;//线宽
        public int color = Color.GRAY;//填充颜色
        public int lineColor = Color.BLACK;//线条颜色

        /**
         * Called for every sample on every draw, plus once for the tag and once for the baseline
         * when set, so its cost multiplies with the frame rate.
         */
        public abstract double function(double x);
    }

    /**
     * A marked point in data coordinates; onDraw maps it with x2Px and y2Px and reads the private
     * fields directly.
     */
    public static class LineSegmentPoing {
        private int lineSegmentPointColor = Color.WHITE;//点颜色
        private int lineSegmentTagBgColor = Color.WHITE;//点背景颜色
        private int lineSegmentTagTextColor = Color.BLACK;//点文本颜色
        private String lineSegmentTagText = "tag2";//文本
        private boolean isShowLineTag = false;//是否显示文本


        public LineSegmentPoing() {
        }

        public LineSegmentPoing(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public boolean isShowLineTag() {
            return isShowLineTag;
        }

        public void setShowLineTag(boolean showLineTag) {
            isShowLineTag = showLineTag;
        }

        public int getLineSegmentPointColor() {
            return lineSegmentPointColor;
        }

        public void setLineSegmentPointColor(int lineSegmentPointColor) {
            this.lineSegmentPointColor = lineSegmentPointColor;
        }

        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public int getLineSegmentTagBgColor() {
            return lineSegmentTagBgColor;
        }

        public void setLineSegmentTagBgColor(int lineSegmentTagBgColor) {
            this.lineSegmentTagBgColor = lineSegmentTagBgColor;
        }

        public int getLineSegmentTagTextColor() {
            return lineSegmentTagTextColor;
        }

        public void setLineSegmentTagTextColor(int lineSegmentTagTextColor) {
            this.lineSegmentTagTextColor = lineSegmentTagTextColor;
        }

        public String getLineSegmentTagText() {
            return lineSegmentTagText;
        }

        public void setLineSegmentTagText(String lineSegmentTagText) {
            this.lineSegmentTagText = lineSegmentTagText;
        }
    }


}
