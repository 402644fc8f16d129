/*
 * Draws a sideways-scrolling growth chart for ListSimpleView. Each health record gets one column,
 * with a height point in the upper band, a weight point in the middle band, and a date on a shaded
 * strip at the bottom. Setting data copies the records and runs calculatorData, which finds each
 * value's min and max and prebuilds one text Layout per record for height, weight, percent and
 * date. The draw callbacks then look these up by column position, so the Layout lists must stay as
 * long as mData. drawShader records the fade edges that drawBg later reads.
 */
package com.zaltarex.growup.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.zaltarex.growup.bean.HealthData;
import com.zaltarex.growup.view.ListSimpleView;

import java.util.ArrayList;
import java.util.List;

public class GroupReportAdapter extends ListSimpleView.ListSimpleViewAdapter {

	/**
	 * The adapter's own list; a record's index here is its column position and its index in every
	 * Layout list below.
	 */
	private List<HealthData> mData = new ArrayList<HealthData>();
	/**
	 * One prebuilt label per record, rebuilt whenever calculatorData runs, so a draw call only
	 * does a list lookup.
	 */
	private List<Layout> heightLayouts;
	private List<Layout> weightLayouts;
	private List<Layout> fatLayouts;
	private List<Layout> dateLayouts;
	
	private Context mContext;
	
	private Path fatPath;	//体脂曲线
	
	private Paint verticalLinePaint;		//轴线
	private Paint horizontalLinePaint;		//轴线
	private TextPaint dataTp;	//阴影文字
	private Paint dataBgTp;		//底部阴影
	private TextPaint heightTp;		//render身高tp
	private TextPaint fatPercentPaint; //脂肪
	private Paint fatDrawablePaint;	//体脂小图
	private Paint heightCirclePaint;	//身高点circle
	private Paint heightCircleLastPaint;	//身高点circle
	private Paint heightCircleSolidPaint;	//身高circle实心
	private TextPaint weightTp;	//render体重Tp
	private Paint weightCirclePaint;	//体重点circle
	private Paint weightCircleLastPaint;	//体重点circle
	private Paint weightCircleSolidPaint;	//体重circle实心
	private Shader leftShader;
	private Shader rightShader;
	private Matrix localM;
	private Paint shaderPaint;
	/**
	 * Fade edges saved by drawShader and compared against column edges in drawBg.
	 */
	private float leftSx;
	private float rightSx;
	
	/**
	 * A sample date-size layout whose height sets the thickness of the bottom date strip.
	 */
	private Layout modelLayout;
	
	/**
	 * Value ranges used to scale each point into its band, refreshed by calculatorData.
	 */
	private float maxHeight;
	private float minHeight;
	private float maxWeight;
	private float minWeight;
	private float maxFat;
	private float minFat;
	/**
	 * Passed to HealthData.date when date labels are built, so it only affects labels built by a
	 * later setData.
	 */
	String dateFormat;
	/**
	 * Built on first use with the total height of that draw call, then reused by drawScale and
	 * drawBg.
	 */
	LinearGradient gradient ;

	/**
	 * Keeps a copy of the passed list, not the list itself, so that the caller's list survives
	 * when later setData calls clear and refill the adapter's own.
	 */
	public GroupReportAdapter(List<HealthData> data, Context context) {
		// Runs the other constructor first so the paints and Layout lists exist before
		// calculatorData fills them.
		this(context);
		mData = new ArrayList<HealthData>(data);
		calculatorData();
	}

	public GroupReportAdapter(Context context) {
		mContext = context;
		heightLayouts = new ArrayList<Layout>();
		weightLayouts = new ArrayList<Layout>();
		fatLayouts =new ArrayList<Layout>();
		dateLayouts = new ArrayList<Layout>();
		fatPath = new Path();
		verticalLinePaint = new Paint();
		verticalLinePaint.setColor(Color.BLACK);
		verticalLinePaint.setStyle(Paint.Style.STROKE);
		verticalLinePaint.setStrokeWidth(2f);
		verticalLinePaint.setAntiAlias(true);
		horizontalLinePaint = new Paint();
		horizontalLinePaint.setColor(Color.parseColor("#bcbcbc"));
		horizontalLinePaint.setStyle(Paint.Style.STROKE);
		horizontalLinePaint.setStrokeWidth(2f);
		horizontalLinePaint.setAntiAlias(true);
		dataTp = new TextPaint();
		dataTp.setColor(Color.parseColor("#c0c0c0"));
		dataTp.setAntiAlias(true);
		dataBgTp = new Paint();
		dataBgTp.setColor(Color.parseColor("#f7f7f7"));
		heightTp = new TextPaint();
		heightTp.setColor(Color.parseColor("#66af3b"));
		heightTp.setAntiAlias(true);
		fatPercentPaint = new TextPaint();
		fatPercentPaint.setColor(Color.parseColor("#40b6fc"));
		fatPercentPaint.setAntiAlias(true);
		fatDrawablePaint = new Paint();
		fatDrawablePaint.setColor(Color.parseColor("#40b6fc"));
		fatDrawablePaint.setAntiAlias(true);
		heightCirclePaint = new Paint();
		heightCirclePaint.setColor(Color.parseColor("#66af3b"));
		heightCirclePaint.setAntiAlias(true);
		heightCirclePaint.setStrokeWidth(6f);
		heightCirclePaint.setStyle(Paint.Style.STROKE);
		heightCircleLastPaint = new Paint();
		heightCircleLastPaint.setColor(Color.parseColor("#66af3b"));
		heightCircleLastPaint.setAntiAlias(true);
		heightCircleLastPaint.setAlpha(75);
		heightCircleSolidPaint = new Paint();
		heightCircleSolidPaint.setColor(Color.parseColor("#66af3b"));
		heightCircleSolidPaint.setAntiAlias(true);
		weightTp = new TextPaint();
		weightTp.setColor(Color.parseColor("#fdcb35"));
		weightTp.setAntiAlias(true);
		weightCirclePaint = new Paint();
		weightCirclePaint.setColor(Color.parseColor("#fdcb35"));
		weightCirclePaint.setAntiAlias(true);
		weightCirclePaint.setStrokeWidth(6f);
		weightCirclePaint.setStyle(Paint.Style.STROKE);
		weightCircleLastPaint = new Paint();
		weightCircleLastPaint.setColor(Color.parseColor("#fdcb35"));
		weightCircleLastPaint.setAntiAlias(true);
		weightCircleLastPaint.setAlpha(75);
		weightCircleSolidPaint = new Paint();
		weightCircleSolidPaint.setColor(Color.parseColor("#fdcb35"));
		weightCircleSolidPaint.setAntiAlias(true);
		
		shaderPaint = new Paint();
		shaderPaint.setAntiAlias(true);
		localM = new Matrix();
		
		// Built here so the strip height is known before the first draw.
		modelLayout = makeLayout("model", 10, dataTp);
	}
	public void setDateFormat(String dateFormat) {
		this.dateFormat=dateFormat;
	}

	public void setData(List<HealthData> data) {
		// When a non-empty list grows, the view is told how many columns were added; for example 8
		// records replaced by 11 calls setDxCount(3), while a first load or a shrink does not.
		int lastcount=mData.size();
		mData.clear();
		mData.addAll(data);
		calculatorData();
		if(data.size()>lastcount&&lastcount!=0){
			view.setDxCount(data.size()-lastcount);
		}
	}

	@Override
	public int getCountOfPage() {
		// Five columns are shown per page.
		return 5;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	/**
	 * Seeds every min and max from the first record, so no sentinel values are needed; for heights
	 * 100, 104 and 98 the result is min 98 and max 104. On an empty list it only clears the
	 * labels, and the old ranges stay.
	 */
	private void calculatorData() {
		if (mData == null || mData.size() == 0) {
			heightLayouts.clear();
			weightLayouts.clear();
			fatLayouts.clear();
			dateLayouts.clear();
			return;
		}
		maxHeight = mData.get(0).height;
		minHeight = mData.get(0).height;
		heightLayouts.clear();
		maxWeight = mData.get(0).weight;
		minWeight = mData.get(0).weight;
		maxFat=mData.get(0).precent;
		minFat=mData.get(0).precent;
		weightLayouts.clear();
		fatLayouts.clear();
		dateLayouts.clear();
		for (HealthData bd : mData) {
			if (bd.height > maxHeight) {
				maxHeight = bd.height;
			}
			if (bd.height < minHeight) {
				minHeight = bd.height;
			}
			if (bd.weight > maxWeight) {
				maxWeight = bd.weight;
			}
			if (bd.weight < minWeight) {
				minWeight = bd.weight;
			}
			if (bd.precent > maxFat) {
				maxFat = bd.precent;
			}
			if (bd.precent < minFat) {
				minFat = bd.precent;
			}
			// Formats to one decimal in the default locale, so 103.26 becomes "103.3cm".
			Layout heightLayout = makeLayout(
					new StringBuilder().append(String.format("%.1f", bd.height))
							.append("cm").toString(), 10, heightTp);
			heightLayouts.add(heightLayout);
			Layout weightLayout = makeLayout(
					new StringBuilder().append(String.format("%.1f", bd.weight))
							.append("kg").toString(), 10, weightTp);
			weightLayouts.add(weightLayout);
			Layout fatLayout = makeLayout(
					new StringBuilder().append(String.format("%.1f", bd.precent))
							.append("%").toString(), 10, fatPercentPaint);
			fatLayouts.add(fatLayout);
			// dateFormat is read here, at build time, and not at draw time.
			Layout dateLayout = makeLayout(bd.date(dateFormat), 10, dataTp);
			dateLayouts.add(dateLayout);
		}
	}

	/**
	 * Converts size from sp to pixels and sets it on the shared paint as a side effect. It makes
	 * the box one character wider than the text; "103.3cm" at 10sp on a density-2 screen gives
	 * 20px, so the box is (7+1)*20 = 160px wide with the text centred. A null text becomes empty,
	 * giving a box one character wide.
	 */
	private Layout makeLayout(String text, int size, TextPaint tp) {
		if(text == null){
			text = "";
		}
		float textWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				size, mContext.getResources().getDisplayMetrics());
		tp.setTextSize(textWidth);
		Layout l = new StaticLayout(text, tp,
				(int) ((text.length() + 1) * textWidth),
				Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true);
		return l;
	}

	@Override
	public void drawShader(Canvas c, float dx, float leftShaderX,
			float rightShaderX, float shaderWidth, float width, float height) {
		// Turns the fade edges into the same scrolled coordinates as the column edges that drawBg
		// receives.
		leftSx = leftShaderX + shaderWidth - dx;
		rightSx = rightShaderX - dx;
		// Both gradients run from width to width+shaderWidth and are created only once, so a later
		// change in size or shaderWidth is not picked up.
		if (rightShader == null) {
			rightShader = new LinearGradient(width, height / 2, width + shaderWidth, height / 2,
					0x00ffffff, 0xffffffff, Shader.TileMode.CLAMP);
		}
		if (leftShader == null) {
			leftShader = new LinearGradient(width, height / 2, width + shaderWidth, height / 2,
					0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		}

		// Moves the ramp so it starts at rightShaderX - dx. CLAMP keeps it fully transparent
		// before that point and solid white after the ramp, so the full-canvas rect whitens
		// everything past the right fade.
		localM.reset();
		localM.postTranslate(rightShaderX - dx - width,0);
		rightShader.setLocalMatrix(localM);
		shaderPaint.setShader(rightShader);
		c.drawRect(0,0, width, height, shaderPaint);

		localM.reset();
		// Same shift for the left ramp, which runs from white to transparent, so everything left
		// of the left fade is covered.
		localM.postTranslate(leftShaderX - dx - width,0);
		leftShader.setLocalMatrix(localM);
		shaderPaint.setShader(leftShader);
		c.drawRect(0,0, width, height, shaderPaint);
	}

	@Override
	public void drawScale(Canvas c, float left, float top, float right,
			float bottom, int position) {
		float totHeight = bottom - top;
		// The vertical grid line is drawn only when there is data.
		if (getCount() > 0) {
			if(verticalLinePaint.getShader()==null){
				// Grey at the middle that fades to transparent at both ends of the column.
				int[] colors = new int[] {Color.parseColor("#00ffffff"), Color.parseColor("#d7d7d7"), Color.parseColor("#00ffffff")};
				float[] positions = new float[]{0f, 0.5f, 1f};
				if(gradient==null){
					gradient = new LinearGradient(0, 0, 0, totHeight, colors,positions ,Shader.TileMode.CLAMP);//shader渐变
				}
				verticalLinePaint.setShader(gradient);
			}
			c.drawLine(left, 0, left, totHeight, verticalLinePaint);
		}
		if(modelLayout==null){
			modelLayout = makeLayout("model", 10, dataTp);
		}
		
		// The first column also fills one column-width to its left (2*left-right); with left 100
		// and right 180 that is 20 to 100, so the strip starts before the first point.
		if(position==0){
			c.drawLine(2*left-right, bottom - modelLayout.getHeight(),
					left, bottom - modelLayout.getHeight(),  horizontalLinePaint);
			c.drawRect(2*left-right, bottom - modelLayout.getHeight(),
					left, bottom, dataBgTp);
		}
		c.drawLine(left, bottom - modelLayout.getHeight(),
					right, bottom - modelLayout.getHeight(),  horizontalLinePaint);
		c.drawRect(left, bottom - modelLayout.getHeight(),
				right, bottom, dataBgTp);
	}

	@Override
	public void drawBg(Canvas c, float left, float top, float right,
			float bottom, int position) {
		
		float totHeight = bottom - top;
		
		Layout dateLayout = null;
	
		// position must be below dateLayouts.size(), which holds while the layouts match
		// getCount().
		dateLayout = dateLayouts.get(position);
		// In effect the grid line is drawn only when left lies outside [leftSx, rightSx], the
		// range set by the last drawShader call.
		if (!(left >= leftSx && left <= rightSx)) {
			if (!(right <= rightSx && left >= leftSx)) {
				if(verticalLinePaint.getShader()==null){
					int[] colors = new int[] {Color.parseColor("#00ffffff"), Color.parseColor("#d7d7d7"), Color.parseColor("#00ffffff")};
					float[] positions = new float[]{0f, 0.5f, 1f};
					if(gradient==null){
						gradient= new LinearGradient(0, 0, 0, totHeight, colors,positions ,Shader.TileMode.CLAMP);//shader渐变
					}
					verticalLinePaint.setShader(gradient);
				}
				c.drawLine(left, 0, left, totHeight, verticalLinePaint);
			}
		}
		
		if(modelLayout==null){
			modelLayout = makeLayout("model", 10, dataTp);
		}
		
		if(position==0){
			c.drawLine(2*left-right, bottom - modelLayout.getHeight(),
					left, bottom - modelLayout.getHeight(),  horizontalLinePaint);
			c.drawRect(2*left-right, bottom - modelLayout.getHeight(),
					left, bottom, dataBgTp);
		}
		c.drawLine(left, bottom - modelLayout.getHeight(),
					right, bottom - modelLayout.getHeight(),  horizontalLinePaint);
		c.drawRect(left, bottom - modelLayout.getHeight(),
				right, bottom, dataBgTp);
		c.save();
		// Centres the date under the column's left edge, with its bottom on the strip's bottom.
		c.translate(left - dateLayout.getWidth() / 2,
				bottom - dateLayout.getHeight());
		dateLayout.draw(c);
		c.restore();
	}

	@Override
	public void drawOneItem(Canvas c, float left, float top, float right,
			float bottom, int position) {
		// The outer ring uses this radius and the inner dot uses radius minus 9, which is 9.
		float circleRadius = 18f;
		float textLeftPadding = -20f;

		float totHeight = bottom - top;
		
		HealthData data = mData.get(position);

		Layout heightLayout = heightLayouts.get(position);
		// The height band runs from two label heights below top down to 3/8 of the item height
		// minus 10. With top 0, height 800 and 30px labels that is 60 to 290; for a range of 98 to
		// 104, a height of 101 maps to 290 - 230/6*3 = 175. When all values are equal the point
		// sits mid-band, which also avoids dividing by zero.
		int heightTopPadding = heightLayout.getHeight() * 2;
		int heightBottomPadding = 10;
		float heightDrawableBottom = totHeight * 3 / 8 + top - heightBottomPadding;
		float heightDrawableTop = top + heightTopPadding;
		float heightDrawableHeight = heightDrawableBottom - heightDrawableTop;
		float heightX = left;
		float heightY;
		if(maxHeight==minHeight){
			heightY = heightDrawableBottom - heightDrawableHeight / 2;	
		}else{
			heightY = heightDrawableBottom - heightDrawableHeight /(maxHeight-minHeight)* (data.height - minHeight);
		}
		
		// A zero height counts as no measurement, so nothing is drawn for this column.
		if(data.height!=0){
			boolean isLast = false;
			// Walks forward past zero heights. i counts the skipped records, and isLast is set
			// when no nonzero height follows.
			if((position + 1)<mData.size()){
				boolean isHasNext = false;
				HealthData nextData = mData.get(position +1);
				int i = 0;
				while (nextData.height == 0) {
					i++;
					if((position + 1 + i)>=mData.size()){
						isLast = true;
						break;
					}
					nextData = mData.get(position + 1 + i);
				}
				if((position + 1 + i) < mData.size()){
					isHasNext = true;
				}
				
				if(isHasNext){
					// Columns are the same width, so the next point is i widths past right; with
					// left 100, right 180 and i 1 it lies at 260.
					float nextHeightX = right + i * (right - left);
					float nextHeightY;
					if(maxHeight!=minHeight){
						nextHeightY = heightDrawableBottom	- heightDrawableHeight /(maxHeight-minHeight) * (nextData.height - minHeight);
					}else{
						nextHeightY = heightDrawableBottom - heightDrawableHeight / 2;	
					}
					// Cuts one radius from each end so the segment meets the circle edges. For two
					// points 80px apart on the same level it runs from x+18 to x+62.
					float lineHeightLong = (float) Math.sqrt((nextHeightX - heightX) * (nextHeightX - heightX) + (nextHeightY - heightY)* (nextHeightY - heightY));
					float lineHeightStartX = heightX
							+ (nextHeightX - heightX) * circleRadius / lineHeightLong;
					float lineHeightStartY = heightY
							+ (nextHeightY - heightY) * circleRadius / lineHeightLong;
					float lineHeightEndX = nextHeightX
							- (nextHeightX - heightX) * circleRadius / lineHeightLong;
					float lineHeightEndY = nextHeightY
							- (nextHeightY - heightY) * circleRadius / lineHeightLong;
					c.drawLine(lineHeightStartX, lineHeightStartY, lineHeightEndX,
							lineHeightEndY,heightCirclePaint);
				}
			}
			// The final plotted point gets a translucent full disc under a solid dot; every other
			// point is a hollow ring.
			if( (position == mData.size()-1) | isLast){
				c.drawCircle(heightX, heightY, circleRadius,
						heightCircleLastPaint);
				c.drawCircle(heightX, heightY, circleRadius - 9,
						heightCircleSolidPaint);
			}else{
				c.drawCircle(heightX, heightY, circleRadius - 9,
					heightCirclePaint);
			}
			c.save();
			// The last record's label is centred two label heights above the point. Other labels
			// are shifted 20px left and 1.5 label heights up.
			if(position == mData.size()-1){
				c.translate(left - heightLayout.getWidth()/2, heightY - 2* heightLayout.getHeight());
			}else{
				c.translate(left + textLeftPadding, heightY - 3 * heightLayout.getHeight() / 2);
			}			
			heightLayout.draw(c);
			c.restore();
			
		}

		
		// The weight band runs from 3/8 of the height plus two label heights down to 3/4 minus 10,
		// and its points are scaled the same way as heights.
		Layout weightLayout = weightLayouts.get(position);
		int weightTopPadding = weightLayout.getHeight() * 2;
		int weightBottomPadding = 10;
		float weightDrawableBottom = totHeight * 3 / 4 + top - weightBottomPadding;
		float weightDrawableTop = totHeight * 3 / 8 + top + weightTopPadding;
		float weightDrawableHeight = weightDrawableBottom - weightDrawableTop;
		float weightX = left;
		float weightY;
		if(maxWeight==minWeight){
			weightY = weightDrawableBottom - weightDrawableHeight / 2;	
		}else{

			weightY = weightDrawableBottom - weightDrawableHeight /(maxWeight - minWeight) * (data.weight - minWeight);
		}

		if(data.weight!=0){
			boolean isLast = false;
			// The same forward search as for height, skipping records whose weight is zero.
			if(position < mData.size()-1){
				boolean isHasNext = false;
				HealthData nextData = mData.get(position + 1);
				int i = 0;
				while (nextData.weight == 0) {
					i++;
					if((position + 1 + i)>=mData.size()){
						isLast = true;
						break;
					}
					nextData = mData.get(position + 1 + i);
				}
				if((position + 1 + i) < mData.size()){
					isHasNext = true;
				}
			
				if(isHasNext){
					float nextWeightX = right + i
							* (right - left);
					float nextWeightY;
					if(maxWeight!=minWeight){
						nextWeightY = weightDrawableBottom
								- weightDrawableHeight / (maxWeight - minWeight) * (nextData.weight - minWeight);
					}else{
						nextWeightY = weightDrawableBottom - weightDrawableHeight / 2;	
					}
					float lineWeightLong = (float) Math.sqrt((nextWeightX - weightX) * (nextWeightX - weightX) + (nextWeightY - weightY) * (nextWeightY - weightY));
					float lineWeightStartX = weightX
							+ (nextWeightX - weightX) * circleRadius / lineWeightLong;
					float lineWeightStartY = weightY
							+ (nextWeightY - weightY) * circleRadius / lineWeightLong;
					float lineWeightEndX = nextWeightX
							- (nextWeightX - weightX) * circleRadius / lineWeightLong;
					float lineWeightEndY = nextWeightY
							- (nextWeightY - weightY) * circleRadius / lineWeightLong;					
					c.drawLine(lineWeightStartX, lineWeightStartY, lineWeightEndX,
							lineWeightEndY, weightCirclePaint);
				}
			}
			if((position == mData.size() - 1) | isLast){ //最后一个点或者下条数据为0
				c.drawCircle(weightX, weightY, circleRadius,
						weightCircleLastPaint);
				c.drawCircle(weightX, weightY, circleRadius - 9,
						weightCircleSolidPaint);
			}else{
				c.drawCircle(weightX, weightY, circleRadius - 9,
					weightCirclePaint);
			}

			c.save();
			// Same label placement as for height.
			if(position == mData.size() - 1){
				c.translate(left - weightLayout.getWidth() / 2, weightY - 2 * weightLayout.getHeight());
			}else{
				c.translate(left + textLeftPadding, weightY - 3 * weightLayout.getHeight() / 2);
			}
			weightLayout.draw(c);
			c.restore();
		}
	}

}
