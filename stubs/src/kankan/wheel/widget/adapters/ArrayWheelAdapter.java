/*
 * Stand-in for android-wheel's ArrayWheelAdapter (kankan.wheel.widget.adapters), written from this app's calls
 * only: the items are the array's elements, shown with toString().
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		// An out-of-range index throws here; the library returns null.
		return String.valueOf(items[index]);
	}
}
