/*
 * A height picker dialog anchored to the bottom of the screen, with two cyclic wheels: whole units
 * from MIN to MAX and tenths from 0 to 9. Init sets the full-width window and animation, fills
 * both wheels, and sets the starting whole value. Confirm dismisses and passes the whole value
 * plus the tenths to the listener as one float, and setValue splits a float back into the two
 * wheel positions.
 */
package com.zaltarex.growup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zaltarex.growup.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class HeightPicker extends Dialog{
	/**
	 * MIN and MAX bound the integer wheel; index 0 shows MIN, so an index plus MIN gives the
	 * value.
	 */
	private static final int MAX = 210;
	private static final int MIN = 1;
	WheelView integerPart;
	WheelView decimalPart1;
	Button cancle;
	Button confirm;
	OnHeightPickListener listener;
	
	int tag = 1;
	
	private class MyNumericAdapter extends NumericWheelAdapter{
		/**
		 * Applied to each item's TextView along with a 20 sp text size.
		 */
		int gravity;

		public MyNumericAdapter(Context context, int minValue, int maxValue, int gravity) {
			super(context, minValue, maxValue);
			this.gravity = gravity;
		}
		
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setGravity(gravity);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
		
	}
	
	public interface OnHeightPickListener{
		void onHeightPick(float height);
	}
	
	protected HeightPicker(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.init();
	}

	public HeightPicker(Context context, int theme) {
		super(context, theme);
		this.init();
	}
	
	public HeightPicker(Context context){
		super(context,R.style.DialogTheme1);
		this.init();
	}
	
	private void init(){
		// Must be requested before setContentView or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_number_picker);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.getWindow().setGravity(Gravity.BOTTOM);
		this.getWindow().setWindowAnimations(R.style.DialogAnimation);
		integerPart = (WheelView) this.findViewById(R.id.picker_i);
		decimalPart1 = (WheelView) this.findViewById(R.id.picker_f1);
		cancle = (Button) this.findViewById(R.id.picker_cancel);
		confirm = (Button) this.findViewById(R.id.picker_confirm);
		integerPart.setCyclic(true);
		decimalPart1.setCyclic(true);
		integerPart.setVisibleItems(3);
		decimalPart1.setVisibleItems(3);
		
		MyNumericAdapter integerAdapter = new MyNumericAdapter(getContext(), MIN, MAX, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		integerAdapter.setItemHeight(50);
		integerAdapter.setUnSelectTextColor(Color.parseColor("#ff2d3437"));
		integerAdapter.setSelectTextColor(Color.parseColor("#ffa0c231"));
		integerPart.setAdapter(integerAdapter);
		// With MIN at 1, index 70 starts the wheel at 71.
		integerPart.setCurrentItem(70);
		
		MyNumericAdapter decimalAdapter1 = new MyNumericAdapter(getContext(), 0, 9, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		decimalAdapter1.setItemHeight(50);
		decimalAdapter1.setUnSelectTextColor(Color.parseColor("#ff2d3437"));
		decimalAdapter1.setSelectTextColor(Color.parseColor("#ffa0c231"));
		decimalPart1.setAdapter(decimalAdapter1);
		
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HeightPicker.this.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HeightPicker.this.dismiss();
				if(listener!=null){
					// For example an integer index of 169 and tenths index 5 give 169 + 1 + 0.5 =
					// 170.5f.
					listener.onHeightPick(integerPart.getCurrentItem() + MIN + decimalPart1.getCurrentItem() * 0.1f);
				}
			}
		});
		
	}
	
	public void setValue(float value){
		// The cast drops the fraction; a whole part outside MIN to MAX leaves the integer wheel
		// where it was.
		int ipart = (int)value;
		if(ipart >= MIN && ipart <= MAX){
			integerPart.setCurrentItem(ipart - MIN);
		}
		// For 170.5, 1705 - 1700 gives 5; a tenths value outside 0 to 9 leaves that wheel
		// unchanged.
		int fpart = (int)(value*10 - ipart * 10);
		if(fpart >= 0 && fpart <= 9){
			decimalPart1.setCurrentItem(fpart);
		}
	}
	
	public void setTag(int tag){
		this.tag = tag;
	}
	
	/**
	 * Only one listener is kept; without one, confirm just dismisses.
	 */
	public void setOnPickListener(OnHeightPickListener lis){
		listener = lis;
	}

}
