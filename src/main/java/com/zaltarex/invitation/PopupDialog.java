/*
 * Bottom-anchored dialog that stacks full-width buttons, each added with an id, and reports taps
 * through its own OnClickListener interface. init removes the title, pins the window to the bottom
 * at full width with its animation, and sets a vertical white LinearLayout as content. Each add
 * call appends a button followed by a one-pixel divider.
 */
package com.zaltarex.invitation;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltarex.growup.R;

public class PopupDialog extends Dialog {
	float textSize;
	OnClickListener listener;
	LinearLayout rootView;

	public interface OnClickListener {
		public void onClick(int id);
	}

	public PopupDialog(Context context, int theme) {
		super(context, R.style.DialogTheme1);
		init();
	}

	public PopupDialog(Context context) {
		super(context, R.style.DialogTheme1);
		init();
	}

	private void init() {
		/** 去掉标题 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setWindowAnimations(R.style.DialogAnimation);
		getWindow().setGravity(Gravity.BOTTOM);
		rootView = new LinearLayout(getContext());
		rootView.setGravity(Gravity.BOTTOM);
		rootView.setBackgroundColor(0xFFFFFFFF);
		rootView.setOrientation(LinearLayout.VERTICAL);
		setContentView(rootView);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Size in sp read by each later add call, so setTextSize affects only buttons added after
		// it.
		textSize = 16;
	}

	private int dp2px(float dip) {
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getContext().getResources().getDisplayMetrics());
		return px;
	}

	public void setTextSize(int size) {
		this.textSize = size;
	}

	public void add(final int id, String title, int selector) {
		Button button = new Button(getContext());
		button.setText(title);
		button.setTextColor(0xFF333333);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		button.setGravity(Gravity.CENTER);
		button.setBackgroundResource(selector);
		// Each button is 50dp tall; dp2px converts dp to pixels for the current density.
		button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2px(50)));
		button.setPadding(0, dp2px(0.5f), 0, 0);
		rootView.addView(button);

		/** 分隔符 */
		View divier = new View(getContext());
		divier.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		divier.setBackgroundColor(0xaae7e7e7);
		rootView.addView(divier);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is looked up at click time, so it may be set before or after
				// buttons are added; with no listener set, taps do nothing.
				if (listener != null) {
					listener.onClick(id);
				}
			}
		});
	}

	public void add(int id, int strId, int selector) {
		String str = getContext().getResources().getString(strId);
		add(id, str, selector);
	}

	@Override
	public void show() {
		super.show();
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

}
