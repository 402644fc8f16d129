/*
 * Replaces the radio button's drawing with a centered text label whose color follows the checked
 * state, plus a 4 dp bar along the bottom when checked. Text, size in sp and both colors are read
 * once in init from attributes in a custom namespace, with 13 and the field defaults used when an
 * attribute is absent. onDraw never calls the superclass, so the standard button graphic is not
 * drawn, and it rebuilds the StaticLayout every frame with the current color and radioTextSize.
 * The layouts built in init and in the setters are therefore replaced before they are drawn.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

public class MyRadioButton extends RadioButton{
	
	
	
	private static final String namespace = "http://www.zaltarex.com/MyRadioButton";
	
	Layout radioTextLayout;
	private int radioTextSize;
	private int radioTextColor = Color.BLACK;
	private int checkedRadioTextColor = 0xFF00CE44;
	
	private String radioText = "";
	
	private TextPaint textPaint;

	Paint bpaint;
	
	public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public MyRadioButton(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		bpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		radioTextSize = 13;
		radioTextColor = Color.BLACK;
		checkedRadioTextColor = 0xFF00CE44;
		if (attrs != null) {

			// Colors are read as plain integer attribute values, not as color resources.
			radioTextSize = attrs.getAttributeIntValue(namespace, "radioTextSize", radioTextSize);
			radioTextColor = attrs.getAttributeIntValue(namespace, "radioTextColor", radioTextColor);
			checkedRadioTextColor = attrs.getAttributeIntValue(namespace, "checkedRadioTextColor", checkedRadioTextColor);
			
			
			// radioText may be a string resource reference or a literal; -1 means no reference was
			// given.
			int labelTextRes = attrs.getAttributeResourceValue(namespace, "radioText", -1);
			if (labelTextRes != -1) {
				radioText = getResources().getString(labelTextRes);
				
				textPaint.setColor(radioTextColor);
				radioTextLayout = makeLayout(radioText, radioTextSize, textPaint);
			} else {
				// Null when the attribute is absent; makeLayout then treats it as an empty string.
				radioText = attrs.getAttributeValue(namespace, "radioText");
				if (radioText != null) {
					textPaint.setColor(radioTextColor);
					radioTextLayout = makeLayout(radioText, radioTextSize, textPaint);
				}
			}
		}
	}
	
	private int dp2px(int dp) {
		// Truncates to whole pixels, e.g. 4 dp at density 2.0 gives 8 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	private Layout makeLayout(String source, int textSize, TextPaint textPaint) {
		if (source == null) {
			source = "";
		}

		float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, this.getContext().getResources().getDisplayMetrics());
		textPaint.setTextSize(textSizePx);
		// The width is one text-size per character plus one spare, e.g. 26 px size and "Home" give
		// 130 px, and the text is centered within it.
		return new StaticLayout(source, textPaint, (int) (textSizePx * (source.length() + 1)), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.isChecked()) {
			/* 绘制文字 */
			textPaint.setColor(checkedRadioTextColor);
			
			radioTextLayout = makeLayout(radioText, radioTextSize, textPaint);
			int labelWidth = radioTextLayout.getWidth();
			int labelHeight = radioTextLayout.getHeight();
			canvas.save();
			// Centers the layout in the view, using integer division.
			canvas.translate((getWidth() - labelWidth) / 2, (getHeight() - labelHeight) / 2);
			radioTextLayout.draw(canvas);
			canvas.restore();

			/* 绘制横线 */
			bpaint.setColor(checkedRadioTextColor);
			// The bar is 4 dp tall and flush with the bottom edge.
			canvas.drawRect(0, getHeight() - dp2px(4), getWidth(), getHeight(), bpaint);
			
		} else {
			/* 绘制文字 */
			textPaint.setColor(radioTextColor);
			
			radioTextLayout = makeLayout(radioText, radioTextSize, textPaint);
			int labelWidth = radioTextLayout.getWidth();
			int labelHeight = radioTextLayout.getHeight();
			canvas.save();
			canvas.translate((getWidth() - labelWidth) / 2, (getHeight() - labelHeight) / 2);
			radioTextLayout.draw(canvas);
			canvas.restore();
		}
	}
	
	public void setRadioText(String text) {
		radioText = text;
		textPaint.setColor(radioTextColor);
		// Size 13 only affects this layout; onDraw rebuilds it with radioTextSize.
		radioTextLayout = makeLayout(radioText, 13, textPaint);
		invalidate();
	}
	
	public void setRadioText(int resId) {
		radioText = getResources().getString(resId);
		textPaint.setColor(radioTextColor);
		radioTextLayout = makeLayout(radioText, 13, textPaint);
		invalidate();
	}
}
