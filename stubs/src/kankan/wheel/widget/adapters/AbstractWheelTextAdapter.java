/*
 * Stand-in base of android-wheel's text adapters (kankan.wheel.widget.adapters), written from this app's calls
 * only: makes one TextView per wheel row, sized by setItemHeight (dp) and coloured by whether the row is the
 * selected one; subclasses give the item text and may restyle the view in configureTextView.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

	protected final Context context;
	private int itemHeight = 40;
	private int selectTextColor = 0xFF000000;
	private int unSelectTextColor = 0xFF888888;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);

	public void setItemHeight(int dp) {
		itemHeight = dp;
	}

	public void setSelectTextColor(int color) {
		selectTextColor = color;
	}

	public void setUnSelectTextColor(int color) {
		unSelectTextColor = color;
	}

	/** A row for the item at index (-1: an empty row past the ends). */
	public View getItem(int index, boolean selected, ViewGroup parent) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight,
				context.getResources().getDisplayMetrics());
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		configureTextView(view);
		view.setTextColor(selected ? selectTextColor : unSelectTextColor);
		view.setText(index >= 0 ? getItemText(index) : "");
		return view;
	}

	/**
	 * Empty here, while android-wheel's base method sets the text's colour, size and typeface;
	 * getItem sets the colour after this call, so a colour set in an override is replaced.
	 */
	protected void configureTextView(TextView view) {
	}
}
