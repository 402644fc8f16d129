/*
 * Builds a small white progress dialog entirely in code: a horizontal row holding a 30dp spinner
 * and a single-line text label, with no title bar. All sizes go through dp2px so the layout scales
 * with screen density, and the setMessage overloads change the label and, in one case, whether the
 * spinner shows.
 */
package com.zaltarex.growup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltarex.growup.R;

public class ProgressDialog extends Dialog {
	TextView text;
	ProgressBar progressBar;
	ProgressWheel wheel;

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public ProgressDialog(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// The no-title feature has to be requested before setContentView at the end of init, since
		// Android rejects window features once content has been added.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		this.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.WHITE));
		LinearLayout rootView = new LinearLayout(context);

		rootView.setOrientation(LinearLayout.HORIZONTAL);
		rootView.setMinimumHeight(dp2px(40));
		rootView.setPadding(dp2px(12), dp2px(10), dp2px(12), dp2px(10));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				dp2px(30), dp2px(30));
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.rightMargin = dp2px(10);

		progressBar = new ProgressBar(context);
		progressBar.setLayoutParams(lp);
		
		// The loading_progress drawable replaces the bar's default spinner image, with bounds
		// sized to the bar's 30dp layout.
		Drawable d = getContext().getResources().getDrawable(R.drawable.loading_progress);
		d.setBounds(1, 1, dp2px(30), dp2px(30));
		
		progressBar.setIndeterminate(false);
		progressBar.setIndeterminateDrawable(d);
		
		rootView.addView(progressBar);

		text = new TextView(context);

		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				dp2px(30));
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.rightMargin = dp2px(10);

		text.setLayoutParams(lp);
		text.setSingleLine();
		text.setEllipsize(TextUtils.TruncateAt.END);
		text.setTextColor(Color.BLACK);
		text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// A minimum width of 80dp keeps the box from shrinking to the spinner when the message is
		// short or empty; longer text is cut with an ellipsis at the end.
		text.setMinWidth(dp2px(80));
		rootView.addView(text);

		setContentView(rootView);
	}

	/**
	 * Converts density-independent pixels to pixels and truncates, e.g. 30dp at density 1.5 gives
	 * 45px, and 10dp at density 1.75 gives 17.5, truncated to 17.
	 */
	final int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getContext().getResources().getDisplayMetrics());
	}

	public void setMessage(CharSequence text) {
		this.text.setText(text);
	}

	public void setMessage(int resId) {
		this.text.setText(resId);
	}

	/**
	 * Passing View.GONE as visibility hides the spinner so only the text remains in the row.
	 */
	public void setMessage(CharSequence text, int visibility) {
		this.text.setText(text);
		progressBar.setVisibility(visibility);
	}

	public void setProgressBarVisibility(int visibility) {
		this.progressBar.setVisibility(visibility);
	}
}
