package com.zaltarex.growup.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Spinner view kept by ProgressDialog as a field; the dialog shows a ProgressBar instead.
 */
public class ProgressWheel extends View {

	public ProgressWheel(Context context) {
		super(context);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
