/*
 * Collects titled items and, in show, builds a fresh untitled Dialog holding them as a vertical
 * white list with grey dividers. A tap on a row dismisses the dialog first and then passes the
 * row's MenuItem to whichever listener is set at that moment. Width and heights are stored in dp
 * and converted to pixels only inside show, so setters called before show take effect. Items added
 * after show appear only in the next dialog.
 */
package com.zaltarex.growup.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A centred list of text items; a tap closes it and reports the item. Sizes are in dp.
 */
public class PopupMenu {
	public interface OnMenuItemClickListener {
		void onOptionsItemSelected(MenuItem item);
	}

	public static class MenuItem {
		/**
		 * The item's index in the list when it was added, starting at 0; show uses it to skip the
		 * divider above the first row.
		 */
		private final int position;
		private final String title;

		MenuItem(int position, String title) {
			this.position = position;
			this.title = title;
		}

		public int getPosition() {
			return position;
		}
	}

	private final Context context;
	private final ArrayList<MenuItem> items = new ArrayList<MenuItem>();
	private OnMenuItemClickListener listener;
	/**
	 * In dp, like itemHeight and dividerHeight; 180 dp is 360 px on a density-2 screen.
	 */
	private int width = 180;
	private int itemHeight = 48;
	private int dividerHeight = 1;

	public PopupMenu(Context context) {
		this.context = context;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setItemHeight(int itemHeight, int dividerHeight) {
		this.itemHeight = itemHeight;
		this.dividerHeight = dividerHeight;
	}

	public MenuItem add(String title) {
		MenuItem item = new MenuItem(items.size(), title);
		items.add(item);
		return item;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	private int dp(int dp) {
		// The cast drops any fraction: 1 dp at density 1.5 becomes 1 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public void show() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Tapping outside closes the dialog without calling the listener.
		dialog.setCanceledOnTouchOutside(true);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		for (final MenuItem item : items) {
			if (item.position > 0) {
				View divider = new View(context);
				divider.setBackgroundColor(0xFFDDDDDD);
				root.addView(divider, new LinearLayout.LayoutParams(dp(width), dp(dividerHeight)));
			}
			TextView text = new TextView(context);
			text.setText(item.title);
			text.setTextColor(Color.BLACK);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			text.setGravity(Gravity.CENTER);
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null) {
						listener.onOptionsItemSelected(item);
					}
				}
			});
			root.addView(text, new LinearLayout.LayoutParams(dp(width), dp(itemHeight)));
		}
		dialog.setContentView(root);
		// A transparent window background leaves only the white list visible, without the theme's
		// window background around it.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}
}
