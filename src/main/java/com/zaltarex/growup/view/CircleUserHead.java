/*
 * Draws a round gauge: a translucent disc, a ring of coloured wedges with rotated labels, a white
 * pointer and centre disc, then either a head picture or a number with a caption, plus optional
 * scan overlays and small decorative arcs. setCircleItem turns boundary values into weighted
 * wedges and label layouts, which must stay index-aligned for onDraw. turn maps a value onto an
 * angle and a score and starts the pointer animation. That animation, and the two scan animators,
 * only write fields such as pointDegree, mNunber, scanLineHeight and arcSweepAngle and then
 * invalidate; onDraw reads them. Only one scan runs at a time, because both start methods check
 * isScan.
 */
package com.zaltarex.growup.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public class CircleUserHead extends View {

	/**
	 * XML namespace under which init reads the custom "label" and "width" attributes.
	 */
	private static final String namespace = "http://www.zaltarex.com/CircleUserHead";

	private float mHeight = 0f;
	private float mWidth = 0f;
	/**
	 * Pointer rotation in degrees, 0 up to 360. 0 points straight down, where the first wedge
	 * starts.
	 */
	private float pointDegree = 0f;
	private boolean isShowNumber = false;
	/**
	 * Value shown in the centre when isShowNumber is set; the pointer animation rewrites it on
	 * every frame.
	 */
	private int mNunber = 0;
	/**
	 * Both sizes are in sp, since makeLayout converts them with COMPLEX_UNIT_SP.
	 */
	private int mNumberSize = 34;
	private int mNumberLayoutSize = 15;
	/**
	 * Rebuilt on every draw from mNunber, so it always shows the current number.
	 */
	private Layout mNunmberLayout;
	/**
	 * Caption drawn under the number. setLabelText rebuilds it, but setLabelTextSize alone does
	 * not.
	 */
	private Layout mLayout;
	private TextPaint mTextPaint;
	private TextPaint numberTextPaint;
	private TextPaint numberLayoutTextPaint;

	private Drawable headDrawable;
	private float headBorderWidth;
	private ValueAnimator pointAnimator;
	private ValueAnimator scanAnimator;
	private ValueAnimator arcScanAnimator;
	TextPaint pp;
	
	private ArrayList<CircleItem> items;
	/**
	 * One label layout per entry of items, in the same order; onDraw looks them up by the wedge's
	 * index.
	 */
	private ArrayList<Layout> layouts;
	private Paint colorPaint;
	private Paint backPaint;
	/**
	 * Gap between the edge of the background disc and the wedges.
	 */
	private float transparentRingWidth = 0f;
	/**
	 * Radial thickness of the wedge band that holds the labels and the pointer tip.
	 */
	private float colorRingWidth = 0f;
	private float circleStorkeWidth = 0f;
	private int linearGradientColor = 0xff9bbf2c;
	private RectF arcRectF;
	private Paint colorLinePaint;
	private float arcSweepAngle = 0f;
	private Drawable scanDrawable;
	private Drawable arcScanDrawable;
	/**
	 * Diameter in px of the circle that the line scan sweeps down through.
	 */
	private int scanLineWidth;
	/**
	 * Current distance of the scan line below the top of that circle, from 0 to scanLineWidth.
	 */
	private int scanLineHeight;
	/**
	 * Width of the scan line, equal to the circle's chord at scanLineHeight.
	 */
	private int realScanLineWidth;
	/**
	 * Set while either scan animation runs. It blocks a second scan from starting until stopScan
	 * clears it.
	 */
	private boolean isScan = false;
	/**
	 * Built on the first draw from the sizes at that time, then reused.
	 */
	private Path trianglePath;
	
	/**
	 * Gauge diameter in px. onDraw recomputes it from the view size on every draw, replacing any
	 * value set here.
	 */
	float mRealWidth = 0f;
	float xoffset = 0f;
	float yoffset = 0f;
	int shakeStrokeWidth;
	RectF shakeOval;
	RectF shakeOval1;
	Paint shakePaint;
	int shakeBackColor = 0x25ffffff;
	/**
	 * Wedge boundaries from setCircleItem; n values give n-1 wedges, and turn reads its range from
	 * them.
	 */
	float values[];
	float value = 0f;
	
	public CircleUserHead(Context context) {
		super(context);
		init(null);
	}

	public CircleUserHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CircleUserHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * The paints are set up before makeLayout is called. makeLayout writes the text size into the
	 * paint it is given.
	 */
	private void init(AttributeSet attrs) {
		pp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		pp.setColor(0xfff82aec);
		pp.setTextSize(dp2px(14f));
		shakeStrokeWidth = (int) dp2px(2f);
		
		items = new ArrayList<>();
		colorPaint = new Paint();
		colorPaint.setAntiAlias(true);
		backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setColor(0x33ffffff);
		transparentRingWidth = dp2px(5f);
		colorRingWidth = dp2px(30f);
		circleStorkeWidth =  dp2px(3f);
		headBorderWidth = dp2px(2f);
		scanLineWidth = (int) dp2px(95f);
		
		colorLinePaint = new Paint();
		colorLinePaint.setAntiAlias(true);
		colorLinePaint.setStyle(Paint.Style.STROKE);

		// initialize layouts
		layouts = new ArrayList<>();
		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.WHITE);

		numberTextPaint = new TextPaint();
		numberTextPaint.setAntiAlias(true);
		numberTextPaint.setColor(Color.parseColor("#9fc130"));

		numberLayoutTextPaint = new TextPaint();
		numberLayoutTextPaint.setAntiAlias(true);
		numberLayoutTextPaint.setColor(Color.parseColor("#9fc130"));
		
		arcRectF = new RectF();
		if (attrs != null) {
			final int labelId = attrs.getAttributeResourceValue(namespace, "label", 0);
			if (labelId != 0) {
				mLayout = makeLayout(getResources().getString(labelId), mNumberLayoutSize, numberLayoutTextPaint);
			} else {
				mLayout = makeLayout("健康评分", mNumberLayoutSize, numberLayoutTextPaint);
			}
			// The "width" attribute is read as dp; it defaults to 0 when the attribute is absent.
			mRealWidth = dp2px(attrs.getAttributeIntValue(namespace, "width", 0));
		} else {
			mLayout = makeLayout("健康评分", mNumberLayoutSize, numberLayoutTextPaint);
		}
	}

	public void setShowNumber(boolean showNumber) {
		this.isShowNumber = showNumber;
		invalidate();
	}

	public float getPointDegree() {
		return pointDegree;
	}

	public void setPointDegree(float pointDegree) {
		this.pointDegree = pointDegree;
	}

	public int getNunber() {
		return mNunber;
	}

	public void setNunber(int nunber) {
		this.mNunber = nunber;
		invalidate();
	}

	public final void setRealWidth(int realWidth) {
		mRealWidth = dp2px(realWidth);
		invalidate();
	}

	public int getNumberTextSize() {
		return mNumberSize;
	}

	public void setNumberTextSize(int numberTextSize) {
		this.mNumberSize = numberTextSize;
		invalidate();
	}

	public int getLabelTextSize() {
		return mNumberLayoutSize;
	}

	public void setLabelTextSize(int size) {
		this.mNumberLayoutSize = size;
		invalidate();
	}

	public void setLabelText(String label) {
		mLayout = makeLayout(label, mNumberLayoutSize, numberLayoutTextPaint);
		invalidate();
	}

	/**
	 * Animates from fromDegree to toDegree plus loop full turns, over time ms. A running pointer
	 * animation is cancelled first, so calls never overlap.
	 */
	public void startPointAnimator(final float fromDegree, final float toDegree, final int loop, final int score, long time) {
		if (pointAnimator != null) {
			pointAnimator.cancel();
		}
		pointAnimator = ValueAnimator.ofFloat(fromDegree, toDegree + 360f * loop);
		pointAnimator.setDuration(time);
		pointAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// The modulo keeps the drawn angle in 0 to 360 while the raw value runs through
				// the extra turns.
				pointDegree = value % 360;
				// The number grows with the raw value. Example: from 0, to 90, loop 1, score 80
				// gives a range of 450, so the number reaches 80 just as the pointer stops at 90.
				mNunber = (int) (score * value / (toDegree + 360f * loop - fromDegree));
				invalidate();
			}
		});
		pointAnimator.start();
	}

	public void stopScan() {
		isScan = false;
		if (scanAnimator != null)
			scanAnimator.cancel();
		if (arcScanAnimator != null)
			arcScanAnimator.cancel();
		invalidate();
	}

	/**
	 * Moves a 1dp gradient line from the top to the bottom of a 95dp circle every 2 s, restarting
	 * without end.
	 */
	public void startScanAnimator() {
		if (isScan)
			return;
		if (scanAnimator != null) {
			scanAnimator.cancel();
		}
		scanDrawable = getScanDrawable();
		isScan = true;
		scanAnimator = ValueAnimator.ofInt(0, scanLineWidth);
		scanAnimator.setDuration(2000L);
		scanAnimator.setRepeatMode(ValueAnimator.RESTART);
		scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
		scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scanLineHeight = (Integer) animation.getAnimatedValue();
				// chord length of the circle at the current scan line height
				int temp = (int) (2 * Math
						.sqrt(scanLineWidth * scanLineHeight - scanLineHeight * scanLineHeight));
				// At height 0 the chord is 0, so the previous width is kept rather than drawing an
				// empty line.
				if (temp > 0)
					realScanLineWidth = temp;
				invalidate();
			}
		});
		scanAnimator.start();
	}

	/**
	 * Horizontal gradient that fades to transparent at both ends, so the scan line has soft tips.
	 */
	private Drawable getScanDrawable() {
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0x00ffffff,
				linearGradientColor, linearGradientColor, linearGradientColor, 0x00ffffff });
		return drawable;
	}

	/**
	 * Turns a sweep-gradient disc over the centre once every 1.5 s at a steady speed, without end.
	 * onDraw rotates it by arcSweepAngle.
	 */
	public void startArcScanAnimator() {
		if (isScan)
			return;
		if (arcScanAnimator != null) {
			arcScanAnimator.cancel();
		}
		arcScanDrawable = getScanArcDrawable(scanLineWidth / 2);
		isScan = true;
		arcScanAnimator = ValueAnimator.ofFloat(0, 360);
		arcScanAnimator.setDuration(1500L);
		arcScanAnimator.setInterpolator(new LinearInterpolator());
		arcScanAnimator.setRepeatMode(ValueAnimator.RESTART);
		arcScanAnimator.setRepeatCount(ValueAnimator.INFINITE);
		arcScanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				arcSweepAngle = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		arcScanAnimator.start();
	}

	/**
	 * A sweep gradient from transparent to a tinted green; rotating it makes a radar-like trail.
	 */
	private Drawable getScanArcDrawable(float width) {
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0x009bbf2c, 0xbb9bbf2c });

		drawable.setGradientRadius(width);
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
		return drawable;
	}

	public boolean isScaning() {
		return isScan;
	}

	public void setHeadDrawable(Drawable headDrawable) {
		this.headDrawable = headDrawable;
		invalidate();
	}

	public Drawable getHeadDrawable() {
		return headDrawable;
	}

	/**
	 * Crops the bitmap to a circle before wrapping it, so the square bounds set in onDraw show a
	 * round head.
	 */
	public void setHeadBitmap(Bitmap bitmap) {
		headDrawable = new BitmapDrawable(getResources(), toRoundBitmap(bitmap));
		invalidate();
	}

	/**
	 * Returns a circular copy cut from a square of the source. A null bitmap gives null.
	 */
	private Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		// A tall image keeps its top square; a wide one keeps its centre. Example: 300x200 gives
		// src (50,0,250,200), and 200x300 gives src (0,0,200,200).
		if (width <= height) {
			roundPx = width / 2;
			left = 0;
			top = 0;
			right = width;
			bottom = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			left = (width - height) / 2;
			right = left + height;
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
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		// A round rect whose corner radius is half the side is a full circle. It is drawn first,
		// because SRC_IN on the next line keeps bitmap pixels only where this circle is already
		// opaque.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 *直接将dp值转换为px值
	 * 
	 * @param dp
	 * @return
	 */
	public final float dp2px(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources()
				.getDisplayMetrics());
	}

	/**
	 * Wedge labels are a fixed 13sp in white, one per item.
	 */
	private void makeLayouts() {
		layouts.clear();
		for (CircleItem item : items) {
			layouts.add(makeLayout(item.name, 13, mTextPaint));
		}
	}

	/**
	 * A null name becomes an empty label. The paint's text size is changed here as a side effect.
	 */
	private Layout makeLayout(String name, float size, TextPaint textPaint) {
		if (name == null) {
			name = "";
		}
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getContext()
				.getResources().getDisplayMetrics());
		// 改变画笔大小
		textPaint.setTextSize(textSize);
		// Width allows one text size per character plus one spare, so short labels rarely wrap.
		// Text is centred in that width.
		Layout layout = new StaticLayout(name, textPaint, (int) ((name.length() + 1) * textSize),
				Layout.Alignment.ALIGN_CENTER, 1, 0, true);

		return layout;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mWidth = getWidth();
		mHeight = getHeight();
		
		
		// In a wide view the diameter is the height minus vertical padding; otherwise it is the
		// full width. Example: 400x300 with 10px top and bottom padding gives 280, centred at y =
		// 150.
		if (mWidth > mHeight)
			mRealWidth = mHeight - getPaddingTop() - getPaddingBottom();
		else
			mRealWidth = mWidth;

		float px = getWidth() / 2;
		float py = getPaddingTop() + mRealWidth / 2f;
		
		xoffset = px - mRealWidth / 2f;
		yoffset = py - mRealWidth / 2f;
		
		// Square inset by the transparent gap on each side; the wedges fill it.
		if (arcRectF == null) {
			arcRectF = new RectF(xoffset + transparentRingWidth, yoffset + transparentRingWidth, xoffset
					+ transparentRingWidth + (mRealWidth - 2 * transparentRingWidth), yoffset + transparentRingWidth
					+ (mRealWidth - 2 * transparentRingWidth));
		} else {
			arcRectF.left = xoffset + transparentRingWidth;
			arcRectF.top = yoffset + transparentRingWidth;
			arcRectF.right = arcRectF.left + (mRealWidth - 2 * transparentRingWidth);
			arcRectF.bottom = arcRectF.top + (mRealWidth - 2 * transparentRingWidth);
		}

		canvas.drawCircle(px, py, mRealWidth / 2f, backPaint);

		float weightSum = 0f;
		float percentSum = 0f;
		for (CircleItem item : items) {
			weightSum += item.weight;
		}

		// Degrees per unit of weight. Example: weights 1, 1 and 2 give 90, so the wedges sweep 90,
		// 90 and 180 degrees.
		float angle = 360f / weightSum;
		float oneLayoutHeight = 0;
		if (layouts != null && layouts.size() > 0) {
			Layout l = layouts.get(0);
			oneLayoutHeight = l.getHeight();
		}

		int index = 0;
		for (CircleItem item : items) {

			float realAngle = item.weight * angle;
			colorPaint.setColor(item.color);
			// drawArc counts 0 degrees at three o'clock, clockwise. Adding 90 starts the first
			// wedge at the bottom and runs the wedges clockwise from there.
			canvas.drawArc(arcRectF, percentSum + 90, realAngle, true, colorPaint);
			canvas.save();
			Layout layout = layouts.get(index);

			float tx = px - layout.getWidth() / 2;
			float ty = py - mRealWidth / 2f + transparentRingWidth + circleStorkeWidth + colorRingWidth / 2f
					- oneLayoutHeight / 2f;
			// labels on the lower half are flipped so they stay upright
			boolean flag = true;
			if (realAngle / 2f + percentSum > 90f && realAngle / 2f + percentSum < 270f)
				flag = false;

			canvas.save();
			if (!flag) {
				// The label is laid out at the top of the ring. Turning it by 180 plus the wedge's
				// middle angle moves it to that middle. Example: a wedge centred at 180 from the
				// bottom turns 360 and stays at the top, upright.
				canvas.rotate(180 + percentSum + realAngle / 2f, px, py);
				canvas.translate(tx, ty);
			} else {
				canvas.rotate(180 + percentSum + realAngle / 2f, px, py);
				canvas.rotate(180, px, py - mRealWidth / 2f + transparentRingWidth + circleStorkeWidth
						+ colorRingWidth / 2f);
				canvas.translate(tx, ty);
			}
			layout.draw(canvas);
			canvas.restore();

			percentSum += realAngle;
			index++;
		}

		colorPaint.setColor(Color.WHITE);
		if (trianglePath == null) {
			// The tip sits three quarters into the ring band. The base is drawn inside the centre
			// disc, which then covers all but the tip.
			float p = py - mRealWidth / 2f + transparentRingWidth + circleStorkeWidth + colorRingWidth * 3f / 4f;
			float w = mRealWidth / 2f - circleStorkeWidth - transparentRingWidth - colorRingWidth - 2f;
			trianglePath = new Path();
			trianglePath.moveTo(px, p);
			trianglePath.lineTo(px + w, p + w);
			trianglePath.lineTo(px - w, p + w);
			trianglePath.close();
		}

		canvas.save();
		// The triangle points up as drawn. The extra 180 makes pointDegree 0 point down, matching
		// where the wedges start, and positive degrees turn clockwise like the wedges.
		canvas.rotate(pointDegree + 180, px, py);
		canvas.drawPath(trianglePath, colorPaint);
		canvas.restore();

		// Centre disc, which also hides the pointer's base.
		canvas.drawCircle(px, py, mRealWidth / 2f - circleStorkeWidth - transparentRingWidth - colorRingWidth,
				colorPaint);

		colorLinePaint.setStrokeWidth(circleStorkeWidth);
		colorLinePaint.setColor(Color.WHITE);
		// White ring stroke laid over the outer edge of the wedges, just inside the transparent
		// gap.
		canvas.drawCircle(px, py, mRealWidth / 2f - circleStorkeWidth / 2f - transparentRingWidth+1, colorLinePaint);

		if (!isShowNumber) {
			 if (headDrawable != null) {
			 // Diameter of the centre disc. The head, and later the arc scan, are inset from it by
			 // headBorderWidth on each side.
			 float bound = 2 * (mRealWidth / 2f - transparentRingWidth -
			 circleStorkeWidth - colorRingWidth);
			 headDrawable.setBounds((int) (px - bound / 2f + headBorderWidth), (int)
			 (py
			 - bound / 2f + headBorderWidth), (int) (px + bound / 2f -
			 headBorderWidth), (int) (py
			 + bound / 2f - headBorderWidth));
			 headDrawable.draw(canvas);
			 }
		} else {
			mNunmberLayout = makeLayout(mNunber + "", mNumberSize, numberTextPaint);

			float height = mLayout.getHeight() + mNunmberLayout.getHeight();

			canvas.save();
			canvas.translate(px - mNunmberLayout.getWidth() / 2, py - height / 2f);
			mNunmberLayout.draw(canvas);
			canvas.restore();

			canvas.save();
			// The caption starts at five sixths of the number's height, so the two blocks overlap
			// slightly and sit centred as a pair.
			canvas.translate(px - mLayout.getWidth() / 2, py - height / 2f + mNunmberLayout.getHeight() * 5 / 6);
			mLayout.draw(canvas);
			canvas.restore();

		}

		if (isScan) {
			if (scanDrawable != null) {
				// The line runs from the top of a scanLineWidth circle centred on the gauge, moved
				// down by scanLineHeight and centred horizontally at its chord width.
				scanDrawable.setBounds((int) (px - realScanLineWidth / 2), (int) (scanLineHeight + py - scanLineWidth
						/ 2), (int) (realScanLineWidth / 2 + px),
						(int) (scanLineHeight + py - scanLineWidth / 2 + dp2px(1)));
				scanDrawable.draw(canvas);
			}
			if (arcScanDrawable != null) {
				canvas.save();
				canvas.rotate(arcSweepAngle, px, py);
				float bound = 2 * (mRealWidth / 2f - transparentRingWidth - circleStorkeWidth - colorRingWidth);
				arcScanDrawable.setBounds((int) (px - bound / 2f + headBorderWidth), (int) (py - bound / 2f
						+ headBorderWidth), (int) (px + bound / 2f - headBorderWidth), (int) (py + bound / 2f
						- headBorderWidth));
				arcScanDrawable.draw(canvas);
				canvas.restore();
			}
		}
		drawShake(canvas);
	}
	
	/**
	 * Draws two pairs of short arcs outside the gauge, on radii of 5/8 and 4/7 of the diameter.
	 * Each pair is centred on 135 and -45 degrees, so the two arcs of a pair face each other
	 * across the gauge.
	 */
	private void drawShake(Canvas canvas) {
		if(shakePaint == null){
			shakePaint = new Paint();
			shakePaint.setAntiAlias(true);
			shakePaint.setStyle(Paint.Style.STROKE);
			shakePaint.setStrokeCap(Paint.Cap.ROUND);
		}
		float px = getWidth() / 2;
		float py = getPaddingTop() + mRealWidth / 2f;
		if(shakeOval == null){
			shakeOval = new RectF();
		}
		if(shakeOval1 == null){
			shakeOval1 = new RectF();
		}
		shakeOval.left = px - mRealWidth*5f/8f;
		shakeOval.top = py - mRealWidth*5f/8f;
		shakeOval.right = px + mRealWidth*5f/8f;
		shakeOval.bottom = py + mRealWidth*5f/8f;
		
		shakeOval1.left = px - mRealWidth*4f/7f;
		shakeOval1.top = py - mRealWidth*4f/7f;
		shakeOval1.right = px + mRealWidth*4f/7f;
		shakeOval1.bottom = py + mRealWidth*4f/7f;
		
		canvas.save();
		shakePaint.setColor(shakeBackColor);
		shakePaint.setStrokeWidth(shakeStrokeWidth*2);
		// The outer arcs are twice as thick and 2 degrees longer than the inner ones.
		canvas.drawArc(shakeOval, 128f, 14f, false, shakePaint);
		canvas.drawArc(shakeOval, -52f, 14f, false, shakePaint);
		shakePaint.setStrokeWidth(shakeStrokeWidth);
		canvas.drawArc(shakeOval1, 129f, 12f, false, shakePaint);
		canvas.drawArc(shakeOval1, -51f, 12f, false, shakePaint);
		canvas.restore();
	}
	
	/**
	 * The slice count is the smallest of the names, the colors and the gaps between values, capped
	 * at 999. Example: values {0,10,30,60} give weights 10, 20 and 30.
	 */
	public void setCircleItem(String[] names,int[] colors,float[] values){
		int loopCount = 999;
		
		if(names.length < loopCount)
			loopCount = names.length;
		if(colors.length < loopCount)
			loopCount = colors.length;
		if(values.length - 1 < loopCount)
			loopCount = values.length - 1;
		
		
		this.values = values;
		items.clear();
		for(int i = 0;i < loopCount;i++){
			CircleItem item = new CircleItem(names[i], colors[i], values[i + 1] - values[i]);
			// The new slices replace those of an earlier call. makeLayouts then rebuilds one
			// label per item, keeping layouts in step with items for onDraw.
			addCircleItem(item);
		}
		makeLayouts();
		invalidate();
	}
	
	/**
	 * Needs setCircleItem with at least four boundaries. Otherwise the null or out-of-range access
	 * lands in the catch before number mode is switched on, and nothing animates.
	 */
	public void turn(float value){
		try {
			this.value = value;
			float angle = 0f;
			int len = values.length;
			float score = 0f;
			if(value < values[0]){
				angle = 0;
			}else if(value > values[len - 1]){
				angle = 360f;
			}else{
				// The angle is linear over the whole range, and clamped to 0 or 360 outside it.
				// Example: values {0,10,30,60,100} with value 50 give 180, the top.
				angle = 360f*((value - values[0])/(values[len - 1] - values[0]));
			}
			// The score peaks at 100 midway between the third and fourth boundaries and falls
			// linearly to 0 at both ends. In the example, v2 = 45, so the score is 100*(1-5/55),
			// about 90.9.
			float v2 = (values[2]+values[3])/2f;
			if(value < values[0] ||  value > values[len - 1]){
				score = 0f;
			}else if(value < v2){
				score = 100f * (1f - (v2 - value)/(v2 - values[0]));
			}else{
				score = 100f * (1f - (value - v2 )/(values[len - 1] - v2));
			}
			this.setShowNumber(true);
			if(score < 5f){
				score = 5f;
			}
			// A zero angle would make startPointAnimator divide the score by a zero range, so the
			// pointer moves at least 1 degree.
			if(angle == 0){
				angle = 1;
			}
			startPointAnimator(0,angle,0,(int)score, 2000);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes scans paused on detach; each animator exists only once its scan has been
		// started.
		if (scanAnimator != null)
			scanAnimator.resume();
		if (arcScanAnimator != null)
			arcScanAnimator.resume();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The endless scans would keep running off the window and hold the view; paused, they
		// leave the animation loop, and go on when the view is attached again.
		if (scanAnimator != null)
			scanAnimator.pause();
		if (arcScanAnimator != null)
			arcScanAnimator.pause();
	}

	private void addCircleItem(CircleItem item) {
		items.add(item);
	}

	/**
	 * One wedge: its label, its ARGB color and its share of the circle relative to the total of
	 * all weights.
	 */
	public static class CircleItem {
		public String name;
		public int color;
		public float weight;

		public CircleItem(String name, int color, float weight) {
			this.name = name;
			this.color = color;
			this.weight = weight;
		}

		public CircleItem() {
		}
	}

}
