/*
 * Draws a score dial: a ring whose clockwise sweep from the bottom shows scoreProgress out of
 * totalProgress, a knob at the end of the sweep, the score text in the middle, and weight and
 * height readouts to the lower left and lower right. onMeasure sets ringRadius and arcRadius from
 * the height, and each draw step works out its positions from those two radii and the view width,
 * after shifting the canvas down by a shared offset. Setters update the strings or progress values
 * and call invalidate. onDraw then runs drawRing, which adds the knob and text only when the score
 * is above zero, followed by the two side readouts. The RectF oval, the paints and mTextPaint are
 * shared, and each step reconfigures them before use.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ScoreView extends View {

	/**
	 * Stroke width of the score ring and the knob outline; the ring's inner edge sits at
	 * ringRadius and its outer edge at ringRadius+ringStrokeWidth.
	 */
	private int ringStrokeWidth;
	private int ringRadius;
	/**
	 * Radius of the thin side arcs; 1.65 times ringRadius when it is measured from the height.
	 */
	private int arcRadius;
	/**
	 * Shared bounding box, rewritten by drawRing for the ring and then by drawRingPoint for the
	 * knob, so each sets all four sides before drawing.
	 */
	private RectF oval;
	private RectF arcOval;
	private Paint ringPaint, ringbackPaint;
	private int ringbackColor = 0x55FFFFFF;
	private int ringColor = 0xFFF0FF00;
	private int ringinnerColor = 0xFF91C100;
	/**
	 * totalProgress is the denominator for the score, weight and height progress values; a score
	 * equal to it gives a full 360 degree ring.
	 */
	private float scoreProgress = 0f, totalProgress = 100, scorePrecent = 0f;
	private TextPaint mTextPaint;
	private Paint arcPaint;
	private Paint pointerPaint;
	private int pointerRadius;

	private int arcStrokeWidth;
	
	private String mScore = "0", mScoreUnit = "分", mScoreBelowText = "健康得分";
	private int scoreTextColor = 0xFFFFFFFF;
	private int scoreTextSize, scoreUnitTextSize, scoreBelowTextSize, sideNuberTextSize, sideUnitTextSize, sideBelowTextSize;
	
	private String weightText = "体重", weightFloat = "55.8", weightUnit=" kg";
	private String heightText = "身高", heightFloat = "176", heightUnit = " cm";
	private int sideTextColor = 0xFFFFFFFF;
	private int arcBackColor = 0x55FFFFFF;
	private float weightProgress = 35f, weightPrecent = 0.4f;
	private int weightArcColor = 0xFF00D2FF;
	private float heightProgress = 55f, heightPrecent = 0.6f;
	private int heightArcColor = 0xFFFF6000;
	private Drawable drawable;
	
	public ScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public ScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScoreView(Context context) {
		super(context);
		init();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mode  = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height= MeasureSpec.getSize(heightMeasureSpec);
		
		// With a bounded height the ring diameter is 47% of it; e.g. height 600 gives ringRadius
		// (int)141.0 = 141 and arcRadius (int)232.65 = 232.
		if(mode==MeasureSpec.AT_MOST){
			ringRadius = (int) (height*0.47f/2);
			arcRadius = (int) (ringRadius*1.65f);
		}
		if(mode==MeasureSpec.EXACTLY){
			ringRadius = (int) (height*0.47f/2);
			arcRadius = (int) (ringRadius*1.65f);
		}
		// With no height limit, fixed dp sizes are used instead.
		if(mode==MeasureSpec.UNSPECIFIED){
			ringRadius = dp2px(60);
			arcRadius = dp2px(115);
		}
		// Width and height come straight from the spec sizes, whatever the mode.
		this.setMeasuredDimension(width, height);
	}
	
	private void init(){
		this.ringStrokeWidth = dp2px(6);
		this.arcStrokeWidth = dp2px(2);
		// Knob inner radius, three ring strokes less 2 dp; with a 6 dp stroke this is about 16 dp.
		this.pointerRadius = 3*ringStrokeWidth - dp2px(2);
		this.scoreTextSize = sp2px(38);
		this.scoreUnitTextSize = sp2px(20);
		this.scoreBelowTextSize = sp2px(14);
		this.sideNuberTextSize = sp2px(20);
		this.sideUnitTextSize = sp2px(14);
		this.sideBelowTextSize = sp2px(15);
		this.ringbackPaint = new Paint();
		ringbackPaint.setAntiAlias(true);
		this.ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.STROKE);
		this.mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		
		this.oval = new RectF();
	}
	
	/**
	 * Scales by the display density and truncates; at density 1.75, 6 dp is 10.5 and becomes 10
	 * px.
	 */
	private int dp2px(int dp){
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
	}
	
	private int sp2px(int sp){
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, this.getResources().getDisplayMetrics());
	}

	private void drawRing(Canvas canvas){
		canvas.save();
		// 0.7330382733333334 rad is 42 degrees
		canvas.translate(0, (float)(arcRadius*(1-Math.cos(0.7330382733333334))));
		if(oval==null){
			oval = new RectF();
		}
		// The oval's half size is ringRadius+ringStrokeWidth/2, so the stroke centred on it covers
		// radii ringRadius to ringRadius+ringStrokeWidth around (width/2,
		// ringRadius+ringStrokeWidth).
		this.oval.left = this.getWidth()/2 - ringRadius-ringStrokeWidth/2;
		this.oval.top = ringStrokeWidth/2;
		this.oval.right = this.getWidth()/2 + ringRadius+ringStrokeWidth/2;
		this.oval.bottom = 2*ringRadius+3*ringStrokeWidth/2;
		ringPaint.setColor(ringbackColor);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(ringStrokeWidth);
		// Full-circle track first, then the coloured sweep on top of it.
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		ringPaint.setColor(ringColor);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(ringStrokeWidth);
		// Start angle 90 is the bottom in canvas angles and the sweep runs clockwise; e.g. a score
		// of 25 out of 100 sweeps 90 degrees, ending at the left side.
		canvas.drawArc(oval, 90, scoreProgress/totalProgress*360, false, ringPaint);
		// At zero the ring centre shows the image instead of the filled inner disc, and no knob or
		// text is drawn.
		if(scoreProgress==0){
			if(drawable!=null){
				// A square of side 2*ringRadius+2 placed one pixel up and left of the inner edge,
				// so the image just covers the disc of radius ringRadius.
				drawable.setBounds(0, 0, 2*ringRadius+2, 2*ringRadius+2);
				canvas.translate(oval.left+ringStrokeWidth/2-1, oval.top+ringStrokeWidth/2-1);
				drawable.draw(canvas);
			}
		}else{
			ringbackPaint.setColor(ringinnerColor);
			canvas.drawCircle(this.getWidth()/2, ringRadius+ringStrokeWidth, ringRadius, ringbackPaint);
		}
		
		// Restored before the knob and text, because those steps apply the vertical shift
		// themselves.
		canvas.restore();
		if(scoreProgress>0){
			drawRingPoint(canvas);
			drawTextInRing(canvas);
		}
	}
	
	private void drawRingPoint(Canvas canvas) {
		canvas.save();
		canvas.translate(0, (float)(arcRadius*(1-Math.cos(0.7330382733333334))));
		int cx = this.getWidth()/2, cy = ringRadius+ringStrokeWidth;
		// r is the centre line of the ring stroke, so the knob sits on the middle of the ring.
		int r = this.ringRadius+ringStrokeWidth/2;
		// Degrees are truncated to an int, so the knob moves in whole-degree steps while the ring
		// arc uses the exact fraction.
		int du = (int) (scoreProgress/totalProgress*360);
		double hu = du*1d/180d*3.1415926;
		double x = 0d;
		double y = 0d;
		// The angle runs clockwise from the bottom, matching the ring sweep; every branch reduces
		// to x = cx - r*sin(hu), y = cy + r*cos(hu), e.g. du 45 gives (cx-0.707r, cy+0.707r),
		// lower left. Values of du outside 0..360 match no branch and leave x and y at 0.
		if(du==0 || du==360){
			x = cx;
			y = cy+r;
		}else if(du>0 && du<90){
			x = cx-r*Math.sin(hu);
			y = cy+r*Math.cos(hu);
		}else if(du==90){
			x = cx-r;
			y = cy;
		}else if(du>90 && du<180){
			x = cx-r*Math.sin(3.1415926-hu);
			y = cy-r*Math.cos(3.1415926-hu);
		}else if(du==180){
			x = cx;
			y = cy-r;
		}else if(du>180 && du<270){
			x = cx+r*Math.sin(hu-3.1415926);
			y = cy-r*Math.cos(hu-3.1415926);
		}else if(du==270){
			x = cx+r;
			y = cy;
		}else if(du>270 && du<360){
			x = cx+r*Math.sin(6.2831852-hu);
			y = cy+r*Math.cos(6.2831852-hu);
		}

		if(oval==null){
			oval = new RectF();
		}
		// Same layout as the ring: the outline stroke spans radii pointerRadius to
		// pointerRadius+ringStrokeWidth around (x, y).
		this.oval.left = (float) (x-pointerRadius-ringStrokeWidth/2);
		this.oval.top = (float) (y-pointerRadius-ringStrokeWidth/2);
		this.oval.right = (float) (x+pointerRadius+ringStrokeWidth/2);
		this.oval.bottom = (float) (y+pointerRadius+ringStrokeWidth/2);
		if(pointerPaint==null){
			pointerPaint = new Paint();
			pointerPaint.setAntiAlias(true);
		}
		pointerPaint.setColor(ringColor);
		pointerPaint.setStyle(Paint.Style.STROKE);
		pointerPaint.setStrokeWidth(ringStrokeWidth);
		canvas.drawArc(oval, 0, 360, false, pointerPaint);
		// When an image is set it fills the knob; otherwise a disc in the inner colour does.
		if(drawable!=null){
			drawable.setBounds(0, 0, 2*pointerRadius+2, 2*pointerRadius+2);
			canvas.translate(oval.left+ringStrokeWidth/2-1, oval.top+ringStrokeWidth/2-1);
			drawable.draw(canvas);
		}else{
			ringbackPaint.setColor(ringinnerColor);
			canvas.drawCircle((float)x, (float)y, pointerRadius, ringbackPaint);
		}
		canvas.restore();
	}
	
	/**
	 * Returns a new square bitmap with the input cut to a circle; the input is recycled, so
	 * callers cannot use it afterwards.
	 */
	private Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		// Taller images keep the top square (top stays 0); wider ones keep the centred square,
		// e.g. 200x100 gives src (50,0,150,100) and a 100x100 output.
		if (width <= height) {
			// Integer division: an odd width such as 101 gives radius 50.
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = clip + height;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xffffffff;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top,
				(int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// With the corner radius at half the side the round rect is a circle; SRC_IN then keeps
		// bitmap pixels only where that circle was painted.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		bitmap.recycle();
		return output;
	}

	private void drawTextInRing(Canvas canvas) {
		// Only mScore is checked; mScoreUnit and mScoreBelowText must not be null.
		if(mScore==null) return;
		canvas.save();
		canvas.translate(0, (float)(arcRadius*(1-Math.cos(0.7330382733333334))));
		mTextPaint.setColor(this.scoreTextColor);
		mTextPaint.setTextSize(scoreTextSize);
		float mScore_w = mTextPaint.measureText(mScore, 0, mScore.length());
		float mScore_h = (mTextPaint.descent() - mTextPaint.ascent());
		mTextPaint.setTextSize(scoreUnitTextSize);
		float mScoreUnit_w = mTextPaint.measureText(mScoreUnit, 0, mScoreUnit.length());
		mTextPaint.setTextSize(scoreTextSize);
		// Score and unit are centred together as one run; the baseline at ringRadius plus a third
		// of the line height sits near the ring centre at ringRadius+ringStrokeWidth.
		canvas.drawText(mScore, this.getWidth()/2-(mScore_w+mScoreUnit_w)/2, ringRadius+mScore_h/3, mTextPaint);
		mTextPaint.setTextSize(scoreUnitTextSize);
		// The unit is smaller and lifted 2 dp above the score's baseline.
		canvas.drawText(mScoreUnit, this.getWidth()/2-(mScore_w+mScoreUnit_w)/2+mScore_w, ringRadius+mScore_h/3-dp2px(2), mTextPaint);
		mTextPaint.setTextSize(scoreBelowTextSize);
		float mBelowText_w = mTextPaint.measureText(mScoreBelowText, 0, mScoreBelowText.length());
		float mBelowText_h = (mTextPaint.descent() - mTextPaint.ascent());
		// Placed one line height of the smaller text below the score baseline.
		canvas.drawText(mScoreBelowText, this.getWidth()/2-mBelowText_w/2, ringRadius+mScore_h/3+mBelowText_h, mTextPaint);
		
		canvas.restore();
	}
	
	private void drawWeightText(Canvas canvas) {
		canvas.save();
		// Uses the ring's shift less 5 dp, so both readouts sit slightly higher.
		canvas.translate(0, (float)(arcRadius*(1-Math.cos(0.7330382733333334)))-dp2px(5));
		
		mTextPaint.setTextSize(sideNuberTextSize);
		float farWidth = mTextPaint.measureText(weightFloat, 0, weightFloat.length());
		float farHeight = (mTextPaint.descent() - mTextPaint.ascent());
		mTextPaint.setColor(sideTextColor);
		mTextPaint.setTextSize(sideUnitTextSize);
		float weightUnitW = mTextPaint.measureText(weightUnit, 0, weightUnit.length());
		
		mTextPaint.setTextSize(sideNuberTextSize);
		// Number and unit are centred as a pair on x = width/2 - 1.25*ringRadius, left of centre,
		// with the baseline 3*ringRadius below the shifted top.
		canvas.drawText(weightFloat, this.getWidth()/2-1.25f*ringRadius-(farWidth+weightUnitW)/2, 3*ringRadius+farHeight/3, mTextPaint);
		mTextPaint.setTextSize(sideUnitTextSize);
		canvas.drawText(weightUnit, this.getWidth()/2-1.25f*ringRadius-(farWidth+weightUnitW)/2+farWidth, 3*ringRadius+farHeight/3, mTextPaint);
		
		mTextPaint.setTextSize(sideBelowTextSize);
		float bwidth = mTextPaint.measureText(weightText, 0, weightText.length());
		float bheight = (mTextPaint.descent() - mTextPaint.ascent());
		// The label goes one label-line height plus 5 dp below the number.
		canvas.drawText(weightText, this.getWidth()/2-1.25f*ringRadius-bwidth/2, 3*ringRadius+farHeight/3+bheight+dp2px(5), mTextPaint);
		
		// ringbackPaint is reused for the divider; drawRing and drawRingPoint reset its colour
		// before their own fills.
		ringbackPaint.setColor((0xAAFFFFFF));
		// Vertical divider at the centre x, between the two readouts.
		canvas.drawLine(this.getWidth()/2, 2.8f*ringRadius, this.getWidth()/2, 3*ringRadius+farHeight+bheight-dp2px(3), ringbackPaint);
		canvas.restore();
	}
	
	private void drawHeightText(Canvas canvas) {
		canvas.save();
		canvas.translate(0, (float)(arcRadius*(1-Math.cos(0.7330382733333334)))-dp2px(5));
		mTextPaint.setTextSize(sideNuberTextSize);
		float farWidth = mTextPaint.measureText(heightFloat, 0, heightFloat.length());
		float farHeight = (mTextPaint.descent() - mTextPaint.ascent());
		mTextPaint.setColor(sideTextColor);
		mTextPaint.setTextSize(sideUnitTextSize);
		float heightUnitW = mTextPaint.measureText(heightUnit, 0, heightUnit.length());
		
		mTextPaint.setTextSize(sideNuberTextSize);
		// Mirror of the weight readout, centred on width/2 + 1.25*ringRadius.
		canvas.drawText(heightFloat, this.getWidth()/2+1.25f*ringRadius-(farWidth+heightUnitW)/2, 3*ringRadius+farHeight/3, mTextPaint);
		mTextPaint.setTextSize(sideUnitTextSize);
		canvas.drawText(heightUnit, this.getWidth()/2+1.25f*ringRadius-(farWidth+heightUnitW)/2+farWidth, 3*ringRadius+farHeight/3, mTextPaint);
		
		mTextPaint.setTextSize(sideBelowTextSize);
		float bwidth = mTextPaint.measureText(heightText, 0, heightText.length());
		float bheight = (mTextPaint.descent() - mTextPaint.ascent());
		canvas.drawText(heightText, this.getWidth()/2+1.25f*ringRadius-bwidth/2, 3*ringRadius+farHeight/3+bheight+dp2px(5), mTextPaint);
		
		canvas.restore();
	}
	
	private void drawLeftArc(Canvas canvas) {
		if(arcPaint==null){
			arcPaint = new Paint();
			arcPaint.setAntiAlias(true);
			arcPaint.setStrokeWidth(arcStrokeWidth);
			arcPaint.setStyle(Paint.Style.STROKE);
		}
		if(arcOval==null){
			arcOval = new RectF();
		}
		// Circle of radius arcRadius+arcStrokeWidth with its top at y=0.
		this.arcOval.left = this.getWidth()/2-arcRadius-arcStrokeWidth;
		this.arcOval.top = 0;
		this.arcOval.right = this.getWidth()/2+arcRadius+arcStrokeWidth;
		this.arcOval.bottom = 2*arcRadius+2*arcStrokeWidth;
		canvas.save();
		// Moves the arc centre from arcRadius+arcStrokeWidth to ringRadius+ringStrokeWidth, the
		// ring centre, and adds the usual shift, so the arcs are concentric with the ring.
		canvas.translate(0, (float)(arcRadius*(1-Math.cos(0.7330382733333334)))-(arcRadius+arcStrokeWidth-ringRadius-ringStrokeWidth));
		arcPaint.setColor(arcBackColor);
		// Track from 130 to 230 degrees through the left side; the weight fill grows clockwise
		// from the lower end, e.g. 35 out of 100 covers 130 to 165.
		canvas.drawArc(arcOval, 130f, 100f, false, arcPaint);
		arcPaint.setColor(weightArcColor);
		canvas.drawArc(arcOval, 130f, 100f*(this.weightProgress/totalProgress), false, arcPaint);
		canvas.restore();
	}
	
	private void drawRightArc(Canvas canvas) {
		if(arcPaint==null){
			arcPaint = new Paint();
			arcPaint.setAntiAlias(true);
			arcPaint.setStrokeWidth(arcStrokeWidth);
			arcPaint.setStyle(Paint.Style.STROKE);
		}
		if(arcOval==null){
			arcOval = new RectF();
		}
		this.arcOval.left = this.getWidth()/2-arcRadius-arcStrokeWidth;
		this.arcOval.top = 0;
		this.arcOval.right = this.getWidth()/2+arcRadius+arcStrokeWidth;
		this.arcOval.bottom = 2*arcRadius+2*arcStrokeWidth;
		
		canvas.save();
		canvas.translate(0, (float)(arcRadius*(1-Math.cos(0.7330382733333334)))-(arcRadius+arcStrokeWidth-ringRadius-ringStrokeWidth));
		arcPaint.setColor(arcBackColor);
		// Track from 310 through 0 to 50 degrees on the right side.
		canvas.drawArc(arcOval, 310f, 100f, false, arcPaint);
		arcPaint.setColor(heightArcColor);
		// The start -310-p*100 equals 50-p*100 modulo 360, so the fill ends at the lower end (50)
		// and grows upward; e.g. 55 out of 100 starts at -365, i.e. 355, and sweeps 55 degrees to
		// 50.
		canvas.drawArc(arcOval, -310f-this.heightProgress/this.totalProgress*100f, 100f*(this.heightProgress/this.totalProgress), false, arcPaint);
		canvas.restore();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawRing(canvas);
		drawWeightText(canvas);
		drawHeightText(canvas);
	}
	
	/**
	 * A score of 80 with totalProgress 100 gives the text "80", progress 80 and fraction 0.8.
	 */
	public void setScore(int score){
		this.mScore = String.valueOf(score);
		this.scoreProgress = score;
		this.scorePrecent = score*1f/this.totalProgress;
		this.invalidate();
	}
	
	NumberFormat numberFormat;
	public void setScorePrecent(float scorePrecent) {
		this.scorePrecent = scorePrecent;
		// The formatter is created on first use and then kept.
		if(numberFormat==null) numberFormat = DecimalFormat.getIntegerInstance();
		this.scoreProgress = this.totalProgress*scorePrecent;
		// Integer formatting rounds, e.g. fraction 0.756 gives progress 75.6 but the text "76",
		// while the ring and knob use the unrounded progress.
		this.mScore = numberFormat.format(this.totalProgress*scorePrecent);
		this.invalidate();
	}
	public void setWeight(float weight){
		// String.valueOf on a float keeps a decimal place, so 176f shows as "176.0".
		this.weightFloat = String.valueOf(weight);
		this.invalidate();
	}
	public void setHeight(float height) {
		this.heightFloat = String.valueOf(height);
		this.invalidate();
	}

	public void setDrawable(int resource) {
		// The decoded bitmap is rounded and recycled by toRoundBitmap; the result fills the ring
		// centre at score zero and the knob otherwise.
		drawable = new BitmapDrawable(getResources(),toRoundBitmap(BitmapFactory.decodeResource(getResources(), resource)));
		this.invalidate();
	}

	public void setImageBitmap(Bitmap bitmap) {
		// toRoundBitmap recycles the passed bitmap, so the caller cannot reuse it.
		drawable = new BitmapDrawable(getResources(),toRoundBitmap(bitmap));
		this.invalidate();
	}

}
