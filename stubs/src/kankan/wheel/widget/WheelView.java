/*
 * Stand-in for android-wheel's WheelView (kankan.wheel.widget), written from this app's calls only. A vertical
 * picker: a column of visibleItems rows (TextViews the adapter makes) with the current item in the middle. A drag
 * moves the selection one item per row height; a tap on another row selects that row's item. Cyclic wheels wrap
 * around. Every change of the current item is reported to the OnWheelChangedListener.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {

	private AbstractWheelTextAdapter adapter;
	private int visibleItems = 5;
	private int currentItem;
	private boolean cyclic;
	private OnWheelChangedListener listener;
	private float downY;
	private int downItem;
	private boolean dragged;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
	}

	public void setAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		rebuild();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		rebuild();
	}

	public void setOnWheelChangedListener(OnWheelChangedListener listener) {
		this.listener = listener;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * The animated flag is ignored and the item changes at once, whereas android-wheel scrolls to
	 * it when animated is true.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0)
			return;
		// A non-cyclic index outside 0..count-1 is clamped to the nearest end here, while
		// android-wheel's setCurrentItem leaves the current item unchanged for such an index.
		if (cyclic)
			index = ((index % count) + count) % count;
		else
			index = Math.max(0, Math.min(count - 1, index));
		if (index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		rebuild();
		if (listener != null)
			listener.onChanged(this, old, index);
	}

	/** Fills the rows: row visibleItems/2 holds the current item, the others its neighbours. */
	private void rebuild() {
		removeAllViews();
		if (adapter == null)
			return;
		int count = adapter.getItemsCount();
		int half = visibleItems / 2;
		for (int row = 0; row < visibleItems; row++) {
			int index = currentItem - half + row;
			if (cyclic && count > 0)
				index = ((index % count) + count) % count;
			boolean inRange = index >= 0 && index < count;
			View v = adapter.getItem(inRange ? index : -1, row == half, this);
			addView(v);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || getChildCount() == 0)
			return false;
		int rowHeight = Math.max(1, getChildAt(0).getHeight());
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			downItem = currentItem;
			dragged = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			int steps = (int) ((downY - ev.getY()) / rowHeight);
			if (steps != 0)
				dragged = true;
			setCurrentItem(downItem + steps);
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				int row = (int) (ev.getY() / rowHeight);
				setCurrentItem(currentItem + row - visibleItems / 2);
			}
			return true;
		}
		return true;
	}
}
