/*
 * Draws a ring progress indicator: a full background circle, an arc over it that starts at the top
 * and sweeps clockwise by circleDegree, and a text centred inside. Each setter stores its value
 * and calls invalidate, and onDraw reads all the state afresh. The view size comes from a layout
 * listener registered in init. Drawing does nothing until that listener has reported a nonzero
 * width and height. startDataAnimator drives circleDegree from 0 to a target through a
 * ValueAnimator and redraws on each frame.
 */
package com.zaltarex.growup.view;

import android.animation.ValueAnimator;
import android.content.Context;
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
import android.view.View;
import android.view.ViewTreeObserver;

public class CircleDataChangeView extends View {
    //进度条背景颜色
    private int circleUnFinishColor = Color.GRAY;
    //进度条颜色
    private int circleColor = Color.BLACK;
    //进度角度
    private float circleDegree = 0;
    //中间信息文本
    private String centerText = "";
    //环的宽度，以dp为单位
    private float circleWidthDp = 5;
    //中间信息颜色
    private int textColor = Color.GRAY;
    //中间信息文本大小
    private float centerTextSizeSp = 14;

    /**
     * One stroke paint serves both arcs, so onDraw sets its colour before each arc.
     */
    private Paint colorPaint;

    /**
     * Width and height in pixels, cached by the layout listener; both are 0 until the first
     * layout.
     */
    private float mWidth;
    private float mHeight;
    private Path mPath;
    private RectF circleRect;
    private TextPaint centerTp;
    private ValueAnimator animator;
    /**
     * Cached layout for centerText; null forces onDraw to rebuild it.
     */
    private Layout textLayout;
    public CircleDataChangeView(Context context) {
        super(context);
        init();
    }

    public CircleDataChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleDataChangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public float dp2px(float dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }

    private Layout makeLayout(String text,int size,TextPaint tp){
        if (text == null){
            text = "";
        }
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getContext().getResources().getDisplayMetrics());
        tp.setTextSize(textSize);
        // The layout width is (length + 1) × text size in pixels, so it grows with the text. For
        // example, "75%" at 14sp on a density-2 screen gives 28px and a width of 4 × 28 = 112px.
        return new StaticLayout(text, tp, (int)((text.length()+1)*textSize), Layout.Alignment.ALIGN_CENTER, 1, 0, true);

    }


    /**
     * 数据动画
     * @param endDegree 终点的角度
     * @param endShow  结束时的文本
     * @param duration  时长
     */
    public void startDataAnimator(float endDegree,final String endShow,long duration){
        // Cancelling first stops an older animator from also writing circleDegree.
        if (animator != null){
            //停止动画
            animator.cancel();
        }
        // The sweep always restarts from 0, not from the current degree.
        animator = ValueAnimator.ofFloat(0,endDegree);
        //增加动画进度状态监听器
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //设置自定义View中新的属性值 通知刷新
                float value = (Float)animation.getAnimatedValue();
                circleDegree = value;
                // The final text shows from the first frame and is not interpolated.
                centerText = endShow;
                invalidate();
            }
        });
        animator.setDuration(duration);
        animator.start();


    }

    //getter and setter ....

    public int getCircleUnFinishColor() {
        return circleUnFinishColor;
    }

    public void setCircleUnFinishColor(int circleUnFinishColor) {
        this.circleUnFinishColor = circleUnFinishColor;
        invalidate();
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    public float getCircleDegree() {
        return circleDegree;
    }

    public void setCircleDegree(float circleDegree) {
        this.circleDegree = circleDegree;
        invalidate();
    }

    public String getCenterText() {
        return centerText;
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
        invalidate();
    }

    public float getCircleWidthDp() {
        return circleWidthDp;
    }

    public void setCircleWidthDp(float circleWidthDp) {
        this.circleWidthDp = circleWidthDp;
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public float getCenterTextSizeSp() {
        return centerTextSizeSp;
    }

    public void setCenterTextSizeSp(float centerTextSizeSp) {
        this.centerTextSizeSp = centerTextSizeSp;
        // Clearing the cached layout makes onDraw rebuild it at the new size even if the text is
        // unchanged.
        textLayout = null;
        invalidate();
    }


    private void init(){
        colorPaint = new Paint();
        colorPaint.setAntiAlias(true);
        colorPaint.setStrokeWidth(dp2px(circleWidthDp));
        colorPaint.setStyle(Paint.Style.STROKE);
        centerTp = new TextPaint();
        centerTp.setAntiAlias(true);
        mPath = new Path();
        // This fires on every layout pass, so size changes reach onDraw.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeight = getHeight();
                mWidth = getWidth();
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mWidth == 0 || mHeight == 0){
            return;
        }
        // The rectangle is inset by half the stroke so the stroke stays inside the view. With a
        // 5dp width at density 2 (10px) on a 200×200 view, it is (5, 5, 195, 195). It is rebuilt
        // only when the size or width has changed.
        if (circleRect == null || circleRect.right != mWidth - dp2px(circleWidthDp)/2 || circleRect.bottom != mHeight-dp2px(circleWidthDp)/2
                ||circleRect.top != dp2px(circleWidthDp)/2 || circleRect.left != dp2px(circleWidthDp)/2){
            circleRect = new RectF(dp2px(circleWidthDp)/2, dp2px(circleWidthDp)/2, mWidth - dp2px(circleWidthDp)/2, mHeight-dp2px(circleWidthDp)/2);
        }
        // The stroke width is set again here because setCircleWidthDp only stores the value.
        colorPaint.setStrokeWidth(dp2px(circleWidthDp));
        colorPaint.setColor(circleUnFinishColor);
        // The full background ring is drawn first, so the progress arc paints over it.
        canvas.drawArc(circleRect, 0, 360, false, colorPaint);
        colorPaint.setColor(circleColor);
        // Without the reset, arcs from earlier frames would pile up in the path.
        mPath.reset();
        // -90 degrees is the top of the circle, and a positive sweep runs clockwise.
        mPath.addArc(circleRect, -90, circleDegree);
        canvas.drawPath(mPath, colorPaint);

        //只在文本改变的时候才重新创建文本布局
        centerTp.setColor(textColor);
        // The text layout is rebuilt only when the text differs from the one last laid out, or
        // after a new text size.
        if (textLayout == null || !textLayout.getText().toString().equals(centerText)){
            // The size is cut to an int, so 14.5sp lays out as 14sp.
            textLayout = makeLayout(centerText, (int)centerTextSizeSp, centerTp);
        }
        // save and restore keep the translation from affecting later drawing.
        canvas.save();
        // Moves the origin so the layout box sits at the centre of the view.
        canvas.translate(mWidth/2-textLayout.getWidth()/2,mHeight/2-textLayout.getHeight()/2);
        textLayout.draw(canvas);
        canvas.restore();

    }
}
