/*
 * A date picker dialog anchored to the bottom of the screen, with cyclic year, month and day
 * wheels. Init sets the window to full width with an opening animation, fills the year wheel from
 * MIN_YEAR up to the current year, sets every wheel to today, and rebuilds the day wheel whenever
 * the year or month changes so it holds that month's length. Wheel indices map to values as year =
 * index + MIN_YEAR, month = index + 1, day = index + 1. Confirm rejects a date later than now with
 * a toast; otherwise it dismisses and reports the three values, while the setDate overloads apply
 * the reverse mapping.
 */
package com.zaltarex.growup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarex.growup.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DatePicker extends Dialog{
	WheelView year;
	WheelView month;
	WheelView day;
	Button cancle;
	Button confirm;
	String[] stepsArray;
	/**
	 * The value shown at index 0 of the year wheel; every year index is offset by it.
	 */
	public static final int MIN_YEAR = 1949;
	private class StringAdapter extends ArrayWheelAdapter<String>{
		public StringAdapter(Context context, String[] items) {
			super(context, items);
		}
		
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
		
	}
	private class DateNumericAdapter extends NumericWheelAdapter{

		public DateNumericAdapter(Context context, int minValue, int maxValue) {
			super(context, minValue, maxValue);
		}
		
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
		
	}
	
	public interface OnClickListener{
		void onClick(int year, int month, int day);
	}
	OnClickListener listener;
	
	/**
	 * Passes the cancelable flag and cancel listener to Dialog; like every constructor it calls
	 * init(false), so the day wheel stays visible.
	 */
	protected DatePicker(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.init(false);
	}

	public DatePicker(Context context, int theme) {
		super(context, theme);
		this.init(false);
	}
	
	public DatePicker(Context context){
		super(context,R.style.DialogTheme1);
		this.init(false);
	}
	
	/**
	 * With limit true the day wheel and its label are hidden, but each constructor passes false.
	 */
	private void init(boolean limit){
		// A window feature must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_date_picker);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	//设置充满宽度
		this.getWindow().setGravity(Gravity.BOTTOM);
		this.getWindow().setWindowAnimations(R.style.DialogAnimation);		//设置打开动画
		year = (WheelView) this.findViewById(R.id.picker_year);
		month = (WheelView) this.findViewById(R.id.picker_month);
		day	 = (WheelView) this.findViewById(R.id.picker_day);
		cancle = (Button) this.findViewById(R.id.picker_cancel);		//取消按钮
		confirm = (Button) this.findViewById(R.id.picker_confirm);	//确认按钮
		if(limit){
			day.setVisibility(View.GONE);
			this.findViewById(R.id.day_label).setVisibility(View.GONE);
		}
		// Cyclic wheels wrap from the last item back to the first.
		year.setCyclic(true);
		month.setCyclic(true);
		day.setCyclic(true);
		year.setVisibleItems(3);
		month.setVisibleItems(3);
		day.setVisibleItems(3);
		cancle.setOnClickListener(new View.OnClickListener() {	//取消按钮监听
			@Override
			public void onClick(View v) {
				DatePicker.this.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {		//确认按钮监听
			
			@Override
			public void onClick(View v) {

				//取到时间
				Calendar ca = Calendar.getInstance();
				// Calendar months are 0-based, so the month index is used as it stands, while the
				// day index needs +1. The time of day stays at the click moment, so today's date
				// is not counted as later than now.
				ca.set((year.getCurrentItem()+MIN_YEAR), month.getCurrentItem(), day.getCurrentItem()+1);
				//判断是否晚于当前时间
				if(ca.getTimeInMillis()>System.currentTimeMillis())
				{
					Toast.makeText(getContext(), R.string.future_time, Toast.LENGTH_SHORT).show();
				}else
				{
					DatePicker.this.dismiss();
					if(listener!=null){
						// The month index becomes 1 to 12 here; for example index 0 is reported as
						// 1.
						listener.onClick((year.getCurrentItem()+ MIN_YEAR), month.getCurrentItem()+1, day.getCurrentItem()+1);
					}
				}
				
			}
		});
		Calendar ca = Calendar.getInstance();
		int y	=	ca.get(Calendar.YEAR);				// 今天所在的年份
		System.out.println("yyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyy " + y);
		// Values run from MIN_YEAR to the current year inclusive, so the newest year sits at index
		// y - MIN_YEAR.
		DateNumericAdapter yearAdapter = new DateNumericAdapter(getContext(), MIN_YEAR, y);
		yearAdapter.setItemHeight(50);
		yearAdapter.setUnSelectTextColor(0xFF2d3437);
		yearAdapter.setSelectTextColor(0xFFa0c231);
		year.setAdapter(yearAdapter);
		year.setCurrentItem(y - MIN_YEAR);
		
		DateNumericAdapter monthAdapter = new DateNumericAdapter(getContext(), 1, 12);
		// Calendar.MONTH is 0-based, which matches the month wheel index directly.
		int curMonth = ca.get(Calendar.MONTH);				//本年月 
		monthAdapter.setItemHeight(50);
		monthAdapter.setUnSelectTextColor(0xFF2d3437);
		monthAdapter.setSelectTextColor(0xFFa0c231);
		month.setAdapter(monthAdapter);
		month.setCurrentItem(curMonth);
		// A local variable that hides the listener field of the same name within init; it only
		// rebuilds the day wheel.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				updateDays(year, month, day);
			}
		};
		year.setOnWheelChangedListener(listener);
		month.setOnWheelChangedListener(listener);
		// Builds the day wheel once before its position is set, since no wheel has changed yet to
		// trigger the rebuild.
		updateDays(year, month, day);
		day.setCurrentItem(ca.get(Calendar.DATE) - 1);

	}
	
	/**
	 * Builds a fresh 1 to maxDays adapter for the month the year and month wheels point at, then
	 * clamps the kept day to that range.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
	       Calendar calendar = Calendar.getInstance();
	       // 先设为1号，避免切换月份时日期溢出到下个月
	       calendar.set(Calendar.DAY_OF_MONTH, 1);
	       calendar.set(Calendar.YEAR, MIN_YEAR + year.getCurrentItem());
	       calendar.set(Calendar.MONTH, month.getCurrentItem());
	      
	       // For example February of a leap year gives 29, and April gives 30.
	       int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	       DateNumericAdapter dayAdapter = new DateNumericAdapter(getContext(), 1, maxDays);
	       dayAdapter.setItemHeight(50);
	       dayAdapter.setUnSelectTextColor(0xFF2d3437);
	       dayAdapter.setSelectTextColor(0xFFa0c231);
	       day.setAdapter(dayAdapter);
	      
	       // If day 31 was selected and the month moves to April, the day becomes 30, which is
	       // index 29.
	       int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
	       day.setCurrentItem(curDay - 1, true);
	}
	
	/**
	 * Takes epoch milliseconds and sets each wheel with the index mapping used in init; any
	 * exception is printed and the wheels keep the positions already reached.
	 */
	public void setDate(long dateLong){
		try{
			Date date	=	new Date(dateLong);
			Calendar ca	=	Calendar.getInstance();
			ca.setTime(date);
			int y		=	ca.get(Calendar.YEAR);
			int m		=	ca.get(Calendar.MONTH);
			int d		=	ca.get(Calendar.DATE);
			year.setCurrentItem(y-MIN_YEAR);
			month.setCurrentItem(m);
			day.setCurrentItem(d-1);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setDate(String dateString){
		// Expects strings such as four-digit year, two-digit month and day joined by hyphens; a
		// parse failure is caught below, leaving the wheels unchanged.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());

		try{
			Date date	= f.parse(dateString);
			Calendar ca	=	Calendar.getInstance();
			ca.setTime(date);
			int y		=	ca.get(Calendar.YEAR);
			int m		=	ca.get(Calendar.MONTH);
			int d		=	ca.get(Calendar.DATE);
			year.setCurrentItem(y-MIN_YEAR);
			month.setCurrentItem(m);
			day.setCurrentItem(d-1);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Only one listener is kept; without one, a valid confirm just dismisses.
	 */
	public void setOnClickListener(OnClickListener lis){
		listener = lis;
	}

}
