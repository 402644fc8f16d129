/*
 * Draws one line of label text with an optional drawable on each side and, when enabled, a fading
 * line along the bottom edge. Sizes, text, drawables, colours and placement codes come once from
 * custom XML attributes in `init`, with dp and sp values turned into pixels. Each `onDraw` draws
 * the bottom line first, then the left drawable, then the text, then the right drawable. Text that
 * does not fit is shortened with "..." for that draw only. The public setters replace one field
 * and call `invalidate` so the next draw uses it.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.text.NumberFormat;

public class LabelView extends View {
	/**
	 * `init` looks up every custom attribute under this namespace, so XML attributes under any
	 * other namespace are not read here.
	 */
	public static final String namespace = "http://www.zaltarex.com/LabelView";
	
	/**
	 * 绘制标签文字和图片
	 */
	private NumberFormat numberFormat ;
	int textColor = 0xFF767676 ;
	int paddingLeft , paddingRight ;
	/**
	 * 0 draws the text from `paddingLeft`, 2 ends it at the right drawable's slot, and any other
	 * value (default 1) centres the drawables-plus-text block.
	 */
	int gravity ;
	/**
	 * The left drawable is pinned at `paddingLeft` only for 0, otherwise it is placed with the
	 * centred block; the right drawable is pinned to the right edge only for 2, otherwise it
	 * follows the text.
	 */
	int leftDrawableGravity , rightDrawableGravity ;

	private TextPaint  textPaint ;
	private int textSize ;
	private String labelText  ; 
	private Drawable leftDrawable  ; 
	private Drawable rightDrawable  ; 
	/**
	 * Pixel sizes converted from dp attributes; without those attributes they stay 0 and a
	 * drawable gets zero-size bounds.
	 */
	private int leftDrawableWidth , leftDrawableHeight ;
	/**
	 * Read as a raw pixel count with no dp conversion, unlike the other sizes.
	 */
	private int drawablePadding ;
	private int rightDrawableWidth , rightDrawableHeight ;
	
	
	/**
	 * 绘制横线
	 */
	private int lineStorkeWidth ;
	private RectF  lineRectF ;
	private Paint linePaint ;
	private int lineColor = 0xFF767676  ;
	boolean showBottomLine = false ;
	
	public LabelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public LabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public LabelView(Context context) {
		super(context);
		init(null);
	}
	
	/**
	 * Defaults are set before the attributes are read so the `Context`-only constructor, which
	 * passes null, still has a usable paint and an empty label.
	 */
	private void init(AttributeSet attrs) {
		labelText = "" ;
		lineStorkeWidth = dp2px(1);
		textSize = sp2px(15) ;
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		if (attrs != null) {
			int leftDrawableId = attrs.getAttributeResourceValue(namespace, "leftDrawable", 0);
			// `getAttributeResourceValue` returns the 0 default when the attribute is absent, so
			// the drawable stays null and `onDraw` skips it.
			if (leftDrawableId > 0) {
				leftDrawable = getResources().getDrawable(leftDrawableId);
			}
			int rightDrawableId = attrs.getAttributeResourceValue(namespace, "rightDrawable", 0);
			if (rightDrawableId > 0) {
				rightDrawable = getResources().getDrawable(rightDrawableId);
			}
			// Only a string resource reference is taken; without one `labelText` keeps its empty
			// default.
			int textId = attrs.getAttributeResourceValue(namespace, "text", 0);
			if (textId > 0) {
				labelText = getResources().getString(textId);
			}
			showBottomLine = attrs.getAttributeBooleanValue(namespace, "showBottomLine", false);
			drawablePadding = attrs.getAttributeIntValue(namespace, "drawablePadding", 0);
			
			
			leftDrawableWidth = dp2px(attrs.getAttributeIntValue(namespace, "leftDrawableWidth", 0));
			leftDrawableHeight = dp2px(attrs.getAttributeIntValue(namespace, "leftDrawableHeight", 0));

			rightDrawableWidth = dp2px(attrs.getAttributeIntValue(namespace, "rightDrawableWidth", 0));
			rightDrawableHeight = dp2px(attrs.getAttributeIntValue(namespace, "rightDrawableHeight", 0));

			paddingLeft = dp2px(attrs.getAttributeIntValue(namespace, "paddingLeft", 0));
			paddingRight = dp2px(attrs.getAttributeIntValue(namespace, "paddingRight", 0));
			
			gravity = attrs.getAttributeIntValue(namespace, "gravity", 1);
			leftDrawableGravity = attrs.getAttributeIntValue(namespace, "leftDrawableGravity", 1);
			rightDrawableGravity = attrs.getAttributeIntValue(namespace, "rightDrawableGravity", 1);
			
			paddingLeft = dp2px(attrs.getAttributeIntValue(namespace, "paddingLeft", 0));
			 
			paddingRight = dp2px(attrs.getAttributeIntValue(namespace, "paddingRight", 0));
			
			textColor = attrs.getAttributeIntValue(namespace, "textColor", 0xFF767676);
			// The paint was already sized with the 15 sp default, so it must be updated with the
			// attribute value.
			textSize = sp2px(attrs.getAttributeIntValue(namespace, "textSize", 15));
			textPaint.setTextSize(textSize);
			
		}
	}

	/**
	 * The cast truncates, so 1 dp at density 1.5 gives 1 px.
	 */
	private final int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
				.getDisplayMetrics());
	}

	private final int sp2px(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources()
				.getDisplayMetrics());
	}

	/**
	 * Both halves use a gradient spanning the full width, the second one reversed, so the line
	 * runs from white at each end to a half blend at the centre, e.g. lineColor at 50% mixed with
	 * white at x = width/2.
	 */
	private void drawLine(Canvas canvas) {
		if (showBottomLine) {
			if (linePaint == null) {
				linePaint = new Paint();
				linePaint.setAntiAlias(true);
				linePaint.setStyle(Paint.Style.STROKE);
			}
			linePaint.setStrokeWidth(lineStorkeWidth);
			if (lineRectF == null) { 
				lineRectF = new RectF();
			}
			linePaint.setColor(lineColor);
			
			linePaint.setShader(new LinearGradient(0, getHeight(), getWidth(), getHeight(), 0xFFFFFFFF , lineColor, Shader.TileMode.MIRROR));
			canvas.drawLine(0, getHeight(), (getWidth()/2), getHeight(), linePaint);
			linePaint.setShader(new LinearGradient(0, getHeight(), getWidth(), getHeight(),    lineColor, 0xFFFFFFFF,  Shader.TileMode.MIRROR));
			canvas.drawLine((getWidth()/2), getHeight(), getWidth(), getHeight(), linePaint);
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawLine(canvas); 
		
		if (textPaint == null) {
			textPaint = new TextPaint();
			textPaint.setAntiAlias(true);
		}
		
		textPaint.setColor(textColor);
		
		float textHeight = textPaint.descent() - textPaint.ascent();  
		String text = labelText;
		float textWidth = textPaint.measureText(text); 
		
		// Overflow is the text width minus the room left after both drawables and two paddings;
		// e.g. width 300, no drawables, text 400 px gives 100 px too wide.
		float lastTextWidth = textWidth - ((getWidth() -(leftDrawableWidth+(drawablePadding*2)+rightDrawableWidth))) ;
		if (lastTextWidth > 0) {
			// Estimates the characters to drop from the average character width. For example, 20
			// chars in 300 px average 15 px each, so t = 100 / 15 = 6, and 20 - 6 - 2 = 12 chars
			// are kept before "..."; with no room for that much, only "..." is left.
			int t = (int) (lastTextWidth/(textWidth/text.length())) ;
			// Only this draw shows the shortened string; labelText stays whole for a wider layout.
			text = text.substring(0, Math.max(0, text.length() - t -2))+"..." ;
			// Re-measured because `totalWidth` and the right and centred positions below depend on
			// the shortened width.
			textWidth = textPaint.measureText(text);
		}
		
		// Both paddings count even when a drawable is null, so the centred block keeps the same
		// spacing either way.
		float totalWidth = leftDrawableWidth + drawablePadding +textWidth +drawablePadding+rightDrawableWidth ;
		if (leftDrawable != null) {
			leftDrawable.setBounds(0, 0, leftDrawableWidth, leftDrawableHeight);
			canvas.save();
			if (leftDrawableGravity == 0) {
				canvas.translate(paddingLeft, (getHeight() / 2 - leftDrawableHeight / 2));
			}else{
				canvas.translate((getWidth() - totalWidth)/2, (getHeight() / 2 - leftDrawableHeight / 2));
			}
			leftDrawable.draw(canvas);
			canvas.restore();
		} 
		
		if (gravity == 0) { 
			// The baseline sits `textHeight`/3.5 below the middle to roughly centre the glyphs;
			// e.g. height 100 and `textHeight` 35 give baseline 60.
			canvas.drawText(text, paddingLeft+leftDrawableWidth+drawablePadding, (getHeight()/2 + textHeight/3.5f), textPaint) ;
		}else if (gravity == 2) {
			// Right placement leaves room for the right drawable and one padding but not
			// `paddingRight`.
			canvas.drawText(text, getWidth()-rightDrawableWidth-drawablePadding-textWidth, (getHeight()/2 + textHeight/3.5f), textPaint) ;
		}else{
			canvas.drawText(text, (getWidth() - totalWidth)/2 + leftDrawableWidth + drawablePadding, (getHeight()/2 + textHeight/3.5f), textPaint) ;
		} 
		
		if (rightDrawable != null) {
			rightDrawable.setBounds(0, 0, rightDrawableWidth, rightDrawableHeight);
			canvas.save();
			if (rightDrawableGravity == 2) {
				canvas.translate(getWidth()-paddingRight - rightDrawableWidth, (getHeight() / 2 - rightDrawableHeight / 2));
			}else{
				// Follows the text: start of the centred block plus the left drawable, both
				// paddings and the text width.
				canvas.translate((getWidth() - totalWidth)/2 + leftDrawableWidth + (drawablePadding *2) + textWidth, (getHeight() / 2 - rightDrawableHeight / 2));
			}
			rightDrawable.draw(canvas);
			canvas.restore();
		}
		
		
		
	}

	/**
	 * The drawable sizes are not changed here, so they stay those read from XML.
	 */
	public void setLeftDrawable(int resID){
		leftDrawable = getResources().getDrawable(resID);
		invalidate();
	}
	public void setRightDrawable(int resID){
		rightDrawable = getResources().getDrawable(resID);
		invalidate();
	}
	public void setText(int resID){
		labelText = getResources().getString(resID);
		invalidate();
	}
	public void setText(String value){
		labelText = value;
		invalidate();
	}

	/**
	 * Shows only when `showBottomLine` was set in XML, since no setter changes that flag.
	 */
	public void setLineColor(int color) {
		this.lineColor = color ;
		invalidate();
	}
}
