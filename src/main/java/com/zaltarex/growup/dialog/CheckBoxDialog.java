/*
 * A two-button notice dialog with an added checkbox, built the same way as the plain notice
 * dialog: every constructor runs init, which inflates the checkbox layout, caches its views and
 * wires both buttons to dismiss and then report to one stored listener. Init also gives the
 * checkbox an 18 dp selector drawable on its left side. The listener receives only which button
 * was pressed and the message text, so callers read the checkbox state through isChecked.
 * setCancelEnable hides or restores the cancel button and resets both buttons' margins to suit,
 * and the message setters force the message visible.
 */
package com.zaltarex.growup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltarex.growup.R;

public class CheckBoxDialog extends Dialog {
	boolean backEnable = true;
	View divider;
	/**
	 * A RelativeLayout here, unlike the LinearLayout wrapper of the plain notice dialog.
	 */
	RelativeLayout wrapper;
	TextView title;
	TextView message;
	Button cancle;
	Button confirm;
	CheckBox checkbox;
	Drawable drawable;
	
	public interface OnClickListener{
		//which： 0 取消， 1 确定，
		void onClick(int which, String hint);
	}
	private OnClickListener listener;
	
	/**
	 * Needs the checkbox found by init, which each constructor runs before returning.
	 */
	public void setCheckBoxText(String text)
	{
		checkbox.setText(text);
	}
	
	/**
	 * Uses R.style.DialogTheme and leaves the title visible.
	 */
	public CheckBoxDialog(Context context) {
		super(context, R.style.DialogTheme);
		this.init();
	}

	public CheckBoxDialog(Context context, int theme) {
		super(context, theme);
		this.init();
	}

	public CheckBoxDialog(Context context, String message) {
		super(context, R.style.DialogTheme);
		this.init();
		this.setTitleVisibility(View.GONE);
		this.setMessage(message);
		this.setCanceledOnTouchOutside(true);
	}
	
	public CheckBoxDialog(Context context, String message, int theme) {
		super(context, theme);
		this.init();
		this.setTitleVisibility(View.GONE);
		this.setMessage(message);
		this.setCanceledOnTouchOutside(true);
	}
	
	public CheckBoxDialog(Context context, String message, OnClickListener lis) {
		super(context, R.style.DialogTheme);
		this.init();
		this.setTitleVisibility(View.GONE);
		this.setMessage(message);
		this.setCanceledOnTouchOutside(true);
		this.setOnClickListener(lis);
	}
	
	public CheckBoxDialog(Context context, String title, String message) {
		super(context, R.style.DialogTheme);
		this.init();
		this.setTitle(title);
		this.setMessage(message);
		this.setCanceledOnTouchOutside(true);
	}
	
	public CheckBoxDialog(Context context, String title, String message, OnClickListener lis) {
		super(context, R.style.DialogTheme);
		this.init();
		this.setTitle(title);
		this.setMessage(message);
		this.setCanceledOnTouchOutside(true);
		this.setOnClickListener(lis);
	}

	/**
	 * Passes the cancelable flag and cancel listener straight to Dialog; init still runs.
	 */
	protected CheckBoxDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.init();
	}

	
	/**
	 * Converts dp to pixels with the display density, dropping any fraction; 10 dp at density 2
	 * gives 20 px.
	 */
	private int dip2px(float dp){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getContext().getResources().getDisplayMetrics());
	}
	private void init() 
	{
		// Must come before the findViewById calls, which look up views inside this layout.
		this.setContentView(R.layout.dialog_notice_two_button_with_checkbox);
		
		title = (TextView) this.findViewById(R.id.w_notice_title);
		divider = this.findViewById(R.id.w_notice_divider);
		wrapper = (RelativeLayout) findViewById(R.id.w_notice_wrapper);
		message = (TextView) findViewById(R.id.w_notice_tip);
		confirm = (Button) this.findViewById(R.id.w_notice_button2);
		cancle = (Button) this.findViewById(R.id.w_notice_button1);
		checkbox	=	(CheckBox) findViewById(R.id.w_notice_checkbox);
		
		// setCompoundDrawables draws with the bounds already on the drawable, so setBounds must be
		// called before it or the drawable has no size to draw at.
		drawable	=	this.getContext().getResources().getDrawable(R.drawable.checkbox_selector1);
		// For example, at density 3 this gives 54 px for an 18 by 18 dp box.
		int dp_18	=	(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, this.getContext().getResources().getDisplayMetrics());
		drawable.setBounds(0, 0, dp_18, dp_18);
		checkbox.setCompoundDrawables(drawable, null, null, null);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				dismiss();
				// Dismisses first, then reports 1 with the message text; the checkbox state is
				// left untouched for isChecked.
				if(listener != null ) listener.onClick(1,message.getText().toString());
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				dismiss();
				// Same order as confirm, reporting 0.
				if(listener != null ) listener.onClick(0,message.getText().toString());
			}
		});
		
	}

	@Override
	public void onBackPressed()
	{
		// While the flag is false the call to super is skipped and the dialog stays open.
		if(backEnable){
			super.onBackPressed();
		}
	}
	
	public void setBackEnable(boolean enable){
		backEnable = enable;
	}

	
	/**
	 * With false, cancel is GONE and confirm gets 20 dp on both sides; with true, confirm gets 20
	 * dp left and 8 dp right and cancel 8 dp left and 20 dp right. Both casts need the buttons'
	 * parent to be a LinearLayout, or a ClassCastException follows.
	 */
	public void setCancelEnable(boolean enable)
	{
		if(!enable)
		{
			cancle.setVisibility(View.GONE);
			int dp_20			= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getContext().getResources().getDisplayMetrics());
			LinearLayout.LayoutParams confirmParams		= (LinearLayout.LayoutParams) confirm.getLayoutParams();
			confirmParams.setMargins(dp_20, 0, dp_20, 0);
			// Setting the changed params back asks the view to lay itself out again with the new
			// margins.
			confirm.setLayoutParams(confirmParams);
		}else
		{
			cancle.setVisibility(View.VISIBLE);
			int dp_20			= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getContext().getResources().getDisplayMetrics());
			int dp_8			= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, this.getContext().getResources().getDisplayMetrics());
			LinearLayout.LayoutParams  confirmParams	=	(LinearLayout.LayoutParams) confirm.getLayoutParams();
			confirmParams.setMargins(dp_20, 0, dp_8, 0);
			confirm.setLayoutParams(confirmParams);
			
			LinearLayout.LayoutParams cancelParams	=	(LinearLayout.LayoutParams) cancle.getLayoutParams();
			cancelParams.setMargins(dp_8, 0, dp_20, 0);
			cancle.setLayoutParams(cancelParams);
		}
	}
	
	/**
	 * The click callback carries no checkbox state, so callers read it here.
	 */
	public boolean isChecked()
	{
		return checkbox.isChecked();
	}
	public void setCheckBoxVisibility(int v)
	{
		checkbox.setVisibility(v);
	}
	
	public void setChecked(boolean checked)
	{
		checkbox.setChecked(checked);
	}
	/**
	 * 设置Wrapper 的padding， 单位 dp
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setPadding(int left, int top, int right, int bottom){
		// Each side is converted from dp; setPadding(12, 0, 12, 0) at density 2 gives 24, 0, 24
		// and 0 px.
		wrapper.setPadding(dip2px(left), dip2px(top), dip2px(right), dip2px(bottom));
	}
	
	public void setMessageGravity(int gravity){
		message.setGravity(gravity);
	}

	public void setTitleVisibility(int visibility){
		// INVISIBLE becomes GONE so the hidden title and divider take no space.
		if(visibility == View.INVISIBLE){
			visibility = View.GONE;
		}
		title.setVisibility(visibility);
		divider.setVisibility(visibility);
	}


	public void setTitleTextsize(int sizeSp){
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
	}

	public void setMessageTextsize(int sizeSp)
	{
		// Also forces the message visible, so that setting a size shows it.
		message.setVisibility(View.VISIBLE);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
	}
	
	
	/**
	 * Only a String overload exists here; the message constructors pass their String through it,
	 * which also makes the message visible.
	 */
	public void setMessage(String text)
	{
		message.setVisibility(View.VISIBLE);
		message.setText(text);
	}
	
	public void setMessage(int resid){
		message.setVisibility(View.VISIBLE);
		message.setText(resid);
	}
	
	
	public void setTitle(String text) {
		title.setText(text);
	}

	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
		
	}

	@Override
	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void setPositiveButton(CharSequence text)
	{
		confirm.setText(text);
	}
	
	//设置按钮文字大小
	public void setButtonTextSize(int sizeSp)
	{
		// One size for both buttons so they stay matched.
		confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		cancle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
	}
	
	public void setPositiveButton(int resid){
		confirm.setText(resid);
	}

	public void setNegativeButton(CharSequence text){
		cancle.setText(text);
	}

	public void setNegativeButton(int resid){
		cancle.setText(resid);
	}
	
	public void setOnClickListener(OnClickListener listener){
		this.listener = listener;
	}

}
