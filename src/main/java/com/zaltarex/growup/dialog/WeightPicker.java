/*
 * Presents a bottom-anchored dialog with two wheels for picking a weight with one decimal place,
 * from 1.0 to 150.9. The integer wheel holds MIN to MAX at indices 0 to 149, so an index is always
 * the whole part minus MIN, and the decimal wheel holds the digits 0 to 9. setValue maps a float
 * onto both wheels, and the confirm button reverses that mapping and passes the result to the
 * listener after dismissing.
 */
package com.zaltarex.growup.dialog;

import android.app.Dialog;
import android.content.Context;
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

public class WeightPicker extends Dialog {
	/**
	 * Bounds of the integer wheel; a weight's wheel index is its whole part minus MIN.
	 */
	private final static int MAX = 150;
	private final static int MIN = 1;

	Button cancle;
	Button confirm;

	WheelView integerPart;
	WheelView decimalPart1;

	OnWeightPickListener listener;

	public interface OnWeightPickListener {
		void onWeightPick(float weight);
	}

	int tag = 2;

	protected WeightPicker(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public WeightPicker(Context context, int theme) {
		super(context, theme);
		init();
	}

	public WeightPicker(Context context) {
		super(context, R.style.DialogTheme1);
		init();
	}

	private void init() {
		// requestWindowFeature must come before setContentView, as window features cannot be
		// requested once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_weight_picker);

		Window window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.DialogAnimation);

		integerPart = (WheelView) findViewById(R.id.picker_i);
		decimalPart1 = (WheelView) findViewById(R.id.picker_f1);

		cancle = (Button) findViewById(R.id.picker_cancel);
		confirm = (Button) findViewById(R.id.picker_confirm);

		integerPart.setCyclic(true);
		decimalPart1.setCyclic(true);
		integerPart.setVisibleItems(3);
		decimalPart1.setVisibleItems(3);

		MyNumericAdapter integerAdapter = new MyNumericAdapter(getContext(), MIN, MAX,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		integerAdapter.setItemHeight(50);
		integerAdapter.setUnSelectTextColor(Color.parseColor("#ff2d3437"));
		integerAdapter.setSelectTextColor(Color.parseColor("#ffa0c231"));
		integerPart.setAdapter(integerAdapter);
		// Index 64 plus MIN makes 65 the starting whole part when setValue is not called.
		integerPart.setCurrentItem(64);

		MyNumericAdapter decimalAdapter = new MyNumericAdapter(getContext(), 0, 9,
				Gravity.LEFT | Gravity.CENTER_VERTICAL);

		decimalAdapter.setItemHeight(50);
		decimalAdapter.setUnSelectTextColor(Color.parseColor("#ff2d3437"));
		decimalAdapter.setSelectTextColor(Color.parseColor("#ffa0c231"));
		decimalPart1.setAdapter(decimalAdapter);

		cancle.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		confirm.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The value is the integer index plus MIN plus a tenth of the decimal digit, e.g.
				// indices 64 and 5 give 65 + 0.5 = 65.5.
				dismiss();
				if (listener != null) {
					listener.onWeightPick((integerPart.getCurrentItem() + MIN)
							+ 0.1f * decimalPart1.getCurrentItem());
				}
			}
		});
	}

	/**
	 * Weight 65.5 gives i = 65, stored at index 64, and d = (int)(655 - 650) = 5. A whole part or
	 * tenth outside the wheels leaves that wheel where it was, e.g. 200.0 moves only the decimal
	 * wheel, to 0.
	 */
	public void setValue(float weight) {
		int i = (int) weight;

		if (i >= MIN && i <= MAX)
			integerPart.setCurrentItem(i - MIN);

		int d = (int) (weight * 10 - i * 10);

		if (d >= 0 && d <= 9)
			decimalPart1.setCurrentItem(d);
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setOnPickListener(OnWeightPickListener lis) {
		this.listener = lis;
	}

	private class MyNumericAdapter extends NumericWheelAdapter {
		int gravity;

		public MyNumericAdapter(Context context, int minValue, int maxValue,
				int gravity) {
			super(context, minValue, maxValue);
			this.gravity = gravity;
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setGravity(gravity);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
	};

}
