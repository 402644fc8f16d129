/*
 * A two-button notice dialog built on one fixed layout. Every constructor runs init, which
 * inflates the layout, caches the title, divider, wrapper, message and button views, and wires
 * both buttons to dismiss and then report to the one stored listener. Constructors that take a
 * message hide the title and divider, and let a touch outside close the dialog. The view setters
 * act on the cached views, so they rely on init having run, which each constructor does first.
 */
package com.zaltarex.growup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarex.growup.R;

public class AlertDialog extends Dialog {
	/**
	 * Read by onBackPressed; while false, the back key leaves the dialog open.
	 */
	boolean backEnable = true;
	View divider;
	LinearLayout wrapper;
	TextView title;
	TextView message;
	Button cancle;
	Button confirm;
	
	
	/**
	 * The hint argument receives the message text as it reads at the moment of the click.
	 */
	public interface OnClickListener{
		//which： 0 取消， 1 确定，
		void onClick(int which, String hint);
	}
	/**
	 * Only one listener is kept, and a later call replaces it; while it is null the buttons still
	 * dismiss but report nothing.
	 */
	private OnClickListener listener;
	
	/**
	 * Uses R.style.DialogTheme and leaves the title visible.
	 */
	public AlertDialog(Context context) {
		super(context, R.style.DialogTheme);
		this.init();
	}

	public AlertDialog(Context context, int theme) {
		super(context, theme);
		this.init();
	}

	public AlertDialog(Context context, String message) {
		super(context, R.style.DialogTheme);
		this.init();
		this.setTitleVisibility(View.GONE);
		this.setMessage(message);
		this.setCanceledOnTouchOutside(true);
	}
	
	public AlertDialog(Context context, String message, int theme) {
		super(context, theme);
		this.init();
		this.setTitleVisibility(View.GONE);
		this.setMessage(message);
		this.setCanceledOnTouchOutside(true);
	}
	
	public AlertDialog(Context context, String message, OnClickListener lis) {
		super(context, R.style.DialogTheme);
		this.init();
		this.setTitleVisibility(View.GONE);
		this.setMessage(message);
		this.setCanceledOnTouchOutside(true);
		this.setOnClickListener(lis);
	}
	
	public AlertDialog(Context context, String title, String message) {
		super(context, R.style.DialogTheme);
		this.init();
		this.setTitle(title);
		this.setMessage(message);
		this.setCanceledOnTouchOutside(true);
	}
	
	public AlertDialog(Context context, String title, String message, OnClickListener lis) {
		super(context, R.style.DialogTheme);
		this.init();
		this.setTitle(title);
		this.setMessage(message);
		this.setCanceledOnTouchOutside(true);
		this.setOnClickListener(lis);
	}

	/**
	 * Passes the cancelable flag and cancel listener to Dialog with no DialogTheme style; init
	 * still runs.
	 */
	protected AlertDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.init();
	}

	/**
	 * Converts dp to pixels with the display density, dropping any fraction; for example 10 dp at
	 * density 1.5 gives 15 px.
	 */
	private int dip2px(float dp){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getContext().getResources().getDisplayMetrics());
	}

	private void init() {
		// The layout must be set before the findViewById calls below, since they look the views up
		// inside it.
		this.setContentView(R.layout.dialog_notice_two_button);
		
		title = (TextView) this.findViewById(R.id.w_notice_title);
		divider = this.findViewById(R.id.w_notice_divider);
		wrapper = (LinearLayout) findViewById(R.id.w_notice_wrapper);
		message = (TextView) findViewById(R.id.w_notice_tip);
		confirm = (Button) this.findViewById(R.id.w_notice_button2);
		cancle = (Button) this.findViewById(R.id.w_notice_button1);
		
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses first and then reports 1 with the current message text, so the dialog
				// closes even when no listener is set.
				dismiss();
				if(listener != null) listener.onClick(1, message.getText().toString());
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// Same order as confirm, reporting 0.
				if(listener != null) listener.onClick(0, message.getText().toString());
			}
		});
		
	}

	@Override
	public void onBackPressed() {
		// When the flag is false the call to super is skipped, so the dialog neither cancels nor
		// dismisses.
		if(backEnable){
			super.onBackPressed();
		}
	}
	
	public void setBackEnable(boolean enable){
		backEnable = enable;
	}

	/**
	 * 设置Wrapper 的padding， 单位 dp
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setPadding(int left, int top, int right, int bottom){
		// Each side is converted from dp; for example setPadding(16, 8, 16, 8) at density 2 gives
		// 32, 16, 32 and 16 px.
		wrapper.setPadding(dip2px(left), dip2px(top), dip2px(right), dip2px(bottom));
	}
	
	public void setMessageGravity(int gravity){
		message.setGravity(gravity);
	}

	public void setTitleVisibility(int visibility){
		// INVISIBLE is turned into GONE so the hidden title and divider leave no blank space above
		// the message.
		if(visibility == View.INVISIBLE){
			visibility = View.GONE;
		}
		title.setVisibility(visibility);
		divider.setVisibility(visibility);
	}


	public void setTitleTextsize(int sizeSp){
		// Sizes are in sp, so they scale with the user's font setting.
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
	}

	public void setMessageTextsize(int sizeSp){
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
	}
	
	
	public void setMessage(CharSequence text){
		message.setText(text);
	}
	
	public void setMessage(int resid){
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

	public void setPositiveButton(CharSequence text){
		confirm.setText(text);
	}
	
	//设置按钮文字大小
	public void setButtonTextSize(int sizeSp){
		// One size is applied to both buttons so they stay matched.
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
