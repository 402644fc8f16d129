/*
 * Shows a single-button notice dialog built from the dialog_notice layout, with an optional title
 * and divider above a message. Every constructor runs init first, which inflates the layout and
 * binds the views, so the setters called afterwards always have views to write to. Pressing the
 * button dismisses the dialog and then hands the current message text to the registered listener.
 */
package com.zaltarex.growup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltarex.growup.R;

public class NoticeDialog extends Dialog {
	TextView title;
	View divider;
	TextView message;
	Button confirm;

	/**
	 * When false, onBackPressed swallows the back key, so the dialog closes only through its
	 * button or, where the constructor enabled it, a touch outside.
	 */
	boolean backEnable = true;

	/**
	 * Set by setOnClickListener and may stay null, in which case the button only dismisses the
	 * dialog.
	 */
	private OnClickListener listener;

	public interface OnClickListener {
		void onClick(String message);
	}

	protected NoticeDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public NoticeDialog(Context context, int themeResId) {
		super(context, themeResId);
		init();
	}

	/**
	 * Message-only constructors hide the title and divider and let a tap outside the dialog cancel
	 * it.
	 */
	public NoticeDialog(Context context, String message, int themeResId, OnClickListener listener){
		super(context, themeResId);
		init();
		setTitleVisibility(View.GONE);
		setMessage(message);
		setCanceledOnTouchOutside(true);
		setOnClickListener(listener);
	}
	
	public NoticeDialog(Context context) {
		super(context, R.style.DialogTheme);
		init();
	}
	
	public NoticeDialog(Context context, String message, int themeResId){
		super(context, themeResId);
		init();
		setTitleVisibility(View.GONE);
		setMessage(message);
		setCanceledOnTouchOutside(true);
	}
	
	public NoticeDialog(Context context, String message){
		super(context, R.style.DialogTheme);
		init();
		setTitleVisibility(View.GONE);
		setMessage(message);
		setCanceledOnTouchOutside(true);
	}
	
	public NoticeDialog(Context context, String title, String message){
		super(context, R.style.DialogTheme);
		init();
		setTitle(title);
		setMessage(message);
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Only the title is set here, so the message view keeps whatever text the layout gives it, and
	 * that text is what the listener receives.
	 */
	public NoticeDialog(Context context, String title, OnClickListener listener){
		super(context, R.style.DialogTheme);
		init();
		setTitle(title);
		setCanceledOnTouchOutside(true);
		setOnClickListener(listener);
	}
	
	public NoticeDialog(Context context, String title, String message, OnClickListener listener){
		super(context, R.style.DialogTheme);
		init();
		setTitle(title);
		setMessage(message);
		setCanceledOnTouchOutside(true);
		setOnClickListener(listener);
	}

	/**
	 * Must run before any setter, because setContentView creates the views that title, divider,
	 * message and confirm then reference.
	 */
	private void init() {
		setContentView(R.layout.dialog_notice);

		this.title = (TextView) findViewById(R.id.w_notice_title);
		this.divider = findViewById(R.id.w_notice_divider);
		this.message = (TextView) findViewById(R.id.w_notice_tip);
		this.confirm = (Button) findViewById(R.id.w_notice_button);

		confirm.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so the listener sees it
				// already closed; it receives the message text as shown at the moment of the
				// click.
				dismiss();

				if (listener != null)
					listener.onClick(message.getText().toString());
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (backEnable)
			super.onBackPressed();
	}

	public void setBackEnable(boolean enable) {
		this.backEnable = enable;
	}

	/**
	 * INVISIBLE is turned into GONE so a hidden title leaves no empty gap; title and divider
	 * always share one visibility, e.g. VISIBLE shows both.
	 */
	public void setTitleVisibility(int visibility) {
		if (visibility == View.INVISIBLE)
			visibility = View.GONE;
		this.title.setVisibility(visibility);
		this.divider.setVisibility(visibility);
	}

	public void setMessage(String text) {
		this.message.setText(text);
	}

	public void setMessage(int text) {
		this.message.setText(text);
	}

	public void setMessage(CharSequence text) {
		this.message.setText(text);
	}

	public void setTitle(String text) {
		this.title.setText(text);
	}
	
	@Override
	public void setTitle(int resId) {
		this.title.setText(resId);
	}

	public void setButtonText(String text) {
		this.confirm.setText(text);
	}

	public void setOnClickListener(OnClickListener l) {
		listener = l;
	}

}
